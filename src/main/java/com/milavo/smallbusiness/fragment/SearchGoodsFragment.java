/*
 * Shows product search results as a paged list with pull-to-refresh, load-more paging, a sort bar
 * and a switchable market. initData, onRefresh and onLoadMoreItems each set requestPageNum and
 * pass their own listener to sendSearchRequest, which runs either a keyword search in the current
 * market or a category-id lookup. Keyword, category ids, market and user id are changed by bus
 * events and activity results, and each change that affects results ends in doRefresh. The first
 * load waits for the first time the fragment is shown, and a search event that arrives while it is
 * hidden is held in isKeywordChange until the next show.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.SelectMarketActivity;
import com.milavo.smallbusiness.adapter.GoodAdapter;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AnimationUtil;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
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
 * 搜索页面的商品搜索
 */
public class SearchGoodsFragment extends BaseLazyFragment implements LoadMoreListView.Pagingable {
	/**
	 * Passed as the tag of every request, so onDestroy can cancel them all with one cancelRequest
	 * call.
	 */
	private static final String TAG = SearchGoodsFragment.class.getSimpleName();

	private static final String KEY_KEYWORD = "key_keyword";
	private static final String KEY_CATE_IDS = "key_cate_ids";

	private GoodAdapter mAdapter;
	private ApiSearchImpl mApiSearch;

	private View ll_content;
	private TextView tv_synthesis;
	private View fl_price;
	private TextView tv_price;
	private TextView tv_sales;

	private PtrClassicFrameLayout ptr_layout;
	private LoadMoreListView list_view;
	private LoadingLayout load_layout;

	private String mKeyword = "";
	/**
	 * Replaced from the arguments on first show or from a SearchEvent; a non-empty value switches
	 * every request to the category lookup and hides the market bar.
	 */
	private String mCateIds;
	private String mCategoryId;
	private String mTempCategoryId;
	private String mAreaId;
	private String mTempAreaId;
	private String mProvinceId;
	private String mTempProvinceId;
	private String mCityId;
	private String mTempCityId;
	private String mManagementType;
	private String mTempManagementType;

	/**
	 * Holds only the records of the most recent page received, not everything in the adapter; the
	 * error handlers test it to choose between a toast, when results are already on screen, and
	 * the full error screen.
	 */
	private List<RecommendInfo> list;
	/**
	 * The page the server reported in its last reply; requestPageNum is the page being asked for,
	 * 1 for a fresh load or currentPageNum + 1 for paging.
	 */
	private int currentPageNum = 0;
	private int requestPageNum = 0;

	private String userId;
	private String marketId;
	private String marketName;
	/**
	 * Last error message, compared in errorType against two known strings to choose the retry
	 * screen.
	 */
	private String info = "";
	private ArrayList<Integer> skipIds;

	/**
	 * search_model records the active sort so a second price tap can flip direction; orderMap is
	 * the sort value sent with each request.
	 */
	private int search_model;
	private String orderMap;
	private static final String ORDER_MAP_SYNTHESIS = "";
	private static final String ORDER_MAP_PRICE_INCREASE = "{'price':'asc'}";
	private static final String ORDER_MAP_PRICE_DESCREASE = "{'price':'desc'}";
	private static final String ORDER_MAP_SALSE_DESCREASE = "{'sales':'desc'}";

	private static final int SEARCH_MODEL_SYNTHESIS = 0;
	private static final int SEARCH_MODEL_PRICE_INCREASE = 1;
	private static final int SEARCH_MODEL_PRICE_DESCREASE = 2;
	private static final int SEARCH_MODEL_SALSE_DESCREASE = 3;

	private ImageView img_logo;
	private TextView tv_content;
	private TextView tv_search_result_count;

	private TextView tv_market_name;// 市场名称
	private View layout_market_more;// 更多市场
	private View tv_view_market;// 查看更多市场

	private static final long DELAY_MILLIS = 2000;

	/**
	 * Set when a SearchEvent arrives while the fragment is hidden; the next onUserVisible consumes
	 * it.
	 */
	private boolean isKeywordChange;
	/**
	 * Kept in step by the visibility callbacks and read by onStartSearchEvent to choose between
	 * refreshing now and deferring.
	 */
	boolean isUserVisible;

	/**
	 * Keyword and category ids go into the arguments bundle and are read only on the first show,
	 * not at creation.
	 */
	public static SearchGoodsFragment getInstance(String keyword, String cateIds) {
		SearchGoodsFragment fragment = new SearchGoodsFragment();
		Bundle args = new Bundle();
		args.putString(KEY_KEYWORD, keyword);
		args.putString(KEY_CATE_IDS, cateIds);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 获取fragment内容view的layout id
	 *
	 * @return layout id
	 */
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_search_goods;
	}

	/**
	 * 初始化views和events
	 */
	@Override
	protected void initViewsAndEvents() {
		skipIds = new ArrayList<Integer>();
		skipIds.add(R.id.pcfl);
		img_logo = (ImageView) findViewById(R.id.img_no_subsidies);
		tv_content = (TextView) findViewById(R.id.search_goods_empty_text);
		tv_synthesis = (TextView) rootView.findViewById(R.id.tv_synthesis);
		fl_price = rootView.findViewById(R.id.fl_price);
		tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		tv_sales = (TextView) rootView.findViewById(R.id.tv_sales);
		load_layout = (LoadingLayout) findViewById(R.id.load_layout);


		// 多市场搜索部分
		layout_market_more = findViewById(R.id.layout_market_more);
		// Stays hidden until sendSearchRequest shows it for a keyword search.
		layout_market_more.setVisibility(View.GONE);
		tv_market_name = (TextView) findViewById(R.id.tv_market_name);
		tv_view_market = findViewById(R.id.tv_view_market);

		tv_synthesis.setOnClickListener(this);
		fl_price.setOnClickListener(this);
		tv_sales.setOnClickListener(this);
		tv_view_market.setOnClickListener(this);

		tv_search_result_count = (TextView) findViewById(R.id.include_search_result_count);
		// The count view starts gone and only appears through showSearchResultCount after a
		// non-empty first page.
		hideSearchResultCount(true);

		tv_synthesis.setSelected(true);
		search_model = SEARCH_MODEL_SYNTHESIS;
		orderMap = ORDER_MAP_SYNTHESIS;

		ll_content = rootView.findViewById(R.id.ll_content);
		tv_market_name.setText(marketName);

		ptr_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pcfl);
		// Pull-to-refresh goes through onRefresh, which keeps the current sort, keyword and
		// market.
		ptr_layout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
			}
		});

		list_view = (LoadMoreListView) rootView.findViewById(R.id.list_view);
		list_view.setPagingableListener(this);
		// Starts with no data; page one arrives via notifyChanged and later pages via
		// addMoreItems.
		mAdapter = new GoodAdapter(mContext, null, "SSPROD");
		list_view.setAdapter(mAdapter);

	}


	@Override
	protected void onFirstUserVisible() {
		isUserVisible = true;

		// If a SearchEvent already set keyword and category ids before this first show, those
		// newer values are kept instead of the creation arguments.
		if (!isKeywordChange) {
			mKeyword = (String) getArguments().get(KEY_KEYWORD);
			mCateIds = (String) getArguments().get(KEY_CATE_IDS);
		}
		isKeywordChange = false;

		initData();
	}

	@Override
	protected void onUserVisible() {
		isUserVisible = true;
		// Refreshes only when a search was deferred while hidden; otherwise the shown results stay
		// as they are.
		if (isKeywordChange) {
			isKeywordChange = false;
			doRefresh();
		}
	}

	@Override
	protected void onUserInvisible() {
		isUserVisible = false;
	}

	/**
	 * 获取该Fragment等待框内容view
	 *
	 * @return null
	 */
	@Override
	protected View getLoadingTargetView() {
		return null;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so search, market-switch and login events arrive
		// even while the fragment is not visible.
		BusProvider.getInstance().register(this);

		marketId = SPreferenceUtils.getInstance().getMarketId();
		marketName = SPreferenceUtils.getInstance().getMarketName();
		// Read again in onLogin, so requests after a login carry the new id.
		userId = SPreferenceUtils.getInstance().getUserId(null);

		mApiSearch = new ApiSearchImpl();
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品页签");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品页签");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		BusProvider.getInstance().unregister(this);
		mApiSearch.cancelRequest(TAG);
	}


	/**
	 * First-load path: always asks for page 1 and moves the LoadingLayout through loading, then
	 * finished or error.
	 */
	private void initData() {
		SoftInputWindowUtils.closeSoftInputWindow(getActivity());
		requestPageNum = 1;
		load_layout.setState(LoadingLayout.LOADING);

		SimpleResponseListener<Pagination<RecommendInfo>> listener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> data) {
				// A null reply or an empty record list clears the adapter, shows the empty image
				// and text, and tells the list there is no next page.
				if (data == null || ListUtils.isEmpty(data.getRecordList())) {
					mAdapter.notifyChanged(null);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					img_logo.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.VISIBLE);
					ptr_layout.refreshComplete();
					list_view.onFinishLoading(false, false);
				} else {
					img_logo.setVisibility(View.GONE);
					tv_content.setVisibility(View.GONE);
					ptr_layout.refreshComplete();
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					list = data.getRecordList();
					currentPageNum = data.getCurrentPage();
					// The server's hasNextPage flag tells the list whether more pages can be
					// loaded.
					list_view.onFinishLoading(data.isHasNextPage(), false);
					mAdapter.notifyChanged(list);

					// Shows the server's total record count, not the size of this page.
					showSearchResultCount(data.getRecordCount());
				}
			}

			@Override
			public void onError(ResultBean msg) {
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				img_logo.setVisibility(View.GONE);
				tv_content.setVisibility(View.GONE);
				// With results already shown, the error is only a toast; with none, the error
				// layout is shown and errorType attaches a retry.
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	/**
	 * Attaches a retry that reruns initData only when the message equals the timeout or
	 * network-unavailable string; any other message gets no retry listener here.
	 */
	public void errorType() {
		layout_market_more.setVisibility(View.GONE);
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			load_layout.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData();
				}
			});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			load_layout.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}
	}

	/**
	 * Reloads page 1 with the current keyword, sort and market; the pull header is closed on both
	 * success and error through setRefreshComplete.
	 */
	public void onRefresh() {
		SoftInputWindowUtils.closeSoftInputWindow(getActivity());

		requestPageNum = 1;

		SimpleResponseListener<Pagination<RecommendInfo>> listener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> data) {
				setRefreshComplete();
				if (data == null || ListUtils.isEmpty(data.getRecordList())) {
					img_logo.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.VISIBLE);
					list_view.onFinishLoading(false, false);
					mAdapter.notifyChanged(null);
				} else {
					img_logo.setVisibility(View.GONE);
					tv_content.setVisibility(View.GONE);
					list = data.getRecordList();
					currentPageNum = data.getCurrentPage();
					list_view.onFinishLoading(data.isHasNextPage(), false);
					mAdapter.notifyChanged(list);

					showSearchResultCount(data.getRecordCount());
				}
			}

			@Override
			public void onError(ResultBean msg) {
				img_logo.setVisibility(View.GONE);
				tv_content.setVisibility(View.GONE);
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				setRefreshComplete();
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	private void sendSearchRequest(SimpleResponseListener<Pagination<RecommendInfo>> listener) {
		// Null or empty category ids mean a keyword search in marketId; otherwise the category
		// lookup runs without the market id.
		if (TextUtils.isEmpty(mCateIds)) {
			layout_market_more.setVisibility(View.VISIBLE);
			mApiSearch.searchProduct(marketId, userId, requestPageNum, mKeyword, orderMap, listener, TAG);
			// The market check runs only for page 1, so paging does not repeat it.
			if (requestPageNum == 1) {
				searchMoreMarket();
			}
		} else {
			layout_market_more.setVisibility(View.GONE);
			mApiSearch.getProductByCateIds(userId, mCateIds, requestPageNum, orderMap, listener, TAG);
		}
	}

	/**
	 * Asks which markets have results for the keyword and shows the view-more-markets link only
	 * when a market other than the current one exists.
	 */
	private void searchMoreMarket() {
		tv_view_market.setVisibility(View.GONE);
		ResponseListener<List<Market>> listener = new SimpleResponseListener<List<Market>>() {
			@Override
			public void onSuccess(List<Market> data) {
				// Example: a single market whose id equals marketId gives false and the link stays
				// hidden; a single market with another id, or any two markets, gives true.
				boolean hasMoreMarket = !ListUtils.isEmpty(data) && (data.size() > 1 || !marketId.equals(data.get(0).getId()));
				tv_view_market.setVisibility(hasMoreMarket ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(ResultBean msg) {
				// On failure the link is shown anyway; a tap on it is still gated on network
				// availability in onClick.
				tv_view_market.setVisibility(View.VISIBLE);
			}
		};

		mApiSearch.getFacetMarketByKeyWord(mKeyword, listener, TAG);
	}

	@Override
	public void onLoadMoreItems() {
		// Example: after page 3 arrived this asks for page 4; a fresh load resets currentPageNum
		// from its own reply.
		requestPageNum = currentPageNum + 1;

		SimpleResponseListener<Pagination<RecommendInfo>> listener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> pagination) {
				// An empty next page is treated as the end: a last-page toast and no further
				// paging.
				if (pagination == null || ListUtils.isEmpty(pagination.getRecordList())) {
					showToast(R.string.last_page);
					list_view.onFinishLoading(false);
				} else {
					list = pagination.getRecordList();
					currentPageNum = pagination.getCurrentPage();
					list_view.onFinishLoading(pagination.isHasNextPage());
					// Appends to the rows already shown; list now holds only this page's records.
					mAdapter.addMoreItems(list);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				// currentPageNum is unchanged on failure, so the next paging attempt asks for the
				// same page again.
				list_view.onLoadFail();
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
					errorType();
				}
			}
		};
		sendSearchRequest(listener);
	}

	private void setRefreshComplete() {
		ptr_layout.refreshComplete();

	}

	private void doRefresh() {
		// Scrolls to the top first so the reloaded page one is seen from its start.
		list_view.setSelection(0);
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_synthesis:
				MobclickAgent.onEvent(mContext, "search_synthesis");
				onClickSynthesis();
				break;
			case R.id.fl_price:
				MobclickAgent.onEvent(mContext, "search_price");
				onClickPrice();
				break;
			case R.id.tv_sales:
				MobclickAgent.onEvent(mContext, "search_sales");
				onClickSales();
				break;
			case R.id.tv_view_market:
				// Without a network the tap does nothing, not even the analytics event.
				if (AppUtils.isNetworkAvailable(mContext)) {
					MobclickAgent.onEvent(mContext, "search_more_market");
					onClickViewMarket();
				}
				break;
			default:
				break;
		}
	}

	private void onClickSynthesis() {
		search_model = SEARCH_MODEL_SYNTHESIS;
		tv_synthesis.setSelected(true);
		tv_price.setSelected(false);
		tv_price.setCompoundDrawables(null, null, null, null);
		tv_sales.setSelected(false);
		orderMap = ORDER_MAP_SYNTHESIS;

		doRefresh();
	}

	private void onClickPrice() {
		// Example: from any other sort the first tap picks ascending, the next descending, then
		// ascending again, each reloading page one.
		if (search_model == SEARCH_MODEL_PRICE_INCREASE) {
			search_model = SEARCH_MODEL_PRICE_DESCREASE;
			tv_synthesis.setSelected(false);
			tv_price.setSelected(true);
			tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_searchpage_pricedown_yellow, 0);
			tv_sales.setSelected(false);
			orderMap = ORDER_MAP_PRICE_DESCREASE;
		} else {
			search_model = SEARCH_MODEL_PRICE_INCREASE;
			tv_synthesis.setSelected(false);
			tv_price.setSelected(true);
			tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_searchpage_priceup_yellow, 0);
			tv_sales.setSelected(false);
			orderMap = ORDER_MAP_PRICE_INCREASE;
		}
		doRefresh();
	}

	private void onClickSales() {
		search_model = SEARCH_MODEL_SALSE_DESCREASE;
		tv_synthesis.setSelected(false);
		tv_price.setSelected(false);
		tv_price.setCompoundDrawables(null, null, null, null);
		tv_sales.setSelected(true);
		orderMap = ORDER_MAP_SALSE_DESCREASE;

		doRefresh();
	}

	private void onClickViewMarket() {
		Intent intent = SelectMarketActivity.newIntent(mContext, mKeyword, mCateIds);
		// Request code 1 is the one matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen market is posted on the bus rather than applied here, so
				// onSwitchMarket and any other subscriber handle it the same way.
				Market market = (Market) data.getParcelableExtra("extra_market");
				BusProvider.getInstance().post(new Event.SearchSwitchMarketEvent(market));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Subscribe
	public void onSwitchMarket(Event.SearchSwitchMarketEvent event) {
		Market market = event.getMarket();
		// Replaces the market for later keyword searches in this fragment only; the stored
		// preference is not written here.
		marketId = market.getId();
		marketName = market.getMarketName();
		tv_market_name.setText(marketName);

		doRefresh();
	}

	@Subscribe
	public void onStartSearchEvent(Event.SearchEvent event) {
		mKeyword = event.getKeyword();
		mCateIds = event.getCateIds();

		Log.d(TAG, "mKeyword:" + mKeyword + " mCateIds:" + mCateIds + " isUserVisible:" + isUserVisible);

		// While hidden only the flag is set, so the search runs once when the fragment is next
		// shown.
		if (isUserVisible) {
			doRefresh();
		} else {
			isKeywordChange = true;
		}
	}


	private void showSearchResultCount(int recordCount) {
		layout_market_more.setVisibility(View.VISIBLE);

		// Fades in, then schedules a fade-out after DELAY_MILLIS, so the count shows briefly each
		// time a first page with results loads.
		AnimationUtil.fadeIn(tv_search_result_count);
		String result = AppUtils.getString(R.string.search_goods_result_count, recordCount);
		tv_search_result_count.setText(result);

		hideSearchResultCount(false);
	}

	private void hideSearchResultCount(boolean immediately) {
		if (immediately) {
			tv_search_result_count.setVisibility(View.GONE);
		} else {
			// Each call posts a new delayed fade-out on the view; earlier posts are not removed.
			tv_search_result_count.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimationUtil.fadeOut(tv_search_result_count);
				}
			}, DELAY_MILLIS);
		}
	}

	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		// Re-reads the id from preferences; results already shown are not reloaded.
		userId = SPreferenceUtils.getInstance().getUserId(null);
	}

}
