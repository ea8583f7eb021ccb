/*
 * Compound view that fills an inflated layout with a species or genus title, a wiki description
 * with license and link buttons, and a taxonomy chain. The constructors inflate the layout and
 * cache its children. prepareView then sets or hides each part depending on which inputs are null.
 * When the description is collapsed, a one-shot layout listener checks whether the nine-line cap
 * cut the text. If it did, the listener calls changeShowMore to reveal the show-more control, and
 * tapping that control calls changeShowMore again to expand the text.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.privotec.treecheck.ApiManager.Objects.Taxonomy;
import cz.privotec.treecheck.ApiManager.Objects.WikiDescription;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.CustomTypefaceSpan;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import java.util.ArrayList;
import java.util.List;

import lt.neworld.spanner.Span;
import lt.neworld.spanner.SpanBuilder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class WikiDescriptionView extends LinearLayout {

    /**
     * Separator placed between taxonomy ranks, with a space on each side; it never appears before
     * the first rank.
     */
    private static final String CHAR_ARROW = " ➤ ";
    /**
     * Line cap applied while the description is collapsed; the show-more check compares the text
     * shown under this cap with the full text.
     */
    private static final int DESCRIPTION_MAX_LINES = 9;
    /**
     * A very large line count stands for the expanded state instead of removing the cap.
     */
    private static final int DESCRIPTION_MAX_LINES_UNLIMITED = 99999;

    protected TextView title_tv;
    protected TextView description_tv;
    protected TextView taxonomyTitle_tv;
    protected TextView taxonomy_tv;
    /**
     * Layout section that is hidden while the show-more control is visible and shown again once
     * that control is tapped.
     */
    protected LinearLayout gone_if_show_more_ll;
    protected LinearLayout show_more_ll;

    public Button wiki_license_btn;
    public Button wiki_btn;

    public WikiDescriptionView(Context context) {
        super(context);
        initView(null);
    }

    public WikiDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public WikiDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public WikiDescriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Caches the children used by prepareView and changeShowMore; these lookups only work after
     * the inflate call has run.
     */
    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_wiki_description, this);

        title_tv = findViewById(R.id.title_tv);
        description_tv = findViewById(R.id.description_tv);
        taxonomyTitle_tv = findViewById(R.id.taxonomyTitle_tv);
        taxonomy_tv = findViewById(R.id.taxonomy_tv);
        show_more_ll = findViewById(R.id.show_more_ll);
        gone_if_show_more_ll = findViewById(R.id.gone_if_show_more_ll);
        wiki_license_btn = findViewById(R.id.wiki_license_btn);
        wiki_btn = findViewById(R.id.wiki_btn);

        // Guarded because the layout may lack this view, in which case no expand handling is
        // attached.
        if (show_more_ll != null) {
            show_more_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides the control, restores the hidden section and lifts the line cap.
                    changeShowMore(false);
                }
            });
        }

    }

    /**
     * Convenience form: with no species name, the title comes from the first common name, and the
     * description is shown at full length.
     */
    public void prepareView(List<String> commonNames, final WikiDescription wiki, Taxonomy taxonomy, final Context context) {
        prepareView(null, commonNames, wiki, taxonomy, context, false);
    }

    public void prepareView(String specieName, List<String> commonNames, final WikiDescription wiki, Taxonomy taxonomy, final Context context, boolean wikiCollapsed) {

        // Set specie title
        if (specieName != null || (commonNames != null && commonNames.size() > 0)) {
            if (specieName != null) {
                title_tv.setText(new Spanner()
                        .append(specieName, Spans.foreground(title_tv.getCurrentTextColor()), Spans.custom(new SpanBuilder() {
                            @Override
                            public Object build() {
                                Typeface typeface = TCConstants.MontserratFont.bold.getTypeFace(context);
                                // API 28 added a TypefaceSpan constructor that takes a Typeface;
                                // older versions use the app's own span class instead.
                                if (Build.VERSION.SDK_INT >= 28) {
                                    return new TypefaceSpan(typeface);
                                } else {
                                    return new CustomTypefaceSpan(typeface);
                                }
                            }
                        }))
                );
            } else {
                title_tv.setText(new Spanner()
                    .append(LocaleHelper.getString(R.string.all_info_wiki_genus) +" ", Spans.foreground(title_tv.getCurrentTextColor()), Spans.custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface typeface = TCConstants.MontserratFont.mediumItalic.getTypeFace(context);
                            if (Build.VERSION.SDK_INT >= 28) {
                                return new TypefaceSpan(typeface);
                            } else {
                                return new CustomTypefaceSpan(typeface);
                            }
                        }
                    }))
                    .append(commonNames.get(0), Spans.foreground(title_tv.getCurrentTextColor()), Spans.custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface typeface = TCConstants.MontserratFont.boldItalic.getTypeFace(context);
                            if (Build.VERSION.SDK_INT >= 28) {
                                return new TypefaceSpan(typeface);
                            } else {
                                return new CustomTypefaceSpan(typeface);
                            }
                        }
                    }))
                );
            }
        } else {
            title_tv.setVisibility(GONE);
        }

        // Set taxonomy title
        taxonomyTitle_tv.setText(LocaleHelper.getString(R.string.all_info_taxonomic_classification_title));

        // With no wiki object, the description, license and wiki button are left as the layout
        // defines them.
        if (wiki != null) {

            // Set wiki description
            if (wiki.value != null) {
                // The cap is set on every call, so a view reused with wikiCollapsed false drops an
                // earlier nine-line cap.
                description_tv.setMaxLines(wikiCollapsed ? DESCRIPTION_MAX_LINES : DESCRIPTION_MAX_LINES_UNLIMITED);
                description_tv.setText(wiki.value);

                if (wikiCollapsed) {
                    // Truncation is only known after the text view is measured and laid out, so
                    // the check waits for the next global layout.
                    description_tv.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // When the laid-out text differs from the full description, the
                                // nine-line limit cut it off, so the show-more control is offered.
                                // The first layout pass decides, so the listener removes itself.
                                description_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (!description_tv.getLayout().getText().toString().equalsIgnoreCase(wiki.value)) {
                                    changeShowMore(true);
                                }
                            }
                        }
                    );
                }
            } else {
                description_tv.setVisibility(GONE);
            }

            // Set wiki license
            if (wiki.licenseName != null) {
                wiki_license_btn.setText(wiki.licenseName);
            } else {
                wiki_license_btn.setVisibility(GONE);
            }

            // Set wiki button
            if (wiki.citation != null) {
                wiki_btn.setText(LocaleHelper.getString(R.string.all_info_wiki_title));
            } else {
                wiki_btn.setVisibility(GONE);
            }
        }

        // Set taxonomy
        if (taxonomy != null) {
            // Ranks are joined in the order the taxonomy returns them: three ranks A, B and C give
            // "A ➤ B ➤ C". An empty list leaves empty text under a visible title.
            ArrayList<String> taxonomyOrder = taxonomy.getTaxonomyOrder();
            String text = "";
            for (int i = 0; i < taxonomyOrder.size(); i++) {
                text += (i > 0 ? CHAR_ARROW : "") + taxonomyOrder.get(i);
            }
            taxonomy_tv.setText(text);
        } else {
            taxonomyTitle_tv.setVisibility(GONE);
            taxonomy_tv.setVisibility(GONE);
        }

    }

    /**
     * Switches between the collapsed and expanded states. true shows the control and hides the
     * other section, and false does the reverse. In this class, true comes only from the layout
     * check and false only from the control's click.
     */
    private void changeShowMore(boolean show) {
        gone_if_show_more_ll.setVisibility(show ? GONE : VISIBLE);
        show_more_ll.setVisibility(show ? VISIBLE : GONE);
        // Only expanding lifts the line cap; showing the control keeps the nine-line cap in place.
        if (!show) description_tv.setMaxLines(DESCRIPTION_MAX_LINES_UNLIMITED);
    }

}
