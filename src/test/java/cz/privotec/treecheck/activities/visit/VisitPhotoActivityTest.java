/*
 * Drives the photo-taking flow of a tree visit or identification through Robolectric activities,
 * with a stub camera aimed by DeviceCamera, and checks both the screens and the records the API
 * holds afterwards. Every activity in the flow fills the one static IdentifyTree that visit()
 * reads, so a test follows progress by watching its images list and detected box. start records
 * each controller so leave() can tear it down after the test. photoSteps takes the three photos,
 * waterAndSave carries on through watering and impressions and returns the saved Tree, and the
 * tests then query ApiManager for tree detail, impression stats and herbarium entries.
 */
package cz.privotec.treecheck.activities.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Impressions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeImpressionStats;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.identify.IdentifyResultActivity;
import cz.privotec.treecheck.activities.image_gallery.ImageGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.DeviceCamera;

/**
 * idle, idleUntil and startedFrom come from AppTest.
 */
public class VisitPhotoActivityTest extends AppTest {

    private static IdentifyTree visit() {
        // A static field, so the object outlives any single screen and carries what earlier
        // screens recorded, which is why the tests can read it after a screen has finished.
        return BaseVisitActivity.mIdentificationOrVisit;
    }

    @Before
    public void grant() {
        // Granted before each test so no screen stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears the stub camera's aim, so a pointAt from an earlier test does not carry over.
        DeviceCamera.reset();
    }

    /** Lets the camera run (its frames and the detector) until the condition holds. */
    private static void watchUntil(BooleanSupplier condition) {
        // A wall-clock deadline, because the stub camera and detector run on real threads that
        // only advancing the looper cannot finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the main looper 70 ms of simulated time and then sleeps 5 ms of real
            // time, so frames posted from other threads get both time and a chance to be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more, so a loop that ended at the deadline fails with
        // "timed out" rather than passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Controllers from start, in creation order; JUnit makes a new instance for each test, so the
     * list only ever holds the current test's screens.
     */
    private final List<ActivityController<VisitPhotoActivity>> started = new ArrayList<>();

    private VisitPhotoActivity start(Intent intent) {
        // setup() takes the screen through create, start and resume, so the camera is already
        // running when the activity is returned.
        started.add(Robolectric.buildActivity(VisitPhotoActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    /** Leaves the camera screens as the user would, so none keeps detecting or drawing into the next test. */
    @After
    public void leave() {
        // The lifecycle is unwound in the order the framework uses, so each camera and detector is
        // shut down before the next test.
        for (ActivityController<VisitPhotoActivity> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the work the click posts run before the caller asserts
        // anything.
        idle();
    }

    /** Shoots once the shutter shows and waits for the photo. */
    private static void shoot(Activity photo) {
        // The count is taken first so the wait below ends on exactly one new image, whatever was
        // already taken.
        int before = visit().images.size();
        watchUntil(() -> photo.findViewById(R.id.shutterBtn).getVisibility() == View.VISIBLE);
        click(photo, R.id.shutterBtn);
        idleUntil(() -> visit().images.size() == before + 1);
    }

    /** Trunk (recognized), its width as estimated, leaf, no additional photo, whole tree. */
    private static void photoSteps(VisitPhotoActivity photo) {
        // The first shot waits until the detector has set the trunk's box; until then there is no
        // trunk to measure.
        watchUntil(() -> visit().boundingBoxOriginRatio != null);
        shoot(photo);
        // Accepts the width estimate shown after the trunk photo.
        click(photo, R.id.okBtn);
        shoot(photo);
        // Skips the optional photo, so the list ends up as trunk, leaf, whole.
        click(photo, R.id.skipBtn);
        shoot(photo);
    }

    /** Hands the finished screen's result to the screen that started it, as the framework does. */
    private static void returnResult(Activity from, Activity to) {
        // The original intent, result code and result data are passed on, and idling afterwards
        // lets the receiving screen act on the result before the caller checks it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void identifyWithCameraShowsSuggestions() {
        // The null tree and false open identification rather than adding a tree; the title below
        // tells the two modes apart.
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, false, new LatLng(49.194, 16.609)));
        assertEquals("Identify a tree", ((TextView) photo.findViewById(R.id.app_toolbar_title)).getText().toString());
        photoSteps(photo);
        List<File> files = new ArrayList<>();
        // The paths are kept now because the list is cleared once the result is accepted, and the
        // files are checked for deletion at the end.
        for (IdentifyTree.IdentifyImage image : visit().images) files.add(new File(image.path));
        assertEquals("[trunk, leaf, whole]", types());
        // Identification starts the result screen asynchronously, so the test waits until a
        // start-for-result is pending.
        idleUntil(() -> shadowOf(photo).peekNextStartedActivityForResult() != null);
        IdentifyResultActivity result = startedFrom(photo, IdentifyResultActivity.class);
        RecyclerView list = result.findViewById(R.id.listRV);
        list.measure(0, 0);
        // The list is laid out by hand so it binds its rows and getChildAt(0) returns the first
        // suggestion.
        list.layout(0, 0, 1000, 3000);
        View first = list.getChildAt(0);
        // One decimal place is required, e.g. "87.5%".
        assertTrue(((TextView) first.findViewById(R.id.percentTV)).getText().toString().matches("\\d+\\.\\d%"));
        assertFalse(((TextView) first.findViewById(R.id.nameTV)).getText().toString().isEmpty());

        ((ViewGroup) first.findViewById(R.id.imagesLL)).getChildAt(1).performClick();
        ImageGalleryActivity gallery = startedFrom(result, ImageGalleryActivity.class);
        assertEquals(1, ((ViewPager2) gallery.findViewById(R.id.gallery_pager)).getCurrentItem());
        assertTrue(((TextView) gallery.findViewById(R.id.gallery_position_tv)).getText().toString().startsWith("2 / "));

        first.findViewById(R.id.info_detail_iv).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(((TextView) first.findViewById(R.id.nameTV)).getText(), ((TextView) info.findViewById(R.id.title_tv)).getText());
        info.findViewById(R.id.close_btn).performClick();
        assertFalse(info.isShowing());
        // Accepting the result finishes with RESULT_OK and clears the shared images, deleting
        // their files, as the next two asserts check.
        click(result, R.id.app_toolbar_right_text_button);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(visit().images.isEmpty());
        for (File file : files) assertFalse(file.getName(), file.exists());
        // Once the result reaches the photo screen, that screen finishes too, ending the
        // identification.
        returnResult(result, photo);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void identifyResultWithoutAnAnswerShowsAnEmptyListAlsoWhenRecreated() {
        // A null answer must still give a list with an adapter, including after recreate() has
        // rebuilt the screen from saved state.
        ActivityController<IdentifyResultActivity> result = Robolectric.buildActivity(IdentifyResultActivity.class,
                IdentifyResultActivity.getIntent(RuntimeEnvironment.getApplication(), null)).setup();
        result.recreate();
        assertEquals(0, ((RecyclerView) result.get().findViewById(R.id.listRV)).getAdapter().getItemCount());
    }

    private static TreeDetail detail(String acode) {
        // Answer is the callback that collects the API's response, and body() reads it.
        Answer<TreeDetail> detail = new Answer<>();
        ApiManager.getInstance().treeDetail(acode, detail);
        return detail.body();
    }

    private static Impressions impressions(Integer treeId) {
        Answer<TreeImpressionStats> stats = new Answer<>();
        // The stats call takes the id as a string, so the Integer is concatenated; a null id would
        // become "null".
        ApiManager.getInstance().treeImpressionStats("" + treeId, stats);
        return stats.body().all;
    }

    /** Watering (5 litres) and impressions (healthy leaves, favourite, herbarium) up to the saved visit. */
    private static Tree waterAndSave(VisitPhotoActivity photo) {
        // Each screen is started by the previous one, so each is taken from its parent in the
        // order the flow opens them.
        VisitWateringActivity watering = startedFrom(photo, VisitWateringActivity.class);
        click(watering, R.id.level_2);
        click(watering, R.id.continue_btn);
        VisitImpressionsActivity impressions = startedFrom(watering, VisitImpressionsActivity.class);
        click(impressions, R.id.level_1);
        click(impressions, R.id.level_5);
        click(impressions, R.id.level_6);
        click(impressions, R.id.continue_btn);
        // Saving ends with the impressions screen finishing, so the test waits for that before
        // passing results back up the chain.
        idleUntil(impressions::isFinishing);
        // Results are returned innermost first: impressions to watering, then watering to photo,
        // which then finishes with the tree.
        returnResult(impressions, watering);
        returnResult(watering, photo);
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The saved tree travels back as the parcelable "TREE_EXTRA" in the photo screen's result.
        return shadowOf(photo).getResultIntent().getParcelableExtra("TREE_EXTRA");
    }

    @Test
    public void addTreeWithWateringAndImpressions() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.1975);
        here.setLongitude(16.6042);
        // The device position differs from the LatLng given below (49.19, 16.60); the asserts on
        // the saved tree's position show that the device's 49.1975, 16.6042 is what gets stored.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The width saved from this aim is checked below as 59 with a tolerance of 1, so anything
        // from 58 to 60 passes.
        DeviceCamera.pointAt(60, 2);
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, true, new LatLng(49.19, 16.60)));
        assertEquals("Visit a tree", ((TextView) photo.findViewById(R.id.app_toolbar_title)).getText().toString());
        photoSteps(photo);
        Tree tree = waterAndSave(photo);

        TreeDetail detail = detail(tree.acode);
        assertEquals(49.1975, detail.getLat(), 1e-9);
        assertEquals(16.6042, detail.getLon(), 1e-9);
        assertEquals(59, detail.getTrunkWidth(), 1);
        // The image types of the latest visit, comma-joined in the order they were taken; the
        // skipped optional photo leaves no entry.
        assertEquals("trunk,leaf,whole", detail.lastVisits.get(0).imgs);
        Impressions stats = impressions(tree.id);
        // A newly added tree has exactly this one visit.
        assertEquals(1, stats.visits);
        assertEquals(1, stats.impressionFor("leaves", 0));
        Answer<List<UserHerbarium>> herbarium = new Answer<>();
        ApiManager.getInstance().getUserHerbarium(Collections.emptyList(), herbarium);
        // The new tree is looked up by id in the signed-in user's herbarium list.
        UserHerbarium kept = herbarium.body().stream().filter(h -> h.id == tree.id).findFirst().get();
        assertTrue(kept.inHerbarium && kept.favourite);

        // favourite and herbarium are remembered for the next visit, the rest is not
        VisitImpressionsActivity next = Robolectric.buildActivity(VisitImpressionsActivity.class).setup().get();
        int green = next.getResources().getColor(R.color.app_green);
        assertEquals(green, ((TextView) next.findViewById(R.id.level_5_tv)).getCurrentTextColor());
        assertEquals(green, ((TextView) next.findViewById(R.id.level_6_tv)).getCurrentTextColor());
        assertFalse(green == ((TextView) next.findViewById(R.id.level_1_tv)).getCurrentTextColor());
    }

    @Test
    public void impressionUnselectedAfterARecreationIsOff() {
        ActivityController<VisitImpressionsActivity> impressions = Robolectric.buildActivity(VisitImpressionsActivity.class).setup();
        // Selected once, then recreated, then tapped again: the selection must survive recreation,
        // so the second tap turns it off.
        click(impressions.get(), R.id.level_1);
        impressions.recreate();
        click(impressions.get(), R.id.level_1);
        TextView leaves = impressions.get().findViewById(R.id.level_1_tv);
        assertFalse(impressions.get().getResources().getColor(R.color.app_green) == leaves.getCurrentTextColor());
        // This controller is not in the started list, so the screen is finished here.
        impressions.get().finish();
    }

    @Test
    public void visitExistingTreeIsRecorded() {
        Tree tree = new Tree(detail("TC0003"));
        // The visit count is read first, so the check below holds however many visits the server
        // already stored.
        int visits = impressions(tree.id).visits;
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), tree));
        photoSteps(photo);
        assertEquals(tree.id, waterAndSave(photo).id);
        assertEquals(visits + 1, impressions(tree.id).visits);
        assertEquals("trunk,leaf,whole", detail("TC0003").lastVisits.get(0).imgs);
    }

    @Test
    public void addingTreeWithoutPositionToasts() {
        // Adding without a position gives no intent at all and shows a toast instead.
        assertNull(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, true, null));
        assertEquals("Adding a tree needs your position. Turn on location and try again.", ShadowToast.getTextOfLatestToast());
    }

    private static String info() {
        // Reads the text of whichever dialog opened last, which is the step's info dialog here.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_tv)).getText().toString();
    }

    @Test
    public void trunkStepWaitsForATrunkNearEnough() {
        DeviceCamera.pointAt(0, 2);
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null));
        View shutter = photo.findViewById(R.id.shutterBtn);
        // With this aim the shutter must go away and the info tells the user to point at the
        // trunk.
        watchUntil(() -> shutter.getVisibility() == View.GONE);
        assertTrue(info().endsWith("Point the camera at the trunk."));

        // Compared with the aim at 279, only the second argument differs, and that alone separates
        // "Go closer" from the shutter showing.
        DeviceCamera.pointAt(45, 6);
        watchUntil(() -> info().endsWith("Go closer to the trunk."));
        assertEquals(View.GONE, shutter.getVisibility());

        DeviceCamera.pointAt(45, 2);
        watchUntil(() -> shutter.getVisibility() == View.VISIBLE);
        assertTrue(info().endsWith("Trunk found: take the photo."));
    }

    @Test
    public void trunkWiderThanTheScaleIsEstimatedAtItsEnd() {
        DeviceCamera.pointAt(250, 6);
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null));
        watchUntil(() -> visit().boundingBoxOriginRatio != null);
        shoot(photo);
        // The aim's 250 is shown as 200, the end of the scale, as the test's name says.
        assertEquals("200", ((TextView) photo.findViewById(R.id.width_tv)).getText().toString());
    }

    @Test
    public void stepHelpTellsStepOfTotal() {
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null));
        click(photo, R.id.app_toolbar_right_button);
        Dialog help = ShadowDialog.getLatestDialog();
        // Five steps in this mode: step 5 is shown and step 6 is hidden.
        assertEquals("Step 1 of 5", ((TextView) help.findViewById(R.id.step_tv)).getText().toString());
        assertEquals(View.VISIBLE, help.findViewById(R.id.step_5).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.step_6).getVisibility());
        ((View) help.findViewById(R.id.info_tv).getParent()).performClick();
        assertFalse(help.isShowing());

        // The photo screen is torn down here, since the second half of the test uses another
        // screen.
        leave();
        // The returned intent is unused; the call is made only for its effect, after which the
        // watering help counts 7 steps instead of 5.
        VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, true, new LatLng(49.19, 16.60));
        VisitWateringActivity watering = Robolectric.buildActivity(VisitWateringActivity.class).setup().get();
        click(watering, R.id.app_toolbar_right_button);
        help = ShadowDialog.getLatestDialog();
        assertEquals("Step 6 of 7", ((TextView) help.findViewById(R.id.step_tv)).getText().toString());
        assertEquals("Tell us whether you watered the tree.", info());
    }

    @Test
    public void backGoesToThePreviousStepAndDropsItsPhoto() {
        // Walks forward through trunk, width and leaf, then back one step at a time, checking the
        // photo list and buttons after each.
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, true, new LatLng(49.19, 16.60)));
        watchUntil(() -> visit().boundingBoxOriginRatio != null);
        shoot(photo);
        File trunk = new File(visit().images.get(0).path);
        click(photo, R.id.okBtn);
        shoot(photo);
        File leaf = new File(visit().images.get(1).path);

        // Back from the optional-photo step drops the leaf photo and deletes its file, and shows
        // skip again.
        click(photo, R.id.backBtn);
        assertEquals("[trunk]", types());
        assertFalse(leaf.exists());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.skipBtn).getVisibility());
        // Back again returns to the width step, where OK shows, and no photo is dropped.
        click(photo, R.id.backBtn);
        assertEquals("[trunk]", types());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.okBtn).getVisibility());
        // Back from the width step drops the trunk photo too, leaving the first step with no back
        // button and no skip.
        click(photo, R.id.backBtn);
        assertEquals("[]", types());
        assertFalse(trunk.exists());
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.backBtn).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.skipBtn).getVisibility());

        // back from watering drops the whole tree's photo, to be taken again
        watchUntil(() -> photo.findViewById(R.id.shutterBtn).getVisibility() == View.VISIBLE);
        // Trunk, OK, then skip twice, skipping both the leaf and the optional photo, then the
        // whole tree; skip is therefore offered on the leaf step as well.
        shoot(photo);
        click(photo, R.id.okBtn);
        click(photo, R.id.skipBtn);
        click(photo, R.id.skipBtn);
        shoot(photo);
        VisitWateringActivity watering = startedFrom(photo, VisitWateringActivity.class);
        watering.onBackPressed();
        assertTrue(watering.isFinishing());
        // Back from watering leaves only the trunk, so the whole-tree photo will be taken again.
        assertEquals("[trunk]", types());
    }

    private static String types() {
        List<String> types = new ArrayList<>();
        // Collects each image's type string in the order taken, e.g. "[trunk, leaf, whole]", or
        // "[]" when none.
        for (IdentifyTree.IdentifyImage image : visit().images) types.add(image.type.type);
        return types.toString();
    }
}
