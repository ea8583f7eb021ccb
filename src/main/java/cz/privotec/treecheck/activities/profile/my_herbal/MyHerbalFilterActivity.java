/*
 * Lets the user edit the list of My Herbal filters, shown as chips and set through two search
 * fields: one takes free taxon text and the other a city name. The static show() method fills the
 * static chip and selection lists and stores the listener before it starts the activity. Those
 * lists are state shared between show() and the instance, and finish() clears them. Typing in
 * either search field creates, updates or removes a single filter and its chip, and tapping a chip
 * toggles its filter in the selection. The Done button passes the selection to the listener and
 * stores it, subject to the change and save flags.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.chip.Chip;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.views.SearchView;

import java.util.ArrayList;
import java.util.List;

public class MyHerbalFilterActivity extends MyHerbalBaseActivity {
    /**
     * These are static so that show() can fill them before the activity instance exists, and they
     * are null again after finish().
     */
    private static ArrayList<MyHerbalFilter> mAllFilters;
    private static ArrayList<MyHerbalFilter> mChipFilters;
    /**
     * The filters that are currently checked; show() and both search listeners add each new filter
     * to mChipFilters as well.
     */
    private static ArrayList<MyHerbalFilter> mSelectedFilters;
    private static MyHerbalFilterActivityListener mFilterChangedListener;
    private static PlacesClient mPlacesClient;

    public interface MyHerbalFilterActivityListener {
        void filterChanged(List<MyHerbalFilter> filters);
    }

    /**
     * Set by any search text change or chip tap; the Done button notifies the listener only when
     * this is true.
     */
    private boolean mFilterChanged = false;

    /**
     * At most one taxon chip and filter exist at a time, and they are reused while the search text
     * stays non-empty.
     */
    private Chip mTaxonChip = null;
    private MyHerbalFilter mTaxonFilter = null;

    private Chip mLocationChip = null;
    private MyHerbalFilter mLocationFilter = null;

    @BindView(R.id.filter_tv)
    TextView filter_tv;

    @BindView(R.id.taxon_sv)
    SearchView taxon_sv;

    /**
     * Keeps the single taxon filter in step with the taxon search text; no suggestions are offered
     * for this field.
     */
    private SearchView.SearchViewListener mTaxonSearchListener = new SearchView.SearchViewListener() {
        @Override
        public void textChanged(String value) {
            mFilterChanged = true;

            // Non-empty text creates the filter once and then only updates its value, so typing
            // "Qu" and then "Que" leaves one filter with value "Que". Null or empty text removes
            // the filter from both lists and its chip from the group.
            if (value != null && !value.isEmpty()) {
                if (mTaxonFilter == null) {
                    mTaxonFilter = new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.taxon);
                    // A newly typed filter starts selected, so updateChip below shows its chip as
                    // checked.
                    mSelectedFilters.add(mTaxonFilter);
                    mChipFilters.add(mTaxonFilter);
                }

                mTaxonFilter.value = value;

                if (mTaxonChip == null) {
                    mTaxonChip = createChipForFilter(mTaxonFilter);
                    filter_cg.addView(mTaxonChip);
                } else {
                    updateChip(mTaxonChip, mTaxonFilter);
                }
            } else {
                if (mTaxonFilter != null) {
                    mSelectedFilters.remove(mTaxonFilter);
                    mChipFilters.remove(mTaxonFilter);
                    mTaxonFilter = null;
                }

                if (mTaxonChip != null) {
                    filter_cg.removeView(mTaxonChip);
                    mTaxonChip = null;
                }

                location_sv.dataLoaded(null);
            }
        }

        @Override
        public boolean canLoadData() {
            return false;
        }

        @Override
        public void loadData(String value) { }
    };

    @BindView(R.id.location_sv)
    SearchView location_sv;

    /**
     * Does the same work as the taxon listener for the location filter, and also loads city
     * suggestions.
     */
    private SearchView.SearchViewListener mLocationSearchListener = new SearchView.SearchViewListener() {
        @Override
        public void textChanged(String value) {
            mFilterChanged = true;

            if (value.isEmpty()) {
                if (mLocationFilter != null) {
                    mSelectedFilters.remove(mLocationFilter);
                    mChipFilters.remove(mLocationFilter);
                    mLocationFilter = null;
                }

                if (mLocationChip != null) {
                    filter_cg.removeView(mLocationChip);
                    mLocationChip = null;
                }

                // Clears any suggestions shown for the earlier text.
                location_sv.dataLoaded(null);
            } else {
                if (mLocationFilter == null) {
                    mLocationFilter = new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.location);
                    mSelectedFilters.add(mLocationFilter);
                    mChipFilters.add(mLocationFilter);
                }

                mLocationFilter.value = value;

                if (mLocationChip == null) {
                    mLocationChip = createChipForFilter(mLocationFilter);
                    filter_cg.addView(mLocationChip);
                } else {
                    updateChip(mLocationChip, mLocationFilter);
                }
            }
        }

        @Override
        public void loadData(String value) {
            // A missing client or an empty query is answered at once with null, so the view clears
            // its suggestions instead of waiting for a result.
            if (mPlacesClient == null || value == null || value.isEmpty()) {
                location_sv.dataLoaded(null);
            } else {
                // Limits predictions to cities with the country code CZ.
                FindAutocompletePredictionsRequest request =
                        FindAutocompletePredictionsRequest.builder().setQuery(value).setTypeFilter(TypeFilter.CITIES).setCountries("CZ").build();
                mPlacesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // Only the primary text of each prediction is passed on, in response
                        // order; an empty response, like a failed request, yields null.
                        if (response != null && response.getAutocompletePredictions().size() > 0) {
                            ArrayList<String> cities = new ArrayList<>();
                            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                                cities.add(prediction.getPrimaryText(null).toString());
                            }
                            location_sv.dataLoaded(cities);
                        } else {
                            location_sv.dataLoaded(null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        location_sv.dataLoaded(null);
                    }
                });
            }
        }

        @Override
        public boolean canLoadData() {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so whatever the base class does in
        // onCreate already sees this layout's views.
        setContentView(R.layout.activity_my_herbal_filter);
        super.onCreate(savedInstanceState);

        // PREVENT_FILTER_SAVE tells whether the chosen filters should not be stored
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean(PREVENT_FILTER_SAVE)) {
                preventFilterSave = true;
            }
        }

        // The client is static, so Places is initialized once per process and reused each time the
        // screen opens.
        if (mPlacesClient == null) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
            mPlacesClient = Places.createClient(this);
        }

        // Each field starts with the value of an already known filter, or empty when there is
        // none.
        taxon_sv.prepareSearchView(mTaxonFilter != null ? mTaxonFilter.value : null, mTaxonSearchListener, this);
        location_sv.prepareSearchView(mLocationFilter != null ? mLocationFilter.value : null, mLocationSearchListener, this);
    }

    @Override
    protected void prepareAppBar(boolean backVisible) {
        super.prepareAppBar(backVisible);
        // The right toolbar button is optional in the base class, so the Done action is wired only
        // when the button exists.
        if (appToolbarRightTextButton != null) {
            appToolbarRightTextButton.setVisibility(View.VISIBLE);
            appToolbarRightTextButton.setText(LocaleHelper.getString(R.string.done));
            appToolbarRightTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears only about edits made on this screen; saving happens
                    // independently unless PREVENT_FILTER_SAVE was passed as true.
                    if (mFilterChanged && mFilterChangedListener != null) {
                        mFilterChangedListener.filterChanged(mSelectedFilters);
                    }
                    if (!preventFilterSave) {
                        MyHerbalFilter.storeUserFilters(mSelectedFilters);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.profile_my_herbal_filter);
    }

    @Override
    public void finish() {
        // Clears the static lists and listener, so show() must run again before the screen is
        // opened next time.
        super.finish();

        mAllFilters = null;
        mChipFilters = null;
        mSelectedFilters = null;
        mFilterChangedListener = null;
    }

    @Override
    protected void prepareFilterChips() {
        super.prepareFilterChips();

        // Builds one chip per entry in mChipFilters, which show() must have filled. The taxon and
        // location chips are remembered so that later typing updates those chips instead of adding
        // new ones.
        for (MyHerbalFilter filter: mChipFilters) {
            Chip chip = createChipForFilter(filter);
            if (filter.equals(MyHerbalFilter.MyHerbalFilterType.location)) {
                mLocationChip = chip;

                // A filter the search listeners already hold takes priority over one found here.
                if (mLocationFilter == null) {
                    mLocationFilter = filter;
                }
            } else if (filter.equals(MyHerbalFilter.MyHerbalFilterType.taxon)) {
                mTaxonChip = chip;

                if (mTaxonFilter == null) {
                    mTaxonFilter = filter;
                }
            }
            filter_cg.addView(chip);
        }
    }

    @Override
    protected Chip createChipForFilter(MyHerbalFilter filter) {
        // The chip group is passed as parent only for layout parameters and the chip is not
        // attached; callers add it to filter_cg themselves.
        final Chip filterChip = (Chip) getLayoutInflater().inflate(R.layout.chip_my_herbal_filter_choice, filter_cg, false);

        updateChip(filterChip, filter);

        filterChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterChanged = true;

                // After finish() the list is null and a tap does nothing.
                if (mSelectedFilters != null) {
                    boolean selected = mSelectedFilters.contains(filter);
                    if (selected) {
                        mSelectedFilters.remove(filter);
                    } else {
                        mSelectedFilters.add(filter);
                    }
                    // The checked state follows the new membership: tapping a selected chip
                    // removes its filter and unchecks the chip.
                    filterChip.setChecked(!selected);
                }
            }
        });
        return filterChip;
    }

    /**
     * Sets the chip text to the filter title and checks the chip only when its filter is in the
     * current selection; null arguments are ignored.
     */
    private void updateChip(Chip chip, MyHerbalFilter filter) {
        if (chip != null && filter != null) {
            chip.setText(filter.getTitle());
            chip.setChecked(mSelectedFilters != null && mSelectedFilters.contains(filter));
        }
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        filter_tv.setText(LocaleHelper.getString(R.string.my_herbal_filter));
        taxon_sv.setHint(LocaleHelper.getString(R.string.my_herbal_taxon_filter));
        location_sv.setHint(LocaleHelper.getString(R.string.my_herbal_location_filter));
    }

    /**
     * Selected and chip lists are built without duplicates: with defaults [A, B] and filters [B,
     * C], the selection becomes [B, C] and the chips [A, B, C].
     */
    public static void show(Context context, ArrayList<MyHerbalFilter> filters, MyHerbalFilterActivityListener filterChangedListener, boolean preventFilterSave) {
        if (context == null) {
            return;
        }

        List<MyHerbalFilter> defaultFilters = MyHerbalFilter.getDefaultFilters();

        mChipFilters = new ArrayList<>();
        mChipFilters.addAll(defaultFilters);

        mSelectedFilters = new ArrayList<>();
        if (filters != null) {
            for (MyHerbalFilter filter : filters) {
                if (!mSelectedFilters.contains(filter)) {
                    mSelectedFilters.add(filter);
                }
                if (!mChipFilters.contains(filter)) {
                    mChipFilters.add(filter);
                }
            }
        }

        // Holds the default filters plus a blank location filter and a blank taxon filter.
        mAllFilters = new ArrayList<>();
        mAllFilters.addAll(defaultFilters);
        mAllFilters.add(new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.location));
        mAllFilters.add(new MyHerbalFilter(MyHerbalFilter.MyHerbalFilterType.taxon));

        mFilterChangedListener = filterChangedListener;

        Intent intent = new Intent(context, MyHerbalFilterActivity.class);
        // Only the save flag travels in the intent; the lists and the listener are passed through
        // the static fields.
        intent.putExtra(PREVENT_FILTER_SAVE, preventFilterSave);
        context.startActivity(intent);
    }
}
