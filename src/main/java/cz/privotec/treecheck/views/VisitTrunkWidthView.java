/*
 * Lets the user pick a trunk width with a logarithmic slider, shown in centimetres or in palms
 * over an optional background photo. The slider position maps to centimetres through logslider,
 * and the value is kept as whole centimetres in mCmValue. A unit popup changes only how that value
 * is displayed. prepareFor sets a value, unit and photo from outside, optionally moving the slider
 * to match.
 */
package cz.privotec.treecheck.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.io.File;

public class VisitTrunkWidthView extends RelativeLayout {

    /**
     * Divisor from centimetres to palms, so 45 cm shows as 5.0.
     */
    private final float CM_TO_PALM = 9;
    private final int MAX_WIDTH_CM = 200;
    private ImageView bgImageView;
    private TextView unitTv, widthTv;
    private Slider slider;
    private String[] mUnits;
    /**
     * Current width in whole centimetres, capped at MAX_WIDTH_CM when set through prepareFor.
     */
    private int mCmValue = 45;
    private boolean mIsCm = true;

    public VisitTrunkWidthView(Context context) {
        super(context);
        initView();
    }

    public VisitTrunkWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisitTrunkWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mUnits = new String[]{"cm", LocaleHelper.getString(R.string.visit_trunk_width_palm)};
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_visit_trunk_width, this);
        slider = findViewById(R.id.width_slider);
        widthTv = findViewById(R.id.width_tv);
        unitTv = findViewById(R.id.unit_tv);
        bgImageView = findViewById(R.id.trunk_iv);

        final ListPopupWindow listPopupWindow = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle);
        listPopupWindow.setAnchorView(findViewById(R.id.unit_ll));
        listPopupWindow.setModal(true);
        listPopupWindow.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_popup_trunk_width_unit, mUnits));

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                // Position 0 is centimetres and any other position is the palm unit. The value is
                // kept and the slider is left where it is.
                prepareFor(getCmValue(), position == 0, false);
            }
        });

        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // The value is truncated to whole centimetres, so 45.2 from position 29.8 is
                // stored as 45.
                mCmValue = (int) logslider(value);
                prepareWidthText(mCmValue, mIsCm);

            }
        });

        findViewById(R.id.unit_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listPopupWindow.show();
            }
        });
    }

    public double logslider(float pos) {
        // logarithmic range (min=5, max=MAX_WIDTH_CM)
        double minlog = Math.log(5);
        double maxlog = Math.log(MAX_WIDTH_CM);
        // Position 0 gives 5 cm and 49.95 gives 200 cm, with each step multiplying by the same
        // factor; position 25 gives about 31.7 cm.
        return Math.exp(minlog + ((maxlog - minlog) * (pos - 0) / (49.95 - 0)));
    }

    public void prepareFor(Context context, String imageFileUri) {
        // The slider is repositioned only when a photo path is given.
        prepareFor(getCmValue(), mIsCm, imageFileUri != null);

        if (imageFileUri != null) {
            File f = new File(imageFileUri);
            // A path with no file behind it clears the background.
            if (f.exists()) {
                Glide.with(context)
                        .load(f)
                        .centerCrop()
                        .into(bgImageView);
            } else {
                bgImageView.setImageBitmap(null);
            }

        } else {
            bgImageView.setImageBitmap(null);
        }
    }

    public void prepareFor(int cmVal, boolean isCm, boolean setupSlider) {
        mCmValue = Math.min(cmVal, MAX_WIDTH_CM);
        mIsCm = isCm;

        prepareWidthText(mCmValue, isCm);
        unitTv.setText(mUnits[isCm ? 0 : 1]);

        if (setupSlider) {
            float newVal = slider.getValueTo();
            // Finds the first position in 0.1 steps whose log value reaches cmVal, e.g. 45 cm
            // resolves to about 29.8. If none is found (200 cm or more), the slider's end is used.
            for (int i = 1; i < 500; i += 1) {
                float logVal = i / 10f;
                if (cmVal > logslider(logVal)) {
                    continue;
                } else {
                    newVal = logVal;
                    break;
                }

            }
            // Clamped up to the slider's minimum, so setValue receives an allowed value.
            if (newVal < slider.getValueFrom()) {
                newVal = slider.getValueFrom();
            }
            // Setting the value can fire the change listener, which stores the centimetres back
            // from the chosen position; for example, 29.8 gives 45.
            slider.setValue(newVal);
        }
    }

    private void prepareWidthText(float newValue, boolean isCm) {
        // The view's context must be an Activity, since the text is posted through runOnUiThread.
        // Palms show one decimal and centimetres none.
        final float newVal = isCm ? newValue : newValue / CM_TO_PALM;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                widthTv.setText(String.format(isCm ? "%.0f" : "%.1f", newVal));
            }
        });
    }

    public int getCmValue() {
        return mCmValue;
    }

    private float roundAvoid(float value, int places) {
        double scale = Math.pow(10, places);
        return (float) (Math.round(value * scale) / scale);
    }
}
