/*
 * Shows two tabs over a view pager, one for subsidised orders and one for unsubsidised orders. The
 * tab strip takes its titles and page count from the pager's adapter.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.fragment.SubsidiesFragment;
import com.milavo.smallbusiness.fragment.WithoutSubsidiesFragment;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 补贴：已补贴、未补贴两个订单列表
 */
public class BlanceSubsidiesActivity extends BaseActivity implements View.OnClickListener {

	private SlidingTabLayout mTabLayout;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blance_subsidies);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		mTabLayout = (SlidingTabLayout) findViewById(R.id.tl);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.subsidies);
		// The adapter is set before setViewPager because the tab layout reads the page count and
		// titles from it when it is bound.
		mViewPager.setAdapter(new SubsidiesPagerAdapter(getSupportFragmentManager()));
		mTabLayout.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			finish();
		}
	}

	private class SubsidiesPagerAdapter extends FragmentPagerAdapter {

		public SubsidiesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the subsidised list and any other position is the unsubsidised list;
			// getCount limits positions to 0 and 1. FragmentPagerAdapter calls this only when it
			// holds no fragment for a position, so each call builds a new instance.
			return position == 0 ? new SubsidiesFragment() : new WithoutSubsidiesFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.subsidies_yes : R.string.subsidies_no);
		}
	}
}
