/*
 * Shows a map of trees around the camera, loads them from the API for the visible region and lets
 * the user open a tree's info, identify trees from photos and add new ones. After the map is
 * ready, camera-idle events from the TreeClusterManager schedule a delayed loadTreeList, which
 * requests the visible rectangle and hands the list to either loadedTreeList or the tutorial path.
 * TreeClusterRenderer draws the markers, and cluster and marker taps lead to bottom-sheet dialogs,
 * of which only one is kept open. Loading waits until centerMapOnMyLocation has had a permission
 * answer through getResponseFromPermission, and gmap and mClusterManager stay null until
 * onMapReady runs.
 */
package cz.privotec.treecheck.activities.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.takusemba.spotlight.OnSpotlightListener;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.activities.ActivitiesActivity;
import cz.privotec.treecheck.activities.activities.ActivityFragment;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.identify.IdentifyResultActivity;
import cz.privotec.treecheck.activities.profile.HerbalActivity;
import cz.privotec.treecheck.activities.profile.ProfileActivity;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;
import cz.privotec.treecheck.activities.visit.TensorFlowLite.TFLBaseCameraConnectionFragment;
import cz.privotec.treecheck.activities.visit.VisitPhotoActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCHelper;
import cz.privotec.treecheck.classes.helpers.TreeClusterManager;
import cz.privotec.treecheck.classes.helpers.TreesRectangle;
import cz.privotec.treecheck.views.TreeInfoView;
import cz.privotec.treecheck.views.WateringProgressView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own map-ready callback, click listener for every button and cluster/marker tap
 * listener, so all UI events arrive through the overrides below.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, ClusterManager.OnClusterClickListener<Tree>, ClusterManager.OnClusterItemClickListener<Tree> {
    /**
     * Request code for the tree-on-map result handled in onActivityResult, where the returned tree
     * is shown alone on the map at zoom 18.
     */
    public static final int SHOW_TREE_ON_MAP = 512;
    public static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Request code for the gallery picker opened from the identify panel; its result goes to
     * identifyImagesFromGallery.
     */
    private static final int PICK_IMAGE = 256;
    /**
     * Debounce delay in milliseconds between the camera going idle and the tree request.
     */
    private static final int SEARCH_DELAY = 1000;


    @BindView(R.id.map_view)
    protected MapView mapView;

    @BindView(R.id.map_view_prog_bar)
    protected ProgressBar mapViewProgress;

    @BindView(R.id.btnQuestionMark)
    protected ImageButton questionMarkButton;

    // Buttons
    @BindView(R.id.btnMapLayer)
    protected ImageButton mapTypeButton;

    @BindView(R.id.btnMapCompass)
    protected ImageButton compassButton;

    @BindView(R.id.btnPerson)
    protected Button personButton;

    @BindView(R.id.btnList)
    protected Button listButton;

    @BindView(R.id.brnIdentification)
    protected Button identifyButton;

    @BindView(R.id.btnPlus)
    protected Button addButton;

    @BindView(R.id.identify_choice_Ll)
    protected LinearLayout identifyChoiceLl;

    @BindView(R.id.identify_by_gallery_iv)
    protected ImageView identifyByGalleryImageView;

    @BindView(R.id.identify_by_camera_iv)
    protected ImageView identifyByCameraImageView;


    // receives the app-to-foreground broadcast
    private BroadcastReceiver mWentToForegroundReceiver;


    /**
     * Null until onMapReady, so most map-touching methods first check it and do nothing before the
     * map exists.
     */
    private GoogleMap gmap;
    /**
     * Pending debounced load; camera moves cancel it and clear it, and each idle replaces it.
     */
    private Timer loadTimer;
    /**
     * Last cluster mode applied to the renderer. It starts false, so the first idle below zoom
     * 18.5 counts as a change and reclusters.
     */
    private boolean mShouldClusterize;
    private ClusterManager<Tree> mClusterManager;
    /**
     * Whether the compass mode is on. The compass button flips it after swapping the
     * location-change listener.
     */
    private boolean mapCompassEnabled = false;
    /**
     * Region and zoom of the last requested tree list. Null forces the next loadTreeList to
     * request again.
     */
    private TreesRectangle mTreesRectangle;
    /**
     * Last known device position, set only in centerMapOnMyLocation; null until a location is
     * found.
     */
    private Location myLocation;
    /**
     * The bottom sheet currently shown, so showDialog can dismiss it before showing another.
     */
    private BottomSheetDialog lastDialog;
    /**
     * Non-null only while a tutorial is prepared or running. onCameraIdle and loadTreeList change
     * behaviour while it exists, and its onEnded callback clears it.
     */
    private MapTutorialManager tutorialManager;
    /**
     * Stays false until the location permission flow answers, and onCameraIdle schedules no loads
     * until then.
     */
    private boolean getResponseFromPermission = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_map);
        super.onCreate(savedInstanceState);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        // The MapView needs every lifecycle call forwarded, starting here with the bundle saved
        // under MAP_VIEW_BUNDLE_KEY.
        mapView.onCreate(mapViewBundle);
        // The map is delivered later to onMapReady; until then gmap stays null.
        mapView.getMapAsync(this);
        questionMarkButton.setOnClickListener(this);
        mapTypeButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        personButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        identifyByGalleryImageView.setOnClickListener(this);
        identifyByCameraImageView.setOnClickListener(this);
        mapViewProgress.setVisibility(View.GONE);

        // The receiver is created once, registered here and unregistered in onDestroy.
        if (mWentToForegroundReceiver == null) {
            mWentToForegroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    centerMapOnMyLocation();
                }
            };
        }
        // Any TREE_CHECKER_APP_WENT_TO_FOREGROUND broadcast re-runs the permission check and
        // re-centers the map.
        registerReceiver(mWentToForegroundReceiver, new IntentFilter(TCApplication.TREE_CHECKER_APP_WENT_TO_FOREGROUND));
        int addButtonColor;

        // A pending notification article sends the user straight to the activities screen.
        if (ActivityFragment.showNotificationArticleId != null) {
            ActivitiesActivity.show(MapActivity.this);
        }
        // Grey marks adding as unavailable. onClick tests the same condition and shows a toast
        // instead of opening the photo flow.
        if (TCApplication.mInstance.appSettings == null || !TCApplication.mInstance.appSettings.enableAddingTrees) {
            addButtonColor = Color.parseColor("#808080");
        } else {
            addButtonColor = Color.WHITE;
        }
        // Index 1 of the compound drawables is the top icon. It is tinted through a wrapped copy
        // so the colour matches the text.
        if (addButton.getCompoundDrawables()[1] != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(addButton.getCompoundDrawables()[1]);
            DrawableCompat.setTint(wrappedDrawable, addButtonColor);
        }
        addButton.setTextColor(addButtonColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the add button. The returned tree's detail and
        // evapotranspiration are cleared before loadDetailData, and the detail screen opens only
        // if the data is complete afterwards.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                final Tree tree = data.getParcelableExtra("TREE_EXTRA");
                showProgress(false);
                if (tree != null) {
                    tree.detail = null;
                    tree.evapotranspiration = null;
                    TreeDetailActivity.loadDetailData(tree, this, new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (tree.hasCompleteDetailData()) {
                                showTreeDetail(tree);
                            }
                        }
                    }, true);
                }
                // Forced reload so the newly added tree appears even if the camera region hasn't
                // changed.
                loadTreeList(true, false);
            }
        } else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                List<Uri> imageUrisFromGallery = new ArrayList<>();
                // A multi-selection arrives as ClipData with one URI per item, and a single pick
                // only as getData. If neither is set the list is empty and
                // identifyImagesFromGallery sends nothing.
                if (data.getClipData() != null) {
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                        imageUrisFromGallery.add(data.getClipData().getItemAt(index).getUri());
                    }
                } else if (data.getData() != null) {
                    imageUrisFromGallery.add(data.getData());
                }
                identifyImagesFromGallery(imageUrisFromGallery);
            }
        } else if (requestCode == SHOW_TREE_ON_MAP && resultCode == RESULT_OK && data != null) {
            Tree tree = data.getParcelableExtra("TREE_EXTRA");
            if (tree != null) {
                // Clears every marker and shows only the returned tree. At zoom 18, below the 18.5
                // threshold, clustering is on, but one item still draws as a single marker.
                removeAllFromMap();
                if (gmap != null) {
                    mClusterManager.addItem(tree);
                    mClusterManager.cluster();
                    gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tree.lat, tree.lon),
                            18));
                }
                showTreeInfo(tree);
            }
        } else if (requestCode == UpdateTreeLocationActivity.UPDATE_TREE_LOCATION_REQUEST && resultCode == RESULT_OK) {
            // After a location correction the tree list is reloaded with force, because the camera
            // region alone wouldn't trigger a new request.
            loadTreeList(true, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a bundle already under the key, or adds a new one, so the map's state is written
        // where onCreate reads it back.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        HerbalActivity.cleanGeneraHelper();
    }


    @Override
    protected void languageChanged() {
        super.languageChanged();
        // Non-forced load. It still requests if mTreesRectangle was cleared, as prepareTexts does.
        loadTreeList();
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        ((TextView) findViewById(R.id.btnPerson)).setText(LocaleHelper.getString(R.string.map_btn_1));
        ((TextView) findViewById(R.id.btnList)).setText(LocaleHelper.getString(R.string.map_btn_2));
        ((TextView) findViewById(R.id.brnIdentification)).setText(LocaleHelper.getString(R.string.map_btn_3));
        ((TextView) findViewById(R.id.btnPlus)).setText(LocaleHelper.getString(R.string.map_btn_4));
        // Clearing markers and the cached rectangle makes the next loadTreeList request again,
        // with the current language.
        removeAllFromMap();
        mTreesRectangle = null;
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
        // The map is paused before the activity's own pause handling, the reverse of the order
        // used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the map view and unregisters the foreground receiver registered in onCreate.
        mapView.onDestroy();
        unregisterReceiver(mWentToForegroundReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    @Override
    public void onClick(View view) {
        // Any click other than the identify button closes the identify-choice panel first.
        if (view.getId() != identifyButton.getId()) {
            hideIdentifyChoice();
        }
        if (view.getId() == mapTypeButton.getId()) {
            if (gmap != null) {
                // Toggles between normal and hybrid map types; any other type switches to normal.
                gmap.setMapType(gmap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
            }
        } else if (view.getId() == compassButton.getId()) {
            // Toggling off stops following the device bearing and snaps north up. Toggling on
            // rotates the camera to each location fix's bearing. Before the map is ready it does
            // nothing.
            if (gmap == null) {
                return;
            }
            if (mapCompassEnabled) {
                gmap.setOnMyLocationChangeListener(null);
                CameraPosition oldPos = gmap.getCameraPosition();
                CameraPosition pos = CameraPosition.builder(oldPos).bearing(0).build();
                gmap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            } else {
                // Each location fix rotates the camera to the device bearing with moveCamera,
                // which ends in a camera-idle callback that schedules a load. Cancelling loadTimer
                // 200 ms later drops that load, so rotating alone does not refetch trees.
                gmap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.d("onMapReady", "onMyLocationChange");
                        if (location != null) {
                            CameraPosition oldPos = gmap.getCameraPosition();
                            CameraPosition pos = CameraPosition.builder(oldPos).bearing(location.getBearing()).build();
                            gmap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                            long timeOut = 200L;
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadTimer != null) {
                                                loadTimer.cancel();
                                            }
                                            Log.d("onMapReady", "onMyLocationChange - cancel");
                                        }
                                    },
                                    timeOut);
                        }

                    }
                });
            }
            mapCompassEnabled = !mapCompassEnabled;
        } else if (view.getId() == identifyButton.getId()) {
            // The identify button only shows or hides the gallery/camera choice; the choice images
            // start the actual flows.
            identifyChoiceLl.setVisibility(identifyChoiceLl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (view.getId() == identifyByGalleryImageView.getId()) {

            // Opens a content picker for images; the result returns under PICK_IMAGE.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);

        } else if (view.getId() == identifyByCameraImageView.getId()) {
            // Opens the photo flow in identify mode (false), with the current camera target as the
            // position.
            Intent intent = VisitPhotoActivity.getIntent(this, null, false, gmap.getCameraPosition().target);
            startActivityForResult(intent, 0);
        } else if (view.getId() == addButton.getId()) {
            // With no settings loaded, or adding disabled, only a toast is shown.
            if (TCApplication.mInstance.appSettings == null || !TCApplication.mInstance.appSettings.enableAddingTrees) {
                TCHelper.makeLongToast(getApplicationContext(), LocaleHelper.getString(R.string.disable_adding_trees));
            } else {
                // Opens the photo flow in add mode (true) at the camera target. Its result returns
                // under request code 2 and triggers the detail and reload handling in
                // onActivityResult.
                if (VisitPhotoActivity.getIntent(this, null, true, gmap.getCameraPosition().target) != null) {
                    Intent intent = VisitPhotoActivity.getIntent(this, null, true, gmap.getCameraPosition().target);
                    startActivityForResult(intent, 2);
                }
            }
        } else if (view.getId() == personButton.getId()) {
            ProfileActivity.show(MapActivity.this);
        } else if (view.getId() == listButton.getId()) {
            ActivitiesActivity.show(MapActivity.this);
        } else if (view.getId() == questionMarkButton.getId()) {
            // Replays the tutorial. The camera is zoomed to about 1000 m wide around the device,
            // or the tutorial's default region, and the forced load with forceInTutorial true
            // routes the response to the tutorial.
            if (myLocation == null) {
                getZoomForMetersWide(MapTutorialManager.getDefaultRegion(), 1000);
            } else {
                getZoomForMetersWide(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 1000);
            }

            loadTreeList(true, true);


        }
    }

    private void hideIdentifyChoice() {
        if (identifyChoiceLl.getVisibility() == View.VISIBLE) {
            identifyChoiceLl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one identification request for all chosen images, positioned at the camera target.
     * Each image is decoded, passed through resizeImage with 800 by 800, written as a quality-100
     * JPEG named by the current time in the app's files directory, and added as a whole-tree
     * image.
     */
    private void identifyImagesFromGallery(List<Uri> imgUris) {


        IdentifyTree identifyTreeRequest = null;
        // An empty URI list leaves the request null, so nothing is sent. A non-empty list is sent
        // even when every image failed to decode or save.
        if (!imgUris.isEmpty()) {
            showProgress(false);
            // bm is declared outside the loop and cleared for each image, so an image that fails to
            // open is skipped.
            Bitmap bm = null;
            LatLng target = gmap.getCameraPosition().target;
            identifyTreeRequest = new IdentifyTree(target.latitude, target.longitude);

            for (Uri imageUri : imgUris
            ) {
                bm = null;
                try {
                    bm = TFLBaseCameraConnectionFragment.resizeImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri)), 800, 800);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                File imgFile = null;
                if (bm != null) {

                    try {
                        imgFile = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(imgFile);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        imgFile = null;
                    }
                }
                if (imgFile != null) {
                    identifyTreeRequest.images.add(new IdentifyTree.IdentifyImage(imgFile.getAbsolutePath(), IdentifyTree.IdentifyImageType.whole));
                }

            }
        }


        // A response opens the result screen with the suggestions; a failure goes to
        // showGlobalError.
        if (identifyTreeRequest != null) {
            ApiManager.getInstance().identifyTree(identifyTreeRequest, new Callback<IdentificationSuggestions>() {
                @Override
                public void onResponse(Call<IdentificationSuggestions> call, Response<IdentificationSuggestions> response) {
                    hideProgress();
                    startActivity(IdentifyResultActivity.getIntent(MapActivity.this, response.body()));
                }

                @Override
                public void onFailure(Call<IdentificationSuggestions> call, Throwable t) {
                    showGlobalError(R.string.api_error_identify, true);
                }
            });
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first, because the listeners and centerMapOnMyLocation below all read
        // gmap.
        gmap = googleMap;
        if (googleMap != null) {
            gmap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    hideIdentifyChoice();
                }
            });
            // A camera move cancels the pending load and clears loadTimer, so only the idle after
            // the last move schedules a request.
            gmap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    Log.d("onMapReady", "onCameraMove");
                    if (loadTimer != null) {
                        loadTimer.cancel();
                    }
                    loadTimer = null;
                }
            });
            mClusterManager = new TreeClusterManager(this, gmap, new TreeClusterManager.TreeClusterManagerListener() {
                @Override
                public void onCameraIdle() {
                    // While a tutorial exists and a marker size has been measured, idle events
                    // only start the tutorial at step 1 if it hasn't started, and skip loading.
                    if (tutorialManager != null && tutorialManager.tutorialMarkerSize != null) {
                        if (tutorialManager.targetStep == 1 && !tutorialManager.isStarted()) {
                            startMapTutorial();
                        }
                        return;
                    }
                    // Below zoom 18.5 the renderer groups trees from 4 up; at or above it the
                    // minimum becomes 99999, so every tree draws alone. For example, zoom 17 gives
                    // 4 and zoom 19 gives 99999. The renderer is only updated when the mode
                    // changes.
                    boolean shouldClusterize = gmap == null || gmap.getCameraPosition().zoom < (18.5);
                    if (mShouldClusterize != shouldClusterize) {
                        if (mClusterManager.getRenderer() != null && mClusterManager.getRenderer() instanceof TreeClusterRenderer) {
                            ((TreeClusterRenderer) mClusterManager.getRenderer()).setMinClusterSize(shouldClusterize ? TreeClusterRenderer.minClusterSize : 99999);
                            mClusterManager.cluster();
                            mShouldClusterize = shouldClusterize;
                        }
                    }
                    Log.d("onMapReady", "onCameraIdle");
                    if (loadTimer != null) {
                        loadTimer.cancel();
                    }
                    // Loads are held back until the permission flow has answered.
                    if (getResponseFromPermission) {
                        // Debounce: each idle cancels the previous timer and schedules one load
                        // SEARCH_DELAY (1000 ms) later. Any camera move in between cancels it (see
                        // onCameraMove). Timer runs on a background thread, so the load is posted
                        // back to the UI thread.
                        loadTimer = new Timer();
                        loadTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadTreeList();
                                    }
                                });
                            }
                        }, SEARCH_DELAY);

                    }
                }
            });
            // Cluster animation is off, and the custom renderer decides marker icons and cluster
            // labels.
            mClusterManager.setAnimation(false);
            mClusterManager.setRenderer(new TreeClusterRenderer(this, gmap, mClusterManager));
            // Idle and marker-click events go to the cluster manager, which passes cluster and
            // item taps to onClusterClick and onClusterItemClick.
            gmap.setOnCameraIdleListener(mClusterManager);
            gmap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);

            // Hides the map's built-in my-location button; the map is centred through
            // centerMapOnMyLocation instead.
            gmap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // Runs the permission check even if the map is null. Its answer sets
        // getResponseFromPermission, which lets the debounced loads start.
        centerMapOnMyLocation();

    }

    // TREES LOADING/MANAGING

    private void loadTreeList() {
        // Non-forced load, used by the debounce timer and language changes; it is skipped when the
        // region hasn't changed enough.
        loadTreeList(false, false);
    }

    /**
     * forceLoad skips the region check; forceInTutorial sends the response to the tutorial path.
     */
    private void loadTreeList(boolean forceLoad, boolean forceInTutorial) {
        if (gmap == null) {
            return;
        }
        VisibleRegion vr = gmap.getProjection().getVisibleRegion();
        if (vr != null && vr.latLngBounds != null && vr.latLngBounds.northeast != null && vr.latLngBounds.southwest != null) {
            TreesRectangle newTreesRectangle = new TreesRectangle(vr.latLngBounds.northeast, vr.latLngBounds.southwest, gmap.getCameraPosition().zoom);
            // A request goes out when forced, when nothing was loaded yet, or when the previous
            // rectangle's isRectIntersectAndZoomEnough rejects the new one. The rectangle is
            // stored before the request, so it is kept whether the call succeeds or not.
            if (forceLoad || mTreesRectangle == null || !mTreesRectangle.isRectIntersectAndZoomEnough(newTreesRectangle)) {
                mTreesRectangle = newTreesRectangle;
            } else {
                return;
            }
            mapViewProgress.setVisibility(View.VISIBLE);
            // Sends the visible bounds, south-west corner first, with the app's default language.
            ApiManager.getInstance().treeListForGPS(vr.latLngBounds.southwest, vr.latLngBounds.northeast,
                    TCApplication.mInstance.defaultTCLanguage(), new Callback<List<Tree>>() {
                        @Override
                        public void onResponse(Call<List<Tree>> call, Response<List<Tree>> response) {
                            if (response.body() != null) {
                                // fireTutorial runs only for a non-null body and may create the
                                // tutorial manager as a side effect, which changes how later idle
                                // events behave.
                                if (fireTutorial(forceInTutorial)) {
                                    tutorialTreeAnnotation(response.body());
                                } else {
                                    loadedTreeList(response.body());
                                }
                            } else {
                                // A missing body or a failed call clears all markers rather than
                                // keeping the old ones.
                                loadedTreeList(null);
                            }

                            mapViewProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<Tree>> call, Throwable t) {
                            Log.e("", String.valueOf(t.getLocalizedMessage()));
                            t.printStackTrace();
                            loadedTreeList(null);
                            mapViewProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }


    /**
     * Replaces every marker with the given list; null only clears. cluster() is needed after
     * changing the items to redraw the map.
     */
    private void loadedTreeList(List<Tree> trees) {
        removeAllFromMap();
        if (gmap != null) {
            if (trees != null) {
                mClusterManager.addItems(trees);
            }
            mClusterManager.cluster();
        }
    }

    private void removeAllFromMap() {
        if (gmap != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
        }
    }


    @Override
    public boolean onClusterClick(Cluster<Tree> cluster) {
        hideIdentifyChoice();
        showTreeGroupDialog(cluster.getItems());
        return true;
    }

    @Override
    public boolean onClusterItemClick(Tree tree) {
        hideIdentifyChoice();
        showTreeInfo(tree);
        return true;
    }

    /**
     * Renders green clusters labelled with their exact count and tree markers with per-tree icons,
     * which may be refined in the background.
     */
    private class TreeClusterRenderer extends DefaultClusterRenderer<Tree> {
        /**
         * Default minimum group size, restored by onCameraIdle below zoom 18.5.
         */
        final public static int minClusterSize = 4;


        public TreeClusterRenderer(Context context, GoogleMap map, ClusterManager<Tree> clusterManager) {
            super(context, map, clusterManager);
            setMinClusterSize(minClusterSize);
        }

        @Override
        protected int getColor(int clusterSize) {
            return ContextCompat.getColor(getBaseContext(), R.color.app_green);
        }

        @Override
        protected String getClusterText(int clusterSize) {
            return "" + clusterSize;
        }

        /**
         * Using the exact size as the bucket makes each size its own label. A cluster of 27 reads
         * "27", where the default renderer would show a rounded bucket label.
         */
        @Override
        protected int getBucket(Cluster<Tree> cluster) {
            return cluster.getSize();
        }

        /**
         * A quick icon is set straight away. If the tree reports async, a background call asks for
         * the full icon and applies it on the UI thread.
         */
        @Override
        protected void onBeforeClusterItemRendered(final Tree tree, MarkerOptions markerOptions) {

            Tree.ReturnIconStruct<Bitmap, Boolean> icon = tree.getItemIconBitmap(MapActivity.this, false);
            if (icon != null) {
                if (icon.async) {
                    AsyncTask.execute(() -> {
                        Tree.ReturnIconStruct<Bitmap, Boolean> asyncIcon = tree.getItemIconBitmap(MapActivity.this, true);
                        MapActivity.this.runOnUiThread(() -> {
                            // getMarker returns null if the item was re-clustered or removed
                            // before the background icon finished.
                            if (asyncIcon != null && getMarker(tree) != null) {
                                getMarker(tree).setIcon(BitmapDescriptorFactory.fromBitmap(asyncIcon.icon));
                            }
                        });
                    });
                }
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon.icon));
                // Recording the icon size while a tutorial exists is what lets onCameraIdle start
                // the tutorial, whose first target uses this width.
                if (tutorialManager != null) {
                    tutorialManager.tutorialMarkerSize = new Size(icon.icon.getWidth(), icon.icon.getHeight());
                }
            }
        }

        /**
         * Same icon handling as above, but for a marker that already exists; the async result is
         * applied to the captured marker.
         */
        @Override
        protected void onClusterItemUpdated(@NonNull Tree item, @NonNull Marker marker) {
            Tree.ReturnIconStruct<Bitmap, Boolean> icon = item.getItemIconBitmap(MapActivity.this, false);
            if (icon != null) {
                if (icon.async) {
                    AsyncTask.execute(() -> {
                        Tree.ReturnIconStruct<Bitmap, Boolean> asyncIcon = item.getItemIconBitmap(MapActivity.this, true);
                        MapActivity.this.runOnUiThread(() -> {
                            if (asyncIcon != null) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(asyncIcon.icon));
                            }
                        });
                    });
                }
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon.icon));
            }
        }
    }


    // TREE INFO AND DIALOGS

    private void showTreeInfo(final Tree tree) {
        // With incomplete detail, the data is loaded and this method runs again. If it is still
        // incomplete after loading, only the progress is hidden and no sheet appears.
        if (tree.hasCompleteDetailData() == false) {
            showProgress(false);
            TreeDetailActivity.loadDetailData(tree, this, new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    if (tree.hasCompleteDetailData()) {
                        showTreeInfo(tree);
                    }
                }
            }, false);
        } else {

            View treeInfoRl = getLayoutInflater().inflate(R.layout.tree_info_bottom_dialog, null);
            final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.TreeCheckBottomDialog);
            dialog.setContentView(treeInfoRl);

            ((TreeInfoView) treeInfoRl.findViewById(R.id.treeInfoView)).prepareView(tree, this);
            ((TextView) treeInfoRl.findViewById(R.id.last_visit_tv)).setVisibility(View.GONE);
            // The last-visit line appears only for visits at least one month old. The plural month
            // text, for example for 3, is formatted first and then placed into the last-visit
            // sentence.
            Visit lastVisit = tree.detail.getLastVisitByDate();
            if (lastVisit != null) {
                int months = lastVisit.getDateOfVisitInMonths();
                if (months >= 1) {
                    String monthText = String.format(LocaleHelper.getQuantityString(R.plurals.months_ago, months), months);
                    ((TextView) treeInfoRl.findViewById(R.id.last_visit_tv)).setVisibility(View.VISIBLE);
                    ((TextView) treeInfoRl.findViewById(R.id.last_visit_tv)).setText(String.format(LocaleHelper.getString(R.string.tree_info_last_visit), monthText));
                }
            }

            ((TextView) treeInfoRl.findViewById(R.id.visit_points_tv)).setText(String.format(LocaleHelper.getString(R.string.tree_info_visit_points), tree.detail.potencialPointsGain));

            ((WateringProgressView) treeInfoRl.findViewById(R.id.watering_view)).prepareView(tree.detail.needsWater, tree.detail.getWateredPercentage(10.0f));

            treeInfoRl.findViewById(R.id.dismiss_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(dialog);
                }
            });
            // Trees whose location can be corrected show the correction button, and tapping the
            // sheet does not open the detail. For other trees, tapping anywhere on the sheet opens
            // the detail screen.
            if (tree.detail.canUpdateLocation()) {
                ((TextView) treeInfoRl.findViewById(R.id.updateLocationButtonText)).setText(LocaleHelper.getString(R.string.tree_info_position_correction));
                treeInfoRl.findViewById(R.id.nonUpdateLocationLl).setVisibility(View.GONE);
                treeInfoRl.findViewById(R.id.updateLocationLl).setVisibility(View.VISIBLE);
                treeInfoRl.findViewById(R.id.updateLocationButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(dialog);
                        UpdateTreeLocationActivity.show(MapActivity.this, tree);
                    }
                });
            } else {
                treeInfoRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(dialog);
                        showTreeDetail(tree);
                    }
                });
            }
            showDialog(dialog);
        }
    }

    private void showTreeDetail(Tree tree) {
        TreeDetailActivity.startForTree(tree, this);
    }


    /**
     * Lists a cluster's trees sorted by common name in a bottom sheet; choosing one replaces this
     * sheet with that tree's info sheet.
     */
    private void showTreeGroupDialog(Collection<Tree> trees) {
        View dialogView = getLayoutInflater().inflate(R.layout.trees_group_bottom_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.TreeCheckBottomDialog);
        dialog.setContentView(dialogView);
        ((TextView) dialogView.findViewById(R.id.title_tv)).setText(String.format(LocaleHelper.getString(R.string.multiple_trees_title), trees.size()));
        final List<Tree> list = new ArrayList<>(trees);
        // Names are compared case-insensitively; trees without a name come last.
        Collections.sort(list, new Comparator<Tree>() {
            @Override
            public int compare(Tree t1, Tree t2) {
                String s1 = t1.tryGetCommonName();
                String s2 = t2.tryGetCommonName();

                return (s1 != null && s2 != null) ? s1.compareToIgnoreCase(s2) : (s1 == null ? (s2 == null ? 0 : 1) : -1);
            }
        });
        ListView listView = dialogView.findViewById(R.id.treesLV);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Tree ids serve as stable row ids.
                return list.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and only the name text is reset for the new position.
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_group_tree, parent, false);
                }
                ((TextView) view.findViewById(R.id.name_tv)).setText(((Tree) getItem(position)).tryGetCommonName());
                return view;
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Height allows 44 dp per row for at most 6 rows, plus 10 dp. For example, 3 trees give
        // 142 dp and 10 trees give 274 dp with a scrolling list.
        layoutParams.height = dpToPx((44) * ((list.size() > 6) ? 6 : list.size()) + 10, this);
        listView.setLayoutParams(layoutParams);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dismissDialog(dialog);
                showTreeInfo(list.get(position));
            }
        });

        dialogView.findViewById(R.id.dismiss_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });

        // With more than 6 trees the list scrolls. Removing the bottom-sheet behaviour from the
        // sheet view when it shows stops it from handling drag gestures itself.
        if (list.size() > 6) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    ((CoordinatorLayout.LayoutParams) dialog.getWindow().findViewById(R.id.design_bottom_sheet).getLayoutParams()).setBehavior(null);
                }
            });
        }
        showDialog(dialog);
    }

    /**
     * Only one bottom sheet is visible at a time: the last one shown is dismissed first.
     */
    private void showDialog(BottomSheetDialog dialog) {
        if (lastDialog != null) {
            lastDialog.dismiss();
        }
        lastDialog = dialog;
        dialog.show();
    }

    /**
     * Clears lastDialog even when the dismissed dialog is not the one it holds.
     */
    private void dismissDialog(BottomSheetDialog dialog) {
        dialog.dismiss();
        lastDialog = null;
    }


    // TUTORIAL METHODS

    private boolean fireTutorial(boolean forceInTutorial) {
        // Returns true when forced, when a tutorial already exists, or on the first entry to this
        // screen; the first-entry flag is set right away. Sequence: this creates the manager,
        // tutorialTreeAnnotation centres one tree, the renderer records its icon size, and the
        // next camera idle calls startMapTutorial.
        if (forceInTutorial || tutorialManager != null || MapTutorialManager.isFirstEnterToActivity(MapActivity.class.getSimpleName())) {
            MapTutorialManager.setFirstEnterToActivity(MapActivity.class.getSimpleName());
            if (tutorialManager == null) {
                // Gestures stay off and progress is shown until the tutorial begins, so the user
                // can't move the camera away from the tutorial tree.
                gmap.getUiSettings().setAllGesturesEnabled(false);
                showProgress();
                tutorialManager = new MapTutorialManager(this, (ViewGroup) findViewById(R.id.main_relative_layout), new OnSpotlightListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onEnded() {
                        // Ending clears the manager, returns to the device position if known,
                        // forces a normal reload and re-enables gestures.
                        tutorialManager = null;
                        if (myLocation != null) {
                            getZoomForMetersWide(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 1000);
                        }

                        loadTreeList(true, false);
                        gmap.getUiSettings().setAllGesturesEnabled(true);
                    }
                });
            }
            return true;
        }
        return false;
    }

    private void tutorialTreeAnnotation(List<Tree> trees) {
        if (trees != null) {
            // With no trees nearby, the camera widens around the device using the tutorial's ratio
            // as meters, or the default region at 1000 m. No marker is drawn, so
            // tutorialMarkerSize stays unset and the next idle takes the normal loading path.
            if (trees.isEmpty()) {
                Integer ratio = null;
                if (myLocation != null && tutorialManager != null && (ratio = tutorialManager.getRatio()) != null) {
                    getZoomForMetersWide(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), ratio);
                } else {

                    getZoomForMetersWide(MapTutorialManager.getDefaultRegion(), 1000);
                }

            } else {
                // Only the first returned tree is kept and centred, so the tutorial's first
                // spotlight at the map centre falls on its marker.
                removeAllFromMap();
                Tree tree = trees.get(0);
                mClusterManager.addItem(tree);
                mClusterManager.cluster();

                getZoomForMetersWide(new LatLng(tree.lat, tree.lon), 1000);
            }

        }
    }

    /**
     * Moves the camera, without animation, so the map view's width covers about widthInMeters at
     * latlng, on 256-dp tiles. For example, with 360 dp at the equator and 1000 m: 40075004 × 360
     * / 256000 ≈ 56355, log2 ≈ 15.78. At latitude 50° the cosine 0.643 gives about 15.14.
     */
    public void getZoomForMetersWide(LatLng latlng, int widthInMeters) {
        if (gmap != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float equatorLength = 40075004; // in meters
            double widthInDp = mapView.getWidth() / metrics.density;
            double metersPerPixel = equatorLength * Math.cos(latlng.latitude * Math.PI / 180) / (256 * widthInMeters);
            double zoomLevel = Math.log(widthInDp * metersPerPixel) / Math.log(2);
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, (float) zoomLevel));
        }
    }


    /**
     * Runs from onCameraIdle only after tutorialMarkerSize is set. Spotlight targets are shown in
     * order: the centred tree, then the add, identify, list and person buttons.
     */
    private void startMapTutorial() {
        hideProgress();
        Point mapCenter = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        tutorialManager.
                addTarget(new PointF(mapCenter), LocaleHelper.getString(R.string.map_tutorial_title_1), LocaleHelper.getString(R.string.map_tutorial_content_1), mapCenter.y, tutorialManager.tutorialMarkerSize.getWidth()).
                addTarget(addButton, LocaleHelper.getString(R.string.map_tutorial_title_2), LocaleHelper.getString(R.string.map_tutorial_content_2)).
                addTarget(identifyButton, LocaleHelper.getString(R.string.map_tutorial_title_3), LocaleHelper.getString(R.string.map_tutorial_content_3)).
                addTarget(listButton, LocaleHelper.getString(R.string.map_tutorial_title_4), LocaleHelper.getString(R.string.map_tutorial_content_4)).
                addTarget(personButton, LocaleHelper.getString(R.string.map_tutorial_title_5), LocaleHelper.getString(R.string.map_tutorial_content_5)).
                start();
    }


    /**
     * Asks for fine and coarse location. Once both are granted and the map exists, it turns on the
     * my-location layer and animates to zoom 17 on the best provider's last fix, falling back to
     * the fused provider. Runs from onMapReady and on each return to the foreground.
     */
    @SuppressLint("MissingPermission")
    private void centerMapOnMyLocation() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (gmap != null && report.areAllPermissionsGranted()) {
                            gmap.setMyLocationEnabled(true);


                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            String bestProvider = locationManager.getBestProvider(new Criteria(), false);
                            Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                            if (lastKnownLocation != null) {
                                myLocation = lastKnownLocation;
                                gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 17));
                            } else {
                                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MapActivity.this);
                                if (fusedLocationProviderClient != null) {
                                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            if (location != null) {
                                                myLocation = location;
                                                gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 17));
                                            }

                                        }
                                    });
                                }

                            }
                        } else if (MapTutorialManager.isFirstEnterToActivity(MapActivity.class.getSimpleName())) {
                            getZoomForMetersWide(MapTutorialManager.getDefaultRegion(), 1000);
                        }
                        // Set after any answer, granted or not, so tree loading can start.
                        getResponseFromPermission = true;
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // A rationale request also unblocks loading, and the request goes on to
                        // the permission prompt.
                        getResponseFromPermission = true;
                        token.continuePermissionRequest();
                    }
                }).check();

    }

}
