/*
 * Shows two paged merchant lists in a ViewPager with sliding tabs: tab 0 lists every merchant of
 * the current market, filtered by a top-level category picked from a grid header, and tab 1 lists
 * the merchants the logged-in user follows. Each tab has a pull-to-refresh frame around a
 * load-more list and a loading layout, and page counters track which page came last and which to
 * request next. Merchant loading needs categories first: the category response picks a category,
 * stores it in preferences and then requests merchant page 1. Follow toggles flip the item at
 * once, revert it on request error, and on success mark the other tab stale so it reloads when
 * next selected. Bus events for market change, login and logout reset state and reload;
 * registration happens in onCreate and is undone in onDestroy.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.SearchActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.MerchantAdapter;
import com.milavo.smallbusiness.adapter.TopCategoryAdapter;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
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
 * 农批企业
 */
public class MerchantFragment extends BaseLazyFragment implements AdapterView.OnItemClickListener,
        LoadMoreListView.Pagingable, View.OnClickListener {

    /**
     * Used both as the log tag and as the request tag passed to every ApiShopsImpl call below.
     */
    private static final String TAG = MerchantFragment.class.getSimpleName();

    /**
     * Views of the all-merchants tab: the pull-to-refresh frame wraps the load-more list, and the
     * loading layout covers the first load and its retry.
     */
    private PtrClassicFrameLayout mMerchantPcfl;
    private LoadMoreListView mMerchantListView;
    private LoadingLayout mMerchantLoad;
    /**
     * Views of the followed-merchants tab, built from the same layout as the all-merchants tab.
     */
    private PtrClassicFrameLayout mInterestPcfl;
    private LoadMoreListView mInterestListView;
    private LoadingLayout mInterestLoad;

    /**
     * Page views and tab titles are filled in the same order, so index 0 is the all-merchants tab
     * and index 1 the followed tab, matching the two TAB_INDEX constants.
     */
    private ArrayList<View> mPageViews;
    private ArrayList<String> mTabTitles;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    private MerchantAdapter mMerchantAdapter;
    private MerchantAdapter mInterestAdapter;

    private ApiShopsImpl mApiShops;
    private static final int NUMBER = 2;
    /**
     * Holds the server's current page from the last successful response; load-more requests this
     * plus one, so after page 3 the next request is page 4.
     */
    private int mMerchantPage = 0;// 全部企业页当前最新加载的是第几页
    private int mMerchantRequestPage = 1;// 全部企业页下次请求的页数

    /**
     * The first load stores the server's current page here, while refresh and load-more store the
     * page number they requested instead.
     */
    private int mInterestPage = 0;// 关注企业页当前最新加载的是第几页
    private int mInterestRequestPage = 1;// 关注企业页下次请求的页数
    private static final int MERCHANT_TAB_INDEX = 0;
    private static final int INTEREST_TAB_INDEX = 1;

    /**
     * Set when a follow change succeeds on the other tab; onTabChange checks the flag when this
     * tab is selected and reloads it.
     */
    private boolean merchantPageChange = false;
    private boolean interestPageChange = false;
    /**
     * Category grid added as the header of the merchant list; the checked category supplies the
     * category id for shop requests.
     */
    private GridView mCategoryGridView;
    private Category mSelectCategory;
    protected static final int TOP_COLUNM_COUNT = 4;
    /**
     * Count of trailing filler cells in the category grid; clicks on those cells are ignored.
     */
    protected int topFillCount;
    private TopCategoryAdapter mTopCategoryAdapter;

    /**
     * Read from preferences in onCreate and again on each login or logout event, then passed to
     * shop and follow requests.
     */
    private String userId;// 用户ID
    /**
     * Null means no market is chosen; the merchant tab then skips every category and shop request.
     */
    private MarketInfo mMarketInfo;
    /**
     * Parent of the followed tab; its content frame and the lazily inflated login prompt are shown
     * alternately depending on login state.
     */
    private View viewInterest;
    private View fl_content_interest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the @Subscribe methods below receive market, login and logout events;
        // onDestroy unregisters.
        BusProvider.getInstance().register(this);
        userId = SPreferenceUtils.getInstance().getUserId(null);
        // The market may be null here, which the merchant-tab code checks before each use.
        mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
        mApiShops = new ApiShopsImpl();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.e(TAG, "onActivityCreated :" + getUserVisibleHint());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.e(TAG, "onViewCreated :" + getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e(TAG, "setUserVisibleHint:" + getUserVisibleHint());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_merchant;
    }

    @Override
    protected void onFirstUserVisible() {
        LogUtil.d(TAG, "onFirstUserVisible");

    }

    /**
     * Loads both tabs: categories and merchants when a market exists, and followed shops or the
     * login prompt depending on login state.
     */
    private void initData() {
        initDataAll();
        initDataFocuse();
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * Builds both pages, wires the adapters and listeners, then starts the first load; initData
     * runs last because its callbacks use the adapters and views set up here.
     */
    @Override
    protected void initViewsAndEvents() {
        // 全部企业页面
        View viewMerchant = View.inflate(mContext, R.layout.listview_merchant, null);

        mMerchantPcfl = (PtrClassicFrameLayout) viewMerchant.findViewById(R.id.pcfl);
        mMerchantPcfl.setEnabledNextPtrAtOnce(true);
        mMerchantListView = (LoadMoreListView) mMerchantPcfl.findViewById(R.id.lmlv);
        mCategoryGridView = (GridView) View.inflate(mContext, R.layout.gridview_first_category, null);
        // The grid becomes position 0 of the merchant list, so merchant rows start at position 1;
        // onItemClick relies on getItemAtPosition to skip this offset.
        mMerchantListView.addHeaderView(mCategoryGridView);
        mMerchantLoad = (LoadingLayout) viewMerchant.findViewById(R.id.load_layout);
        // Tapping the error view of the all-merchants tab reloads the categories, which then
        // reload the merchants.
        mMerchantLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initDataAll();
            }
        });

        // 关注企业页面
        viewInterest = View.inflate(mContext, R.layout.listview_merchant, null);
        fl_content_interest = viewInterest.findViewById(R.id.fl_content);
        mInterestPcfl = (PtrClassicFrameLayout) viewInterest.findViewById(R.id.pcfl);
        mInterestPcfl.setEnabledNextPtrAtOnce(true);
        mInterestListView = (LoadMoreListView) mInterestPcfl.findViewById(R.id.lmlv);
        mInterestLoad = (LoadingLayout) viewInterest.findViewById(R.id.load_layout);
        // Tapping the error view of the followed tab reruns the login check and the first load of
        // followed shops.
        mInterestLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initDataFocuse();
            }
        });

        // The order of these adds sets the tab indices that onTabChange, onLoadMoreItems and
        // onClick compare against.
        mPageViews = new ArrayList<View>(NUMBER);
        mPageViews.add(viewMerchant);
        mPageViews.add(viewInterest);
        mTabTitles = new ArrayList<String>(NUMBER);
        mTabTitles.add(mContext.getString(R.string.all_shop));
        mTabTitles.add(mContext.getString(R.string.focused));

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tl);
        mViewPager.setAdapter(new ViewPagerAdapter());
        mSlidingTabLayout.setViewPager(mViewPager);

        // Each tab gets its own adapter, starting from an empty list that the first response
        // replaces.
        mMerchantAdapter = new MerchantAdapter(mContext, new ArrayList<Merchant>(), this, this);
        mInterestAdapter = new MerchantAdapter(mContext, new ArrayList<Merchant>(), this, this);

        mMerchantListView.setAdapter(mMerchantAdapter);
        mMerchantListView.setOnItemClickListener(this);
        mInterestListView.setAdapter(mInterestAdapter);
        mInterestListView.setOnItemClickListener(this);
        // Both lists share one paging listener; onLoadMoreItems decides which tab to page by the
        // pager's current item.
        mMerchantListView.setPagingableListener(this);
        mInterestListView.setPagingableListener(this);

        mTopCategoryAdapter = new TopCategoryAdapter(mContext, null);
        mCategoryGridView.setAdapter(mTopCategoryAdapter);
        mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores filler cells at the end and null items; for example with 6 cells and
                // topFillCount 2, positions 4 and 5 do nothing.
                if (position < mCategoryGridView.getAdapter().getCount() - topFillCount
                        && mCategoryGridView.getAdapter().getItem(position) != null) {
                    setCategoryChecked(position);
                }
            }
        });
        // One handler serves both frames and tells them apart by comparing the frame reference.
        mMerchantPcfl.setPtrHandler(ptrDefaultHandler);
        mInterestPcfl.setPtrHandler(ptrDefaultHandler);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Switching tabs is what consumes the stale flags set by follow changes.
                onTabChange(position);
            }
        });
        mSlidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                LogUtil.d(TAG, "onTabSelect");
            }

            @Override
            public void onTabReselect(int position) {
                LogUtil.d(TAG, "onTabReselect");
            }
        });

        // Starts the initial load of both tabs once every view and adapter exists.
        initData();
    }

    private View llLogin;

    /**
     * Inflates the login ViewStub only once; the null check matters because a ViewStub cannot be
     * inflated a second time after it has replaced itself.
     */
    private void findLoginViewStub(View parent) {
        if (llLogin == null) {
            ViewStub stub = (ViewStub) (parent.findViewById(R.id.login_content));
            llLogin = stub.inflate();
            // The retry text in the login prompt routes to onClick, which opens the login screen.
            llLogin.findViewById(R.id.load_not_login_retry_tv1).setOnClickListener(this);
        }
    }

    /**
     * For the merchant frame: with no market the refresh just ends; with no category, or one saved
     * for another market, categories are reloaded and then pick one; otherwise merchant page 1 is
     * reloaded. For the followed frame, page 1 of followed shops is reloaded.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (frame == mMerchantPcfl) {
                if (mMarketInfo == null) {
                    // 没有农批市场
                    mMerchantPcfl.refreshComplete();
                } else if (mSelectCategory == null || !mMarketInfo.getId().equals(mSelectCategory.getMarketId())) {
                    refreshTopCategory();
                } else {
                    initMerchantData();
                }
            } else if (frame == mInterestPcfl) {
                refreshFocuseShops();
            }
        }
    };

    /**
     * Reloads a tab only when its stale flag is set; with no market the merchant tab stays as it
     * is.
     */
    private void onTabChange(int position) {
        if (position == MERCHANT_TAB_INDEX && merchantPageChange) {
            if (mMarketInfo == null) {
                // 没有农批市场
                return;
            }
            // A category stamped with another market's id counts as unselected, so categories load
            // again before any merchants.
            if (mSelectCategory == null || !mMarketInfo.getId().equals(mSelectCategory.getMarketId())) {
                //初始化第一个分类
                initFirstCateData();
            } else {
                merchantPageChange = false;
                initMerchantData();
            }
        }
        if (position == INTEREST_TAB_INDEX && interestPageChange) {
            interestPageChange = false;
            refreshFocuseShops();
        }
    }

    /**
     * Needs a non-null market because it stamps the market id onto the category; storing the
     * category lets the next category load reselect it.
     */
    private void setCategoryChecked(int position) {
        mSelectCategory = (Category) mCategoryGridView.getAdapter().getItem(position);
        mCategoryGridView.setItemChecked(position, true);
        mSelectCategory.setMarketId(mMarketInfo.getId());
        SPreferenceUtils.getInstance().setTopCategory(mSelectCategory);
        // Selecting a category always restarts the merchant list from page 1.
        initMerchantData();
    }

    /**
     * Without a market the all-merchants tab is left as it is and no request is sent.
     */
    private void initDataAll() {
        if (mMarketInfo != null) {
            initFirstCateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("农批商");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("农批商");
    }

    /**
     * 初始化用户收藏的商家
     */
    private void initDataFocuse() {
        // Logged in: show the list and hide the login prompt if it was ever inflated. Otherwise
        // hide the list and show the prompt, inflating it on first use.
        if (LoginManager.isLoginValid()) {
            //展示关注
            //隐藏登录
            fl_content_interest.setVisibility(View.VISIBLE);
            if (llLogin != null)
                llLogin.setVisibility(View.GONE);
            initFocuseShops();
        } else {
            //隐藏关注
            //展示登录
            fl_content_interest.setVisibility(View.GONE);
            findLoginViewStub(viewInterest);
            llLogin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化一级分类
     */
    private void initFirstCateData() {
        // Full-screen loading state with the list hidden until categories arrive; an empty
        // category list ends loading but keeps the list hidden.
        mMerchantLoad.setState(LoadingLayout.LOADING);
        mMerchantPcfl.setVisibility(View.GONE);
        ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {

            @Override
            public void onSuccess(List<Category> data) {
                if (ListUtils.isEmpty(data)) {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);

                } else {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);
                    mMerchantPcfl.setVisibility(View.VISIBLE);

                    mTopCategoryAdapter.notifyChanged(data);

                    // Picks the saved category when the new list contains it, using Category
                    // equality, otherwise the first one; for example a saved category found at
                    // index 2 selects position 2.
                    int defaultSelect = 0;
                    Category cate = SPreferenceUtils.getInstance().getTopCategory();
                    if (cate != null && data.contains(cate)) {
                        defaultSelect = data.indexOf(cate);
                    }
                    setCategoryChecked(defaultSelect);
                }

            }

            @Override
            public void onError(ResultBean msg) {
                // A failed first load shows the error state, whose click listener calls
                // initDataAll again.
                mMerchantLoad.setState(LoadingLayout.LOAD_ERROR);

            }
        };
        sendGetTopCategoryRequest(listener);
    }

    private void sendGetTopCategoryRequest(ResponseListener<List<Category>> listener) {
        // Requires a non-null market; every caller checks mMarketInfo first.
        mApiShops.getTopCategory(null, mMarketInfo.getId(), listener, TAG);
    }

    /**
     * 刷新一级分类
     */
    private void refreshTopCategory() {
        // Refresh variant of the category load: the list stays visible and the loading layout is
        // reset, so errors appear as a toast instead of the error state.
        mMerchantPcfl.setVisibility(View.VISIBLE);
        mMerchantLoad.setState(LoadingLayout.INIT);
        ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {

            @Override
            public void onSuccess(List<Category> data) {
                // The pull-to-refresh indicator is closed before the result is handled, on both
                // success and error.
                mMerchantPcfl.refreshComplete();
                if (ListUtils.isEmpty(data)) {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);

                } else {
                    mTopCategoryAdapter.notifyChanged(data);

                    int defaultSelect = 0;
                    Category cate = SPreferenceUtils.getInstance().getTopCategory();
                    if (cate != null && data.contains(cate)) {
                        defaultSelect = data.indexOf(cate);
                    }
                    setCategoryChecked(defaultSelect);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantPcfl.refreshComplete();
                showToast(msg.getMsg());

            }
        };
        sendGetTopCategoryRequest(listener);

    }

    @Override
    public void onLoadMoreItems() {
        int index = mViewPager.getCurrentItem();
        // Index 0 is the all-merchants tab; without a market nothing is requested, and without a
        // category the user is asked to pick one.
        if (index == 0) {
            if (mMarketInfo != null) {
                if (mSelectCategory == null) {
                    showToast(R.string.please_select_category);
                } else {
                    onLoadMoreMerchantData();
                }
            }
        } else {
            onLoadMoreFocuseShops();
        }
    }

    /**
     * 初始化第一页全部企业数据
     */
    private void initMerchantData() {
        // Restarts paging at 1; notifyChanged replaces the adapter contents rather than appending.
        mMerchantRequestPage = 1;
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                List<Merchant> data = page.getRecordList();
                // Stores the server's current page so the next load-more asks for the page after
                // it.
                mMerchantPage = page.getCurrentPage();

                mMerchantPcfl.setVisibility(View.VISIBLE);
                mMerchantPcfl.refreshComplete();
                // Key under which the pull header keeps this list's last refresh time.
                mMerchantPcfl.setLastUpdateTimeKey("MerchantList");
                mMerchantAdapter.notifyChanged(data);

                if (ListUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "一条数据都没有");
                    mMerchantListView.onFinishLoading(page.isHasNextPage(), false);
                } else {
                    mMerchantListView.onFinishLoading(page.isHasNextPage(), false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantPcfl.refreshComplete();
                showToast(msg.getMsg());
            }
        };

        sendAllShopRequest(listener);
    }

    private void sendAllShopRequest(ResponseListener<Pagination<Merchant>> listener) {
        // Requires a non-null market and selected category; the page number comes from
        // mMerchantRequestPage, set by the caller just before.
        mApiShops.getShopList(userId, mMarketInfo.getId(), mSelectCategory.getCategoryId(), null, mMerchantRequestPage,
                listener, TAG);
    }

    /**
     * 加载更多全部企业数据
     */
    private void onLoadMoreMerchantData() {
        // For example with page 2 loaded this requests page 3; on error mMerchantPage stays 2, so
        // a retry asks for page 3 again.
        mMerchantRequestPage = (mMerchantPage + 1);
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                List<Merchant> data = page.getRecordList();
                mMerchantPage = page.getCurrentPage();
                // Appends to the existing rows instead of replacing them.
                mMerchantAdapter.addMoreItems(data);
                mMerchantListView.onFinishLoading(page.isHasNextPage());
            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantListView.onLoadFail();
            }
        };
        sendAllShopRequest(listener);
    }

    /**
     * 初始化关注企业页面
     */
    private void initFocuseShops() {
        // First load of the followed tab: restarts at page 1 and shows full-screen loading with
        // the list hidden.
        mInterestRequestPage = 1;
        mInterestLoad.setState(LoadingLayout.LOADING);
        mInterestPcfl.setVisibility(View.GONE);
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                List<Merchant> data = page.getRecordList();
                mInterestPage = page.getCurrentPage();
                mInterestLoad.setState(LoadingLayout.LOAD_FINISH);
                mInterestPcfl.setVisibility(View.VISIBLE);
                mInterestPcfl.refreshComplete();
                mInterestPcfl.setLastUpdateTimeKey("InterestList");
                mInterestAdapter.notifyChanged(data);
                // With no followed shops, the list's loading label shows the no-follow text
                // instead of staying empty.
                if (ListUtils.isEmpty(data)) {
                    mInterestListView.onFinishLoading(page.isHasNextPage());
                    mInterestListView.setLoadingViewLabel(AppUtils.getString(R.string.no_focus_shops));
                } else {
                    mInterestListView.onFinishLoading(page.isHasNextPage(), false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                // A failed first load shows the error state, whose retry calls initDataFocuse.
                mInterestLoad.setState(LoadingLayout.LOAD_ERROR);
                mInterestPcfl.refreshComplete();
            }
        };

        sendFocuseShopRequest(listener);
    }

    private void sendFocuseShopRequest(ResponseListener<Pagination<Merchant>> listener) {
        // Sends the user id and the page set by the caller; the caller must set
        // mInterestRequestPage first.
        mApiShops.getFocuseShopList(userId, mInterestRequestPage, listener, TAG);
    }

    /**
     * 刷新关注企业列表
     */
    private void refreshFocuseShops() {
        // Pull-refresh of the followed tab: restarts at page 1 and keeps the list visible,
        // reporting errors with a toast.
        mInterestRequestPage = 1;
        mInterestLoad.setState(LoadingLayout.INIT);
        mInterestPcfl.setVisibility(View.VISIBLE);
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                List<Merchant> data = page.getRecordList();
                // Uses the requested page, which is 1 here, rather than the server's current page.
                mInterestPage = mInterestRequestPage;

                mInterestPcfl.setVisibility(View.VISIBLE);
                mInterestPcfl.refreshComplete();
                mInterestPcfl.setLastUpdateTimeKey("InterestList");
                mInterestAdapter.notifyChanged(data);

                if (ListUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "一条数据都没有");
                    mInterestListView.onFinishLoading(page.isHasNextPage());
                    mInterestListView.setLoadingViewLabel(AppUtils.getString(R.string.no_focus_shops));
                } else {
                    mInterestListView.onFinishLoading(page.isHasNextPage(), false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                showToast(msg.getMsg());
                mInterestPcfl.refreshComplete();
            }
        };

        sendFocuseShopRequest(listener);
    }

    /**
     * 加载更多关注企业列表
     */
    private void onLoadMoreFocuseShops() {
        // For example with page 1 loaded this asks for page 2; a failure leaves mInterestPage
        // unchanged, so retrying asks for the same page.
        mInterestRequestPage = (mInterestPage + 1);
        mInterestLoad.setState(LoadingLayout.INIT);
        mInterestPcfl.setVisibility(View.VISIBLE);
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                List<Merchant> data = page.getRecordList();
                // Counts the page as loaded only when the response arrives, so the next load-more
                // moves on by one.
                mInterestPage = mInterestRequestPage;

                mInterestPcfl.setVisibility(View.VISIBLE);
                mInterestAdapter.addMoreItems(data);
                mInterestListView.onFinishLoading(page.isHasNextPage());
            }

            @Override
            public void onError(ResultBean msg) {
                mInterestListView.onLoadFail();
            }
        };
        sendFocuseShopRequest(listener);
    }

    /**
     * 进入头部刷新
     */
    protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
        // auto refresh
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Triggers the shared pull-to-refresh handler after a 150 ms delay; after a market
                // change this reloads the categories because the selection was cleared.
                ptrFrame.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; the follow and call buttons carry their Merchant in the view
        // tag.
        if (v.getId() == R.id.fl_search) {
            //搜索框的点击监听
            Intent intent = new Intent(mContext, SearchActivity.class);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.tv_focuse) {
            Merchant optionMerchant = (Merchant) v.getTag();
            addOrCancelMerchantFocuse(optionMerchant);

        } else if (v.getId() == R.id.tv_call_phone) {
            Merchant m = (Merchant) v.getTag();
            String pageSource = "SYDP";
            // The page source string sent with the call depends on which tab is showing.
            if (mViewPager.getCurrentItem() == INTEREST_TAB_INDEX) {
                pageSource = "GZNPS";
            }
            AppUtils.callPhone(mContext, m.getMobile(), pageSource, m.getBusinessId(), "", "");
        } else if (v.getId() == R.id.load_not_login_retry_tv1) {
            //重试登录
            Intent intent = new Intent(mContext, LoginActivity.class);
            // NEW_TASK lets the login activity start even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 关注或取消关注商家
     */
    private void addOrCancelMerchantFocuse(Merchant optionMerchant) {
        // Flips the follow flag and redraws the current tab before the server replies; the request
        // callbacks restore the old flag if the request fails. Users who are not logged in are
        // sent to log in instead.
        if (LoginManager.isLoginValid()) {
            int optionIndex = mViewPager.getCurrentItem();
            if (optionMerchant.getIsFocus() == 0) {
                // 未关注，点击关注
                addMerchantFocuse(optionMerchant, optionIndex);
                optionMerchant.setIsFocus(1);
            } else {
                // 已关注，点击取消关注
                cancelMerchantFocuse(optionMerchant, optionIndex);
                optionMerchant.setIsFocus(0);
            }
            if (optionIndex == MERCHANT_TAB_INDEX) {
                mMerchantAdapter.notifyDataSetChanged();
            } else {
                mInterestAdapter.notifyDataSetChanged();
            }
        } else {
            // 前往登录页面登录或注册
            LoginManager.login(mContext);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works for both lists; a click on the category header row yields a non-Merchant item, so
        // enterMerchantShop checks for null.
        if (parent == mMerchantListView || parent == mInterestListView) {
            // 跳转商家详情页面
            Merchant item;
            if (parent == mMerchantListView) {
                item = (Merchant) mMerchantListView.getItemAtPosition(position);
            } else {
                item = (Merchant) mInterestListView.getItemAtPosition(position);
            }
            enterMerchantShop(item);
        }
    }

    /**
     * A null merchant is only logged; otherwise the shop detail screen opens with the merchant's
     * id, name, main product and mobile.
     */
    private void enterMerchantShop(Merchant merchant) {
        if (merchant == null) {
            LogUtil.e(TAG, "enterMerchantShop merchant = NULL");
        } else {
            Intent intent = ShopProductInfoActivity.createIntent(mContext, merchant.getBusinessId(), "",
                    merchant.getShopsName(), merchant.getMainProduct(), merchant.getMobile(), "");
            mContext.startActivity(intent);
        }
    }

    // 添加关注
    public void addMerchantFocuse(final Merchant merchant, final int pageIndex) {
        // On success the other tab is marked stale; on error the flag goes back to 0, the current
        // tab's list redraws and a failure toast appears.
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object data) {
                // 在一页改动关注后，另一页需要重新加载
                if (pageIndex == MERCHANT_TAB_INDEX) {
                    interestPageChange = true;
                } else {
                    merchantPageChange = true;
                }
            }

            @Override
            public void onError(ResultBean msg) {
                merchant.setIsFocus(0);
                if (pageIndex == MERCHANT_TAB_INDEX) {
                    mMerchantAdapter.notifyDataSetChanged();
                } else {
                    mInterestAdapter.notifyDataSetChanged();
                }
                showToast(R.string.collect_fail);
            }
        };
        mApiShops.focuseShops(userId, merchant.getBusinessId(), listener, TAG);
    }

    // 取消关注
    public void cancelMerchantFocuse(final Merchant merchant, final int pageIndex) {
        // Mirror of addMerchantFocuse: success shows a toast and marks the other tab stale, error
        // restores the flag to 1 and redraws.
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object data) {
                showToast(R.string.merchant_cancel_collect_success);
                if (pageIndex == MERCHANT_TAB_INDEX) {
                    interestPageChange = true;
                } else {
                    merchantPageChange = true;
                }
            }

            @Override
            public void onError(ResultBean msg) {
                merchant.setIsFocus(1);
                if (pageIndex == MERCHANT_TAB_INDEX) {
                    mMerchantAdapter.notifyDataSetChanged();
                } else {
                    mInterestAdapter.notifyDataSetChanged();
                }
                showToast(R.string.merchant_cancel_collect_fail);
            }
        };
        mApiShops.cancelFocuseShops(userId, merchant.getBusinessId(), listener, TAG);
    }

    /**
     * Serves the two prebuilt page views; instantiateItem returns the view itself, so
     * isViewFromObject is a plain identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mPageViews and is added again when the page
            // returns.
            container.removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onMarketChange(MarketInfo info) {
        mMarketInfo = info;
        mSelectCategory = null;
        mMerchantPcfl.setVisibility(View.VISIBLE);
        mMerchantLoad.setState(LoadingLayout.INIT);
        setupViews(mMerchantPcfl);
    }

    @Subscribe
    public void onLogin(Event.LoginEvent event) {
        userId = SPreferenceUtils.getInstance().getUserId(null);
        initData();
    }

    @Subscribe
    public void onLogout(Event.LogoutEvent event) {
        // After logout the user id is read again and the followed tab falls back to the login
        // prompt.
        userId = SPreferenceUtils.getInstance().getUserId(null);
        initData();
    }

}
