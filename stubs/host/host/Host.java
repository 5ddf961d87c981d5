// Host part: drives the app as the device would under Robolectric, for the start command and the
// tests: the replacement servers, the main looper that the app's worker threads post to, and the
// activities that the app starts.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {

    private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

    private Host() {
    }

    public static void startServers() {
        try {
            NewsServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that the launcher sends: the activity that the manifest names as launcher. */
    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the app started last, waiting for one; it is taken off the list. */
    public static Intent nextStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes the activity with the intent (null: a plain one). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPEN.add(controller);
        return controller.setup().get();
    }

    /** Leaves every activity started here, as leaving the app does: paused, stopped, destroyed. */
    public static void leaveAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        OPEN.clear();
    }
}
