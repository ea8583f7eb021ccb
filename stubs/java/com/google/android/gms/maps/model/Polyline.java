// Stand-in for Google Maps' Polyline: kept with its points, visibility, z-index and clickability;
// the MapView does not draw it (the app adds none; maps-utils' data layers do).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline extends MapObject {
    private final List<LatLng> points;
    private boolean clickable;

    public Polyline(PolylineOptions options, Collection<Object> owner, Runnable changed) {
        super(owner, changed, options.isVisible(), options.getZIndex());
        points = new ArrayList<>(options.points);
        clickable = options.isClickable();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
