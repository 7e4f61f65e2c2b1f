/*
 * Drives the app from its launch intent under Robolectric. launch resolves the intent's component
 * to an Activity class, builds and sets it up, drains the main looper and prints the screen's
 * texts. The first-run test fakes a GPS fix and binds the analytics service before launching. It
 * then follows the splash's click into the next started activity. The later-run test presets the
 * splash flag and checks that the splash finishes at once and hands off to the main screen.
 */
package com.syteza.position.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.syteza.position.travel.activity.MainActivity;
import com.syteza.position.travel.activity.SplashActivity;
import com.syteza.xlog.AnalyticsService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a launcher does and prints what each screen shows; the README's start
 * command runs this class.
 */
public class AppStartTest extends AppTestCase {

    private Activity launch(Intent intent) throws Exception {
        // Class.forName on the component name lets one helper start whichever activity an intent
        // names, the launcher entry or the one the splash fired; asSubclass fails fast if the
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println(describe(activity));
        return activity;
    }

    @Test
    public void firstRunGoesThroughSplashToMainScreen() throws Exception {
        // Bound before the splash starts, so analytics calls made on the way have a service to
        // reach; what it received is only printed, never asserted.
        AnalyticsService analytics = bindAnalytics();
        Location real = new Location(LocationManager.GPS_PROVIDER);
        real.setLatitude(39.9163);
        real.setLongitude(116.3972);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, real);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity splash = launch(launcher);
        assertTrue(splash instanceof SplashActivity);
        splash.findViewById(R.id.start_text).performClick();
        // The click itself must write splash_done to app_init; the later-run test relies on the
        // same flag.
        assertTrue(app.getSharedPreferences("app_init", 0).getBoolean("splash_done", false));

        // The intent the splash fired is built as a real activity, so the main screen goes through
        // its full setup.
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        TextView address = main.findViewById(R.id.location_text);
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_layout).getVisibility());
        assertEquals("北京市东城区景山前街4号", address.getText().toString());
        System.out.println("analytics app received: " + analytics.getReceived());
    }

    @Test
    public void laterRunsGoStraightToMainScreen() throws Exception {
        // commit writes synchronously, so the flag is stored before setup runs the splash.
        app.getSharedPreferences("app_init", 0).edit().putBoolean("splash_done", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        // With no click, the splash must decide during setup that the flag skips it, finish itself
        // and start the main screen.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
