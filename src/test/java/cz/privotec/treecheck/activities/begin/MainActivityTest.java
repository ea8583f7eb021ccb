/*
 * Follows sign-in from the launcher screen. MainActivity starts the sign-in screen for a result,
 * and the tests build that screen themselves and hand its result back through finishInto. They
 * then check what comes next. A new user gets the user name screen, which writes a profile to the
 * Firestore users collection. A user who already has a profile goes straight to the map, and a
 * cancelled sign-in shows an error. The push token and the public name are checked in the server's
 * store, waiting on the main Looper until they arrive.
 */
package cz.privotec.treecheck.activities.begin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.login.UserNameActivity;
import cz.privotec.treecheck.activities.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends AppTest {

    private static List<DocumentSnapshot> profiles(String uid) {
        // getResult is read without waiting, so this relies on the query task having completed by
        // the time get() returns.
        return FirebaseFirestore.getInstance().collection("users").whereEqualTo("uid", uid).get().getResult().getDocuments();
    }

    /** Returns the sign-in screen's result to the launcher as the framework does. */
    private static void finishInto(Activity launcher, Activity started) {
        // Taking the pending start removes it and gives back the intent the launcher used, so the
        // result reaches the right request. It also leaves the next start free to be read.
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    @Test
    public void newAnonymousUserSignsInAndChoosesNameThroughNameScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signInIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(StandInSignInActivity.class, signInIntent).setup().get();
        ((LinearLayout) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The first button on the sign-in screen signs in and sets RESULT_OK before the result is
        // passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        finishInto(main, signIn);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        UserNameActivity nameScreen = (UserNameActivity) Robolectric.buildActivity(UserNameActivity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        EditText name = nameScreen.findViewById(R.id.username_et);
        Button next = nameScreen.findViewById(R.id.continue_btn);
        name.setText("Al");
        next.performClick();
        // "Al" has two characters, below the three-character minimum, so a toast is shown and no
        // profile is written.
        assertEquals("The user name must have at least 3 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, profiles(user.getUid()).size());

        name.setText("Alice");
        // Tapping the anonym row makes the saved profile anonymous while keeping the chosen name
        // Alice.
        nameScreen.findViewById(R.id.anonym_ll).performClick();
        next.performClick();
        idle();
        assertTrue(nameScreen.isFinishing());
        Map<String, Object> profile = profiles(user.getUid()).get(0).getData();
        assertEquals("Alice", profile.get("username"));
        assertEquals(true, profile.get("isAnonym"));

        finishInto(main, nameScreen);
        // the server gets the name others see
        idleUntil(() -> "Anonymous".equals(server.store.userName(user.getUid())));
        // With the name chosen, the launcher starts the map and finishes itself.
        assertEquals(MapActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // the push token is requested after sign-in and sent for this user and device
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        idleUntil(() -> token.equals(server.store.token(user.getUid(), TCApplication.mInstance.getUniqueUserKey())));
    }

    @Test
    public void returningUserSkipsNameScreen() {
        // The user signs in and gets a profile before MainActivity starts, so the launcher finds a
        // returning user.
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("username", "Bob");
        profile.put("isAnonym", false);
        FirebaseFirestore.getInstance().collection("users").add(profile);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile lookup answers through the main Looper, so the map start is recorded only
        // after this idle.
        idle();
        assertEquals(MapActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // the push token is requested after sign-in and sent for this user and device
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        idleUntil(() -> token.equals(server.store.token(user.getUid(), TCApplication.mInstance.getUniqueUserKey())));
    }

    @Test
    public void cancelledSignInShowsError() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signInIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(StandInSignInActivity.class, signInIntent).setup().get();
        // Pressing back ends the sign-in screen without signing in, and its result goes back to
        // the launcher.
        signIn.onBackPressed();
        finishInto(main, signIn);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Signing in failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // The sign-in button stays visible so the user can try again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in_btn).getVisibility());
    }
}
