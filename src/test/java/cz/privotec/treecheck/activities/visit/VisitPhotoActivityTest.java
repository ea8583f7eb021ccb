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
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeImpressionStats;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.identify.IdentifyResultActivity;
import cz.privotec.treecheck.activities.image_gallery.ImageGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.DeviceCamera;

public class VisitPhotoActivityTest extends AppTest {

    private static IdentifyTree visit() {
        return BaseVisitActivity.mIdentificationOrVisit;
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceCamera.reset();
    }

    /** Lets the camera run (its frames and the detector) until the condition holds. */
    private static void watchUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static VisitPhotoActivity start(Intent intent) {
        return Robolectric.buildActivity(VisitPhotoActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Shoots once the shutter shows and waits for the photo. */
    private static void shoot(Activity photo) {
        int before = visit().images.size();
        watchUntil(() -> photo.findViewById(R.id.shutterBtn).getVisibility() == View.VISIBLE);
        click(photo, R.id.shutterBtn);
        idleUntil(() -> visit().images.size() == before + 1);
    }

    /** Trunk (recognized), its width as estimated, leaf, no additional photo, whole tree. */
    private static void photoSteps(VisitPhotoActivity photo) {
        watchUntil(() -> visit().boundingBoxOriginRatio != null);
        shoot(photo);
        click(photo, R.id.okBtn);
        shoot(photo);
        click(photo, R.id.skipBtn);
        shoot(photo);
    }

    /** Hands the finished screen's result to the screen that started it, as the framework does. */
    private static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void identifyWithCameraShowsSuggestions() {
        VisitPhotoActivity photo = start(VisitPhotoActivity.getIntent(RuntimeEnvironment.getApplication(), null, false, new LatLng(49.194, 16.609)));
        assertEquals("Identify a tree", ((TextView) photo.findViewById(R.id.app_toolbar_title)).getText().toString());
        photoSteps(photo);
        List<File> files = new ArrayList<>();
        for (IdentifyTree.IdentifyImage image : visit().images) files.add(new File(image.path));
        assertEquals("[trunk, leaf, whole]", types());
        idleUntil(() -> shadowOf(photo).peekNextStartedActivityForResult() != null);
        IdentifyResultActivity result = startedFrom(photo, IdentifyResultActivity.class);
        RecyclerView list = result.findViewById(R.id.listRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View first = list.getChildAt(0);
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
        click(result, R.id.app_toolbar_right_text_button);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(visit().images.isEmpty());
        for (File file : files) assertFalse(file.getName(), file.exists());
        returnResult(result, photo);
        assertTrue(photo.isFinishing());
    }

    private static String types() {
        List<String> types = new ArrayList<>();
        for (IdentifyTree.IdentifyImage image : visit().images) types.add(image.type.type);
        return types.toString();
    }
}
