/*
 * Walks the app from its launcher like a user, for a bounded number of steps. The stack shown
 * holds the open activities, and the stack intents holds the intent that opened each one after the
 * launcher. With both, every finished screen can hand its result back to the screen below it.
 * Permission dialogs are granted, and the sign-in and user name screens get their clicks and text.
 * Once nothing new is started, any map tutorial is tapped through and time is given for loads.
 * print and collectTexts read the visible texts from the view tree, and screenshot renders the
 * decor view into a bitmap.
 */
package cz.privotec.treecheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.StandInSignInActivity;

import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.login.UserNameActivity;
import cz.privotec.treecheck.activities.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as a device would, with Robolectric as the host and the API server stand-in
 * running: launches MainActivity, opens each activity that the app starts, acts as the user on
 * the stand-in sign-in screen and the user name screen, prints the screen reached with its
 * visible texts and saves a screenshot to target/app-start.png. Run with the README's start
 * command; it is not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host's location: the device stands in the seed's area
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.1942);
        here.setLongitude(16.6089);
        shadowOf((LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // shown and intents are pushed together for every opened activity, and the launcher has no
        // intent. Popping both therefore pairs a finished screen with the intent its opener used.
        Deque<Activity> shown = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        shown.push(launcher);
        idle();
        // At most ten starts or permission dialogs are followed, so screens that keep starting
        // each other cannot loop forever.
        for (int step = 0; step < 10; step++) {
            Activity current = shown.peek();
            ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
            // Nothing new was started for a result, so the walk ends on the current screen.
            if (forResult == null) {
                break;
            }
            // An intent without a component is treated as the system's permission request rather
            // than an app screen.
            if (forResult.intent.getComponent() == null) {
                // the system's permission dialog: the user allows
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and zero equals PackageManager.PERMISSION_GRANTED,
                // so every requested permission reads as granted.
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
                idle();
            } else {
                // setup runs create, start and resume, so the screen is on show before its texts
                // are printed.
                Activity opened = Robolectric.buildActivity(activityClass(forResult.intent), forResult.intent).setup().get();
                idle();
                print(opened);
                if (opened instanceof StandInSignInActivity) {
                    ((ViewGroup) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
                } else if (opened instanceof UserNameActivity) {
                    ((EditText) opened.findViewById(R.id.username_et)).setText("Guest");
                    opened.findViewById(R.id.continue_btn).performClick();
                    // The name screen finishes only after later Looper work, so this waits for
                    // that, up to idleUntil's ten-second limit.
                    idleUntil(opened::isFinishing);
                }
                shown.push(opened);
                intents.push(forResult.intent);
            }
            // Unwinds each finished screen and delivers its result code and intent to the one
            // beneath. The launcher is never popped, so shown is never empty and peek stays valid.
            while (shown.size() > 1 && shown.peek().isFinishing()) {
                Activity done = shown.pop();
                shadowOf(shown.peek()).receiveResult(intents.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                idle();
            }
        }
        Activity current = shown.peek();
        if (current instanceof MapActivity) {
            // the first visit's tutorial: the user taps through its steps, then the trees load
            for (int tap = 0; tap < 5; tap++) {
                // Each tutorial step's overlay must exist before it is tapped. The tap goes to the
                // container's parent, which advances the steps.
                idleUntil(() -> current.findViewById(R.id.container_Ll) != null);
                ((View) current.findViewById(R.id.container_Ll).getParent()).performClick();
                idle();
            }
        }
        // Sixty rounds of 50 ms give about three seconds of real time for server answers and map
        // loads to reach the main Looper.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            idle();
        }
        print(current);
        screenshot(current, new File("target/app-start.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast assumes the component names an Activity subclass, and Class.forName throws if
        // the class cannot be found.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are printed in brackets to set them apart from plain texts. EditText is a
            // TextView too, so typed text is printed as well.
            texts.append("\n  ").append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
