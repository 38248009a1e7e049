/*
 * Shows a paged list of shops that match a search keyword in the current market, with
 * pull-to-refresh, load-more paging, a link to other markets and a follow toggle on each shop.
 * onCreate registers on the event bus and reads the user and market from preferences; the first
 * time the page becomes visible it reads the keyword and runs initData. initData, onRefresh and
 * onLoadMoreItems each build their own listener and hand it to sendSearchRequest, which issues the
 * request for requestPageNum. Keyword, market-switch and login events arrive through the bus and
 * trigger doRefresh; a keyword change while the page is hidden is held until it becomes visible
 * again.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.SelectMarketActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.MerchantAdapter;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AnimationUtil;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SoftInputWindowUtils;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Shops page
 */

public class SearchShopsFragment extends BaseLazyFragment implements
		LoadMoreListView.Pagingable {
	private static final String TAG = SearchShopsFragment.class.getSimpleName();
	/**
	 * getInstance stores only the keyword; when a non-empty value is found under this key,
	 * sendSearchRequest makes no shop request.
	 */
	private static final String KEY_KEYWORD = "key_keyword";
	private static final String KEY_CATE_IDS = "key_cate_ids";
	private LoadingLayout load_layout;
	private ApiSearchImpl mApiSearch;
	private ApiShopsImpl mApiShops;
	private TextView empty_text;
	private ImageView empty_img;
	private View layout_market_more;
	private TextView tv_market_name;
	private View tv_view_market;
	private TextView tv_search_result_count;

	private String mKeyword = "";
	private String mCateIds;
	/**
	 * currentPageNum is the last page the server confirmed and requestPageNum the page about to be
	 * asked for: 1 for initial load and refresh, currentPageNum + 1 for load-more, so after page 2
	 * arrives the next load-more asks for page 3.
	 */
	private int currentPageNum = 0;
	private int requestPageNum = 0;
	private MerchantAdapter mMerchantAdapter;
	/**
	 * Holds the records of the last successful first-page load; the error handlers check it to
	 * keep existing results and show a toast instead of the full error layout.
	 */
	private List<Merchant> list;
	private LoadMoreListView list_view;
	private ArrayList<Integer> skipIds;
	private PtrClassicFrameLayout ptr_layout;
	private String userId;
	private String marketId, marketName;

	private String mCityId;
	private String mAreaId;
	private String mProvinceId;
	private String mCategoryId;
	private String mManagementType;
	private String mTempCityId;
	private String mTempAreaId;
	private String mTempProvinceId;
	private String mTempCategoryId;
	private String mTempManagementType;

	/**
	 * The result count fades out this many milliseconds after hideSearchResultCount(false) is
	 * called.
	 */
	private static final long DELAY_MILLIS = 2000;

	private boolean isUserVisible;
	/**
	 * Set when a keyword event arrives while the page is hidden; onUserVisible clears it and
	 * refreshes once.
	 */
	private boolean isKeywordChange;

	/**
	 * The keyword is read back from the arguments in onFirstUserVisible, and onStartSearchEvent
	 * rewrites it so the arguments follow the latest search.
	 */
	public static SearchShopsFragment getInstance(String keyword) {
		SearchShopsFragment fragment = new SearchShopsFragment();
		Bundle args = new Bundle();
		args.putString(KEY_KEYWORD, keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_search_shops;
	}

	@Override
	protected void initViewsAndEvents() {
		layout_market_more = findViewById(R.id.layout_market_more);
		layout_market_more.setVisibility(View.GONE);
		tv_market_name = (TextView) findViewById(R.id.tv_market_name);
		tv_view_market = findViewById(R.id.tv_view_market);
		// marketName was read from preferences in onCreate, which runs before the views are set
		// up.
		tv_market_name.setText(marketName);
		// Clicks are routed through onClick; the adapter also receives the fragment, and onClick
		// expects the call and follow views to carry their Merchant as the view tag.
		tv_view_market.setOnClickListener(this);
		empty_img = (ImageView) findViewById(R.id.img_no_subsidies);
		empty_text = (TextView) findViewById(R.id.search_shops_empty_text);
		tv_search_result_count = (TextView) findViewById(R.id.include_search_result_count);
		hideSearchResultCount(true);

		skipIds = new ArrayList<Integer>();
		skipIds.add(R.id.pcfl);
		load_layout = (LoadingLayout) findViewById(R.id.load_layout);
		ptr_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pcfl);
		// A pull gesture restarts from page 1 through onRefresh.
		ptr_layout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
			}
		});
		list_view = (LoadMoreListView) rootView.findViewById(R.id.list_view);
		list_view.setPagingableListener(this);
		mMerchantAdapter = new MerchantAdapter(mContext, null, this, this);
		list_view.setAdapter(mMerchantAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				MobclickAgent.onEvent(mContext, "search_shops_list");
				// enterMerchantShop logs and returns if this yields null.
				Merchant item = (Merchant) list_view
						.getItemAtPosition(position);
				enterMerchantShop(item);

			}
		});

	}

	/**
	 * The keyword is read here rather than in onCreate, so no search is sent until the page is
	 * first shown.
	 */
	@Override
	protected void onFirstUserVisible() {
		isUserVisible = true;
		mKeyword = (String) getArguments().get(KEY_KEYWORD);
		mCateIds = (String) getArguments().get(KEY_CATE_IDS);
		initData();
	}

	@Override
	protected void onUserVisible() {
		isUserVisible = true;
		if (isKeywordChange) {
			isKeywordChange = false;
			doRefresh();
		}
	}

	@Override
	protected void onUserInvisible() {
		isUserVisible = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
		// A null default is passed when no user is stored; onLogin reads it again after a login.
		userId = SPreferenceUtils.getInstance().getUserId(null);
		marketId = SPreferenceUtils.getInstance().getMarketId();
		marketName = SPreferenceUtils.getInstance().getMarketName();
		mApiSearch = new ApiSearchImpl();
		mApiShops = new ApiShopsImpl();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商铺页签");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商铺页签");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		// Only requests made through mApiSearch under TAG are cancelled here.
		mApiSearch.cancelRequest(TAG);
	}

	/**
	 * First load: shows the full-screen loading state, then either the list, the empty view, or an
	 * error state with a retry.
	 */
	private void initData() {
		SoftInputWindowUtils.closeSoftInputWindow(getActivity());
		requestPageNum = 1;
		load_layout.setState(LoadingLayout.LOADING);
		SimpleResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

			@Override
			public void onSuccess(Pagination<Merchant> data) {
				// A null page counts as empty; sendSearchRequest passes null when category ids are
				// set.
				if (data != null && !ListUtils.isEmpty(data.getRecordList())) {
					empty_img.setVisibility(View.GONE);
					empty_text.setVisibility(View.GONE);
					ptr_layout.refreshComplete();
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					list = data.getRecordList();
					currentPageNum = data.getCurrentPage();
					// Tells the list whether the server reports another page, which decides
					// whether load-more can fire.
					list_view.onFinishLoading(data.isHasNextPage(), false);
					mMerchantAdapter.notifyChanged(list);

					SearchShopsFragment.this
							.showSearchResultCount(data.getRecordCount());
				} else {
					empty_img.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.VISIBLE);
					ptr_layout.refreshComplete();
					ptr_layout.setVisibility(View.VISIBLE);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					mMerchantAdapter.notifyChanged(null);
					list_view.onFinishLoading(false, false);
				}
			}

			@Override
			public void onError(ResultBean error) {
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				empty_img.setVisibility(View.GONE);
				empty_text.setVisibility(View.GONE);
				// With results already on screen, they stay and the error is only toasted;
				// otherwise the error layout is shown and errorType picks a retry action.
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(error.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = error.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	/**
	 * Last error message, compared by text in errorType.
	 */
	private String info = "";

	/**
	 * Chooses the retry action by comparing the message text with the timeout and no-network
	 * strings; both retries rerun initData from page 1, and any other message adds no retry
	 * listener here.
	 */
	public void errorType() {
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			load_layout.setOnLoadNetListener(R.string.network_timeout,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initData();
						}
					});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			load_layout.setOnLoadErrorListener(
					R.string.network_un_available, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initData();
						}
					});
		}
	}

	/**
	 * Shared by first load, refresh and load-more. With no category ids it shows the market bar
	 * and searches the current market for requestPageNum; otherwise it calls
	 * listener.onSuccess(null) at once, so the caller's empty branch runs without a network call.
	 */
	private void sendSearchRequest(
			SimpleResponseListener<Pagination<Merchant>> listener) {
		if (TextUtils.isEmpty(mCateIds)) {
			layout_market_more.setVisibility(View.VISIBLE);
			mApiSearch.searchShop(marketId, userId, requestPageNum, mKeyword,
					listener, TAG);
			// Only on page 1, so load-more does not repeat the market lookup.
			if (requestPageNum == 1) {
				searchMoreMarket();
			}
		} else {
			layout_market_more.setVisibility(View.GONE);
			listener.onSuccess(null);
		}
	}

	/**
	 * 查询更多市场
	 */
	private void searchMoreMarket() {
		// The link stays hidden until the market lookup answers.
		tv_view_market.setVisibility(View.GONE);
		ResponseListener<List<Market>> listener = new SimpleResponseListener<List<Market>>() {

			@Override
			public void onSuccess(List<Market> data) {
				// Example: [current market] gives size 1 with a matching id, so the link stays
				// hidden; [A, B] or a single market different from marketId shows it.
				boolean hasMoreMarket = false;
				if (!ListUtils.isEmpty(data)) {
					if (data.size() > 1
							|| !marketId.equals(data.get(0).getId())) {
						hasMoreMarket = true;
					}
				}
				SearchShopsFragment.this.tv_view_market.setVisibility(hasMoreMarket ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void onError(ResultBean error) {
				// On failure the link is shown anyway, so the user can still open the market list.
				SearchShopsFragment.this.tv_view_market.setVisibility(View.VISIBLE);
			}
		};
		mApiSearch.getFacetMarketByKeyWord(mKeyword, listener, TAG);
	}

	/**
	 * Scrolls to the top before reloading page 1; used by the bus events and onUserVisible.
	 */
	private void doRefresh() {
		list_view.setSelection(0);
		onRefresh();
	}

	/**
	 * Unlike initData this sets no loading state; the pull header is the progress indicator and is
	 * closed first on success.
	 */
	public void onRefresh() {
		SoftInputWindowUtils.closeSoftInputWindow(getActivity());
		requestPageNum = 1;
		SimpleResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

			@Override
			public void onSuccess(Pagination<Merchant> data) {
				setRefreshComplete();
				if (data != null && !ListUtils.isEmpty(data.getRecordList())) {
					currentPageNum = data.getCurrentPage();
					empty_img.setVisibility(View.GONE);
					empty_text.setVisibility(View.GONE);
					list = data.getRecordList();
					list_view.onFinishLoading(data.isHasNextPage(), false);
					mMerchantAdapter.notifyChanged(list);

					SearchShopsFragment.this
							.showSearchResultCount(data.getRecordCount());

				} else {
					empty_img.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.VISIBLE);
					// Passing null clears the rows shown from the previous search.
					mMerchantAdapter.notifyChanged(null);
					list_view.onFinishLoading(false, false);
				}
			}

			@Override
			public void onError(ResultBean error) {
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				empty_img.setVisibility(View.GONE);
				empty_text.setVisibility(View.GONE);
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(error.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = error.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	/**
	 * Appends the next page. This local list shadows the field, so the field keeps only first-page
	 * records. An empty page ends paging through onFinishLoading(false, true).
	 */
	@Override
	public void onLoadMoreItems() {
		requestPageNum = currentPageNum + 1;
		SimpleResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Pagination<Merchant> data) {
				if (data != null && !ListUtils.isEmpty(data.getRecordList())) {
					List<Merchant> list = data.getRecordList();
					currentPageNum = data.getCurrentPage();
					mMerchantAdapter.addMoreItems(list);
					list_view.onFinishLoading(data.isHasNextPage());
				} else {
					list_view.onFinishLoading(false, true);
				}
			}

			@Override
			public void onError(ResultBean error) {
				// Lets the list show its own failure state before the error layout logic runs.
				list_view.onLoadFail();
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(error.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = error.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	private void setRefreshComplete() {
		ptr_layout.refreshComplete();
	}

	/**
	 * The call and follow cases depend on the clicked view carrying a Merchant tag; the market
	 * link does nothing when the network is unavailable, and other ids fall through to the base
	 * class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_call_phone:
				Merchant m = (Merchant) v.getTag();
				String pageSource = "SSSHOP";
				AppUtils.callPhone(mContext, m.getMobile(), pageSource,
						m.getBusinessId(), "", "");
				break;
			case R.id.tv_view_market:
				if (AppUtils.isNetworkAvailable(mContext)) {
					MobclickAgent.onEvent(mContext, "search_more_market");
					onClickViewMarket();
				}
				break;
			case R.id.tv_focuse:
				MobclickAgent.onEvent(mContext, "search_shops_focus");
				Merchant optionMerchant = (Merchant) v.getTag();
				addOrCancelMerchantFocuse(optionMerchant);
				break;
			default:
				super.onClick(v);
				break;
		}

	}

	/**
	 * Optimistic toggle: the flag flips and the rows redraw before the server answers, and each
	 * request's error handler restores the old value. isFocus 0 means not followed; any other
	 * value is treated as followed. Without a valid login only the login screen opens.
	 */
	private void addOrCancelMerchantFocuse(Merchant optionMerchant) {
		if (LoginManager.isLoginValid()) {
			if (optionMerchant.getIsFocus() == 0) {
				addMerchantFocuse(optionMerchant);
				optionMerchant.setIsFocus(1);
			} else {
				cancelMerchantFocuse(optionMerchant);
				optionMerchant.setIsFocus(0);
			}
			mMerchantAdapter.notifyDataSetChanged();
		} else {
			LoginManager.login(mContext);
		}
	}

	/**
	 * Success is silent; on failure the flag goes back to 0 and a failure toast appears.
	 */
	public void addMerchantFocuse(final Merchant merchant) {
		ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onError(ResultBean error) {
				merchant.setIsFocus(0);
				SearchShopsFragment.this.mMerchantAdapter.notifyDataSetChanged();
				showToast(R.string.collect_fail);
			}
		};
		mApiShops.focuseShops(userId, merchant.getBusinessId(), listener, TAG);
	}

	/**
	 * Success shows a toast; on failure the flag goes back to 1.
	 */
	public void cancelMerchantFocuse(final Merchant merchant) {
		ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

			@Override
			public void onSuccess(Object data) {
				showToast(R.string.merchant_cancel_collect_success);
			}

			@Override
			public void onError(ResultBean error) {
				merchant.setIsFocus(1);
				SearchShopsFragment.this.mMerchantAdapter.notifyDataSetChanged();
				showToast(R.string.merchant_cancel_collect_fail);
			}
		};
		mApiShops.cancelFocuseShops(userId, merchant.getBusinessId(), listener,
				TAG);
	}

	private void enterMerchantShop(Merchant merchant) {
		if (merchant == null) {
			LogUtil.e(TAG, "enterMerchantShop merchant = NULL");
			return;
		}
		
		// The second argument is passed as an empty string.
		Intent intent = ShopProductInfoActivity.createIntent(mContext,
				merchant.getBusinessId(), "", merchant.getShopsName(),
				merchant.getMainProduct(), merchant.getMobile(),
				merchant.getMarketId());
		mContext.startActivity(intent);
	}

	/**
	 * 当用户点击了查看更多市场后
	 */
	private void onClickViewMarket() {
		Intent intent = SelectMarketActivity.newIntent(mContext, mKeyword,
				null);
		startActivityForResult(intent, 1);
	}

	/**
	 * On RESULT_OK the picked market is read from "extra_market" and posted on the bus rather than
	 * applied directly, so onSwitchMarket and any other subscriber receive it; a cancelled result
	 * does nothing, and other request codes go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Market market = data.getParcelableExtra("extra_market");
				BusProvider.getInstance().post(new Event.SearchSwitchMarketEvent(market));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Changes the market only for this page; nothing here writes it to preferences. Refreshes from
	 * page 1.
	 */
	@Subscribe
	public void onSwitchMarket(Event.SearchSwitchMarketEvent event) {
		Market market = event.getMarket();
		marketId = market.getId();
		marketName = market.getMarketName();
		tv_market_name.setText(marketName);
		doRefresh();
	}

	/**
	 * Refreshes now when visible; otherwise isKeywordChange defers the refresh to onUserVisible.
	 */
	@Subscribe
	public void onStartSearchEvent(Event.SearchEvent event) {
		mKeyword = event.getKeyword();
		getArguments().putString(KEY_KEYWORD, mKeyword);
		LogUtil.d(TAG, "mKeyword:" + mKeyword + " mCateIds:" + mCateIds
				+ " isUserVisible:" + isUserVisible);
		if (isUserVisible) {
			doRefresh();
		} else {
			isKeywordChange = true;
		}

	}

	/**
	 * 全文搜索结果数量
	 *
	 * @param count 搜索到的商铺数量
	 */
	private void showSearchResultCount(int count) {
		layout_market_more.setVisibility(View.VISIBLE);
		AnimationUtil.fadeIn(tv_search_result_count);
		String result = AppUtils.getString(R.string.search_shops_result_count,
				count);
		tv_search_result_count.setText(result);

		hideSearchResultCount(false);
	}

	/**
	 * 隐藏搜索结果
	 *
	 * @param immediately true表示立即隐藏，false表示2秒后隐藏(动画形式)
	 */
	private void hideSearchResultCount(boolean immediately) {
		if (immediately) {
			tv_search_result_count.setVisibility(View.GONE);
		} else {
			tv_search_result_count.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimationUtil.fadeOut(tv_search_result_count);
				}
			}, DELAY_MILLIS);
		}
	}

	/**
	 * Search and follow requests send userId, so it is read again before reloading page 1.
	 */
	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		userId = SPreferenceUtils.getInstance().getUserId(null);
		doRefresh();
	}

}
