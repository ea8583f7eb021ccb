/*
 * Shows one plant genus: its icon, translated name, an optional wiki description block and a list
 * of its species, each marked with how often it was visited. The Genera object arrives as an
 * Intent extra through show(), or from the saved bundle after recreation, and is held in mGenera,
 * which toolbarTitle, prepareTexts and onClick all read. onCreate sets mGenera before calling
 * super.onCreate, so the genus is already there for anything the base class calls during that
 * step. Tapping a species row opens MyHerbalActivity filtered to that species, and the two wiki
 * buttons open the citation or license URL in the device browser.
 */
package cz.privotec.treecheck.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.Objects.Genera.Genera;
import cz.privotec.treecheck.ApiManager.Objects.Genera.VisitedSpecies;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.profile.my_herbal.MyHerbalActivity;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.views.WikiDescriptionView;

import java.util.Collections;

public class GenusDetailActivity extends BaseActivity {

    // ====================================================================================
    // BINDING VIEWS & ACTIONS
    // ====================================================================================
    @BindView(R.id.imageView)
    ImageView imageView ;
    @BindView(R.id.genus_tv)
    TextView genusTV;
    @BindView(R.id.kinds_content_ll)
    LinearLayout kindsContent;
    @BindView(R.id.kinds_tv)
    TextView kindsTV;
    @BindView(R.id.kinds_ll)
    LinearLayout kindsLl;
    @BindView(R.id.wikiDescriptionView)
    WikiDescriptionView wiki;

    @Override
    protected String toolbarTitle() {
        // Falls back to the base title when no genus is held, so the title lookup does not fail on
        // a null mGenera.
        return mGenera != null ? mGenera.translatedGenera : super.toolbarTitle();
    }

    // ====================================================================================
    // HANDLE BUNDLE FOR RESTORATION PROCESS
    // ====================================================================================
    private static final String GENERA = "GENERA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_genus_detail);

        // RESTORE INSTANCE STATE
        if (savedInstanceState != null) {
            // A restored bundle gives the genus back, so the screen keeps showing the genus it was
            // opened with.
            mGenera = savedInstanceState.getParcelable(GENERA);
        } else {
            // On first launch the genus comes from the extra that show() put under the same GENERA
            // key.
            mGenera = getIntent().getParcelableExtra(GENERA);
        }
        super.onCreate(savedInstanceState);

        // SET GENUS ICON
        imageView.setImageResource(mGenera.getIcon(this));

        wiki.wiki_license_btn.setOnClickListener(this);
        wiki.wiki_btn.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the genus under the same key onCreate reads, so a recreated screen gets it back
        // without the Intent.
        outState.putParcelable(GENERA, mGenera);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();

        genusTV.setText(mGenera.translatedGenera);

        // Without detail data the whole wiki block is hidden instead of being filled.
        if (mGenera.getDetail() != null) {
            wiki.prepareView(LocaleHelper.getString(R.string.herbal_genus_about_kind), mGenera.getDetail().commonNames,
                    mGenera.getDetail().wikiDescription, mGenera.getDetail().taxonomy, this, true);
        } else {
            wiki.setVisibility(View.GONE);
        }

        kindsTV.setText(LocaleHelper.getString(R.string.herbal_genus_kinds));

        // The species list needs detail data with at least one visited species; otherwise the else
        // branch hides the whole kinds section, heading included.
        if (mGenera.detail != null && mGenera.detail.getVisitedSpecies().size() > 0) {
            // Clears earlier rows so that calling prepareTexts again rebuilds the list instead of
            // appending duplicates.
            kindsLl.removeAllViews();

            for (VisitedSpecies visitedSpecies : mGenera.detail.getVisitedSpecies()) {
                // Kept final because the click listener below captures it to build the taxon
                // filter.
                final String latinName = visitedSpecies.name;

                View view = getLayoutInflater().inflate(R.layout.item_kind_view, null);
                String commonName = visitedSpecies.commonName;

                // Visited species get the light heart icon, light text colours and the visit
                // count: a common name Oak with 3 visits shows as "Oak (3)", while 0 visits leaves
                // the plain name and default look.
                if (visitedSpecies.numberOfVisits > 0) {

                    ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.ic_page28_hearth_light);
                    ((TextView) view.findViewById(R.id.textView)).setTextColor(Color.parseColor("#d3ebf0"));
                    ((TextView) view.findViewById(R.id.subtitleTextView)).setTextColor(Color.parseColor("#d3ebf0"));

                    commonName += " (" + visitedSpecies.numberOfVisits + ")";
                }

                ((TextView) view.findViewById(R.id.textView)).setText(commonName);
                ((TextView) view.findViewById(R.id.subtitleTextView)).setText(latinName);

                kindsLl.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the herbal list with a single taxon filter on this species' Latin
                        // name.
                        MyHerbalActivity.show(GenusDetailActivity.this, true, Collections.singletonList(new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.taxon, latinName)));
                    }
                });
            }

        } else {
            kindsContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; the wiki buttons are then matched by view id.
        super.onClick(v);
        if (v.getId() == wiki.wiki_btn.getId() || v.getId() == wiki.wiki_license_btn.getId()) {
            // A URL is opened only when the detail, its wiki description and the chosen URL are
            // all present; otherwise the tap does nothing.
            if (mGenera != null && mGenera.getDetail() != null && mGenera.getDetail().wikiDescription != null) {
                if (v.getId() == wiki.wiki_btn.getId() && mGenera.getDetail().wikiDescription.citation != null) {
                    openUrlInDeviceBrowser(mGenera.getDetail().wikiDescription.citation);

                } else if (v.getId() == wiki.wiki_license_btn.getId() && mGenera.getDetail().wikiDescription.licenseUrl != null) {
                    openUrlInDeviceBrowser(mGenera.getDetail().wikiDescription.licenseUrl);

                }
            }
        }
    }

    // ====================================================================================
    // CONSTRUCTORS
    // ====================================================================================
    public GenusDetailActivity() {
        super();
    }

    /**
     * The genus of this screen, handed over in the Intent by show(); it is also saved to the bundle.
     */
    private Genera mGenera;

    /**
     * Does nothing when either the context or the genus is null; the genus travels as a Parcelable
     * extra.
     */
    public static void show(Context from, Genera genera) {
        if (from != null && genera != null) {
            Intent intent = new Intent(from, GenusDetailActivity.class);
            intent.putExtra(GENERA, genera);
            from.startActivity(intent);
        }
    }

}
