/*
 * Checks the analytics client against an AnalyticsService that records every message it receives
 * as a line of text. Until a service is bound nothing is sent and calls return -1. Once bound, the
 * first line is the app registration, and later lines are events, screen resume and pause, and
 * finally the unregistration on destroy. Most tests bind through bindAnalytics; one binds by hand
 * so it can disable categories and events first.
 */
package com.syteza.xlog.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.activity.MainActivity;
import com.syteza.position.travel.activity.SettingActivity;
import com.syteza.xlog.AnalyticsService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AnalyticsTest extends AppTestCase {
    /**
     * The instance from getInstance; the tests show its calls return -1 whenever nothing is sent.
     */
    private final ExAnalyticsTracker tracker = ExAnalyticsTracker.getInstance();

    /**
     * Waits until at least count lines have arrived, then returns the whole list, which may hold
     * more.
     */
    private List<String> awaitReceived(AnalyticsService service, int count) {
        await(() -> service.getReceived().size() >= count);
        return service.getReceived();
    }

    @Test
    public void callsBeforeServiceConnectsReturnMinusOneAndSendNothing() {
        assertEquals(-1, tracker.trackEvent("POSITIONTRAVEL", "travel_on", null, 0));
        assertEquals(-1, tracker.trackEvent("POSITIONTRAVEL", "travel_on", null, 0, new ParamMap()));
        assertEquals(-1, tracker.trackResume(app));
        assertEquals(-1, tracker.trackPause(app));
        XuiUtils.trackXlog("travel_off", "from", "applictaion");

        AnalyticsService service = bindAnalytics();
        XuiUtils.trackXlog("add_shortcut");
        List<String> received = awaitReceived(service, 2);
        assertTrue(received.get(0), received.get(0).startsWith("registerApp "));
        assertEquals("trackEvent POSITIONTRAVEL add_shortcut", received.get(1));
    }

    @Test
    public void travelOnAndOffReachServiceWithParameters() {
        Location real = new Location(LocationManager.GPS_PROVIDER);
        real.setLatitude(39.9163);
        real.setLongitude(116.3972);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, real);
        AnalyticsService service = bindAnalytics();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.travel_bt).performClick();
        main.findViewById(R.id.travel_bt).performClick();
        List<String> received = awaitReceived(service, 3);
        assertEquals("trackEvent POSITIONTRAVEL travel_on location=39.9163, 116.3972",
                received.get(1));
        assertEquals("trackEvent POSITIONTRAVEL travel_off from=applictaion", received.get(2));
    }

    @Test
    public void disabledCategoryOrEventIsNotSent() {
        AnalyticsService service = new AnalyticsService();
        // A disabled key is either "category-event" or a whole category. The service is bound by
        // hand to the intent that initXlog binds.
        service.disable("POSITIONTRAVEL-travel_off");
        service.disable("OTHER");
        Intent intent = new Intent("com.syteza.xlog.StartService").setPackage("com.syteza.xlog");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.syteza.xlog", AnalyticsService.class.getName()), service);
        XuiUtils.initXlog(app);
        idle();

        // Disabled events return -1 and never reach the service; only travel_on arrives after the
        // registration.
        assertEquals(-1, tracker.trackEvent("POSITIONTRAVEL", "travel_off", null, 0));
        assertEquals(-1, tracker.trackEvent("OTHER", "travel_on", null, 0));
        XuiUtils.trackXlog("travel_off", "from", "applictaion");
        XuiUtils.trackXlog("travel_on");
        assertEquals("trackEvent POSITIONTRAVEL travel_on", awaitReceived(service, 2).get(1));
    }

    @Test
    public void resumeAndPauseSendScreenNameAndDestroyUnregisters() {
        AnalyticsService service = bindAnalytics();
        // get() without setup leaves the screen unresumed, so only the direct calls below are
        // tracked. Each returns 0 when sent and names the activity class.
        Activity screen = Robolectric.buildActivity(SettingActivity.class).get();
        assertEquals(0, tracker.trackResume(screen));
        assertEquals(0, tracker.trackPause(screen));
        awaitReceived(service, 3);
        XuiUtils.destroyXlog(app);
        List<String> received = service.getReceived();
        assertEquals(List.of("trackResume SettingActivity", "trackPause SettingActivity"),
                received.subList(1, 3));
        assertTrue(received.get(3), received.get(3).startsWith("unregisterApp "));
        assertEquals(-1, tracker.trackEvent("POSITIONTRAVEL", "travel_on", null, 0));
    }
}
