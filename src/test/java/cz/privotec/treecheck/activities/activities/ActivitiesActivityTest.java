/*
 * Tests the news and visits feed against the server. openFeed goes the way the map does:
 * ActivitiesActivity.show on a bare BaseActivity host loads the data, then starts the feed for a
 * result. Other tests skip the load and put an ActivityFragment with a given list straight into a
 * host. That lets them reach a tree that fails to load, or a pending notification id, alone. list
 * measures and lays out the RecyclerView each time it is called, so that its current rows exist as
 * children before they are clicked or read.
 */
package cz.privotec.treecheck.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.Objects.Activities.News;
import cz.privotec.treecheck.ApiManager.Objects.Activities.Visit;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

public class ActivitiesActivityTest extends AppTest {

    /** Opens the feed as the map does: ActivitiesActivity.show loads it, then starts the screen. */
    private static ActivitiesActivity openFeed() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        ActivitiesActivity.show(host);
        // show returns before anything starts. The loaded answer arrives on the main Looper, so
        // this idles until a start for a result is recorded.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // peek leaves the recorded start in place, so startedFrom can still take it next.
        assertEquals(512, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        ActivitiesActivity feed = startedFrom(host, ActivitiesActivity.class);
        // Gives the feed 100 ms of main-Looper time to fill its tabs and rows.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return feed;
    }

    private static RecyclerView list(Activity feed) {
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, and layout then places the list in a 480 by 800
        // box so its first rows are bound.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void feedShowsNewsAndVisitTabsWithRows() {
        ActivitiesActivity feed = openFeed();
        TabLayout tabs = feed.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Brno", tabs.getTabAt(1).getText().toString());

        View newsRow = list(feed).getChildAt(0);
        assertTrue(((TextView) newsRow.findViewById(R.id.title_tv)).getText().length() > 0);
        // A news row keeps the added-points area hidden.
        assertEquals(View.GONE, newsRow.findViewById(R.id.added_points_ll).getVisibility());

        // a row recycled from the news without a photo shows the next one's photo
        RecyclerView.Adapter adapter = list(feed).getAdapter();
        // The holder is created for view type 0 and bound by hand, outside the list's own
        // recycling, to copy a row being reused.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(feed), 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.detail_image_view).getVisibility());
        // Binding position 1 hid the image, so showing it again here needs the adapter to set the
        // image's visibility on every bind.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.detail_image_view).getVisibility());
    }

    @Test
    public void newsRowOpensDetailWithLink() {
        ActivitiesActivity feed = openFeed();
        list(feed).getChildAt(0).performClick();
        ActivityNewsDetail detail = startedFrom(feed, ActivityNewsDetail.class);
        assertTrue(((TextView) detail.findViewById(R.id.content_tv)).getText().length() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_view).getVisibility());
        Button link = detail.findViewById(R.id.link_button);
        link.performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link button opens the news link in a browser through ACTION_VIEW.
        assertEquals("https://treecheck.example/web/tree-TC0001", browser.getDataString());
    }

    @Test
    public void visitRowShowsTreeOnMapAndMarkerReturnsIt() {
        ActivitiesActivity feed = openFeed();
        ((TabLayout) feed.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab swaps the list to visits, and the rows appear after the Looper
        // runs.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView visits = list(feed);
        View row = visits.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.points_tv)).getText().length() > 0);
        row.performClick();
        // The map view is looked up through the list's parent, where it sits beside the list.
        ActivitiesMapView mapView = (ActivitiesMapView) ((View) visits.getParent()).findViewById(R.id.map_view);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // Once its map is ready, the feed moves the camera to the visit's tree at zoom 17, so this
        // waits for both.
        idleUntil(() -> map[0] != null && map[0].getCameraPosition().zoom == 17);

        // An exact 480 by 400 size gives the projection real pixels, so the camera target maps to
        // a point inside the view.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 400);
        Point point = map[0].getProjection().toScreenLocation(map[0].getCameraPosition().target);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the target's screen point make a tap on the tree's marker. The feed
        // then finishes with RESULT_OK and the tree in TREE_EXTRA.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
        assertTrue(feed.isFinishing());
        Tree tree = shadowOf(feed).getResultIntent().getParcelableExtra("TREE_EXTRA");
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertNotNull(tree.acode);
    }

    @Test
    public void visitArrowOpensTreeDetail() {
        ActivitiesActivity feed = openFeed();
        ((TabLayout) feed.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        list(feed).getChildAt(0).findViewById(R.id.arrow_rl).performClick();
        // The detail screen starts only after later Looper work, so this waits for the start to be
        // recorded.
        idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(TreeDetailActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visitOfATreeThatFailsToLoadHidesTheProgress() {
        // The server knows no tree under this access code, so loading its details fails.
        Visit visit = new Visit("NO-SUCH-TREE", "Oak", "Quercus robur", null, null, "Eva", new Date(), null, 5, 1, null);
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        // commitNow adds the fragment at once, so its list is present before the click.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ActivityFragment.newInstance(Collections.singletonList(visit))).commitNow();
        idle();
        list(host).getChildAt(0).performClick();
        idleUntil(() -> "The tree's details could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup content = host.findViewById(android.R.id.content);
        // The last child added to the content view is taken as the loading overlay, and it must be
        // GONE once loading has failed.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void notificationNewsIdOpensThatNews() {
        News news = new Gson().fromJson("{\"id\":1000,\"title\":\"Planting day\",\"content\":\"Come\"}", News.class);
        // The static id is set before the fragment is created. The fragment uses it and clears it,
        // so a later test does not open the news again.
        ActivityFragment.showNotificationArticleId = Integer.valueOf(1000);
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ActivityFragment.newInstance(Collections.singletonList(news))).commitNow();
        // No idle is needed: the detail is started while commitNow runs.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityNewsDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(null, ActivityFragment.showNotificationArticleId);
    }

    @Test
    public void relativeTimeTexts() {
        long hour = 3600_000L;
        // Three hours and one minute ago reads as "3 hours ago", so the extra minute is dropped.
        assertEquals("3 hours ago", news(new Date(System.currentTimeMillis() - 3 * hour - 60_000)).getTimeCreated());
        // 72 hours ago no longer gets a relative text and shows the date as dd.MM.yyyy.
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 72 * hour)),
                news(new Date(System.currentTimeMillis() - 72 * hour)).getTimeCreated());
    }

    private static News news(Date created) {
        // Only the creation date matters to getTimeCreated here; the other fields are filler.
        return new News(1, "", null, null, null, false, true, false, "t", created);
    }
}
