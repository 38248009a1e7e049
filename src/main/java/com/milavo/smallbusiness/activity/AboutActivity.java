/*
 * Shows the about screen with the app version, links to the legal texts and a manual update check.
 * Taps on the four rows and on the action-bar back button all go to onClick, which branches on the
 * view id. The update row sets up the Umeng update agent and registers a listener that closes the
 * progress dialog and reports the result, then forces a check. showUpdateDialog builds a custom
 * dialog that installs an already downloaded package or starts the download.
 */
package com.milavo.smallbusiness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvVersion;
	/**
	 * Asset URL of the bundled legal statement page, which onClick opens in WebViewActivity.
	 */
	public static final String PATH_LEGAL_STATEMENT = "file:///android_asset/html/legal_statement.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
		MobclickAgent.onPageStart("关于农商友"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
		MobclickAgent.onPageEnd("关于农商友");
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		// Every row uses this activity as its listener, so all taps are handled by the id branches
		// in onClick.
		findViewById(R.id.ll_legal_statement).setOnClickListener(this);
		findViewById(R.id.ll_license_agreement).setOnClickListener(this);
		findViewById(R.id.ll_user_agreement).setOnClickListener(this);
		findViewById(R.id.ll_version_update).setOnClickListener(this);
		mTvVersion = (TextView) findViewById(R.id.tv_app_version);
		// Puts a literal V in front of whatever AppUtils.getAppVersion returns for this context.
		mTvVersion.setText("V" + AppUtils.getAppVersion(this));
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		// Passing this as the listener sends the back button's click to onClick as well.
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.about);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_legal_statement) {
			Intent intent = WebViewActivity.createIntent(mContext, PATH_LEGAL_STATEMENT,
					mContext.getString(R.string.legal_statement));
			startActivity(intent);
		} else if (v.getId() == R.id.ll_license_agreement) {
			WebViewOpenHelper.softwareProtocol(mContext);
		} else if (v.getId() == R.id.ll_user_agreement) {
			WebViewOpenHelper.userProtocol(mContext);
		} else if (v.getId() == R.id.left_btn) { // 返回事件
			finish();
		} else if (v.getId() == R.id.ll_version_update) { // 检查更新
			// This progress dialog is closed only inside the listener callback, so the check must
			// report back for it to go away.
			showProgressDialog(R.string.get_latest_version_info);
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setDeltaUpdate(false); // 全量下载
			UmengUpdateAgent.setUpdateOnlyWifi(false); // 任何网络状态都可以下载
			UmengUpdateAgent.setUpdateAutoPopup(false); // 手动自己提示升级
			// The listener is registered before forceUpdate so the result of this check reaches
			// it. Status values other than 0 to 3 still close the dialog but show nothing.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					dismissDialog();
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, R.string.update_no_wifi, Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, R.string.update_time_out, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
		}
	}

	public void showUpdateDialog(final UpdateResponse updateResponse) {
		// 获取要嵌入的视图
		View view = LayoutInflater.from(mContext).inflate(R.layout.version_dialog, null);
		// The content view is set after show() so it replaces the view the dialog builds when it
		// is shown.
		final AlertDialog updateAlertDialog = new AlertDialog.Builder(mContext).create();
		updateAlertDialog.show();
		Window window = updateAlertDialog.getWindow();
		window.setContentView(view);
		// 确定按钮的点击事件
		TextView tvSure = (TextView) window.findViewById(R.id.tv_sure);
		TextView tvClose = (TextView) window.findViewById(R.id.tv_close);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Installs a package already downloaded for this response if there is one;
				// otherwise it starts the download instead.
				File file = UmengUpdateAgent.downloadedFile(mContext, updateResponse);
				if (file == null) {
					UmengUpdateAgent.startDownload(mContext, updateResponse);
				} else {
					UmengUpdateAgent.startInstall(mContext, file);
				}
			}
		});

		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveTaskToBack(true);
			}
		});
	}
}
