/*
 * Hosts the app's five bottom tabs, each backed by one fragment kept in mFragments and added once
 * to R.id.main_content, hidden until its tab is selected. The tab to open comes from the launching
 * intent through tabOf, both on creation and in onNewIntent, and selectTab switches the page and
 * the tab highlight together. On creation it also checks for an update and asks the server for the
 * market near the stored location; on each resume a logged-in user's action integral is fetched.
 * Results reach the pages only through the BusProvider bus.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.ActionIntegral;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.bean.param.NearbyMarketParam;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.fragment.FocusClassifyFragment;
import com.milavo.smallbusiness.fragment.FocusShopsFragment;
import com.milavo.smallbusiness.fragment.MoreFragment;
import com.milavo.smallbusiness.fragment.OrderFragment;
import com.milavo.smallbusiness.fragment.OrderStateFragment;
import com.milavo.smallbusiness.fragment.RecommendFragment;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.UpdateManager;

/**
 * 主界面：底部标签 首页、农批商、关注、订单、更多
 * extra "recommend" 进入首页，"wait" 进入订单（待付款）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab indexes; each one indexes both TAB_IDS and mFragments, so the three must stay in the
	 * same order.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_MERCHANT = 1;
	public static final int TAB_FOCUS = 2;
	public static final int TAB_ORDER = 3;
	public static final int TAB_MORE = 4;

	/**
	 * Click targets of the tabs, in tab-index order; onClick finds a tab by searching this array
	 * for the clicked view's id.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_merchant, R.id.tab_focus, R.id.tab_order,
			R.id.tab_more };

	private Fragment[] mFragments = new Fragment[TAB_IDS.length];
	/**
	 * Index of the shown tab; -1 until the first selectTab, which tabOf reads as no tab yet and
	 * selectTab reads as nothing to hide.
	 */
	private int mCurrentTab = -1;
	private View mMoreDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultActionBarView(false);
		setContentView(R.layout.activity_main);
		// selectTab needs mFragments filled by initView and the tab views present; with no extra
		// the intent yields TAB_HOME because mCurrentTab is still -1.
		selectTab(tabOf(getIntent()));
		new UpdateManager(this).checkUpdate();
		getNearbyMarket();
	}

	/**
	 * 按定位（城市、经纬度）取附近的市场；与当前市场不同时存为当前市场，并通知各页面切换
	 */
	private void getNearbyMarket() {
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		NearbyMarketParam param = new NearbyMarketParam();
		// Stored city and coordinates default to null when none are saved, and the request is sent
		// with whatever is there.
		param.cityName = sp.getCITY(null);
		param.cityLat = sp.getLAT(null);
		param.cityLng = sp.getLNG(null);
		new ApiShopsImpl().getNearbyMarket(param, new SimpleResponseListener<MarketInfo>() {
			@Override
			public void onSuccess(MarketInfo market) {
				// The stored market and the bus event change only when the answer differs from the
				// current market by MarketInfo.equals, so the same market again posts nothing;
				// errors keep the current market.
				if (market != null && !market.equals(SPreferenceUtils.getInstance().getMarketInfo())) {
					SPreferenceUtils.getInstance().setMarketInfo(market);
					BusProvider.getInstance().post(new Event.SwitchMarketEvent(market));
				}
			}

			@Override
			public void onError(ResultBean errorData) {
			}
		}, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 活动积分，取到后交给“更多”页面（MoreFragment.onNewIntegral）
		if (LoginManager.isLoginValid()) {
			// Runs on every resume, so the value is fetched again each time the screen returns;
			// errors are dropped and the page keeps its last value.
			new ApiUserImpl().actionIntegral(SPreferenceUtils.getInstance().getUserId(""),
					new SimpleResponseListener<ActionIntegral>() {
						@Override
						public void onSuccess(ActionIntegral data) {
							BusProvider.getInstance().post(data);
						}

						@Override
						public void onError(ResultBean errorData) {
						}
					}, this);
		}
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		mMoreDot = findViewById(R.id.more_tab_dot);

		// 各标签的页面一次加入，只显示当前标签；懒加载页面在显示时才加载数据
		mFragments[TAB_HOME] = new RecommendFragment();
		mFragments[TAB_MERCHANT] = new FocusShopsFragment();
		mFragments[TAB_FOCUS] = new FocusClassifyFragment();
		mFragments[TAB_ORDER] = new OrderFragment();
		mFragments[TAB_MORE] = new MoreFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// After the activity is recreated the fragment manager already holds the pages under
			// tags tab0 to tab4; reusing them instead of adding again avoids two pages per tab,
			// and the instance just made is dropped.
			Fragment restored = manager.findFragmentByTag("tab" + i);
			if (restored != null) {
				mFragments[i] = restored;
				transaction.hide(restored);
			} else {
				transaction.add(R.id.main_content, mFragments[i], "tab" + i).hide(mFragments[i]);
			}
			// Every page starts with a false hint, so selectTab later switches exactly one page to
			// true.
			mFragments[i].setUserVisibleHint(false);
		}
		transaction.commit();
	}

	@Override
	public void initControl() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(tabOf(intent));
		// Events are posted after selectTab, so the page now shown is told to reload; they go
		// through the bus, not to mFragments directly.
		if (intent.hasExtra("wait")) {
			BusProvider.getInstance().post(OrderFragment.NEW_ORDER);
			BusProvider.getInstance().post(OrderStateFragment.REFRESH_ORDER);
		} else if (intent.hasExtra("recommend")) {
			BusProvider.getInstance().post(RecommendFragment.NEW_RECOMMEND);
		}
	}

	/**
	 * Chooses the tab for an intent: "wait" wins over "recommend"; with neither, the shown tab is
	 * kept, or home when none is shown yet. E.g. an intent with both extras opens TAB_ORDER.
	 */
	private int tabOf(Intent intent) {
		if (intent.hasExtra("wait")) {
			return TAB_ORDER;
		} else if (intent.hasExtra("recommend") || mCurrentTab < 0) {
			return TAB_HOME;
		}
		return mCurrentTab;
	}

	@Override
	public void onClick(View v) {
		// Clicks on views not in TAB_IDS fall through and do nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				selectTab(i);
				return;
			}
		}
	}

	/**
	 * 切换标签：隐藏原页面，显示新页面，并通知两者的可见状态
	 */
	public void selectTab(int index) {
		// Reselecting the shown tab changes nothing and sends no visibility hints.
		if (index == mCurrentTab) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (mCurrentTab >= 0) {
			transaction.hide(mFragments[mCurrentTab]);
			mFragments[mCurrentTab].setUserVisibleHint(false);
			findViewById(TAB_IDS[mCurrentTab]).setSelected(false);
		}
		mCurrentTab = index;
		transaction.show(mFragments[index]);
		transaction.commit();
		// Runs the commit at once, so the page is already shown when it receives the true visible
		// hint below.
		manager.executePendingTransactions();
		mFragments[index].setUserVisibleHint(true);
		findViewById(TAB_IDS[index]).setSelected(true);
	}

	/**
	 * 更多标签上的红点（有未读消息时显示）
	 */
	public void updateMoreTab(boolean show) {
		// GONE takes the dot out of the layout; mMoreDot is null until initView has run.
		mMoreDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 扫描二维码
	 */
	public void openCaptureActivity() {
		startActivity(new Intent(this, CaptureActivity.class));
	}
}
