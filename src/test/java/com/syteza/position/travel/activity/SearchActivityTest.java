/*
 * Drives the place-search screen the way a user does. A keyword is typed and the search button
 * clicked, then the result list is read row by row from its adapter, and rows are tapped by
 * position. The tests cover a picked place going back to the main screen and recentring its map,
 * the city step for keywords found only in other cities, the back key, and empty and unknown
 * keywords. They also cover the newest-first history with its clear row and the stored scope
 * choice. Each test builds fresh screens, and the helpers act only on the screen passed in.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivityTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * clicked at once; no intent is passed, unlike the first test, which opens the screen from the
     * main screen.
     */
    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static void search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_edit_text)).setText(keyword);
        search.findViewById(R.id.search_bt).performClick();
        // idle() follows the click so that callers read the list only after the search has been
        // handled.
        idle();
    }

    /** The rows' titles as the list shows them. */
    private static List<String> titles(SearchActivity search) {
        ListView list = search.findViewById(R.id.search_list);
        List<String> titles = new ArrayList<>();
        // Rows are built through the adapter with no view to reuse, not read from the list's
        // children, so every row counts even if the list was never laid out; an empty adapter
        // gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void tapRow(SearchActivity search, int i) {
        ListView list = search.findViewById(R.id.search_list);
        // The adapter builds the row view, and position i doubles as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    @Test
    public void searchListsPlacesAndTappedPlaceRecentresTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.search_view).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The screen is built from the very intent the main screen started for a result, so the
        // same request can later hand the result back to main through receiveResult.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request)
                .setup().get();

        search(search, "站");
        assertEquals(Arrays.asList("北京站", "北京南站", "上海站", "广州站"), titles(search));
        // Row 1 is the second place listed above; the map must centre on its coordinates.
        tapRow(search, 1);

        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(request, 1, shadowOf(search).getResultIntent());
        idle();
        LatLng target = main.<MapView>findViewById(R.id.mapview).getMap()
                .getMapStatus().target;
        assertEquals(39.8652, target.latitude, 1e-9);
        assertEquals(116.3786, target.longitude, 1e-9);
        // Picking a place only moves the map; travelling stays off.
        assertFalse(Utils.isTraveling(app));
    }

    @Test
    public void keywordOnlyInOtherCitiesListsCitiesThenTheirPlacesAndBackReturns() {
        SearchActivity search = open();

        // In the default scope this keyword matches no nearby place, so the list first offers the
        // city, and tapping it loads that city's places.
        search(search, "东京");
        assertEquals(Arrays.asList("东京"), titles(search));
        tapRow(search, 0);
        assertEquals(Arrays.asList("东京站", "东京塔"), titles(search));

        // The back key is consumed (true) and steps back to the city list instead of closing the
        // screen.
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("东京"), titles(search));
        assertFalse(search.isFinishing());
    }

    /** A device's input method, which is active while the screen is shown. */
    @Implements(InputMethodManager.class)
    public static class ShadowActiveInputMethodManager extends ShadowInputMethodManager {
        /**
         * Reporting the input method as active makes the activity take its keyboard-hiding path on
         * every search.
         */
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowActiveInputMethodManager.class)
    public void searchAgainWithNoFocusedViewHidesTheKeyboardAndSearches() {
        SearchActivity search = open();
        search(search, "东京");
        // After the first search no view holds focus, which is the case the second search must get
        // through.
        assertEquals(null, search.getCurrentFocus());
        search(search, "站");
        assertEquals(Arrays.asList("北京站", "北京南站", "上海站", "广州站"), titles(search));
    }

    @Test
    public void emptyKeywordDoesNothingAndUnknownKeywordToastsNotFound() {
        SearchActivity search = open();
        search(search, "站");

        // An empty keyword keeps the last results, stores nothing (the history still holds only
        // the first keyword) and shows no toast.
        search(search, "");
        assertEquals(Arrays.asList("北京站", "北京南站", "上海站", "广州站"), titles(search));
        assertEquals(1, Utils.getSearchHistory(app).size());
        assertEquals(0, ShadowToast.shownToastCount());

        search(search, "xyz");
        assertEquals(search.getString(R.string.search_not_found),
                ShadowToast.getTextOfLatestToast());
        // The search cleared the last results; the failed answer leaves the list so.
        assertEquals(Arrays.asList(), titles(search));
        assertFalse(search.isFinishing());
    }

    @Test
    public void historyIsListedNewestFirstOnFocusAndItsClearRowClearsIt() {
        SearchActivity search = open();
        search(search, "站");
        search(search, "东京");
        search(search, "站");

        // Focusing the edit text replaces the results with the history: a repeated keyword is
        // stored once and moves to the front, and a last row with an empty title carries the clear
        // control.
        search.findViewById(R.id.search_edit_text).requestFocus();
        assertEquals(Arrays.asList("站", "东京", ""), titles(search));
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list)
                .findViewById(R.id.search_clear).getVisibility());

        // Tapping the clear row empties both the shown list and the stored history, and reveals
        // the empty-history view.
        tapRow(search, 2);
        assertEquals(Arrays.asList(), titles(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_empty_view).getVisibility());
        assertTrue(Utils.getSearchHistory(app).isEmpty());
    }

    @Test
    public void scopeChoiceIsKeptForTheNextSearchAndSearchesAbroad() {
        SearchActivity first = open();
        // The scope picked here is stored, because the second screen is a new instance yet starts
        // with the same label.
        first.findViewById(R.id.side_bt).performClick();
        first.findViewById(R.id.out_side_item).performClick();
        first.finish();

        SearchActivity search = open();
        assertEquals(search.getString(R.string.out_side),
                ((TextView) search.findViewById(R.id.side_text)).getText().toString());
        // Searched in this scope, the keyword lists the places at once, with no city step as in
        // the default-scope test.
        search(search, "东京");
        assertEquals(Arrays.asList("东京站", "东京塔"), titles(search));
    }
}
