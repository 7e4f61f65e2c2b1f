/*
 * Tests the installed-app list screen reached from the main screen. install fakes a package in the
 * shadow package manager with fine location requested and granted. open goes through the main
 * screen's click so the travel apps are loaded first, and rows reads the rendered list. broadcast
 * sends package add and remove intents carrying a uid. The tests cover which apps are listed,
 * toggling the travel switch, and the five-second hold after a removal, which an add for the same
 * uid within the hold cancels.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelAppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppListActivityTest extends AppTestCase {
    private Activity screen;

    /**
     * flags lets a test mark a package as a system app; the uid is what the travel flag is stored
     * under.
     */
    private void install(String pkg, int uid, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        // requestedPermissions and requestedPermissionsFlags are parallel arrays, one entry per
        // permission, so this package both asks for and holds fine location.
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the app list as the user does, from the main screen (which loads the travel apps). */
    private void open() {
        // The main screen comes first because opening the list through its click is what loads the
        // travel apps; the list is then built from the intent that click started.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.travel_app_layout).performClick();
        screen = Robolectric.buildActivity(AppListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    /** The rows on screen, e.g. "Walk on" for a checked switch. */
    private List<String> rows() {
        ListView list = screen.findViewById(R.id.app_list);
        // populateItems makes the ListView create its child rows, which getChildCount and
        // getChildAt read; without it the list has no children.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            Switch travel = list.getChildAt(i).findViewById(R.id.switch_view);
            rows.add(title.getText() + (travel.isChecked() ? " on" : " off"));
        }
        return rows;
    }

    private void broadcast(String action, String pkg, int uid) {
        // A package: data Uri plus EXTRA_UID is the shape the platform uses for package
        // broadcasts; idle() lets the registered receivers run.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, uid));
        idle();
    }

    @Test
    public void listsEligibleInstalledApps() {
        install("com.example.walk", 10001, "Walk", 0);
        install("com.example.system", 10002, "System", ApplicationInfo.FLAG_SYSTEM);
        install(Utils.sBlackTravelApp[0], 10003, "Map", 0);
        open();
        // Only the plain app is listed: the one flagged FLAG_SYSTEM and the first package in
        // sBlackTravelApp are left out.
        assertEquals(List.of("Walk off"), rows());
    }

    @Test
    public void switchMarksTravelAppAndCountFollows() {
        install("com.example.walk", 10001, "Walk", 0);
        open();
        ListView list = screen.findViewById(R.id.app_list);
        // One click sets the travel flag stored under the uid as a string and raises the manager's
        // count; a second click undoes both.
        list.getChildAt(0).findViewById(R.id.switch_view).performClick();
        assertTrue(Utils.isTravelApp(app, "10001"));
        assertEquals(1, TravelAppManager.getInstance(app).getTravelAppsSize());
        assertEquals(List.of("Walk on"), rows());
        list.getChildAt(0).findViewById(R.id.switch_view).performClick();
        assertFalse(Utils.isTravelApp(app, "10001"));
        assertEquals(0, TravelAppManager.getInstance(app).getTravelAppsSize());
    }

    @Test
    public void uninstallRemovesAppAfterHold() {
        install("com.example.walk", 10001, "Walk", 0);
        install("com.example.run", 10004, "Run", 0);
        Utils.setTravelApp(app, 10001, true);
        open();
        assertEquals(List.of("Run off", "Walk on"), rows());
        // The package leaves the package manager before the broadcast, the order the platform uses
        // on uninstall.
        shadowOf(app.getPackageManager()).removePackage("com.example.walk");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.walk", 10001);
        // Straight after the broadcast the row is still shown: the removal is held, not applied.
        assertEquals(List.of("Run off", "Walk on"), rows());
        // Five seconds of main-looper time lets the held removal run; then the row, the travel
        // flag and the count all go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("Run off"), rows());
        assertFalse(Utils.isTravelApp(app, "10001"));
        assertEquals(0, TravelAppManager.getInstance(app).getTravelAppsSize());
    }

    @Test
    public void updateWithinHoldKeepsTravelApp() {
        install("com.example.walk", 10001, "Walk", 0);
        Utils.setTravelApp(app, 10001, true);
        open();
        // The package stays installed here, as in an update, which the platform reports as a
        // removal then an add for the same uid.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.walk", 10001);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.walk", 10001);
        // The add inside the hold cancels the pending removal, so after the full hold the app is
        // still listed and still a travel app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("Walk on"), rows());
        assertTrue(Utils.isTravelApp(app, "10001"));
    }

    @Test
    public void installOfDefaultTravelAppListsItAsTravelApp() {
        install("com.example.walk", 10001, "Walk", 0);
        open();
        // The first entry of sDefaultTravelApp is installed after the list is open, so it reaches
        // the list only through the add broadcast, which also marks it a travel app with no click.
        install(Utils.sDefaultTravelApp[0], 10005, "WeChat", 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, Utils.sDefaultTravelApp[0], 10005);
        assertEquals(List.of("WeChat on", "Walk off"), rows());
        assertTrue(Utils.isTravelApp(app, "10005"));
        assertEquals(1, TravelAppManager.getInstance(app).getTravelAppsSize());
    }

    @Test
    public void eachRemovalIsHeldFiveSecondsFromItsOwnBroadcast() {
        install("com.example.walk", 10001, "Walk", 0);
        install("com.example.run", 10004, "Run", 0);
        Utils.setTravelApp(app, 10001, true);
        Utils.setTravelApp(app, 10004, true);
        open();
        shadowOf(app.getPackageManager()).removePackage("com.example.walk");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.walk", 10001);
        // Timeline: walk removed at 0 s, run removed at 3 s, run added again at 6 s, looper idled
        // to 11 s. Walk's hold ends at 5 s and drops it; run's would end at 8 s but the add at 6 s
        // cancels it, so only run is left. Each hold must be timed from its own broadcast for both
        // results to hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.run", 10004);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.run", 10004); // run was updated
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("Run on"), rows());
        assertTrue(Utils.isTravelApp(app, "10004"));
    }

    @Test
    public void listsLoadAgainAfterTheAppHasDestroyedTheManager() {
        install("com.example.walk", 10001, "Walk", 0);
        Utils.setTravelApp(app, 10001, true);
        // The saved travel flag must still be read back when the list opens after destroy, and the
        // count is rebuilt from it.
        TravelAppManager.getInstance(app).destroy(); // as PositionTravelApp.onTerminate does
        open();
        assertEquals(List.of("Walk on"), rows());
        assertEquals(1, TravelAppManager.getInstance(app).getTravelAppsSize());
    }
}
