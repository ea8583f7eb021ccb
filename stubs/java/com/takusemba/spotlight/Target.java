// Stand-in for the Spotlight library: one step of a spotlight, an anchor point with its shape and
// the overlay view shown over the darkened screen.
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;

public class Target {
    final PointF anchor;
    final Circle shape;
    final View overlay;
    final OnTargetListener listener;

    private Target(PointF anchor, Circle shape, View overlay, OnTargetListener listener) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
        this.listener = listener;
    }

    public static class Builder {
        private PointF anchor = new PointF();
        private Circle shape = new Circle(100f, 0);
        private View overlay;
        private OnTargetListener listener;

        public Builder setAnchor(PointF anchor) {
            this.anchor = anchor;
            return this;
        }

        /**
         * Takes only a Circle; the library accepts any Shape, such as a rounded rectangle.
         */
        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetListener(OnTargetListener listener) {
            this.listener = listener;
            return this;
        }

        public Target build() {
            return new Target(anchor, shape, overlay, listener);
        }
    }
}
