/*
 * Shows the logistics details of one order: the waybill, the consignee, the driver, the transport
 * progress and the driver's cargo inspection. onCreate reads the order number from the launch
 * intent and fetches a LogisticsDetailsInfo with the stored user id. On success it keeps the
 * result in data and then calls initView and initControl. initView binds every widget but fills
 * them only when data is set, and initControl wires the action bar and a two-item popup menu to
 * onClick.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.LogisticScheduleAdapter;
import com.milavo.smallbusiness.adapter.PictureAdapter;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ActionItem;
import com.milavo.smallbusiness.dto.LogisticsDetailsInfo;
import com.milavo.smallbusiness.fragment.ParcelableParam;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.CustomListView;
import com.milavo.smallbusiness.view.ExpandGridView;
import com.milavo.smallbusiness.view.TitlePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

public class LogisticsDetailsActivity extends BaseActivity implements View.OnClickListener
{
	public static final String EXTRA_KEY_PARAM = "extra_key_param";

	private String TAG = LogisticsDetailsActivity.class.getSimpleName();

	/**
	 * Unpacked from the EXTRA_KEY_PARAM extra in onCreate; the fetch runs only when it is
	 * non-null.
	 */
	private ParcelableParam mParam;

	private TextView waybill_number, distribution_mode, weight, consignee, receiving_land, consignee_phone;
	private SimpleDraweeView mSimpleDraweeView;
	private TextView driver_name, card_phone, driver_callPhone;

	private LogisticScheduleAdapter mLogisticsProgressAdapter;
	private CustomListView mListView;

	private TextView validation_results, tv_inspection_information, inspection_instructions;
	private ExpandGridView mGridView;
	private PictureAdapter mInspectionPhoto;

	private String mode;

	private View ll_cargo_photo, ll_cargo_instruction, ll_cargo_result, ll_inspection_information;

	private ApiOrderImpl mApiOrder = null;
	private TitlePopup titlePopup = null;

	/**
	 * Set by iniVar from the "info" extra or by a successful fetch, and read by initView and the
	 * phone-call click.
	 */
	private LogisticsDetailsInfo data = null;

	/**
	 * Builds the launch intent with both ids packed into one ParcelableParam; the fetch in
	 * onCreate reads only orderNo from it.
	 */
	public static Intent createIntent(final Context context, String orderNo, String businessId)
	{
		ParcelableParam param = new ParcelableParam();
		param.orderNo = orderNo;
		param.businessId = businessId;

		Intent intent = new Intent(context, LogisticsDetailsActivity.class);
		intent.putExtra(EXTRA_KEY_PARAM, param);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_wuliu_detail);
		mParam = getIntent().getParcelableExtra(EXTRA_KEY_PARAM);
		mApiOrder = new ApiOrderImpl();
		// The fetch is skipped when there is no param, and then the screen stays unfilled because
		// nothing else calls initView here.
		if (data == null && mParam != null)
		{
			// TAG goes with the request, and the callbacks run initView before initControl, so
			// titlePopup exists when initControl adds its actions.
			mApiOrder.getLogisticsDetails(mParam.orderNo, SPreferenceUtils.getInstance().getUserId(""),
					new SimpleResponseListener<LogisticsDetailsInfo>()
					{
						@Override
						public void onSuccess(LogisticsDetailsInfo info)
						{
							data = info;
							initView();
							initControl();
						}

						@Override
						public void onError(ResultBean msg)
						{
							// On failure data stays null and no views are bound, so only the
							// message is shown.
							showToast(msg.getMsg());
						}
					}, TAG);
		}
	}

	@Override
	public void iniVar()
	{
		// getSerializableExtra gives null when the key is absent, and intents from createIntent
		// set none of these three keys.
		data = (LogisticsDetailsInfo) getIntent().getSerializableExtra("info");
		bussId = getIntent().getStringExtra("bussId");
		mode = getIntent().getStringExtra("mode");
	}

	/**
	 * Starts as "" but becomes null in iniVar when the "bussId" extra is missing.
	 */
	private String bussId = "";

	@Override
	public void initView()
	{
		waybill_number = (TextView) findViewById(R.id.waybill_number);
		distribution_mode = (TextView) findViewById(R.id.orderdetail_tv_sendtype);
		weight = (TextView) findViewById(R.id.order_logistics_weight);
		consignee = (TextView) findViewById(R.id.orderdetail_tv__deliver_name);
		receiving_land = (TextView) findViewById(R.id.orderdetail_tv__deliver_address);
		consignee_phone = (TextView) findViewById(R.id.orderdetail_tv__deliver_mobile);
		mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.img_flag);
		FrescoHelper.setHierarchy(mContext, mSimpleDraweeView);
		driver_name = (TextView) findViewById(R.id.driver_name);
		card_phone = (TextView) findViewById(R.id.card_phone);
		driver_callPhone = (TextView) findViewById(R.id.make_phone_tv);
		mListView = (CustomListView) findViewById(R.id.wuliu_plan_lv);
		validation_results = (TextView) findViewById(R.id.cargo_result);
		ll_inspection_information = findViewById(R.id.ll_inspection_information);
		tv_inspection_information = (TextView) findViewById(R.id.tv_inspection_information);
		inspection_instructions = (TextView) findViewById(R.id.cargo_instruction);
		ll_cargo_photo = findViewById(R.id.ll_cargo_photo);
		ll_cargo_instruction = findViewById(R.id.ll_cargo_instruction);
		ll_cargo_result = findViewById(R.id.ll_cargo_result);
		mGridView = (ExpandGridView) findViewById(R.id.cargo_photo_gv);
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLogisticsProgressAdapter = new LogisticScheduleAdapter(mContext);
		if (data == null)
		{
			return; // createIntent 只带订单号：物流详情在 onCreate 里取到后再填
		}
		// Reverses the server's list in place, so each call to initView with the same data flips
		// the order again.
		Collections.reverse(data.getOrderInfoTransList());
		mInspectionPhoto = new PictureAdapter(mContext);

		mListView.setAdapter(mLogisticsProgressAdapter);
		mGridView.setAdapter(mInspectionPhoto);
		waybill_number.setText(data.getOrderNo());
		distribution_mode.setText("配送方式: 平台配送");
		consignee.setText("收货人: " + data.getShipperName());
		receiving_land.setText("收货地: " + data.getE_detail() + data.getE_detailed_address());
		consignee_phone.setText(data.getShipperMobile());
		weight.setText("重量:" + data.getTotalWeight() + "吨");
		FrescoHelper.bindImage(mSimpleDraweeView, data.getIconUrl());
		driver_name.setText(data.getDriverName());
		card_phone.setText(data.getDriverMobile());

		// With no inspection block, the whole inspection section is hidden; with one, each of its
		// rows is shown only if its own value is present.
		if (data.getSourceExamineDTO() != null)
		{
			tv_inspection_information.setVisibility(View.VISIBLE);
			if (data.getSourceExamineDTO().getStatusVar() != null)
			{
				ll_cargo_result.setVisibility(View.VISIBLE);
				validation_results.setText(data.getSourceExamineDTO().getStatusVar());
			}
			// The photo row stays as laid out unless the list has at least one URL.
			if (!ListUtils.isEmpty(data.getSourceExamineDTO().getImageUrlList()))
			{
				ll_cargo_photo.setVisibility(View.VISIBLE);
				mInspectionPhoto.setData(data.getSourceExamineDTO().getImageUrlList());
			}
			if (data.getSourceExamineDTO().getDescription() != null)
			{
				inspection_instructions.setText(data.getSourceExamineDTO().getDescription());
			}
			else
			{
				// A null description gets this fixed text instead of an empty row.
				inspection_instructions.setText("司机什么都没有写");
			}
		}
		else
		{
			ll_inspection_information.setVisibility(View.GONE);
		}
		mLogisticsProgressAdapter.setData(data.getOrderInfoTransList());
		// The call listener is attached only after data is set, so the make_phone_tv case in
		// onClick never sees a null data.
		driver_callPhone.setOnClickListener(this);
	}

	@Override
	public void initControl()
	{
		ActionBarView actionBarView = getActionBarView();
		// Both buttons pass this activity as listener; onClick tells them apart by the ids
		// left_btn and right_btn.
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.logistics_details_title);
		actionBarView.setRightBtn(R.drawable.icon_title_more, R.string.tab_more, this);

		// Each call appends two more items, so initControl is meant to run once per loaded screen;
		// positions 0 and 1 below rely on this order.
		titlePopup.addAction(new ActionItem(this, R.string.home_title));
		titlePopup.addAction(new ActionItem(this, R.string.proposal));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener()
		{
			@Override
			public void onItemClick(ActionItem item, int position)
			{
				if (position == 0)
				{
					// 首页
					Intent intent_fragment = new Intent(mContext, MainActivity.class);
					// The "recommend" extra is passed to MainActivity under the same key and
					// value.
					intent_fragment.putExtra("recommend", "recommend");
					startActivity(intent_fragment);
				}
				else if (position == 1)
				{
					// 意见反馈
					startActivity(new Intent(mContext, ComplaintsSuggestionsActivity.class));
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The popup is anchored to the tapped right button.
			titlePopup.show(v);
			break;
		case R.id.make_phone_tv:
			// Dials the driver's mobile from data; the other arguments are fixed values passed as
			// they stand to AppUtils.callPhone.
			AppUtils.callPhone(mContext, data.getDriverMobile(), "PTPSWLXQ", "", "6", data.getDriverMobile());
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng session and page tracking are paired: onResume starts the named page and onPause
		// ends it under the same name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("订单物流详情");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("订单物流详情");
	}
}
