/*
 * Settings screen that shows the app version and the size of Fresco's main disk cache, and handles
 * taps on its rows in itemOnclick. The fields and row listeners come from the binder through the
 * @BindView and @OnClick annotations, while the BaseActivity hooks fill the version labels and the
 * action bar. Clearing the cache and logging out both go through a MessageDialog whose positive
 * button starts the action and posts a delayed follow-up on a Handler. The cache size is re-read
 * on every onStart and again 500 ms after a clear.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.UpdateManager;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * The OnClickListener interface serves only the action bar's back button; row taps arrive through
 * itemOnclick instead.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Package-private so the binder in the same package can assign these fields and null them on
	 * unbind.
	 */
	@BindView(R.id.caching) TextView tvCaching;
	@BindView(R.id.btn_logout) Button btnLogout;
	@BindView(R.id.version_code) TextView tv_version_code;
	@BindView(R.id.app_version) TextView mTvVersion;
	/**
	 * Created in onCreate and used by the version-update row, so a tap before onCreate has run
	 * would find it null.
	 */
	public UpdateManager mUpdateManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mUpdateManager = new UpdateManager(mContext);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		// Both labels show the same version string: one with a "V" prefix, the other with a
		// Chinese label.
		mTvVersion.setText("V" + AppUtils.getAppVersion(this));
		tv_version_code.setText("软件版本v"+ AppUtils.getAppVersion(this));
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle("设置");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running on each onStart refreshes the size whenever the screen becomes visible again,
		// not only on first creation.
		showCacheSize();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is registered with this listener, so every other id falls through
		// to default.
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * The ids listed here match the eight views the binder wires up, all through debounced
	 * listeners.
	 */
	@OnClick({ R.id.btn_logout, R.id.ll_contact_us, R.id.ll_help,R.id.ll_clear , R.id.ll_legal_statement, R.id.ll_license_agreement,R.id.ll_user_agreement,R.id.ll_version_update})
	public void itemOnclick(View v) {
		switch (v.getId()) {
		case R.id.ll_help:// 帮助中心
				WebViewOpenHelper.enterHelpCenter(mContext);
			break;
		case R.id.ll_contact_us:// 联系我们
			{
				Intent intent = new Intent(this, ContactUsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_legal_statement:// 法律声明
		{
			// Opens a page bundled in the app's assets, titled with the legal_statement string.
			Intent intent_statement  = WebViewActivity.createIntent(mContext, "file:///android_asset/html/legal_statement.html", mContext.getString(R.string.legal_statement));
			startActivity(intent_statement);	
		}
			break;
		case R.id.ll_license_agreement:// 软件许可协议
			WebViewOpenHelper.softwareProtocol(mContext);
			break;
		case R.id.ll_user_agreement://用户协议
			WebViewOpenHelper.userProtocol(mContext);
			break;
		case R.id.ll_clear://清理缓存
			showClearDialog();
			break;
			case R.id.ll_version_update://版本更新
				mUpdateManager.checkUpdate(true);
				break;
			case R.id.btn_logout://退出
				showLogoutDialog();
				break;
		default:
			break;
		}

	}
	
	/**
	 * Integer division runs before Math.round, so fractions are truncated: 500 bytes shows "500B",
	 * 1536 bytes gives 1 and shows "1KB", and 5,000,000 bytes gives 4882 then 4 and shows "4M".
	 * Any non-positive size shows "0M".
	 */
	private void showCacheSize() {
		long cacheSize = Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
		LogUtil.e(TAG, "Fresco cacheSize :" + cacheSize);
		if (cacheSize <= 0) {
			tvCaching.setText("0M");
		} else {
			int cacheSizeTemp1 = Math.round(cacheSize/ 1024);
			int cacheSizeTemp2 = Math.round(cacheSize/ 1024 / 1024);
			// The three branches cover every positive size: below 1 KB, from 1 KB up to below 1
			// MB, and 1 MB or more.
			if (cacheSizeTemp1 < 1) {
				tvCaching.setText(cacheSize + "B");
			}else if (cacheSizeTemp1 >= 1 && (cacheSizeTemp2) < 1) {
				tvCaching.setText(cacheSizeTemp1 + "KB");
			} else if (cacheSizeTemp2  >= 1) {
				tvCaching.setText(cacheSizeTemp2+"M");
			}
		}
	}

	private void showLogoutDialog() {
		String messages = getString(R.string.login_out);
		// An empty title is passed, so the dialog shows only the message text.
		final MessageDialog logoutDialog = new MessageDialog(mContext, "", messages);
		logoutDialog.setButtonListener(new SuperDialog.ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String data) {
				showToast(R.string.logout_success_toast);
				// The Handler is created during a click, so it posts to the main thread's looper.
				// The toast gets one second on screen before the login screen opens, while the
				// dialog closes at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						logout();
					}
				}, 1 * 1000);
				logoutDialog.dismiss();
			}
		});
		logoutDialog.show();
	}

	public void showClearDialog() {
		String messages = getString(R.string.clear_location_data);
		final MessageDialog clearCacheDialog = new MessageDialog(mContext, "", messages);
		clearCacheDialog.setButtonListener(new SuperDialog.ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String data) {
				// Clears Fresco's memory and disk caches together; the size is read again only
				// after 500 ms instead of right away.
				ImagePipeline imagePipeline = Fresco.getImagePipeline();
				imagePipeline.clearCaches();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showCacheSize();
					}
				}, 500);
				clearCacheDialog.dismiss();
			}
		});
		clearCacheDialog.show();
	}

	/**
	 * Opens the login screen and then clears the stored login info; this activity is not finished
	 * here.
	 */
	private void logout() {
		startActivity(new Intent(mContext, LoginActivity.class));
		LoginManager.clearLoginInfo();
		
	}
}
