/*
 * Lists stored travel history, sorted, with one extra row at the end that clears it. Tapping an
 * entry finishes with result code 1, and its travel button finishes with code 2. Both return the
 * entry's latitude and longitude as a double pair plus its two address strings. The clear row
 * deletes the stored history, empties the adapter and shows the empty view. The history is read
 * once in initView, and nothing reloads it on resume.
 */
package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelLocation;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryListActivity extends Activity {
    private ListView mListView;
    private HistoryListAdapter mAdapter;
    private View mHistoryEmpty;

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
    }

    private void initView() {
        mListView = findViewById(R.id.app_list);
        mHistoryEmpty = findViewById(R.id.history_empty_view);
        mAdapter = new HistoryListAdapter(HistoryListActivity.this);
        mListView.setAdapter(mAdapter);
        // Hidden first and shown only when the stored history is null or has no entries.
        mHistoryEmpty.setVisibility(View.GONE);
        ArrayList<TravelLocation> history = Utils
                .getHistoryLocation(HistoryListActivity.this);
        if (history == null || history.size() < 1) {
            mHistoryEmpty.setVisibility(View.VISIBLE);
        }
        // Reads the history a second time for binding. With no entries, bindData returns early, so
        // the clear row never appears on an empty list.
        mAdapter.bindData(Utils.getHistoryLocation(HistoryListActivity.this));
        // The adapter is also the item-click listener, so row taps resolve positions against the
        // adapter's own list, including the trailing null.
        mListView.setOnItemClickListener(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // Home returns RESULT_CANCELED with no intent, so the caller receives no location.
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    class HistoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context context;
        private ArrayList<TravelLocation> list = new ArrayList<TravelLocation>();

        public HistoryListAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * For three stored entries the list becomes four items: the three sorted locations, then
         * null. getCount is then 4.
         */
        public void bindData(ArrayList<TravelLocation> historys) {
            if (historys.size() < 1) {
                return;
            }
            list.clear();
            list.addAll(historys);
            // Sorting happens before the null is appended, so compareTo is never called with a
            // null entry, which would throw.
            sort();
            // trailing null entry is rendered as the "clear history" row
            list.add(null);
            notifyDataSetChanged();
        }

        /**
         * Also removes the trailing null, so after clearing no clear row is left to tap.
         */
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        private void sort() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.history_item_layout, null);
            }

            TextView title = convertView.findViewById(R.id.title);
            TextView summary = convertView.findViewById(R.id.summary);
            TextView travel = convertView.findViewById(R.id.travel_bt);
            View clearBt = convertView.findViewById(R.id.history_clear);
            View divider = convertView.findViewById(R.id.divider);
            View itemLayout = convertView.findViewById(R.id.item_layout);
            // Visibility is reset on every bind because a recycled view may come from the clear
            // row, which hides the item layout.
            clearBt.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.VISIBLE);
            if (list.get(position) != null) {
                // A new listener is set per bind with the current position captured, so a recycled
                // row never returns its earlier entry.
                travel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finishForResult(2, position);
                    }
                });
                // The second address comes first and is joined to the address with no separator.
                title.setText(list.get(position).getSecondAddress()
                        + list.get(position).getAddress());
                summary.setText(Utils.getFormatedDateTime(context,
                        list.get(position).getLastTravelTime()));
            } else {
                // The null row shows only the clear button. The entry layout and divider are
                // hidden.
                clearBt.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                itemLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The trailing null entry is the clear-history row. It has no location, so it must
            // never reach finishForResult.
            if (list.get(position) == null) {
                clearTravelHistory();
                return;
            }
            finishForResult(1, position);
        }

        /**
         * The result code is the type argument: 1 for a row tap and 2 for the travel button. The
         * caller reads hot_travel as {latitude, longitude}. Only non-null positions may reach this
         * method.
         */
        private void finishForResult(int type, int position) {
            Intent intent = new Intent();
            double pos[] = new double[2];
            Location loc = list.get(position).getLocation();
            pos[0] = loc.getLatitude();
            pos[1] = loc.getLongitude();
            intent.putExtra("hot_travel", pos);
            intent.putExtra("hot_travel_address", list.get(position)
                    .getAddress());
            intent.putExtra("hot_travel_second_address", list
                    .get(position).getSecondAddress());
            setResult(type, intent);
            finish();
        }
    }

    /**
     * Clears the stored history first, then the adapter's rows, then shows the empty view, so the
     * screen matches storage.
     */
    private void clearTravelHistory() {
        Utils.clearTravelHistory(HistoryListActivity.this);
        mAdapter.clearData();
        mHistoryEmpty.setVisibility(View.VISIBLE);
    }
}
