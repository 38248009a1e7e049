/*
 * Shows one shop: a header with its name, main product and a follow toggle; a two-tab pager of its
 * products and description; and a footer with a cart badge, a call button and a back button.
 * onCreate binds the views and reads the user id and the ParcelableParam extra. initView then
 * fires two asynchronous requests, shop detail and cart count, whose callbacks refresh the header
 * and the badge. The follow toggle reads isFocus from the loaded ShopDetail and flips it only
 * after the server confirms. A login event on the shared bus reloads the user id and the shop
 * detail.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.flyco.tablayout.SlidingTabLayout;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiCardsImpl;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ActionItem;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.ShopDetail;
import com.milavo.smallbusiness.fragment.AllCommodityFragment;
import com.milavo.smallbusiness.fragment.ParcelableParam;
import com.milavo.smallbusiness.fragment.StoreDescriptionFragment;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.view.TitlePopup;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

/**
 * Must be started with an intent from newIntent or createIntent, because onCreate, setTitleUI and
 * the click handlers use the ParcelableParam extra without a null check.
 */
public class ShopProductInfoActivity extends FragmentActivity {

    @BindView(R.id.shop_product_viewPager)
    ViewPager       mViewPager;
    @BindView(R.id.tv_shop_name)
    TextView        mTvShopName;
    @BindView(R.id.shop_footer_left)
    TextView        shop_footer_left;
    @BindView(R.id.tv_footer_sum)
    TextView        tv_footer_sum;
    @BindView(R.id.shop_call_phone)
    TextView        tv_call_phone;
    @BindView(R.id.frame_layout_sum)
    FrameLayout     frame_layout_sum;
    @BindView(R.id.tv_main_product)
    TextView        tv_main_product;

    /**
     * Null until getShopDetail succeeds; setTitleUI then treats the shop as not followed, and the
     * follow button only refetches instead of toggling.
     */
    private ShopDetail                    mShopDetail;

    private TitlePopup                    titlePopup;
    /**
     * Created lazily by the pager adapter on first request, then reused for that page.
     */
    private AllCommodityFragment          mAllCommodityFragment;

    private StoreDescriptionFragment      mStoreDescriptionFragment;

    /**
     * Serves both as the log tag and as the tag sent with every API request.
     */
    private String                        TAG         = ShopProductInfoActivity.class.getSimpleName();
    @BindView(R.id.shop_product_tl)
    SlidingTabLayout                      mSlidingTabLayout;

    private ShopProductFragmentAdapter    mRemindAdapter;
    /**
     * Tab titles: their count sets the number of pages, and their order must match the positions
     * handled in ShopProductFragmentAdapter.getItem.
     */
    public static final String[]          mTitles     = {"全部商品",
                                                          "商铺介绍"                                  };
    /**
     * Shop parameters from the launching intent; a successful detail load overwrites name, main
     * product and mobile with server values.
     */
    private ParcelableParam               mParam;
    public static final String            EXTRA_KEY_PARAM = "extra_key_param";
    public static final String            SER_KEY     = "com.ShopProductInfoActivity";

    /**
     * Cart record count from the last successful queryCardNum; isShowCount hides the badge while
     * it is zero.
     */
    private int                           reCount     = 0;
    public static final String            PAR_KEY     = "com.ShopProductInfoActivity";
    /**
     * Empty until onCreate reads the stored id, refreshed on each login event, and sent with every
     * shop and cart request.
     */
    private String                        mUserId     = "";
    public static final String            SHOPPING_CARD     = "com.ShopProductInfoActivity";
    private ApiCardsImpl mApiCards;
    private ApiShopsImpl mApiShops;
    
    @BindView(R.id.img_right_back)
    ImageView           shop_img_right;
    @BindView(R.id.vt_focuse)
    TextView mTvCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_info);
        // Binding must come before initView, which uses the bound views straight away.
        ButterKnife.bind(this);
        // Read before initView because getShopDetail and queryCardNum send it.
        mUserId = SPreferenceUtils.getInstance().getUserId(null);// 获取用户id
        mParam = getIntent().getParcelableExtra(ShopProductInfoActivity.EXTRA_KEY_PARAM);

        mViewPager = (ViewPager) findViewById(R.id.shop_product_viewPager);
        // initView must run before initData, which adds items to the popup that initView creates.
        initView();
        initData();
        // Lets onLogin receive login events; onDestroy undoes this.
        BusProvider.getInstance().register(this);
    }

    /**
     * Creates the API clients before firing the requests that use them. setTitleUI first draws the
     * header from intent values, and runs again when the detail arrives.
     */
    public void initView() {
        mApiCards = new ApiCardsImpl();
        mApiShops = new ApiShopsImpl();
        getShopDetail();
        setTitleUI();
        queryCardNum();
        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRemindAdapter = new ShopProductFragmentAdapter(getSupportFragmentManager());
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mRemindAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Shows 0 until the cart request answers.
        tv_footer_sum.setText(String.valueOf(reCount));
    }

    /**
     * Popup positions follow addAction order: 0 opens MainActivity with the recommend extra, 1
     * opens the suggestions screen, and any other position does nothing.
     */
    public void initData() {
        titlePopup.addAction(new ActionItem(this, "首页"));
        titlePopup.addAction(new ActionItem(this, "建议"));
        // 自定义条目监听事件
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (position == 0) {
                    Intent intent_fragment = new Intent(ShopProductInfoActivity.this, MainActivity.class);
                    intent_fragment.putExtra("recommend", "recommend");
                    startActivity(intent_fragment);
                } else if (position == 1) {
                    startActivity(new Intent(ShopProductInfoActivity.this, ComplaintsSuggestionsActivity.class));

                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page tracking are paired with the calls in onPause under the same
        // page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("商铺");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("商铺");
    }

    /**
     * businessId：商铺ID productId：商品ID shopsName：商铺名称 mainProduct：主营产品 mobile：手机号
     * marketId：市场ID
     */
    public static Intent newIntent(Context context, String businessId, String productId) {
        // Fills every field except the two ids with empty strings, so the header shows no name or
        // main product until the detail request fills them in.
        return createIntent(context, businessId, productId, "", "", "", "");
    }

    public static Intent createIntent(Context context, String businessId, String productId, String shopsName, String mainProduct, String mobile) {
        return createIntent(context, businessId, productId, shopsName, mainProduct, mobile, "");
    }

    /**
     * Passes a prepared ParcelableParam through unchanged under EXTRA_KEY_PARAM.
     */
    public static Intent newIntent(Context context, ParcelableParam param) {
        Intent intent = new Intent(context, ShopProductInfoActivity.class);
        intent.putExtra(ShopProductInfoActivity.EXTRA_KEY_PARAM, param);
        return intent;
    }

    /**
     * Both string-based factories end here, so the param fields and the extra key are set in one
     * place.
     */
    public static Intent createIntent(Context context, String businessId, String productId, String shopsName, String mainProduct, String mobile,
            String marketId) {
        ParcelableParam param = new ParcelableParam();
        param.businessId = businessId;
        param.productId = productId;
        param.shopsName = shopsName;
        param.mainProduct = mainProduct;
        param.mobile = mobile;
        param.marketId = marketId;
        Intent intent = new Intent(context, ShopProductInfoActivity.class);
        intent.putExtra(ShopProductInfoActivity.EXTRA_KEY_PARAM, param);
        return intent;
    }

    /**
     * Can run any number of times, since it redraws the whole header from mParam and mShopDetail
     * each time: after intent load, after detail load and after each follow change.
     */
    private void setTitleUI() {
        mTvShopName.setText(mParam.shopsName);
        // A null or empty main product hides the line instead of showing the formatted text with a
        // blank value.
        if (!TextUtils.isEmpty(mParam.mainProduct)) {
            tv_main_product.setVisibility(View.VISIBLE);
            tv_main_product.setText(getString(R.string.format_main_product, mParam.mainProduct));
        } else {
            tv_main_product.setVisibility(View.GONE);
        }
        // Only the string "1" marks the shop as followed; a missing detail or any other value
        // deselects the toggle.
        if (mShopDetail != null && "1".equals(mShopDetail.isFocus)) {
            mTvCollect.setSelected(true);
        } else {
            mTvCollect.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * 获取商铺详情
     */
    private void getShopDetail() {
        ResponseListener<ShopDetail> listener = new SimpleResponseListener<ShopDetail>() {
            @Override
            public void onSuccess(ShopDetail data) {
                mShopDetail = data;
                LogUtil.d(TAG, "BUSSID" + mShopDetail.getBusinessId());
                // Server values replace the intent's, so later actions such as the call button use
                // the loaded mobile.
                mParam.shopsName = mShopDetail.getShopsName();
                mParam.mainProduct = mShopDetail.getMainProduct();
                mParam.mobile = mShopDetail.getMobile();
                setTitleUI();
            }

            @Override
            public void onError(ResultBean msg) {
                LogUtil.e(TAG, msg.getMsg());
            }
        };
        mApiShops.getEncodeShopDetail(mParam.businessId, mUserId, listener, TAG);
    }

    /**
     * 判断登录状态，添加或取消收藏
     * 
     * @param businessId
     */
    private void addOrCancelMerchantFocuse(String businessId) {
        // Three outcomes: if not logged in, open login; if the detail is not loaded, only refetch
        // it, so the user must tap again; otherwise the current isFocus chooses cancel or add.
        if (LoginManager.isLoginValid()) {
            if (mShopDetail != null) {
                if ("1".equals(mShopDetail.isFocus)) {// 已收藏,需取消收藏
                    cancelMerchantFocuse(businessId);
                } else {// 没有收藏
                    addMerchantFocuse(businessId);
                }
            } else {
                // 商铺详情尚未加载，重新获取
                getShopDetail();
            }

        } else {
            LoginManager.login(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 物理返回键对应实现
        boolean bool = false;
        // The back key finishes this screen and consumes the event; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出的实现方案
            back();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    private void back() {
        finish();
    }

    /**
     * 放弃订单Dialog 点击确认按钮结束Activity
     */
    private void showBackDialog() {
        // Builds a warning dialog whose confirm button dismisses it and then finishes the
        // activity.
        SweetAlertDialog mBackDialog = SweetDialogUtil.getInstance().showWarnigDialog(this, getString(R.string.give_up_this_order), null);
        mBackDialog.setConfirmText(getString(R.string.confirm));
        mBackDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                finish();
            }
        });
        mBackDialog.setCancelText(getString(R.string.cancel));
    }

    @OnClick({R.id.shop_footer_left,
              R.id.frame_layout_sum,
              R.id.shop_call_phone,
              R.id.vt_focuse,
              R.id.img_right_back})
    public void shopProductOnClick(View v) {
        // Each case id is one of the five views given a click listener during binding.
        switch (v.getId()) {
        case R.id.frame_layout_sum:
            // 判断登录状态
        	if(LoginManager.isLoginValid()){
        		Intent shop_card = new Intent(ShopProductInfoActivity.this, ShoppingCartActivity.class);
        		// Passes the badge text as currently shown, for example "7" or "99+".
        		shop_card.putExtra(ShopProductInfoActivity.SHOPPING_CARD, tv_footer_sum.getText().toString());
        		startActivity(shop_card);
        	} else {
        		LoginActivity.startGoLogin(this);
        	}
            break;
        case R.id.img_right_back:
             if (LoginManager.isLoginValid()) {
             // The popup is anchored to the tapped view.
             titlePopup.show(v);
             } else {
            	 LoginActivity.startGoLogin(this);
             }
            break;
        case R.id.shop_footer_left:
            back();
            break;
        case R.id.vt_focuse:
            MobclickAgent.onEvent(ShopProductInfoActivity.this, "shops_focus");
            // The analytics event is logged before the login and detail checks, so taps that only
            // lead to login are counted too.
            addOrCancelMerchantFocuse(mParam.businessId);

            break;
        case R.id.shop_call_phone:
            // Uses the mobile from the intent or, once loaded, from the shop detail.
            AppUtils.callPhone(ShopProductInfoActivity.this, mParam.mobile, "DPXQ", mParam.businessId, "", "");// 拨打电话
            break;
        default:
            break;
        }
    }

    // 根据请求状态 隐藏或显示商品数量
    public void isShowCount() {
    	// When logged out, the badge is left unchanged. Otherwise reCount 0 hides it, 7 shows "7"
    	// and 150 shows "99+".
    	if (LoginManager.isLoginValid()) {
            if (reCount == 0) {
                tv_footer_sum.setVisibility(View.GONE);
            } else {
                tv_footer_sum.setVisibility(View.VISIBLE);
                if (reCount > 99) {
                    tv_footer_sum.setText("99+");
                } else if (reCount == 10) {
                    tv_footer_sum.setText(String.valueOf(reCount));
                } else {
                    tv_footer_sum.setText(String.valueOf(reCount));
                }
            }
        }
    }

    /**
     * 关注商铺
     */
    public void addMerchantFocuse(String businessId) {
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                // mShopDetail is non-null when reached through addOrCancelMerchantFocuse, which
                // checks it before calling. The toggle changes only after the server accepts.
                mShopDetail.isFocus = "1";
                setTitleUI();
            }

            @Override
            public void onError(ResultBean msg) {
                // On failure, isFocus and the toggle keep their state and the server message is
                // shown.
                ToastUtil.showCenterShortToast(ShopProductInfoActivity.this, msg.getMsg());
            }
        };
        mApiShops.focuseShops(mUserId, businessId, listener, TAG);
    }

    /**
     * 取消关注商铺
     */
    public void cancelMerchantFocuse(String businessId) {
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtil.showCenterShortToast(ShopProductInfoActivity.this, R.string.merchant_cancel_collect_success);
                // Marks the shop as not followed so setTitleUI deselects the toggle and the next
                // tap adds the follow again.
                mShopDetail.isFocus = "0";
                setTitleUI();
            }

            @Override
            public void onError(ResultBean msg) {
                ToastUtil.showCenterShortToast(ShopProductInfoActivity.this, R.string.merchant_cancel_collect_fail);
            }
        };
        mApiShops.cancelFocuseShops(mUserId, businessId, listener, TAG);
    }

    @Subscribe
    public void onLogin(Event.LoginEvent event) {
        // Re-reads the id saved by the login flow so the refetched detail reports follow state for
        // the new user.
        mUserId = SPreferenceUtils.getInstance().getUserId(null);
        getShopDetail();
    }

    public void queryCardNum() {
        ResponseListener<Pagination<CardPageBean>> listener = new SimpleResponseListener<Pagination<CardPageBean>>() {
            @Override
            public void onSuccess(Pagination<CardPageBean> data) {
                // A null page leaves the count and badge unchanged, and errors are ignored the
                // same way.
                if (data != null) {
                    reCount = data.getRecordCount();
                    // isShowCount may then replace this text, for example with "99+" above 99, and
                    // it also sets the badge's visibility.
                    tv_footer_sum.setText(String.valueOf(data.getRecordCount()));
                    isShowCount();
                }
            }

            @Override
            public void onError(ResultBean msg) {

            }
        };
        sendCardRequest(listener);
    }

    private void sendCardRequest(ResponseListener<Pagination<CardPageBean>> listener) {
        // Requests page 1; only the total record count of the result is used.
        mApiCards.queryCardList(mUserId, 1, listener, TAG);
    }

    /**
     * Builds each tab's fragment once with arguments taken from mParam, caches it in the activity
     * fields, and returns that same instance for its position afterwards.
     */
    class ShopProductFragmentAdapter extends FragmentStatePagerAdapter {

        public ShopProductFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = null;
            switch (position) {
            case 0:

                if (mAllCommodityFragment == null) {
                    bundle = new Bundle();
                    mAllCommodityFragment = new AllCommodityFragment();
                    // The products tab gets the whole param under PAR_KEY; the description tab
                    // gets only businessId under the same key.
                    bundle.putParcelable(ShopProductInfoActivity.PAR_KEY, mParam);
                    mAllCommodityFragment.setArguments(bundle);
                }
                fragment = mAllCommodityFragment;
                break;
            case 1:

                if (mStoreDescriptionFragment == null) {
                    bundle = new Bundle();
                    mStoreDescriptionFragment = new StoreDescriptionFragment();
                    bundle.putString(ShopProductInfoActivity.PAR_KEY, mParam.businessId);
                    mStoreDescriptionFragment.setArguments(bundle);
                }
                fragment = mStoreDescriptionFragment;
                break;
            }
            // Positions other than 0 and 1 would give null, but getCount keeps the pager to those
            // two.
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

    }
}
