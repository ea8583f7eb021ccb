// Stand-in for the Spotlight library: the shape of the hole cut around a target's anchor.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF anchor, Paint paint);
}
