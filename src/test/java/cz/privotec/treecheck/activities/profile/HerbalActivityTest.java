/*
 * Tests the herbarium screens through Robolectric, using helpers that sign a user in, record one
 * visit to an oak and open the screens the way the app does. The first test checks the genus grid:
 * its order by name, which cells are marked visited, and which cells open a detail. The second
 * test checks the genus detail: its wiki text, licence and taxonomy, its species list, and how a
 * visited species opens My Herbarium. Both tests run the same chain, where stats from visitOak
 * feed openHerbarium and a grid position feeds openGenus.
 */
package cz.privotec.treecheck.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.activities.profile.my_herbal.MyHerbalActivity;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HerbalActivityTest extends AppTest {

    /** Signs a user in, visits the seed oak TC0001 (Quercus robur) and loads the user's stats. */
    static UserStats visitOak() {
        FirebaseAuth.getInstance().signInLocalUser();
        Answer<List<Tree>> trees = new Answer<>();
        // The visit is made to the first tree returned for these two points, so the seeded data
        // decides which species and genus count as visited.
        ApiManager.getInstance().treeListForGPS(new LatLng(49.2045, 16.6078), new LatLng(49.2046, 16.6080), "en", trees);
        NewVisit visit = new NewVisit(trees.body().get(0));
        // The visit is sent with an empty impressions list.
        visit.impressionsList = new ArrayList<>();
        Answer<Visit.CreateVisitResponse> created = new Answer<>();
        ApiManager.getInstance().createVisit(visit, created);
        // Checks that the server created the visit for tree 1 before the stats are read, so later
        // genus marks can be traced back to this visit.
        assertEquals(1, (int) created.body().treeId);
        Answer<UserStats> stats = new Answer<>();
        UserManager.getInstance().updateUserStats(true, stats);
        return stats.body();
    }

    /** The herbarium as the profile opens it, with the genus at the grid position clicked. */
    static HerbalActivity openHerbarium(UserStats stats) {
        // Resets HerbalActivity's static genera state, so genus data loaded by an earlier test
        // does not carry into this one.
        HerbalActivity.cleanGeneraHelper();
        // A bare Activity launches the herbarium in place of the profile screen.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        HerbalActivity.show(profile, stats);
        return startedFrom(profile, HerbalActivity.class);
    }

    /** The genus detail as a device starts it: its intent comes to it as a parcel. */
    static GenusDetailActivity openGenus(HerbalActivity herbal, int position) {
        ((GridView) herbal.findViewById(R.id.grid_view)).performItemClick(null, position, 0);
        // The first click on a genus may have to load it from the server before the detail starts,
        // so this waits until an activity has been started.
        idleUntil(() -> shadowOf(herbal).peekNextStartedActivity() != null);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back checks that its extras survive
        // parcelling, as they would across processes.
        shadowOf(herbal).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, because createFromParcel reads from the current
        // position, which sits at the end after the write.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(GenusDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    @Test
    public void gridIsSortedByNameMarksVisitedGenusAndOpensItOnlyWhenVisited() {
        HerbalActivity herbal = openHerbarium(visitOak());
        GridView grid = herbal.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        // Each cell is built through the adapter, so the check covers every genus and not only the
        // cells laid out on screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            String name = ((TextView) cell.findViewById(R.id.textView)).getText().toString();
            names.add(name);
            // The cell's name is the failure message, so a failing run names the cell; the cover
            // view is hidden only on Oak, the one genus with a visit.
            assertEquals(name, name.equals("Oak") ? View.GONE : View.VISIBLE, cell.findViewById(R.id.nonSelectedView).getVisibility());
        }
        // All 15 genera, in alphabetical order; Oak is ninth, which is the fixed position 8 used
        // in the second test.
        assertEquals(Arrays.asList("Ash", "Beech", "Birch", "Black locust", "Hornbeam", "Horse chestnut", "Linden", "Maple",
                "Oak", "Pine", "Plane tree", "Poplar", "Spruce", "Walnut", "Willow"), names);

        // Linden has no visit, so clicking it must start nothing, even after the queued work has
        // run.
        grid.performItemClick(null, names.indexOf("Linden"), 0);
        idle();
        assertNull(shadowOf(herbal).peekNextStartedActivity());

        GenusDetailActivity oak = openGenus(herbal, names.indexOf("Oak"));
        assertEquals("Oak", ((TextView) oak.findViewById(R.id.genus_tv)).getText().toString());
        // loaded once: opening it again starts the detail without waiting for the server
        grid.performItemClick(null, names.indexOf("Oak"), 0);
        // No idle call comes before this check, so the detail must be started inside
        // performItemClick itself.
        assertNotNull(shadowOf(herbal).getNextStartedActivity());
    }

    @Test
    public void genusDetailShowsWikiTaxonomyAndSpeciesThatOpenMyHerbariumUnsaved() {
        GenusDetailActivity oak = openGenus(openHerbarium(visitOak()), 8);   // Oak, ninth by name
        assertEquals("About the genus", ((TextView) oak.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) oak.findViewById(R.id.description_tv)).getText().toString().startsWith("Quercus (oak) is a genus of the family Fagaceae"));
        assertEquals("Magnoliopsida ➤ Fagaceae ➤ Quercus", ((TextView) oak.findViewById(R.id.taxonomy_tv)).getText().toString());
        TextView licence = oak.findViewById(R.id.wiki_license_btn);
        assertEquals("CC0 1.0", licence.getText().toString());
        // The licence button opens the licence's URL.
        licence.performClick();
        assertEquals("https://creativecommons.org/publicdomain/zero/1.0/", shadowOf(oak).getNextStartedActivity().getDataString());
        oak.findViewById(R.id.wiki_btn).performClick();
        Intent wiki = shadowOf(oak).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wiki.getAction());
        // The wiki link is built on the test server's base URL.
        assertEquals(server.url() + "/web/genus-quercus", wiki.getDataString());

        // species sorted by name; the visited one with its heart and visit count
        LinearLayout kinds = oak.findViewById(R.id.kinds_ll);
        // The genus lists two species.
        assertEquals(2, kinds.getChildCount());
        View robur = kinds.getChildAt(0);
        // The visited species shows its visit count in parentheses after its name.
        assertEquals("English oak (1)", ((TextView) robur.findViewById(R.id.textView)).getText().toString());
        assertEquals("Quercus robur", ((TextView) robur.findViewById(R.id.subtitleTextView)).getText().toString());
        // Only the visited species gets a heart image; the unvisited one at 128 has no drawable.
        assertNotNull(((ImageView) robur.findViewById(R.id.imageView)).getDrawable());
        assertEquals("Sessile oak", ((TextView) kinds.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        assertNull(((ImageView) kinds.getChildAt(1).findViewById(R.id.imageView)).getDrawable());

        // Clicking the visited species opens My Herbarium filtered to that species.
        robur.performClick();
        MyHerbalActivity myHerbal = startedFrom(oak, MyHerbalActivity.class);
        RecyclerView list = myHerbal.findViewById(R.id.recycler_view);
        // The list fills in asynchronously, so the test waits before counting; one item matches
        // the single oak visit.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // the species filter is shown but the stored filters stay as they were
        assertEquals("Quercus robur", ((TextView) ((android.view.ViewGroup) myHerbal.findViewById(R.id.filter_cg)).getChildAt(0)).getText().toString());
        List<MyHerbalFilter> stored = MyHerbalFilter.loadUserFilters();
        // Only the stored inHerbarium filter remains, so the species filter applied from the
        // detail was not saved.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).equals(MyHerbalFilter.MyHerbalFilterType.inHerbarium));
    }
}
