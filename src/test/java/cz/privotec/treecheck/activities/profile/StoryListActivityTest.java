/*
 * Robolectric tests for the story chapter list. The helpers record tree visits on the test server
 * so the user's stats reach a level, then open StoryListActivity and read its rows once the
 * adapter has items. The first test checks which rows show a title, a lock requirement or only a
 * chapter label. It also checks that a locked row starts nothing and that a reached row opens
 * StoryTextActivity, whose text carries one clickable link. The second test checks
 * Chapter.isReachedLvl directly against the level kept in UserManager's shared stats, and
 * SettingsActivityTest reuses visit and chapters.
 */
package cz.privotec.treecheck.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.ApiManager.Objects.Chapter;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.UserManager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StoryListActivityTest extends AppTest {

    /** Visits the trees as the user on the server, which earns the points of a level. */
    public static void visit(String uid, int... trees) {
        // Each id becomes one visit written straight into the server's store under a fixed device
        // name, so no app request or idling is involved; two ids give level 1 in the first test
        // below.
        for (int tree : trees) {
            JsonObject visit = new JsonObject();
            visit.addProperty("tree_id", tree);
            server.store.createVisit(uid, "test-device", visit);
        }
    }

    /** The list's rows once the chapters have come. */
    public static RecyclerView chapters(StoryListActivity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Rows only exist after the chapters arrive asynchronously; without this wait
        // findViewHolderForAdapterPosition would have no holder to return.
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the rows out
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        View view = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        // A hidden view, whether GONE itself or inside a hidden parent, gives null, so callers can
        // tell an absent label from an empty one with assertNull.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void reachedChapterOpensItsTextWithLinksLockedOneShowsRequirement() {
        String uid = FirebaseAuth.getInstance().signInLocalUser().getUid();
        visit(uid, 1, 2);
        Answer<UserStats> stats = new Answer<>();
        UserManager.getInstance().updateUserStats(true, stats);
        // Level 1 comes from the two visits recorded just above and is fetched before the list
        // opens.
        assertEquals(1, (int) stats.body().levelReached);

        StoryListActivity list = Robolectric.buildActivity(StoryListActivity.class).setup().get();
        RecyclerView rv = chapters(list);
        // Four rows: row 0 is the prologue, row 1 a reached chapter with its title, row 2 is
        // locked at level 2 and shows its requirement instead of a title, and row 3 shows only a
        // chapter label and no requirement.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Prologue", text(rv, 0, R.id.story_chapter_tv));
        assertEquals("The first leaf", text(rv, 1, R.id.story_title_tv));
        assertNull(text(rv, 2, R.id.story_title_tv));
        assertEquals("Reach level 2 to unlock this chapter.", text(rv, 2, R.id.requirement_tv));
        assertEquals("Chapter 3", text(rv, 3, R.id.none_active_story_chapter_tv));
        assertNull(text(rv, 3, R.id.requirement_tv));

        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Idling after the click on the locked row gives any queued start time to appear, so the
        // null check really proves nothing was started.
        idle();
        assertNull(shadowOf(list).peekNextStartedActivity());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The reached row starts its screen only after an asynchronous step, hence idleUntil
        // rather than a single idle.
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        StoryTextActivity story = startedFrom(list, StoryTextActivity.class);
        assertEquals("Story - 0", ((TextView) story.findViewById(R.id.app_toolbar_title)).getText().toString());
        TextView textView = story.findViewById(R.id.textView);
        String text = textView.getText().toString();
        assertTrue(text, text.startsWith("Prologue: The sleeping seed\n") && text.contains("Under the old oak"));
        // The story text must not end with a newline, even though the title line ends with one.
        assertFalse(text.endsWith("\n"));

        Spanned spanned = (Spanned) textView.getText();
        // Exactly one ClickableSpan must exist; clicking it must fire an ACTION_VIEW intent for
        // the linked page.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(textView);
        Intent browser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Quercus_robur", browser.getDataString());
    }

    @Test
    public void chapterIsReachedUpToTheUsersLevel() {
        Chapter second = new Chapter(2, "chapter 2", "Roots");
        // isReachedLvl compares against the level in UserManager's shared stats: with level 2,
        // chapter 2 is reached (2 ≤ 2) and chapter 3 is not (3 > 2), and both levels are reported
        // on the result.
        UserManager.getInstance().stats = new UserStats(null, null, 2, null, null);
        assertTrue(second.isReachedLvl().reached);
        Chapter.ChapterReached third = new Chapter(3, "chapter 3", "Crown").isReachedLvl();
        assertFalse(third.reached);
        assertEquals(2, (int) third.userLevel);
        assertEquals(3, (int) third.chapterLevel);

        // With a null level no chapter counts as reached, and userLevel stays null.
        UserManager.getInstance().stats = new UserStats(null, null, null, null, null);
        assertFalse(second.isReachedLvl().reached);
        assertNull(second.isReachedLvl().userLevel);
    }
}
