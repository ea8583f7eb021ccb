package cz.privotec.treecheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.StandInSignInActivity;

import cz.privotec.treecheck.activities.begin.MainActivity;
import cz.privotec.treecheck.activities.login.UserNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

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
        Activity current = launcher;
        idle();
        for (int step = 0; step < 10; step++) {
            ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
            if (forResult == null) {
                break;
            }
            Activity opened = Robolectric.buildActivity(activityClass(forResult.intent), forResult.intent).setup().get();
            idle();
            print(opened);
            if (opened instanceof StandInSignInActivity) {
                ((ViewGroup) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
            } else if (opened instanceof UserNameActivity) {
                ((EditText) opened.findViewById(R.id.username_et)).setText("Guest");
                opened.findViewById(R.id.continue_btn).performClick();
                idleUntil(opened::isFinishing);
            }
            if (!opened.isFinishing()) {
                current = opened;
                continue;
            }
            shadowOf(current).receiveResult(forResult.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
            idle();
        }
        Thread.sleep(500);
        idle();
        print(current);
        screenshot(current, new File("target/app-start.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
