/*
 * Tests the hot-places screen, opened for a result from the main screen's hot button. A pager
 * holds a domestic and an overseas page, each a fragment with a list whose rows give place, region
 * and icon resource. The tests check both pages' rows, and that a page keeps its list when its
 * view is recreated. They also check that a row tap recentres the main map, the travel button
 * starts travel there, and opening the screen hides the hot dot for good.
 */
package com.syteza.position.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.syteza.position.travel.AppTestCase;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotListActivityTest extends AppTestCase {

    /** Opens the hot list from the main screen's hot button; returns the request. */
    private static Intent openHotList(MainActivity main) {
        main.findViewById(R.id.hot_view).performClick();
        // The request intent is returned so tests can build the hot screen from it and pass its
        // result back to the main screen.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The list of the page the pager shows. */
    private static ListView shownList(HotListActivity hot) {
        ViewPager pager = hot.findViewById(R.id.viewpager);
        // The tag follows the support FragmentPagerAdapter's naming, android:switcher:<pager
        // id>:<position>, so this finds the fragment of the current page.
        return hot.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem())
                .getView().findViewById(R.id.list);
    }

    /** Each row as "title summary icon-resource". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Icons are compared by the resource id their drawable was created from, which
            // Robolectric records on the drawable's shadow.
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.summary)).getText() + " "
                    + shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable())
                            .getCreatedFromResId());
        }
        return rows;
    }

    private static LatLng mapCentre(MainActivity main) {
        return main.<MapView>findViewById(R.id.mapview).getMap().getMapStatus().target;
    }

    @Test
    public void bothTabsListTheirPlacesWithIcons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, openHotList(main))
                .setup().get();
        idle();

        assertEquals(Arrays.asList("天安门 北京市 " + R.drawable.domestic_1,
                "外滩 上海市 " + R.drawable.domestic_2,
                "广州塔 广东省广州市 " + R.drawable.domestic_3,
                "西湖 浙江省杭州市 " + R.drawable.domestic_4), rows(shownList(hot)));

        // the pager's way of recreating a page's view keeps the fragment and its list
        FragmentManager fragments = hot.getSupportFragmentManager();
        // Detaching then attaching page 0 destroys and recreates its view but keeps the fragment,
        // as the pager does for off-screen pages; the new view must still list four places.
        Fragment page = fragments.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        assertEquals(4, shownList(hot).getAdapter().getCount());

        // The overseas tab moves the pager to page 1; idle() lets the page change complete before
        // the list is read.
        hot.findViewById(R.id.overseas_view).performClick();
        idle();
        assertEquals(Arrays.asList("埃菲尔铁塔 法国巴黎 " + R.drawable.overseas_1,
                "东京塔 日本东京 " + R.drawable.overseas_2,
                "自由女神像 美国纽约 " + R.drawable.overseas_3,
                "悉尼歌剧院 澳大利亚悉尼 " + R.drawable.overseas_4), rows(shownList(hot)));
    }

    @Test
    public void rowTapRecentresTheMapAndTravelButtonTravelsThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        Intent request = openHotList(main);
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, request)
                .setup().get();
        idle();
        ListView list = shownList(hot);
        // Row 1 of the domestic page; result code 1 only recentres the map, so travel stays off.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, shadowOf(hot).getResultCode());
        shadowOf(main).receiveResult(request, 1, shadowOf(hot).getResultIntent());
        idle();
        assertEquals(31.2400, mapCentre(main).latitude, 1e-9);
        assertEquals(121.4900, mapCentre(main).longitude, 1e-9);
        assertFalse(Utils.isTraveling(app));

        request = openHotList(main);
        hot = Robolectric.buildActivity(HotListActivity.class, request).setup().get();
        idle();
        hot.findViewById(R.id.overseas_view).performClick();
        idle();
        list = shownList(hot);
        // Row 1 of the overseas page through its travel button: result code 2 finishes the screen,
        // saves the place as the travel location and recentres the map on it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.travel_bt).performClick();
        assertTrue(hot.isFinishing());
        assertEquals(2, shadowOf(hot).getResultCode());
        shadowOf(main).receiveResult(request, 2, shadowOf(hot).getResultIntent());
        idle();
        assertTrue(Utils.isTraveling(app));
        Location travel = Utils.getLocation(app).getLocation();
        assertEquals(35.6586, travel.getLatitude(), 1e-9);
        assertEquals(139.7454, travel.getLongitude(), 1e-9);
        assertEquals(35.6586, mapCentre(main).latitude, 1e-9);
    }

    @Test
    public void hotDotIsHiddenOnceTheHotListWasOpened() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hot_point).getVisibility());

        // Main is paused while the hot screen is open and resumed after, so the dot must be
        // rechecked on resume; the second MainActivity shows the choice was stored, not only held
        // in memory.
        controller.pause();
        Robolectric.buildActivity(HotListActivity.class, openHotList(main)).setup().get().finish();
        controller.resume();

        assertEquals(View.GONE, main.findViewById(R.id.hot_point).getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.hot_point).getVisibility());
    }
}
