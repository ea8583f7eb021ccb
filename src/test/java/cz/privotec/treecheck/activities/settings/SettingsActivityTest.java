/*
 * Robolectric tests for the settings screen. Switching language must change the app's default
 * language, re-title an already open StoryListActivity and the settings labels, and make newly
 * opened chapters load in that language. Signing out and deleting the account must both clear the
 * current user and restart at MainActivity in a fresh task, which then starts sign-in for a
 * result. Deletion must also remove the user's Firestore profile and device documents and leave
 * zero points on the server. StoryListActivityTest's visit and chapters helpers are reused.
 */
package cz.privotec.treecheck.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.profile.StoryListActivity;
import cz.privotec.treecheck.activities.profile.StoryListActivityTest;
import cz.privotec.treecheck.activities.profile.StoryTextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SettingsActivityTest extends AppTest {

    private static int documents(String collection, String uid) {
        // Counts the documents in a collection whose uid field matches; getResult is read directly
        // on the returned task, without waiting on it.
        return FirebaseFirestore.getInstance().collection(collection).whereEqualTo("uid", uid).get().getResult().getDocuments().size();
    }

    /** Settings opened the launcher in place of every screen, and the launcher asks to sign in. */
    private static void startedAgain(SettingsActivity settings) {
        // Both NEW_TASK and CLEAR_TASK must be set; masking the flags lets other flags be present
        // too.
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        MainActivity main = startedFrom(settings, MainActivity.class);
        assertEquals(StandInSignInActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void languageChoiceRefreshesOpenScreenAndChaptersFollowIt() {
        // Level 0 is placed in UserManager's shared stats before the list opens.
        UserManager.getInstance().stats = new UserStats(null, null, 0, null, null);
        StoryListActivity open = Robolectric.buildActivity(StoryListActivity.class).setup().get();
        TextView openTitle = open.findViewById(R.id.app_toolbar_title);
        // Blanking the open title means the later Czech text can only come from the language
        // change rewriting it.
        openTitle.setText("");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup languages = settings.findViewById(R.id.language_rg);
        // English is the checked language at the start.
        assertEquals(R.id.language_en_rb, languages.getCheckedRadioButtonId());

        // After idling, the default language must be "cs", and both the open list's title and the
        // settings labels must read in Czech.
        settings.findViewById(R.id.language_cs_rb).performClick();
        idle();
        assertEquals("cs", TCApplication.mInstance.defaultTCLanguage());
        assertEquals("Příběh", openTitle.getText().toString());
        assertEquals("Jazyk", ((TextView) settings.findViewById(R.id.language_tv)).getText().toString());

        // A list opened after the switch loads Czech chapter titles, and the text opened from its
        // first row is Czech too.
        StoryListActivity list = Robolectric.buildActivity(StoryListActivity.class).setup().get();
        View first = StoryListActivityTest.chapters(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Spící semínko", ((TextView) first.findViewById(R.id.story_title_tv)).getText().toString());
        first.performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        String text = ((TextView) startedFrom(list, StoryTextActivity.class).findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.contains("Pod starým dubem"));

        // Switching back to English re-titles the same open screens again.
        settings.findViewById(R.id.language_en_rb).performClick();
        idle();
        assertEquals("Story", openTitle.getText().toString());
        assertEquals("Language", ((TextView) settings.findViewById(R.id.language_tv)).getText().toString());
    }

    @Test
    public void signOutStartsAgain() {
        FirebaseAuth.getInstance().signInLocalUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        // Sign-out clears the current user at once, before the restart is checked.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        startedAgain(settings);
    }

    @Test
    public void deleteAccountRemovesProfileDevicesAndServerDataThenStartsAgain() {
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        // A profile document, a device document and one server visit are seeded for this uid, so
        // deletion has something to remove in each place.
        FirebaseFirestore.getInstance().collection("users").add(Map.of("uid", user.getUid(), "username", "Dana", "isAnonym", false));
        FirebaseFirestore.getInstance().collection("devices").add(Map.of("uid", user.getUid(), "device_id", "d1"));
        StoryListActivityTest.visit(user.getUid(), 3);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.delete_account_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the confirm dialog's positive button starts the deletion, which completes
        // asynchronously; the settings screen finishing marks its end.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);

        assertEquals(0, documents("users", user.getUid()));
        assertEquals(0, documents("devices", user.getUid()));
        // The server's stats for the user must read zero points afterwards.
        assertEquals(0, server.store.userStats(user.getUid()).get("points"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        startedAgain(settings);
    }
}
