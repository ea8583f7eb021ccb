/*
 * Looks up the grid view by id in the activity's decor view, or in a given root view, and assigns
 * it to gridView. unbind clears that field and the stored target, and throws if it is called a
 * second time.
 */
package cz.privotec.treecheck.activities.profile;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class HerbalActivity_ViewBinding implements Unbinder {
  private HerbalActivity target;

  public HerbalActivity_ViewBinding(HerbalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HerbalActivity_ViewBinding(HerbalActivity target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    HerbalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
  }
}
