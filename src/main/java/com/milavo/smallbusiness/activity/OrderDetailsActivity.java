/*
 * Shows the details of one order. It loads the order for the orderNo passed in the starting
 * intent, then fills the screen according to the order's status and delivery mode.
 * getListOrderDetail sends the request through sendOrderDetailsRequest; on success it stores the
 * result in mOrderDetail and calls bindOrderDetail2UI, which chooses the visible sections, amount
 * rows and bottom buttons, and what each button does. Cancelling, paying the prepayment, opening
 * logistics, calling the shop and shipping all read mOrderDetail, and the bottom bar that offers
 * them stays hidden until a bind has happened. Each request built here is tagged with TAG, and TAG
 * is also passed to the address and logistics API calls.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OdDetailsAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ActionItem;
import com.milavo.smallbusiness.bean.OrderParam;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.LogisticsDetailsInfo;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.milavo.smallbusiness.view.SuperDialog;
import com.milavo.smallbusiness.view.TitlePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Simple class name, used as the Volley request tag and passed along with the address and
	 * logistics API calls.
	 */
	private static final String TAG = OrderDetailsActivity.class.getSimpleName();
	private static final String ORDER_TIME = "8";// 提交时间
	/**
	 * The three status sections. Each status branch of bindOrderDetail2UI hides two of them, so
	 * the one left visible matches the order state.
	 */
	private View include_pay, include_wait, include_finish;
	private ScrollView mScrollView = null;
	/** 上方按钮 */
	private TextView layout_cancel_order, layout_pay_order, layout_deliver_goods, layout_sure_goods,tvOrderState;
	private TextView order_status;
	/** bottom View */
	private View ll_bottom;
	/** 电话1图标，2图标，3图标 */
	private View layout_order_wait_call, layout_order_pay_call, layout_order_finish_call;
	private ListView mListView;
	private TextView include_pay_shipping;
	private List<OrderListInfo> mInfoList;
	/** 交易完成时间上面线条 */
	private View mRlFinishTime;
	/** 取消订单 */
	private View mRlCancleTime;
	/** 提交时间 */
	private View mRlCreateTime;
	/**
	 * Payee id from the launch intent, sent as payeeUserId by payMet.
	 */
	private String payId;
	/** 配送方式名称 */
	private String distributionMode = "";


	private String arriveTime;


	/** 下拉可以显示按钮 */
	private TitlePopup titlePopup;
	/** 订单详情的数据 */
	private OrderDetailsInfo mOrderDetail;
	/**
	 * Message from the last failed load. It is assigned only when no order had been loaded yet,
	 * and errorType compares it with the timeout and no-network strings.
	 */
	private String info;
	private LoadingLayout load_layout;
	/** 进入店铺 */
	private View mEnterShop;
	/** 这一个订单里面所有的商品 */
	private OdDetailsAdapter adapter;
	/**
	 * Order number from the intent. The detail and cancel requests are keyed by it, while payMet
	 * and LogisticsInfo use mOrderDetail.getOrderNo() instead.
	 */
	private String orderNo;
	private String nstNo;
	private View rlSubsidy;
	/**
	 * footView is the inflated list footer, and ll_footView is its tappable expand/collapse row.
	 * tv_order_number and img_expand inside it show the product count and the arrow.
	 */
	private View footView;
	private View foot_view;
	private View ll_footView;
	private TextView tv_order_number;
	private ImageView img_expand;
	private TextView shop_name,  shop_commin;
	private TextView order_number, create_time, trace_time, cancel_time, pay_way, pay_money,bank_num,deduct_money,tv_product_money;


	private View ll_refund_time;
	/**退款时间**/
	private TextView tv_refund_time,refund_time_content;

	private TextView pre_payment_title,pre_payment_contact;

	/**订单补贴提示*/
	private TextView isSubsidy;

	private View rl_pre_payment;

	/**电机积分*/
	private View rl_motor_score;
	private TextView motor_score_value;


	private View rl_liquidated_damages;
	private TextView liquidated_damages_contact;

	/**
	 *  预付款，尾款，总货款，实付款，预付款支付时间，定金违约金, 动态隐藏
	 * */
	private View rl_order_amount = null;
	private TextView order_amount_title = null;
	private TextView total_money = null;

	private View rl_advance_charge = null;
	private TextView advance_charge_title = null;
	private TextView advance_charge_value = null;

	private View rl_retainage = null;
	private TextView retainage_title = null;
	private TextView retainage_value = null;
	private View rl_real_payment = null;
	private TextView real_payment_title = null;
	private TextView real_money = null;
	private View rl_advance_payment_time = null;
	private TextView advance_payment_time_title = null;
	private TextView advance_payment_time_contant = null;


	private LinearLayout order_detail_extra_ll;
	private LinearLayout order_detail_extra2_ll;
	private TextView submit_order_address_receipt_good_name_tv;
	private TextView submit_order_address_receipt_good_address_tv;
	private TextView submit_order_address_mobile_tv;
	private LinearLayout order_distribution_way= null;


	private TextView buyer_msg_tv= null;

	private TextView order_head_title;

	private  TextView tv_distribution_way,tv_platform_distribution_content;
	/**查询默认收货人*/
	private ArrayList< AddressListDTO > mArrayList;
	/**地址查询API*/
	private ApiSearch apiSearch = null;
	private ApiGoodImpl apiGood = null;
	private ApiOrderImpl mApiOrder = null;

	/**
	 * 配送模式
	 * */
	private TextView tv_distribute_mode;
	private View rl_distribute_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the layout, inflates the footer used for expand/collapse and creates the API
		// helpers, then starts the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		//加载更多视图
		footView = getLayoutInflater().inflate(R.layout.order_view_expand, null);
		//加载更多视图控件(点击查看更多事件)
		ll_footView = footView.findViewById(R.id.ll_footView);
		//加载更多视图控件(脚控件+加载更多的图标)
		foot_view = footView.findViewById(R.id.order_foot_view);
		//加载更多视图控件(共多少件商品+全部展开)
		tv_order_number=(TextView) footView.findViewById(R.id.order_shop_number);
		img_expand=(ImageView) footView.findViewById(R.id.order_img_expand);
		order_head_title = (TextView)findViewById(R.id.order_head_title);
		//初始化查询对象
		apiSearch = new ApiSearchImpl();
		apiGood = new ApiGoodImpl();
		mApiOrder = new ApiOrderImpl();
		// getListOrderDetail uses load_layout and mScrollView, which initView assigns, so initView
		// must have run before this line. initEvent only attaches the footer toggle; its handler
		// uses adapter and mOrderDetail, which exist only after a successful bind.
		getListOrderDetail();
		initEvent();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics: onPageStart here and onPageEnd in onPause use the same page name,
		// which must stay identical so the two calls pair up.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("订单详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("订单详情");
	}
	@Override
	public void iniVar() {


	}

	@Override
	public void initView() {
		// Binds every view field and registers this activity as the click listener for the bottom
		// buttons, the call icons and the distribution row. bindOrderDetail2UI later replaces some
		// of these listeners depending on the order status.
		mScrollView = (ScrollView) findViewById(R.id.scroll_view_top);
		include_wait = findViewById(R.id.include_wait);
		include_pay = findViewById(R.id.include_pay);
		include_finish = findViewById(R.id.include_finish);
		imgShow = (ImageView) findViewById(R.id.img_no_subsidies);
		orderEmptyText = (TextView) findViewById(R.id.order_empty_text);
		buyer_msg_tv = (TextView) findViewById(R.id.buyer_msg_tv);
		tv_distribution_way = (TextView) findViewById(R.id.tv_distribution_way);
		tv_platform_distribution_content = (TextView) findViewById(R.id.tv_platform_distribution_content);
		order_distribution_way = (LinearLayout) findViewById(R.id.order_distribution_way);
		order_detail_extra_ll = (LinearLayout) findViewById(R.id.order_detail_extra_ll);
		order_detail_extra2_ll = (LinearLayout) findViewById(R.id.order_detail_extra2_ll);
		submit_order_address_receipt_good_name_tv = (TextView) findViewById(R.id.submit_order_address_receipt_good_name_tv);
		submit_order_address_receipt_good_address_tv = (TextView) findViewById(R.id.submit_order_address_receipt_good_address_tv);
		submit_order_address_mobile_tv = (TextView) findViewById(R.id.submit_order_address_mobile_tv);

		mEnterShop = findViewById(R.id.ll_enter_shop);
		shop_name = (TextView) findViewById(R.id.shop_name);
		tv_product_money = (TextView) findViewById(R.id.tv_product_money);
		isSubsidy = (TextView) findViewById(R.id.isSubsidy);
		deduct_money = (TextView) findViewById(R.id.deduct_money);
		shop_commin = (TextView) findViewById(R.id.shop_num);

		rl_order_amount = findViewById(R.id.rl_order_amount);
		order_amount_title = (TextView)findViewById(R.id.order_amount_title);
		total_money = (TextView) findViewById(R.id.total_money);

		rl_advance_charge = findViewById(R.id.rl_advance_charge);
		advance_charge_title = (TextView) findViewById(R.id.advance_charge_title);
		advance_charge_value = (TextView) findViewById(R.id.advance_charge_value);

		rl_retainage = findViewById(R.id.rl_retainage);
		retainage_title = (TextView)findViewById(R.id.retainage_title);
		retainage_value = (TextView) findViewById(R.id.retainage_value);

		rl_real_payment = findViewById(R.id.rl_real_payment );
		real_payment_title = (TextView)findViewById(R.id.real_money_title);
		real_money = (TextView) findViewById(R.id.real_money);

		rl_advance_payment_time = findViewById(R.id.rl_advance_payment_time );
		advance_payment_time_title = (TextView)findViewById(R.id.advance_payment_time_title);
		advance_payment_time_contant = (TextView) findViewById(R.id.advance_payment_time_content);


		rl_liquidated_damages = findViewById(R.id.rl_liquidated_damages);
		liquidated_damages_contact = (TextView) findViewById(R.id.liquidated_damages_contact);

		rl_pre_payment = findViewById(R.id.rl_pre_payment);
		pre_payment_contact = (TextView) findViewById(R.id.pre_payment_contact);
		pre_payment_title = (TextView) findViewById(R.id.pre_payment_title);

		rl_motor_score = findViewById(R.id.rl_motor_score);
		motor_score_value = (TextView)findViewById(R.id.motor_score_contact);
		order_number = (TextView) findViewById(R.id.order_number);
		bank_num = (TextView) findViewById(R.id.bank_num);
		create_time = (TextView) findViewById(R.id.create_time);
		trace_time = (TextView) findViewById(R.id.trace_time);
		cancel_time = (TextView) findViewById(R.id.trace_time_content);
		ll_refund_time = findViewById(R.id.ll_refund_time);
		tv_refund_time = (TextView) findViewById(R.id.tv_refund_time);
		refund_time_content = (TextView)findViewById(R.id.refund_time_content);

		mListView = (ListView) findViewById(R.id.mListView);
		rlSubsidy = findViewById(R.id.rl_subsidy);
		tvOrderState = (TextView) findViewById(R.id.order_state_name);

		mRlCreateTime = findViewById(R.id.rl_create_time);
		mRlFinishTime = findViewById(R.id.ll_finish_time);
		mRlCancleTime = findViewById(R.id.ll_cancel_time);

		ll_bottom = findViewById(R.id.ll_bottom);
		// The bottom bar stays hidden until bindOrderDetail2UI shows it after a successful load.
		ll_bottom.setVisibility(View.GONE);
		layout_cancel_order = (TextView) findViewById(R.id.layout_cancel_order);
		layout_pay_order = (TextView) findViewById(R.id.layout_pay_order);
		layout_deliver_goods = (TextView) findViewById(R.id.layout_deliver_goods);
		layout_sure_goods = (TextView) findViewById(R.id.layout_sure_goods);


		layout_order_wait_call = findViewById(R.id.layout_order_wait_call);
		layout_order_pay_call = findViewById(R.id.layout_order_pay_call);
		layout_order_finish_call = findViewById(R.id.layout_order_finish_call);
		tv_distribute_mode = (TextView) findViewById(R.id.tv_distribute_mode);

		load_layout = (LoadingLayout) findViewById(R.id.load_layout);
		titlePopup = new TitlePopup(OrderDetailsActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layout_cancel_order.setOnClickListener(this);
		layout_pay_order.setOnClickListener(this);
		layout_deliver_goods.setOnClickListener(this);
		layout_order_wait_call.setOnClickListener(this);
		layout_order_pay_call.setOnClickListener(this);
		layout_order_finish_call.setOnClickListener(this);
		layout_sure_goods.setOnClickListener(this);
		// onClick has no case for this id, so tapping the distribution row does nothing until a
		// status branch installs a listener that opens LogisticsInfo.
		order_distribution_way.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// The retry in the error state simply reloads. errorType may replace this listener with
		// one carrying a timeout or no-network message.
		load_layout.setOnLoadErrorListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListOrderDetail();
			}
		});

	}
	@Override
	public void initControl() {
		// Reads the launch extras. orderNo is needed by the detail and cancel requests, and payId
		// by payMet.
		if (getIntent() != null) {
			orderNo = getIntent().getStringExtra("orderNo");
			nstNo = getIntent().getStringExtra("nstNo");
			mInfoList = getIntent().getParcelableArrayListExtra("list");
			payId = getIntent().getStringExtra("payId");
			arriveTime = getIntent().getStringExtra("arriveTime");
		}
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.details_title);
		actionBarView.setRightBtn(R.drawable.icon_title_more, R.string.tab_more, this);

		/* 首页，建议按钮 */
		titlePopup.addAction(new ActionItem(OrderDetailsActivity.this, "首页"));
		// Item positions follow the order of the addAction calls: 0 is the home entry and 1 the
		// suggestion entry, and the listener below relies on that order.
		titlePopup.addAction(new ActionItem(OrderDetailsActivity.this, "建议"));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (position == 0) {
					/* 跳转到首页，传参数让首页显示推荐页 */
					Intent intent_fragment = new Intent(mContext, MainActivity.class);
					intent_fragment.putExtra("recommend","recommend");
					startActivity(intent_fragment);
				} else if (position == 1) {
					startActivity(new Intent(mContext, ComplaintsSuggestionsActivity.class));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only reached for views whose listener is still this activity. Where bindOrderDetail2UI
		// has set its own listener on a button, that listener runs instead and this switch never
		// sees the tap.
		switch (v.getId()) {
			case R.id.left_btn:
				this.finish();
				break;
			case R.id.right_btn:
				titlePopup.show(v);
				break;
			case R.id.layout_order_pay_call:
			case R.id.layout_order_finish_call:
			case R.id.layout_order_wait_call:
				// 打电话
				callShops();
				break;
			case R.id.layout_cancel_order:
				//取消订单
				comfirmCancelOrder();
				break;
			case R.id.layout_deliver_goods:
				//去发货
				judgeHasOrderMet();
				break;
			case R.id.layout_sure_goods:
				//确认收货
				final String msg_sure = getString(R.string.order_pay_title);
				final MessageDialog logoutDialog_sure = new MessageDialog(mContext, "", msg_sure);
				logoutDialog_sure.setButtonListener(new SuperDialog.ButtonListener() {
					@Override
					public void OnPositiveButtonClickListener(String data) {
						logoutDialog_sure.dismiss();
					}
				});
				logoutDialog_sure.show();
				break;
			// The action depends on the label set by bindOrderDetail2UI. "付款" (status "1", not
			// platform delivery) shows a dialog. "待付预付款" (status "1", platform delivery with a
			// logistics order number) starts payMet. Any other label does nothing.
			case R.id.layout_pay_order:
				//付款：按钮文字为付款或待付预付款
				if("付款".equals(layout_pay_order.getText())){
					final String msg_pay = getString(R.string.order_pay_title);
					final MessageDialog logoutDialog_pay = new MessageDialog(mContext, "", msg_pay);
					logoutDialog_pay.setButtonListener(new SuperDialog.ButtonListener() {
						@Override
						public void OnPositiveButtonClickListener(String data) {
							logoutDialog_pay.dismiss();
						}
					});
					logoutDialog_pay.show();
				}else if("待付预付款".equals(layout_pay_order.getText())){
					payMet();
				}
			default:
				break;
		}
	}
	/**
	 * 判断是否有默认地址
	 */
	public void judgeHasOrderMet(){
		// Asks for the user's default address, then opens GoodsSamePublishActivity with this order
		// as the only entry in key_select_list. The address is passed as defaultAddress, and
		// hasDefaultAddress is true only when it is non-null. Both callbacks dismiss the progress
		// dialog. mOrderDetail must already be loaded, because it is what goes into the list.
		new ArrayList< AddressListDTO >();
		SimpleResponseListener< AddressListDTO > listener = new SimpleResponseListener< AddressListDTO >() {
			@Override
			public void onSuccess(AddressListDTO data) {
				dismissDialog();
				Intent intent = new Intent(mContext, GoodsSamePublishActivity.class);
				//只把选中的商品传过去
				ArrayList<OrderListInfo> lists = new ArrayList<OrderListInfo>();
				lists.add(mOrderDetail);
				intent.putParcelableArrayListExtra("key_select_list", lists);
				intent.putExtra("defaultAddress",data);
				intent.putExtra("hasDefaultAddress",data!= null);
				startActivity(intent);
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		apiSearch.queryDefaultAddress(listener,TAG);
	}

	/**
	 * 确定取消订单
	 */
	private void comfirmCancelOrder() {
		// Only the confirm button of this warning dialog leads to cancelOrder. cancelOrder
		// receives a new, empty OrderListInfo: the request itself uses the orderNo field, and this
		// object is only what gets posted on the event bus after success.
		SweetAlertDialog warnDialog = SweetDialogUtil.getInstance().showWarnigDialog(OrderDetailsActivity.this, "取消订单后不能恢复", "确定操作？");
		warnDialog.setConfirmText(mContext.getString(R.string.confirm))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// 取消订单
						cancelOrder(new OrderListInfo());
					}
				});
		warnDialog.setCancelText(mContext.getString(R.string.cancel));
	}


	/**
	 * call shops
	 */
	private void callShops() {
		// Dials only when a loaded order has a non-blank mobile number; otherwise the tap is
		// ignored with no feedback. The call also passes a fixed string tag, the business id and
		// two empty strings.
		if (mOrderDetail != null && mOrderDetail.getMobile() != null && !TextUtils.isEmpty(mOrderDetail.getMobile().trim())) {
			AppUtils.callPhone(mContext,
					mOrderDetail.getMobile(),
					"DDXQ", mOrderDetail.getBusinessId(), "", "");
		}
	}

	/* 进入商家进行发货 */
	private void deliverGoods(OrderDetailsInfo info) {
		// Does nothing when info is null. Otherwise it starts judgeHasOrderMet, whose success
		// opens the publish screen with the default address, and it also opens the publish screen
		// directly through GoodsSamePublishActivity.openActivity with the given order.
		if (info != null) {
			ArrayList<OrderListInfo> list = new ArrayList<OrderListInfo>();
			list.add(info);
			//判断是否有默认地址
			judgeHasOrderMet();
			GoodsSamePublishActivity.openActivity(mContext, list);
		}
	}

	/**
	 * 订单转单
	 */
	private static void orderTransfer(Context context, String orderNo) {
		// Hands the order number to WebViewOpenHelper, which opens the transfer flow.
		WebViewOpenHelper.orderTransfer(context, orderNo);
	}
	//=====================================================================
	public void bindOrderDetail2UI(){

		// Called from the detail request's success callback after mOrderDetail is set. It fills
		// the common rows, branches on orderStatus ("1", "11", "12", "3", anything else) to pick
		// the sections, amount rows and buttons, and then builds the product list. Values read
		// with equals or parsed directly (activityType, buyerCommsn, hasBuyerCommsn,
		// distributeMode in most branches, productDetails) must be non-null on the paths that
		// reach them.
		if(TextUtils.isEmpty(mOrderDetail.getMessage())){
			order_detail_extra2_ll.setVisibility(View.GONE);
		}else{
			buyer_msg_tv.setText(mOrderDetail.getMessage());
		}
		OrderDetailsInfo.DeliveryAddress deliveryAddress = mOrderDetail.getDeliveryAddress();
		if(deliveryAddress!=null){
			submit_order_address_receipt_good_name_tv.setText(getResources().getString(R.string.receipt_name,mOrderDetail.getDeliveryAddress().getLinkman()));
			submit_order_address_receipt_good_address_tv.setText(getResources().getString(R.string.receipt_goods,mOrderDetail.getDeliveryAddress().getDestnation()+mOrderDetail.getDeliveryAddress().getDetail()));
			submit_order_address_mobile_tv.setText(mOrderDetail.getDeliveryAddress().getMobile());
		}else{
			order_detail_extra_ll.setVisibility(View.GONE);
		}
		shop_name.setText(mOrderDetail.getShopName());

		boolean hasBuySub = false;
		// Only the value "1" shows the subsidy row; any other value, including null, hides it.
		hasBuySub = "1".equals(mOrderDetail.getHasSubPay());
		rlSubsidy.setVisibility(hasBuySub ? View.VISIBLE : View.GONE);

		// Total used as the order price: payAmount plus the buyer commission string with its
		// thousands separators removed. For example, payAmount 100.0 and buyerCommsn "1,200.50"
		// give 100.0 + 1200.50 = 1300.50. A null or non-numeric commission throws here, before any
		// status branch runs.
		double payMoney = mOrderDetail.getPayAmount() + Double.parseDouble(mOrderDetail.getBuyerCommsn().replaceAll(",", ""));

		// Next, distributeMode "0", "1" or "2" is turned into the label kept in distributionMode.
		// Any other code leaves the field at its previous value, which is "" on the first bind.
		create_time.setText(mOrderDetail.getCreateTime());


		//配送方式
		if ("0".equals(mOrderDetail.getDistributeMode())) {
			/**
			 * 自提
			 */
			distributionMode = "自提";
		} else if ("1".equals(mOrderDetail.getDistributeMode())) {
			/**
			 * 平台配送
			 */
			distributionMode = "平台配送";
		} else if ("2".equals(mOrderDetail.getDistributeMode())) {
			/**
			 * 商家配送
			 */
			distributionMode = "商家配送";
		}
		// Only activityType "2" touches the points row. An empty activityIntegral hides the row, a
		// value of 0 or less shows "0", and a positive value is shown as is. For example, "-5"
		// parses to -5 and displays "0". A non-integer string makes parseInt throw.
		if(mOrderDetail.getActivityType().equals("2")){
			if(mOrderDetail.getActivityIntegral().equals("")){
				rl_motor_score.setVisibility(View.GONE);
			}else{
				if(Integer.parseInt(mOrderDetail.getActivityIntegral())<=0){
					rl_motor_score.setVisibility(View.VISIBLE);
					motor_score_value.setText("0");
				}else{
					rl_motor_score.setVisibility(View.VISIBLE);
					motor_score_value.setText(""+mOrderDetail.getActivityIntegral());
				}

			}

		}
		// Status "1". include_pay and include_finish are hidden at the end of this branch, so the
		// waiting section stays visible.
		if ("1".equals(mOrderDetail.getOrderStatus())){
			//实付款动态隐藏
			rl_real_payment.setVisibility(View.GONE);
			tv_distribution_way.setText(distributionMode);
			tvOrderState.setText(mOrderDetail.getStatusWord());
			// The status test repeats the outer one, so only distributeMode decides between this
			// block and the else-if below.
			if(TextUtils.equals("1",mOrderDetail.getOrderStatus()) && TextUtils.equals("1",mOrderDetail.getDistributeMode())){
				// Platform delivery without a logistics order number yet: the pay button becomes a
				// grey cancel button with its own listener, so onClick's pay case is no longer
				// reached for it, and the distribution row is disabled.
				if(TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
					tv_platform_distribution_content.setVisibility(View.GONE);
					layout_cancel_order.setVisibility(View.GONE);
					layout_order_wait_call.setVisibility(View.VISIBLE);
					layout_pay_order.setVisibility(View.VISIBLE);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.order_cancel_shape);
					layout_pay_order.setBackgroundDrawable(drawable);
					layout_pay_order.setTextColor(getResources().getColor(R.color.color_666666));
					layout_pay_order.setText("取消订单");
					layout_pay_order.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							comfirmCancelOrder();
						}
					});
					order_distribution_way.setEnabled(false);
				}else{
					// With a logistics order number, the label becomes "待付预付款", which onClick maps
					// to payMet, and tapping the distribution row opens LogisticsInfo.
					layout_pay_order.setText("待付预付款");
					tv_platform_distribution_content.setVisibility(View.VISIBLE);
					tv_platform_distribution_content.setText(mOrderDetail.getNstStatusWord());
					layout_order_wait_call.setVisibility(View.VISIBLE);
					layout_pay_order.setVisibility(View.VISIBLE);
					order_distribution_way.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogisticsInfo();
						}
					});
				}
				// prepayAmt must be "" or a number, since any non-empty value is parsed. A restAmt
				// of exactly 0.0 hides the balance row; any other value shows it.
				total_money.setText(mContext.getString(R.string.format_sum_money,payMoney));
				if(mOrderDetail.getPrepayAmt().equals("")){
					rl_advance_charge.setVisibility(View.GONE);
				}else{
					rl_advance_charge.setVisibility(View.VISIBLE);
					advance_charge_title.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>预付款:</big></font>"));
					advance_charge_value.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>"+mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt()))+"</big></font>"));
				}
				if(mOrderDetail.getRestAmt()==0.0){
					rl_retainage.setVisibility(View.GONE);
				}
				else{
					rl_retainage.setVisibility(View.VISIBLE);
					retainage_value.setText(mContext.getString(R.string.format_sum_money,mOrderDetail.getRestAmt()));
				}
			}else if(TextUtils.equals("1",mOrderDetail.getOrderStatus()) && !TextUtils.equals("1",mOrderDetail.getDistributeMode())){
				// Any other delivery mode keeps the pay button labelled "付款", so onClick shows the
				// confirm dialog, and shows the total in highlighted HTML.
				layout_pay_order.setText("付款");
				order_amount_title.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>订单总价:</big></font>"));
				total_money.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>" + mContext.getString(R.string.format_sum_money, payMoney)+"</big></font>"));

			}

			// Hides the finish and cancel time rows and the pay and finish sections, so only
			// include_wait remains of the three.
			findViewById(R.id.ll_finish_time).setVisibility(View.GONE);
			findViewById(R.id.ll_cancel_time).setVisibility(View.GONE);
			include_pay.setVisibility(View.GONE);
			include_finish.setVisibility(View.GONE);
		} else if("11".equals(mOrderDetail.getOrderStatus())){
			//实付款动态隐藏
			rl_real_payment.setVisibility(View.GONE);
			// Status "11": of the three sections, only include_finish stays visible.
			include_pay.setVisibility(View.GONE);
			include_wait.setVisibility(View.GONE);
			tvOrderState.setText(mOrderDetail.getStatusWord());
			total_money.setText(mContext.getString(R.string.format_sum_money,payMoney));
			// distributeMode is read with equals here, so it must be non-null. The rows below are
			// filled only for platform delivery; other modes show just the state text and the
			// total.
			if(mOrderDetail.getDistributeMode().equals("1")){
				tv_distribution_way.setText(distributionMode);
				if(!TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
					tv_platform_distribution_content.setVisibility(View.VISIBLE);
					tv_platform_distribution_content.setText(mOrderDetail.getNstStatusWord());
					order_distribution_way.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogisticsInfo();
						}
					});
				}
				// closKey "3" hides the payment-time and advance-charge rows, but the next steps
				// decide again: the advance-charge row follows prepayAmt, and the payment-time row
				// is made visible at the end of this block.
				if(mOrderDetail.getClosKey().equals("3")){
					//隐藏支付时间和预付款
					rl_advance_payment_time.setVisibility(View.GONE);
					rl_advance_charge.setVisibility(View.GONE);
				}
				if(mOrderDetail.getPrepayAmt().equals("")){
					rl_advance_charge.setVisibility(View.GONE);
				}else{
					rl_advance_charge.setVisibility(View.VISIBLE);
					advance_charge_value.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt())));
				}
				if(mOrderDetail.getRestAmt()==0.0 ){
					rl_retainage.setVisibility(View.GONE);
				}
				else{
					rl_retainage.setVisibility(View.VISIBLE);
					retainage_title.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>尾款:</big></font>"));
					retainage_value.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>"+mContext.getString(R.string.format_sum_money,mOrderDetail.getRestAmt())+"</big></font>"));
				}
				rl_advance_payment_time.setVisibility(View.VISIBLE);
				advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
			}

		} else if("12".equals(mOrderDetail.getOrderStatus())){
			// Status "12": the head title is shown, and only include_pay is left among the three
			// sections.
			order_head_title.setVisibility(View.VISIBLE);
			include_wait.setVisibility(View.GONE);
			include_finish.setVisibility(View.GONE);
			//实付款动态隐藏
			rl_real_payment.setVisibility(View.GONE);
			tvOrderState.setText(mOrderDetail.getStatusWord());
			total_money.setText(mContext.getString(R.string.format_sum_money,payMoney));
			if(mOrderDetail.getDistributeMode().equals("1")){
				// The deliver button is reused as confirm receipt. It is active, with its own
				// dialog listener, only when the logistics status word is "已送达"; otherwise it
				// turns grey and is disabled.
				layout_deliver_goods.setText("确认收货");
				layout_deliver_goods.setTextColor(getResources().getColor(R.color.color_666666));
				tv_distribution_way.setText(distributionMode);
				if(mOrderDetail.getNstStatusWord().equals("已送达")){
					Drawable  drawable = mContext.getResources().getDrawable(R.drawable.order_wait_money_shape);
					layout_deliver_goods.setBackgroundDrawable(drawable);
					layout_deliver_goods.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String msg_sure = getString(R.string.order_pay_title);
							final MessageDialog logoutDialog_sure = new MessageDialog(mContext, "", msg_sure);
							logoutDialog_sure.setButtonListener(new SuperDialog.ButtonListener() {
								@Override
								public void OnPositiveButtonClickListener(String data) {
									logoutDialog_sure.dismiss();
								}
							});
							logoutDialog_sure.show();
						}
					});
				}else{
					Drawable  drawable = mContext.getResources().getDrawable(R.drawable.order_cancel_shape);
					layout_deliver_goods.setBackgroundDrawable(drawable);
					layout_deliver_goods.setEnabled(false);
				}

				if(!TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
					tv_platform_distribution_content.setVisibility(View.VISIBLE);
					tv_platform_distribution_content.setText(mOrderDetail.getNstStatusWord());
					order_distribution_way.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogisticsInfo();
						}
					});
				}
				// Unlike the "1" and "11" branches, prepayAmt is parsed here without an empty
				// check, so it must hold a number.
				rl_advance_charge.setVisibility(View.VISIBLE);
				advance_charge_value.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt())));
				if(mOrderDetail.getRestAmt()==0.0){
					rl_retainage.setVisibility(View.GONE);
				}
				else{
					rl_retainage.setVisibility(View.VISIBLE);
					retainage_title.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>尾款:</big></font>"));
					retainage_value.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>"+mContext.getString(R.string.format_sum_money,mOrderDetail.getRestAmt())+"</big></font>"));
				}
				rl_advance_payment_time.setVisibility(View.VISIBLE);
				advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
			}
		}
		else  if ("3".equals(mOrderDetail.getOrderStatus())) {
			// Status "3": shows the trade time, fills the real payment row with payMoney, and
			// hides the cancel and pay buttons and the wait and finish sections.
			tvOrderState.setText(mOrderDetail.getStatusWord());
			tv_distribution_way.setText(distributionMode);
			if(mOrderDetail.getDistributeMode().equals("1")){
				if(!TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
					tv_platform_distribution_content.setVisibility(View.VISIBLE);
					tv_platform_distribution_content.setText(mOrderDetail.getNstStatusWord());
					order_distribution_way.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogisticsInfo();
						}
					});
				}
				// For platform delivery, the pay-call icon is hidden and the deliver button
				// becomes a grey call button wired to callShops. prepayAmt is parsed without a
				// check here as well.
				layout_order_pay_call.setVisibility(View.GONE);
				layout_deliver_goods.setText("拨打电话");
				layout_deliver_goods.setTextColor(getResources().getColor(R.color.color_666666));
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.order_cancel_shape);
				layout_deliver_goods.setBackgroundDrawable(drawable);
				layout_deliver_goods.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callShops();
					}
				});

				//根据服务器给的参数动态显示或隐藏
				rl_advance_charge.setVisibility(View.VISIBLE);
				advance_charge_value.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt())));
				rl_retainage.setVisibility(View.VISIBLE);
				retainage_value.setText(mContext.getString(R.string.format_sum_money,mOrderDetail.getRestAmt()));
				rl_advance_payment_time.setVisibility(View.VISIBLE);
				advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
			}

			include_wait.setVisibility(View.GONE);
			include_finish.setVisibility(View.GONE);


			findViewById(R.id.ll_cancel_time).setVisibility(View.GONE);
			mRlFinishTime.setVisibility(View.VISIBLE);

			trace_time.setText(mOrderDetail.getTradeTime());

			layout_cancel_order.setVisibility(View.GONE);

			layout_pay_order.setVisibility(View.GONE);

			// The total and the highlighted real payment both show the same payMoney computed
			// above.
			total_money.setText((Html.fromHtml(mContext.getString(R.string.format_sum_money, payMoney))));
			real_payment_title.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>实付款:</big></font>"));
			real_money.setText(Html.fromHtml("<font color=#ff6c00 size=22><big>"+mContext.getString(R.string.format_sum_money,payMoney)+"</big></font>"));

		} else {
			// Any other status, such as a closed or refunded order. Shows the state text and, when
			// there is a logistics order number, its status word. At the end, all bottom buttons
			// are hidden and the cancel-time row shows closeTime.
			String orderStatu = mOrderDetail.getStatusWord();
			tvOrderState.setText(orderStatu);
			if(!TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
				tv_platform_distribution_content.setVisibility(View.VISIBLE);
				tv_platform_distribution_content.setText(mOrderDetail.getNstStatusWord());
			}
			//实付款动态隐藏
			rl_real_payment.setVisibility(View.GONE);
			total_money.setText(mContext.getString(R.string.format_sum_money,payMoney));
			// Modes "0" and "2" only show the label; mode "1" adds the prepayment, balance and
			// refund rows.
			if(mOrderDetail.getDistributeMode().equals("0")||mOrderDetail.getDistributeMode().equals("2")){
				tv_distribution_way.setText(distributionMode);
			}else if(mOrderDetail.getDistributeMode().equals("1")){
				tv_distribution_way.setText(distributionMode);
				advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
				if(!TextUtils.isEmpty(mOrderDetail.getNstOrderNo())){
					order_distribution_way.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogisticsInfo();
						}
					});
				}
				if(TextUtils.isEmpty(mOrderDetail.getPrepayAmt())){
					rl_advance_charge.setVisibility(View.GONE);
				}else{
					rl_advance_charge.setVisibility(View.VISIBLE);
					advance_charge_value.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt())));
				}
				rl_retainage.setVisibility(View.VISIBLE);
				retainage_value.setText(mContext.getString(R.string.format_sum_money,mOrderDetail.getRestAmt()));
				// Four status words (cancelled by me, cancelled by the seller, logistics
				// assignment failed, payment timeout) hide the payment-time row. For the other
				// words, "已退款" shows the refund figures and closKey "6" shows the penalty and the
				// prepayment as refunded.
				if(!mOrderDetail.getStatusWord().equals("我已取消订单")&&!mOrderDetail.getStatusWord().equals("卖家已取消订单")&&
						!mOrderDetail.getStatusWord().equals("分配物流失败")&&!mOrderDetail.getStatusWord().equals("付款超时")){
					if(mOrderDetail.getStatusWord().equals("已退款")){
						rl_pre_payment.setVisibility(View.VISIBLE);
						if (! TextUtils.isEmpty(mOrderDetail.getStatusWord()) && "已退款".equals(mOrderDetail.getStatusWord())) {
							pre_payment_title.setText(Html.fromHtml("<font color=#ff6c00  size=22>需退款（已退）:</font>"));
							// The refund amount is parsed after removing commas, so "1,050.00"
							// becomes 1050.0. The penalty row appears only when the logistics
							// status is "已拒收" and a penalty is present.
							pre_payment_contact.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getRefundment().replaceAll(",", ""))));
							if (mOrderDetail.getNstStatusWord().equals("已拒收") && !TextUtils.isEmpty(mOrderDetail.getPenalty())) {
								rl_liquidated_damages.setVisibility(View.VISIBLE);
								liquidated_damages_contact.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPenalty())));
							}
							ll_refund_time.setVisibility(View.GONE);
						} else {
							pre_payment_title.setText(Html.fromHtml("<font color=#ff6c00  size=22>需退款:</font>"));
							pre_payment_contact.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(mOrderDetail.getPrepayAmt().replaceAll(",", ""))));
							ll_refund_time.setVisibility(View.GONE);
						}
						tv_refund_time.setText(Html.fromHtml("<font  color=#ff6c00  size=22>退款时间:</font>"));
						ll_refund_time.setVisibility(View.GONE);
						rl_advance_payment_time.setVisibility(View.VISIBLE);
						advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
					}else if(mOrderDetail.getClosKey().equals("6")){
						rl_advance_payment_time.setVisibility(View.VISIBLE);
						advance_payment_time_contant.setText(mOrderDetail.getPrepayTime());
						rl_liquidated_damages.setVisibility(View.VISIBLE);
						liquidated_damages_contact.setText(mContext.getString(R.string.format_sum_money,Double.parseDouble(mOrderDetail.getPenalty())));
						pre_payment_title.setText("需退款（已退）:");
						pre_payment_contact.setText(mContext.getString(R.string.format_sum_money,Double.parseDouble(mOrderDetail.getPrepayAmt())));
					}
				}else{
					rl_advance_payment_time.setVisibility(View.GONE);
				}
			}
			// Of the three sections, only include_finish stays visible.
			include_wait.setVisibility(View.GONE);
			include_pay.setVisibility(View.GONE);
			findViewById(R.id.ll_finish_time).setVisibility(View.GONE);
			mRlCancleTime.setVisibility(View.VISIBLE);
			create_time.setText(mOrderDetail.getCreateTime());
			cancel_time.setText(mOrderDetail.getCloseTime());

			layout_cancel_order.setVisibility(View.GONE);

			layout_pay_order.setVisibility(View.GONE);

			layout_deliver_goods.setVisibility(View.GONE);

		}
		//订单序列号
		String order_id = mOrderDetail.getOrderNo();
		order_number.setText(order_id);
		//获得佣金
		if (mOrderDetail.getHasBuyerCommsn().equals("0")) {
			// hasBuyerCommsn "0" hides the whole commission row. Any other value shows the raw
			// commission string with the yuan suffix, not the comma-stripped number used in
			// payMoney.
			findViewById(R.id.rl_order_details_money).setVisibility(View.GONE);
		} else {
			shop_commin.setVisibility(View.VISIBLE);
			shop_commin.setText(String.valueOf(mOrderDetail.getBuyerCommsn() + "元"));
		}

		// Product money is payAmount alone, without the commission that payMoney adds.
		tv_product_money.setText(mContext.getString(R.string.format_sum_money,mOrderDetail.getPayAmount()));

		//适配器
		adapter = new OdDetailsAdapter(mContext, mOrderDetail.getProductDetails(),mOrderDetail.getActivityType());
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		mListView.addFooterView(footView);
		if (mOrderDetail.getProductDetails().size() == 1) {
			// With one product, the expand row is hidden. With more, the footer shows the product
			// count and the expand label with a down arrow.
			ll_footView.setVisibility(View.GONE);
		} else {
			tv_order_number.setText(Html
					.fromHtml("<font color=#ff6c00>" + "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;" + "全部展开" + "</font>"));
			img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
		}
		mListView.setAdapter(adapter);

		// The bottom bar was hidden in initView and appears only once an order has been bound.
		ll_bottom.setVisibility(View.VISIBLE);

		mEnterShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the shop page with the order's business id, shop name and mobile number,
				// plus the stored market id.
				Intent intent = ShopProductInfoActivity.createIntent(mContext,
						mOrderDetail.getBusinessId(), "", mOrderDetail.getShopName(),""
						,mOrderDetail.getMobile(), SPreferenceUtils.getInstance().getMarketId());
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * Empty-state views, shown by the load error callback when no order has been loaded yet.
	 */
	private TextView orderEmptyText = null;
	private ImageView imgShow = null;

	/** 点击展开和收起事件 */
	private void initEvent() {
		// Footer toggle. An adapter count of 1 is taken as collapsed: it calls addItemNum with the
		// full product count, switches the label to collapse and shows the up arrow. Any other
		// count calls addItemNum(1) and restores the expand label and down arrow. For example,
		// with 3 products the first tap calls addItemNum(3), and the next tap, when the count is
		// no longer 1, calls addItemNum(1). Both paths call notifyDataSetChanged so the list
		// redraws.
		ll_footView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (adapter.getCount() == 1) {
					adapter.addItemNum(mOrderDetail.getProductDetails().size());
					tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>"
							+ "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;" + "全部收起" + "</font>"));
					img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_up));
					adapter.notifyDataSetChanged();
				} else {
					adapter.addItemNum(1);
					tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>"
							+ "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;" + "全部展开" + "</font>"));
					img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获得订单详情
	 */
	private void getListOrderDetail() {
		// Shows the loading state, then sends the detail request. Success stores the order and
		// binds it to the views.
		load_layout.setState(LoadingLayout.LOADING);
		@SuppressWarnings("unchecked")
		ResponseListener<OrderDetailsInfo> listener = new SimpleResponseListener<OrderDetailsInfo>() {
			@Override
			public void onSuccess(OrderDetailsInfo data) {
				load_layout.setState(LoadingLayout.LOAD_FINISH);
				mScrollView.setVisibility(View.VISIBLE);
				mOrderDetail = data;
				bindOrderDetail2UI();
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				// 如果有数据,直接显示下方
				if (mOrderDetail != null) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				}
				// 没有数据
				else {
					mScrollView.setVisibility(View.GONE);
					load_layout.setVisibility(View.VISIBLE);
					imgShow.setVisibility(View.VISIBLE);
					orderEmptyText.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}
				// errorType runs in both cases and reads info, which only the no-data branch above
				// assigns.
				errorType();
			}
		};
		sendOrderDetailsRequest(listener);
	}

	/**
	 * 加载错误处理
	 */
	public void errorType() {
		// Compares the saved message with the localized timeout and no-network strings and
		// installs a retry listener that shows the matching text. Any other message keeps the
		// retry listener set in initView. equals is called on info, so it must be non-null.
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			load_layout.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getListOrderDetail();
				}
			});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			load_layout.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListOrderDetail();
				}
			});
		}
	}

	/**
	 *获取订单详情
	 *@param detailsInfoListener
	 */
	private void sendOrderDetailsRequest(ResponseListener<OrderDetailsInfo> detailsInfoListener) {
		// Sends orderNo and the stored user id to the detail API. The anonymous getTypeToken
		// subclass keeps the generic ResultBean<OrderDetailsInfo> type at runtime so Gson can
		// parse the nested data. The cancel and pay requests use the same pattern.
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderNo", orderNo);
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));

		MapGsonRequest<OrderDetailsInfo> request = new MapGsonRequest<OrderDetailsInfo>(
				URLUtilsV2.URL_V28.ORDER_DETAILS_API,param,detailsInfoListener) {
			@Override
			protected TypeToken<ResultBean<OrderDetailsInfo>> getTypeToken() {
				return new TypeToken<ResultBean<OrderDetailsInfo>>(){
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);

	}

	/**
	 * On success, if the screen is still alive, it shows a success dialog, returns RESULT_OK to
	 * the caller and finishes; the bus post of info happens in either case. mContext is cast to
	 * Activity, so it must be one. On error, it dismisses the shared dialog and shows the server
	 * message.
	 */
	private void cancelOrder(final OrderListInfo info) {
		ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
			@Override
			public void onSuccess(Object data) {
				if (!((Activity) mContext).isFinishing()) {
					SweetDialogUtil.getInstance().showSuccessDialog(OrderDetailsActivity.this, "已成功取消订单", "");
					setResult(RESULT_OK);
					finish();
				}
				BusProvider.getInstance().post(info);
			}

			@Override
			public void onError(ResultBean msg) {
				SweetDialogUtil.getInstance().dissmissDialog();
				showToast(msg.getMsg());
			}
		};
		sendCancelOrderRequest(orderNo, listener);
	}

	/**
	 * 取消订单
	 *
	 * @param orderId
	 * @param resultListener
	 */
	private void sendCancelOrderRequest(String orderId, ResponseListener<Object> resultListener) {
		// Builds the cancel request with memberId and orderNo, using the same parsing and tagging
		// pattern as sendOrderDetailsRequest.
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		param.put("orderNo", orderId);

		MapGsonRequest<Object> request = new MapGsonRequest<Object>(
				URLUtilsV2.URL_V28.ORDER_CANCEL_API,param,resultListener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open from SweetDialogUtil so it is not left attached to a
		// destroyed activity.
		SweetDialogUtil.getInstance().dissmissDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Because a footer was added, parent.getAdapter() is ListView's wrapping adapter, and it
		// returns null for the footer position; the check below skips that case. Product rows open
		// the goods detail page by product id.
		OrderItemProduct item = (OrderItemProduct) parent.getAdapter().getItem(position);
		if (item == null) {
			return;
		}
		enterGoodsDetail(item.getProductId());
	}

	private void enterGoodsDetail(String productId) {
		WebViewOpenHelper.enterGoodsDetail(mContext, productId,"");
	}
	/**
	 * Pays the prepayment for this order. It builds one OrderParam with the order number, the
	 * creation time as the order time, the current user as payer, payId as payee and the company
	 * id as logistics user, using prepayAmt as both total and amount to pay. The list is
	 * serialized to JSON and sent as orderInfos. This listener implements ResponseListener
	 * directly, so transport errors arrive in onErrorResponse and server failures arrive in
	 * onResponse with isSuccess false.
	 */
	private void payMet(){
		List<OrderParam> params = new ArrayList<>();
		OrderParam orderParam = new OrderParam();
		orderParam.setOrderNo(mOrderDetail.getOrderNo());
		orderParam.setOrderTime(mOrderDetail.getCreateTime());
		orderParam.setPayerUserId(SPreferenceUtils.getInstance().getUserId(""));
		orderParam.setPayeeUserId(payId);
		orderParam.setLogisticsUserId(mOrderDetail.getCompanyId());
		orderParam.setTotalAmt(mOrderDetail.getPrepayAmt());
		orderParam.setPayAmt(mOrderDetail.getPrepayAmt());
		params.add(orderParam);
		String paramResult = GsonUtil.convertToString(params);
		Map< String, String > paramMap = new HashMap< String, String >();
		paramMap.put("orderInfos", paramResult);
		ResponseListener<Object> listener = new ResponseListener<Object>(){
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("请求异常");
			}

			@Override
			public void onResponse(ResultBean<Object> result) {
				if (result.isSuccess()){
					// The returned URL opens in OtherWebViewActivity, with showClose set to false.
					Intent intent = OtherWebViewActivity.newIntent(mContext,result.getUrl(),true, "");
					intent.putExtra("showClose", false);
					startActivity(intent);
				}else{
					showToast("服务器繁忙，请稍后重试");
				}
			}
		};
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(
				URLUtilsV2.URL_V28.GET_PAY_ORDER_URL,paramMap,listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);


	}
	/**
	 * 获取物流信息
	 */
	public void LogisticsInfo(){
		// Fetches logistics for the loaded order. On a non-null result, it opens
		// LogisticsDetailsActivity with the data, the delivery mode and the business id; a null
		// result shows a toast instead. In this class it is reached only from listeners set in
		// bindOrderDetail2UI, so mOrderDetail is already set.
		ResponseListener<LogisticsDetailsInfo> listener = new SimpleResponseListener<LogisticsDetailsInfo>() {
			@Override
			public void onSuccess(LogisticsDetailsInfo data) {
				if(data!=null){
					Intent intent = new Intent(mContext, LogisticsDetailsActivity.class);
					intent.putExtra("info", data);
					intent.putExtra("mode", mOrderDetail.getDistributeMode());
					intent.putExtra("bussId", mOrderDetail.getBusinessId());
					mContext.startActivity(intent);
				}else{
					showToast("物流信息为空");
				}
			}

			@Override
			public void onError(ResultBean msg) {
				showToast("服务器繁忙，请稍后重试");
			}
		};
		String memberId =  SPreferenceUtils.getInstance().getUserId("");
		sendLogistics(mOrderDetail.getOrderNo(),memberId,listener);
	}
	/**
	 * 物流请求
	 * @param orderNumbers
	 * @param memberId
	 * @param resultListener
	 */
	public void sendLogistics(String orderNumbers, String memberId, ResponseListener<LogisticsDetailsInfo> resultListener) {
		// Delegates to ApiOrderImpl, passing TAG along with the request.
		mApiOrder.getLogisticsDetails(orderNumbers,memberId,resultListener,TAG);
	}




	@Override
	public void onStart() {
		// Only calls through to the base class; there is no extra work on start or stop.
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
