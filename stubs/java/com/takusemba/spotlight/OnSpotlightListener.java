// Stand-in for the Spotlight library (a tutorial overlay, not served here): told when the
// spotlight starts and ends.
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
