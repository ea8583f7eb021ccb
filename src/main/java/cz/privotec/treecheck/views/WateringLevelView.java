/*
 * Compound view that inflates a level layout into itself and shows a caller-supplied string in its
 * text view. Each of the three constructors runs the same inflation and lookup, so the text view
 * is resolved before any text is set.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.privotec.treecheck.R;

public class WateringLevelView extends RelativeLayout {

    TextView levelTv;

    public WateringLevelView(Context context) {
        super(context);
        initView();
    }

    public WateringLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WateringLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_watering_level, this);
        levelTv = findViewById(R.id.lvl_tv);
    }

    /**
     * If the layout had no view with that id, findViewById returned null and the call silently
     * does nothing.
     */
    public void setLevelTv(String text) {
        if (levelTv != null) {
            levelTv.setText(text);
        }
    }
}
