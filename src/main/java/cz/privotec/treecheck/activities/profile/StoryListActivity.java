/*
 * Lists story chapters from the API in a RecyclerView, showing unlocked chapters as tappable items
 * and locked ones in a separate locked layout with an optional requirement note. onCreate sets up
 * the adapter, then loadData asks the API for available chapters, flattens them through
 * AvailableChapters and appends them to the adapter's list. Tapping an unlocked chapter downloads
 * its text the first time, stores it on the Chapter object and passes that object to
 * StoryTextActivity; later taps reuse the stored text.
 */
package cz.privotec.treecheck.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.AvailableChapters;
import cz.privotec.treecheck.ApiManager.Objects.Chapter;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryListActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ChapterAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate. If recyclerView is still null, no adapter is
        // created and any chapters that load are dropped.
        setContentView(R.layout.activity_story_list);
        super.onCreate(savedInstanceState);
        if (recyclerView != null){
            mAdapter = new ChapterAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapter);
        }
        loadData();
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.story_title);
    }

    private void loadData() {
        // Progress is hidden in onResponse whether or not data arrived; onFailure shows the
        // chapter-list error.
        showProgress(false);
        ApiManager.getInstance().listAvailableChapter(new Callback<Map<String, List<Chapter>>>() {
            @Override
            public void onResponse(@NonNull Call<Map<String, List<Chapter>>> call, @NonNull Response<Map<String, List<Chapter>>> response) {
                if (mAdapter != null && response.body() != null){
                    // Chapters are appended to whatever the list already holds, then the whole
                    // list is redrawn.
                    mAdapter.data.addAll(new AvailableChapters(response.body()).getChapters(null));
                    mAdapter.notifyDataSetChanged();
                }
                hideProgress();
            }

            @Override
            public void onFailure(@NonNull Call<Map<String, List<Chapter>>> call, @NonNull Throwable t) {
                showGlobalError(LocaleHelper.getString(R.string.api_error_story_chapters), true);
            }
        });
    }

    /**
     * A null context opens nothing.
     */
    public static void show(Context context) {
        if (context == null)
            return;
        Intent newActivity = new Intent(context, StoryListActivity.class);
        context.startActivity(newActivity);
    }

    /**
     * Adapter over data, the public list that loadData fills. lang is read once when the adapter
     * is created and is sent with every chapter text request.
     */
    class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {

        public List<Chapter> data = new ArrayList<>();
        private final String lang = TCApplication.mInstance.defaultTCLanguage();

        /**
         * Each row holds two layouts, one for a reached chapter and one for a locked chapter;
         * onBindViewHolder makes exactly one of them visible.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView arrowImage;
            public TextView storyChapterTv;
            public TextView storyTitleTv;
            public TextView requirementTv;
            public TextView noneActiveStoryChapterTv;
            public RelativeLayout activeLl;
            public LinearLayout noneActiveLl;

            public ViewHolder(View view) {
                super(view);
                arrowImage = view.findViewById(R.id.arrow_iv);
                storyChapterTv = view.findViewById(R.id.story_chapter_tv);
                storyTitleTv = view.findViewById(R.id.story_title_tv);
                requirementTv = view.findViewById(R.id.requirement_tv);
                noneActiveStoryChapterTv = view.findViewById(R.id.none_active_story_chapter_tv);
                activeLl = view.findViewById(R.id.active_item);
                noneActiveLl = view.findViewById(R.id.none_active_item);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_chapter, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // replace the contents of the view with that element
            final Chapter item = data.get(position);
            // The reached flag decides which layout shows, and the user and chapter levels decide
            // whether the requirement note appears.
            final Chapter.ChapterReached reached = item.isReachedLvl();
            holder.storyChapterTv.setText(item.getLabel());
            holder.storyTitleTv.setText(item.getTitle());
            holder.activeLl.setVisibility(reached.reached ? View.VISIBLE : View.GONE);
            holder.noneActiveStoryChapterTv.setText(item.getLabel());
            // Locked rows get the requirement text filled with the chapter number; reached rows
            // get an empty string.
            holder.requirementTv.setText(reached.reached ? "" : String.format(LocaleHelper.getString(R.string.story_requirement_bigger_lvl), item.getChapter()));
            holder.noneActiveLl.setVisibility(reached.reached ? View.GONE : View.VISIBLE);
            // The note shows only for the next chapter to unlock. With user level 2, a chapter at
            // level 3 shows it but a chapter at level 4 does not. A null level on either side
            // hides it.
            holder.requirementTv.setVisibility(!reached.reached && reached.userLevel != null && reached.chapterLevel != null && reached.userLevel + 1 == reached.chapterLevel ? View.VISIBLE : View.GONE);
            // The listener is set on every bind because holders are reused for other positions; it
            // captures this row's item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached state is checked again at tap time, and taps on locked chapters do
                    // nothing.
                    if (item.isReachedLvl().reached){
                        // When the text is not loaded yet, it is fetched by chapter number and
                        // language and stored in item.textChapter, so the next tap skips the
                        // request.
                        if (item.textChapter == null){
                            if (lang == null || item.getChapter().toString() == null)
                                return;
                            showProgress(false);
                            ApiManager.getInstance().getChapterStory(item.getChapter().toString(), lang, new Callback<String>() {
                                @Override
                                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                    hideProgress();
                                    if (response.body() != null){
                                        item.textChapter = response.body();
                                        // StoryTextActivity receives this Chapter object itself,
                                        // carrying the downloaded text.
                                        StoryTextActivity.showActivity(StoryListActivity.this, item);
                                    }else {
                                        showGlobalError(R.string.story_chapter_error, true);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                    t.printStackTrace();
                                    showGlobalError(R.string.story_chapter_error, true);
                                }
                            });
                        }else {
                            StoryTextActivity.showActivity(StoryListActivity.this, item);
                        }
                    }
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return data.size();
        }

    }
}
