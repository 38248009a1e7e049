/*
 * Shows one shop's details: business model, location, market, address, main products, description
 * and a grid of business-scope labels. The shop either arrives serialized in the launching Intent
 * or is fetched through the shops API by business id and current user id, and both paths end in
 * bindData. onCreate picks the path, relying on iniVar, initView and initControl having already
 * set up the extras, views, adapter and API client. Fetches are tagged with TAG so onDestroy can
 * cancel one still pending.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.api.ApiShops;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ShopDetail;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商铺详情页
 */
@SuppressWarnings("unused")
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ShopDetailActivity.class.getSimpleName();

	private TextView tv_business_model;
	private TextView tv_shops_location;// 商铺所在地
	private TextView tv_shops_address;// 商铺联系地址
	private TextView tv_the_market;// 所在批发市场
	private TextView tv_shop_name;// 公司名字
	private TextView tv_contact;// 联系人
	private TextView tv_main_product;// 主营产品
	private TextView tv_shops_desc;// 商铺简介
	private GridView grid_view;// 主营范围
	private ScrollView scroll_view;

	private CommonAdapter<String> mAdapter;

	/**
	 * Keys shared by newIntent, which writes them, and iniVar, which reads them; renaming one side
	 * alone leaves the fields null.
	 */
	private static final String EXTRA_SHOP_DETAIL = "EXTRA_SHOP_DETAIL";
	private static final String EXTRA_BUSINESS_ID = "EXTRA_BUSINESS_ID";
	
	private String businessId;
	/**
	 * 商铺详情
	 */
	private ShopDetail shopDetail;

	private ApiShops mApiShops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		// shopDetail is assigned only in iniVar or the fetch callback, so this check depends on
		// iniVar having run. When the caller passed no detail, the shop is loaded over the network
		// instead.
		if (shopDetail == null) {
			getShopDetail();
		} else {
			bindData(shopDetail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page name must match the one given to onPageEnd in onPause so analytics pairs the
		// page start and end.
		MobclickAgent.onPageStart("商铺详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("商铺详情");
	}

	/**
	 * shopDetail may be null, in which case the activity fetches it by businessId; it travels as a
	 * Serializable extra and is read back with getSerializableExtra.
	 */
	public static Intent newIntent(Context context, String businessId, ShopDetail shopDetail) {
		Intent intent = new Intent(context, ShopDetailActivity.class);
		intent.putExtra(EXTRA_BUSINESS_ID, businessId);
		intent.putExtra(EXTRA_SHOP_DETAIL, shopDetail);
		return intent;
	}

	@Override
	public void iniVar() {
		businessId = getIntent().getStringExtra(EXTRA_BUSINESS_ID);
		shopDetail = (ShopDetail) getIntent().getSerializableExtra(EXTRA_SHOP_DETAIL);
	}

	@Override
	public void initView() {
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);

		tv_business_model  = (TextView) findViewById(R.id.tv_business_model );
		tv_shops_address = (TextView) findViewById(R.id.tv_shops_address);
		tv_the_market = (TextView) findViewById(R.id.tv_the_market);
		tv_shops_location = (TextView) findViewById(R.id.tv_shops_location);
		tv_main_product = (TextView) findViewById(R.id.tv_main_product);
		tv_shops_desc = (TextView) findViewById(R.id.tv_shops_desc);
		grid_view = (GridView) findViewById(R.id.grid_view);

		// Starts with no data; bindData supplies the list later through notifyChanged.
		mAdapter = new CommonAdapter<String>(mContext, null, R.layout.item_business_scope) {

			@Override
			public void convert(ViewHolder holder, String item) {
				TextView tv_cate_name = holder.getView(R.id.tv_category_name);
				tv_cate_name.setText(item);
				tv_cate_name.setSelected(true);
			}
		};

		grid_view.setAdapter(mAdapter);

	}

	@Override
	public void initControl() {
		mApiShops = new ApiShopsImpl();

		ActionBarView actionBarView = getActionBarView();
		actionBarView.setTitle(R.string.shop_detail);
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void getShopDetail() {
		showProgressDialog("");

		// Null is the fallback when no user id is stored.
		String memberId = SPreferenceUtils.getInstance().getUserId(null);

		ResponseListener<ShopDetail> listener = new SimpleResponseListener<ShopDetail>() {

			@Override
			public void onSuccess(ShopDetail data) {
				// The dialog is dismissed on success and on error, so the progress indicator is
				// cleared either way.
				dismissDialog();
				// Stores the result so the field holds the fetched detail from here on.
				shopDetail = data;
				bindData(data);

			}

			@Override
			public void onError(ResultBean msg) {
				dismissDialog();
				showToast(msg.getMsg());
			}
		};

		// TAG labels the request so onDestroy can cancel it by the same tag.
		mApiShops.getEncodeShopDetail(businessId, memberId,  listener, TAG);
	}

	private void bindData(ShopDetail data) {
		
		tv_business_model.setText(data.getBusinessModelStr());

		// The three parts are joined with no separator, e.g. "P", "C" and "X" display as "PCX".
		CharSequence location = TextUtils.concat(data.getProvinceName(), data.getCityName(), data.getCountyName());
		tv_shops_location.setText(location);
		
		tv_the_market.setText(data.getMarketName());
		tv_shops_address.setText(data.getAddress());
		tv_main_product.setText(data.getMainProduct());
		tv_shops_desc.setText(data.getShopsDesc());

		List<String> businessScope = data.getBusinessScope();
		mAdapter.notifyChanged(businessScope);
		// Returns the scroll view to the top after the grid is refilled, keeping its horizontal
		// offset.
		scroll_view.smoothScrollTo(scroll_view.getScrollX(), 0);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any fetch still tagged TAG once the activity is destroyed.
		mApiShops.cancelRequest(TAG);
	}
}
