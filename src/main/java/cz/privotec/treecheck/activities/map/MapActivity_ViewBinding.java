/*
 * Connects the view fields of a MapActivity to the views in its layout, and later clears them. The
 * one-argument constructor searches the window's decor view, and the two-argument one searches any
 * root view the caller gives. Each field is found by id and checked against the expected view type
 * by Utils.findRequiredViewAsType, so binding fails if a view is missing. unbind() sets every
 * bound field back to null and works only once per binding.
 */
package cz.privotec.treecheck.activities.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import cz.privotec.treecheck.R;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  public MapActivity_ViewBinding(MapActivity target) {
    // The decor view is the root of the whole window, so it holds every id in the activity's
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(MapActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the failure message when the id is not found or has
    // another view type.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    target.mapViewProgress = Utils.findRequiredViewAsType(source, R.id.map_view_prog_bar, "field 'mapViewProgress'", ProgressBar.class);
    target.questionMarkButton = Utils.findRequiredViewAsType(source, R.id.btnQuestionMark, "field 'questionMarkButton'", ImageButton.class);
    target.mapTypeButton = Utils.findRequiredViewAsType(source, R.id.btnMapLayer, "field 'mapTypeButton'", ImageButton.class);
    target.compassButton = Utils.findRequiredViewAsType(source, R.id.btnMapCompass, "field 'compassButton'", ImageButton.class);
    target.personButton = Utils.findRequiredViewAsType(source, R.id.btnPerson, "field 'personButton'", Button.class);
    target.listButton = Utils.findRequiredViewAsType(source, R.id.btnList, "field 'listButton'", Button.class);
    target.identifyButton = Utils.findRequiredViewAsType(source, R.id.brnIdentification, "field 'identifyButton'", Button.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.btnPlus, "field 'addButton'", Button.class);
    target.identifyByCameraImageView = Utils.findRequiredViewAsType(source, R.id.identify_by_camera_iv, "field 'identifyByCameraImageView'", ImageView.class);
    target.identifyByGalleryImageView = Utils.findRequiredViewAsType(source, R.id.identify_by_gallery_iv, "field 'identifyByGalleryImageView'", ImageView.class);
    target.identifyChoiceLl = Utils.findRequiredViewAsType(source, R.id.identify_choice_Ll, "field 'identifyChoiceLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before the views, so a second
    // unbind() hits the null check and throws instead of running again.
    MapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.mapViewProgress = null;
    target.questionMarkButton = null;
    target.mapTypeButton = null;
    target.compassButton = null;
    target.personButton = null;
    target.listButton = null;
    target.identifyButton = null;
    target.addButton = null;
    target.identifyByCameraImageView = null;
    target.identifyByGalleryImageView = null;
    target.identifyChoiceLl = null;
  }
}
