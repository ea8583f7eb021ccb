/*
 * Shows every genus from the shared GeneraHelper in a grid, drawing those in the user's
 * visited-genera list as enabled and the rest as dimmed. show() puts the UserStats into a static
 * field before starting the screen, and onCreate builds the adapter from its list of visited genus
 * keys. Tapping a visited genus opens GenusDetailActivity, first loading the genus detail through
 * ApiManager when the Genera object has none and storing the result on that object so later taps
 * skip the request. Both static fields are written to and read back from the saved bundle.
 */
package cz.privotec.treecheck.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Genera.Genera;
import cz.privotec.treecheck.ApiManager.Objects.Genera.GenusDetail;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.GeneraHelper;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HerbalActivity extends BaseActivity {

    // ====================================================================================
    // BINDING VIEWS & ACTIONS
    // ====================================================================================
    @BindView(R.id.grid_view)
    GridView gridView;

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.herbal_title);
    }

    // ====================================================================================
    // HANDLE BUNDLE FOR RESTORATION PROCESS
    // ====================================================================================
    private final String USER_STATS = "USER_STATS";
    private final String GENERA_HELPER = "GENERA_HELPER";
    /**
     * Held statically and created lazily by getGeneraHelper, so the adapter and later instances of
     * this screen share one helper until cleanGeneraHelper drops it.
     */
    private static GeneraHelper mGeneraHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_herbal);

        // RESTORE INSTANCE STATE
        if (savedInstanceState != null) {
            // After recreation the stats and helper come from the bundle, replacing whatever the
            // static fields held.
            mUserStats = savedInstanceState.getParcelable(USER_STATS);
            mGeneraHelper = savedInstanceState.getParcelable(GENERA_HELPER);
        }
        super.onCreate(savedInstanceState);

        // If the grid is not found, no adapter or click handling is set up; without stats the
        // adapter gets an empty list, so every genus is drawn as not visited and every tap is
        // ignored.
        if (gridView != null) {
            // PREPARE ADAPTER WITH LIST OF GENERA
            mAdapter = new GeneraAdapter(this, mUserStats != null ? mUserStats.getListGeneraVisited() : new ArrayList<String>());

            // PREPARE GRID VIEW
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on genera that are not visited are ignored.
                    if (!mAdapter.isVisited(mAdapter.getItem(position))) {
                        return;
                    }

                    final Genera genera = mAdapter.getItem(position);

                    // Detail is fetched once per Genera object: it is stored on the object, so a
                    // second tap on the same genus goes straight to the detail screen.
                    if (genera.detail == null) {
                        showProgress(false);
                        ApiManager.getInstance().getGenusDetail(genera, new Callback<GenusDetail>() {
                            @Override
                            public void onResponse(Call<GenusDetail> call, Response<GenusDetail> response) {
                                // On an unsuccessful HTTP response body() is null, so detail stays
                                // null; the detail screen then hides its wiki and species
                                // sections, and the next tap requests again.
                                genera.detail = response.body();

                                hideProgress();
                                GenusDetailActivity.show(HerbalActivity.this, genera);
                            }

                            @Override
                            public void onFailure(Call<GenusDetail> call, Throwable t) {
                                // On a network or parsing failure the detail screen is not opened;
                                // progress is hidden, a global error is shown, and detail stays
                                // null so another tap retries.
                                Log.e("", String.valueOf(t.getLocalizedMessage()));
                                t.printStackTrace();
                                hideProgress();
                                showGlobalError(R.string.api_error_genus_detail, true);
                            }
                        });
                    } else {
                        GenusDetailActivity.show(HerbalActivity.this, genera);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both static values lets the screen rebuild itself when the process is recreated
        // and the static fields start out empty.
        outState.putParcelable(USER_STATS, mUserStats);
        outState.putParcelable(GENERA_HELPER, mGeneraHelper);
        super.onSaveInstanceState(outState);
    }


    // ====================================================================================
    // GRID VIEW HELPER
    // ====================================================================================
    private GeneraAdapter mAdapter;

    /**
     * Adapter over the helper's translated genera; mSelected holds the keys of the visited genera.
     */
    class GeneraAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mSelected;

        public GeneraAdapter(Context context, List<String> selected) {
            super();
            this.mContext = context;
            this.mSelected = selected;
        }

        @Override
        public int getCount() {
            // Count and items are read through getGeneraHelper on each call, so the grid follows
            // whichever helper instance is current.
            return getGeneraHelper(mContext).translatedGenera.size();
        }

        @Override
        public Genera getItem(int position) {
            return getGeneraHelper(mContext).translatedGenera.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one and inflates a new one only when it
            // does not.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_herbal_genera, null);
            }
            Genera genera = getItem(position);
            ImageView imageView = convertView.findViewById(R.id.imageView);
            View nonSelectedView = convertView.findViewById(R.id.nonSelectedView);
            TextView textView = convertView.findViewById(R.id.textView);
            boolean visited = isVisited(genera);

            imageView.setImageResource(genera.getIcon(mContext));
            textView.setText(genera.translatedGenera);
            // Unvisited genera show the nonSelectedView overlay and text in #0C7780; visited ones
            // hide the overlay and use #4d4d4d.
            nonSelectedView.setVisibility(visited ? View.GONE : View.VISIBLE);
            textView.setTextColor(Color.parseColor(visited ? "#4d4d4d" : "#0C7780"));

            return convertView;
        }

        public boolean isVisited(Genera genera) {
            // Matches on the genus' genera field, not on the translatedGenera text shown in the
            // cell.
            return mSelected.contains(genera.genera);
        }
    }


    // ====================================================================================
    // CONSTRUCTORS
    // ====================================================================================
    public HerbalActivity() {
        super();
    }

    private static UserStats mUserStats;

    /**
     * Creates the helper on first use with the given context and returns that same instance on
     * later calls.
     */
    public static GeneraHelper getGeneraHelper(Context context) {
        if (mGeneraHelper == null) {
            mGeneraHelper = new GeneraHelper(context);
        }
        return mGeneraHelper;
    }

    public static void cleanGeneraHelper() {
        // Dropping the helper makes the next getGeneraHelper call build a fresh one.
        mGeneraHelper = null;
    }

    public static void show(Context from, UserStats userStats) {
        if (from != null && userStats != null) {
            // UserStats is handed over through this static field rather than an Intent extra; a
            // null context or null stats starts nothing.
            mUserStats = userStats;

            Intent intent = new Intent(from, HerbalActivity.class);
            from.startActivity(intent);
        }
    }
}
