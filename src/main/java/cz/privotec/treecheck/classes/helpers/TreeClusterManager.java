/*
 * Clusters Tree markers on a Google map and tells a listener each time the camera stops moving,
 * before the library re-clusters for the new view.
 */
package cz.privotec.treecheck.classes.helpers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;

public class TreeClusterManager extends ClusterManager<Tree> {

    private TreeClusterManagerListener mListener;

    public interface TreeClusterManagerListener {
        void onCameraIdle();
    }

    public TreeClusterManager(Context context, GoogleMap map, TreeClusterManagerListener listener) {
        super(context, map);
        mListener = listener;
    }

    public TreeClusterManager(Context context, GoogleMap map, MarkerManager markerManager, TreeClusterManagerListener listener) {
        super(context, map, markerManager);
        mListener = listener;
    }

    /**
     * The listener is called without a null check, so it must be non-null. It runs before
     * super.onCameraIdle recomputes the clusters.
     */
    @Override
    public void onCameraIdle() {
        mListener.onCameraIdle();
        super.onCameraIdle();
    }
}
