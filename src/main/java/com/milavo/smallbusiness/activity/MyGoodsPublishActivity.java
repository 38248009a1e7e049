/*
 * Lets the user choose how to ship goods. Two rows open either GoodsSamePublishActivity or
 * DeliverGoodsActivity, and each gets the same order list. The list arrives as a Parcelable extra
 * from the second openActivity overload and is read in iniVar. The first overload sends no list,
 * so mOrderList is then null and null is what gets passed on.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyGoodsPublishActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key used by both openActivity and iniVar; the two must match for the order list
	 * to arrive.
	 */
	private static final String KEY_SELECT_LIST = "key_select_list";

	public static void openActivity(Context context) {
		Intent intent = new Intent(context, MyGoodsPublishActivity.class);
		context.startActivity(intent);
	}

	public static void openActivity(Context context, ArrayList<OrderListInfo> selectList) {
		Intent intent = new Intent(context, MyGoodsPublishActivity.class);
		intent.putParcelableArrayListExtra(KEY_SELECT_LIST, selectList);
		context.startActivity(intent);
	}

	private View llyt_same_line, llyt_main_line;
	private ArrayList<OrderListInfo> mOrderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_goods);
	}

	@Override
	public void iniVar() {
		// getParcelableArrayListExtra returns null when the extra is absent, as it is with the
		// openActivity overload that takes no list.
		mOrderList = getIntent().getParcelableArrayListExtra(KEY_SELECT_LIST);
	}

	@Override
	public void initView() {
		llyt_same_line = findViewById(R.id.llyt_same_line);
		llyt_main_line = findViewById(R.id.llyt_main_line);

		llyt_main_line.setOnClickListener(this);
		llyt_same_line.setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		// The activity is the back button's listener, so its click reaches onClick.
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle("我要发货");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
		MobclickAgent.onPageStart("我要发货"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
		MobclickAgent.onPageEnd("我要发货");
	}

	@Override
	public void onClick(View v) {
		// Branches on the clicked view id. The same mOrderList goes to both destinations, and any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.left_btn: // 返回事件
			finish();
			break;
		case R.id.llyt_same_line:
			GoodsSamePublishActivity.openActivity(mContext, mOrderList);
			break;
		case R.id.llyt_main_line:
			DeliverGoodsActivity.openActivity(mContext, mOrderList);
			break;

		default:
			break;
		}
	}

}
