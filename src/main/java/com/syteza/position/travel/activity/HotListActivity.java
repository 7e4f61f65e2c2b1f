package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;

/**
 * Two tabs of hot places, domestic and overseas. The fragments set this screen's result: 1
 * recentres the map on the place, 2 travels there.
 */
public class HotListActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView mDomesticView;
    private TextView mOverseasView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarDarkIcon(this);
        setContentView(R.layout.hot_list_avtivity);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Opening this screen hides the hot dot on the main screen.
        Utils.setHotPointShow(this);
        mDomesticView = findViewById(R.id.domestic_view);
        mOverseasView = findViewById(R.id.overseas_view);
        mDomesticView.setOnClickListener(this);
        mOverseasView.setOnClickListener(this);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new HotListFragment(position == 0 ? HotListBaseFragment.DOMESTIC_TYPE
                        : HotListBaseFragment.OVERSEAS_TYPE);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTab(position);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshTab(0);
    }

    private void refreshTab(int position) {
        mDomesticView.setTextColor(getResources().getColor(
                position == 0 ? R.color.tab_btn_select : R.color.tab_btn_normal));
        mOverseasView.setTextColor(getResources().getColor(
                position == 1 ? R.color.tab_btn_select : R.color.tab_btn_normal));
    }

    @Override
    public void onClick(View view) {
        mViewPager.setCurrentItem(view.getId() == R.id.domestic_view ? 0 : 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
