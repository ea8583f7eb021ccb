// Stand-in for the Spotlight library (a tutorial overlay, not served here): a view over the
// activity's window darkens the screen except for a hole around the current target, shows the
// target's overlay view, and moves through the targets with next().
package com.takusemba.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Spotlight {
    private final ViewGroup container;
    private final SpotlightView view;
    private final List<Target> targets;
    private final OnSpotlightListener listener;
    private int current = -1;

    private Spotlight(Activity activity, List<Target> targets, int backgroundColor, OnSpotlightListener listener) {
        this.container = (ViewGroup) activity.getWindow().getDecorView();
        this.view = new SpotlightView(activity, backgroundColor);
        this.targets = targets;
        this.listener = listener;
    }

    /**
     * Adds the view and shows the first target at once; the library fades both in over the
     * builder's duration.
     */
    public void start() {
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onStarted();
        show(0);
    }

    /** Leaves the current target and shows the next one; after the last it ends the spotlight. */
    public void next() {
        if (current < 0) return;
        Target leaving = targets.get(current);
        // Overlays swap at once here, while the library animates the hole from target to target.
        if (leaving.overlay != null) view.removeView(leaving.overlay);
        if (leaving.listener != null) leaving.listener.onEnded();
        show(current + 1);
    }

    private void show(int index) {
        if (index >= targets.size()) {
            current = -1;
            container.removeView(view);
            if (listener != null) listener.onEnded();
            return;
        }
        current = index;
        Target target = targets.get(index);
        view.target = target;
        if (target.overlay != null) view.addView(target.overlay);
        view.invalidate();
        if (target.listener != null) target.listener.onStarted();
    }

    private static class SpotlightView extends FrameLayout {
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int backgroundColor;
        Target target;

        SpotlightView(Context context, int backgroundColor) {
            super(context);
            this.backgroundColor = backgroundColor;
            setWillNotDraw(false);
            setClickable(true);
            hole.setColor(Color.TRANSPARENT);
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(backgroundColor);
            if (target != null) target.shape.draw(canvas, target.anchor, hole);
            canvas.restoreToCount(layer);
        }
    }

    public static class Builder {
        private final Activity activity;
        private List<Target> targets = new ArrayList<>();
        private int backgroundColor = 0xAA000000;
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(List<Target> targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** The stand-in does not animate, so the duration is not used. */
        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(activity, targets, backgroundColor, listener);
        }
    }
}
