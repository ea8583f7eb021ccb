// Stand-in for Google Maps' LatLngBounds: a box from its south-west to its north-east corner; the
// box may cross the antimeridian (then southwest.longitude > northeast.longitude).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here; the Maps class throws IllegalArgumentException when south latitude is
        // above north.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    private static boolean spans(double west, double east, double longitude) {
        return west <= east ? west <= longitude && longitude <= east : longitude >= west || longitude <= east;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && spans(southwest.longitude, northeast.longitude, point.longitude);
    }

    public LatLng getCenter() {
        double west = southwest.longitude, east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (west + east + (west <= east ? 0 : 360)) / 2);
    }

    /**
     * The smallest box holding every included point, such as the corners of a map view. It leaves
     * out the widest stretch of longitude without a point, so a view over the antimeridian gets a
     * box that crosses it.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private final List<Double> longitudes = new ArrayList<>();

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            longitudes.add(point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (longitudes.isEmpty()) throw new IllegalStateException("no included points");
            Collections.sort(longitudes);
            // The stretch from the last longitude round over the antimeridian to the first is the
            // one left out unless a stretch between two neighbours is wider.
            double west = longitudes.get(0), east = longitudes.get(longitudes.size() - 1), widest = west + 360 - east;
            for (int i = 1; i < longitudes.size(); i++) {
                if (longitudes.get(i) - longitudes.get(i - 1) > widest) {
                    widest = longitudes.get(i) - longitudes.get(i - 1);
                    west = longitudes.get(i);
                    east = longitudes.get(i - 1);
                }
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
