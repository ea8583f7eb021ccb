/*
 * Connects VisitPhotoActivity's six annotated view fields to the layout views with matching ids,
 * failing on any missing or mistyped view, and clears them again in unbind.
 */
package cz.privotec.treecheck.activities.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.views.VisitTrunkWidthView;

public class VisitPhotoActivity_ViewBinding implements Unbinder {
  private VisitPhotoActivity target;

  /**
   * Uses the window's decor view as the root for the lookups.
   */
  public VisitPhotoActivity_ViewBinding(VisitPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitPhotoActivity_ViewBinding(VisitPhotoActivity target, View source) {
    this.target = target;

    target.shutterLl = Utils.findRequiredViewAsType(source, R.id.shutterLl, "field 'shutterLl'", LinearLayout.class);
    target.shutterBtn = Utils.findRequiredViewAsType(source, R.id.shutterBtn, "field 'shutterBtn'", ImageView.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.okBtn, "field 'okBtn'", ImageView.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, R.id.skipBtn, "field 'skipBtn'", ImageView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backBtn'", ImageView.class);
    target.trunkWidthView = Utils.findRequiredViewAsType(source, R.id.trunk_width_view, "field 'trunkWidthView'", VisitTrunkWidthView.class);
  }

  @Override
  public void unbind() {
    VisitPhotoActivity target = this.target;
    // unbind works only once; a second call throws because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shutterLl = null;
    target.shutterBtn = null;
    target.okBtn = null;
    target.skipBtn = null;
    target.backBtn = null;
    target.trunkWidthView = null;
  }
}
