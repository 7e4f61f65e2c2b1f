/*
 * Checks the background service that reports the travel place as the GPS position. Before each
 * test a real fix is set as the last known location, the service is created from the start request
 * the application made, and it is destroyed after the test. Tests change the stored travel
 * settings through Utils and then inspect the location manager, the window manager or the
 * notification manager, mostly by waiting with await. The floating control depends on the
 * foreground app taken from the running-task list, the uid-based travel-app mark, the all-apps
 * state and the control switch.
 */
package com.syteza.position.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;

import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelLocation;
import com.syteza.position.travel.manager.MyWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

public class FloatWindowServiceTest extends AppTestCase {
    // the real fix (故宫博物院) and the travel place (上海站)
    private static final double[] REAL = {39.9163, 116.3972};
    private static final double[] PLACE = {31.2497, 121.4559};

    private LocationManager locationManager;
    /**
     * Built in startServiceAsHost and destroyed in destroyService around every test.
     */
    private ServiceController<FloatWindowService> service;

    @Before
    public void startServiceAsHost() {
        locationManager = app.getSystemService(LocationManager.class);
        // The last known fix is set to REAL before the service starts, so REAL is the position
        // that must come back when travelling stops.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(REAL));
        // The start request is the first one the application issued with an explicit component,
        // and the assertion checks that it names this service.
        Intent started = shadowOf(app).getAllStartedServices().stream() // by PositionTravelApp
                .filter(intent -> intent.getComponent() != null).findFirst().get();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(FloatWindowService.class, started).create()
                .startCommand(0, 1);
    }

    @After
    public void destroyService() {
        service.destroy();
    }

    private static Location location(double[] at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        return location;
    }

    private void travelAt(double[] at) {
        // Stores the place, sets it as the move location, and switches travelling on. The tests
        // then wait for the pushed position instead of asserting at once.
        TravelLocation place = new TravelLocation();
        place.setLocation(location(at));
        Utils.saveLocation(app, place);
        Utils.saveMoveLocation(app, place.getLocation(), true);
        Utils.setTravelState(app, true);
    }

    private boolean gpsAt(double lat, double lng) {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Compares the provider's last known location to within 1e-9 degrees; having no fix counts
        // as a mismatch.
        return gps != null && Math.abs(gps.getLatitude() - lat) < 1e-9
                && Math.abs(gps.getLongitude() - lng) < 1e-9;
    }

    private void installApp(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void topApp(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single task whose top activity lies in the package makes that package the foreground
        // app.
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    private void controlOn() {
        // Both settings are turned on here; later only setControllShow is flipped to hide and show
        // the control.
        Utils.setControllSpShow(app);
        Utils.setControllShow(app, true);
    }

    private CharSequence notificationText() {
        // Reads the first posted notification; get(0) expects the service's notification to be
        // first.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private PendingIntent notificationButton() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).actions[0].actionIntent;
    }

    @Test
    public void gpsReportsTravelPlaceWhileOnAndRealPositionWhenOff() {
        travelAt(PLACE);
        await(() -> gpsAt(PLACE[0], PLACE[1]));

        Utils.setTravelState(app, false);
        // Turning travel off restores the real fix at once, so this is asserted without waiting.
        assertTrue(gpsAt(REAL[0], REAL[1]));
    }

    @Test
    public void floatingControlShowsOnlyWhileTravellingOverTravelAppsOrWithAllApps() {
        installApp("com.example.walk", 10123);
        installApp("com.example.other", 10124);
        Utils.setTravelApp(app, 10123, true);
        controlOn();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        travelAt(PLACE); // no task known: no control, and the pushes go on
        await(() -> gpsAt(PLACE[0], PLACE[1]));
        // Moving the stored place to REAL while no task is known shows that the pushes keep
        // running.
        Utils.saveMoveLocation(app, location(REAL), true);
        await(() -> gpsAt(REAL[0], REAL[1]));
        assertFalse(MyWindowManager.isWindowShowing());

        // A foreground app that is not marked keeps the control hidden, while the walk app, marked
        // through uid 10123 above, shows it.
        topApp("com.example.other");
        await(() -> !MyWindowManager.isWindowShowing());

        topApp("com.example.walk");
        await(MyWindowManager::isWindowShowing);

        topApp("com.example.other");
        await(() -> !MyWindowManager.isWindowShowing());
        // The all-apps state shows the control even over an app that is not marked.
        Utils.setAbsLocationState(app, true);
        await(MyWindowManager::isWindowShowing);

        Utils.setControllShow(app, false); // MainActivity's show_control_view
        // These switch and travel flips take effect at once and are asserted without waiting.
        assertFalse(MyWindowManager.isWindowShowing());
        Utils.setControllShow(app, true);
        assertTrue(MyWindowManager.isWindowShowing());
        Utils.setTravelState(app, false);
        assertFalse(MyWindowManager.isWindowShowing());
    }

    @Test
    public void screenOnResumesThePushesStoppedAtScreenOff() {
        travelAt(PLACE);
        await(() -> gpsAt(PLACE[0], PLACE[1]));

        // Screen off stops the pushes. The place stored while the screen is off is reported only
        // after screen on, which shows the pushes restart from the stored state.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Utils.saveMoveLocation(app, location(REAL), true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        await(() -> gpsAt(REAL[0], REAL[1]));
        assertTrue(Utils.isTraveling(app));
    }

    @Test
    public void floatingControlButtonsMoveReportedPlaceBySpeed() {
        // Speed 0.01 together with the all-apps state lets the control show with no task set up.
        Utils.saveMoveSpeed(app, 0.01f);
        Utils.setAbsLocationState(app, true);
        controlOn();
        travelAt(PLACE);
        await(MyWindowManager::isWindowShowing);

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The control is the first view added to the window manager.
        View control = windows.getViews().get(0);
        control.findViewById(R.id.up).performClick();
        control.findViewById(R.id.right).performClick();

        // Each press moves one step: up adds the speed to the latitude and right adds it to the
        // longitude, so 31.2497 and 121.4559 become about 31.2597 and 121.4659. The step is read
        // back as stored.
        float step = Utils.getMoveSpeed(app);
        await(() -> gpsAt(PLACE[0] + step, PLACE[1] + step));
    }

    @Test
    public void notificationShowsStateAndItsButtonTogglesTravel() throws Exception {
        travelAt(PLACE);
        assertEquals(app.getString(R.string.notify_msg_text), notificationText());

        // The notification's first action toggles travelling either way, and the text follows the
        // new state.
        notificationButton().send();
        idle();
        assertFalse(Utils.isTraveling(app));
        assertEquals(app.getString(R.string.notify_stop_msg_text), notificationText());

        notificationButton().send();
        idle();
        assertTrue(Utils.isTraveling(app));
        assertEquals(app.getString(R.string.notify_msg_text), notificationText());
    }
}
