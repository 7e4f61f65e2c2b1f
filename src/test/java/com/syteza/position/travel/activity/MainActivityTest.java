/*
 * Tests the main map screen, with the GPS last known location set to PALACE before each test.
 * start builds the activity and idles, the small helpers drive or read the map and views, and
 * travelAt stores a place as an active travel. The tests cover centring on the real fix and
 * geocoding the centre, the zoom and my-location buttons, and starting and stopping travel. They
 * also cover travelling to the last place, restoring it on restart, moving travel to a new centre,
 * the travel-apps row and the control view's first-use dialog.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelLocation;
import com.syteza.position.travel.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainActivityTest extends AppTestCase {
    // 故宫博物院 (the real fix) and 上海站, both in the stand-in's place table
    private static final double[] PALACE = {39.9163, 116.3972};
    private static final double[] STATION = {31.2497, 121.4559};
    private static final String PALACE_ADDRESS = "北京市东城区景山前街4号";

    @Before
    public void setRealFix() {
        // Every test starts from this fix; the map centres on it at start and the my-location
        // button returns to it.
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(PALACE));
    }

    private static Location location(double[] at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        return location;
    }

    /**
     * Saves the place, records it as the move location and turns travel on, so a MainActivity
     * started afterwards begins already travelling there.
     */
    private void travelAt(double[] at, String secondAddress, String address) {
        TravelLocation place = new TravelLocation();
        place.setLocation(location(at));
        place.setAddress(address);
        place.setSecondAddress(secondAddress);
        Utils.saveLocation(app, place);
        Utils.saveMoveLocation(app, place.getLocation(), true);
        Utils.setTravelState(app, true);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() delivers the map's and the address lookup's posted answers before the test reads
        // the screen.
        idle();
        return main;
    }

    private static BaiduMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.mapview)).getMap();
    }

    private static void pan(Activity main, double lat, double lng) {
        // Setting the map status directly plays the part of a user pan; idle() lets the screen
        // react to the new centre.
        map(main).setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(lat, lng)).build()));
        idle();
    }

    private static void click(Activity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static double[] centre(Activity main) {
        LatLng target = map(main).getMapStatus().target;
        return new double[] {target.latitude, target.longitude};
    }

    private static double[] dot(Activity main) {
        // The location layer's data, i.e. where the my-location dot is drawn, which can differ
        // from the map centre.
        MyLocationData dot = map(main).getLocationData();
        return new double[] {dot.latitude, dot.longitude};
    }

    private double[] saved() {
        Location saved = Utils.getLocation(app).getLocation();
        return new double[] {saved.getLatitude(), saved.getLongitude()};
    }

    @Test
    public void mapShowsRealPositionAndAddressOfCentre() {
        MainActivity main = start();

        assertArrayEquals(PALACE, centre(main), 1e-9);
        assertArrayEquals(PALACE, dot(main), 1e-9);
        assertEquals(PALACE_ADDRESS, text(main, R.id.location_text));

        // With no place found the address text shows unknown_location, while the address layout
        // stays visible.
        pan(main, 0, -30); // the Atlantic: no place within reach
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_layout).getVisibility());
        assertEquals(app.getString(R.string.unknown_location), text(main, R.id.location_text));

        // travel there is saved without the palace's address
        click(main, R.id.travel_bt);
        // With no address found the place is saved with formatted coordinates: latitude 0.0 as the
        // address and longitude -30.0 as the second address.
        TravelLocation place = Utils.getLocation(app);
        assertEquals(app.getString(R.string.latitude_text, 0.0), place.getAddress());
        assertEquals(app.getString(R.string.longitude_text, -30.0), place.getSecondAddress());
    }

    @Test
    public void zoomButtonsStepOneLevelAndMyLocationRecentres() {
        MainActivity main = start();
        BaiduMap map = map(main);
        // Zoom is a float; one step up and two down must land exactly one level below, hence a
        // delta of 0.
        float zoom = map.getMapStatus().zoom;

        click(main, R.id.zoom_up);
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
        click(main, R.id.zoom_down);
        click(main, R.id.zoom_down);
        assertEquals(zoom - 1, map.getMapStatus().zoom, 0);

        pan(main, STATION[0], STATION[1]);
        click(main, R.id.my_location_bt);
        // my_location_bt recentres on the GPS fix, not on the panned point.
        assertArrayEquals(PALACE, centre(main), 1e-9);
    }

    @Test
    public void travelButtonTravelsAtCentreAndStops() {
        MainActivity main = start();

        click(main, R.id.travel_bt);
        assertTrue(Utils.isTraveling(app));
        assertArrayEquals(PALACE, saved(), 1e-9);
        TravelLocation place = Utils.getLocation(app);
        // The found address is split in two parts; joined, second address then address, they must
        // give the full address.
        assertEquals(PALACE_ADDRESS, place.getSecondAddress() + place.getAddress());
        assertEquals(app.getString(R.string.stop_travel), text(main, R.id.travel_bt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.show_control_view).getVisibility());
        // The control view and the travel-apps row are shown only while travelling.
        assertEquals(View.VISIBLE, main.findViewById(R.id.travel_app_layout).getVisibility());

        click(main, R.id.travel_bt);
        assertFalse(Utils.isTraveling(app));
        assertEquals(app.getString(R.string.travel), text(main, R.id.travel_bt));
        assertEquals(View.GONE, main.findViewById(R.id.show_control_view).getVisibility());
        // After stopping, last_location offers the address just used, formatted through
        // travel_last_deti.
        assertEquals(app.getString(R.string.travel_last_deti, PALACE_ADDRESS),
                text(main, R.id.last_location));
    }

    @Test
    public void travelLastTravelsAgainAndRestartShowsSavedPlace() {
        travelAt(STATION, "上海市", "静安区秣陵路303号");
        // Travel is switched off so the screen starts idle but with a saved last place for
        // travel_last.
        Utils.setTravelState(app, false);
        MainActivity main = start();

        click(main, R.id.travel_last);
        assertTrue(Utils.isTraveling(app));
        assertArrayEquals(STATION, saved(), 1e-9);
        assertArrayEquals(STATION, centre(main), 1e-9);

        // A fresh MainActivity starts from the stored travel: map centre and dot both at STATION,
        // its address shown, and the button offering to stop.
        MainActivity restarted = start();
        assertArrayEquals(STATION, centre(restarted), 1e-9);
        assertArrayEquals(STATION, dot(restarted), 1e-9);
        assertEquals("上海市静安区秣陵路303号", text(restarted, R.id.location_text));
        assertEquals(app.getString(R.string.stop_travel), text(restarted, R.id.travel_bt));
    }

    @Test
    public void travelChangeMovesTravelToNewCentre() {
        MainActivity main = start();
        click(main, R.id.travel_bt);

        pan(main, STATION[0], STATION[1]);
        // The change button appears after an animation; one second of looper time lets it end
        // before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button's animation
        assertEquals(View.VISIBLE, main.findViewById(R.id.travel_change_bt).getVisibility());
        // travel_change_bt moves the running travel to the panned centre without stopping it, with
        // the address looked up anew.
        click(main, R.id.travel_change_bt);

        assertTrue(Utils.isTraveling(app));
        assertArrayEquals(STATION, saved(), 1e-9);
        TravelLocation place = Utils.getLocation(app);
        assertEquals("上海市静安区秣陵路303号", place.getSecondAddress() + place.getAddress());
    }

    @Test
    public void travelAppsRowShowsIconAndStartsTheApp() {
        String walk = "com.example.walk";
        PackageInfo info = new PackageInfo();
        info.packageName = walk;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = walk;
        info.applicationInfo.uid = 10123;
        info.requestedPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION"};
        // The row only lists an app that requests and holds fine location and has a launcher
        // activity to start.
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(walk, walk + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        // Marked by uid, the same key the app list screen uses.
        Utils.setTravelApp(app, 10123, true);
        // travelAt is needed because the travel-apps row is shown only while travelling.
        travelAt(STATION, "上海市", "静安区秣陵路303号");

        MainActivity main = start();

        assertEquals(app.getString(R.string.travel_app_text, 1), text(main, R.id.travel_app_text));
        HorizontalListView row = main.findViewById(R.id.app_list);
        assertEquals(1, row.getChildCount());
        assertNotNull(((ImageView) row.getChildAt(0).findViewById(R.id.app_icon)).getDrawable());
        row.getChildAt(0).performClick();
        // Tapping the icon starts the app's launcher activity through the application context.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void controlViewFirstShowsSplashThenToggles() {
        travelAt(STATION, "上海市", "静安区秣陵路303号");
        MainActivity main = start();

        click(main, R.id.show_control_view);
        // The first click shows a one-time dialog instead of toggling; its button dismisses it and
        // sets both the shown flag and the control flag.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        splash.findViewById(R.id.controll_bt).performClick();
        assertFalse(splash.isShowing());
        assertTrue(Utils.isControllSpHasShow(app));
        assertTrue(Utils.isControllShow(app));

        // Later clicks only toggle the control flag, and the latest dialog is still the first one,
        // so no second dialog was opened.
        click(main, R.id.show_control_view);
        assertFalse(Utils.isControllShow(app));
        click(main, R.id.show_control_view);
        assertTrue(Utils.isControllShow(app));
        assertTrue(splash == ShadowDialog.getLatestDialog());
    }
}
