/*
 * Looks up the list, dialog container and banner views of IdentifyResultActivity in a view tree
 * and assigns them to its fields; unbind sets them back to null.
 */
package cz.privotec.treecheck.activities.identify;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class IdentifyResultActivity_ViewBinding implements Unbinder {
  private IdentifyResultActivity target;

  public IdentifyResultActivity_ViewBinding(IdentifyResultActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public IdentifyResultActivity_ViewBinding(IdentifyResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted string names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listRV, "field 'listView'", RecyclerView.class);
    target.dialogContainer = Utils.findRequiredViewAsType(source, R.id.dialogContainer, "field 'dialogContainer'", LinearLayout.class);
    target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.bannerImageView, "field 'bannerImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    IdentifyResultActivity target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.dialogContainer = null;
    target.bannerImageView = null;
  }
}
