/*
 * Compound view that shows a watering message and a two-part bar whose split follows a percentage.
 * The constructors only inflate the layout. prepareView looks up the text, striped and offset
 * children on each call and rewrites their layout weights, so calling it again updates the bar in
 * place.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

public class WateringProgressView extends LinearLayout {

    public WateringProgressView(Context context) {
        super(context);
        initView();
    }

    public WateringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WateringProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WateringProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.watering_progress_view, this);
    }

    public void prepareView(boolean needsWater, float progress) {
        ((TextView) findViewById(R.id.watering_tv)).setText(LocaleHelper.getString(needsWater ? R.string.tree_info_water_me : R.string.tree_info_enough_water));

        final StripedView stripedView = findViewById(R.id.striped_view);
        final View offsetView = findViewById(R.id.offset_view);
        LinearLayout.LayoutParams stripedViewLayoutParams = (LinearLayout.LayoutParams) stripedView.getLayoutParams();
        // Progress is read as a percentage. For example, 30 gives the striped part weight 0.7 and
        // the offset part 0.3, so the two weights sum to 1 and split the row proportionally.
        stripedViewLayoutParams.weight = 1F - progress/100F;
        // The modified params are set back so that the new weight takes part in the next layout
        // pass.
        stripedView.setLayoutParams(stripedViewLayoutParams);
        LinearLayout.LayoutParams offsetViewLayoutParams = (LinearLayout.LayoutParams) offsetView.getLayoutParams();
        offsetViewLayoutParams.weight = 1F - stripedViewLayoutParams.weight;
        offsetView.setLayoutParams(offsetViewLayoutParams);
    }
}
