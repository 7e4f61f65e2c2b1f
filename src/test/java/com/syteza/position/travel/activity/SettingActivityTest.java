/*
 * Walks through the settings screen row by row: it opens the screen from the main screen, taps
 * list positions 0 to 3, and builds each started screen from the captured intent. Row 0 is the
 * travel-app count and row 1 the history list, whose result is passed back through settings. Row 2
 * is the home-screen shortcut and row 3 the about screen, which leads to developer options, where
 * the all-apps switch and the move speed are set. open() must run before tapRow, since tapRow acts
 * on the settings field that open() fills.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestCase {
    /**
     * Set by open(); tapRow and the assertions act on this instance.
     */
    private Activity settings;

    /** Opens settings as the user does, from the main screen (which loads the travel apps). */
    private ActivityController<SettingActivity> open() {
        // The main screen is set up first, and its settings click gives the intent the settings
        // screen is built from. The controller is returned so a test can pause and resume that
        // same screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_bt).performClick();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(
                SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        idle();
        return controller;
    }

    private Intent tapRow(int position) {
        // Clicks the row through the list's shadow and returns the intent that click started, so a
        // test can check it or build the next screen from it.
        shadowOf((ListView) settings.findViewById(R.id.list)).performItemClick(position);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void travelAppRowShowsCountAndRefreshesOnReturn() {
        // The package gets uid 10001 and a granted fine-location request, and that same uid is
        // marked as a travel app, so the count row starts at one.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.walk";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10001;
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        Utils.setTravelApp(app, 10001, true);
        ActivityController<SettingActivity> controller = open();
        // describe(settings) serves both as the failure message and as the text searched for the
        // row.
        assertTrue(describe(settings), describe(settings).contains("[穿越应用] [1个]"));

        // Row 0 opens the app list; clicking the first row's switch unmarks the only travel app.
        Activity apps = Robolectric.buildActivity(AppListActivity.class, tapRow(0)).setup().get();
        idle();
        ((ListView) apps.findViewById(R.id.app_list)).getChildAt(0)
                .findViewById(R.id.switch_view).performClick();
        // The count is refreshed on resume: pausing and resuming the same instance must change the
        // row from one to zero.
        controller.pause().resume();
        idle();
        assertTrue(describe(settings), describe(settings).contains("[穿越应用] [0个]"));
    }

    @Test
    public void historyResultIsPassedOnAndCancelKeepsSettingsOpen() {
        Location place = new Location("gps");
        place.setLatitude(39.9);
        place.setLongitude(116.4);
        TravelLocation travel = new TravelLocation();
        travel.setLocation(place);
        travel.setAddress("景山前街4号");
        travel.setSecondAddress("北京市东城区");
        Utils.saveLocation(app, travel);
        open();
        // Row 1 opens the history list for a result.
        Intent request = tapRow(1);
        assertEquals(HistoryListActivity.class.getName(), request.getComponent().getClassName());

        // A cancelled result leaves settings open.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isFinishing());

        Activity history = Robolectric.buildActivity(HistoryListActivity.class, request).setup().get();
        // Picking the saved entry is passed on: settings finishes with result code 1 and the
        // chosen address as the hot_travel_address extra.
        shadowOf((ListView) history.findViewById(R.id.app_list)).performItemClick(0);
        shadowOf(settings).receiveResult(request, shadowOf(history).getResultCode(),
                shadowOf(history).getResultIntent());
        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("景山前街4号",
                shadowOf(settings).getResultIntent().getStringExtra("hot_travel_address"));
    }

    @Test
    public void shortcutRowAsksLauncherForShortcutToSplash() {
        open();
        tapRow(2);
        // The shortcut request goes out as a broadcast, found among all sent broadcasts by its
        // action; get() fails the test when none was sent.
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .findFirst().get();
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("位置穿越", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("已添加桌面快捷方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutRowShowsNameAndVersionWhoseTapOpensDeveloperOptions() {
        open();
        // Row 3 opens the about screen, whose version text is the entry to developer options.
        Activity about = Robolectric.buildActivity(AboutActivity.class, tapRow(3)).setup().get();
        assertEquals("位置穿越", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        TextView version = about.findViewById(R.id.version_name);
        assertEquals("版本 1.0", version.getText().toString());
        version.performClick();
        assertEquals(DevelopmentActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allAppsSwitchIsSavedAndClearedWithoutTravelling() {
        Activity dev = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        // Each click on the row flips the all-apps flag and its switch together, and turning it on
        // does not start travelling.
        dev.findViewById(R.id.abs_travel_layout).performClick();
        assertTrue(Utils.isAbsTravel(app));
        assertTrue(((Switch) dev.findViewById(R.id.switch_abs)).isChecked());
        assertFalse(Utils.isTraveling(app));
        dev.findViewById(R.id.abs_travel_layout).performClick();
        assertFalse(Utils.isAbsTravel(app));
    }

    /**
     * Opens the speed dialog, types into its message field and confirms; the dialog is returned so
     * the caller can check whether it closed.
     */
    private Dialog confirmSpeed(Activity dev, String text) {
        dev.findViewById(R.id.speed_setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText(text);
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    @Test
    public void speedDialogSavesTypedValueInDegrees() {
        Activity dev = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        assertFalse(confirmSpeed(dev, "5").isShowing());
        // The speed is stored as the typed value times 0.00001 degrees: 5 gives 0.00005, and 2.5
        // below gives 0.000025.
        assertEquals(0.00005f, Utils.getMoveSpeed(app), 1e-9f);
        assertFalse(confirmSpeed(dev, "").isShowing()); // only the hint: the speed stays
        assertEquals(0.00005f, Utils.getMoveSpeed(app), 1e-9f);
        confirmSpeed(dev, "2.5");
        assertEquals(0.000025f, Utils.getMoveSpeed(app), 1e-9f);
    }
}
