/*
 * Screen where the user picks one of five watering levels during a visit. The selected level is
 * highlighted in the app's green while the others use COLOR_NORMAL, and each click on a level
 * redraws the texts and icons. Continue stores the level on mIdentificationOrVisit as a CreateTree
 * and opens VisitImpressionsActivity with request code 3. When that screen returns RESULT_OK, the
 * result is passed back and this screen closes too. The level survives recreation as its enum
 * ordinal.
 */
package cz.privotec.treecheck.activities.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree.WateringLevel;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.CustomTypefaceSpan;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import lt.neworld.spanner.Span;
import lt.neworld.spanner.SpanBuilder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class VisitWateringActivity extends BaseVisitActivity {


    @BindView(R.id.level_1)
    LinearLayout level1;

    @BindView(R.id.level_2)
    LinearLayout level2;

    @BindView(R.id.level_3)
    LinearLayout level3;

    @BindView(R.id.level_4)
    LinearLayout level4;

    @BindView(R.id.level_5)
    LinearLayout level5;

    @BindView(R.id.continue_btn)
    ImageView continueIV;

    @BindView(R.id.title_tv)
    TextView titleTV;

    /**
     * Colour of every level that is not selected.
     */
    public static final String COLOR_NORMAL = "#21b3c0";

    /**
     * Starts at level5, so that level is highlighted until the user picks another.
     */
    private WateringLevel mWateringLevel = WateringLevel.level5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the saved level restored before super.onCreate, so calls made
        // during it see both.
        setContentView(R.layout.activity_visit_watering);

        if (savedInstanceState != null) {
            // Relies on the enum order matching the ordinal stored in onSaveInstanceState;
            // reordering WateringLevel would restore a different level.
            mWateringLevel = WateringLevel.values()[savedInstanceState.getInt(WATERING_LEVEL)];
        }

        super.onCreate(savedInstanceState);


        level1.setOnClickListener(this);
        level2.setOnClickListener(this);
        level3.setOnClickListener(this);
        level4.setOnClickListener(this);
        level5.setOnClickListener(this);
        continueIV.setOnClickListener(this);

        // Shows 6 as the step through the override below.
        showStepInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 3 matches the request sent from onClick; any other result leaves this screen
        // open.
        if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt(WATERING_LEVEL, mWateringLevel.ordinal());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void willBeFinished() {
        // Clears the whole-type image before the base class does its own finishing work.
        removeWholeTypeImage();
        super.willBeFinished();
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();

        // On API 28 and later the framework TypefaceSpan takes a Typeface directly; earlier
        // versions use CustomTypefaceSpan instead.
        final Span boldFont = Spans.custom(new SpanBuilder() {

            @Override
            public Object build() {
                Typeface typeface = TCConstants.MontserratFont.bold.getTypeFace(VisitWateringActivity.this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    return new TypefaceSpan(typeface);
                else
                    return new CustomTypefaceSpan(typeface);
            }
        });

        final Span regularFont = Spans.custom(new SpanBuilder() {

            @Override
            public Object build() {
                Typeface typeface = TCConstants.MontserratFont.regular.getTypeFace(VisitWateringActivity.this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    return new TypefaceSpan(typeface);
                else
                    return new CustomTypefaceSpan(typeface);
            }
        });
        // The title's first line is bold at 15sp and ends in a newline, so the regular subtitle
        // starts on its own line.
        titleTV.setText(new Spanner()
                .append(LocaleHelper.getString(R.string.visit_watering_title) + "\n", boldFont, Spans.sizeSP(15))
                .append(LocaleHelper.getString(R.string.visit_watering_subtitle), regularFont)
        );

        {
            // Levels 1 and 2 pair a bold lead-in with regular text, both in the level colour;
            // levels 3 to 5 are single strings coloured through setTextColor.
            TextView textView = findViewById(R.id.level_1_tv);
            if (textView != null)
                textView.setText(new Spanner()
                        .append(LocaleHelper.getString(R.string.visit_watering_level_1_1) + " ", Spans.foreground(colorForWatering(WateringLevel.level1)), boldFont)
                        .append(LocaleHelper.getString(R.string.visit_watering_level_1_2), Spans.foreground(colorForWatering(WateringLevel.level1)), regularFont)
                );
        }

        {
            TextView textView = findViewById(R.id.level_2_tv);
            if (textView != null)
                textView.setText(new Spanner()
                        .append(LocaleHelper.getString(R.string.visit_watering_level_2_1) + " ", Spans.foreground(colorForWatering(WateringLevel.level2)), boldFont)
                        .append(LocaleHelper.getString(R.string.visit_watering_level_2_2), Spans.foreground(colorForWatering(WateringLevel.level2)), regularFont)
                );
        }

        {
            TextView textView = findViewById(R.id.level_3_tv);
            if (textView != null) {
                textView.setTextColor(colorForWatering(WateringLevel.level3));
                textView.setText(LocaleHelper.getString(R.string.visit_watering_level_3));
            }
        }

        {
            TextView textView = findViewById(R.id.level_4_tv);
            if (textView != null) {
                textView.setTextColor(colorForWatering(WateringLevel.level4));
                textView.setText(LocaleHelper.getString(R.string.visit_watering_level_4));
            }
        }

        {
            TextView textView = findViewById(R.id.level_5_tv);
            if (textView != null) {
                textView.setTextColor(colorForWatering(WateringLevel.level5));
                textView.setText(LocaleHelper.getString(R.string.visit_watering_level_5));
            }
        }

    }

    private void prepareWateringCount() {

        // Calling prepareTexts here recolours every label, so text and icons change together when
        // the selection changes.
        prepareTexts();

        {
            ImageView imageView = findViewById(R.id.level_1_iv);
            if (imageView != null)
                imageView.setColorFilter(colorForWatering(WateringLevel.level1), PorterDuff.Mode.SRC_IN);
        }

        {
            ImageView imageView = findViewById(R.id.level_2_iv);
            if (imageView != null)
                imageView.setColorFilter(colorForWatering(WateringLevel.level2), PorterDuff.Mode.SRC_IN);
        }

        {
            ImageView imageView = findViewById(R.id.level_3_iv);
            if (imageView != null)
                imageView.setColorFilter(colorForWatering(WateringLevel.level3), PorterDuff.Mode.SRC_IN);
        }

        {
            ImageView imageView = findViewById(R.id.level_4_iv);
            if (imageView != null)
                imageView.setColorFilter(colorForWatering(WateringLevel.level4), PorterDuff.Mode.SRC_IN);
        }

        {
            ImageView imageView = findViewById(R.id.level_5_iv);
            if (imageView != null)
                imageView.setImageDrawable(ContextCompat.getDrawable(this, mWateringLevel == WateringLevel.level5 ? R.drawable.ic_page20_water_level_5_active : R.drawable.ic_page20_water_level_5));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Continue returns early, so it never triggers the redraw below.
        if (v.getId() == continueIV.getId()) {
            if (mWateringLevel != null) {
                ((CreateTree) mIdentificationOrVisit).wateringLevel = mWateringLevel;

                Intent intent = new Intent(this, VisitImpressionsActivity.class);
                startActivityForResult(intent, 3);

            }
            return;
        } else if (v.getId() == level1.getId()) mWateringLevel = WateringLevel.level1;
        else if (v.getId() == level2.getId()) mWateringLevel = WateringLevel.level2;
        else if (v.getId() == level3.getId()) mWateringLevel = WateringLevel.level3;
        else if (v.getId() == level4.getId()) mWateringLevel = WateringLevel.level4;
        else if (v.getId() == level5.getId()) mWateringLevel = WateringLevel.level5;

        // Clicks on any other view handled by super also reach this and redraw with the unchanged
        // level.
        prepareWateringCount();
    }

    @Override
    protected void showStepInfo() {
        showStepInfo(6);
    }

    protected int colorForWatering(WateringLevel wateringLevel) {
        // Green marks the one level equal to mWateringLevel; every other level gets COLOR_NORMAL.
        return mWateringLevel == wateringLevel ? getResources().getColor(R.color.app_green) : Color.parseColor(COLOR_NORMAL);
    }
}
