/*
 * Lets the user correct a tree's stored position by panning the map, and sends the new map centre
 * to the server. show() puts the tree in the static updateTree and starts this screen for a
 * result. onCreate() restores the tree from saved state when the activity is rebuilt, then sets up
 * the map and the tree info panel. Once the map is ready, the camera centres on the tree, a
 * DISTANCE-metre circle is drawn around it, and camera listeners keep the save button enabled only
 * while the map centre is within that circle. A successful save returns RESULT_OK. A failed save
 * shows an error and keeps the screen open.
 */
package cz.privotec.treecheck.activities.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.views.TreeInfoView;
import cz.privotec.treecheck.views.WateringProgressView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateTreeLocationActivity extends BaseActivity  implements OnMapReadyCallback,   View.OnClickListener{
  /**
   * The key under which the MapView's own state is nested inside the activity's saved state.
   */
  public static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey-2";

  @BindView(R.id.map_view)
  protected MapView mapView;

  private GoogleMap gmap;

  @BindView(R.id.btnMapLayer)
  protected ImageButton mapTypeButton;

  @BindView(R.id.btnMapCompass)
  protected ImageButton compassButton;

  @BindView(R.id.treeInfoContainer)
  protected LinearLayout treeInfoContainer;

  @BindView(R.id.imageView)
  protected ImageView imageView;

  private boolean mapCompassEnabled = false;

  /**
   * The request code that show() passes, so the caller can recognise this screen's result in
   * onActivityResult.
   */
  public static final int UPDATE_TREE_LOCATION_REQUEST = 512;

  /**
   * The inflated tree info panel. finishButton() finds the save button in it, so addTreeInfo() has
   * to run before any camera listener fires.
   */
  private View dialogView;
  /**
   * Static so show() can pass the tree without putting it into the Intent; it is null after
   * finish(), and it is saved with the state, so the activity can be rebuilt from that.
   */
  private static Tree updateTree;
  /**
   * In metres. It is both the drawn circle's radius and the largest allowed distance between the
   * map centre and the stored tree position.
   */
  private static final double DISTANCE = 15;

  /**
   * This listener is attached only while the centre is within DISTANCE. The centre is read again
   * at click time, so the point sent is the one on screen when the user taps.
   */
  private View.OnClickListener finishClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showProgress();


      //get new center of map
      final LatLng gmapCenter = gmap.getProjection().getVisibleRegion().latLngBounds.getCenter();

      // The tree is identified to the server by its acode, and the new position is the current map
      // centre.
      ApiManager.getInstance().correctTreeLocation(updateTree.acode, gmapCenter.latitude, gmapCenter.longitude, new Callback<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          hideProgress();
          // RESULT_OK tells the caller that a reply came back, and finish() also clears
          // updateTree.
          setResult(Activity.RESULT_OK);
          finish();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          // The failure is logged to Crashlytics only when it has a message. The user then sees
          // the error and can tap save again.
          if (t.getMessage() != null) {
            FirebaseCrashlytics.getInstance().log(t.getMessage());
          }

          hideProgress();
          showGlobalError(UpdateTreeLocationActivity.this,  LocaleHelper.getString(R.string.tree_info_position_correction_error));


        }
      });

    }
  };

  /**
   * Map requires a Bundle for saving a state
   *
   * @param savedInstanceState Current state of app
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_update_tree_location);
    super.onCreate(savedInstanceState);

    Bundle mapViewBundle = null;
    if (savedInstanceState != null) {
      mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
      // After the process is recreated the static field may be empty, so the tree is read back
      // from the saved state.
      updateTree = savedInstanceState.getParcelable("UPDATE_TREE");
    }
    // mapViewBundle is null on a first launch, and MapView accepts that as "no saved state".
    mapView.onCreate(mapViewBundle);
    mapView.getMapAsync(this);

    mapTypeButton.setOnClickListener(this);
    compassButton.setOnClickListener(this);

    //setup tree info
    addTreeInfo();

    // updateTree must be set by show() or by saved state before this point, because the pin icon
    // is read from it.
    imageView.setImageResource(updateTree.getPinIconDrawable(this));


  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("UPDATE_TREE", updateTree);

    // The nested bundle is put into outState before MapView fills it, so the MapView state is
    // saved under MAP_VIEW_BUNDLE_KEY.
    Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
    if (mapViewBundle == null) {
      mapViewBundle = new Bundle();
      outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
    }
    mapView.onSaveInstanceState(mapViewBundle);
  }

  @Override
  protected String toolbarTitle() {
    return LocaleHelper.getString(R.string.tree_info_position_correction);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override
  protected void prepareTexts() {
    super.prepareTexts();
  }

  @Override
  protected void onStart() {
    super.onStart();
    mapView.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    mapView.onStop();
  }

  @Override
  protected void onPause() {
    mapView.onPause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    mapView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  @Override
  public void finish() {
    // Clearing the static field releases the tree once the screen closes. A rotation does not call
    // finish(), so the tree survives it.
    updateTree = null;
    super.finish();
  }


  @Override
  public void onClick(View view) {

    if (view.getId() == mapTypeButton.getId()) {

      if (gmap != null) {
        // Switches between normal and hybrid maps. Any other map type switches to normal.
        gmap.setMapType(gmap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
      }
    } else if (view.getId() == compassButton.getId()) {
      // Before the map is ready the compass does nothing.
      if (gmap == null) {
        return;
      }

      // Turning the compass off removes the location listener and turns the map north-up (bearing
      // 0), keeping the target, zoom and tilt.
      if (mapCompassEnabled) {
        gmap.setOnMyLocationChangeListener(null);

        CameraPosition camera = gmap.getCameraPosition();
        CameraPosition newCamera = new CameraPosition.Builder()
                .target(camera.target)
                .zoom(camera.zoom)
                .tilt(camera.tilt)
                .bearing(0).build();

        gmap.moveCamera(CameraUpdateFactory.newCameraPosition(newCamera));
      } else {
        // Turning the compass on rotates the map to the device bearing on each location update,
        // keeping the target, zoom and tilt.
        gmap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
          @Override
          public void onMyLocationChange(Location location) {
            Log.d("onMapReady", "onMyLocationChange");

            if (location != null) {
              CameraPosition camera = gmap.getCameraPosition();
              CameraPosition newCamera = new CameraPosition.Builder()
                      .target(camera.target)
                      .zoom(camera.zoom)
                      .tilt(camera.tilt)
                      .bearing(location.getBearing()).build();

              gmap.moveCamera(CameraUpdateFactory.newCameraPosition(newCamera));
            }
          }
        });
      }

      // XOR with true flips the flag after either branch.
      mapCompassEnabled ^= true;
    }
  }

  /**
   * Used for initializing a map when its ready
   * Will set up a center to the tree location and zoom in
   * Also will set up some of the listeners for a map
   *
   * @param googleMap Instance of a map
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {
    gmap = googleMap;
    if (gmap != null) {

      // Both this centre and the distance check use the tree position as it was when the screen
      // opened.
      LatLng treeLatLng = new LatLng(updateTree.lat, updateTree.lon);

      gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(treeLatLng, 19.5f));

      CircleOptions circleOptions = new CircleOptions().center(treeLatLng)
              .radius(DISTANCE)   // In meters
              .strokeColor(Color.parseColor("#16777F"));

      gmap.addCircle(circleOptions);

      // Any camera movement, from a gesture or from code, first greys out the save button.
      // onCameraMove then decides again as the camera moves.
      gmap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
          finishButton(false);
        }
      });

      gmap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
          // distanceTo() gives metres. For example, a centre 10 m from the tree enables saving,
          // and one 20 m away disables it.
          Location to = new Location("treeCenter");
          to.setLatitude(updateTree.lat);
          to.setLongitude(updateTree.lon);

          // This is the same visible-region centre that finishClick later sends, so the check and
          // the saved point match.
          LatLng center = gmap.getProjection().getVisibleRegion().latLngBounds.getCenter();

          Location from = new Location("newCenter");
          from.setLatitude(center.latitude);
          from.setLongitude(center.longitude);

          double distance = from.distanceTo(to);


          // The check is inclusive, so exactly 15 m still allows saving.
          finishButton(distance <= DISTANCE);
        }
      });

      gmap.getUiSettings().setMyLocationButtonEnabled(false);
    }
  }

  private void addTreeInfo() {
    // The panel is inflated with no parent and added to treeInfoContainer at the end of this
    // method.
    dialogView = getLayoutInflater().inflate(R.layout.tree_info_bottom_dialog, null);
    TreeInfoView treeInfoView = dialogView.findViewById(R.id.treeInfoView);
    treeInfoView.prepareView(updateTree, this);

    // add last visit info
    dialogView.findViewById(R.id.last_visit_tv).setVisibility(View.GONE);
    Visit lastVisit = updateTree.detail.getLastVisitByDate();
    if (lastVisit != null) {

      int monthsAgo = lastVisit.getDateOfVisitInMonths();

      if (monthsAgo >= 1) {
        // For example, three months picks the plural form of months_ago for 3, and that text is
        // then placed into tree_info_last_visit.
        String lastVisitTime = String.format(LocaleHelper.getQuantityString(R.plurals.months_ago, monthsAgo), monthsAgo);
        dialogView.findViewById(R.id.last_visit_tv).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.last_visit_tv)).setText(String.format(LocaleHelper.getString(R.string.tree_info_last_visit), lastVisitTime));
      }
    }

    //add potential visit points
    ((TextView) dialogView.findViewById(R.id.visit_points_tv)).setText(String.format(LocaleHelper.getString(R.string.tree_info_visit_points), updateTree.detail.potencialPointsGain));

    //set watering bar
    WateringProgressView wateringProgressView = dialogView.findViewById(R.id.watering_view);
    wateringProgressView.prepareView(updateTree.detail.needsWater, updateTree.detail.getWateredPercentage(10.0f));

    dialogView.findViewById(R.id.dismiss_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the panel finishes without setResult(), so the caller receives the Activity
        // default, RESULT_CANCELED.
        finish();
      }
    });

    ((TextView) dialogView.findViewById(R.id.updateLocationButtonText)).setText(LocaleHelper.getString(R.string.tree_info_position_correction_save));
    // The shared panel layout is switched into its correction mode: the normal actions are hidden
    // and the save row is shown.
    dialogView.findViewById(R.id.nonUpdateLocationLl).setVisibility(View.GONE);
    dialogView.findViewById(R.id.updateLocationLl).setVisibility(View.VISIBLE);


    treeInfoContainer.addView(dialogView);
  }

  //sets enabled or disabled(greyed) finish button
  private void finishButton(boolean enabled) {

    dialogView.findViewById(R.id.updateLocationButton).setBackground(getDrawable(enabled ? R.drawable.rounded_corner_bg_16777f : R.drawable.rounded_corner_bg_cccccc));
    // When disabled, the listener is removed as well as the background changed, so taps on the
    // greyed button do nothing.
    dialogView.findViewById(R.id.updateLocationButton).setOnClickListener(!enabled ? null : finishClick);
  }

  public static void show(BaseActivity activity, Tree tree) {

    // A null activity or tree makes this call do nothing, without any error.
    if (activity == null || tree == null) {
      return;
    }

    // The Intent carries no tree, so the static field has to be set before the activity starts.
    updateTree = tree;
    Intent intent = new Intent(activity, UpdateTreeLocationActivity.class);
    activity.startActivityForResult(intent, UPDATE_TREE_LOCATION_REQUEST);
  }
}
