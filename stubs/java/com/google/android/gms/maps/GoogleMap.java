// Stand-in for Google Maps' GoogleMap: the camera, map type, markers, circles and the listeners set
// on it, held for its MapView, which draws them. moveCamera takes effect at once, animateCamera a
// main-thread message later; as on a device, the move-started, move and idle listeners are called
// afterwards, in a main-thread message of their own. Call it on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** Markers and circles, in the order they were added. */
    final List<Object> objects = new CopyOnWriteArrayList<>();
    private final Runnable changed;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean moved;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;
    private final LocationListener locationListener = this::myLocationChanged;
    private boolean myLocationEnabled;
    /**
     * This listener and the next four are only stored: no info-window, drag or circle event here
     * ever calls them, while Maps does.
     */
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCircleClickListener circleClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        changed = view::postInvalidate;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update.applyTo(camera));
    }

    /**
     * Lands after the caller's current main-thread message, as a device's animation ends later
     * (the camera does not glide on the way).
     */
    public void animateCamera(CameraUpdate update) {
        CameraPosition to = update.applyTo(camera);
        new Handler(Looper.getMainLooper()).post(() -> move(to));
    }

    private void move(CameraPosition to) {
        // Zoom is held to 2..21 for every place and map type; Maps' limits vary with both.
        camera = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)), to.tilt, to.bearing);
        changed.run();
        if (!moved) { // the listeners hear of the moves once the caller's message is done
            moved = true;
            new Handler(Looper.getMainLooper()).post(this::tellMoved);
        }
    }

    private void tellMoved() {
        moved = false;
        OnCameraMoveStartedListener started = moveStartedListener;
        // Always reports a developer animation, even after a finger's drag; Maps reports a gesture
        // for those.
        if (started != null) started.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        OnCameraMoveListener moving = moveListener;
        if (moving != null) moving.onCameraMove();
        OnCameraIdleListener idle = idleListener;
        if (idle != null) idle.onCameraIdle();
    }

    /** For the MapView's current size; a view not laid out yet shows a single point. */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, objects, changed));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, objects, changed));
    }

    private <T> T add(T object) {
        objects.add(object);
        changed.run();
        return object;
    }

    /** Removes every marker and circle. */
    public void clear() {
        objects.clear();
        changed.run();
    }

    /** Visible markers, lowest z-index first (drawn first, hit last). */
    List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Object o : objects) if (o instanceof Marker && ((Marker) o).isVisible()) markers.add((Marker) o);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return markers;
    }

    /** A tap on the MapView at (x, y) pixels: the topmost marker under it gets the click. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isHitAt(projection, x, y)) {
                OnMarkerClickListener listener = markerClickListener;
                if (listener == null || !listener.onMarkerClick(marker)) { // the default: show it and centre it
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                }
                return;
            }
        }
        for (Marker marker : markers) marker.hideInfoWindow();
    }

    /** A finger's drag on the MapView by (dx, dy) pixels; while gestures are enabled, the map follows. */
    void drag(float dx, float dy) {
        if (uiSettings.gestures) {
            Point centre = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
            LatLng target = getProjection().fromScreenLocation(centre);
            move(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
        }
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    /**
     * The my-location layer follows the device's GPS fixes and passes each to the
     * OnMyLocationChangeListener. Throws SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper());
        } else if (!enabled && myLocationEnabled) {
            manager.removeUpdates(locationListener);
        }
        myLocationEnabled = enabled;
    }

    private void myLocationChanged(Location location) {
        OnMyLocationChangeListener listener = myLocationListener;
        if (listener != null) listener.onMyLocationChange(location);
    }
}
