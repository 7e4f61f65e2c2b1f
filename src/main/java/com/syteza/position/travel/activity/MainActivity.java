/*
 * Runs the main map screen. It reverse-geocodes whatever point the map settles on and lets the
 * user make that point the stored travel location, or stop travelling. onCreate wires the views,
 * then initLocation sets up the map, a location client that is stopped after each fix, and the
 * map-move listeners. Each settled move or fix calls ReverseGeoCodeManager.searchLocationAdds,
 * whose answer arrives in onGetSearchResult and fills mCurrentAddress and mCurrentSecondAdd.
 * saveTravelLocation stores mLocation with those strings through Utils. isTravelOn is kept in step
 * with Utils and a broadcast, and it picks the bottom-bar layout and where the location dot is
 * drawn.
 */
package com.syteza.position.travel.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;
import com.syteza.position.travel.bean.AppItem;
import com.syteza.position.travel.bean.TravelAppManager;
import com.syteza.position.travel.bean.TravelLocation;
import com.syteza.position.travel.manager.ReverseGeoCodeManager;
import com.syteza.position.travel.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The activity is the click listener for the screen's buttons and the reverse-geocode callback
 * target. onClick and onGetSearchResult therefore both run on this instance and share its fields.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        ReverseGeoCodeManager.LocationAddSearchListener {
    private TextView mTravelChangeBt;
    private TextView mTravelBt;
    private MapView mMapView;
    private View mBottomView;
    private View mLocationLayout;
    private BaiduMap mBaiduMap;
    /**
     * Set in initView, which onCreate runs before initLocation, so it exists before the first
     * address lookup.
     */
    private ReverseGeoCodeManager mSearch = null;
    /**
     * Cached copy of the travel flag. It is refreshed from Utils in onCreate and onResume, set by
     * the state broadcast, and set directly when travel starts or stops here.
     */
    private boolean isTravelOn = false;
    /**
     * The point that saving would use. It starts as a copy of the stored travel location, then
     * follows the settled map centre or a point returned by another screen.
     */
    private Location mLocation;
    /**
     * Stored travel location read in initLocation and replaced whenever travel starts.
     * onGetSearchResult fills its address strings when a result's coordinates match it.
     */
    private TravelLocation mLastLocation;
    private TextView mLocationText;
    private TextView mLastAddress;
    private View mLastLayout;
    /**
     * Latest reverse-geocode strings. The first is district plus street plus street number; the
     * second is the province alone, or the province followed by the city.
     */
    private String mCurrentAddress = "";
    private String mCurrentSecondAdd = "";
    private View mAppView;
    private TextView mTravelAppText;
    private HorizontalListView mAppGroup;
    /**
     * Travel apps keyed by string as handed over by TravelAppManager. The whole map is replaced on
     * each load.
     */
    private HashMap<String, AppItem> mTravelList = new HashMap<String, AppItem>();
    /**
     * Size of mTravelList; it feeds the app count text.
     */
    private int appNum = 0;
    private View mControlView;
    /**
     * Badge views that updateView hides once Utils reports them as shown.
     */
    private View mHotPoint;
    private View mSearchPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialised before setContentView, because the layout inflates a
        // MapView.
        SDKInitializer.initialize(this.getApplicationContext());
        // requestFeature is only accepted before content is set, so the status bar setup must come
        // before setContentView.
        initStatusBar();
        setContentView(R.layout.activity_main);
        isTravelOn = Utils.isTraveling(this);
        initView();
        // initLocation runs after initView because it uses mMapView and mSearch.
        initLocation();
        // changeReceiver is only registered between onResume and onPause, so state broadcasts
        // reach the screen only while it is in front. myReceiver stays registered until onDestroy.
        changeReceiver = new TravelStateChangeReceiver();
        registerReceiver(myReceiver, new IntentFilter("com.position.travel.TRAVEL_LIST_CHANGED"));
    }

    private void initView() {
        mMapView = findViewById(R.id.mapview);
        // The built-in zoom and scale controls are hidden; the zoom_up and zoom_down buttons drive
        // performZoom instead.
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mAppView = findViewById(R.id.travel_app_layout);
        mLastLayout = findViewById(R.id.last_travel_layout);
        mLastLayout.setOnClickListener(this);
        mLastAddress = findViewById(R.id.last_location);
        mLastAddress.setOnClickListener(this);
        mTravelAppText = findViewById(R.id.travel_app_text);
        // Shows the count with appNum still 0, before refreshData has loaded anything.
        mTravelAppText.setText(getResources().getString(R.string.travel_app_text,appNum));
        mBottomView = findViewById(R.id.bottom_view);
        mTravelBt = findViewById(R.id.travel_bt);
        mTravelBt.setOnClickListener(this);
        mTravelChangeBt = findViewById(R.id.travel_change_bt);
        mTravelChangeBt.setOnClickListener(this);
        findViewById(R.id.search_view).setOnClickListener(this);
        findViewById(R.id.zoom_up).setOnClickListener(this);
        findViewById(R.id.zoom_down).setOnClickListener(this);
        findViewById(R.id.my_location_bt).setOnClickListener(this);
        mAppView.setOnClickListener(this);
        mControlView = findViewById(R.id.show_control_view);
        mControlView.setOnClickListener(this);
        mHotPoint = findViewById(R.id.hot_point);
        mSearchPoint = findViewById(R.id.search_point);
        findViewById(R.id.setting_bt).setOnClickListener(this);
        findViewById(R.id.travel_last).setOnClickListener(this);
        findViewById(R.id.hot_view).setOnClickListener(this);
        mLocationText = findViewById(R.id.location_text);
        mLocationLayout = findViewById(R.id.location_layout);
        // The address bubble starts hidden. It appears with the first lookup result and is hidden
        // again whenever the map starts moving.
        mLocationLayout.setVisibility(View.GONE);
        mAppGroup = findViewById(R.id.app_list);
        mAdapter = new ApplistAdapter(this);
        mAppGroup.setAdapter(mAdapter);
        // The package name comes from the row's tag, which getView sets, so the row that is tapped
        // and the app that is launched always match.
        mAppGroup.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,int index,
                    long id) {
                String pckName = (String) view.getTag();
                Utils.startAPPFromPackageName(getApplicationContext(), pckName);
            }
            
        });
        mSearch = ReverseGeoCodeManager.getInstance(this);
    }

    /**
     * Loads the travel apps. Both result callbacks copy the map and call updateView; the loading
     * callback does nothing. It is called from onResume and from myReceiver.
     */
    private void refreshData() {
        TravelAppManager.getInstance(this).getTravelApps(
                new TravelAppManager.LoadTravelAppListener() {

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoadFinished(HashMap<String,AppItem> list) {
                        // Clearing before putAll drops apps that have left the list instead of
                        // keeping them.
                        mTravelList.clear();
                        mTravelList.putAll(list);
                        appNum = mTravelList.size();
                        updateView();
                    }

                    @Override
                    public void onListChanged(HashMap<String,AppItem> list) {
                        mTravelList.clear();
                        mTravelList.putAll(list);
                        appNum = mTravelList.size();
                        updateView();
                    }
                });
    }
    
    private ApplistAdapter mAdapter;

    /**
     * Adapter for the horizontal app row. It keeps its own sorted list rebuilt from the map, and
     * each row's tag carries the package name.
     */
    class ApplistAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<AppItem> appList = new ArrayList<AppItem>();

        public ApplistAdapter(Context context) {
            this.context = context;
        }
        
        /**
         * Copies the map's values into appList, sorts them and refreshes the row. The keys are
         * dropped, and an empty map yields zero rows.
         */
        public void bindData(HashMap<String,AppItem> list){
            appList.clear();
            Object[] key = list.keySet().toArray();
            for(int i = 0;i < key.length;i ++){
                appList.add(list.get(key[i]));
            }
            // HashMap iteration order is arbitrary, so sorting by AppItem's own ordering gives a
            // steady display order.
            Collections.sort(appList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int index) {
            return appList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the id.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates a new one only when there is
            // not.
            if(convertView == null){
                convertView =  LayoutInflater.from(context).inflate(R.layout.gred_item_layout, null);
            }
            // The tag is reset on every bind, because a recycled row would otherwise keep the
            // previous app's package name.
            convertView.setTag(appList.get(index).pckName);
            ImageView  imageView = convertView.findViewById(R.id.app_icon);
            imageView.setImageDrawable(appList.get(index).icon);
            return convertView;
        }
        
    }

    /**
     * Rebinds the adapter and switches between the count text and the empty text. onResume also
     * calls it directly, so the screen shows whatever mTravelList already holds before a new load
     * reports.
     */
    protected void updateView() {
        if(mTravelList !=null){
            mAdapter.bindData(mTravelList);
        }
        // For example, three apps give travel_app_text formatted with 3 and a visible row, while
        // zero apps give the no-app text and hide the row.
        if (appNum == 0) {
            mTravelAppText.setText(getResources().getString(R.string.travel_no_app_text));
            mAppGroup.setVisibility(View.GONE);
        } else {
            mTravelAppText.setText(getResources().getString(R.string.travel_app_text,appNum));
            mAppGroup.setVisibility(View.VISIBLE);
        }
        // The badges are only ever hidden here; this code never shows them again.
        if(Utils.isHotHasShow(this)){
            mHotPoint.setVisibility(View.GONE);
        }
        if(Utils.isSearchHasShow(this)){
            mSearchPoint.setVisibility(View.GONE);
        }
    }

    private void initStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.window_bg));
        }
        Utils.setStatusBarDarkIcon(this);
    }

    /**
     * The travel state is re-read because it can change while this screen is paused.
     * updateTravelView is passed isResume true, so turning on does not replay the collapse
     * animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isTravelOn = Utils.isTraveling(this);
        updateTravelView(isTravelOn, true);
        updateMyLocationPoint();
        // Forwards the lifecycle call to the MapView, as the map SDK requires.
        mMapView.onResume();
        refreshData();
        updateView();
        IntentFilter filter = new IntentFilter("travel_state_change");
        // Paired with the unregister in onPause, so each resume registers exactly once.
        registerReceiver(changeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Balances the registration made in onResume.
        unregisterReceiver(changeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity handles itself also closes the soft keyboard.
        hideInputWindow();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Stops the location client if it is still running before the map it feeds is torn down.
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Balances the registration made in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of mLocationLayout identifies this activity's window to the input
        // method manager.
        imm.hideSoftInputFromWindow(mLocationLayout.getWindowToken(), 0);
    }

    private String TAG = "MainActivity";
    /**
     * Configures the map, restores the stored travel point, and then creates and starts the
     * location client.
     */
    private void initLocation() {
        mBaiduMap = mMapView.getMap();
        // Overlook and rotation are disabled, so the map stays flat and north-up; the MapStatus
        // objects built here only set the target and zoom.
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        // Enables the my-location layer so the data passed in updateMyLocationPoint is drawn.
        mBaiduMap.setMyLocationEnabled(true);
        mLastLocation = Utils.getLocation(this);
        Location location = mLastLocation.getLocation();
        // mLocation is a copy, so later map moves that change it leave mLastLocation's own
        // Location unchanged.
        mLocation = new Location(location);
        // 正在穿越且上次位置有经纬度时，地图移到上次位置
        if(Utils.isTraveling(this) && (mLocation.getLongitude() != mLocation.getLatitude()
                || mLocation.getLatitude() != -1)){
            LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus mapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
                .build();
            MapStatusUpdate mapStatusUpdate =MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mapStatusUpdate);
            // Looks up the restored point. Because its coordinates equal mLastLocation's,
            // onGetSearchResult will refresh and save the stored address.
            mSearch.searchLocationAdds(mLocation, this);
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Requests high-accuracy fixes in bd09ll coordinates every 20000 ms. The listener stops
        // the client after each fix, so each start yields a single fix, and refreshMyLocation
        // restarts it.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(20000);
        mLocClient.setLocOption(option);
        // The map listeners are attached before the client starts, so the recentring caused by the
        // first fix is seen.
        completeLis();
        mLocClient.start();

    }

    /**
     * Registers the map callbacks. The start of a move hides the bubble and rearranges the bottom
     * bar; the end of a move records the new centre in mLocation and looks up its address.
     */
    public void completeLis() {
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {

            }
        });

        mBaiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                    @Override
                    public void onMapStatusChangeStart(MapStatus status) {
                        mLocationLayout.setVisibility(View.GONE);
                        // While travelling, the bar is split back out if the collapse animation is
                        // running or the change button is already gone, which offers travel to the
                        // new centre.
                        if (isTravelOn) {
                            if ((inAnimator != null && inAnimator.isRunning())
                                    || mTravelChangeBt.getVisibility() == View.GONE) {
                                doOutAnima();
                            }

                        } else {
                            // When not travelling, the last-travel panel is shown only if the
                            // stored address strings are not both empty and Utils reports history.
                            if (!TextUtils.isEmpty(mLastLocation.getAddress()
                                    + mLastLocation.getSecondAddress()) && Utils.hasHistoryLocation(MainActivity.this)) {
                                mLastLayout.setVisibility(View.VISIBLE);
                                // The second address comes first, so the text reads province and
                                // city, then district, street and number.
                                mLastAddress.setText(getResources().getString(R.string.travel_last_deti,mLastLocation.getSecondAddress()+mLastLocation.getAddress()));
                            } else {
                                mLastLayout.setVisibility(View.GONE);
                            }
                        }
                        hideInputWindow();
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus status) {
                        // target is the map centre after the gesture or animation has ended.
                        LatLng latlng = status.target;
                        if (mLocation == null) {
                            mLocation = new Location(android.location.LocationManager.GPS_PROVIDER);
                        }
                        mLocation.setLatitude(latlng.latitude);
                        mLocation.setLongitude(latlng.longitude);
                        mLocation.setTime(System.currentTimeMillis());
                        // The point is given the current time and an accuracy of 1 before the
                        // lookup. mLocation is updated in place, so the same object is reused
                        // across moves.
                        mLocation.setAccuracy(1);
                        mSearch.searchLocationAdds(mLocation, MainActivity.this);
                    }

                    @Override
                    public void onMapStatusChange(MapStatus status) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Four screens are started with request code 1. onActivityResult handles result codes 1
        // and 2 from any of them.
        switch (view.getId()) {
            case R.id.hot_view:
                Intent hotIntent = new Intent(MainActivity.this, HotListActivity.class);
                startActivityForResult(hotIntent, 1);
                break;
            case R.id.setting_bt:
                Intent settingIntent = new Intent(MainActivity.this,SettingActivity.class);
                startActivityForResult(settingIntent, 1);
                break;
            case R.id.travel_change_bt:
                // Taps are ignored while either bar animation runs, so the width changes never
                // overlap.
                if(isAnimRunning()){
                    return;
                }
                // While travelling, the change button stores the current centre as the new travel
                // location.
                saveTravelLocation(view.getContext());
                break;
            case R.id.travel_bt:
                if (isAnimRunning()) {
                    return;
                }
                // Acts as a toggle. On, it stops travel, saves the flag, collapses the bar and
                // moves the dot back to the real fix. Off, it saves the current centre.
                if (isTravelOn) {
                    Toast.makeText(view.getContext(),R.string.travel_stop_msg, Toast.LENGTH_SHORT).show();
                    Utils.setTravelState(view.getContext(), false);
                    isTravelOn = false;
                    updateTravelView(false, false);
                    updateMyLocationPoint();
                    XuiUtils.trackXlog("travel_off", "from", "applictaion");
                } else {
                    saveTravelLocation(view.getContext());
                }
                break;
            case R.id.show_control_view:
                showControlView();
                break;
            case R.id.search_view:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivityForResult(searchIntent, 1);
                break;
            case R.id.zoom_up:
                performZoom(true);
                break;
            case R.id.zoom_down:
                performZoom(false);
                break;
            case R.id.my_location_bt:
                refreshMyLocation();
                break;
            case R.id.last_location:
                Intent historyIntent = new Intent(this, HistoryListActivity.class);
                startActivityForResult(historyIntent, 1);
                break;
            case R.id.travel_last:
                if(isAnimRunning()){
                    return;
                }
                // Reuses the stored travel point rather than the map centre.
                saveLastTravelLoc(view);
                XuiUtils.trackXlog("travel_last", "location", mLastLocation.getLocation());
                break;
            case R.id.travel_app_layout:
                Intent appListIntent = new Intent(this, AppListActivity.class);
                startActivity(appListIntent);
                break;
            // This button lives in the splash dialog layout. Only while travelling does it close
            // the dialog, mark the splash as seen and turn the control on.
            case R.id.controll_bt:
                if (Utils.isTraveling(this)) {
                    if (splashDialog != null) {
                        splashDialog.dismiss();
                    }
                    Utils.setControllSpShow(this);
                    Utils.setControllShow(this, true);
                    XuiUtils.trackXlog("travel_controll_open");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates to the point at zoom 12 and looks up its address. The animation's end also fires
     * onMapStatusChangeFinish.
     */
    private void refreshMapCenter(Location location) {
        LatLng cenpt = new LatLng(location.getLatitude(),
                location.getLongitude());
        MapStatus mapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        mSearch.searchLocationAdds(location, this);
    }

    /**
     * myCurrentLocation is the point drawn as the location dot; myRealLocation is the last fix
     * from the location client.
     */
    private BDLocation myCurrentLocation;
    private BDLocation myRealLocation;
    /**
     * While travelling, the dot goes to the stored travel point; otherwise it goes to the last
     * real fix. Until a fix arrives, myCurrentLocation keeps its previous value, so after travel
     * stops the dot can stay at the travel point until then.
     */
    private void updateMyLocationPoint(){
        if(isTravelOn){
            if(mLastLocation != null && mLastLocation.getLocation() != null){
                Location location = mLastLocation.getLocation();
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(location.getLatitude());
                bdLocation.setLongitude(location.getLongitude());
                myCurrentLocation = bdLocation;
            }
        }else{
            if(myRealLocation != null){
                myCurrentLocation = myRealLocation;
            }
        }
        if(myCurrentLocation != null){
            // Accuracy 0 and direction 100 are fixed; only the coordinates vary.
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(0)
            .direction(100)
            .latitude(myCurrentLocation.getLatitude())
            .longitude(myCurrentLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }

    private Dialog splashDialog;
    private AnimatorSet inAnimator;

    /**
     * A new dialog is built only when none is showing. Because setCancelable is false, Back does
     * not close it; the only dismiss in this code is in the controll_bt branch.
     */
    private void showControllSplashDialog() {
        if (splashDialog == null || !splashDialog.isShowing()) {
            splashDialog = null;
            View groupView = LayoutInflater.from(this).inflate(R.layout.controll_splash, null);
            groupView.findViewById(R.id.controll_bt).setOnClickListener(this);
            splashDialog = new Dialog(this, R.style.dialog);
            splashDialog.setContentView(groupView);
            splashDialog.setCancelable(false);
            splashDialog.show();
        }
    }

    
    /**
     * When not travelling, the client is restarted so a fresh fix arrives and the listener
     * recentres the map. Meanwhile the map animates to the current dot, if there is one.
     */
    private void refreshMyLocation() {
        if (!Utils.isTraveling(this)) {
            mLocClient.start();
        }
        if(myCurrentLocation !=null){
            LatLng cenpt = new LatLng(myCurrentLocation.getLatitude(),myCurrentLocation.getLongitude());
            MapStatus mapStatus = new MapStatus.Builder().target(cenpt)
                    .build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mapStatus);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
        
    }

    /**
     * Makes the stored mLastLocation the active travel point. It saves it, marks it as the move
     * location, switches the bar, recentres the map and moves the dot there.
     */
    private void saveLastTravelLoc(View view) {
        if (mLastLocation != null) {
            mLocationLayout.setVisibility(View.GONE);
            Log.v(TAG, mLastLocation.getLocation().toString());
            Utils.saveLocation(view.getContext(), mLastLocation);
            Utils.saveMoveLocation(view.getContext(), mLastLocation.getLocation(), true);
            Toast.makeText(view.getContext(),R.string.travel_start_msg, Toast.LENGTH_SHORT).show();
            updateTravelView(true, false);
            Utils.setTravelState(view.getContext(), true);
            refreshMapCenter(mLastLocation.getLocation());
            isTravelOn = true;
            updateMyLocationPoint();
        }
    }

    /**
     * Starts travel at mLocation. The TravelLocation holds its own copy of mLocation, so later map
     * moves do not change the saved coordinates.
     */
    private void saveTravelLocation(Context context) {
        if (mLocation != null) {
            mLocationLayout.setVisibility(View.GONE);
            TravelLocation location  = new TravelLocation();
            location.setLocation(new Location(mLocation));
            location.setAddress(mCurrentAddress);
            location.setSecondAddress(mCurrentSecondAdd);
            // If the lookup gave no text, the formatted coordinates are used instead. For example,
            // empty strings with latitude 39.9 and longitude 116.4 give latitude_text with 39.9
            // and longitude_text with 116.4.
            if(TextUtils.isEmpty(mCurrentAddress+mCurrentSecondAdd) && mLocation != null){
                location.setAddress(getResources().getString(R.string.latitude_text,mLocation.getLatitude()));
                location.setSecondAddress(getResources().getString(R.string.longitude_text,mLocation.getLongitude()));
            }
            // Becomes mLastLocation, so the last-travel panel and the match check in
            // onGetSearchResult use the new point.
            mLastLocation = location;
            Utils.saveLocation(context,location);
            Utils.saveMoveLocation(context, mLocation, true);
            Toast.makeText(context,R.string.travel_start_msg, Toast.LENGTH_SHORT).show();
            updateTravelView(true, false);
            Utils.setTravelState(context, true);
            isTravelOn = true;
            updateMyLocationPoint();
            Utils.refreshNotify(this,isTravelOn);
            XuiUtils.trackXlog("travel_on", "location",mLastLocation.getLocation());
        }
    }

    /**
     * The first use shows the splash dialog; after that, each tap flips the control flag stored
     * through Utils.
     */
    private void showControlView() {
        if (!Utils.isControllSpHasShow(this)) {
            showControllSplashDialog();
        } else {
            if (Utils.isControllShow(this)) {
                Utils.setControllShow(this, false);
                XuiUtils.trackXlog("travel_controll_close");
            } else {
                Utils.setControllShow(this, true);
                XuiUtils.trackXlog("travel_controll_open");
            }
        }
    }

    /**
     * Sets the travel button's text and background from isOn and shows the rows that belong to
     * that state. Turning on hides the last-travel panel; turning off shows it only when an
     * address and history exist.
     */
    private void updateTravelView(boolean isOn, boolean isResume) {
        mTravelBt.setText(isOn ? R.string.stop_travel : R.string.travel);
        mTravelBt.setBackgroundResource(isOn ? R.drawable.travel_stop_selector
                : R.drawable.travel_selector);
        if (isOn) {
            // On resume the collapse animation is skipped, so coming back to the screen does not
            // replay it.
            if(!isResume){
                if (mTravelChangeBt.getVisibility() == View.VISIBLE) {
                    doInAnima();
                }
            }
            mLastLayout.setVisibility(View.GONE);
            mControlView.setVisibility(View.VISIBLE);
            mAppView.setVisibility(View.VISIBLE);
        } else {
            mControlView.setVisibility(View.GONE);
            // Turning off also collapses the change button, leaving the single full-width travel
            // button.
            if (mTravelChangeBt.getVisibility() == View.VISIBLE) {
                doInAnima();
            }
            mAppView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mLastLocation.getAddress()
                    + mLastLocation.getSecondAddress()) && Utils.hasHistoryLocation(MainActivity.this)) {
                mLastLayout.setVisibility(View.VISIBLE);
                mLastAddress.setText(getResources().getString(R.string.travel_last_deti,mLastLocation.getSecondAddress()+mLastLocation.getAddress()));
            } else {
                mLastLayout.setVisibility(View.GONE);
            }
        }
    }

    private AnimatorSet outAnimator;
    
    private  boolean isAnimRunning(){
        return (inAnimator != null && inAnimator.isRunning())
                || (outAnimator != null && outAnimator.isRunning());
    }

    /**
     * Collapses the bar over 400 ms. The travel button grows from its width to the full bottom
     * width while the change button shrinks to 0. A running split animation is cancelled first, so
     * the two never fight over the widths.
     */
    private void doInAnima() {
        if (inAnimator == null || !inAnimator.isRunning()) {
            if(outAnimator != null && outAnimator.isRunning()){
                outAnimator.cancel();
                outAnimator = null;
            }
            ValueAnimator animator = ValueAnimator.ofInt(
                    mTravelBt.getWidth(), mBottomView.getWidth());
            ValueAnimator changeBtAnimator = ValueAnimator.ofInt(
                    mTravelChangeBt.getWidth(), 0);
    
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mTravelBt.getLayoutParams();
                    layoutParams.width = width;
                    mTravelBt.setLayoutParams(layoutParams);
                }
            });
    
            changeBtAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mTravelChangeBt.getLayoutParams();
                    layoutParams.width = width;
                    mTravelChangeBt.setLayoutParams(layoutParams);
                }
            });
    
            inAnimator = new AnimatorSet();
            inAnimator.playTogether(animator, changeBtAnimator);
            inAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = mTravelChangeBt
                            .getLayoutParams();
                    // At the start the change button is set to half the bottom width less 42 px;
                    // for example, a 1080 px bar gives (1080 - 42) / 2 = 519 px.
                    layoutParams.width = (mBottomView.getWidth() - 42) / 2;
                    mTravelChangeBt.setLayoutParams(layoutParams);
                }
    
                @Override
                public void onAnimationRepeat(Animator animation) {
    
                }
    
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE with width 0 is the state that onMapStatusChangeStart checks before
                    // splitting the bar again.
                    mTravelChangeBt.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = mTravelChangeBt
                            .getLayoutParams();
                    layoutParams.width = 0;
                    mTravelChangeBt.setLayoutParams(layoutParams);
                }
    
                @Override
                public void onAnimationCancel(Animator animation) {
    
                }
            });
            inAnimator.setDuration(400);
            inAnimator.start();
        }

    }

    /**
     * Splits the bar over 400 ms, driving both buttons to (bottom width - 42) / 2. For example, a
     * 1080 px bar gives 519 px each and leaves 42 px unassigned. A running collapse is cancelled
     * first.
     */
    private void doOutAnima() {
        if(outAnimator == null || !outAnimator.isRunning()){
            if(inAnimator != null && inAnimator.isRunning()){
                inAnimator.cancel();
                inAnimator = null;
            }

            ValueAnimator animator;

            animator = ValueAnimator.ofInt(mTravelBt.getWidth(),
                    (mBottomView.getWidth() - 42) / 2);
    
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mTravelBt.getLayoutParams();
                    layoutParams.width = width;
                    mTravelBt.setLayoutParams(layoutParams);
                }
            });
    
            ValueAnimator changeBtAnimator = ValueAnimator.ofInt(
                    mTravelChangeBt.getWidth(), (mBottomView.getWidth() - 42) / 2);
    
            changeBtAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mTravelChangeBt.getLayoutParams();
                    layoutParams.width = width;
                    mTravelChangeBt.setLayoutParams(layoutParams);
                }
            });
    
            outAnimator = new AnimatorSet();
            outAnimator.playTogether(animator, changeBtAnimator);
            outAnimator.addListener(new Animator.AnimatorListener() {
    
                @Override
                public void onAnimationStart(Animator animation) {
                    // The button is made visible at the start so its growing width can be seen.
                    mTravelChangeBt.setVisibility(View.VISIBLE);
                }
    
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
    
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = mTravelChangeBt
                            .getLayoutParams();
                    // At the end the change button is pinned to the exact half width, whatever
                    // value the animation last produced.
                    layoutParams.width = (mBottomView.getWidth() - 42) / 2;
                    mTravelChangeBt.setLayoutParams(layoutParams);
                }
    
                @Override
                public void onAnimationCancel(Animator animation) {
    
                }
            });
            outAnimator.setDuration(400);
            outAnimator.start();
        }

    }

    /**
     * Steps the zoom by one level within the map's limits. For example, with a maximum of 21,
     * zooming in from 20.6 gives 21.6, which is clamped to 21; with a minimum of 4, zooming out
     * from 4.3 gives 3.3, which is clamped to 4.
     */
    private void performZoom(boolean isIn) {
        float zoomMaxLevel = mBaiduMap.getMaxZoomLevel();
        float zoomMinLevel = mBaiduMap.getMinZoomLevel();
        float zoomLevel = mBaiduMap.getMapStatus().zoom;
        if (isIn) {
            zoomLevel += 1;
            if (zoomLevel > zoomMaxLevel) {
                zoomLevel = zoomMaxLevel;
            }
        } else {
            zoomLevel -= 1;
            if (zoomLevel < zoomMinLevel) {
                zoomLevel = zoomMinLevel;
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Result codes 1 and 2 carry a double array of [latitude, longitude] plus two address
            // strings. Code 1 only recentres the map; code 2 also starts travel there.
            if (resultCode == 1 || resultCode == 2) {
                double[] extra = data.getDoubleArrayExtra("hot_travel");
                String address = data.getStringExtra("hot_travel_address");
                String secAddress = data.getStringExtra("hot_travel_second_address");
                mCurrentAddress = address;
                mCurrentSecondAdd = secAddress;
                Log.v(TAG, "la = " + extra[0] + " lo = " + extra[1]);
                Location location  = new Location(android.location.LocationManager.GPS_PROVIDER);
                location.setLatitude(extra[0]);
                location.setLongitude(extra[1]);
                refreshMapCenter(location);
                mLocation = location;
            }
            if (resultCode == 2) {
                // saveTravelLocation runs in this same call, using mLocation and the address
                // strings set just above.
                saveTravelLocation(MainActivity.this);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TravelStateChangeReceiver changeReceiver;

    /**
     * Receives the state broadcast. A missing "state" extra counts as off, and the bar animates
     * because isResume is false.
     */
    public class TravelStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOn = intent.getBooleanExtra("state", false);
            isTravelOn = isOn;
            updateTravelView(isOn, false);
            updateMyLocationPoint();
        }

    }

    /**
     * Reloads the travel apps whenever the list-changed broadcast arrives.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };
    
    /**
     * Stores each fix as the real location. When not travelling, it recentres at zoom 12 and looks
     * up the fix's address. In every case it then moves the dot and stops the client, so each
     * start of the client gives one fix.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.v(TAG, "BDLocation change = "+location.toString());
            myRealLocation = location;
            if(!Utils.isTraveling(MainActivity.this)){
                LatLng cenpt = new LatLng(location.getLatitude(),location.getLongitude());
                MapStatus mapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
                        .build();
                MapStatusUpdate mapStatusUpdate =MapStatusUpdateFactory.newMapStatus(mapStatus);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                Location centerLocation = new Location(android.location.LocationManager.GPS_PROVIDER);
                centerLocation.setLatitude(cenpt.latitude);
                centerLocation.setLongitude(cenpt.longitude);
                centerLocation.setTime(System.currentTimeMillis());
                centerLocation.setAccuracy(1);
               
                mSearch.searchLocationAdds(centerLocation, MainActivity.this);
            }
            updateMyLocationPoint();
            mLocClient.stop();
        }
        
    }
    /**
     * 定位SDK监听函数
     */
    private BDLocationListener myListener = new MyLocationListener();
    private LocationClient mLocClient;

    /**
     * Joins district, street and street number with no separators; for example "A", "B" and "3"
     * give "AB3".
     */
    private String getAddress(ReverseGeoCodeResult.AddressComponent detail) {
        return detail.district + detail.street + detail.streetNumber;
    }

    /**
     * Builds the bubble text and the current address strings from a lookup result. When the result
     * belongs to the stored travel point, the stored address is updated too.
     */
    @Override
    public void onGetSearchResult(ReverseGeoCodeResult result, Location location) {
        String text = "";
        // A null or failed result shows the unknown-location text and clears the previous point's
        // address, so travel there falls back to latitude and longitude text.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            text = getResources().getString(R.string.unknown_location);
            mCurrentAddress = "";
            mCurrentSecondAdd = "";
        } else {
            // When the result has no formatted address, the bubble shows a longitude line and a
            // latitude line. If the result has no location either, the text stays empty.
            if (result != null
                    && TextUtils.isEmpty(result.getAddress())) {
                if(result.getLocation() != null){
                   text = getResources().getString(R.string.longitude_text,result.getLocation().longitude)+"\n"
                           +getResources().getString(R.string.latitude_text,result.getLocation().latitude);
                }
            } else {
                text = result.getAddress();
            }
        }
        if (result != null) {
            ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
            if (detail != null) {
                mCurrentAddress = getAddress(detail);
                // Equal province and city give the province alone; for example "X" and "X" give
                // "X", while "P" and "C" give "PC".
                boolean isSame = TextUtils.equals(detail.province, detail.city);
                mCurrentSecondAdd = isSame ? detail.province : detail.province
                        + detail.city;
                // If every component is empty, the formatted latitude and longitude are used,
                // matching the fallback in saveTravelLocation.
                if(TextUtils.isEmpty(mCurrentAddress+mCurrentSecondAdd)){
                    mCurrentAddress = getResources().getString(R.string.latitude_text,result.getLocation().latitude);
                    mCurrentSecondAdd = getResources().getString(R.string.longitude_text,result.getLocation().longitude);
                }
            }
        }
        mLocationText.setText(text);
        mLocationLayout.setVisibility(View.VISIBLE);
        // Only when travelling and when the result's coordinates exactly equal the stored point's
        // are the new strings written into mLastLocation and saved. The notification is then
        // refreshed, which is how the restored point gets its address.
        if(isTravelOn && location.getLatitude() == mLastLocation.getLocation().getLatitude()
                && location.getLongitude() == mLastLocation.getLocation().getLongitude()){
            mLastLocation.setAddress(mCurrentAddress);
            mLastLocation.setSecondAddress(mCurrentSecondAdd);
            Utils.saveLocation(MainActivity.this, mLastLocation);
            Utils.refreshNotify(this,isTravelOn);
        }
    }

}
