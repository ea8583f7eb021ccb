/*
 * Shared base for the herbal screens. It holds the intent key and flag for leaving filter changes
 * unsaved, the bound chip group, and two hooks. onCreate calls prepareFilterChips after
 * BaseActivity setup; here that only empties the group, and createChipForFilter returns null
 * unless a subclass overrides it.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.os.Bundle;

import butterknife.BindView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;

public class MyHerbalBaseActivity extends BaseActivity {
    protected static final String PREVENT_FILTER_SAVE = "p_f_s";

    protected boolean preventFilterSave = false;

    @BindView(R.id.filter_cg)   ChipGroup filter_cg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareFilterChips();
    }

    protected void prepareFilterChips(){
        filter_cg.removeAllViews();
    }

    protected Chip createChipForFilter(MyHerbalFilter filter){
        return null;
    }
}
