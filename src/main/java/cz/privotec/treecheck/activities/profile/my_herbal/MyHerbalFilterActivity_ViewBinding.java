/*
 * Binds the filter text view and the taxon and location search views from the given root view into
 * the activity's fields, after the base class binds its own views. unbind() clears those fields
 * and then calls the base unbind.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.views.SearchView;

public class MyHerbalFilterActivity_ViewBinding extends MyHerbalBaseActivity_ViewBinding {
    private MyHerbalFilterActivity target;

    public MyHerbalFilterActivity_ViewBinding(MyHerbalFilterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyHerbalFilterActivity_ViewBinding(MyHerbalFilterActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the view is missing or has another type, so a layout change that drops an id
        // fails here.
        target.filter_tv = Utils.findRequiredViewAsType(source, R.id.filter_tv, "field 'filter_tv'", TextView.class);
        target.taxon_sv = Utils.findRequiredViewAsType(source, R.id.taxon_sv, "field 'taxon_sv'", SearchView.class);
        target.location_sv = Utils.findRequiredViewAsType(source, R.id.location_sv, "field 'location_sv'", SearchView.class);
    }

    @Override
    public void unbind() {
        MyHerbalFilterActivity target = this.target;
        // A second call to unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filter_tv = null;
        target.taxon_sv = null;
        target.location_sv = null;

        super.unbind();
    }
}
