package cz.privotec.treecheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cz.privotec.treecheck.classes.helpers.TCConstants;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The host's part for the tests: the API server stand-in runs on a free loopback port and the app
 * is pointed at it; Retrofit answers on the main Looper as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test class in the JVM, and data added by one test stays
     * for the next.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Retrofit takes its Android platform, and so answers on the main thread, when this
            // property reads Dalvik; it must be set before Retrofit is first used.
            System.setProperty("java.vm.name", "Dalvik");
            // Port 0 lets the system pick a free port.
            server = ApiServer.start(0);
            // Must be set before the app first reads the server address.
            System.setProperty(TCConstants.SERVER_PROPERTY, server.url());
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main Looper until the condition holds (answers from the server come there). */
    public static void idleUntil(BooleanSupplier condition) {
        // Waits at most 10 s, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The short sleep lets background threads post their answers to the Looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs work posted just as the condition turned true.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Peeks first, so a wrong start fails without being taken off the queue.
        assertTrue("no start of " + type.getSimpleName(), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
