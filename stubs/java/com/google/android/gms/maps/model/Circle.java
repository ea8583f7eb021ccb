// Stand-in for Google Maps' Circle: a ring of a radius in metres, drawn 10 px wide by the MapView
// (draw and the constructor are the stand-in's own).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

public final class Circle extends MapObject {
    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    public Circle(CircleOptions options, Collection<Object> owner, Runnable changed) {
        super(owner, changed, true, 0);
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
    }

    public void draw(Canvas canvas, Projection projection) {
        if (!isVisible()) return;
        Point at = projection.toScreenLocation(center);
        Point north = projection.toScreenLocation(new LatLng(center.latitude + Math.toDegrees(radius / 6371009.0), center.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(strokeColor);
        canvas.drawCircle(at.x, at.y, (float) Math.hypot(north.x - at.x, north.y - at.y), paint);
    }
}
