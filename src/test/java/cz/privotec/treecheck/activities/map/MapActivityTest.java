/*
 * Drives the map screen against the server, which all tests share. open sets the device's location
 * and grants the permission, or denies it through Dexter's screen, then builds MapActivity and
 * captures its GoogleMap. The helpers read which markers the map draws, tap or drag on it, move
 * its camera and wait for the activities it starts. Server data persists between tests, so tests
 * that add trees put them in their own empty places with addTree. map and gmap are per-test state
 * set by open and used by most of the helpers.
 */
package cz.privotec.treecheck.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.activities.ActivitiesActivity;
import cz.privotec.treecheck.activities.identify.IdentifyResultActivity;
import cz.privotec.treecheck.activities.profile.ProfileActivity;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;
import cz.privotec.treecheck.activities.visit.VisitPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapActivityTest extends AppTest {
    /**
     * TC11 is where most tests put the device. The tree sheet test expects a marker at TC12, and
     * open at TC11 expects two markers in view at zoom 17.
     */
    private static final LatLng TC11 = new LatLng(49.1985, 16.6089), TC12 = new LatLng(49.1989, 16.6095);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are null until open or a test sets them, and the helpers that read them assume that has
     * happened.
     */
    private MapActivity map;
    private GoogleMap gmap;

    /** Opens the map; with a place the user allows location and the device is there, else denies. */
    private void open(LatLng here, boolean tutorialSeen) {
        // a map left by an earlier test may still load once (its debounce) and would take this
        // app's first visit for its tutorial: it finds a returning user until it is done
        MapTutorialManager.setFirstEnterToActivity(MapActivity.class.getSimpleName());
        // For a first visit, 1.5 s of idling lets an earlier map's pending load run out. Only then
        // is the key removed, so this map counts as the first visit.
        if (!tutorialSeen) {
            idleFor(1500);
            TCApplication.mInstance.getSharedPreferences().edit().remove(MapActivity.class.getSimpleName()).commit();
        }
        if (here != null) {
            // Both permissions are granted and a location is set before the activity is built, so
            // the map can read the device's place as it starts.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            moveDevice(here, 0);
        }
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        if (here == null) {
            Activity dexter = startedFrom(map, DexterActivity.class);
            ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
            // -1 is PackageManager.PERMISSION_DENIED, so both location permissions are refused.
            dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        }
        idle();
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(m -> gmap = m);
        // The map is handed over on the main Looper, so gmap is set only after this idle.
        idle();
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The clock condition keeps the main Looper running for the whole wait instead of sleeping
        // past its messages. Past idleUntil's ten-second limit the assertion fails, so waits must
        // be shorter.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private void moveDevice(LatLng to, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(to.latitude);
        fix.setLongitude(to.longitude);
        // The bearing is used by the compass test, which checks that the camera turns with it.
        fix.setBearing(bearing);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** The centres of the markers (trees and clusters) the map draws now. */
    private List<Point> markers() {
        MapView view = map.findViewById(R.id.map_view);
        List<Point> drawn = new ArrayList<>();
        // The Canvas subclass records only drawBitmap calls, which is how markers are drawn, so
        // other drawing is not counted. A 40 by 60 bitmap drawn at (100, 200) is recorded at (120,
        // 230).
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(new Point((int) left + bitmap.getWidth() / 2, (int) top + bitmap.getHeight() / 2));
            }
        });
        return drawn;
    }

    /** A finger's tap on the screen over a point of the map. */
    private void tap(Point p) {
        int[] origin = new int[2];
        // The decor view takes window coordinates, so the map view's offset in the window is added
        // to the map-relative point.
        map.findViewById(R.id.map_view).getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, so the pair reads as a tap rather than a long
            // press.
            map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, origin[0] + p.x, origin[1] + p.y, 0));
        }
        idle();
    }

    /** Whether a finger's drag across the map view moves the map. */
    private boolean dragMovesTheMap() {
        View view = map.findViewById(R.id.map_view);
        LatLng before = gmap.getCameraPosition().target;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x = 50, then move and up at x = 150, all at y = 50: a 100-pixel drag to the
            // right. An unchanged camera target means dragging is blocked.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 50 : 150, 50, 0));
        }
        idle();
        return !before.equals(gmap.getCameraPosition().target);
    }

    /** A tap just above a place: a tree's marker stands on it. */
    private void tap(LatLng at) {
        Point p = gmap.getProjection().toScreenLocation(at);
        // Screen y grows downward, so subtracting 3 puts the tap on the icon just above its anchor
        // point.
        tap(new Point(p.x, p.y - 3));
    }

    private static Dialog sheet() {
        // The sheet may open only after later Looper work, so this waits until the newest dialog
        // is both present and showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void moveCamera(LatLng to, float zoom) {
        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(to, zoom));
        idle();
    }

    /** The width the map shows, in metres along its centre's latitude. */
    private double widthInMetres() {
        LatLngBounds b = gmap.getProjection().getVisibleRegion().latLngBounds;
        float[] metres = new float[1];
        // Measured from the west edge to the east edge at the centre's latitude, so the result is
        // the true width along that line.
        Location.distanceBetween(b.getCenter().latitude, b.southwest.longitude, b.getCenter().latitude, b.northeast.longitude, metres);
        return metres[0];
    }

    private static LatLng east(LatLng of, double metres) {
        // A degree of longitude is about 111320 m at the equator and shrinks by the cosine of the
        // latitude. At 49.45° that is about 72370 m, so 20 m east adds about 0.000276°.
        return new LatLng(of.latitude, of.longitude + metres / (111320 * Math.cos(Math.toRadians(of.latitude))));
    }

    /** A tree the signed-in user has just added, as the add flow stores it. */
    private static String addTree(LatLng at) {
        JsonObject visit = new JsonObject();
        visit.addProperty("lat", at.latitude);
        visit.addProperty("lon", at.longitude);
        // getCurrentUser must be non-null, so tests that call this sign in with signInLocalUser
        // first. The server's answer supplies the new tree's access code.
        return (String) server.store.createVisit(FirebaseAuth.getInstance().getCurrentUser().getUid(), "test", visit).get("tree_access_code");
    }

    /** Waits until the map has started the given activity (passing over others it started). */
    private void started(Class<?> type) {
        startedForResult(type.getName());
    }

    private ShadowActivity.IntentForResult startedForResult(String name) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            // Recorded starts are drained in order until one matches, and those passed over are
            // used up. An intent without a component, such as a chooser, is matched by its action.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(map).getNextStartedActivityForResult()) != null; ) {
                found[0] = name.equals(i.intent.getComponent() == null ? i.intent.getAction() : i.intent.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aDeniedLocationIsAskedForAgainAfterItsRationaleAndAClosedMapStopsListening() {
        // When the rationale is reported as needed, the map is still expected to ask for location
        // through Dexter, and the test checks that something is asked for.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        idle();
        Activity dexter = startedFrom(map, DexterActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertTrue(asked.requestedPermissions.length > 0);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});

        // After full teardown, no receiver for the foreground action may remain registered.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("TreeChecker.app.to-foreground"));
        }
    }

    @Test
    public void treesOfTheAreaLoadAndATapOpensTheTreeSheetThenItsDetail() {
        open(TC11, true);
        // The camera starts on the device's location at zoom 17.
        assertEquals(TC11, gmap.getCameraPosition().target);
        assertEquals(17, gmap.getCameraPosition().zoom, 0);
        idleUntil(() -> markers().size() == 2);
        tap(TC12);
        Dialog sheet = sheet();
        assertEquals("I am Sessile oak", text(sheet, R.id.treeNameTV));
        assertTrue(text(sheet, R.id.visit_points_tv).endsWith("points for a visit"));
        assertTrue(text(sheet, R.id.watering_tv).length() > 0);
        // The position correction row stays hidden for a tree the user did not add; the own-tree
        // test shows the other case.
        assertEquals(View.GONE, sheet.findViewById(R.id.updateLocationLl).getVisibility());
        ((View) sheet.findViewById(R.id.treeInfoView).getParent()).performClick();
        // Tapping the tree's info closes the sheet before the detail screen is started.
        assertFalse(sheet.isShowing());
        started(TreeDetailActivity.class);
    }

    @Test
    public void withoutLocationAFirstVisitRunsTheTutorialInTheDefaultRegion() {
        open(null, false);
        // Without a location, the camera falls back to the tutorial manager's default region.
        assertEquals(MapTutorialManager.getDefaultRegion(), gmap.getCameraPosition().target);
        idleUntil(() -> map.findViewById(R.id.container_Ll) != null);
        idleUntil(() -> markers().size() == 1); // the first tree alone
        assertFalse(dragMovesTheMap());
        // a later camera idle (a new fix, a return to the app) does not start it again
        moveCamera(gmap.getCameraPosition().target, gmap.getCameraPosition().zoom + 0.1f);
        // The container's parent is the tutorial overlay, and each click on it moves to the next
        // step.
        View overlay = (View) map.findViewById(R.id.container_Ll).getParent();
        String[] titles = {"Trees", "Add a tree", "Identify", "News", "Profile"};
        int[] dots = {R.id.step_one, R.id.step_two, R.id.step_three, R.id.step_four, R.id.step_five};
        // Each of the five steps shows its title with its own dot selected, and the fifth click
        // ends the tutorial.
        for (int step = 0; step < 5; step++) {
            assertEquals(titles[step], ((TextView) map.findViewById(R.id.title_tv)).getText().toString());
            assertTrue(map.findViewById(dots[step]).isSelected());
            overlay.performClick();
        }
        // With the overlay gone, the map loads more trees and dragging moves it again.
        assertNull(map.findViewById(R.id.container_Ll));
        idleUntil(() -> markers().size() > 1);
        assertTrue(dragMovesTheMap());
    }

    @Test
    public void theTutorialWidensAnEmptyAreaTo5ThenTo50Kilometres() {
        // This spot is taken to have no trees nearby, so the tutorial widens the view in two
        // steps.
        open(new LatLng(49.25, 16.609), false);
        idleUntil(() -> widthInMetres() > 1000);
        // The tolerances are 1 percent: 5000 ± 50 m, and later 50000 ± 500 m.
        assertEquals(5000, widthInMetres(), 50);
        idleUntil(() -> widthInMetres() > 10000);
        assertEquals(50000, widthInMetres(), 500);
        idleUntil(() -> map.findViewById(R.id.container_Ll) != null);
    }

    @Test
    public void zoomForAWidthInMetres() {
        open(TC11, true);
        // The call moves the camera, which is why the resulting width can be measured straight
        // after it, also within 1 percent.
        map.getZoomForMetersWide(new LatLng(60, 10), 2000);
        assertEquals(2000, widthInMetres(), 20);
    }

    @Test
    public void clusterTapOpensTheGroupSortedByNameAndARowOpensItsTree() {
        open(TC11, true);
        // At zoom 11 every nearby tree falls into a single cluster marker.
        moveCamera(new LatLng(49.1965, 16.6045), 11);
        idleUntil(() -> markers().size() == 1);
        tap(markers().get(0));
        Dialog group = sheet();
        ListView rows = group.findViewById(R.id.treesLV);
        // the seed's 20 trees and any that other tests added to the shared server
        assertTrue(rows.getCount() >= 20);
        // The title carries the row count, so it grows with any trees added by other tests.
        assertEquals(rows.getCount() + " trees here", text(group, R.id.title_tv));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((Tree) rows.getItemAtPosition(i)).tryGetCommonName());
        }
        List<String> sorted = new ArrayList<>(names);
        // The names must already be in case-insensitive order, equal to a copy sorted with
        // compareToIgnoreCase.
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, names);
        // six rows of 44 dp and 10 dp; the list scrolls instead of the sheet
        assertEquals(274, rows.getLayoutParams().height);
        // With no sheet behaviour, a drag scrolls the list instead of moving the sheet.
        assertNull(((CoordinatorLayout.LayoutParams) group.findViewById(R.id.design_bottom_sheet).getLayoutParams()).getBehavior());
        // Clicking the first row closes the group and opens the sheet of the tree with the first
        // name.
        rows.performItemClick(null, 0, 0);
        assertFalse(group.isShowing());
        assertEquals("I am " + names.get(0), text(sheet(), R.id.treeNameTV));
    }

    @Test
    public void groupSheetHeightFollowsItsTreesAndClustersEndAtZoom18_5() {
        FirebaseAuth.getInstance().signInLocalUser();
        LatLng place = new LatLng(49.40, 16.60);
        // Four trees 0.00002° apart in latitude, about 2.2 m each, are placed at 49.40 so that
        // only they are counted. At zoom 17 they form one cluster.
        for (int i = 0; i < 4; i++) {
            addTree(new LatLng(place.latitude + i * 0.00002, place.longitude));
        }
        open(place, true);
        idleUntil(() -> markers().size() == 1);
        tap(markers().get(0));
        Dialog group = sheet();
        // Four rows give 44 * 4 + 10 = 186, which is below the six-row height of 274 seen in the
        // cluster test.
        assertEquals(44 * 4 + 10, group.findViewById(R.id.treesLV).getLayoutParams().height);
        group.dismiss();
        // clusters below zoom 18.5, single trees from it on (as the clusters are drawn anew)
        moveCamera(place, 18.5f);
        // At exactly 18.5 the four trees are drawn apart, so zoom 18.5 itself counts as single
        // trees.
        idleUntil(() -> markers().size() == 4);
        moveCamera(place, 17);
        idleUntil(() -> markers().size() == 1);
        moveCamera(place, 18.49f);
        // Half a second of idling gives the clusters time to be redrawn, so a single marker still
        // showing means 18.49 stays clustered.
        idleFor(500);
        assertEquals(1, markers().size());
    }

    @Test
    public void ownNewTreeOffersPositionCorrectionSavedOnlyWithin15Metres() {
        FirebaseAuth.getInstance().signInLocalUser();
        LatLng place = new LatLng(49.45, 16.60);
        String acode = addTree(place);
        open(place, true);
        idleUntil(() -> markers().size() == 1);
        tap(place);
        Dialog sheet = sheet();
        // A tree the signed-in user just added shows the correction button on its sheet.
        assertEquals("Correct the position", text(sheet, R.id.updateLocationButtonText));
        sheet.findViewById(R.id.updateLocationButton).performClick();
        UpdateTreeLocationActivity correction = startedFrom(map, UpdateTreeLocationActivity.class);
        // the system ends the app in the background; the screen comes back from its saved state
        Bundle state = new Bundle();
        // The saved state goes through a Parcel and back, so only what survives parcelling is
        // restored.
        correction.onSaveInstanceState(state);
        correction.finish();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        correction = Robolectric.buildActivity(UpdateTreeLocationActivity.class, correction.getIntent()).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        GoogleMap[] pinMap = new GoogleMap[1];
        ((MapView) correction.findViewById(R.id.map_view)).getMapAsync(m -> pinMap[0] = m);
        idle();
        View save = correction.findViewById(R.id.updateLocationButton);
        // A click listener on save marks saving as allowed; the pin starts on the tree, within
        // range.
        assertTrue(save.hasOnClickListeners());
        // 20 m east is beyond 15 m, so the save listener is removed.
        pinMap[0].moveCamera(CameraUpdateFactory.newLatLngZoom(east(place, 20), 19.5f));
        idle();
        assertFalse(save.hasOnClickListeners());
        // 10 m east is within 15 m, so saving is allowed again.
        LatLng corrected = east(place, 10);
        pinMap[0].moveCamera(CameraUpdateFactory.newLatLngZoom(corrected, 19.5f));
        idle();
        save.performClick();
        idleUntil(correction::isFinishing);
        // A box of ±1e-6° around the corrected point must hold the moved tree.
        List<Map<String, Object>> there = server.store.treesIn(corrected.latitude - 1e-6, corrected.latitude + 1e-6,
                corrected.longitude - 1e-6, corrected.longitude + 1e-6, "en");
        assertEquals(acode, there.get(0).get("acode"));
        ShadowActivity.IntentForResult request = startedForResult(UpdateTreeLocationActivity.class.getName());
        // Handing the correction's result back to the map makes it show its progress bar.
        shadowOf(map).receiveResult(request.intent, shadowOf(correction).getResultCode(), null);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_view_prog_bar).getVisibility());
    }

    @Test
    public void addButtonFollowsSettingsAndTheAddedTreeOpens() {
        // The server forbids adding before the map fetches its settings.
        server.store.setAddingTrees(false);
        open(TC11, true);
        TextView add = map.findViewById(R.id.btnPlus);
        // The button is grey while the app has no settings.
        assertEquals(0xFF808080, add.getCurrentTextColor()); // no settings yet
        idleUntil(() -> TCApplication.mInstance.appSettings != null);
        server.store.setAddingTrees(true);
        add.performClick();
        // The server now allows adding, but the settings the app holds still say no, so the click
        // is refused.
        assertEquals("Adding trees is not possible at the moment.", ShadowToast.getTextOfLatestToast());
        // The held settings are changed directly, and a new map built from them shows the button
        // in white.
        TCApplication.mInstance.appSettings.enableAddingTrees = true; // as the next day's settings say
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(m -> gmap = m);
        idle();
        add = map.findViewById(R.id.btnPlus);
        assertEquals(0xFFFFFFFF, add.getCurrentTextColor());
        add.performClick();
        ShadowActivity.IntentForResult adding = startedForResult(VisitPhotoActivity.class.getName());
        // The add flow is started with request code 2.
        assertEquals(2, adding.requestCode);
        Tree added = new Tree(11, "TC0011", TC11.latitude, TC11.longitude, "Fraxinus excelsior", null, 11, "fraxinus", false, null);
        // Returning the added tree in TREE_EXTRA makes the map open its detail.
        shadowOf(map).receiveResult(adding.intent, Activity.RESULT_OK, new Intent().putExtra("TREE_EXTRA", added));
        started(TreeDetailActivity.class);
    }

    @Test
    public void identifyFromGalleryImagesAndWithTheCamera() throws Exception {
        open(TC11, true);
        View choice = map.findViewById(R.id.identify_choice_Ll);
        map.findViewById(R.id.brnIdentification).performClick();
        assertEquals(View.VISIBLE, choice.getVisibility());
        map.findViewById(R.id.identify_by_gallery_iv).performClick();
        assertEquals(View.GONE, choice.getVisibility());
        ShadowActivity.IntentForResult pick = startedForResult(Intent.ACTION_CHOOSER);
        Uri[] photos = new Uri[2];
        // Two 40 by 30 JPEG files in the cache directory give real file URIs to return.
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos[i] = Uri.fromFile(file);
        }
        Intent several = new Intent();
        // Several photos come back through ClipData and a single one through setData, and both
        // lead to IdentifyResultActivity.
        several.setClipData(new ClipData("photos", new String[]{"image/jpeg"}, new ClipData.Item(photos[0])));
        several.getClipData().addItem(new ClipData.Item(photos[1]));
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, several);
        started(IdentifyResultActivity.class);
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photos[0]));
        started(IdentifyResultActivity.class);

        map.findViewById(R.id.brnIdentification).performClick();
        // The camera choice goes to the photo screen instead of the gallery chooser.
        map.findViewById(R.id.identify_by_camera_iv).performClick();
        started(VisitPhotoActivity.class);
    }

    @Test
    public void personListAndQuestionButtonsAndTheFeedsTreeShownAlone() {
        String uid = FirebaseAuth.getInstance().signInLocalUser().getUid();
        // The profile lets the person button open ProfileActivity for a known user.
        FirebaseFirestore.getInstance().collection("users").add(Map.of("uid", uid, "username", "Eve", "isAnonym", false));
        open(TC11, true);
        map.findViewById(R.id.btnPerson).performClick();
        started(ProfileActivity.class);
        map.findViewById(R.id.btnList).performClick();
        ShadowActivity.IntentForResult feed = startedForResult(ActivitiesActivity.class.getName());
        // The map must show its two trees before the feed's result arrives, so the change to one
        // marker can be seen.
        idleUntil(() -> markers().size() == 2);
        Tree fromFeed = new Tree(11, "TC0011", TC11.latitude, TC11.longitude, "Fraxinus excelsior", null, 11, "fraxinus", false, null);
        // A tree returned from the feed centres the camera on it at zoom 18, leaves only its
        // marker and opens its sheet.
        shadowOf(map).receiveResult(feed.intent, Activity.RESULT_OK, new Intent().putExtra("TREE_EXTRA", fromFeed));
        idle();
        assertEquals(TC11, gmap.getCameraPosition().target);
        assertEquals(18, gmap.getCameraPosition().zoom, 0);
        idleUntil(() -> markers().size() == 1);
        assertEquals("I am European ash", text(sheet(), R.id.treeNameTV));
        sheet().dismiss();

        // The question mark starts the tutorial again from its first step.
        map.findViewById(R.id.btnQuestionMark).performClick();
        idleUntil(() -> map.findViewById(R.id.container_Ll) != null);
        assertEquals("Trees", ((TextView) map.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void mapTypeAndCompassToggle() {
        open(TC11, true);
        map.findViewById(R.id.btnMapLayer).performClick();
        // The layer button switches between hybrid and normal.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, gmap.getMapType());
        map.findViewById(R.id.btnMapLayer).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, gmap.getMapType());
        // With the compass on, the camera takes the device's bearing of 90. The second click sets
        // it back to 0 and stops following, so a later bearing of 45 is ignored.
        map.findViewById(R.id.btnMapCompass).performClick();
        moveDevice(TC11, 90);
        assertEquals(90, gmap.getCameraPosition().bearing, 0);
        map.findViewById(R.id.btnMapCompass).performClick();
        assertEquals(0, gmap.getCameraPosition().bearing, 0);
        moveDevice(TC11, 45);
        assertEquals(0, gmap.getCameraPosition().bearing, 0);
    }
}
