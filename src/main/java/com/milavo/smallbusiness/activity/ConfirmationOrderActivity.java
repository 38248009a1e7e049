/*
 * Shows a list of products to order, lets the user offset part of the total with a subsidy
 * balance, and then sends the order to the server. The caller passes the product list and a
 * ParcelableParam through createIntent. iniVar reads these, initView computes the total and the
 * subsidy cap, and the adapter set up in onCreate renders each row. The subsidy amount is not kept
 * in a field: getDiscountAmount re-parses it from the tv_purchased text each time it is needed, so
 * every change must go through onInputValueChange. Placing the order can take up to three passes
 * through confirmMyOrder or confirmSellerOrder: first setting a trade password, then entering it,
 * then sending the request.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Order;
import com.milavo.smallbusiness.bean.Order.ProductDetail;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.dialog.InputValueDialog;
import com.milavo.smallbusiness.dialog.PasswordDialog;
import com.milavo.smallbusiness.dialog.PasswordDialog.ConfirmPasswordListener;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfirmationOrderActivity extends BaseActivity implements OnClickListener, InputValueDialog.ConfirmValueListener {
	private static final String TAG = ConfirmationOrderActivity.class.getSimpleName();

	private static final String EXTRA_KEY_ORDERS = "extra_key_orders";
	private static final String EXTRA_KEY_PARAM = "extra_key_param";

	/**
	 * Request code for the set-password screen; onActivityResult matches it to mark the password
	 * as set.
	 */
	private static final int REQUEST_CODE_PAYMENT_PWD = 100;

	/**
	 * The three flags are separate bits (1, 2, 4), so they can be combined with bitwise OR.
	 */
	public static final int PAY_FLAGS_POS = 1;// POS
	public static final int PAY_FLAGS_CASH = PAY_FLAGS_POS << 1;// 现金
	public static final int PAY_FLAGS_BALANCE = PAY_FLAGS_CASH << 1;// 余额

	/**
	 * Working copy of the order, owned by this screen; removing a row or placing the order
	 * successfully changes it in place.
	 */
	private ArrayList<Product> mOrderProductList;
	private CommonAdapter<Product> mAdapter;
	/**
	 * Sum of every product's pay amount, recomputed whenever the list changes.
	 */
	private double mTotalPay;
	/**
	 * Lower bound for the minus button and the input dialog; the subsidy cannot go below zero.
	 */
	private double mMinSubsidy = 0;
	/**
	 * Upper bound for the subsidy: the smaller of the available balance and mTotalPay.
	 */
	private double mMaxSubsidy;
	int mPayFlags;
	private ListView mListView;
	private TextView mTvTotal;
	private TextView mTvPlaceOrder;
	private CheckBox mCbUseSubsidy;
	private RadioGroup mRgTradingStyle;// 交易方式
	private RadioButton mRbPos;
	private RadioButton mRbCash;
	private ImageButton mIbReduce;
	private TextView mTvInput;
	private ImageButton mIbAdd;
	private InputValueDialog mInputDialog;
	private PasswordDialog mPasswordDialog;
	private ParcelableParam mParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation_order);
		mAdapter = new CommonAdapter<Product>(mContext, new ArrayList<>(this.mOrderProductList), R.layout.item_comfirm_order) {
			@Override
			public void convert(ViewHolder helper, final Product item) {
				helper.setImageByUrl(R.id.iv_image, item.getUrlOrg());
				helper.setText(R.id.tv_product_name, item.getProductName());
				helper.setText(R.id.tv_price, item.getFormattedPrice());
				helper.setText(R.id.tv_price_unit, "/" + item.getUnitName());
				helper.setText(R.id.tv_quantity, mContext.getString(R.string.format_amount_purchased, item.getQuantity(), item.getUnitName()));
				helper.setText(R.id.tv_product_total, mContext.getString(R.string.format_total, item.getPayAmount()));

				// Rows can be cancelled only in the buyer's own flow, not in a seller-placed
				// order.
				helper.setVisible(R.id.ll_cancel, !mParam.isSellerPlace);

				// A hasSub value of "1" marks a subsidised product; any other value, including
				// null, hides the subsidy badge.
				final boolean hasSub = "1".equals(item.getHasSub());
				helper.setVisible(R.id.ll_subsidies, hasSub);

				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.tv_cancel_order) {
							showCanceDialog(item);
						}
					}
				};
				helper.setOnClickListener(R.id.tv_cancel_order, onClickListener);

			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void showCanceDialog(final Product item) {
		// The confirm button removes the product; the cancel button just closes the dialog.
		SweetAlertDialog sweetAlertDialog = SweetDialogUtil.getInstance().showDialog(mContext, mContext.getString(R.string.cancel_this_product), null);
		sweetAlertDialog.setConfirmClickListener(new OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				cancelProductFromOrder(item);
			}
		});

		sweetAlertDialog.setConfirmText(mContext.getString(R.string.confirm));
		sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
	}

	/**
	 * Removes one product and recomputes everything that depends on the total, so the subsidy
	 * shown never exceeds the new cap.
	 */
	private void cancelProductFromOrder(Product item) {
		this.mOrderProductList.remove(item);

		// Posts the removed Product on the event bus so any subscriber can hear of the removal.
		BusProvider.getInstance().post(item);

		// If the last product was removed, the screen finishes, but the steps below still run on
		// the empty list, which gives a total of 0.
		if (mOrderProductList.isEmpty()) {
			finish();
		}
		mAdapter.notifyChanged(this.mOrderProductList);
		mTotalPay = calculateTotalPay(mOrderProductList);
		mMaxSubsidy = calculateMaxSubsidy(mTotalPay);

		// Worked example: the subsidy is 40 and a removal drops the total to 25 with a balance of
		// 30, so the cap is 25 and the field is set to 25.
		onInputValueChange(getDiscountAmount() > mMaxSubsidy ? mMaxSubsidy : getDiscountAmount());// 超过最大值时取最大值
	}

	/**
	 * 进入 商家代购
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, ArrayList<Product> orders, ParcelableParam param) {
		// The product list and the parameters travel as Parcelables; iniVar reads them back using
		// the same two keys.
		Intent intent = new Intent(context, ConfirmationOrderActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_KEY_ORDERS, orders);
		intent.putExtra(EXTRA_KEY_PARAM, param);
		return intent;
	}

	@Override
	public void iniVar() {
		// Always creates a new list, so a missing or empty extra leaves an empty order rather than
		// null.
		this.mOrderProductList = new ArrayList<>();
		ArrayList<Product> list = getIntent().getParcelableArrayListExtra(EXTRA_KEY_ORDERS);
		if (!ListUtils.isEmpty(list)) {
			this.mOrderProductList.addAll(list);
		}
		// mParam is used without a null check across the screen, so every caller must supply it.
		mParam = getIntent().getParcelableExtra(EXTRA_KEY_PARAM);
		mParam.balAvailable = 0;
	}

	/**
	 * Returns the smaller of the balance and the total. For example, a balance of 30 against a
	 * total of 50 gives 30, and a balance of 80 against 50 gives 50.
	 */
	private double calculateMaxSubsidy(double totalPay) {
		return mParam.balAvailable > totalPay ? totalPay : mParam.balAvailable;
	}

	/**
	 * Sums getPayAmount over the list using MathUtil.add; a null or empty list gives 0.
	 */
	public static double calculateTotalPay(ArrayList<Product> orderProductList) {
		double totalPay;
		if (ListUtils.isEmpty(orderProductList)) {
			totalPay = 0;
		} else {
			totalPay = 0;
			for (Product product : orderProductList) {
				totalPay = MathUtil.add(totalPay, product.getPayAmount());
			}
		}
		return totalPay;
	}

	@Override
	public void initView() {
		this.mListView = (ListView) findViewById(R.id.listview);
		this.mTvTotal = (TextView) findViewById(R.id.tv_total);

		this.mTvPlaceOrder = (TextView) findViewById(R.id.bt_place_order);
		mTvPlaceOrder.setOnClickListener(this);
		this.mRgTradingStyle = (RadioGroup) findViewById(R.id.rg_trading_style);
		this.mRbPos = (RadioButton) findViewById(R.id.rb_pos);
		this.mRbCash = (RadioButton) findViewById(R.id.rb_cash);

		mCbUseSubsidy = (CheckBox) findViewById(R.id.cb_use_subsidy);
		// The checkbox label shows the balance taken from mParam.
		mCbUseSubsidy.setText(mContext.getString(R.string.format_available_subsidy_amount, mParam.balAvailable));

		mIbReduce = (ImageButton) findViewById(R.id.ib_reduce);
		mTvInput = (TextView) findViewById(R.id.tv_purchased);
		mIbAdd = (ImageButton) findViewById(R.id.ib_add);

		mIbReduce.setOnClickListener(this);
		mIbAdd.setOnClickListener(this);
		mTvInput.setOnClickListener(this);

		// The total and the cap must be computed before the checkbox state is decided, because a
		// cap of 0 disables the checkbox and leaves it unchecked.
		mTotalPay = calculateTotalPay(mOrderProductList);
		mMaxSubsidy = calculateMaxSubsidy(mTotalPay);
		boolean enable = mMaxSubsidy > 0;
		mCbUseSubsidy.setEnabled(enable);
		mCbUseSubsidy.setChecked(enable);
		mCbUseSubsidy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				setButtomUI();
			}
		});
		// Starts the subsidy field at its cap, so by default the largest allowed amount is used.
		onInputValueChange(mMaxSubsidy);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.confirm_order);
	}

	/**
	 * Recomputes the bottom bar from the current subsidy text and the product list.
	 */
	private void setButtomUI() {
		double discountAmount = getDiscountAmount();
		// If the subsidy covers the whole total, no payment method applies. The radio buttons are
		// cleared and disabled, and the order is sent with payType "3".
		if (MathUtil.sub(mTotalPay, discountAmount) == 0) {// 全额抵
			mRgTradingStyle.clearCheck();
			mRbPos.setEnabled(false);
			mRbCash.setEnabled(false);
		} else {
			mRbPos.setEnabled(true);
			mRbCash.setEnabled(true);

			// When payment is needed again and nothing is checked, it falls back to POS so a
			// payment method is always chosen.
			if (mRgTradingStyle.getCheckedRadioButtonId() == -1) {
				mRgTradingStyle.check(R.id.rb_pos);
			}
		}

		// Shows the full total, before any subsidy is taken off.
		mTvTotal.setText(mContext.getString(R.string.format_total, mTotalPay));
		mTvPlaceOrder.setEnabled(!mOrderProductList.isEmpty());
		mTvPlaceOrder.setText(mContext.getString(R.string.format_confirm_order, mOrderProductList.size()));
	}

	/**
	 * Handles the hardware back key the same way as the action bar's back button, and consumes the
	 * event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	private void back() {
		finish();
	}

	@Override
	protected void onStop() {
		// Closes any shared SweetAlert dialog and cancels this screen's tagged Volley requests, so
		// no order callback reaches a stopped activity.
		super.onStop();
		SweetDialogUtil.getInstance().dissmissDialog();
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the set-password screen marks the password as set; the
		// next tap on place order then shows the password dialog instead of redirecting again.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_PAYMENT_PWD) {
				mParam.hasPwd = true;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			back();
			break;

		// The minus and plus buttons change the subsidy in steps of 1 and ignore a step that would
		// leave the range. For example, with a value of 2.5 and a cap of 3, plus gives 3.5 and is
		// ignored.
		case R.id.ib_reduce:
			if (mCbUseSubsidy.isChecked()) {
				double value = MathUtil.sub(getDiscountAmount(), 1);
				if (value >= mMinSubsidy) {
					onInputValueChange(value);
				}
			}
			break;

		// The subsidy controls do nothing while the subsidy checkbox is unchecked.
		case R.id.tv_purchased:
			if (mCbUseSubsidy.isChecked()) {
				showInputDialog();
			}
			break;

		case R.id.ib_add:
			if (mCbUseSubsidy.isChecked()) {
				double value = MathUtil.add(getDiscountAmount(), 1);
				if (value <= mMaxSubsidy) {
					onInputValueChange(value);
				}
			}
			break;

		// Both paths start with an empty password, so the first tap goes through the password
		// checks.
		case R.id.bt_place_order:
			if (!mParam.isSellerPlace) {
				confirmMyOrder("");
			} else {
				confirmSellerOrder("");
			}

			break;
		}
	}

	private void showInputDialog() {
		// Closes any earlier dialog first, so only one input dialog is ever shown.
		dismissInputDialog();

		mInputDialog = new InputValueDialog(mContext, getDiscountAmount(), mMinSubsidy, mMaxSubsidy, this);
		mInputDialog.show();
	}

	private void dismissInputDialog() {
		if (mInputDialog != null) {
			mInputDialog.dismiss();
		}
	}

	private void dismissPasswordDialog() {
		if (mPasswordDialog != null) {
			mPasswordDialog.dismiss();
		}
	}

	@Override
	public void onInputValueChange(double value) {
		// This text is the only place the subsidy value is stored; getDiscountAmount parses it
		// back.
		mTvInput.setText(mContext.getString(R.string.format_decimal, value));
		setButtomUI();
	}

	private double getDiscountAmount() {
		double discountAmount = 0.0;
		// An unchecked box means no subsidy, whatever the field shows.
		if (mCbUseSubsidy.isChecked()) {
			String sValue = mTvInput.getText().toString().trim();
			// Text that cannot be parsed is treated as 0, which counts as no subsidy.
			try {
				discountAmount = Double.parseDouble(sValue);
			} catch (NumberFormatException e) {
				discountAmount = 0;
			}
		}

		return discountAmount;
	}

	/**
	 * 正常下单，分别1,2,3三种情况
	 * @param tradePwd
	 */
	private void confirmMyOrder(final String tradePwd) {
		// With a subsidy, the first pass goes to set-password if none exists. The next pass asks
		// for the password, and the dialog calls this method again with it. Without a subsidy, the
		// request is sent at once, still with the empty password.
		if (mOrderProductList.isEmpty()) {
			ToastUtil.showShortToast(mContext, R.string.empty_order);
			return;
		}

		final double discountAmount = getDiscountAmount();
		if (discountAmount > 0 && !mParam.hasPwd) {
			// 先设置密码
			enterSetPayPwdActivity();

		} else if (discountAmount > 0 && TextUtils.isEmpty(tradePwd)) {
			// 要输入交易密码
			mPasswordDialog = new PasswordDialog(mContext, new ConfirmPasswordListener() {
				@Override
				public void onConfirmPassword(String password) {
					confirmMyOrder(password);
				}
			});
			// A password returned empty fails the isEmpty check again, so the dialog reappears.
			mPasswordDialog.show();

		} else {
			// 发送请求

			double orderAmount = calculateTotalPay(mOrderProductList);
			// payAmount is the part still to be paid after the subsidy. For example, an order of
			// 50 with 20 of subsidy leaves 30; with 50 of subsidy it leaves 0, and payType becomes
			// "3".
			double payAmount = MathUtil.sub(orderAmount, discountAmount);

			if (payAmount < 0) {
				ToastUtil.showShortToast(mContext, "金额计算异常");
				return;
			}

			String payType;
			// The cash radio gives "2"; any other state, including POS, gives "1".
			if (payAmount == 0) {
				payType = "3";
			} else {
				payType = mRgTradingStyle.getCheckedRadioButtonId() == R.id.rb_cash ? "2" : "1";
			}

			// The order counts as subsidised if any of its products has hasSub set to "1". At the
			// same time, each Product is copied into the ProductDetail shape the endpoint expects.
			boolean isHasSub = false;
			ArrayList<ProductDetail> list = new ArrayList<>(); // 创建与接口对应的实体类
			for (Product p : this.mOrderProductList) {
				if (!isHasSub && "1".equals(p.getHasSub())) {// 判断是否有补贴
					isHasSub = true;
				}
				ProductDetail pd = new ProductDetail(p.getProductId(), p.getProductName(), p.getQuantity(), p.getPrice(), p.getPayAmount());
				list.add(pd);
			}

			// Kept in final locals so the response callback can pass them on to the success
			// screen.
			final String hasSub = isHasSub ? "1" : "0";
			final String sure_pay_type = payType;
			String jProductDetails = GsonUtil.convertToString(list);

			ResponseListener<Order> listener = new ResponseListener<Order>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mTvPlaceOrder.setEnabled(true);
					
					if (!AppUtils.isNetworkAvailable(mContext)) {
						ToastUtil.showShortToast(mContext, R.string.network_un_available);
					} else {
						ToastUtil.showShortToast(mContext, R.string.place_order_fail);
					}
				}

				@Override
				public void onResponse(ResultBean<Order> rb) {
					mTvPlaceOrder.setEnabled(true);
					
					// Status 0 is success. -4 means the server wants a trade password set. -5
					// shows the server's message in a warning dialog. Any other status shows the
					// message in a toast.
					if (rb.getStatusCode() == 0) {
						mOrderProductList.clear();

						ToastUtil.showShortToast(mContext, R.string.place_order_success);

						BusProvider.getInstance().post("下单成功");

						String orderNo = rb.getObject().getOrderNo();
						enterOrderSuccessActivity(orderNo, sure_pay_type, hasSub);

					} else if (rb.getStatusCode() == -4) {
						enterSetPayPwdActivity();
					} else if (rb.getStatusCode() == -5) {//对其进行误消息拦截
						SweetAlertDialog sw = SweetDialogUtil.getInstance().showWarnigDialog(mContext, "", rb.getMsg());
						sw.setConfirmText("好的");
					} else {
						ToastUtil.showShortToast(mContext, getString(R.string.order_faile) + "，错误消息：" + rb.getMsg());

					}
				}
			};

			// Disabled while the request is in flight, so repeated taps cannot submit the order
			// twice.
			mTvPlaceOrder.setEnabled(false);
			
			sendOrderRequest(orderAmount, discountAmount, payAmount, tradePwd, payType, jProductDetails, listener);
		}

	}

	private void sendOrderRequest(double orderAmount, double discountAmount, double payAmount, final String tradePwd, String payType, String jProductDetails, ResponseListener<Order> listener) {
		Map<String, String> param = new HashMap<>();
		// An unknown user ID is sent as an empty string.
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		param.put("businessId", mParam.businessId);
		param.put("marketId", SPreferenceUtils.getInstance().getMarketId());
		param.put("shopName", mParam.shopName);
		// Amounts go out as Java double strings, for example 30.0.
		param.put("orderAmount", String.valueOf(orderAmount));
		param.put("payAmount", String.valueOf(payAmount));
		param.put("discountAmount", String.valueOf(discountAmount));
		param.put("channel", "1");
		// The password is sent only as an upper-case MD5 digest of the password followed by a
		// fixed suffix.
		param.put("tradePwd", (MD5.getMD5(tradePwd + "TRADE_PWD_SALT_PLACEHOLDER")).toUpperCase(Locale.US));
		param.put("payType", payType);// (1:POS刷卡,2:现金支付;3:全部抵扣)
		param.put("jProductDetails", jProductDetails);

		CustomGsonRequest<Order> request = new CustomGsonRequest<Order>(URLUtilsV2.ORDER_BUYERADD, param, listener) {

			@Override
			protected TypeToken<ResultBean<Order>> getTypeToken() {
				return new TypeToken<ResultBean<Order>>() {
				};
			}
		};
		// The tag lets onStop cancel this request.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	private void enterSetPayPwdActivity() {
		ToastUtil.showCenterShortToast(mContext, "没有设置交易密码，正在跳转到设置页面");
		Intent pwdIntent = UpdateTradePwdActivity.createSetIntent(mContext, null);
		// The result comes back through onActivityResult with REQUEST_CODE_PAYMENT_PWD.
		startActivityForResult(pwdIntent, REQUEST_CODE_PAYMENT_PWD);
	}

	private void enterOrderSuccessActivity(String orderNo, String pay_type, String hasSub) {
		Intent intent = new Intent(mContext, OrderSuccessActivity.class);
		// Passes the order number, the pay type and the subsidy flag to the success screen.
		intent.putExtra("param", new OrderSuccessActivity.ParcelableParam(orderNo, pay_type, hasSub));
		startActivity(intent);
	}

	/**
	 * 自己下单给别人的情况，下订单和支付是分开的，本方法只是下订单
	 * @param tradePwd
	 */
	private void confirmSellerOrder(final String tradePwd) {
		// Follows the same password steps and payType rules as confirmMyOrder. It differs in the
		// request it sends, in treating a response with no order object as a failure, and in not
		// building product details.
		if (mOrderProductList.isEmpty()) {
			ToastUtil.showShortToast(mContext, R.string.empty_order);
			return;
		}

		final double discountAmount = getDiscountAmount();
		if (discountAmount > 0 && !mParam.hasPwd) {// 先设置密码
			enterSetPayPwdActivity();

		} else if (discountAmount > 0 && TextUtils.isEmpty(tradePwd)) {// 要输入交易密码
			mPasswordDialog = new PasswordDialog(mContext, new ConfirmPasswordListener() {
				@Override
				public void onConfirmPassword(String password) {
					confirmSellerOrder(password);
				}
			});
			mPasswordDialog.show();

		} else {
			// 发送请求

			double orderAmount = calculateTotalPay(mOrderProductList);
			double payAmount = MathUtil.sub(orderAmount, discountAmount);

			if (payAmount < 0) {
				ToastUtil.showShortToast(mContext, "金额计算异常");
				return;
			}

			String payType;
			if (payAmount == 0) {
				payType = "3";
			} else {
				payType = mRgTradingStyle.getCheckedRadioButtonId() == R.id.rb_cash ? "2" : "1";
			}

			// Stops at the first subsidised product, since one is enough to set the flag.
			boolean isHasSub = false;
			for (Product product : mOrderProductList) {
				if ("1".equals(product.getHasSub())) {// 判断是否有补贴
					isHasSub = true;
					break;
				}
			}

			final String payTypeCopy = payType;

			final String hasSub = isHasSub ? "1" : "0";
			ResponseListener<Order> lstener = new ResponseListener<Order>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mTvPlaceOrder.setEnabled(true);
					
					if (!AppUtils.isNetworkAvailable(mContext)) {
						ToastUtil.showShortToast(mContext, R.string.network_un_available);
					} else {
						ToastUtil.showShortToast(mContext, R.string.place_order_fail);
					}
				}

				@Override
				public void onResponse(ResultBean<Order> rb) {
					mTvPlaceOrder.setEnabled(true);

					if (rb.getStatusCode() == 0 && rb.getObject() != null) {
						mOrderProductList.clear();

						ToastUtil.showShortToast(mContext, R.string.place_order_success);

						BusProvider.getInstance().post("下单成功");

						String orderNo = rb.getObject().getOrderNo();

						enterOrderSuccessActivity(orderNo, payTypeCopy, hasSub);
						
					} else if (rb.getStatusCode() == -4) {
						enterSetPayPwdActivity();
					} else if (rb.getStatusCode() == -5) {//对其进行误消息拦截
						SweetAlertDialog sw = SweetDialogUtil.getInstance().showWarnigDialog(mContext, "", rb.getMsg());
						sw.setConfirmText("好的");
					} else {
						ToastUtil.showShortToast(mContext, getString(R.string.order_faile) + "，错误消息：" + rb.getMsg());
					}
				}
			};

			// Disabled until one of the two callbacks re-enables it.
			mTvPlaceOrder.setEnabled(false);
			
			sendConfirmOrderRequest(discountAmount, tradePwd, payType, lstener);
		}
	}

	/**
	 * Confirms an order that already exists, identified by mParam.orderNo. The amounts and
	 * products are not sent, only the subsidy, the pay type and the hashed password.
	 */
	private void sendConfirmOrderRequest(double discountAmount, final String tradePwd, String payType, ResponseListener<Order> listener) {
		Map<String, String> param = new HashMap<>();
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		param.put("tradePwd", (MD5.getMD5(tradePwd + "TRADE_PWD_SALT_PLACEHOLDER")).toUpperCase(Locale.US));// MD5加密,转大写
		param.put("orderNo", mParam.orderNo);
		param.put("payType", payType);// (1:POS刷卡,2:现金支付;3:全部抵扣)
		param.put("discountAmount", String.valueOf(discountAmount));

		CustomGsonRequest<Order> request = new CustomGsonRequest<Order>(URLUtilsV2.ORDER_CONFIRM, param, listener) {

			@Override
			protected TypeToken<ResultBean<Order>> getTypeToken() {
				return new TypeToken<ResultBean<Order>>() {
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * Launch parameters for this screen. Fields are package-private and are changed in place here:
	 * hasPwd after a password is set, and balAvailable in iniVar.
	 */
	public static class ParcelableParam implements Parcelable {
		String businessId;
		String shopName;
		double balAvailable;// 补贴余额
		boolean hasPwd;

		String orderNo;
		/**
		 * True only when the five-argument constructor is used. It selects confirmSellerOrder and
		 * hides the per-row cancel links.
		 */
		boolean isSellerPlace;

		public ParcelableParam() {
		}

		/**
		 * Buyer's own order: no order number, and isSellerPlace stays false.
		 */
		public ParcelableParam(String businessId, String shopName, double balAvailable, boolean hasPwd) {
			super();
			this.businessId = businessId;
			this.shopName = shopName;
			this.balAvailable = balAvailable;
			this.hasPwd = hasPwd;
		}

		/**
		 * Seller-placed order: it carries an existing orderNo and sets isSellerPlace.
		 */
		public ParcelableParam(String businessId, String shopName, double balAvailable, boolean hasPwd, String orderNo) {
			super();
			this.businessId = businessId;
			this.shopName = shopName;
			this.balAvailable = balAvailable;
			this.hasPwd = hasPwd;
			this.orderNo = orderNo;
			isSellerPlace = true;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in a fixed order; the Parcel constructor must read them in
			// exactly this order, or the values come back shifted. Booleans travel as one byte
			// each, 1 or 0.
			dest.writeString(this.businessId);
			dest.writeString(this.shopName);
			dest.writeDouble(this.balAvailable);
			dest.writeByte(this.hasPwd ? (byte) 1 : (byte) 0);
			dest.writeString(this.orderNo);
			dest.writeByte(this.isSellerPlace ? (byte) 1 : (byte) 0);
		}

		/**
		 * Mirrors writeToParcel field by field; any non-zero byte reads back as true.
		 */
		private ParcelableParam(Parcel in) {
			this.businessId = in.readString();
			this.shopName = in.readString();
			this.balAvailable = in.readDouble();
			this.hasPwd = in.readByte() != 0;
			this.orderNo = in.readString();
			this.isSellerPlace = in.readByte() != 0;
		}

		public static final Parcelable.Creator<ParcelableParam> CREATOR = new Parcelable.Creator<ParcelableParam>() {
			public ParcelableParam createFromParcel(Parcel source) {
				return new ParcelableParam(source);
			}

			public ParcelableParam[] newArray(int size) {
				return new ParcelableParam[size];
			}
		};
	}
}
