/*
 * Shows one tree's detail screen: a row of up to three photos with an optional all-photos button,
 * info texts, watering progress and buttons leading to further tree screens. The tree reaches the
 * screen through the static mTree set by startForTree, is saved into the instance state bundle and
 * is cleared again in finish. The static loadDetailData methods fetch missing detail and
 * evapotranspiration data plus user stats in parallel. A DetailLoadRunnable runs their completion
 * callback once every pending request has answered. After a visit started from this screen
 * returns, the tree is reloaded and the photos and texts are redrawn.
 */
package cz.privotec.treecheck.activities.tree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeEvapotranspiration;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeImpressionStats;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.image_gallery.ImageGalleryActivity;
import cz.privotec.treecheck.activities.visit.VisitPhotoActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants;
import cz.privotec.treecheck.views.TreeInfoView;
import cz.privotec.treecheck.views.WateringProgressView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TreeDetailActivity extends BaseActivity {

    @BindView(R.id.dismiss_iv)
    protected ImageView dismissImageView;
    @BindView(R.id.tree_info_view)
    TreeInfoView infoView;
    @BindView(R.id.all_info_btn)
    protected Button allInfoBtn;
    @BindView(R.id.all_impressions_btn)
    protected Button allImpressionsBtn;
    @BindView(R.id.visit_me_btn)
    protected Button visitMeBtn;
    @BindView(R.id.report_issue_btn)
    protected ImageButton reportIssueBtn;
    @BindView(R.id.significant_Ll)
    protected LinearLayout significantLl;
    @BindView(R.id.significant_info_tv)
    protected TextView significantInfoTv;

    /**
     * Static so startForTree can set it before the activity exists; true hides the app toolbar and
     * keeps the dismiss image.
     */
    private static boolean mHideAppBar = true;
    public static final String TREE = "TREE";
    private final String HIDE_APP_BAR = "HIDE_APP_BAR";


    /**
     * Tree shown by the screen, shared through a static field rather than intent extras;
     * startForTree and onActivityResult set it, onCreate restores it from the bundle, and finish
     * sets it to null.
     */
    private static Tree mTree;

    /**
     * Number of photo cells in the row; any further photos are reached through the extra
     * all-photos button.
     */
    private static final int DETAIL_MAX_HORIZONTAL_IMAGES = 3; // jen 3 a button na vsechny

    /**
     * Result callback for loadDetailData by tree code: onSuccess gets the newly built Tree,
     * onError gets the request failure or an empty-response Throwable.
     */
    public interface DetailLoadListener {
        void onSuccess(Tree tree);
        void onError(Throwable t);
    }

    /**
     * Completion gate for parallel requests: each request sets its flag before starting and, when
     * it answers, clears it and calls run(); the wrapped runnable runs only when all three flags
     * are false. For example, with detail and user stats pending, the detail answer finds stats
     * still loading and does nothing, and the later stats answer runs the wrapped runnable.
     */
    private static class DetailLoadRunnable implements Runnable {
        public boolean loadingDetail = false;
        public boolean loadingEvapotranspiration = false;
        public boolean loadingUserStats = false;
        private Runnable run;
        public DetailLoadRunnable(Runnable runnable) {
            run = runnable;
        }
        @Override
        public void run() {
            if (loadingDetail == false &&
                    loadingEvapotranspiration == false &&
                        loadingUserStats == false) {
                run.run();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tree_detail);
        // Restores the tree and the app-bar choice before super.onCreate runs, so a re-created
        // screen does not depend on the static fields still holding them.
        if (savedInstanceState != null) {
            mTree = savedInstanceState.getParcelable(TREE);
            mHideAppBar = savedInstanceState.getBoolean(HIDE_APP_BAR);
        }
        super.onCreate(savedInstanceState);
        if (appToolbar != null) {
            appToolbar.setVisibility(mHideAppBar ? View.GONE : View.VISIBLE);
            // With the toolbar shown, the dismiss image is dropped and the info view loses its top
            // margin.
            if (mHideAppBar == false) {
                dismissImageView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoView.getLayoutParams();
                params.topMargin = 0;
                infoView.setLayoutParams(params);
            }
        }
        // Without detail data the row is only cleared and sized; the photos appear once the tree
        // has detail.
        prepareImages(mTree);
        dismissImageView.setOnClickListener(this);
        visitMeBtn.setOnClickListener(this);
        allInfoBtn.setOnClickListener(this);
        allImpressionsBtn.setOnClickListener(this);
        reportIssueBtn.setOnClickListener(this);
        significantLl.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one used when the visit screen is started from visitMeBtn.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Tree tree = data.getParcelableExtra("TREE_EXTRA");
                mTree = tree;
                if (tree != null) {
                    // Clearing both parts makes loadDetailData fetch detail and evapotranspiration
                    // again, and the true flag asks for fresh user stats, so the redrawn screen
                    // reflects the finished visit.
                    tree.detail = null;
                    tree.evapotranspiration = null;
                    showProgress(false);
                    loadDetailData(tree, this, new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            prepareImages(mTree);
                            prepareTexts();
                        }
                    }, true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the static state so onCreate can restore it if the activity is re-created.
        bundle.putBoolean(HIDE_APP_BAR, mHideAppBar);
        bundle.putParcelable(TREE, mTree);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the shared tree once this screen closes.
        mTree = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches by view id; any id not matched here goes to the base class handler.
        if (id == dismissImageView.getId()) {
            finish();
        } else if (id == allInfoBtn.getId()) {
            TreeDetailAllInfoActivity.startForTree(mTree, this);
        } else if (id == allImpressionsBtn.getId()) {
            // Impression stats are fetched once and cached on mTree, so later clicks open the
            // stats screen directly. With neither stats nor an id, the click does nothing.
            if (mTree.impressionStats != null) {
                TreeDetailAllImpressionStatsActivity.startForTree(mTree, this);
            } else if (mTree.id != null){
                showProgress(false);
                ApiManager.getInstance().treeImpressionStats(mTree.id + "", new Callback<TreeImpressionStats>() {
                    @Override
                    public void onResponse(Call<TreeImpressionStats> call, Response<TreeImpressionStats> response) {
                        mTree.impressionStats = response.body();
                        hideProgress();
                        TreeDetailAllImpressionStatsActivity.startForTree(mTree, TreeDetailActivity.this);
                    }

                    @Override
                    public void onFailure(Call<TreeImpressionStats> call, Throwable t) {
                        t.printStackTrace();
                        showGlobalError(R.string.api_error_tree_impressions_stats, true);
                    }
                });
            }
        } else if (id == visitMeBtn.getId()) {
            // Code 4 routes the visit result back to onActivityResult.
            startActivityForResult(VisitPhotoActivity.getIntent(this, mTree), 4);
        } else if (id == reportIssueBtn.getId()) {
            ReportIssueActivity.show(this, mTree.detail.treeWebUrl);
        } else if (id == significantLl.getId()) {
            if (mTree.getTreeSignificantUrl() != null) {
                openUrlInDeviceBrowser(mTree.detail.treeParams.significantUrl);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        // Does nothing while no tree is set.
        if (mTree != null) {
            infoView.prepareView(mTree, this);
            if (mTree.detail != null) {
                // Hidden by default and shown only when the last visit is at least one month old;
                // for example, a visit 3 months ago fills the plural months_ago text with 3 and
                // inserts that into the last-visit string.
                TextView lastVisitTv = findViewById(R.id.last_visit_tv);
                lastVisitTv.setVisibility(View.GONE);
                Visit visit = mTree.detail.getLastVisitByDate();
                if (visit != null) {
                    int months = visit.getDateOfVisitInMonths();
                    if (months >= 1) {
                        String monthsText = String.format(LocaleHelper.getQuantityString(R.plurals.months_ago, months), months);
                        lastVisitTv.setVisibility(View.VISIBLE);
                        lastVisitTv.setText(String.format(LocaleHelper.getString(R.string.tree_info_last_visit), monthsText));
                    }
                }
                TextView visitPointsTv = findViewById(R.id.visit_points_tv);
                visitPointsTv.setText(String.format(LocaleHelper.getString(R.string.tree_info_visit_points), mTree.detail.potencialPointsGain));
                WateringProgressView wpv = findViewById(R.id.watering_view);
                wpv.prepareView(mTree.detail.needsWater, mTree.detail.getWateredPercentage(10));
            }

            // A null icon becomes an empty string; the lowercased value is looked up in the genera
            // the user has visited to pick the in-catalog or not-in-catalog text and image.
            String icon = mTree.icon != null ? mTree.icon : "";
            icon = icon.toLowerCase();
            TextView catalogTv = findViewById(R.id.catalog_tv);
            catalogTv.setText(LocaleHelper.getString(R.string.tree_detail_not_in_herbal));
            // Without loaded user stats, the not-in-catalog text stays.
            if (UserManager.getInstance().stats != null) {
                if (UserManager.getInstance().stats.getListGeneraVisited().contains(icon)) {
                    catalogTv.setText(LocaleHelper.getString(R.string.tree_detail_in_herbal));
                    ImageView catalogImageView = findViewById(R.id.catalog_iv);
                    catalogImageView.setImageResource(R.drawable.ic_page7_catalog);
                }
            }
            allInfoBtn.setText(LocaleHelper.getString(R.string.tree_detail_about_me));
            allImpressionsBtn.setText(LocaleHelper.getString(R.string.tree_detail_all_impressions));
            visitMeBtn.setText(LocaleHelper.getString(R.string.tree_detail_visit_me));
            TextView reportIssueTv = findViewById(R.id.report_issue_tv);
            reportIssueTv.setText(LocaleHelper.getString(R.string.tree_detail_report_issues));
            significantLl.setVisibility(mTree.detail.treeParams.significantUrl != null ? View.VISIBLE : View.GONE);
            significantInfoTv.setText(LocaleHelper.getString(R.string.tree_detail_local_info));
        }
    }

    @Override
    protected void showAppBarSeparator(boolean show) {
        // Ignores the requested value and always hides the separator on this screen.
        super.showAppBarSeparator(false);
    }

    /**
     * Rebuilds the photo row: clears it, fixes its aspect ratio at 4.4:1, then adds up to
     * DETAIL_MAX_HORIZONTAL_IMAGES photos, internal before external, plus an all-photos button
     * when more exist. Every cell has zero width and weight 1, so the cells share the row equally,
     * and each cell after the first gets a 10 dp left margin. Example: two internal and three
     * external URLs give two internal photos and one external one; the second external URL trips
     * the limit and adds the button, making four equal cells.
     */
    private void prepareImages(Tree tree) {
        LinearLayout imageHolder = findViewById(R.id.image_ll);
        if (imageHolder != null) {
            imageHolder.removeAllViews();
            ConstraintLayout.LayoutParams holderLayoutParams = (ConstraintLayout.LayoutParams) imageHolder.getLayoutParams();
            holderLayoutParams.dimensionRatio = "4.4:1";
            imageHolder.setLayoutParams(holderLayoutParams);
            if (tree != null && tree.detail != null) {
                ArrayList<String> imagesArray = new ArrayList<>();

                boolean showAllPhotos = false;
                if (tree.detail.internalImages != null) {
                    for (int i = 0; i < tree.detail.internalImages.size(); i++) {
                        // Internal images come first; more of them than the limit turns on the
                        // "all photos" button, as an overflowing external image does.
                        if (imagesArray.size() >= DETAIL_MAX_HORIZONTAL_IMAGES) {
                            showAllPhotos = true;
                            break;
                        }
                        String url = tree.detail.getUrlOfInternalImage(i);
                        // A null internal URL stops the internal loop and turns the button on, but
                        // external photos are still added after it.
                        if (url == null) {
                            showAllPhotos = true;
                            break;
                        }
                        imagesArray.add(url);
                    }
                }
                if (tree.detail.externalImages != null) {
                    for (String externalUrl : tree.detail.externalImages) {
                        if (imagesArray.size() >= DETAIL_MAX_HORIZONTAL_IMAGES) {
                            showAllPhotos = true;
                            break;
                        }
                        imagesArray.add(externalUrl);
                    }
                }
                // One listener serves every photo and the button, opening the gallery for mTree.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageGallery(mTree);
                    }
                };
                for (int i = 0; i < imagesArray.size(); i++) {
                    String url = imagesArray.get(i);
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams imageParams =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    imageParams.weight = 1;
                    imageParams.setMargins(i == 0 ? 0 : dpToPx(10, this),0,0,0);
                    imageView.setLayoutParams(imageParams);
                    imageView.setBackgroundColor(Color.WHITE);
                    imageHolder.addView(imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this)
                            .load(url)
                            .into(imageView);
                    imageView.setOnClickListener(onClickListener);
                }
                if (showAllPhotos) {
                    Button button = new Button(this);
                    button.setBackgroundColor(this.getResources().getColor(R.color.app_green));
                    button.setText(LocaleHelper.getString(R.string.tree_detail_show_all_photos));
                    button.setSingleLine(false);
                    button.setTypeface(TCConstants.MontserratFont.boldItalic.getTypeFace(this));
                    button.setTextSize(10);
                    button.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams allPhotosLLP =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    allPhotosLLP.weight = 1;
                    allPhotosLLP.setMargins(dpToPx(10, this),0,0,0);
                    button.setLayoutParams(allPhotosLLP);
                    imageHolder.addView(button);
                    button.setOnClickListener(onClickListener);
                }
            }
        }
    }

    private void showImageGallery(Tree tree) {
        ImageGalleryActivity.startForTree(tree, this);
    }

    /**
     * Opens the screen with the app bar hidden.
     */
    public static void startForTree(Tree tree, Context context) {
        startForTree(tree, context, true);
    }

    /**
     * Hands over the tree through the static fields, not the intent, so the values are in place
     * before onCreate reads them.
     */
    public static void startForTree(Tree tree, Context context, boolean hideAppBar) {
        mTree = tree;
        mHideAppBar = hideAppBar;
        Intent intent = new Intent(context, TreeDetailActivity.class);
        context.startActivity(intent);
    }

    private static void loadDetail(String treeCode, Callback<TreeDetail> callback) {
        ApiManager.getInstance().treeDetail(treeCode, callback);
    }

    /**
     * Fetches the detail by code, wraps it in a new Tree, and then loads the rest, with fresh user
     * stats when loadNewUserStats is set. A null response or null body is reported as
     * "empty_response".
     */
    public static void loadDetailData(String treeCode,final Context context, final boolean loadNewUserStats, final DetailLoadListener listener) {
        loadDetail(treeCode, new Callback<TreeDetail>() {
            @Override
            public void onFailure(Call<TreeDetail> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t);
            }

            @Override
            public void onResponse(Call<TreeDetail> call, Response<TreeDetail> response) {
                if (response != null) {
                    if (response.body() != null) {
                        // The new Tree goes through the Tree-based loadDetailData, so its missing
                        // parts and the user stats are loaded before onSuccess is called.
                        final Tree tree = new Tree(response.body());
                        loadDetailData(tree, context, new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(tree);
                            }
                        }, loadNewUserStats);
                        return;
                    }
                }
                listener.onError(new Throwable("empty_response"));
            }
        });
    }

    /**
     * Requests detail only when tree.detail is null and evapotranspiration only when that is null,
     * and always asks for user stats. A failed request still clears its flag so the gate can fire;
     * the final hasCompleteDetailData check then chooses between calling run and showing a global
     * error. With a null acode nothing is requested and run is never called.
     */
    public static void loadDetailData(final Tree tree, final Context context, final Runnable run, boolean loadNewUserStats) {
        if (tree.acode != null) {
            final DetailLoadRunnable loadRunnable = new DetailLoadRunnable(new Runnable() {
                @Override
                public void run() {
                    if (tree.hasCompleteDetailData()) {
                        run.run();
                    } else {
                        BaseActivity.showGlobalError(context, LocaleHelper.getString(R.string.api_error_tree_detail));
                    }
                }
            });
            if (tree.detail == null) {
                loadRunnable.loadingDetail = true;
                loadDetail(tree.acode, new Callback<TreeDetail>() {
                    @Override
                    public void onResponse(Call<TreeDetail> call, Response<TreeDetail> response) {
                        tree.detail = response.body();
                        loadRunnable.loadingDetail = false;
                        loadRunnable.run();
                    }

                    @Override
                    public void onFailure(Call<TreeDetail> call, Throwable t) {
                        Log.e("", String.valueOf(t.getLocalizedMessage()));
                        t.printStackTrace();
                        loadRunnable.loadingDetail = false;
                        loadRunnable.run();
                    }
                });
            }

            if (tree.evapotranspiration == null) {
                loadRunnable.loadingEvapotranspiration = true;
                ApiManager.getInstance().treeEvapotranspiration(tree.acode, new Callback<TreeEvapotranspiration>() {
                    @Override
                    public void onResponse(Call<TreeEvapotranspiration> call, Response<TreeEvapotranspiration> response) {
                        tree.evapotranspiration = response.body();
                        loadRunnable.loadingEvapotranspiration = false;
                        loadRunnable.run();
                    }

                    @Override
                    public void onFailure(Call<TreeEvapotranspiration> call, Throwable t) {
                        Log.e("", String.valueOf(t.getLocalizedMessage()));
                        t.printStackTrace();
                        loadRunnable.loadingEvapotranspiration = false;
                        loadRunnable.run();
                    }
                });
            }

            // The stats flag is set before updateUserStats, which receives loadNewUserStats; when
            // that returns a non-null Call, the flag is cleared and the gate is tried at once
            // rather than waiting for the callback.
            loadRunnable.loadingUserStats = true;
            Call<UserStats> call = UserManager.getInstance().updateUserStats(loadNewUserStats, new Callback<UserStats>() {
                @Override
                public void onResponse(Call<UserStats> call, Response<UserStats> response) {
                    loadRunnable.loadingUserStats = false;
                    loadRunnable.run();
                }

                @Override
                public void onFailure(Call<UserStats> call, Throwable t) {
                    loadRunnable.loadingUserStats = false;
                    loadRunnable.run();
                }
            });
            if (call != null) {
                loadRunnable.loadingUserStats = false;
                loadRunnable.run();
            }
        }
    }
}
