/*
 * Binds recycler_view for MyHerbalActivity on top of the base binding, which handles filter_cg.
 * The one-argument constructor searches the window's decor view. unbind throws if it was already
 * called; otherwise it clears recycler_view and then lets the base clear its own view.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class MyHerbalActivity_ViewBinding extends MyHerbalBaseActivity_ViewBinding {
    private MyHerbalActivity target;

    @UiThread
    public MyHerbalActivity_ViewBinding(MyHerbalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyHerbalActivity_ViewBinding(MyHerbalActivity target, View source) {
        super(target, source);

        this.target = target;

        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MyHerbalActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler_view = null;

        super.unbind();
    }
}
