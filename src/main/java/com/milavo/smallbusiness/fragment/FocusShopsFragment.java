/*
 * Shows a two-page merchant screen: page 0 lists merchants of the current market, filtered by a
 * top-level category picked in a grid that sits as the list header, and page 1 lists the shops the
 * logged-in user follows. Each page has its own pull-to-refresh frame, load-more list, loading
 * layout and empty-state views, and all network results come back through listener callbacks that
 * update those views and the page counters. initData loads categories and then merchants for page
 * 0, and loads the followed list or a login prompt for page 1. A follow or unfollow that succeeds
 * on one page sets a flag that makes the other page reload the next time it is selected. Bus
 * events for a market switch, login and logout reset state and reload.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 农批商页面
 */
public class FocusShopsFragment extends LazyFragment implements AdapterView.OnItemClickListener, LoadMoreListView.Pagingable, View.OnClickListener {
    /**
     * Initial capacity of the page-view and tab-title lists, which each get two entries.
     */
    private static final int NUMBER = 2;
    /**
     * The tab indexes match the order in which the two page views are added to mPageViews, and
     * they are compared with ViewPager positions.
     */
    private static final int MERCHANT_TAB_INDEX = 0;
    private static final int INTEREST_TAB_INDEX = 1;
    /**
     * Passed to LoginManager.loginForResult when an unlogged user opens the follow tab, and
     * matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 100;
    private static final String TAG = FocusShopsFragment.class.getSimpleName();

    /**
     * Content container of the follow page. It is hidden and replaced by the login prompt when the
     * login is not valid.
     */
    private View fl_content_interest;
    //---------------------------------------------------
    private int mMerchantPage = 0;
    /**
     * Page number sent by sendAllShopRequest. initMerchantData resets it to 1, and
     * onLoadMoreMerchantData sets it to mMerchantPage + 1. For example, after a response reports
     * current page 2, the next load-more asks for page 3.
     */
    private int mMerchantRequestPage = 1;
    /**
     * Pull-to-refresh frame of page 0. It is hidden during the first category load and shown again
     * when a response arrives.
     */
    private PtrClassicFrameLayout mMerchantPcfl; //商家列表
    private LoadMoreListView mMerchantListView;
    private GridView mCategoryGridView;
    private LoadingLayout mMerchantLoad;
    /**
     * Record list of the most recent response. All merchant and follow callbacks overwrite it, so
     * it is only meaningful inside the callback that just set it.
     */
    private List<Merchant> data;
    //---------------------------------------------------
    private View viewInterest;
    /**
     * Last follow-list page confirmed by a response. onLoadMoreFocuseShops adds 1 to it to get the
     * next request page.
     */
    private int mInterestPage = 0;
    /**
     * Page number sent by sendFocuseShopRequest. It is reset to 1 by initFocuseShops and
     * refreshFocuseShops.
     */
    private int mInterestRequestPage = 1;
    private PtrClassicFrameLayout mInterestPcfl; //关注列表
    private LoadMoreListView mInterestListView;
    private LoadingLayout mInterestLoad;
    /**
     * Dirty flags set after a follow change succeeds on the other tab. onTabChange reads them to
     * decide whether the newly selected tab must reload.
     */
    private boolean merchantPageChange = false;
    private boolean interestPageChange = false;

    /**
     * Last error message kept when a load fails with nothing to show. errorShopType and
     * errorInterestType compare these against string resources to pick the retry handler.
     */
    private String shopInfo = "";
    private String interestInfo = "";

    /**
     * Empty-state image and text: the unsuffixed pair belongs to page 0 and the pair ending in 1
     * belongs to the follow page.
     */
    private ImageView img_logo, img_logo1;
    private TextView tv_content, tv_content1;
    //---------------------------------------------------
    private TopCategoryAdapter mTopCategoryAdapter;
    private MerchantAdapter mMerchantAdapter;
    private MerchantAdapter mInterestAdapter;
    private ApiShopsImpl mApiShops;
    /**
     * Category whose merchants page 0 shows. setCategoryChecked stamps the current market id into
     * it, so a mismatch with mMarketInfo tells the refresh paths that categories must be reloaded
     * first.
     */
    private Category mSelectCategory;
    /**
     * Category list from the last successful initFirstCateData. Its error path checks it to decide
     * between a toast and the full error layout.
     */
    private List<Category> listCategory;
    private String userId;
    /**
     * Login prompt inflated from a ViewStub on first need, then only shown or hidden.
     */
    private View llLogin;

    //---------------------------------------------------
    private ViewPager mViewPager;
    private ArrayList<View> mPageViews;
    private SlidingTabLayout mSlidingTabLayout;
    private ArrayList<String> mTabTitles;
    /**
     * Current market read from preferences or taken from a SwitchMarketEvent. It can be null, so
     * most request paths check it before using its id.
     */
    private MarketInfo mMarketInfo;
    private LinearLayout ll_merchant_content;
    /**
     * 一级类目显示几列
     */
    protected static final int TOP_COLUNM_COUNT = 4;
    /**
     * Number of trailing filler cells in the category grid. Clicks at positions at or past the
     * adapter count minus this value are ignored; for example, with 10 cells and 2 fillers,
     * positions 8 and 9 do nothing.
     */
    protected int topFillCount;//一级类目矩阵补充空格数量


    //------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe methods receive market, login and logout events;
        // onDestroy unregisters.
        BusProvider.getInstance().register(this);
        // userId falls back to null when preferences hold no user, and that value is passed as is
        // to the shop and follow requests.
        userId = SPreferenceUtils.getInstance().getUserId(null);
        // The market may be null here. initDataAll then skips the category load, and page 0 waits
        // for a SwitchMarketEvent.
        mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
        mApiShops = new ApiShopsImpl();
    }

    @Override
    protected int layoutResID() {
        // The layout must contain the pager, tl and fl_search ids, because initViewsAndEvents
        // looks them up on the fragment.
        return R.layout.fragment_merchant;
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
        // Only logs the hint after handing it to the base class; no data loading happens here.
        LogUtil.e(TAG, "setUserVisibleHint:" + getUserVisibleHint());
    }

    //---------------------------------------------------
    @Override
    protected void initViewsAndEvents() {
        // Both pages inflate the same listview_merchant layout, so every view is looked up from
        // its own page root to keep the two sets of ids apart.
        View viewMerchant = View.inflate(mContext, R.layout.listview_merchant, null);
        img_logo = (ImageView) viewMerchant.findViewById(R.id.img_no_subsidies);
        tv_content = (TextView) viewMerchant.findViewById(R.id.merchant_empty_text);
        tv_content.setText(AppUtils.getString(R.string.no_focus_shops));
        mMerchantPcfl = (PtrClassicFrameLayout) viewMerchant.findViewById(R.id.pcfl);
        // setEnabledNextPtrAtOnce is enabled on both frames.
        mMerchantPcfl.setEnabledNextPtrAtOnce(true);
        mMerchantListView = (LoadMoreListView) mMerchantPcfl.findViewById(R.id.lmlv);
        // The category grid is added as a list header before setAdapter is called below, which
        // older ListView versions require. The header also takes list position 0, which matters in
        // onItemClick.
        mCategoryGridView = (GridView) View.inflate(mContext, R.layout.gridview_first_category, null);
        mMerchantListView.addHeaderView(mCategoryGridView);
        mMerchantLoad = (LoadingLayout) viewMerchant.findViewById(R.id.load_layout);
        viewInterest = View.inflate(mContext, R.layout.listview_merchant, null);
        fl_content_interest = viewInterest.findViewById(R.id.fl_content);
        img_logo1 = (ImageView) viewInterest.findViewById(R.id.img_no_subsidies);
        tv_content1 = (TextView) viewInterest.findViewById(R.id.merchant_empty_text);
        tv_content1.setText(AppUtils.getString(R.string.no_focus_shops));
        mInterestPcfl = (PtrClassicFrameLayout) viewInterest.findViewById(R.id.pcfl);
        mInterestPcfl.setEnabledNextPtrAtOnce(true);
        mInterestListView = (LoadMoreListView) mInterestPcfl.findViewById(R.id.lmlv);
        mInterestLoad = (LoadingLayout) viewInterest.findViewById(R.id.load_layout);
        // Adding order fixes the tab indexes: the merchant view is position 0 and the follow view
        // is position 1.
        mPageViews = new ArrayList<View>(NUMBER);
        mPageViews.add(viewMerchant);
        mPageViews.add(viewInterest);
        mTabTitles = new ArrayList<String>(NUMBER);
        mTabTitles.add(mContext.getString(R.string.all_shop));
        mTabTitles.add(mContext.getString(R.string.focused));
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tl);
        // The pager adapter is set before the tab layout is bound, because the tabs read their
        // titles through getPageTitle.
        mViewPager.setAdapter(new ViewPagerAdapter());
        mSlidingTabLayout.setViewPager(mViewPager);
        findViewById(R.id.fl_search).setOnClickListener(this);
        // This fragment is passed twice to each adapter. onClick later reads a Merchant from the
        // tag of the tv_focuse and tv_call_phone views.
        mMerchantAdapter = new MerchantAdapter(mContext, new ArrayList<Merchant>(), this, this);
        mInterestAdapter = new MerchantAdapter(mContext, new ArrayList<Merchant>(), this, this);
        mMerchantListView.setAdapter(mMerchantAdapter);
        mMerchantListView.setOnItemClickListener(this);
        mInterestListView.setAdapter(mInterestAdapter);
        mInterestListView.setOnItemClickListener(this);
        // Both lists share one paging listener, and onLoadMoreItems routes by the pager's current
        // page rather than by which list asked.
        mMerchantListView.setPagingableListener(this);
        mInterestListView.setPagingableListener(this);
        // Starts with a null list and is filled by notifyChanged once categories arrive.
        mTopCategoryAdapter = new TopCategoryAdapter(mContext, null);
        mCategoryGridView.setAdapter(mTopCategoryAdapter);
        mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the trailing filler cells and null items, so only real categories change
                // the selection and trigger a merchant reload.
                if(position < (mCategoryGridView.getAdapter().getCount() - topFillCount) && mCategoryGridView.getAdapter().getItem(position) != null) {//当前item不是填充的空格
                    MobclickAgent.onEvent(mContext, "focus_shops_classify");
                    setCategoryChecked(position);
                }
            }
        });
        // Both frames share one handler, which tells them apart by identity in onRefreshBegin.
        mMerchantPcfl.setPtrHandler(ptrDefaultHandler);
        mInterestPcfl.setPtrHandler(ptrDefaultHandler);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == MERCHANT_TAB_INDEX) {
                    MobclickAgent.onEvent(mContext, "focus_shops_all");
                } else {
                    MobclickAgent.onEvent(mContext, "focus_shops_focused");
                }
                // onTabChange may start a login or reload a tab that another tab marked as
                // changed.
                onTabChange(position);
            }
        });
        /**给TablayOut设置监听*/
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

        // The default retry on each loading layout restarts its page from scratch: categories for
        // page 0 and the first follow page for page 1.
        mMerchantLoad.setOnLoadErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFirstCateData();
            }
        });
        mInterestLoad.setOnLoadErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFocuseShops();
            }
        });
    }

    @Override
    protected void initData() {
        // Also re-run from onLogin and onLogout, so both pages rebuild when the user changes.
        initDataAll();
        initDataFocuse();
    }

    private void findLoginViewStub(View parent) {
        // A ViewStub is replaced by its layout on first inflate and cannot be found again
        // afterwards, so the inflated view is cached and the stub is touched only once.
        if (llLogin == null) {
            ViewStub stub = (ViewStub) parent.findViewById(R.id.login_content);
            llLogin = stub.inflate();
            llLogin.findViewById(R.id.load_not_login_retry_tv1).setOnClickListener(this);
        }
    }

    /**
     * 切换标签页时按需登录或刷新数据
     *
     * @param position
     */
    private void onTabChange(int position) {
        // Opening the follow tab without a valid login starts the login screen for a result.
        // onActivityResult sends the pager back to page 0 if the login does not return RESULT_OK.
        if (!LoginManager.isLoginValid() && position == INTEREST_TAB_INDEX) {
            LoginManager.loginForResult(this, REQUEST_CODE_LOGIN);
        }
        // A merchant tab marked as changed reloads merchants directly when the selected category
        // belongs to the current market. Otherwise the whole category list is reloaded, and on
        // that path the flag stays set.
        if (position == MERCHANT_TAB_INDEX && merchantPageChange) {
            if (mMarketInfo == null) {
                // With no market there is nothing to request, so the flag is left as is.
                return;
            }
            if (mSelectCategory != null && mMarketInfo.getId().equals(mSelectCategory.getMarketId())) {
                merchantPageChange = false;
                initMerchantData();
            } else {
                initFirstCateData();
            }
        }
        if (position == INTEREST_TAB_INDEX && interestPageChange) {
            // The flag is cleared before the refresh, so a failed refresh does not retry on the
            // next switch.
            interestPageChange = false;
            refreshFocuseShops();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            // A cancelled or failed login moves the pager back to the merchant tab, so the follow
            // list is not shown without a login.
            if (resultCode != Activity.RESULT_OK) {
                mViewPager.setCurrentItem(MERCHANT_TAB_INDEX);
            }
        }
    }

    /**
     * Selects the grid item, stamps the current market id into it and saves it as the preferred
     * category, so the next category load preselects it. It then reloads page 1 of merchants.
     * mMarketInfo is read here without a null check.
     */
    private void setCategoryChecked(int position) {
        mSelectCategory = (Category) mCategoryGridView.getAdapter().getItem(position);
        mCategoryGridView.setItemChecked(position, true);
        mSelectCategory.setMarketId(mMarketInfo.getId());
        SPreferenceUtils.getInstance().setTopCategory(mSelectCategory);
        initMerchantData();
    }

    private void initDataAll() {//所有商家全在这里
        // Without a market no category request can be built, so page 0 stays untouched.
        if (mMarketInfo != null) {
            initFirstCateData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause.
        MobclickAgent.onPageStart("农批商");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("农批商");
    }

    private void initDataFocuse() {
        // With a valid login, the list container is shown and the prompt hidden if it was ever
        // inflated. Otherwise the list is hidden and the prompt inflated on demand and shown.
        if (LoginManager.isLoginValid()) {
            fl_content_interest.setVisibility(View.VISIBLE);
            if (llLogin != null) {
                llLogin.setVisibility(View.GONE);
            }
            initFocuseShops();
        } else {
            fl_content_interest.setVisibility(View.GONE);
            findLoginViewStub(viewInterest);
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the stored message against the timeout and network-unavailable strings to install a
     * retry handler with the matching text. Any other message keeps the retry listener set in
     * initViewsAndEvents.
     */
    public void errorShopType() {
        if (shopInfo.equals(AppUtils.getString(R.string.network_timeout))) {
            mMerchantLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initFirstCateData();
                }
            });
        } else if (shopInfo.equals(AppUtils.getString(R.string.network_un_available))) {
            mMerchantLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initFirstCateData();
                }
            });
        }
    }

    /**
     * Same matching as errorShopType, but for the follow page, and its retries reload the first
     * follow page.
     */
    public void errorInterestType() {
        if (interestInfo.equals(AppUtils.getString(R.string.network_timeout))) {
            mInterestLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initFocuseShops();
                }
            });
        } else if (interestInfo.equals(AppUtils.getString(R.string.network_un_available))) {
            mInterestLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initFocuseShops();
                }
            });
        }
    }

    /**
     * 第一页面数据加载
     */
    private void initFirstCateData() {
        // First load hides the list behind the full loading state until categories arrive.
        mMerchantLoad.setState(LoadingLayout.LOADING);
        mMerchantPcfl.setVisibility(View.GONE);
        ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {

            @Override
            public void onSuccess(List<Category> list) {
                listCategory = list;
                // An empty category list shows the empty state, stops paging and clears the
                // merchant adapter, since there is no category to query.
                if (ListUtils.isEmpty(listCategory)) {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);
                    img_logo.setVisibility(View.VISIBLE);
                    tv_content.setVisibility(View.VISIBLE);
                    mMerchantListView.onFinishLoading(false, false);
                    mMerchantPcfl.refreshComplete();
                    mMerchantPcfl.setVisibility(View.VISIBLE);
                    mMerchantAdapter.notifyChanged(null);
                } else {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);
                    mMerchantPcfl.setVisibility(View.VISIBLE);
                    img_logo.setVisibility(View.GONE);
                    tv_content.setVisibility(View.GONE);
                    mTopCategoryAdapter.notifyChanged(listCategory);
                    // Preselects the saved category if the new list contains it, using Category
                    // equality, and falls back to index 0. For example, with [A, B, C] and B
                    // saved, index 1 is chosen. Grid positions equal list indexes because the grid
                    // has no header.
                    int defaultSelect = 0;
                    Category cate = SPreferenceUtils.getInstance().getTopCategory();
                    if (cate != null && list.contains(cate)) {
                        defaultSelect = listCategory.indexOf(cate);
                    }
                    setCategoryChecked(defaultSelect);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantLoad.setState(LoadingLayout.LOAD_ERROR);
                img_logo.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                // If categories were shown before, the error is only toasted and the loading
                // layout hidden. Otherwise the error layout stays visible and the message is
                // stored for errorShopType.
                if (listCategory != null && listCategory.size() > 0) {
                    mMerchantLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mMerchantLoad.setVisibility(View.VISIBLE);
                    shopInfo = msg.getMsg();
                }
                errorShopType();
            }
        };

        sendGetTopCategoryRequest(listener);
    }

    private void sendGetTopCategoryRequest(ResponseListener<List<Category>> listener) {

        // mMarketInfo must be non-null; each caller checks it or is reached only after it was
        // checked.
        mApiShops.getTopCategory(null, mMarketInfo.getId(), listener, TAG);
    }

    /**
     * 下拉刷新一级分类列表
     */
    private void refreshTopCategory() {
        // Pull-to-refresh variant of initFirstCateData: the list stays visible, the loading layout
        // goes to INIT instead of LOADING, and errors end the refresh with a toast.
        mMerchantPcfl.setVisibility(View.VISIBLE);
        mMerchantLoad.setState(LoadingLayout.INIT);
        ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {

            @Override
            public void onSuccess(List<Category> list) {
                mMerchantPcfl.refreshComplete();
                // An empty result leaves the old grid and merchants untouched and only marks
                // loading as finished.
                if (ListUtils.isEmpty(list)) {
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);
                } else {
                    mTopCategoryAdapter.notifyChanged(list);
                    int defaultSelect = 0;
                    Category cate = SPreferenceUtils.getInstance().getTopCategory();
                    if (cate != null && list.contains(cate)) {
                        defaultSelect = list.indexOf(cate);
                    }
                    setCategoryChecked(defaultSelect);
                }

            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantPcfl.refreshComplete();
                mMerchantLoad.setState(LoadingLayout.LOAD_ERROR);
                showToast(msg.getMsg());
            }
        };

        sendGetTopCategoryRequest(listener);
    }

    //------------------------下拉刷新
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Called when either frame starts refreshing, including auto refreshes from
            // setupViews. The frame's identity decides which page reloads.
            if (frame == mMerchantPcfl) {
                if (mMarketInfo == null) {
                    // With no market there is nothing to request, so the refresh is ended at once
                    // to stop the header spinner.
                    mMerchantPcfl.refreshComplete();
                } else {
                    // A category selected in the current market only needs its merchants reloaded.
                    // Otherwise refreshTopCategory fetches categories, and its success path
                    // selects one and loads merchants.
                    if (mSelectCategory != null && mMarketInfo.getId().equals(mSelectCategory.getMarketId())) {
                        initMerchantData();
                    } else {
                        refreshTopCategory();
                    }
                }

            } else if (frame == mInterestPcfl) {
                refreshFocuseShops();
            }
        }

    };

    @Override
    public void onLoadMoreItems() {
        // Routed by the visible pager page. Page 0 needs a market and a selected category before
        // it can request the next page.
        int index = mViewPager.getCurrentItem();
        if (index == MERCHANT_TAB_INDEX) {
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

    private void initMerchantData() {
        // Every fresh load starts at page 1, and the response's current page is stored as the base
        // for later load-more requests.
        mMerchantRequestPage = 1;
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {
            @Override
            public void onSuccess(Pagination<Merchant> page) {
                data = page.getRecordList();
                mMerchantPage = page.getCurrentPage();
                mMerchantPcfl.setVisibility(View.VISIBLE);
                mMerchantPcfl.refreshComplete();
                // Separate last-update keys keep the two frames' refresh timestamps apart.
                mMerchantPcfl.setLastUpdateTimeKey("MerchantList");
                mMerchantAdapter.notifyChanged(data);
                // An empty first page clears the adapter again after the notify above, shows the
                // empty-state views and tells the list there is nothing more to load.
                if (ListUtils.isEmpty(data)) {
                    img_logo.setVisibility(View.VISIBLE);
                    tv_content.setVisibility(View.VISIBLE);
                    mMerchantListView.onFinishLoading(false, false);
                    mMerchantPcfl.refreshComplete();
                    mMerchantPcfl.setVisibility(View.VISIBLE);
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);
                    mMerchantAdapter.notifyChanged(null);
                } else {
                    img_logo.setVisibility(View.GONE);
                    tv_content.setVisibility(View.GONE);
                    // Paging stays enabled only while the response reports a next page.
                    mMerchantListView.onFinishLoading(page.isHasNextPage(), false);
                    mMerchantLoad.setState(LoadingLayout.LOAD_FINISH);

                }
            }

            @Override
            public void onError(ResultBean msg) {
                mMerchantLoad.setState(LoadingLayout.LOAD_ERROR);
                mMerchantPcfl.refreshComplete();
                img_logo.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                // With rows already on screen, the error is only toasted and the loading layout
                // hidden. With none, the error layout is shown and the message kept for
                // errorShopType to choose a retry.
                if (mMerchantAdapter.getCount() > 0) {
                    mMerchantLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mMerchantLoad.setVisibility(View.VISIBLE);
                    shopInfo = msg.getMsg();
                }
                errorShopType();
            }
        };
        sendAllShopRequest(listener);
    }

    private void sendAllShopRequest(ResponseListener<Pagination<Merchant>> listener) {
        // Needs both mMarketInfo and mSelectCategory non-null. userId may be null when nobody is
        // logged in. The page comes from mMerchantRequestPage, which the caller sets first.
        mApiShops.getShopList(userId, mMarketInfo.getId(), mSelectCategory.getCategoryId(), null, mMerchantRequestPage, listener, TAG);
    }

    private void onLoadMoreMerchantData() {
        // mMerchantPage only advances when a response reports its current page, so a failed
        // load-more asks for the same page again, e.g. page 4 again after page 3 succeeded.
        mMerchantRequestPage = mMerchantPage + 1;
        ResponseListener<Pagination<Merchant>> listener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                data = page.getRecordList();
                mMerchantPage = page.getCurrentPage();
                // Appends to the existing rows instead of replacing them.
                mMerchantAdapter.addMoreItems(data);
                mMerchantListView.onFinishLoading(page.isHasNextPage());
            }

            @Override
            public void onError(ResultBean msg) {
                // onLoadFail reports the failure to the list. The loading-layout handling below
                // mirrors the first-load error path.
                mMerchantListView.onLoadFail();
                img_logo.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                if (mMerchantAdapter.getCount() > 0) {
                    mMerchantLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mMerchantLoad.setVisibility(View.VISIBLE);
                    shopInfo = msg.getMsg();
                }
                errorShopType();
            }

        };
        sendAllShopRequest(listener);
    }

    private void initFocuseShops() {
        // Starts the follow list at page 1 behind the full loading state, with the list hidden
        // until a response arrives.
        mInterestRequestPage = 1;
        mInterestLoad.setState(LoadingLayout.LOADING);
        mInterestPcfl.setVisibility(View.GONE);
        ResponseListener<Pagination<Merchant>> focuseShopsListener = new SimpleResponseListener<Pagination<Merchant>>() {
            @Override
            public void onSuccess(Pagination<Merchant> page) {
                data = page.getRecordList();
                mInterestPage = page.getCurrentPage();
                mInterestLoad.setState(LoadingLayout.LOAD_FINISH);
                mInterestPcfl.setVisibility(View.VISIBLE);
                mInterestPcfl.refreshComplete();
                mInterestPcfl.setLastUpdateTimeKey("InterestList");
                mInterestAdapter.notifyChanged(data);
                // An empty follow list clears the adapter, shows the follow page's empty-state
                // views and disables paging.
                if (ListUtils.isEmpty(data)) {
                    mInterestListView.onFinishLoading(false, false);
                    mInterestLoad.setState(LoadingLayout.LOAD_FINISH);
                    mInterestPcfl.refreshComplete();
                    img_logo1.setVisibility(View.VISIBLE);
                    tv_content1.setVisibility(View.VISIBLE);
                    mInterestAdapter.notifyChanged(null);
                } else {
                    mInterestListView.onFinishLoading(page.isHasNextPage(), false);
                    mInterestLoad.setState(LoadingLayout.LOAD_FINISH);
                    img_logo1.setVisibility(View.GONE);
                    tv_content1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                mInterestLoad.setState(LoadingLayout.LOAD_ERROR);
                mInterestPcfl.refreshComplete();
                img_logo1.setVisibility(View.GONE);
                tv_content1.setVisibility(View.GONE);
                // The same rule as on page 0: a toast if rows exist, otherwise the error layout
                // plus a stored message for errorInterestType.
                if (mInterestAdapter.getCount() > 0) {
                    mInterestLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mInterestLoad.setVisibility(View.VISIBLE);
                    interestInfo = msg.getMsg();
                }
                errorInterestType();

            }
        };
        sendFocuseShopRequest(focuseShopsListener);
    }

    private void sendFocuseShopRequest(ResponseListener<Pagination<Merchant>> listener) {
        // The follow request carries userId and the shared mInterestRequestPage, so callers must
        // set the page first.
        mApiShops.getFocuseShopList(userId, mInterestRequestPage, listener, TAG);
    }

    private void refreshFocuseShops() {
        // Pull-to-refresh reload of the first follow page, keeping the list visible instead of
        // showing the loading state.
        mInterestRequestPage = 1;
        mInterestLoad.setState(LoadingLayout.INIT);
        mInterestPcfl.setVisibility(View.VISIBLE);
        ResponseListener<Pagination<Merchant>> refreshListener = new SimpleResponseListener<Pagination<Merchant>>() {
            @Override
            public void onSuccess(Pagination<Merchant> page) {
                data = page.getRecordList();
                if (ListUtils.isEmpty(data)) {
                    LogUtil.e(TAG, "一条数据都没有");
                    mInterestLoad.setState(LoadingLayout.LOAD_FINISH);
                    mInterestPcfl.refreshComplete();
                    img_logo1.setVisibility(View.VISIBLE);
                    tv_content1.setVisibility(View.VISIBLE);
                    mInterestAdapter.notifyChanged(null);
                    mInterestListView.onFinishLoading(false, false);
                } else {
                    mInterestListView.onFinishLoading(page.isHasNextPage(), false);
                    img_logo1.setVisibility(View.GONE);
                    tv_content1.setVisibility(View.GONE);
                    // The confirmed page is taken from the request page rather than from the
                    // response, unlike initFocuseShops.
                    mInterestPage = mInterestRequestPage;
                    mInterestPcfl.setVisibility(View.VISIBLE);
                    mInterestPcfl.refreshComplete();
                    mInterestPcfl.setLastUpdateTimeKey("InterestList");
                    mInterestAdapter.notifyChanged(data);
                }

            }

            @Override
            public void onError(ResultBean msg) {
                mInterestLoad.setState(LoadingLayout.LOAD_ERROR);
                mInterestPcfl.refreshComplete();
                img_logo1.setVisibility(View.GONE);
                tv_content1.setVisibility(View.GONE);
                if (mInterestAdapter.getCount() > 0) {
                    mInterestLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mInterestLoad.setVisibility(View.VISIBLE);
                    interestInfo = msg.getMsg();
                }
                errorInterestType();
            }

        };
        sendFocuseShopRequest(refreshListener);
    }

    private void onLoadMoreFocuseShops() {
        // For example, with mInterestPage 2 this asks for page 3, and mInterestPage becomes 3 only
        // on success.
        mInterestRequestPage = mInterestPage + 1;
        mInterestLoad.setState(LoadingLayout.INIT);
        mInterestPcfl.setVisibility(View.VISIBLE);
        ResponseListener<Pagination<Merchant>> loadMoreListener = new SimpleResponseListener<Pagination<Merchant>>() {

            @Override
            public void onSuccess(Pagination<Merchant> page) {
                data = page.getRecordList();
                mInterestPage = mInterestRequestPage;
                mInterestPcfl.setVisibility(View.VISIBLE);
                // Appends the new page and keeps paging enabled only while the response reports a
                // next page.
                mInterestAdapter.addMoreItems(data);
                mInterestListView.onFinishLoading(page.isHasNextPage());
            }

            @Override
            public void onError(ResultBean msg) {
                // Reports the failure to the list. Unlike the page 0 load-more, the empty-state
                // views are not touched here.
                mInterestListView.onLoadFail();
                if (mInterestAdapter.getCount() > 0) {
                    mInterestLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mInterestLoad.setVisibility(View.VISIBLE);
                    interestInfo = msg.getMsg();
                }
                errorInterestType();
            }

        };
        sendFocuseShopRequest(loadMoreListener);
    }

    protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
        // Posts an auto refresh 150 ms later on the frame's own queue. The refresh reaches
        // ptrDefaultHandler, where a null mSelectCategory sends it to refreshTopCategory.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
            }
        }, 150);
    }


    /**
     * 处理搜索、关注、拨号和登录的点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each branch is keyed on the clicked view's id, and the follow and call branches cast the
        // view's tag to Merchant.
        if (v.getId() == R.id.fl_search) {
            Intent intent = new Intent(mContext, SearchActivity.class);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.tv_focuse) {
            MobclickAgent.onEvent(mContext, "focus_shops_focus");
            Merchant optionMerchant = (Merchant) v.getTag();
            addOrCancelMerchantFocuse(optionMerchant);
        } else if (v.getId() == R.id.tv_call_phone) {
            Merchant m = (Merchant) v.getTag();
            // The page-source code passed to callPhone depends on the visible tab: "SYDP" on page
            // 0 and "GZNPS" on page 1.
            String pageSource = "SYDP";
            if (mViewPager.getCurrentItem() == 1) {
                pageSource = "GZNPS";
            }
            AppUtils.callPhone(mContext, m.getMobile(), pageSource, m.getBusinessId(), "", "");
        } else if (v.getId() == R.id.load_not_login_retry_tv1) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is set because the activity is started through mContext.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 添加或取消关注
     *
     * @param optionMerchant
     */
    private void addOrCancelMerchantFocuse(final Merchant optionMerchant) {
        // The follow state is flipped locally and the visible tab's adapter redrawn before the
        // server answers. Each request's onError restores the old value, and its onSuccess marks
        // the other tab as changed.
        if (LoginManager.isLoginValid()) {
            final int optionIndex = mViewPager.getCurrentItem();
            // An isFocus of 0 means not followed, so the merchant gets followed; any other value
            // unfollows it.
            if (optionMerchant.getIsFocus() == 0) {
                addMerchantFocuse(optionMerchant, optionIndex);
                optionMerchant.setIsFocus(1);
            } else {
                cancelMerchantFocuse(optionMerchant, optionIndex);
                optionMerchant.setIsFocus(0);
            }
            if (optionIndex == MERCHANT_TAB_INDEX) {
                mMerchantAdapter.notifyDataSetChanged();
            } else {
                mInterestAdapter.notifyDataSetChanged();
            }
        } else {
            // Without a valid login the click only opens the login flow and the follow state is
            // left unchanged.
            LoginManager.login(mContext);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Other AdapterViews that use this listener are ignored; the category grid has its own
        // listener.
        if (parent == mMerchantListView || parent == mInterestListView) {
            MobclickAgent.onEvent(mContext, "focus_shops_list");
            Merchant item;
            if (parent == mMerchantListView) {
                // Positions include the category header on page 0, and getItemAtPosition returns
                // null for a header added without data. enterMerchantShop discards such items.
                item = (Merchant) (mMerchantListView.getItemAtPosition(position));
            } else {
                item = (Merchant) (mInterestListView.getItemAtPosition(position));
            }
            enterMerchantShop(item);
        }
    }

    private void enterMerchantShop(Merchant merchant) {
        // Null items, such as the header row, are logged and ignored instead of opening a shop.
        if (merchant == null) {
            LogUtil.e(TAG, "enterMerchantShop merchant = NULL");
            return;
        }

        // The shop screen gets the merchant's id, name, main product, mobile and market id, with
        // an empty string in the second slot.
        Intent intent = ShopProductInfoActivity.createIntent(mContext, merchant.getBusinessId(), "", merchant.getShopsName(), merchant.getMainProduct(), merchant.getMobile(), merchant.getMarketId());
        mContext.startActivity(intent);
    }

    /**
     * On success the other tab is marked changed so onTabChange reloads it when selected. On error
     * isFocus goes back to 0, the tab that made the change is redrawn and a failure toast is
     * shown.
     */
    public void addMerchantFocuse(final Merchant merchant, final int pageIndex) {
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                // 在一个标签页改变关注后，另一个标签页需要刷新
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

    /**
     * Mirrors addMerchantFocuse, but success also shows a toast and an error restores isFocus to
     * 1.
     */
    public void cancelMerchantFocuse(final Merchant merchant, final int pageIndex) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops calling this fragment.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onMarketChange(Event.SwitchMarketEvent event) {
        // Clearing the selected category makes the auto refresh started below go to
        // refreshTopCategory. That loads the new market's categories, selects one and then loads
        // its merchants.
        mMarketInfo = event.getMarket();
        mSelectCategory = null;
        mMerchantPcfl.setVisibility(View.VISIBLE);
        mMerchantLoad.setState(LoadingLayout.INIT);
        setupViews(mMerchantPcfl);
    }

    @Subscribe
    public void onLogin(Event.LoginEvent event) {
        // Re-reads the user id, which becomes the preference fallback of null after a logout.
        // initData then rebuilds both pages and shows the login prompt on the follow page when no
        // login is valid.
        userId = SPreferenceUtils.getInstance().getUserId(null);
        initData();
    }

    @Subscribe
    public void onLogout(Event.LogoutEvent event) {
        userId = SPreferenceUtils.getInstance().getUserId(null);
        initData();
    }

    /**
     * ViewPager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count comes from mPageViews, so the pager has exactly the views added in
            // initViewsAndEvents.
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key, because instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; mPageViews keeps the instance, so the same view and its
            // state are added back when the page is re-created.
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
            // Titles are indexed like mPageViews, so position 0 is the all-shops title and
            // position 1 the followed title.
            return mTabTitles.get(position);
        }
    }

}
