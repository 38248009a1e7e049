/*
 * Shows the followed product categories of the current market as tabs, with a paged product list
 * for the selected tab, and a login prompt instead when no valid login exists. Loading starts in
 * init, which fetches the categories, rebuilds the tabs and selects the remembered category;
 * selecting a tab stores that category and loads page 1 of its products, and scrolling loads later
 * pages. Pull-to-refresh, market switches, login and logout events, and category-change broadcasts
 * all re-enter this same path. Every request is tagged with TAG so that onStop can cancel pending
 * calls.
 */
package com.milavo.smallbusiness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.ModifyClassifyActivity;
import com.milavo.smallbusiness.adapter.FocuseCategoryAdapter;
import com.milavo.smallbusiness.adapter.GoodCateAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.popwindow.CategorySelectWindow;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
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
 * 关注 > 分类
 */

public class FocusClassifyFragment extends LazyFragment implements View.OnClickListener, LoadMoreListView.Pagingable {

    /**
     * Tag passed with every ApiGoodImpl request so onStop can cancel them as a group; it also
     * labels log lines.
     */
    private static final String TAG = "InterestFragment";
    private LoadingLayout mllLoad;
    private LinearLayout llLogin, llInterest;
    private TextView tvGoLogin;
    private TabLayout tab_layout;
    private View mllNoFocuse, layout_classify_tab, layout_classify_select, view_shadow_left;
    private ApiGoodImpl apiGood;
    private String marketId, userId;
    private PtrClassicFrameLayout mInterestPcfl;
    private LoadMoreListView mListView;
    private GoodCateAdapter mCollectionAdapter;
    private GridView mFocusGridView;
    private FocuseCategoryAdapter mFocuseAdapter;
    private CategorySelectWindow mCategorySelectWindow;
    /**
     * mCurrentPage is the last product page that loaded, mRequestPage is the page in flight, and
     * mCheckPosition is the last selected tab index, used to mark the grid selector.
     */
    private int mCurrentPage = 0, mRequestPage = 1, mCheckPosition;
    /**
     * Set by the broadcast receiver and consumed in onStart, so a category edit reloads the
     * categories once when the fragment becomes visible again.
     */
    private boolean mCategoryChange = false;

    public static final String ACTION_CATEGORY_CHANGE = "com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE";

    /**
     * Holds only the first inner list of the category response; tab indices, grid positions and
     * mCheckPosition all index into it.
     */
    ArrayList<InterestCategory> mCategoryList;
    private BroadcastReceiver mCategoryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCategoryChange = true;
        }
    };
    /**
     * Null until init reads it from preferences or a market switch event arrives; while null,
     * pull-to-refresh ends at once and no categories are loaded.
     */
    private MarketInfo mMarketInfo;
    /**
     * Category of the selected tab. It is cleared on a market switch so that the next
     * pull-to-refresh reloads categories instead of products.
     */
    private InterestCategory mInterestCategory;

    /**
     * Last error message. errorType compares it against the timeout and no-network strings to
     * choose the retry prompt.
     */
    private String info = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver and bus registrations are undone in onDestroy, so they stay active across
        // onStop/onStart and can catch events while the fragment is hidden.
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(ACTION_CATEGORY_CHANGE);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.registerReceiver(mCategoryChangeReceiver, intentFilter);

        BusProvider.getInstance().register(this);
        userId = SPreferenceUtils.getInstance().getUserId(null);
        apiGood = new ApiGoodImpl();
    }

    @Override
    protected int layoutResID() {
        return R.layout.fragment_focus_classify;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is reset before init runs so that a single broadcast triggers only one reload.
        if (mCategoryChange) {
            mCategoryChange = false;
            init();
        }
    }

    private void init() {
        // With no valid login, only the login panel is shown and nothing is requested. Logged in,
        // categories load only when a stored market exists.
        if (LoginManager.isLoginValid()) {
            llLogin.setVisibility(View.GONE);
            llInterest.setVisibility(View.VISIBLE);
            mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
            marketId = SPreferenceUtils.getInstance().getMarketId();

            if (mMarketInfo != null) {
                initClassifyData();
            }

        } else {
            llLogin.setVisibility(View.VISIBLE);
            llInterest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every category and product request still in flight, so their callbacks do not
        // touch views after the fragment stops.
        apiGood.cancelRequest(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(mCategoryChangeReceiver);
        BusProvider.getInstance().unregister(this);
    }

    private void initClassifyData() {
        LogUtil.e(TAG, "initClassifyData();");
        // The loader is shown on its own while categories load. The product list and the
        // empty-follow view stay hidden until the response decides which one to show.
        mllLoad.setState(LoadingLayout.LOADING);
        mInterestPcfl.setVisibility(View.GONE); // 隐藏产品列表View
        mllNoFocuse.setVisibility(View.GONE); // 隐藏无关注View
        ResponseListener<List<List<InterestCategory>>> responseListener = new SimpleResponseListener<List<List<InterestCategory>>>() {
            @Override
            public void onSuccess(List<List<InterestCategory>> response) {
                // The same list instance is kept and cleared rather than replaced, because the
                // selector grid adapter was built with this reference.
                if (mCategoryList == null)
                    mCategoryList = new ArrayList<>();
                else
                    mCategoryList.clear();
                // Only response.get(0) is used; a null or empty outer or first inner list leaves
                // the category list empty.
                if (!ListUtils.isEmpty(response) && !ListUtils.isEmpty(response.get(0)))
                    mCategoryList.addAll(response.get(0));
                setCategoryTab();
                if (ListUtils.isEmpty(mCategoryList)) {
                    mllNoFocuse.setVisibility(View.VISIBLE);
                    mInterestPcfl.setVisibility(View.GONE);
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
                    // With no followed categories, passing null to the adapter clears any products
                    // left over from an earlier load.
                    mCollectionAdapter.notifyChanged(null);
                } else {
                    mInterestPcfl.setVisibility(View.VISIBLE);
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
                    int checkedPosition = 0;
                    // The remembered category is matched through contains/indexOf, so equality
                    // decides the match. If it is missing from the new list, the first tab is
                    // selected.
                    InterestCategory interestCategory = SPreferenceUtils.getInstance().getInterestCate();
                    if (interestCategory != null && mCategoryList.contains(interestCategory))
                        checkedPosition = mCategoryList.indexOf(interestCategory);
                    // Selecting the tab fires onTabSelected, which stores the category and loads
                    // its products.
                    setTabChecked(checkedPosition);
                }
            }

            @Override
            public void onError(ResultBean resultBean) {
                mllLoad.setState(LoadingLayout.LOAD_ERROR);

                // When categories are already shown, the error only produces a toast and the
                // content stays visible. Otherwise the message is kept so errorType can set up a
                // retry screen.
                if (mCategoryList != null && mCategoryList.size() > 0) {
                    mllLoad.setVisibility(View.GONE);
                    mInterestPcfl.setVisibility(View.VISIBLE);
                    showToast(resultBean.getMsg());
                } else {
                    info = resultBean.getMsg();
                }
                errorType();
            }
        };
        sendInterestCategoryRequest(responseListener);
    }

    public void errorType() {
        // Only the timeout and no-network messages install a retry handler, each re-running
        // initClassifyData. Any other message leaves the earlier handlers in place.
        if (info.equals(AppUtils.getString(R.string.network_timeout))) {
            mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initClassifyData();
                }
            });
        } else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
            mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initClassifyData();
                }
            });
        }
    }

    private void setCategoryTab() {
        // Tabs are rebuilt from scratch on each category load, so tab positions always match list
        // indices.
        tab_layout.removeAllTabs();
        if (ListUtils.isEmpty(mCategoryList)) {
            layout_classify_tab.setVisibility(View.GONE);
            tab_layout.setVisibility(View.GONE);
        } else {
            layout_classify_tab.setVisibility(View.VISIBLE);
            for (InterestCategory category : mCategoryList) {
                tab_layout.addTab(tab_layout.newTab().setText(category.getCateName()));
            }
            tab_layout.setVisibility(View.VISIBLE);
            // The right-edge shadow appears only above four categories, e.g. five tabs show it and
            // four hide it. Tapping it moves the selection one tab forward.
            boolean needShadow = mCategoryList.size() > 4;
            view_shadow_left.setVisibility(needShadow ? View.VISIBLE : View.GONE);
        }
    }

    private void addAllProductButton(List<InterestCategory> mCategoryList1) {
        SPreferenceUtils sp = SPreferenceUtils.getInstance();
        boolean isFocuseAll = sp.getFocuseAllCategory(marketId, false);
        if (isFocuseAll) {
            InterestCategory categoryAll = new InterestCategory();
            categoryAll.setCateName("全部商品");
            categoryAll.setProductCategoryId("");
            categoryAll.setMarketId(marketId);
            mCategoryList1.add(categoryAll);
        }
    }

    /**
     * 发送获取 分类 请求
     */
    private void sendInterestCategoryRequest(ResponseListener<List<List<InterestCategory>>> responseListener) {
        // userId may be null here, since it comes from preferences read with a null default.
        apiGood.getInterestCategory(userId, marketId, responseListener, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matched by onPageEnd in onPause so the analytics page duration covers only the time the
        // fragment is resumed.
        MobclickAgent.onPageStart("关注");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关注");
    }

    @Override
    protected void initViewsAndEvents() {
        llInterest = (LinearLayout) findViewById(R.id.interest_content);
        llLogin = (LinearLayout) findViewById(R.id.login_content);
        mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
        // Default retry for load errors. errorType may replace it with a message-specific handler.
        mllLoad.setOnLoadErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initClassifyData();
            }
        });
        tvGoLogin = (TextView) findViewById(R.id.load_not_login_retry_tv1);

        layout_classify_tab = findViewById(R.id.layout_classify_tab);
        layout_classify_tab.setVisibility(View.GONE);
        view_shadow_left = findViewById(R.id.view_shadow_left);
        // Advances to the next tab and stops at the last one; e.g. with 6 tabs and index 5
        // selected, 5 + 1 is not below 6, so nothing happens. tab_layout is assigned below, but
        // the handler reads it only on click.
        view_shadow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedPosition = tab_layout.getSelectedTabPosition();
                if (checkedPosition + 1 < tab_layout.getTabCount()) {
                    setTabChecked(checkedPosition + 1);
                }
            }
        });
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection, including one made in code through setTabChecked, stores the
                // category in preferences and reloads page 1 of its products.
                MobclickAgent.onEvent(mContext, "focus_classify_button");

                int position = tab.getPosition();
                mCheckPosition = position;
                hideCategorySelector();
                mInterestCategory = mCategoryList.get(position);
                SPreferenceUtils.getInstance().setInterestCate(mInterestCategory);
                refreshCategoryProduct();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        findViewById(R.id.iv_edit_classify).setOnClickListener(this);

        mInterestPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        // LoadMoreListView calls onLoadMoreItems for paging, and ptrDefaultHandler handles
        // pull-to-refresh for this container.
        mInterestPcfl.setEnabledNextPtrAtOnce(true);
        mListView = (LoadMoreListView) mInterestPcfl.findViewById(R.id.lv_interest);
        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);

        mllNoFocuse = findViewById(R.id.ll_no_focuse);
        findViewById(R.id.bt_confirm).setOnClickListener(this);

        tvGoLogin.setOnClickListener(this);

        // The adapter starts with no data. refreshCategoryProduct replaces its contents and
        // onLoadMoreItems appends to them.
        mCollectionAdapter = new GoodCateAdapter(mContext, null);
        mListView.setAdapter(mCollectionAdapter);
        mListView.setPagingableListener(this);
        mInterestPcfl.setPtrHandler(ptrDefaultHandler);

    }

    @Override
    protected void initData() {
        // First data load for the fragment. Later reloads come from onStart, bus events and
        // pull-to-refresh.
        init();
    }

    private void refreshCategoryProduct() {
        // Every refresh restarts at page 1. mCurrentPage changes only once the response succeeds,
        // so a failed refresh leaves paging where it was.
        mRequestPage = 1;
        ResponseListener<Pagination<InterestInfo>> responseListener = new SimpleResponseListener<Pagination<InterestInfo>>() {
            @Override
            public void onSuccess(Pagination<InterestInfo> response) {
                mCurrentPage = mRequestPage;
                mInterestPcfl.refreshComplete();
                mInterestPcfl.setLastUpdateTimeKey(URIUtils.INTEREST_PRODUCT_LIST_URL);
                List<InterestInfo> mInterestInfos = response.getRecordList();

                // An empty page is replaced by a single blank InterestInfo, so the adapter has one
                // row to render, and paging is switched off.
                if (ListUtils.isEmpty(mInterestInfos)) {
                    if (mInterestInfos == null)
                        mInterestInfos = new ArrayList<>();
                    mInterestInfos.add(new InterestInfo());
                    mListView.onFinishLoading(false, false);
                } else {
                    mListView.onFinishLoading(response.isHasNextPage(), false);
                }
                // Replaces the list contents instead of appending, since this is always page 1.
                mCollectionAdapter.notifyChanged(mInterestInfos);
            }

            @Override
            public void onError(ResultBean resultBean) {
                mInterestPcfl.refreshComplete();
                info = resultBean.getMsg();
                errorType();

            }
        };
        sendGetCategoryProductRequest(responseListener);
    }

    private void sendGetCategoryProductRequest(ResponseListener<Pagination<InterestInfo>> responseListener) {
        // Requires mInterestCategory to be set. Tab selection sets it before calling here, and
        // onLoadMoreItems checks for null first.
        apiGood.getCategoryProduct(userId, marketId, mInterestCategory.getProductCategoryId(), mRequestPage,
                responseListener, TAG);
    }

    @Override
    public void onLoadMoreItems() {
        // No selected category means there is nothing to page, so loading is marked finished
        // without a request.
        if (mInterestCategory == null) {
            mListView.onFinishLoading(false);
            return;
        }
        // Asks for the page after the last successful one; e.g. after pages 1 and 2 have loaded,
        // mRequestPage becomes 3.
        mRequestPage = mCurrentPage + 1;
        ResponseListener<Pagination<InterestInfo>> responseListener = new SimpleResponseListener<Pagination<InterestInfo>>() {
            @Override
            public void onSuccess(Pagination<InterestInfo> response) {
                mCurrentPage = mRequestPage;
                List<InterestInfo> mInterestInfos = response.getRecordList();
                // Appends the page, and the next-page flag from the response decides whether the
                // list keeps asking for more.
                mCollectionAdapter.addMoreItems(mInterestInfos);
                mListView.onFinishLoading(response.isHasNextPage());
            }

            @Override
            public void onError(ResultBean resultBean) {
                // A failed page stops the footer's loading state and sets the loading layout to
                // its error state.
                mListView.onLoadFail();
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
                info = resultBean.getMsg();
                errorType();

            }
        };

        sendGetCategoryProductRequest(responseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm button on the empty-follow view and the modify entry inside the selector
            // both hide the selector and open the category editing screen.
            case R.id.bt_confirm:
            case R.id.fl_modify_category:
                MobclickAgent.onEvent(mContext, "focus_classify_modify");
                hideCategorySelector();
                // 编辑分类
                Intent intent = new Intent(mContext, ModifyClassifyActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.iv_edit_classify:
                toggleCategorySelector();
                break;
            case R.id.load_not_login_retry_tv1: // 马上登录
                Intent intentLogin = new Intent(mContext, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                // Activity.
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentLogin);
                break;
            default:
                break;
        }
    }

    private void toggleCategorySelector() {
        if (isCategorySelectorShowing())
            hideCategorySelector();
        else
            showCategorySelector();
    }

    private boolean isCategorySelectorShowing() {
        // isShown is true only when the view and all its ancestors are visible, so a selector that
        // was never inflated or is hidden counts as closed.
        return layout_classify_select != null && layout_classify_select.isShown();
    }

    private void showCategorySelector() {
        // The ViewStub is inflated on first use only. The adapter receives mCategoryList itself,
        // and later openings refresh it from that list and make it visible again.
        if (layout_classify_select == null) {
            ViewStub viewstub = (ViewStub) findViewById(R.id.layout_classify_select);
            layout_classify_select = viewstub.inflate();

            mFocusGridView = (GridView) layout_classify_select.findViewById(R.id.grid_view);
            mFocusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a grid cell selects the tab at the same index; this works because
                    // the grid and the tabs come from the same list.
                    hideCategorySelector();
                    setTabChecked(position);
                }
            });
            mFocuseAdapter = new FocuseCategoryAdapter(mContext, mCategoryList);
            mFocusGridView.setAdapter(mFocuseAdapter);

            layout_classify_select.findViewById(R.id.fl_modify_category).setOnClickListener(this);
            layout_classify_select.findViewById(R.id.view_fill_blank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCategorySelector();
                }
            });
        } else {
            mFocuseAdapter.notifyChanged(mCategoryList);
            layout_classify_select.setVisibility(View.VISIBLE);
        }

        // The grid marks the last selected tab only when that index is still valid, e.g. not after
        // the list shrank below it.
        if (mCategoryList != null && mCheckPosition >= 0 && mCheckPosition < mCategoryList.size()) {
            mFocusGridView.setItemChecked(mCheckPosition, true);
        }
    }

    private void hideCategorySelector() {
        if (isCategorySelectorShowing())
            layout_classify_select.setVisibility(View.GONE);
    }

    private void setTabChecked(int checkedPosition) {
        // getTabAt returns null for an index out of range, so an invalid position is ignored
        // rather than throwing.
        TabLayout.Tab tabAt = tab_layout.getTabAt(checkedPosition);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            // Without a market there is nothing to load, so the pull ends at once.
            if (mMarketInfo == null) {
                mInterestPcfl.refreshComplete();
            } else {
                // A selected category from the current market only needs its products reloaded. A
                // missing category or one from another market needs the category list reloaded.
                if (mInterestCategory != null && mMarketInfo.getId().equals(mInterestCategory.getMarketId())) {
                    // 分类属于当前市场，显示分类商品列表
                    refreshCategoryProduct();
                } else {
                    refreshData();
                }
            }
        }
    };

    protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
        // Triggers the pull-to-refresh animation after a 150 ms delay, which calls onRefreshBegin
        // through ptrDefaultHandler.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
            }
        }, 150);
    }

    /**
     * 刷新界面
     */
    public void refreshData() {
        LogUtil.e(TAG, "refreshData();");
        ResponseListener<List<List<InterestCategory>>> responseListener = new SimpleResponseListener<List<List<InterestCategory>>>() {
            @Override
            public void onSuccess(List<List<InterestCategory>> response) {
                // The refresh indicator is stopped first so it ends whatever the response holds.
                mInterestPcfl.refreshComplete();

                if (mCategoryList == null)
                    mCategoryList = new ArrayList<>();
                else
                    mCategoryList.clear();
                if (!ListUtils.isEmpty(response) && !ListUtils.isEmpty(response.get(0)))
                    mCategoryList.addAll(response.get(0));

                // As in initClassifyData, selecting the tab starts the product load for the chosen
                // category.
                setCategoryTab();
                if (ListUtils.isEmpty(mCategoryList)) {
                    mllNoFocuse.setVisibility(View.VISIBLE);
                    mInterestPcfl.setVisibility(View.GONE);
                    mCollectionAdapter.notifyChanged(null);
                } else {
                    int checkedPosition = 0;
                    InterestCategory interestCategory = SPreferenceUtils.getInstance().getInterestCate();
                    if (interestCategory != null && mCategoryList.contains(interestCategory))
                        checkedPosition = mCategoryList.indexOf(interestCategory);
                    setTabChecked(checkedPosition);
                }
            }

            @Override
            public void onError(ResultBean resultBean) {
                mInterestPcfl.refreshComplete();
                mllLoad.setState(LoadingLayout.LOAD_ERROR);

                // With categories still on screen, a failed refresh only shows a toast. With none,
                // the list is hidden and the message is kept for errorType.
                if (mCategoryList != null && mCategoryList.size() > 0) {
                    mllLoad.setVisibility(View.GONE);
                    showToast(resultBean.getMsg());
                } else {
                    mInterestPcfl.setVisibility(View.GONE);
                    mllLoad.setState(LoadingLayout.LOAD_ERROR);
                    info = resultBean.getMsg();
                }
                errorType();
            }
        };
        sendInterestCategoryRequest(responseListener);
    }

    @Subscribe
    public void onMarketChange(Event.SwitchMarketEvent event) {
        // marketId is taken from the new market. The category list is not touched here, because
        // the auto refresh below reloads it.
        mMarketInfo = event.getMarket();
        marketId = mMarketInfo.getId();
        // 滚动到顶部
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            mListView.smoothScrollToPosition(0);
        } else {
            mListView.scrollBy(0, 0);
        }
        // Clearing the category sends the coming pull-to-refresh to refreshData, which loads the
        // new market's categories.
        mInterestCategory = null;
        mInterestPcfl.setVisibility(View.VISIBLE);
        mllNoFocuse.setVisibility(View.GONE);
        mllLoad.setState(LoadingLayout.INIT);
        setupViews(mInterestPcfl);
    }

    @Subscribe
    public void onLogin(Event.LoginEvent event) {
        // The user id is read again before init, so the next requests carry the new login state;
        // after logout init shows the login panel.
        userId = SPreferenceUtils.getInstance().getUserId(null);
        init();
    }

    @Subscribe
    public void onLogout(Event.LogoutEvent event) {
        userId = SPreferenceUtils.getInstance().getUserId(null);
        init();
    }

}
