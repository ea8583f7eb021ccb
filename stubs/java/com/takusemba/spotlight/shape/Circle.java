// Stand-in for the Spotlight library: a circular hole of the given radius (the stand-in does not
// animate, so the duration is not used).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Circle {
    private final float radius;

    public Circle(float radius, long duration) {
        this.radius = radius;
    }

    public void draw(Canvas canvas, PointF anchor, Paint paint) {
        canvas.drawCircle(anchor.x, anchor.y, radius, paint);
    }
}
