/*
 * Settings screen with four fixed rows: travel apps with a count, history, home-screen shortcut,
 * and about. Each row is inflated once when the adapter is built. A row that carries an Intent
 * starts another screen, with its request code taken from that intent's flags. The one row without
 * an Intent sends a launcher shortcut broadcast instead. A non-cancelled result from a child
 * screen is passed to this screen's caller, and settings closes.
 */
package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.bean.TravelAppManager;

import java.util.ArrayList;

public class SettingActivity extends Activity {

	private int NULL_RESULT_TYPE = -1;
	/**
	 * Serves both as the flag added to each row intent and as the request code checked in
	 * onActivityResult; the two must stay equal.
	 */
	private int NEED_HISTORY_TYPE = 1;
	private ListView list;
	private SettingAdapter mAdapter;

	/**
	 * Row ids stored as text in each intent's type; the display order differs, because the
	 * shortcut row (3) is added before about (2).
	 */
	private final int TRAVEL_APP_ITEM = 0x00;
	private final int TRAVEL_HISTORY_ITEM = TRAVEL_APP_ITEM + 1;
	private final int TRAVEL_ABOUT_ITEM = TRAVEL_HISTORY_ITEM + 1;
	private final int TRAVEL_SHORTCUT_ITEM = TRAVEL_ABOUT_ITEM + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		Utils.setStatusBarDarkIcon(this);
		setContentView(R.layout.setting_avtivity_layout);
		initView();
	}

	private void initView() {
		list = findViewById(R.id.list);
		mAdapter = new SettingAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The tag is the row's Intent; only the shortcut row has none, so every other case
				// adds the shortcut.
				Object o = view.getTag();
				if (o instanceof Intent) {
					Intent intent = (Intent) o;
					// The flags hold only NEED_HISTORY_TYPE, so the request code is 1 and matches
					// the check in onActivityResult.
					startActivityForResult(intent, intent.getFlags());
				} else {
					addShortcut();
				}
			}

		});
	}
	private void addShortcut(){
		 // Uses the launcher install-shortcut broadcast with the app name, icon and a
		 // SplashActivity launch intent; the toast appears whether or not a launcher handles it.
		 Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	      // 不允许重复创建
	      addShortcutIntent.putExtra("duplicate", false);
	      
	      // 名字
	      addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getResources().getString(R.string.app_name));
	      // 图标
	      Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
	      addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	      Intent intent = new Intent(this, SplashActivity.class);
	      addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
	      sendBroadcast(addShortcutIntent);
	      Toast.makeText(this,R.string.add_shortcut_success,Toast.LENGTH_SHORT).show();
		XuiUtils.trackXlog("add_shortcut");
	}
	
	protected void onResume() {
		super.onResume();
		// Makes getView run again so the apps row reloads its count after returning from another
		// screen.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requests started from this list with code 1 are handled.
		if (requestCode == NEED_HISTORY_TYPE) {
			// Any non-zero result from a child screen is passed straight to this screen's caller
			// and closes settings.
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * getView always returns the prebuilt row views and ignores convertView, so the list is fixed
	 * at the four rows added in the constructor.
	 */
	public class SettingAdapter extends BaseAdapter {
		private ArrayList<View> viewList = new ArrayList<View>();
		private Context context;

		public SettingAdapter(Context context) {
			this.context = context;
			Intent appsIntent = new Intent(getApplicationContext(),
					AppListActivity.class);
			appsIntent.addFlags(NEED_HISTORY_TYPE);
			viewList.add(createItemView(TRAVEL_APP_ITEM, appsIntent,
					getResources().getString(R.string.travel_apps),
					TravelAppManager.getInstance(context)
							.getTravelAppsSize() + "个", true));
			Intent historyIntent = new Intent(getApplicationContext(),
					HistoryListActivity.class);
			historyIntent.addFlags(NEED_HISTORY_TYPE);
			viewList.add(createItemView(TRAVEL_HISTORY_ITEM, historyIntent,
					getResources().getString(R.string.history_list_title),
					null, true));
			viewList.add(createItemView(TRAVEL_SHORTCUT_ITEM, null,
					getResources().getString(R.string.shortcut_title), null, true));
			Intent aboutIntent = new Intent(getApplicationContext(),
					AboutActivity.class);
			aboutIntent.addFlags(NEED_HISTORY_TYPE);
			viewList.add(createItemView(TRAVEL_ABOUT_ITEM, aboutIntent,
					getResources().getString(R.string.about_title), null, false));
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object getItem(int index) {
			return viewList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {

			View contentView = viewList.get(index);
			Intent intent = (Intent) contentView.getTag();
			if (intent != null) {
				// Every row with an intent got its type from createItemView, so the parse yields
				// that row id; only the apps row refreshes its count.
				int type = Integer.parseInt(intent.getType());
				switch (type) {
				case TRAVEL_APP_ITEM:
					TextView summary = contentView.findViewById(R.id.summary);
					summary.setText(TravelAppManager.getInstance(context)
							.getTravelAppsSize() + "个");
					break;
				default:
					break;

				}
				contentView = viewList.get(index);
			}
			return contentView;
		}

		private View createItemView(int index, Intent intent, String title,
				String summary, boolean showDivider) {

			View contentView = LayoutInflater.from(context).inflate(
					R.layout.setting_item_layout, null);
			TextView titleText = contentView.findViewById(R.id.title);
			TextView summaryText = contentView.findViewById(R.id.summary);

			View divider = contentView.findViewById(R.id.divider);
			// INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the same
			// height as the others.
			divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
			if (title != null) {
				titleText.setText(title);
			}
			if (summary != null) {
				summaryText.setText(summary);
			}
			if (intent != null) {
				// The item type is carried in the intent's MIME type
				intent.setType(index + "");
				contentView.setTag(intent);
			}

			return contentView;
		}
	}
}
