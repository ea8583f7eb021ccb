/*
 * Checks the order of events when the map's camera stops: TreeClusterManager, registered as the
 * camera-idle listener, must call the listener it was built with before it hands the new camera
 * position to the cluster algorithm and asks for clusters. The algorithm is wrapped so that each
 * call is recorded in a blocking queue, because clustering runs on a background thread and its
 * entries arrive later than those made on the main thread.
 */
package cz.privotec.treecheck.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;

@RunWith(RobolectricTestRunner.class)
public class TreeClusterManagerTest {

    @Test
    public void tellsTheListenerBeforeReclusteringOnCameraIdle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        // A one-element array, because the lambda cannot assign a local variable; idling the
        // looper runs the callback that fills it.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();

        // what the cluster algorithm is asked (clustering runs on a background thread), and when
        // the listener runs, in order
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        TreeClusterManager manager = new TreeClusterManager(activity, map[0], () -> calls.add("listener"));
        manager.setAlgorithm(new ScreenBasedAlgorithmAdapter<Tree>(new NonHierarchicalDistanceBasedAlgorithm<>()) {
            @Override
            public void onCameraChange(CameraPosition position) {
                calls.add("camera " + position.zoom);
                super.onCameraChange(position);
            }

            @Override
            public Set<? extends Cluster<Tree>> getClusters(float zoom) {
                calls.add("clusters " + zoom);
                return super.getClusters(zoom);
            }
        });
        // The poll waits up to 10 seconds and returns null on timeout, which fails the equality;
        // 2.0 is the map's starting zoom.
        assertEquals("clusters 2.0", calls.poll(10, TimeUnit.SECONDS)); // setAlgorithm clusters once
        // Registered after the first clustering, so that call is not counted with the camera move
        // below.
        map[0].setOnCameraIdleListener(manager);
        manager.addItem(new Tree(1, "A1", 50.08, 14.42, "Tilia cordata", null, 1, "tilia", false, null));
        manager.addItem(new Tree(2, "A2", 50.081, 14.421, "Quercus robur", null, 2, "quercus", false, null));

        // Moving the camera and idling the looper makes the map report camera idle at zoom 15.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.08, 14.42), 15));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("listener", "camera 15.0", "clusters 15.0"),
                Arrays.asList(calls.poll(), calls.poll(), calls.poll(10, TimeUnit.SECONDS)));
        // Drains the main looper once more after the background clustering has returned.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
