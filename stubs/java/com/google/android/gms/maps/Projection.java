// Stand-in for Google Maps' Projection: screen pixels <-> LatLng for one camera and MapView size.
// Web Mercator with 256 dp per world tile at zoom 0; the camera target is the view's centre and
// the bearing turns the map. Tilt is not drawn: the map is projected flat.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double centerX, centerY, worldDp, sin, cos, density;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
        worldDp = 256 * Math.pow(2, camera.zoom);
        centerX = x(camera.target);
        centerY = y(camera.target);
        sin = Math.sin(Math.toRadians(camera.bearing));
        cos = Math.cos(Math.toRadians(camera.bearing));
    }

    /** World x and y in 0..1 (west to east, north to south). */
    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        // Latitudes are held only near ±89.2° (asin 0.9999), past Maps' ±85.05° edge, so points
        // beyond that edge still get a place.
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location) - centerX;
        dx = (dx - Math.rint(dx)) * worldDp; // the nearer copy of the world
        double dy = (y(location) - centerY) * worldDp;
        return new Point((int) Math.round(width / 2.0 + (dx * cos + dy * sin) * density),
                (int) Math.round(height / 2.0 + (dy * cos - dx * sin) * density));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = (point.x - width / 2.0) / density, sy = (point.y - height / 2.0) / density;
        double wx = centerX + (sx * cos - sy * sin) / worldDp;
        double wy = centerY + (sx * sin + sy * cos) / worldDp;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height)), nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0)), farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        if ((width * Math.abs(cos) + height * Math.abs(sin)) / density >= worldDp) { // the view shows every longitude
            bounds = new LatLngBounds(new LatLng(bounds.southwest.latitude, -180), new LatLng(bounds.northeast.latitude, Math.nextDown(180.0)));
        }
        return new VisibleRegion(bounds);
    }
}
