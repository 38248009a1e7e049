/*
 * Shows a customer service phone entry. Tapping it passes the number from string resources to
 * AppUtils.actionCallPhone; the title bar back button closes the screen.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 联系我们：客服电话，点击拨打
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		findViewById(R.id.ll_service_phone).setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.contact_us_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ll_service_phone:
			// The number comes from resources, so changing it needs no code change.
			AppUtils.actionCallPhone(mContext, getString(R.string.customer_service_phone));
			break;
		}
	}
}
