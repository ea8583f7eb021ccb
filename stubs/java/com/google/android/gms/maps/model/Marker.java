// Stand-in for Google Maps' Marker: an icon at a position, with title, snippet, visibility and
// z-index; at most one marker of a map shows its info window. GoogleMap.addMarker makes it; the
// MapView draws it (draw) and finds it under a tap (isHitAt): those two and the constructor are
// the stand-in's own.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

public final class Marker extends MapObject {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title, snippet;
    /**
     * Alpha and anchor stay fixed after creation, while Google Maps' Marker can change them with
     * setAlpha and setAnchor.
     */
    private final float alpha, anchorU, anchorV;
    private boolean infoWindowShown;

    /**
     * Rotation, flatness and the info-window anchor from the options go unused here, while Google
     * Maps applies them.
     */
    public Marker(MarkerOptions options, Collection<Object> owner, Runnable changed) {
        super(owner, changed, options.isVisible(), options.getZIndex());
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        alpha = options.getAlpha();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** null gives the default pin. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }

    /**
     * The window counts as shown even on a hidden marker, while Google Maps shows it only for a
     * visible one.
     */
    public void showInfoWindow() {
        for (Object o : owner) if (o instanceof Marker) ((Marker) o).infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public void remove() {
        infoWindowShown = false;
        super.remove();
    }

    private Bitmap bitmap() {
        if (icon == null) icon = BitmapDescriptorFactory.defaultMarker(0);
        return icon.bitmap;
    }

    public void draw(Canvas canvas, Projection projection) {
        if (!isVisible()) return;
        Bitmap bitmap = bitmap();
        Point at = projection.toScreenLocation(position);
        float left = at.x - anchorU * bitmap.getWidth(), top = at.y - anchorV * bitmap.getHeight();
        if (left >= canvas.getWidth() || top >= canvas.getHeight() || left + bitmap.getWidth() <= 0 || top + bitmap.getHeight() <= 0) return;
        Paint paint = new Paint();
        paint.setAlpha(Math.round(alpha * 255));
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    public boolean isHitAt(Projection projection, float x, float y) {
        Bitmap bitmap = bitmap();
        Point at = projection.toScreenLocation(position);
        float left = at.x - anchorU * bitmap.getWidth(), top = at.y - anchorV * bitmap.getHeight();
        return isVisible() && x >= left && x <= left + bitmap.getWidth() && y >= top && y <= top + bitmap.getHeight();
    }
}
