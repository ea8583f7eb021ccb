// Stand-in for Google Maps' MapView: a FrameLayout that owns one GoogleMap, draws its circles and
// visible markers (each icon at its projected point over a plain background for the map type),
// sends a tap on a marker to the map's marker click listener and moves the map with a finger's
// drag. No tiles; the lifecycle calls keep no state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /** Calls back on the main thread, after the caller's current message. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Saves nothing, so a recreated view starts at the default camera; Maps' MapView restores the
     * camera from this bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        if (type != GoogleMap.MAP_TYPE_NONE) {
            canvas.drawColor(type == GoogleMap.MAP_TYPE_NORMAL || type == GoogleMap.MAP_TYPE_TERRAIN ? 0xFFF2EFE9 : 0xFF394A33);
        }
        Projection projection = map.getProjection();
        for (Object o : map.objects) if (o instanceof Circle) ((Circle) o).draw(canvas, projection);
        for (Marker marker : map.markers()) marker.draw(canvas, projection);
    }

    /** A down and an up within the touch slop of each other make a tap; a finger past it drags. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        boolean withinSlop = Math.hypot(x - downX, y - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !withinSlop) {
            map.drag(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && withinSlop) {
            map.tap(x, y);
        }
        return true;
    }
}
