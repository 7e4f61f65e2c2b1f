/*
 * Shows every app that can be marked for travel, each with a switch that turns it on or off. The
 * activity asks TravelAppManager for the list when it is created, on every resume and whenever the
 * APP_LIST_CHANGED broadcast arrives. The manager answers through onLoadFinished or onListChanged.
 * Both keep a clone of the map and pass it to the adapter, which copies the values into a sorted
 * list for the ListView. Flipping a switch saves the choice through Utils.setTravelApp, updates
 * the shown item and logs an on or off event with the package name.
 */
package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.bean.AppItem;
import com.syteza.position.travel.bean.TravelAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AppListActivity extends Activity implements TravelAppManager.LoadListListener {
    private ListView mAppListView;
    private AppListAdapter mAdapter;
    /**
     * Latest map received from the manager. HashMap.clone is shallow, so its AppItem objects are
     * the same objects the adapter's list holds.
     */
    private HashMap<String, AppItem> mAppListMap;
    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast only requests the list
     * again, and the new list arrives through the listener callbacks.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarDarkIcon(this);
        setContentView(R.layout.list_avtivity_layout);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        initView();

        registerReceiver(mReceiver, new IntentFilter(
                "com.position.travel.APP_LIST_CHANGED"));
    }

    private void initView() {
        mAppListView = findViewById(R.id.app_list);
        // The adapter is created and attached before initData, so a callback that comes back at
        // once already finds mAdapter set. Both callbacks skip binding while mAdapter is null.
        mAdapter = new AppListAdapter(AppListActivity.this);
        mAppListView.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        // Passes this activity as the LoadListListener, so the result comes back through
        // onLoadFinished or onListChanged, not as a return value.
        TravelAppManager.getInstance(this).getAppList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the call from initView, a fresh start requests the list twice. Later
        // resumes pick up changes made while the screen was hidden.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so it must stay even if the receiver's work
        // changes.
        unregisterReceiver(mReceiver);
        if (mAppListMap != null) {
            mAppListMap.clear();
            mAppListMap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // Pressing home returns RESULT_CANCELED with no data before closing.
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    class AppListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private Context context;
        private ArrayList<AppItem> list = new ArrayList<AppItem>();

        public AppListAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * A null or empty map returns before list.clear, so the rows already shown stay. Otherwise
         * the values are copied in key-set order and then sorted, so a map with entries for keys a
         * and b gives two rows in AppItem order.
         */
        public void bindData(HashMap<String, AppItem> applist) {
            if (applist == null || applist.size() < 1) {
                return;
            }
            list.clear();
            Object[] key = applist.keySet().toArray();
            for (int i = 0; i < key.length; i++) {
                list.add(applist.get(key[i]));
            }
            sort();
            notifyDataSetChanged();
        }

        private void sort() {
            // Collections.sort uses AppItem's natural ordering, so the row order is whatever
            // AppItem.compareTo defines.
            Collections.sort(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            AppItem item = list.get(index);

            // Inflates and looks up the row views only once per new row. A recycled row reuses the
            // MyHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_layout, null);
                MyHolder holder = new MyHolder();
                holder.icon = convertView.findViewById(R.id.icon);
                holder.title = convertView.findViewById(R.id.title);
                holder.summary = convertView.findViewById(R.id.summary);
                holder.switchView = convertView.findViewById(R.id.switch_view);
                convertView.setTag(holder);
            }

            MyHolder holder = (MyHolder) convertView.getTag();
            holder.icon.setImageDrawable(item.icon);
            // An empty or null label falls back to the string form of item.key, so no row has a
            // blank title.
            String labelstr = TextUtils.isEmpty(item.label) ? String
                    .valueOf(item.key) : item.label.toString();
            holder.title.setText(labelstr);

            // The tag is updated before setChecked. A recycled switch still has this adapter as
            // its listener, so setChecked may fire onCheckedChanged for the new index with the
            // value already stored, and the guard there then writes nothing.
            holder.switchView.setTag(index);
            holder.switchView.setChecked(item.isTravelApp);
            holder.switchView.setOnCheckedChangeListener(this);

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            int index = (Integer) button.getTag();
            // Writes only when the new state differs from the item's flag. Refreshes from getView
            // therefore never save or log anything.
            if (list.get(index).isTravelApp != isChecked) {
                // Saves by item key, then updates the in-memory flag so later rebinds show the new
                // state. The logged event name depends on the direction, with pckName as its
                // value.
                Utils.setTravelApp(context, list.get(index).key, isChecked);
                list.get(index).isTravelApp = isChecked;
                XuiUtils.trackXlog(isChecked ? "travel_app_on"
                        : "travel_app_off", "travel_app",
                        list.get(index).pckName);
            }
        }

        class MyHolder {
            ImageView icon;
            TextView title;
            TextView summary;
            Switch switchView;
        }
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoadFinished(HashMap<String, AppItem> appListMap) {
        // Works on a copy of the manager's map, so later changes the manager makes to its own map
        // do not alter this one until the next callback.
        mAppListMap = (HashMap<String, AppItem>) appListMap.clone();
        if (mAdapter != null) {
            mAdapter.bindData(mAppListMap);
        }
    }

    @Override
    public void onListChanged(HashMap<String, AppItem> appListMap) {
        mAppListMap = (HashMap<String, AppItem>) appListMap.clone();
        if (mAdapter != null) {
            mAdapter.bindData(mAppListMap);
        }

    }
}
