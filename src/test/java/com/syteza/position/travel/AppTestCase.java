/*
 * Shared base for the app's Robolectric tests. The custom runner clears app singletons, and
 * setUpApp takes the per-test Application and makes AsyncTasks run on the calling thread. The
 * helpers drain the main looper, poll for conditions met on other threads, bind the analytics
 * service and dump the visible texts of a screen. Tests call idle() after anything that posts to
 * the main looper, because that looper does not advance on its own.
 */
package com.syteza.position.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.syteza.xlog.AnalyticsService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app as its manifest starts it (PositionTravelApp), with AsyncTasks
 * run in place.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowTestProviderLocationManager.class)
public abstract class AppTestCase {
    protected PositionTravelApp app;

    @Before
    public void setUpApp() {
        app = (PositionTravelApp) RuntimeEnvironment.getApplication();
        // With Runnable::run as the executor, background work completes inside execute(); results
        // posted back to the main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }


    /** Runs what is due on the main looper, the map and search answers included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for work on other threads (the tracker, the GPS timer). */
    protected static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time because other threads run in real time while the
        // paused main looper only moves when drained.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each poll also drains the main looper, since the awaited thread may post its result
            // there.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed and
                // polling on.
                throw new AssertionError(e);
            }
        }
    }

    /** Binds the analytics app's stand-in as the host would, and starts the SDK again on it. */
    protected AnalyticsService bindAnalytics() {
        AnalyticsService service = new AnalyticsService();
        Intent intent = new Intent("com.syteza.xlog.StartService").setPackage("com.syteza.xlog");
        // Registers service as what binding to this explicit intent yields, so a bindService for
        // it connects in process.
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.syteza.xlog", AnalyticsService.class.getName()), service);
        // Initialisation must come after the registration above so the SDK's bind finds the
        // service; idle() then delivers the connection callback.
        XuiUtils.initXlog(app);
        idle();
        return service;
    }

    /** The texts a screen shows, top to bottom. */
    protected static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName() + ":");
        describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        // Returning here skips the whole subtree, since children of a hidden view are not shown
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, e.g. a screen holding one TextView "Hi" and an empty one
        // describes as "MainActivity: [Hi]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so the output follows the layout's order.
                describe(group.getChildAt(i), text);
            }
        }
    }
}
