/*
 * Fills its padded area with slanted parallelogram stripes in the primary colour. The stripes are
 * sized from the view's height and drawn before the base onDraw runs.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cz.privotec.treecheck.R;

public class StripedView extends View {

    /**
     * Sets each stripe's base width as a fraction of the padded height; at 100 px, stripes are 19
     * px wide.
     */
    private static final float STRIPE_WIDTH_PERCT = 0.19f;
    private static final float STRIPE_OFFSET_PERCT = 0.19f;

    private Path stripesPath = new Path();
    private Paint stripePaint = new Paint();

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
        stripePaint.setAntiAlias(true);
        stripePaint.setColor(getResources().getColor(R.color.colorPrimary));
        drawStripes(canvas, getPaddingTop(), getHeight() - getPaddingBottom(), getPaddingLeft(), getWidth() - getPaddingRight(), stripePaint);

        super.onDraw(canvas);
    }

    private void drawStripes(Canvas canvas, float top, float bottom,float left, float right, Paint paint) {
        float height = bottom - top;

        // Nothing is drawn when the padding leaves less than one pixel of height.
        if (height < 1f){
            return;
        }

        stripesPath.reset();
        float stripeWidth = height * STRIPE_WIDTH_PERCT;
        float step = stripeWidth / 2;
        // The first stripe starts half a stripe width in, for example 9.5 px at a 100 px height.
        // Each stripe leans right by one width from bottom to top.
        left += step;

        // Stripes repeat every two widths while their bottom-left corner is within right, so the
        // last stripe can run past the right padding edge.
        for (;left <= right; left += (stripeWidth * 2) ){
            stripesPath.moveTo(left, bottom);
            stripesPath.lineTo(left + stripeWidth, bottom);
            stripesPath.lineTo(left + stripeWidth + stripeWidth, top);
            stripesPath.lineTo(left + stripeWidth, top);
            stripesPath.lineTo(left, bottom);
        }


        canvas.drawPath(stripesPath, paint);
    }
}
