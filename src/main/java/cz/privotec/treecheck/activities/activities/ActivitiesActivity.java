/*
 * Shows a user's news and tree visits as swipeable tabs. show() first requests the data from the
 * API and stores it in a static field, then starts this activity for a result. onCreate builds up
 * to three pages (news, visits at a place, favourite visits) and skips any list that is null or
 * empty. The fragment list and the title list are filled in step, so the tab at position i shows
 * the title at index i. The data is saved in instance state, restored on recreation, and cleared
 * in finish().
 */
package cz.privotec.treecheck.activities.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Activities.Activities;
import cz.privotec.treecheck.ApiManager.Objects.Activities.News;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.map.MapActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitiesActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    protected TabLayout tabLayout;
    @BindView(R.id.view_pager)
    protected ViewPager2 viewPager;

    private final String ACTIVITIES = "ACTIVITIES";

    /**
     * This is static so show() can fill it before the activity exists. It is shared by every
     * instance and set back to null in finish().
     */
    private static Activities mActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_activities);

        super.onCreate(savedInstanceState);

        // After recreation, the static field may have been lost with the process, so the copy
        // saved in onSaveInstanceState is read back.
        if (savedInstanceState != null) {
            mActivities = savedInstanceState.getParcelable(ACTIVITIES);
        }

        // Each page adds one fragment and one title together. If only one were added, the titles
        // would no longer match the pages, or titles.get would go out of range in onConfigureTab.
        List<ActivityFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // When there is no data, no pages are added and the pager stays empty.
        if(mActivities != null) {
            List<News> news = mActivities.getNews(true, false);
            if(news != null && !news.isEmpty()) {
                fragments.add(ActivityFragment.newInstance(news));
                titles.add(LocaleHelper.getString(R.string.activities_indicator_news));
            }

            if(mActivities.visitsAtPlace != null && !mActivities.visitsAtPlace.isEmpty()) {
                fragments.add(ActivityFragment.newInstance(mActivities.visitsAtPlace));
                // This tab is titled with the place name from the response, not with a string
                // resource.
                titles.add(mActivities.placeName);
            }

            if(mActivities.visitsFavourite != null && !mActivities.visitsFavourite.isEmpty()) {
                fragments.add(ActivityFragment.newInstance(mActivities.visitsFavourite));
                titles.add(LocaleHelper.getString(R.string.activities_indicator_favourite));
            }
        }

        // Set the adapter
        viewPager.setAdapter(new ActivitiesAdapter(this, fragments));

        // Show the page titles in the tab layout
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // The position runs from 0 to the fragment count minus one, and titles has
                        // the same length.
                        tab.setText(titles.get(position));
                    }
                }).attach();
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.activities_title);
    }

    @Override
    protected void showAppBarSeparator(boolean show) {
        // The requested value is ignored, so this screen never shows the separator.
        super.showAppBarSeparator(false);
    }

    @Override
    public void finish() {
        super.finish();

        // cleanup data
        mActivities = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The static data is written here so onCreate can read it back under the same key.
        outState.putParcelable(ACTIVITIES, mActivities);
        super.onSaveInstanceState(outState);
    }

    public static void show(BaseActivity context) {
        // The progress indicator is shown before the request and is hidden here only when a body
        // arrives.
        context.showProgress(false);
        ApiManager.getInstance().getNewsAndVisits(true, new Callback<Activities>() {
            @Override
            public void onResponse(Call<Activities> call, Response<Activities> response) {
                // Retrofit leaves the body null for unsuccessful HTTP statuses, so those responses
                // take the error path.
                if(response.body() != null) {
                    // This must be set before the activity starts, because onCreate builds its
                    // pages from this field.
                    mActivities = response.body();

                    context.hideProgress();

                    Intent intent = new Intent(context, ActivitiesActivity.class);
                    // This request code lets the caller recognise the result from a marker tap.
                    context.startActivityForResult(intent, MapActivity.SHOW_TREE_ON_MAP);
                } else {
                    showError();
                }

            }

            @Override
            public void onFailure(Call<Activities> call, Throwable t) {
                t.printStackTrace();
                showError();
            }

            private void showError() {
                context.showGlobalError(R.string.api_error_activities, true);
            }
        });
    }

    /**
     * Hands the pager the fragments that were built in onCreate, in order. The page count is the
     * list size.
     */
    private class ActivitiesAdapter extends FragmentStateAdapter {
        private final List<ActivityFragment> mFragments;

        public ActivitiesAdapter(FragmentActivity fa, List<ActivityFragment> fragments) {
            super(fa);
            mFragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }

}
