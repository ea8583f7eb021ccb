// Stand-in for Google Maps' UiSettings: the switches the app sets. The MapView draws no buttons; of
// the gestures it has a finger's drag, which moves the map while gestures are enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gestures = true;

    UiSettings() {
    }

    /**
     * Has no effect here; in Maps it shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    /** Scroll, zoom, tilt and rotate gestures together. */
    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
