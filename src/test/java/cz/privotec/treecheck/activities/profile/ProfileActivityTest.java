/*
 * Tests the profile screen: the stats it shows for a signed-in user, renaming through the name
 * screen, and the error shown when no one is signed in. profileOf prepares a user whose Firestore
 * document holds uid, username and isAnonym, records visits to the given trees, and opens the
 * profile from MainActivity. The rename test relies on the uid field to find that same document
 * afterwards.
 */
package cz.privotec.treecheck.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.login.UserNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivityTest extends AppTest {

    /** Signs a user with a Firestore profile in, visits the trees and opens the profile from the launcher. */
    private static ProfileActivity profileOf(String name, int... trees) {
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("username", name);
        profile.put("isAnonym", false);
        // These field names matter, because the rename test later finds this document by its uid
        // field.
        FirebaseFirestore.getInstance().collection("users").add(profile);
        // Records visits to the given tree ids for this user, which the profile's level, trophies
        // and herbarium count are built from.
        StoryListActivityTest.visit(user.getUid(), trees);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Once idle, the launcher has started the map; taking that intent off the queue leaves the
        // profile as the next started activity.
        shadowOf(main).getNextStartedActivity(); // the map, which the launcher opens
        ProfileActivity.show(main);
        // show does not start the profile at once, so the test waits until an activity has been
        // started.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return startedFrom(main, ProfileActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each child of trophies_ll is a row LinearLayout, so the trophies are the cells summed over
     * all rows.
     */
    private static int trophies(ProfileActivity profile) {
        LinearLayout rows = profile.findViewById(R.id.trophies_ll);
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) count += ((LinearLayout) rows.getChildAt(i)).getChildCount();
        return count;
    }

    @Test
    public void profileShowsStatsAndNameWhichTheNameScreenSaves() {
        // Two visited trees give this user a level, trophies, a herbarium count and a story
        // chapter, all checked below.
        ProfileActivity profile = profileOf("Alice", 1, 2);
        assertEquals("Alice", text(profile, R.id.username_tv));
        assertEquals("Level 1", text(profile, R.id.level_tv));
        assertEquals(1, trophies(profile));
        assertEquals("Herbarium: 2 of 15 genera", text(profile, R.id.catalog_tv));
        assertEquals("Story: 1 chapter unlocked", text(profile, R.id.lock_story_tv));

        profile.findViewById(R.id.username_tv).performClick();
        // Clicking the name starts the name screen for a result; peek leaves it queued, so it can
        // be taken at 218.
        Intent nameIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        UserNameActivity names = (UserNameActivity) Robolectric.buildActivity(UserNameActivity.class, nameIntent).setup().get();
        assertEquals("Alice", text(names, R.id.username_et));
        ((EditText) names.findViewById(R.id.username_et)).setText("Alicia");
        // Turns on the anonymous option, so after saving the profile shows "Anonymous" and not the
        // new name.
        names.findViewById(R.id.anonym_ll).performClick();
        names.findViewById(R.id.continue_btn).performClick();
        idle();
        // Robolectric does not carry results between activities that were built separately, so the
        // name screen's result is passed to the profile by hand.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        assertEquals("Anonymous", text(profile, R.id.username_tv));
        // The trophy count stays at 1 after the rename.
        assertEquals(1, trophies(profile));
        // Looks up the user's Firestore document by uid, which the name screen updated with both
        // the typed name and the anonymous flag.
        Map<String, Object> saved = FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("uid", FirebaseAuth.getInstance().getCurrentUser().getUid()).get().getResult().getDocuments().get(0).getData();
        assertEquals("Alicia", saved.get("username"));
        assertEquals(true, saved.get("isAnonym"));

        // The story line opens the story list.
        profile.findViewById(R.id.lock_story_tv).performClick();
        startedFrom(profile, StoryListActivity.class);
    }

    @Test
    public void notSignedInShowsError() {
        FirebaseAuth.getInstance().signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user signed in, the launcher opens the sign-in screen; that intent is taken off
        // the queue so the check at 238 only sees what show starts.
        shadowOf(main).getNextStartedActivity(); // the sign-in screen
        ProfileActivity.show(main);
        idle();
        assertEquals("Sign in to see your profile.", ShadowToast.getTextOfLatestToast());
        // show only shows the error toast, and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
