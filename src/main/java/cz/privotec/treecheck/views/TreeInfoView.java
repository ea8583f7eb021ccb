/*
 * Shows one tree as a styled title, water evaporation and cooling figures, a list of labelled
 * icons and a round image. The constructors inflate the layout and bind the child views.
 * prepareView then fills them from a Tree and can be called again for another tree. Label icons
 * are loaded through Glide, with SVG files decoded to a picture drawable.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cz.privotec.treecheck.ApiManager.Objects.SignificantLabel;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.classes.helpers.CustomTypefaceSpan;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants.MontserratFont;
import cz.privotec.treecheck.classes.helpers.TCHelper;
import cz.privotec.treecheck.classes.helpers.svg.SvgSoftwareLayerSetter;

import java.util.List;

import lt.neworld.spanner.SpanBuilder;
import lt.neworld.spanner.Spanner;

import static lt.neworld.spanner.Spans.custom;
import static lt.neworld.spanner.Spans.foreground;
import static lt.neworld.spanner.Spans.scaleSize;

public class TreeInfoView extends LinearLayout{

    protected TextView treeNameTextView;
    protected ImageView imageView;
    protected LeftImagedTextView oxygenView, temperatureView, noiseView;

    /**
     * The context supplies the fonts and the Glide request for non-SVG icons. tree must not be
     * null, since its name is read first.
     */
    public void prepareView(Tree tree, Context context) {
        Spanner builder;
        if (tree.getName() != null){
            // The title is three white spans at normal scale. A light italic lead-in string comes
            // first, then the name in black italic. A further light string follows only when the
            // app language is Hungarian; otherwise that span is empty.
            builder = new Spanner()
                    .append(LocaleHelper.getString(R.string.tree_info_title_i_am), foreground(Color.WHITE), custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface typeface = MontserratFont.extraLightItalic.getTypeFace(context);
                            // The TypefaceSpan constructor that takes a Typeface exists only from
                            // API 28, so older devices use CustomTypefaceSpan instead.
                            if (Build.VERSION.SDK_INT >= 28) {
                                return new TypefaceSpan(typeface);
                            } else {
                                return new CustomTypefaceSpan(typeface);
                            }
                        }
                    }), scaleSize(1f))
                    .append(" " + tree.getName(), foreground(Color.WHITE), custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface typeface = MontserratFont.blackItalic.getTypeFace(context);
                            if (Build.VERSION.SDK_INT >= 28) {
                                return new TypefaceSpan(typeface);
                            } else {
                                return new CustomTypefaceSpan(typeface);
                            }
                        }
                    }), scaleSize(1f))
                    .append((TCApplication.mInstance.defaultTCLanguage().equals(TCApplication.HUNGARIAN_LANG)) ? LocaleHelper.getString(R.string.tree_info_title_i_am_hu) : "", foreground(Color.WHITE), custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface typeface = MontserratFont.extraLightItalic.getTypeFace(context);
                            if (Build.VERSION.SDK_INT >= 28) {
                                return new TypefaceSpan(typeface);
                            } else {
                                return new CustomTypefaceSpan(typeface);
                            }
                        }
                    }), scaleSize(1f));
        }else{
            // A tree without a name leaves the title with null text.
            builder = null;
        }

        treeNameTextView.setText(builder);
        if (tree.evapotranspiration != null) {
            // Evaporation is printed without decimals. The cooling line picks a plural string by
            // the cost, formats the cost into it, then inserts that into the cooling template.
            temperatureView.textView.setText(String.format(LocaleHelper.getString(R.string.tree_info_evaporation), TCHelper.doubleToStringNoDecimal(tree.evapotranspiration.calculatedValues.waterEvaporation)));
            oxygenView.textView.setText(String.format(LocaleHelper.getString(R.string.tree_info_cooling), String.format(LocaleHelper.getQuantityString(R.plurals.plural_acs, tree.evapotranspiration.calculatedValues.consumptionCostsInAc), tree.evapotranspiration.calculatedValues.consumptionCostsInAc)));
            // The noise row is hidden whether or not evapotranspiration data exists.
            noiseView.setVisibility(GONE);
        }else{
            oxygenView.setVisibility(GONE);
            temperatureView.setVisibility(GONE);
            noiseView.setVisibility(GONE);
        }

        // Labels of an earlier call are removed, so calling prepareView again shows each once.
        ((LinearLayout) findViewById(R.id.significantLabels)).removeAllViews();
        // Each significant label gets a fresh row, full width with a 2 px bottom margin, added to
        // the labels container in list order.
        if (tree.detail != null && tree.detail.treeParams != null) {
            LeftImagedTextView labelView;
            List<SignificantLabel> significantLabels = tree.detail.treeParams.getSignificantLabels();
            for (int i = 0; i < significantLabels.size(); i++) {
                SignificantLabel label = significantLabels.get(i);
                // Built in code without attributes, so each row keeps the layout's default image
                // size.
                labelView = new LeftImagedTextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = 2;
                labelView.textView.setText(label.getSignificantText());

                // Any icon URL containing ".svg" is loaded as a PictureDrawable, with the
                // SvgSoftwareLayerSetter listener attached to the request.
                if (label.icon.contains(".svg")){
                    Glide.with(this)
                            .as(PictureDrawable.class)
                            .listener(new SvgSoftwareLayerSetter())
                            .load(Uri.parse(label.icon))
                            .into(labelView.imageView);
                }else {
                    // Other icons bypass the memory cache and keep only the decoded resource on
                    // disk.
                    Glide.with(context)
                            .load(label.icon)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(labelView.imageView);
                }

                ((LinearLayout) findViewById(R.id.significantLabels)).addView(labelView, layoutParams);
            }
        }

        try {
            // Any failure while resolving the round icon is printed and ignored, and a null result
            // keeps the current image.
            Integer iconRes = tree.getRoundIconDrawable(context);
            if (iconRes != null)
                imageView.setImageResource(iconRes);
        }catch (Throwable t){t.printStackTrace();}

    }


    public TreeInfoView(Context context) {
        super(context);
        initView();
    }

    public TreeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TreeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs in every constructor, so the bound fields are set before prepareView can use them.
     */
    private void initView(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_tree_info, this);

        treeNameTextView = findViewById(R.id.treeNameTV);
        imageView = findViewById(R.id.imageView);
        oxygenView = findViewById(R.id.oxygenView);
        temperatureView = findViewById(R.id.temperatureView);
        noiseView = findViewById(R.id.noiseView);
    }

}
