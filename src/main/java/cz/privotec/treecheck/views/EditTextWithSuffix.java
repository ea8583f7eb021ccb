/*
 * Draws a suffix string in its own paint inside a text field, right after the typed text, or after
 * the hint when the field is empty. The suffix and a minimum start position come from XML
 * attributes or from setSuffix. Once inflation finishes, the paint copies the field's text size
 * and typeface, so measured widths match the drawn text.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import cz.privotec.treecheck.R;

public class EditTextWithSuffix extends EditText {

    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String suffix = "";
    private float suffixPadding;

    public EditTextWithSuffix(Context context) {
        super(context);
    }

    public EditTextWithSuffix(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttributes(context, attrs, 0);
    }

    public EditTextWithSuffix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The suffix starts at the measured text width plus the left padding. For example, text 80
        // px wide with 16 px padding gives 96, and a suffixPadding of 120 moves the suffix to 120.
        int textWidth = (int) textPaint.measureText(getText().toString()) + getPaddingLeft();
        if (getText().toString().isEmpty() && getHint() != null && !getHint().toString().isEmpty()) {
            textWidth = (int) textPaint.measureText(getHint().toString()) + getPaddingLeft();
        }
        canvas.drawText(suffix, Math.max(textWidth, suffixPadding), getBaseline(), textPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textPaint.setColor(Color.parseColor("#cccccc"));
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(getTypeface());
    }

    private void getAttributes(Context context, AttributeSet attrs, int defStyleAttrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithSuffix, defStyleAttrs, 0);
        if (a != null) {
            suffix = a.getString(0);
            if (suffix == null) {
                suffix = "";
            }
            suffixPadding = a.getDimension(1, 0);
        }
        a.recycle();
    }

    public void setSuffix(String newSuffix) {
        suffix = newSuffix;
        invalidate();
    }

}
