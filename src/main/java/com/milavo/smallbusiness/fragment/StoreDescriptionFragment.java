/*
 * Shows one shop's details inside a fragment. It reads the business id from the arguments, looks
 * up the layout's views and, unless a ShopDetail is already held, requests it through ApiShops.
 * The success callback caches the result and binds it to the text views and the business-scope
 * grid. Resume and pause report the page to Umeng analytics, and destroy cancels any request still
 * pending under TAG.
 */
package com.milavo.smallbusiness.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopDetailActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.api.ApiShops;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ShopDetail;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StoreDescriptionFragment extends BaseFragment {

    /**
     * TAG labels the detail request and is passed to cancelRequest in onDestroy, so both calls
     * must use this same value.
     */
    private static final String TAG = ShopDetailActivity.class.getSimpleName();
    private TextView tv_business_model;
    private TextView tv_shops_address;
    private TextView tv_the_market;
    private TextView tv_shops_location;
    private TextView tv_main_product;
    private TextView tv_shops_desc;
    private CommonAdapter<String> mAdapter;
    private GridView grid_view;
    private ApiShops mApiShops;
    /**
     * Holds the last fetched detail, so a later initView rebinds it without issuing another
     * request.
     */
    private ShopDetail shopDetail;
    private View ll_top;
    private TextView tv_contact;
    private TextView tv_shop_name;
    private ScrollView scroll_view;

    public StoreDescriptionFragment() {
    }

    /**
     * Stays empty until initVar replaces it with the argument value; getShopDetail sends whatever
     * it holds.
     */
    private String businessId = "";

    @Override
    protected int createView() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void initVar() {
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle; a
        // missing key yields null.
        businessId = getArguments().getString("com.ShopProductInfoActivity");
    }

    @Override
    protected void initView() {
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        // Making the top view focusable and requesting focus gives it the initial focus instead of
        // a later focusable child.
        ll_top = findViewById(R.id.ll_top);
        ll_top.setFocusable(true);
        ll_top.setFocusableInTouchMode(true);
        ll_top.requestFocus();

        tv_business_model = (TextView) findViewById(R.id.tv_business_model);
        tv_shops_address = (TextView) findViewById(R.id.tv_shops_address);
        tv_the_market = (TextView) findViewById(R.id.tv_the_market);
        tv_shops_location = (TextView) findViewById(R.id.tv_shops_location);
        tv_main_product = (TextView) findViewById(R.id.tv_main_product);
        tv_shops_desc = (TextView) findViewById(R.id.tv_shops_desc);
        grid_view = (GridView) findViewById(R.id.grid_view);

        mApiShops = new ApiShopsImpl();

        // Starts with no data; bindData supplies the list through notifyChanged, and each string
        // fills one grid cell.
        mAdapter = new CommonAdapter<String>(mContext, null, R.layout.item_business_scope) {

            @Override
            public void convert(ViewHolder holder, String item) {
                TextView tv_cate_name = holder.getView(R.id.tv_category_name);
                tv_cate_name.setText(item);
                tv_cate_name.setSelected(true);
            }
        };
        grid_view.setAdapter(mAdapter);

        if (shopDetail == null) {
            getShopDetail();
        } else {
            bindData(shopDetail);
        }
    }

    @Override
    protected void initController() {

    }

    private void getShopDetail() {
        // Both callbacks dismiss this dialog, so it closes on success and on error.
        showProgressDialog("");
        // Returns null as the member id when no user id is stored.
        String memberId = SPreferenceUtils.getInstance().getUserId(null);
        ResponseListener<ShopDetail> listener = new SimpleResponseListener<ShopDetail>() {

            @Override
            public void onSuccess(final ShopDetail data) {
                dismissDialog();
                shopDetail = data;
                bindData(data);
            }

            @Override
            public void onError(ResultBean msg) {
                dismissDialog();
                showToast(msg.getMsg());
            }
        };

        mApiShops.getEncodeShopDetail(businessId, memberId, listener, TAG);
    }

    private void bindData(ShopDetail data) {

        tv_business_model.setText(data.getBusinessModelStr());
        // TextUtils.concat joins the parts with no separator, so "A", "B", "C" displays as "ABC".
        CharSequence location = TextUtils.concat(data.getProvinceName(), data.getCityName(), data.getCountyName());
        tv_shops_location.setText(location);
        tv_the_market.setText(data.getMarketName());
        tv_shops_address.setText(data.getAddress());
        tv_main_product.setText(data.getMainProduct());
        tv_shops_desc.setText(data.getShopsDesc());

        List<String> businessScope = data.getBusinessScope();
        mAdapter.notifyChanged(businessScope);
        // Scrolls back to the top while keeping the current horizontal offset.
        scroll_view.smoothScrollTo(scroll_view.getScrollX(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onResume(mContext);
        MobclickAgent.onPageStart("\u5546\u94fa\u8be6\u60c5");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        MobclickAgent.onPageEnd("\u5546\u94fa\u8be6\u60c5");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mApiShops.cancelRequest(TAG);
    }
}
