// Stand-in for Google Maps' BitmapDescriptorFactory: marker icons from a bitmap, or a plain pin.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    /** A 40 x 56 px pin of the given hue (0..360) whose tip is the bottom centre. */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(40, 56, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(20, 20, 19, paint);
        Path tip = new Path();
        tip.moveTo(4, 30);
        tip.lineTo(36, 30);
        tip.lineTo(20, 56);
        tip.close();
        canvas.drawPath(tip, paint);
        return new BitmapDescriptor(bitmap);
    }
}
