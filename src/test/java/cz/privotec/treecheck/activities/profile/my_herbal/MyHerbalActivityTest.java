/*
 * Robolectric tests for the herbarium screen. herbarium signs in a local user and adds seed trees
 * through ManageHerbarium requests, and open starts MyHerbalActivity from a bare host activity and
 * waits until the list has the expected row count. stored reads the server's list back for one
 * filter, so a test can check what the screen's taps saved. The tests cover toggling a favourite,
 * removing a tree after a confirm dialog, and opening tree detail. They also cover closing filter
 * chips, choosing filters in MyHerbalFilterActivity, and unfavouriting two rows in quick
 * succession while the favourite filter is on.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter.MyHerbalFilterType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyHerbalActivityTest extends AppTest {

    /** Signs a user in with the seed trees of these ids in the herbarium. */
    static void herbarium(boolean favourite, int... treeIds) {
        FirebaseAuth.getInstance().signInLocalUser();
        // Each id is sent as its own add request, all with the same favourite flag, and each
        // answer's body is read in turn before the screen is opened.
        for (int id : treeIds) {
            Answer<String> added = new Answer<>();
            new ManageHerbarium(id, favourite, ManageHerbarium.Operation.add).sendToAPI(RuntimeEnvironment.getApplication(), added);
            added.body();
        }
    }

    /** My herbarium as the profile opens it, once its list has come. */
    static MyHerbalActivity open(int rows) {
        // MyHerbalActivity.show is called from a plain host activity, the way the profile screen
        // calls it, and the screen it starts is taken with startedFrom.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        MyHerbalActivity.show(profile);
        MyHerbalActivity screen = startedFrom(profile, MyHerbalActivity.class);
        // Waiting for the exact count, not just a non-empty list, keeps tests from reading a list
        // that still holds an earlier result.
        idleUntil(() -> list(screen).getAdapter().getItemCount() == rows);
        return screen;
    }

    static RecyclerView list(MyHerbalActivity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    static View row(MyHerbalActivity screen, int position) {
        // Idling first lets a pending layout pass create the holder for this position.
        idle();
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The acodes of the user's herbarium list on the server for one filter. */
    static String stored(MyHerbalFilterType type) {
        // Asks the server directly with a single filter of this type, bypassing the screen, and
        // joins the acodes with commas, e.g. "TC0001,TC0003".
        Answer<List<UserHerbarium>> answer = new Answer<>();
        ApiManager.getInstance().getUserHerbarium(Collections.singletonList(new MyHerbalFilter(type)), answer);
        List<String> acodes = new ArrayList<>();
        for (UserHerbarium item : answer.body()) acodes.add(item.acode);
        return String.join(",", acodes);
    }

    @Test
    public void listTogglesFavouriteRemovesAfterConfirmAndOpensTreeDetail() {
        herbarium(false, 1, 2, 3);
        MyHerbalActivity screen = open(3);
        View oak = row(screen, 0);
        assertEquals("English oak", text(oak, R.id.genus_tv));
        assertEquals("Lužánky, Ponava, Brno", text(oak, R.id.place_tv));

        View favourite = oak.findViewById(R.id.favourite_btn);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        // The test waits for the button to turn selected before asking the server which trees are
        // favourites.
        idleUntil(favourite::isSelected);
        assertEquals("TC0001", stored(MyHerbalFilterType.favorite));

        // Remove only asks for confirmation at first; the dialog's positive button sends the
        // removal, after which tree 2 is gone and TC0001 and TC0003 remain.
        row(screen, 1).findViewById(R.id.remove_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove the tree?", ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 2);
        assertEquals("TC0001,TC0003", stored(MyHerbalFilterType.inHerbarium));
        // After the list redraws without the removed row, the oak's favourite state must still
        // show.
        assertTrue("the favourite stays after the redraw", row(screen, 0).findViewById(R.id.favourite_btn).isSelected());

        // Tapping a row's body opens TreeDetailActivity after an asynchronous step, hence the wait
        // before reading the started intent.
        row(screen, 1).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TreeDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedChipAndFiltersDoneAreStoredAndReloadTheList() throws InterruptedException {
        // Only one of the two trees passes the significant filter, so the screen opens with one
        // row.
        herbarium(false, 1, 2);
        MyHerbalFilter.storeUserFilters(java.util.Arrays.asList(new MyHerbalFilter(MyHerbalFilterType.inHerbarium),
                new MyHerbalFilter(MyHerbalFilterType.significant)));
        MyHerbalActivity screen = open(1);
        ChipGroup chips = screen.findViewById(R.id.filter_cg);
        assertEquals("In herbarium", ((Chip) chips.getChildAt(0)).getText().toString());

        // two chips closed in a row: both lists load, and each tree is shown once
        ((Chip) chips.getChildAt(1)).performCloseIconClick();
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        // Closing a chip removes it and rewrites the stored filters at once, which is why both are
        // checked without idling.
        assertEquals(0, chips.getChildCount());
        assertEquals(0, MyHerbalFilter.loadUserFilters().size());
        // With no filters both trees show; the sleep and extra idle give any late second load time
        // to arrive, and the count must still be 2, with no duplicates.
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 2);
        Thread.sleep(300);
        idle();
        assertEquals(2, list(screen).getAdapter().getItemCount());
        // With no filter chips left, rows hide their favourite button.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.favourite_btn).getVisibility());

        // The toolbar's right button opens the filter screen; chip 1 there is Significant, and its
        // Done updates this screen's chip group synchronously, after which the list reloads to the
        // oak alone.
        screen.findViewById(R.id.app_toolbar_right_button).performClick();
        MyHerbalFilterActivity filters = startedFrom(screen, MyHerbalFilterActivity.class);
        ((ChipGroup) filters.findViewById(R.id.filter_cg)).getChildAt(1).performClick();   // Significant
        filters.findViewById(R.id.app_toolbar_right_text_button).performClick();
        assertEquals("Significant", ((Chip) chips.getChildAt(0)).getText().toString());
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("English oak", text(row(screen, 0), R.id.genus_tv));
        assertEquals(1, MyHerbalFilter.loadUserFilters().size());
    }

    @Test
    public void unfavouritedRowsLeaveTheFavouriteListEvenWhenTappedTogether() throws InterruptedException {
        herbarium(true, 1, 2, 3);
        MyHerbalFilter.storeUserFilters(java.util.Arrays.asList(new MyHerbalFilter(MyHerbalFilterType.inHerbarium),
                new MyHerbalFilter(MyHerbalFilterType.favorite)));
        MyHerbalActivity screen = open(3);
        View oak = row(screen, 0), beech = row(screen, 1);
        oak.findViewById(R.id.favourite_btn).performClick();
        // the beech is tapped while the oak's answer waits for the main thread, so that one comes first
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Polls the server's store every 5 ms, at most 400 times (about 2 s), until fewer than
        // three items are favourites, i.e. the oak's change is stored; the extra 200 ms lets its
        // answer queue for the main thread before the beech is tapped.
        for (int i = 0; i < 400 && server.store.herbarium(user, Collections.singletonMap("favourite", "true")).size() == 3; i++) {
            Thread.sleep(5);
        }
        Thread.sleep(200);
        beech.findViewById(R.id.favourite_btn).performClick();
        // Both unfavourited rows must leave the list, so the plane, TC0003, stays as the only
        // favourite, and the screen must not finish on this path.
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("London plane", text(row(screen, 0), R.id.genus_tv));
        assertEquals("TC0003", stored(MyHerbalFilterType.favorite));
        assertFalse(screen.isFinishing());
    }
}
