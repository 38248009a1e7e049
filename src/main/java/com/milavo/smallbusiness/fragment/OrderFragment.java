/*
 * Hosts the order screen: a ViewPager of five OrderStateFragment pages, each built once with an
 * "orderStatus" argument and tied to a SlidingTabLayout. Two header icons open the scan screen or
 * the cart, but only after a login check. Selecting a page posts that page's status code as a
 * String on the shared Otto bus. The fragment also listens on that bus for the new-order string
 * and for PaySucEvent, and switches pages in response. When it becomes visible with a valid login,
 * queryCardNum fetches the cart record count, and isShowCount turns that count into the badge.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.milavo.event.PaySucEvent;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.MyselfScanActivity;
import com.milavo.smallbusiness.activity.ShoppingCartActivity;
import com.milavo.smallbusiness.api.ApiCardsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

public class OrderFragment extends BaseLazyFragment implements View.OnClickListener {
    private static final String TAG = OrderFragment.class.getSimpleName();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_order;
    }
    /**
     * Pager positions. They follow the same order as mTitles, the getItem switch and indexToState,
     * so reordering tabs means changing all four together.
     */
    public static final int WAIT_PAGE = 0;// 待付款
    public static final int WAIT_Deliver_Goods = 1;// 待发货
    public static final int WAIT_Goods_Receipt = 2; // 待收货
    public static final int Finished = 3;// 已完成
    public static final int Closed = 4;// 已关闭

    /** 新增订单 **/
    public static final String NEW_ORDER = "new_order";

    private ImageView shop_footer_left, order_card_into;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager viewPager;

    private final String[] mTitles = {"待付款", "待发货", "待收货", "已完成", "已关闭"};

    /**
     * Last cart record count returned by queryCardNum; zero hides the badge in isShowCount.
     */
    private int reCount = 0;
    /**
     * Cached pages, filled lazily by MyFragmentAdapter.getItem. onGetPaySuc refreshes the
     * pending-shipment page only once getItem has created it.
     */
    private OrderStateFragment waitPayFragment;// 待付款
    private OrderStateFragment waitDeliveryGoodsFragmentwait;// 待发货
    private OrderStateFragment waitReceiptGoodsFragment;// 待收貨
    private OrderStateFragment paidFragment;// 已完成
    private OrderStateFragment finishFragment = null;// 已关闭
    /**
     * With five pages, a limit of 5 keeps every created page alive, so switching tabs does not
     * rebuild their views.
     */
    private static final int PAGE_LIMIT = 5;
    private TextView tv_message_sum;
    /**
     * Never changed in this class, so every cart query asks for page 1; only the record count from
     * the reply is used.
     */
    private int mRequestPage = 1;
    private ApiCardsImpl mApiCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events can arrive while the view
        // is not yet built; the viewPager null checks in the handlers cover that case.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onFirstUserVisible() {
        // Each time the page becomes visible the badge count is refreshed; logged-out users send
        // no request.
        if (LoginManager.isLoginValid()) {
            queryCardNum();
        }
    }

    @Override
    protected void onUserVisible() {
        if (LoginManager.isLoginValid()) {
            queryCardNum();
        }
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * 判断是否显示购物车总数
     */
    public void isShowCount() {
        if (LoginManager.isLoginValid()) {
            if (reCount == 0) {
                tv_message_sum.setVisibility(View.GONE);
            } else {
                tv_message_sum.setVisibility(View.VISIBLE);
                if (reCount > 99) {
                    tv_message_sum.setText("99+");
                } else if (reCount == 10) {
                    tv_message_sum.setText(String.valueOf(reCount));
                } else {
                    tv_message_sum.setText(String.valueOf(reCount));
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page time
        // covers the resumed period.
        MobclickAgent.onPageStart("订单");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单");
    }

    @Override
    protected void initViewsAndEvents() {
        mApiCards = new ApiCardsImpl();
        shop_footer_left = (ImageView) findViewById(R.id.shop_footer_left);
        order_card_into = (ImageView) findViewById(R.id.order_card_into);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tl);
        tv_message_sum = (TextView) findViewById(R.id.tv_message_sum);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
        FragmentManager manager = getChildFragmentManager();
        // The child fragment manager makes this fragment the owner of the pager's pages.
        viewPager.setAdapter(new MyFragmentAdapter(manager));
        mSlidingTabLayout.setViewPager(viewPager);
        // onPageSelected fires only on a change, so the page shown first gets no status post from
        // here.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sendRefreshOrderStateEvent(indexToState(position));
                Log.e(TAG,"POSITION" + position);
            }
        });
        // Only sets the text; the badge's visibility is left to isShowCount once a count arrives.
        tv_message_sum.setText(String.valueOf(reCount));
        shop_footer_left.setOnClickListener(this);
        order_card_into.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Maps a pager position to the status code used in getItem. For example, index 2 gives "12",
     * while 0 or any index outside 1–4 falls through to "1".
     */
    private String indexToState(int index) {
        String state = "1";
        if (index == 1) {
            state = "11";
        } else if (index == 2) {
            state = "12";
        } else if (index == 3) {
            state = "3";
        } else if (index == 4) {
            state = "8";
        }
        return state;
    }

    private void sendRefreshOrderStateEvent(String orderState) {
        // Posts a raw String, so every String subscriber on the bus receives it. That includes
        // onNewOrder here, which ignores anything other than NEW_ORDER.
        BusProvider.getInstance().post(orderState);
    }

    @Subscribe
    public void onNewOrder(String event) {
        if (NEW_ORDER.equals(event) && viewPager != null) {
            LogUtil.e(TAG, "Subscribe onNewOrder");
            viewPager.setCurrentItem(WAIT_PAGE);
        }
    }

    @Subscribe
    public void onGetPaySuc(PaySucEvent paySucEvent){
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(WAIT_Deliver_Goods);
        if (waitDeliveryGoodsFragmentwait != null) {
            waitDeliveryGoodsFragmentwait.onRefresh();
        }
    }

    /**
     * Returns the cached field when it is set, so a page and its arguments are created at most
     * once per fragment instance.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (waitPayFragment == null) {
                        Bundle bundle = new Bundle();
                        waitPayFragment = new OrderStateFragment();
                        // These status strings must match indexToState, or the event posted on
                        // selection will not correspond to the page shown.
                        bundle.putString("orderStatus", "1");
                        waitPayFragment.setArguments(bundle);
                    }
                    fragment = waitPayFragment;
                    break;
                case 1:
                    if (waitDeliveryGoodsFragmentwait == null) {
                        Bundle bundle = new Bundle();
                        waitDeliveryGoodsFragmentwait = new OrderStateFragment();
                        bundle.putString("orderStatus", "11");
                        waitDeliveryGoodsFragmentwait.setArguments(bundle);
                    }
                    fragment = waitDeliveryGoodsFragmentwait;
                    break;
                case 2:
                    if (waitReceiptGoodsFragment == null) {
                        Bundle bundle = new Bundle();
                        waitReceiptGoodsFragment = new OrderStateFragment();
                        bundle.putString("orderStatus", "12");
                        waitReceiptGoodsFragment.setArguments(bundle);
                    }
                    fragment = waitReceiptGoodsFragment;
                    break;
                case 3:
                    if (paidFragment == null) {
                        Bundle bundle = new Bundle();
                        paidFragment = new OrderStateFragment();
                        bundle.putString("orderStatus", "3");
                        // Only the completed page is given statusFinish, set to true.
                        bundle.putBoolean("statusFinish", true);
                        paidFragment.setArguments(bundle);
                    }
                    fragment = paidFragment;
                    break;
                case 4:
                    if (finishFragment == null) {
                        Bundle bundle = new Bundle();
                        finishFragment = new OrderStateFragment();
                        bundle.putString("orderStatus", "8");
                        finishFragment.setArguments(bundle);
                    }
                    fragment = finishFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from mTitles; a title added without a matching getItem case would
            // make getItem return null for that position.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    @Override
    public void onClick(View v) {
        // Both header icons send logged-out users to the login screen instead of their target.
        switch (v.getId()) {
            case R.id.shop_footer_left:
                if (!LoginManager.isLoginValid()) {
                    LoginActivity.startGoLogin(mContext);
                } else {
                    MobclickAgent.onEvent(mContext, "order_qr_code");
                    startActivity(new Intent(mContext, MyselfScanActivity.class));
                }
                break;
            case R.id.order_card_into:

                if (!LoginManager.isLoginValid()) {
                    LoginActivity.startGoLogin(mContext);
                } else {
                    startActivity(new Intent(mContext, ShoppingCartActivity.class));
                }
                break;
            case R.id.load_not_login_retry_tv1:
                LoginActivity.startGoLogin(mContext);
                break;
        }
    }

    // ===============================================================================
    // ======================== API Methods ==========================================
    // ===============================================================================

    public void queryCardNum() {
        // On success, stores the record count, writes it to the badge, then calls isShowCount to
        // set visibility and the 99+ cap. A null reply or an error leaves the badge as it was.
        ResponseListener<Pagination<CardPageBean>> listener = new SimpleResponseListener<Pagination<CardPageBean>>() {

            @Override
            public void onSuccess(Pagination<CardPageBean> data) {
                if (data != null) {
                    reCount = data.getRecordCount();
                    tv_message_sum.setText(String.valueOf(data.getRecordCount()));
                    isShowCount();
                }
            }

            @Override
            public void onError(ResultBean msg) {
            }
        };
        sendCardRequest(listener);
    }

    /** 发送请求 **/
    private void sendCardRequest(ResponseListener<Pagination<CardPageBean>> listener) {
        // The user id is read from preferences with "" as the default; TAG is passed as the last
        // argument.
        mApiCards.queryCardList(SPreferenceUtils.getInstance().getUserId(""), mRequestPage, listener, TAG);
    }
    /**
     * 指定跳转到第几页
     *
     */
    public void slidetoAPage(int pageIndex) {
        // Moves both the tab strip and the pager; pageIndex is expected to be one of the position
        // constants 0–4.
        mSlidingTabLayout.setCurrentTab(pageIndex);
        viewPager.setCurrentItem(pageIndex);
    }

}
