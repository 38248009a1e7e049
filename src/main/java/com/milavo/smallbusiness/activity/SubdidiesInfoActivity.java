/*
 * Shows the details of one order with its subsidy outcome, loaded from the server by order number.
 * The order number, the subsidy state and the reason come from the launching intent's extras.
 * getOrderDetailsInfo builds a response listener and hands it to sendOrderDetailsRequest, which
 * queues a Gson-parsed request on the shared Volley queue. On success the listener fills every
 * view from the returned OrderDetailsInfo and keeps it in mOrderDetail. The copy, call and
 * enter-shop actions read mOrderDetail or the filled views later.
 */
package com.milavo.smallbusiness.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OdDetailsAdapter;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LvHeightUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.StatisticsUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.umeng.common.message.Log;

import java.util.HashMap;

/**
 * Handles its own clicks for the action bar back button, the copy button and the contact-seller
 * row.
 */
public class SubdidiesInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private View mEnterShop;

	private TextView tv_state_show;
	/**
	 * Detail views filled by the response listener; cancel_btn and upload_btn are never looked up
	 * here, so they stay null.
	 */
	private TextView shop_name, order_status, total_money, deduct_money,
			real_money, shop_num, order_number, pay_way, bank_num,
			create_time, trace_time, cancel_btn, upload_btn, pay_money,
			isSubsidy;

	/**
	 * The three intent extras: state "1" and "0" pick the two display branches, and reson is shown
	 * only when state is "0".
	 */
	private String orderNo;
	private String state;
	private String reson;

	private OdDetailsAdapter adapter;
	private OrderDetailsInfo mOrderDetail;
	private View rlSubsidy;

	/**
	 * Used both as the log tag and as the Volley request tag.
	 */
	private static final String TAG = OrderDetailsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details1);

		// The request reads orderNo, which initControl copies from the intent extras.
		getOrderDetailsInfo();
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		mEnterShop = findViewById(R.id.ll_enter_shop);
		shop_name = (TextView) findViewById(R.id.shop_name);
		order_status = (TextView) findViewById(R.id.order_status);
		isSubsidy = (TextView) findViewById(R.id.isSubsidy);
		pay_money = (TextView) findViewById(R.id.tv_pay_money);
		deduct_money = (TextView) findViewById(R.id.deduct_money);
		shop_num = (TextView) findViewById(R.id.shop_num);
		total_money = (TextView) findViewById(R.id.total_money);
		real_money = (TextView) findViewById(R.id.real_money);
		order_number = (TextView) findViewById(R.id.order_number);
		pay_way = (TextView) findViewById(R.id.pay_way);
		bank_num = (TextView) findViewById(R.id.bank_num);
		create_time = (TextView) findViewById(R.id.create_time);
		trace_time = (TextView) findViewById(R.id.trace_time);
		tv_state_show = (TextView) findViewById(R.id.tv_state_show);

		mListView = (ListView) findViewById(R.id.mListView);
		rlSubsidy = findViewById(R.id.rl_subsidy);
		findViewById(R.id.copy_btn).setOnClickListener(this);
		findViewById(R.id.ll_contact_seller).setOnClickListener(this);
	}

	@Override
	public void initControl() {

		// getExtras() returns null when the intent carries no extras, so this activity must be
		// started with a bundle.
		orderNo = getIntent().getExtras().getString("orderNo");
		state = getIntent().getExtras().getString("state");
		reson = getIntent().getExtras().getString("reson");
		Log.e(TAG, "STATE:" + state);
		getActionBarView()
				.setLeftBtn(R.drawable.icon_back, R.string.order_details, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.copy_btn:
			// Gets a handle to the clipboard service.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			// Creates a new text clip to put on the clipboard
			String orderNumber = order_number.getText().toString().trim();
			// The copied text is whatever order_number currently shows; it is only filled when
			// state is "1" or "0" and the response has arrived.
			ClipData clip = ClipData
					.newPlainText(
							mContext.getString(R.string.order_number),
							orderNumber);

			// Set the clipboard's primary clip.
			clipboard.setPrimaryClip(clip);
			ToastUtil.showShortToast(mContext, R.string.copied);
			break;

		case R.id.ll_contact_seller:
			// Covers a click before the response arrives, when mOrderDetail is still null, and a
			// blank number; for example, a mobile of "  " trims to empty and shows the toast
			// instead of dialing.
			if (mOrderDetail == null || mOrderDetail.getMobile() == null
					|| TextUtils.isEmpty(mOrderDetail.getMobile().trim())) {
				ToastUtil.showLongToast(mContext, R.string.no_phone_number);
				return;
			}
			AppUtils.actionCallPhone(mContext, mOrderDetail.getMobile().trim());
			StatisticsUtil.callStatistics("DDXQ", mOrderDetail.getBusinessId(),
					"", "");
			break;

		default:
			break;
		}

	}

	private void getOrderDetailsInfo() {

		ResponseListener<OrderDetailsInfo> detailsInfoListener = new ResponseListener<OrderDetailsInfo>() {

			@Override
			public void onResponse(ResultBean<OrderDetailsInfo> result) {
				// Only a status code of 0 counts as success; any other code shows the generic
				// error toast and leaves the views untouched.
				if (result.getStatusCode() == 0) {
					mOrderDetail = result.getObject();

					// 店铺名称
					shop_name.setText(mOrderDetail.getShopName());
					// 是否有补贴
					boolean subPay = "1".equals(mOrderDetail.getHasSubPay());
					// "1".equals is null-safe, so a missing hasSubPay value hides the subsidy row
					// just like "0".
					int vis = subPay ? View.VISIBLE : View.GONE;
					rlSubsidy.setVisibility(vis);

					// For any state other than "1" or "0", neither branch runs and the status,
					// serial, pay-way, number and time views keep their layout defaults.
					if ("1".equals(state)) {
						order_status.setText(state);
						bank_num.setText(mOrderDetail.getPaySerialNo());
						pay_way.setText(mOrderDetail.getTradeType());
						order_number.setText(mOrderDetail.getOrderNo());
						create_time.setText(mOrderDetail.getCreateTime());
						trace_time.setText(mOrderDetail.getTradeTime());
					} else if ("0".equals(state)) {
						// When state is "0", the state label is hidden and order_status shows the
						// reason text joined after the fixed prefix.
						tv_state_show.setVisibility(View.GONE);
						order_status.setText("未补贴原因" + reson);
						bank_num.setText(mOrderDetail.getPaySerialNo());
						pay_way.setText(mOrderDetail.getTradeType());
						order_number.setText(mOrderDetail.getOrderNo());
						create_time.setText(mOrderDetail.getCreateTime());
						trace_time.setText(mOrderDetail.getTradeTime());

					}

					// 支付方式的判断
					if (mOrderDetail.getPayAmount() > 0.0) {
						// The pay row appears only for a positive amount; for example, an amount
						// of 12.5 shows the pay type, then " : 12.5元". An amount of 0.0 hides the
						// row.
						findViewById(R.id.rl_pos).setVisibility(View.VISIBLE);
						pay_money.setText(mOrderDetail.getPayType() + " : "
								+ mOrderDetail.getPayAmount() + "元");
					} else {
						findViewById(R.id.rl_pos).setVisibility(View.GONE);
					}

					// The amounts are concatenated as raw doubles, so a value of 5.0 displays as
					// "5.0元".
					deduct_money.setText(mOrderDetail.getDiscountAmount() + "元");
					total_money.setText(mOrderDetail.getOrderAmount() + "元");
					// 实付款
					real_money.setText(mOrderDetail.getPayAmount() + "元");

					adapter = new OdDetailsAdapter(mContext,
							mOrderDetail.getProductDetails(), "");
					mListView.setAdapter(adapter);
					// Runs after setAdapter so the height is computed from the items the adapter
					// now supplies.
					LvHeightUtil.setListViewHeightBasedOnChildren(mListView);
					// The count is the number of product detail entries; for example, 3 entries
					// give "共3件商品".
					shop_num.setText("共" + mOrderDetail.getProductDetails().size()
							+ "件商品");
					// The shop click handler is attached only after a successful response, so
					// tapping before then does nothing.
					mEnterShop.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = ShopProductInfoActivity.createIntent(mContext,
									mOrderDetail.getBusinessId(), "",
									mOrderDetail.getShopName(),"",
									mOrderDetail.getMobile(), "");
							mContext.startActivity(intent);													
						}
					});
					
				} else {
					Toast.makeText(mContext, R.string.get_data_error_message,
							Toast.LENGTH_LONG).show();

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error.toString());
				// Picks the message by connectivity: a failed request while the network is up
				// shows a fixed text, otherwise the network-unavailable string.
				if (AppUtils.isNetworkAvailable(mContext)) {
					ToastUtil.showShortToast(mContext, "获取订单详情失败");
				} else {
					ToastUtil.showShortToast(mContext, R.string.network_un_available);
				}
			}

		};
		sendOrderDetailsRequest(detailsInfoListener);
	}

	private void sendOrderDetailsRequest(
			final ResponseListener<OrderDetailsInfo> detailsInfoListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderNo", orderNo);
		// The member id is read from stored preferences, with "" as the fallback when none is
		// saved.
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		CustomGsonRequest<OrderDetailsInfo> request_detailsinfo = new CustomGsonRequest<OrderDetailsInfo>(
				URLUtilsV2.ORDER_DETAILS_NAME, param, detailsInfoListener) {

			// Supplies the full generic type so Gson can parse the wrapper and its
			// OrderDetailsInfo payload, which a plain class token would lose to erasure.
			@Override
			protected TypeToken<ResultBean<OrderDetailsInfo>> getTypeToken() {
				return new TypeToken<ResultBean<OrderDetailsInfo>>() {
				};
			}
		};
		// The tag groups this request on the queue under TAG, so it can be cancelled by that tag.
		request_detailsinfo.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request_detailsinfo);
	}
}
