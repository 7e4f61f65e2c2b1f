/*
 * Shows the hot locations for one region type, loaded from Utils.getHotList in onCreateView and
 * bound to the adapter in onResume. Tapping a row sets result code 1 on the host activity and
 * finishes it. The travel button sets code 2 and also logs the address. The result carries
 * latitude and longitude as a double pair plus the two address strings, the same extras
 * HistoryListActivity returns.
 */
package com.syteza.position.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.bean.TravelLocation;

import java.util.ArrayList;

public class HotListFragment extends HotListBaseFragment {

    private Context mContext;

    private ListView mListView;
    private HotListAdapter mAdapter;
    private ArrayList<TravelLocation> mList = new ArrayList<TravelLocation>();
    private View mEnableView;

    public HotListFragment() {
        super();
    }

    public HotListFragment(int type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in onCreate, which runs before onCreateView, where initData and the adapter's
        // inflater use it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.data_usage_app_list, null);
        mListView = view.findViewById(R.id.list);
        mEnableView = view.findViewById(R.id.enable_view);
        mEnableView.setVisibility(View.GONE);
        // mContext is set in onCreate, which runs before this. initData refills mList, which the
        // fragment keeps when only its view is recreated.
        initData();
        // Created here but filled only in onResume, which always follows onCreateView, so mAdapter
        // is set by then.
        mAdapter = new HotListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        return view;
    }

    private void initData() {
        mList.clear();
        if (type == DOMESTIC_TYPE) {
            // Only DOMESTIC_TYPE asks for the non-overseas list. Any other type value gets the
            // overseas list.
            mList.addAll(Utils.getHotList(mContext, false));
        } else {
            mList.addAll(Utils.getHotList(mContext, true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds a fresh copy of mList on every resume.
        mAdapter.bindData(mList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class HotListAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        private ArrayList<TravelLocation> list = new ArrayList<TravelLocation>();

        /**
         * Copies the items, so clearing mList in initData leaves the shown rows intact until the
         * next bindData.
         */
        public void bindData(ArrayList<TravelLocation> items) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.hot_item_layout, null);
            }
            ImageView icon = convertView.findViewById(R.id.icon);
            TextView title = convertView.findViewById(R.id.title);
            TextView summary = convertView.findViewById(R.id.summary);
            TextView travel = convertView.findViewById(R.id.travel_bt);
            // Set on every bind with the current position captured, so a recycled row never acts
            // on its earlier item.
            travel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finishForResult(2, position);
                }
            });
            title.setText(list.get(position).getAddress());
            summary.setText(list.get(position).getSecondAddress());
            // Resets to the default icon first, because a recycled row may still show the previous
            // item's icon. An iconRes of -1 keeps the default.
            icon.setImageResource(R.drawable.ic_travel);
            if (list.get(position).getIconRes() != -1) {
                icon.setImageResource(list.get(position).getIconRes());
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            finishForResult(1, position);
        }

        private void finishForResult(int type, int position) {
            Intent intent = new Intent();
            Location loc = list.get(position).getLocation();
            double pos[] = new double[2];
            pos[0] = loc.getLatitude();
            pos[1] = loc.getLongitude();
            intent.putExtra("hot_travel", pos);
            intent.putExtra("hot_travel_address", list.get(position)
                    .getAddress());
            intent.putExtra("hot_travel_second_address", list
                    .get(position).getSecondAddress());
            // Only the travel button, type 2, logs a travel_hot event with the address.
            if (type == 2) {
                XuiUtils.trackXlog("travel_hot", "address", list.get(position)
                        .getAddress());
            }
            // The result goes to the host activity, which then finishes. The fragment itself
            // returns nothing.
            getActivity().setResult(type, intent);
            getActivity().finish();
        }

    }
}
