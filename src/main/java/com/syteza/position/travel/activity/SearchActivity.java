/*
 * Searches points of interest by keyword with the Baidu PoiSearch client. The search runs in one
 * of two preset cities, chosen by an in/out toggle that is read from and saved through Utils. The
 * picked place's coordinates, address and name go back to the caller as the result. One adapter
 * shows one list at a time: search history with a trailing clear row, POI results, or suggested
 * cities, depending on the ERRORNO it was bound with. Tapping a suggested city searches that city
 * and pushes the current city list onto a stack, so Back restores it; a new keyword search clears
 * the stack.
 */
package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.bean.SearchHistoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class SearchActivity extends Activity implements View.OnClickListener,
		OnGetPoiSearchResultListener {

	private View mSideBt;
	private ListView mSearchList;
	private SearchItemAdapter mSearchItemAdapter;
	private TextView mSearchBt;
	private EditText mSearchEdit;
	private View mHistoryEmpty;
	private PoiSearch mPoiSearch;
	private TextView mSideText;
	private View mSideInItem;
	private View mSideOutItem;
	private RadioButton mSideOutRadio;
	private RadioButton mSideInRadio;
	private View mSideLayout;
	/**
	 * True searches the city in R.string.in_side_city and false the one in R.string.out_side_city;
	 * refreshSideSelect saves it on every toggle.
	 */
	private boolean isSelectInSide = true;
	private ImageView mArrow;

	/**
	 * Each entry is a copy of a suggested-city list shown before the user tapped one of its
	 * cities; Back pops one and shows it again.
	 */
	private Stack<List<CityInfo>> mStack = new Stack<List<CityInfo>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setSearchPointShow(this);
		// initStatusBar calls requestWindowFeature, which the platform only accepts before
		// setContentView, so this order must stay.
		initStatusBar();
		setContentView(R.layout.search_avtivity_layout);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// Read before initView because refreshSideSelect, called there, saves the flag; reading it
		// later would overwrite the stored choice with the default true.
		isSelectInSide = Utils.isSearchInSide(this);
		initView();

		initSearchEngine();
	}

	private void initSearchEngine() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	/**
	 * Starts a fresh keyword search from the edit box and drops all city levels, so Back
	 * afterwards leaves the screen instead of showing an old suggestion list.
	 */
	private void searchInCity(boolean isSelectInSide) {
		mStack.clear();
		String keystr = mSearchEdit.getText().toString();
		searchInCity(isSelectInSide, keystr);
	}

	private void searchInCity(boolean isSelectInSide, String keystr) {
		// An empty keyword is ignored entirely: nothing is logged, saved to history or sent.
		if (TextUtils.isEmpty(keystr)) {
			return;
		}
		XuiUtils.trackXlog("travel_search", "search", keystr);
		mHistoryEmpty.setVisibility(View.GONE);
		// Writing the keyword back matters for history taps, whose text was not typed into the
		// box; the cursor goes to its end.
		mSearchEdit.setText(keystr);
		mSearchEdit.setSelection(keystr.length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Dropping focus lets a later tap on the box gain focus again, which makes the focus
		// listener below show the history list.
		mSearchEdit.clearFocus();
		// The list stays empty until onGetPoiResult binds the new results asynchronously.
		mSearchItemAdapter.clearData();
		Utils.saveSearchHistory(this, keystr);
		mPoiSearch
				.searchInCity(new PoiCitySearchOption()
						.city(getResources()
								.getString(
										isSelectInSide ? R.string.in_side_city
												: R.string.out_side_city))
						.keyword(keystr).pageNum(0));
	}

	/**
	 * Used for suggested-city taps: it keeps the current keyword and changes only the city,
	 * without saving history, clearing the list or touching the stack.
	 */
	private void searchWithCity(String city) {
		String keystr = mSearchEdit.getText().toString();
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(keystr).pageNum(0));
	}

	private void initView() {

		mSideBt = findViewById(R.id.side_bt);
		mSearchList = findViewById(R.id.search_list);
		mSearchBt = findViewById(R.id.search_bt);
		mHistoryEmpty = findViewById(R.id.history_empty_view);
		mSearchEdit = findViewById(R.id.search_edit_text);
		mSideText = findViewById(R.id.side_text);
		mSideInItem = findViewById(R.id.in_side_item);
		mSideOutItem = findViewById(R.id.out_side_item);
		mSideLayout = findViewById(R.id.side_layout);
		mSideOutRadio = findViewById(R.id.out_side_radio);
		mSideInRadio = findViewById(R.id.in_side_radio);
		mArrow = findViewById(R.id.arrow_image);

		mSideBt.setOnClickListener(this);
		mSearchBt.setOnClickListener(this);
		mSideInItem.setOnClickListener(this);
		mSideOutItem.setOnClickListener(this);
		mSideLayout.setOnClickListener(this);

		refreshSideSelect();

		mSearchItemAdapter = new SearchItemAdapter(this);
		mSearchList.setAdapter(mSearchItemAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The adapter holds one of four kinds of item, so the row's runtime type picks the
				// action.
				Object o = mSearchItemAdapter.getItem(position);

				if (o instanceof PoiInfo) {
					mStack.clear();
					finishForResult(1, (PoiInfo) o);
				} else if (o instanceof CityInfo) {
					// getCityData returns a copy only while cities are shown; a copy is needed
					// because the next bindData clears the adapter's current list in place.
					List<CityInfo> array = mSearchItemAdapter.getCityData();
					if (array != null) {
						mStack.push(mSearchItemAdapter.getCityData());
					}
					searchWithCity(((CityInfo) o).city);
				} else if (o instanceof SearchHistoryBean) {
					mStack.clear();
					searchInCity(isSelectInSide, ((SearchHistoryBean) o).searchStr);
				} else if (o == null) {
					clearSearchHistory();
				}

			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ArrayList<SearchHistoryBean> historyList = Utils
							.getSearchHistory(SearchActivity.this);
					// Reads history once for the empty view, then again for the adapter; with no
					// entries bindData adds no clear row, so only the empty view shows.
					mHistoryEmpty.setVisibility(historyList.size() == 0 ? View.VISIBLE
							: View.GONE);
					mSearchItemAdapter.bindData(null,
							Utils.getSearchHistory(SearchActivity.this));
				}
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the IME search action is consumed; other actions return false and get
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					flag = true;
					searchInCity(isSelectInSide);
				}
				return flag;
			}
		});

		mSearchEdit.setFocusable(true);
		mSearchEdit.setFocusableInTouchMode(true);
		// The focus listener is already registered, so taking focus here fills the list with
		// history as soon as the screen opens.
		mSearchEdit.requestFocus();
	}

	private void clearSearchHistory() {
		Utils.clearSearchHistory(this);
		mSearchItemAdapter.clearData();
		mHistoryEmpty.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts latitude at index 0 and longitude at index 1 of the "hot_travel" array; with a null
	 * location no result is set and the screen stays open.
	 */
	private void finishForResult(int code, PoiInfo pi) {
		Intent intent = new Intent();
		LatLng location = pi.location;
		double[] pos = new double[2];
		if (location != null) {
			pos[0] = location.latitude;
			pos[1] = location.longitude;
			intent.putExtra("hot_travel", pos);
			intent.putExtra("hot_travel_address", pi.address);
			intent.putExtra("hot_travel_second_address",
					pi.name);
			setResult(code, intent);
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here; repeats of a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!mStack.empty() && mSearchItemAdapter != null) {
				// Rebinding as AMBIGUOUS_KEYWORD makes the rows render as cities and lets a later
				// city tap push this list again.
				mSearchItemAdapter.bindData(ERRORNO.AMBIGUOUS_KEYWORD,
						mStack.pop());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initStatusBar() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources().getColor(R.color.window_bg));
		}
		Utils.setStatusBarDarkIcon(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bt:
			searchInCity(isSelectInSide);
			break;
		case R.id.side_bt:
			showOrDismissSideLayout();
			break;
		case R.id.side_layout:
			showOrDismissSideLayout();
			break;
		case R.id.in_side_item:
			isSelectInSide = true;
			refreshSideSelect();
			break;
		case R.id.out_side_item:
			isSelectInSide = false;
			refreshSideSelect();
			break;
		}
	}

	/**
	 * The arrow image follows the popup: down while it is hidden, up while it is shown.
	 */
	private void showOrDismissSideLayout() {
		if (mSideLayout.getVisibility() == View.VISIBLE) {
			mSideLayout.setVisibility(View.GONE);
			mArrow.setImageResource(R.drawable.arrow_down_selector);
		} else {
			mSideLayout.setVisibility(View.VISIBLE);
			mArrow.setImageResource(R.drawable.arrow_up_selector);
		}
	}

	/**
	 * Syncs both radios and the label with the flag, collapses the popup, resets the arrow and
	 * persists the choice.
	 */
	private void refreshSideSelect() {
		mSideInRadio.setChecked(isSelectInSide);
		mSideOutRadio.setChecked(!isSelectInSide);
		mSideText.setText(isSelectInSide ? R.string.in_side : R.string.out_side);
		mSideLayout.setVisibility(View.GONE);
		mArrow.setImageResource(R.drawable.arrow_down);
		Utils.setSearchSide(this, isSelectInSide);
	}

	/**
	 * The type field decides how rows render and what getItem returns: null means
	 * SearchHistoryBean rows plus a null clear row, NO_ERROR means PoiInfo and AMBIGUOUS_KEYWORD
	 * means CityInfo.
	 */
	class SearchItemAdapter extends BaseAdapter {

		private ArrayList<? extends Object> mList = new ArrayList<Object>();
		private LayoutInflater layoutInflater;
		private ERRORNO type = null;

		public SearchItemAdapter(Context c) {
			layoutInflater = LayoutInflater.from(c);
		}

		public void bindData(ERRORNO type, List<? extends Object> list) {
			this.type = type;
			clearData();
			// A null or empty list leaves the adapter empty but keeps the new type.
			if (list == null || list.size() == 0) {
				return;
			}
			mList = new ArrayList<Object>(list);
			if (type == null) {
				// Sorting needs the history items to be Comparable and must come before the null
				// row is added, since sorting would reach that null entry.
				sortList();
				mList.add(null);
			}
			notifyDataSetChanged();
		}

		private void sortList() {
			Collections.sort((List) mList);
		}

		private List<CityInfo> getCityData() {
			return type == ERRORNO.AMBIGUOUS_KEYWORD ? (List<CityInfo>) mList
					.clone() : null;
		}

		public void clearData() {
			if (mList != null) {
				mList.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Object item = mList.get(position);
			if (view == null) {
				view = layoutInflater.inflate(R.layout.search_item_layout,
						null);
			}

			TextView title = view.findViewById(R.id.title);
			TextView summary = view.findViewById(R.id.summary);
			View delete = view.findViewById(R.id.search_clear);
			View contentLayout = view.findViewById(R.id.item_layout);
			ImageView iv = view.findViewById(R.id.icon);
			View divider = view.findViewById(R.id.divider);

			// 默认设置
			delete.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);

			// 具体设置
			String titleStr = "", summaryStr = "";
			// Each branch casts to the class its type implies; binding a list whose items don't
			// match the type throws ClassCastException here.
			if (type == ERRORNO.NO_ERROR) {
				titleStr = ((PoiInfo) item).name;
				summaryStr = ((PoiInfo) item).address;
			} else if (type == ERRORNO.AMBIGUOUS_KEYWORD) {
				titleStr = ((CityInfo) item).city;
			} else if (type == null) {
				if (item != null) {
					titleStr = ((SearchHistoryBean) item).searchStr;
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.history);
				} else {
					// The clear row shows only its delete control and hides the normal content and
					// the divider.
					delete.setVisibility(View.VISIBLE);
					divider.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}
			}

			title.setText(titleStr);
			// Rows with no summary, such as cities and history, hide that view and keep a single
			// line.
			if (TextUtils.isEmpty(summaryStr)) {
				summary.setVisibility(View.GONE);
			} else {
				summary.setVisibility(View.VISIBLE);
				summary.setText(summaryStr);
			}

			return view;
		}

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or not-found result only shows a toast; the list keeps whatever it held.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this,
					getResources().getString(R.string.search_not_found),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> poi = result.getAllPoi();
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			// POIs without a location are dropped, so every tappable result can be returned by
			// finishForResult.
			for (PoiInfo p : poi) {
				if (p.location != null) {
					list.add(p);
				}
			}
			mSearchItemAdapter.bindData(result.error, list);
			return;
		}
		// Error codes other than the three checked here are ignored without feedback.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			mSearchItemAdapter.bindData(result.error, result.getSuggestCityList());
			// 当输入关键字在本市找不到，但在其他城市找到时，返回包含该关键字信息的城市列表

			return;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {

	}

	protected void onDestroy() {
		// Releases the search client created in initSearchEngine before the activity goes away.
		mPoiSearch.destroy();
		super.onDestroy();
	}
}
