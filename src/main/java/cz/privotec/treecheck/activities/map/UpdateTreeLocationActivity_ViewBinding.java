/*
 * Connects the view fields of an UpdateTreeLocationActivity to views in its layout, and clears
 * them on unbind(). Views are looked up in the window's decor view or in a given root, and each
 * lookup fails if the id is missing or has the wrong view type. unbind() works once. A second call
 * throws because the target is already null.
 */
package cz.privotec.treecheck.activities.map;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import cz.privotec.treecheck.R;

public class UpdateTreeLocationActivity_ViewBinding implements Unbinder {
  private UpdateTreeLocationActivity target;

  public UpdateTreeLocationActivity_ViewBinding(UpdateTreeLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateTreeLocationActivity_ViewBinding(UpdateTreeLocationActivity target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    target.mapTypeButton = Utils.findRequiredViewAsType(source, R.id.btnMapLayer, "field 'mapTypeButton'", ImageButton.class);
    target.compassButton = Utils.findRequiredViewAsType(source, R.id.btnMapCompass, "field 'compassButton'", ImageButton.class);
    target.treeInfoContainer = Utils.findRequiredViewAsType(source, R.id.treeInfoContainer, "field 'treeInfoContainer'", LinearLayout.class);
    // The pin image shown over the map centre, whose icon onCreate sets from the tree being
    // corrected.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    UpdateTreeLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.mapTypeButton = null;
    target.compassButton = null;
    target.treeInfoContainer = null;
    target.imageView = null;
  }
}
