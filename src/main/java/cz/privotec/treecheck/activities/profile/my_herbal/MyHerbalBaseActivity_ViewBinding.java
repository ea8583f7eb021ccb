/*
 * Binds filter_cg for MyHerbalBaseActivity, looking it up in the given view or, from the
 * one-argument constructor, in the window's decor view. unbind may run only once: a second call
 * throws, and the target reference is dropped before the field is cleared. @CallSuper requires
 * subclass bindings to call it, so filter_cg is cleared as well.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.chip.ChipGroup;

import cz.privotec.treecheck.R;

public class MyHerbalBaseActivity_ViewBinding implements Unbinder {
    private MyHerbalBaseActivity target;

    @UiThread
    public MyHerbalBaseActivity_ViewBinding(MyHerbalBaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyHerbalBaseActivity_ViewBinding(MyHerbalBaseActivity target, View source) {
        this.target = target;

        target.filter_cg = Utils.findRequiredViewAsType(source, R.id.filter_cg, "field 'filter_cg'", ChipGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyHerbalBaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filter_cg = null;
    }
}
