/*
 * Shares an app link through the system share sheet. When the login is valid, it also reports the
 * share to the server with the stored user details. That report is fire-and-forget: its outcome is
 * only logged and never shown to the user.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 分享农商友：系统分享，登录时记录分享（appShare/add）
 */
public class MoreShareActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MoreShareActivity.class.getSimpleName();
	/** 分享终端：APP */
	private static final String SHARE_CLIENT_APP = "3";
	/** 分享动作：分享 */
	private static final String SHARE_ACTION_SHARE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_share);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.more_share);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_share:
			share(URIUtils.BASE_REQUEST_HOST_H5);
			break;
		}
	}

	private void share(String shareUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The link is inserted as the argument of the share_app_text format string.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, shareUrl));
		// createChooser shows the app picker every time instead of using a remembered default.
		startActivity(Intent.createChooser(intent, getString(R.string.more_share)));
		// The report is sent as soon as the chooser opens, whether or not the user completes a
		// share, because the chooser returns no result here.
		if (LoginManager.isLoginValid()) {
			SPreferenceUtils sp = SPreferenceUtils.getInstance();
			// Sends the stored user id, real name, account, bill account and market id, together
			// with the app client and share action codes and the shared link.
			new ApiUserImpl().actionShare(sp.getUserId(""), sp.getRealName(""), sp.getUserCount(""),
					sp.getBill_account(""), sp.getMarketId(), SHARE_CLIENT_APP, SHARE_ACTION_SHARE, null, null,
					shareUrl, new SimpleResponseListener<Object>() {
						@Override
						public void onSuccess(Object data) {
							LogUtil.d(TAG, "share recorded");
						}

						@Override
						public void onError(ResultBean msg) {
							LogUtil.d(TAG, msg.getMsg());
						}
					}, TAG);
		}
	}
}
