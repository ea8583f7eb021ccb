// Stand-in for Google Maps' GroundOverlay: an image over a box, kept but not drawn (the app adds
// none; maps-utils' KML layer does).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay extends MapObject {
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float bearing;

    public GroundOverlay(GroundOverlayOptions options, Collection<Object> owner, Runnable changed) {
        super(owner, changed, options.visible, options.zIndex);
        image = options.image;
        bounds = options.bounds;
        bearing = options.bearing;
    }
}
