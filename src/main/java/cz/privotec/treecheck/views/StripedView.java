package cz.privotec.treecheck.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cz.privotec.treecheck.R;

/**
 * Draws diagonal parallelogram stripes in colorPrimary across the padded area.
 */
public class StripedView extends View {

    private static final float STRIPE_WIDTH_PERCT = 0.19f;
    private static final float STRIPE_OFFSET_PERCT = 0.19f;

    private Path stripespath = new Path();
    private Paint redPaint = new Paint();

    public StripedView(Context context) {
        super(context);
    }

    public StripedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StripedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StripedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        redPaint.setAntiAlias(true);
        redPaint.setColor(getResources().getColor(R.color.colorPrimary));
        drawStripes(canvas, getPaddingTop(), getHeight() - getPaddingBottom(), getPaddingLeft(), getWidth() - getPaddingRight(), redPaint);

        super.onDraw(canvas);
    }

    private void drawStripes(Canvas canvas, float top, float bottom,float left, float right, Paint paint) {
        float height = bottom - top;

        // Heights under one pixel draw nothing, which also avoids zero-width stripes and an
        // endless loop.
        if (height < 1f){
            return;
        }

        stripespath.reset();
        // Stripe width is 19% of the height, e.g. height 100 gives width 19 and a step of 38
        // between stripe starts.
        float widthShouldBe = height * STRIPE_WIDTH_PERCT;
        float step = widthShouldBe / 2;
        left += step;

        // Each stripe leans right by one width from bottom to top; the gap between stripes equals
        // the stripe width.
        for (;left <= right; left += (widthShouldBe * 2) ){
            stripespath.moveTo(left, bottom);
            stripespath.lineTo(left + widthShouldBe, bottom);
            stripespath.lineTo(left + widthShouldBe + widthShouldBe, top);
            stripespath.lineTo(left + widthShouldBe, top);
            stripespath.lineTo(left, bottom);
        }


        canvas.drawPath(stripespath, paint);
    }
}
