/*
 * Tests the history screen of saved travels. travel saves a place through Utils after moving the
 * Robolectric clock 90 minutes, and returns the time text the list should show. rows renders every
 * adapter row as title plus summary, or "clear" for the clearing row, and tapRow clicks a row. The
 * tests cover deduplication and newest-first order, the row tap and travel button results handed
 * back to the main screen, clearing, and that TravelLocation.compareTo treats equal time and
 * address as equal.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryListActivityTest extends AppTestCase {

    /** Saves a travel the way the main screen does; returns its time as the list shows it. */
    private String travel(double lat, double lng, String province, String place) {
        // Moving the clock 90 minutes before each save gives every entry its own minute, so the
        // time texts differ and ordering by time is unambiguous.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(90));
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        TravelLocation travel = new TravelLocation();
        travel.setLocation(location);
        travel.setSecondAddress(province);
        travel.setAddress(place);
        Utils.saveLocation(app, travel);
        // %tF %<tR formats the same millis as date then hours:minutes; System.currentTimeMillis
        // follows the Robolectric clock advanced above.
        return String.format("%tF %<tR", System.currentTimeMillis());
    }

    /** Each row as "title summary"; the clear row as "clear". */
    private static List<String> rows(HistoryListActivity history) {
        ListView list = history.findViewById(R.id.app_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come straight from the adapter with no recycled view, so every entry is read
            // even if the ListView would not lay it out.
            View row = list.getAdapter().getView(i, null, list);
            // The clearing row is recognised by its history_clear view being visible, not by its
            // position.
            rows.add(row.findViewById(R.id.history_clear).getVisibility() == View.VISIBLE
                    ? "clear"
                    : ((TextView) row.findViewById(R.id.title)).getText() + " "
                            + ((TextView) row.findViewById(R.id.summary)).getText());
        }
        return rows;
    }

    private static void tapRow(HistoryListActivity history, int i) {
        ListView list = history.findViewById(R.id.app_list);
        // The view, position and id passed are those of row i, with the id equal to i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static LatLng mapCentre(MainActivity main) {
        return main.<MapView>findViewById(R.id.mapview).getMap().getMapStatus().target;
    }

    @Test
    public void listsEachPlaceOnceNewestFirstWithItsTime() {
        travel(39.9087, 116.3975, "北京市", "天安门");
        String bund = travel(31.24, 121.49, "上海市", "外滩");
        // The third save repeats the first place, so the list keeps a single row for it, carrying
        // the later time and placed first.
        String again = travel(39.9087, 116.3975, "北京市", "天安门");

        HistoryListActivity history =
                Robolectric.buildActivity(HistoryListActivity.class).setup().get();

        // Two places, newest first, then the clearing row last; the empty view stays hidden.
        assertEquals(Arrays.asList("北京市天安门 " + again, "上海市外滩 " + bund, "clear"),
                rows(history));
        assertEquals(View.GONE, history.findViewById(R.id.history_empty_view).getVisibility());
    }

    @Test
    public void rowRecentresTheMapAndTravelButtonTravelsThere() {
        travel(39.9087, 116.3975, "北京市", "天安门");
        travel(31.24, 121.49, "上海市", "外滩");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.last_location).performClick();
        // The history screen is opened for a result; the same request intent builds it and later
        // carries its result back to the main screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        HistoryListActivity history =
                Robolectric.buildActivity(HistoryListActivity.class, request).setup().get();
        // Row 1 is the earlier of the two saves, since the newest comes first.
        tapRow(history, 1);
        // Result code 1 only recentres: the map moves to the place but travel stays off.
        assertEquals(1, shadowOf(history).getResultCode());
        shadowOf(main).receiveResult(request, 1, shadowOf(history).getResultIntent());
        idle();
        assertEquals(39.9087, mapCentre(main).latitude, 1e-9);
        assertEquals(116.3975, mapCentre(main).longitude, 1e-9);
        assertFalse(Utils.isTraveling(app));

        main.findViewById(R.id.last_location).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        history = Robolectric.buildActivity(HistoryListActivity.class, request).setup().get();
        ListView list = history.findViewById(R.id.app_list);
        // The row's travel button returns result code 2 and finishes the screen; the main screen
        // then saves the place, starts travelling and recentres on it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.travel_bt).performClick();
        assertTrue(history.isFinishing());
        assertEquals(2, shadowOf(history).getResultCode());
        shadowOf(main).receiveResult(request, 2, shadowOf(history).getResultIntent());
        idle();
        assertTrue(Utils.isTraveling(app));
        Location travel = Utils.getLocation(app).getLocation();
        assertEquals(39.9087, travel.getLatitude(), 1e-9);
        assertEquals(116.3975, travel.getLongitude(), 1e-9);
        assertEquals(39.9087, mapCentre(main).latitude, 1e-9);
    }

    @Test
    public void clearRowClearsTheHistoryAndAnEmptyHistoryShowsTheEmptyView() {
        travel(39.9087, 116.3975, "北京市", "天安门");
        HistoryListActivity history =
                Robolectric.buildActivity(HistoryListActivity.class).setup().get();

        // With one saved place, row 1 is the clearing row.
        tapRow(history, 1);

        // Clearing empties the list in place, shows the empty view and keeps the screen open; the
        // fresh screen built below shows the clear was stored.
        assertEquals(Arrays.asList(), rows(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty_view).getVisibility());
        assertFalse(Utils.hasHistoryLocation(app));
        assertFalse(history.isFinishing());
        history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        assertEquals(Arrays.asList(), rows(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty_view).getVisibility());
    }

    @Test
    public void entriesOfTheSameTimeAndAddressSortAsEqual() {
        // Neither entry has a time set, so compareTo must give 0 against itself and in both
        // directions, as a consistent ordering requires.
        TravelLocation first = new TravelLocation();
        first.setAddress("天安门");
        TravelLocation second = new TravelLocation();
        second.setAddress("天安门");
        assertEquals(0, first.compareTo(first));
        assertEquals(0, first.compareTo(second));
        assertEquals(0, second.compareTo(first));
    }
}
