/*
 * Shows the pay-password screen, where one button opens UpdateTradePwdActivity and the back button
 * finishes. iniVar copies the "forget" extra into the static value field.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.ActionBarView;

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button btnPwd;
	public static final String Update = "UPDATE_PWD";
	
	/**
	 * Static, so it is shared by all instances and visible to other classes. iniVar overwrites it
	 * each time it runs.
	 */
	public static String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_set_pwd);

	}

	@Override
	public void iniVar() {
		if (null != getIntent()) {
			// Reads the extra twice and stores "" when it is absent, so value is never null after
			// this.
			value = getIntent().getStringExtra("forget") == null ? "" : getIntent().getStringExtra("forget");
		}
	}

	@Override
	public void initView() {
		btnPwd = (Button) findViewById(R.id.btn_update_pwd);
		btnPwd.setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.set_pay_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_update_pwd:
			Intent intent = UpdateTradePwdActivity.createUpdateIntent(mContext,  null);
			startActivity(intent);
			break;

		}

	}

}
