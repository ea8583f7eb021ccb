/*
 * Robolectric tests for the tree detail screen and its loader. load runs
 * TreeDetailActivity.loadDetailData for an acode and waits for the listener's tree, failing the
 * test on any error, and open passes that tree to startForTree from a plain host activity. The
 * tests check the texts and sections shown for ordinary, significant and photographed trees. They
 * also check the screens the detail opens (gallery, all info, impression stats, issue report,
 * visit photo) and the reload after a visit returns. The last tests cover which parts
 * loadDetailData fetches, how it reports failure, and how WateringProgressView words and sizes its
 * bar.
 */
package cz.privotec.treecheck.activities.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.image_gallery.ImageGalleryActivity;
import cz.privotec.treecheck.activities.visit.VisitPhotoActivity;
import cz.privotec.treecheck.views.WateringProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TreeDetailActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Tree load(String acode) {
        // A one-element array lets the anonymous listener hand the tree back to this method.
        Tree[] loaded = new Tree[1];
        TreeDetailActivity.loadDetailData(acode, RuntimeEnvironment.getApplication(), false, new TreeDetailActivity.DetailLoadListener() {
            @Override
            public void onSuccess(Tree tree) {
                loaded[0] = tree;
            }

            @Override
            public void onError(Throwable t) {
                // Any load error fails the test straight away, with the cause attached.
                throw new AssertionError(t);
            }
        });
        idleUntil(() -> loaded[0] != null);
        return loaded[0];
    }

    /** Opens the detail as the app's screens do, from an activity. */
    private static TreeDetailActivity open(Tree tree) {
        Activity host = Robolectric.setupActivity(Activity.class);
        TreeDetailActivity.startForTree(tree, host);
        return startedFrom(host, TreeDetailActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openTreeShowsItsDetail() {
        FirebaseAuth.getInstance().signInLocalUser();
        Tree tree = load("TC0020");
        TreeDetailActivity detail = open(tree);
        assertEquals("I am " + tree.getName(), text(detail, R.id.treeNameTV));
        assertTrue(text(detail, R.id.textView).startsWith("I evaporate"));
        assertEquals("Last visit: 2 months ago", text(detail, R.id.last_visit_tv));
        assertTrue(text(detail, R.id.visit_points_tv).endsWith("points for a visit"));
        assertEquals("Water me!", text(detail, R.id.watering_tv));
        assertEquals("Not in your herbarium yet", text(detail, R.id.catalog_tv));
        // TC0020 is not significant, so the significant section stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.significant_Ll).getVisibility());
    }

    @Test
    public void significantTreeShowsLabelsAndLocalInfoAndNoRecentVisit() {
        TreeDetailActivity detail = open(load("TC0001"));
        // TC0001 shows two labels and no last-visit line; tapping its section opens the tree's web
        // page on the test server.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.significantLabels)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.last_visit_tv).getVisibility());
        detail.findViewById(R.id.significant_Ll).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/web/tree-TC0001", browser.getDataString());
    }

    @Test
    public void photosOpenGalleryAndMoreThanThreeShowAll() {
        TreeDetailActivity detail = open(load("TC0003"));
        LinearLayout images = detail.findViewById(R.id.image_ll);
        // TC0003 has two photos, one child each in image_ll; tapping one passes all of them in the
        // IMAGES extra.
        assertEquals(2, images.getChildCount());
        images.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayListExtra("IMAGES").size());

        Tree tree = load("TC0003");
        // Doubling the two photo paths gives four; the detail is serialised with Gson, its
        // internal_imgs array is swapped by the regex, and the detail is parsed back, so it goes
        // through the same JSON mapping as loaded data.
        ArrayList<String> four = new ArrayList<>(tree.detail.internalImages);
        four.addAll(tree.detail.internalImages);
        Gson gson = new Gson();
        String json = gson.toJson(tree.detail).replaceFirst("\"internal_imgs\":\\[[^]]*]", "\"internal_imgs\":" + gson.toJson(four));
        Tree manyPhotos = new Tree(gson.fromJson(json, TreeDetail.class));
        // The rebuilt tree takes over the loaded evapotranspiration, so it carries the same data
        // as the loaded tree apart from the photos.
        manyPhotos.evapotranspiration = tree.evapotranspiration;
        images = open(manyPhotos).findViewById(R.id.image_ll);
        assertEquals(4, images.getChildCount());
        // With four photos, three are shown and the fourth child is the "Show all photos" button.
        assertEquals("Show all photos", ((Button) images.getChildAt(3)).getText().toString());
    }

    @Test
    public void allInfoImpressionStatsOnceAndReportPage() {
        TreeDetailActivity detail = open(load("TC0001"));
        detail.findViewById(R.id.all_info_btn).performClick();
        Activity allInfo = startedFrom(detail, TreeDetailAllInfoActivity.class);
        LinearLayout location = allInfo.findViewById(R.id.location_item);
        // Child 1 of the location item holds the address text.
        assertTrue(((TextView) location.getChildAt(1)).getText().toString().contains("Brno"));

        detail.findViewById(R.id.all_impressions_btn).performClick();
        // The first tap starts the stats screen only after its data is fetched, hence the wait.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity stats = startedFrom(detail, TreeDetailAllImpressionStatsActivity.class);
        LinearLayout rows = stats.findViewById(R.id.stats_ll);
        assertEquals("Visits: 2", ((TextView) rows.getChildAt(1)).getText().toString());

        // loaded once: the second tap opens the stats at once, without a request
        detail.findViewById(R.id.all_impressions_btn).performClick();
        // Checked without idling: the stats are already loaded, so the second tap starts the
        // screen synchronously.
        assertNotNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.report_issue_btn).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportIssueActivity.class.getName(), report.getComponent().getClassName());
        // The report intent is built into a real ReportIssueActivity to check which page its
        // WebView loads.
        Activity page = Robolectric.buildActivity(ReportIssueActivity.class, report).setup().get();
        assertEquals(server.url() + "/web/tree-TC0001", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void visitMeStartsVisitAndReloadsOnReturn() {
        FirebaseAuth.getInstance().signInLocalUser();
        Tree tree = load("TC0005");
        // The visit count before the visit; the reload must add exactly one.
        int visits = tree.detail.lastVisits.size();
        TreeDetailActivity detail = open(tree);
        detail.findViewById(R.id.visit_me_btn).performClick();
        Intent visit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(VisitPhotoActivity.class.getName(), visit.getComponent().getClassName());

        // A visit is created on the server directly, then an OK result carrying the tree is
        // delivered as the visit screen would return it.
        NewVisit newVisit = new NewVisit(tree);
        newVisit.impressionsList = new ArrayList<>();
        Answer<Visit.CreateVisitResponse> created = new Answer<>();
        ApiManager.getInstance().createVisit(newVisit, created);
        created.body();
        shadowOf(detail).receiveResult(visit, Activity.RESULT_OK, new Intent().putExtra("TREE_EXTRA", tree));
        // The reload is done once visit points read "0 points for a visit", and the same Tree
        // object's lastVisits has grown, so the reload updates it in place.
        idleUntil(() -> "0 points for a visit".equals(text(detail, R.id.visit_points_tv)));
        assertEquals(visits + 1, tree.detail.lastVisits.size());
        // the reloaded tree shows its one label once
        LinearLayout labels = detail.findViewById(R.id.significantLabels);
        assertEquals(1, labels.getChildCount());
        // The label's icon arrives asynchronously, so the test waits for its drawable.
        idleUntil(() -> ((android.widget.ImageView) labels.findViewById(R.id.textViewIV)).getDrawable() != null);
    }

    @Test
    public void detailLoadRules() {
        // only missing parts are fetched, and complete data runs the callback
        Tree tree = load("TC0002");
        TreeDetail detail = tree.detail;
        // Only evapotranspiration is cleared; after the load the detail must be the same instance,
        // evapotranspiration must be set again and the callback must have run.
        tree.evapotranspiration = null;
        boolean[] ran = new boolean[1];
        TreeDetailActivity.loadDetailData(tree, app, () -> ran[0] = true, false);
        idleUntil(() -> ran[0]);
        assertSame(detail, tree.detail);
        assertNotNull(tree.evapotranspiration);

        // a tree that fails to load shows the error and does not run the callback
        Throwable[] failure = new Throwable[1];
        // An unknown acode must reach onError; reaching onSuccess fails the test.
        TreeDetailActivity.loadDetailData("NO-SUCH", app, false, new TreeDetailActivity.DetailLoadListener() {
            @Override
            public void onSuccess(Tree loaded) {
                throw new AssertionError("loaded");
            }

            @Override
            public void onError(Throwable t) {
                failure[0] = t;
            }
        });
        idleUntil(() -> failure[0] != null);
        ran[0] = false;
        // Resetting the toasts first means the wait below can only see a toast from this load.
        ShadowToast.reset();
        // The Tree overload with an unknown acode must show the error toast and never run the
        // callback.
        TreeDetailActivity.loadDetailData(new Gson().fromJson("{\"acode\":\"NO-SUCH\",\"lat\":1,\"lon\":1}", Tree.class), app, () -> ran[0] = true, false);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The tree's details could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(ran[0]);
    }

    @Test
    public void wateringBarFollowsNeed() {
        WateringProgressView view = new WateringProgressView(app);
        // With false and 80 the bar says there is enough water, and the offset view's weight is
        // 80/100 = 0.8.
        view.prepareView(false, 80);
        assertEquals("I have enough water", ((TextView) view.findViewById(R.id.watering_tv)).getText().toString());
        assertEquals(0.8f, ((LinearLayout.LayoutParams) view.findViewById(R.id.offset_view).getLayoutParams()).weight, 0.001f);
        // With true the text asks for water whatever the value.
        view.prepareView(true, 10);
        assertEquals("Water me!", ((TextView) view.findViewById(R.id.watering_tv)).getText().toString());
    }
}
