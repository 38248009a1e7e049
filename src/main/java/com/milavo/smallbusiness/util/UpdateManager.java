/*
 * Checks the server for a newer app version and, when one exists, shows a notice dialog. A forced
 * update shows only the confirm button; an optional one can be dismissed and remembered as
 * ignored. Confirming asks for storage permission, downloads the APK on a worker thread into
 * external storage and reports progress through a Handler. When the download finishes, the system
 * installer is opened on the file. The versionInfo and isShow fields are shared across these
 * steps: versionInfo must be stored by a successful check first, and isShow blocks a new check
 * while a prompt or download is active.
 */
package com.milavo.smallbusiness.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.VersionInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** 
 * Title: 应用程序更新工具包
 */
public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOADING = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_ERROR = 3;
	/* 更新进度条 */
	private ProgressBar mProgressBar;
	/**
	 * The progress dialog from showDownloadDialog; the handler dismisses it when the download
	 * finishes or fails.
	 */
	private Dialog mDownloadDialog;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int mProgress;
	/* 是否本次取消更新 */
	private boolean mIsCancel = false;
	/* 上下文 */
	private Context mContext;
	
	/**
	 * Set when the notice dialog appears. It is cleared on cancel, on download cancel and when the
	 * download thread ends, so checkUpdate cannot stack a second prompt.
	 */
	private boolean isShow;
	
	private Toast mToast;
	
	/**
	 * Latest server response. The dialogs, download and install all read it, so they only run
	 * after onSuccess has stored a non-null value.
	 */
	private VersionInfo versionInfo;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		checkUpdate(false);
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate(final boolean isActive) {
		// A prompt or download is already in progress, so no new request is sent.
		if (isShow) return;
		String versionName ="";

		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.d("Version Update", "获取版本信息的参数错误：" + e.getMessage());
			// Without the local version name no request is made at all.
			return;
		}

		ResponseListener<VersionInfo> versionListener = new SimpleResponseListener<VersionInfo>() {
			@Override
			public void onSuccess(VersionInfo data) {
				versionInfo = data;
				if (null == versionInfo) return;
				
				if (isUpdate()) {
					if (isNeedForceUpdate()) {
						showNoticeDialog(true);
					} else if (isActive || !SPreferenceUtils.getInstance().getBoolean("ignore_v" + versionInfo.getNewApp().getNum())) {
						showNoticeDialog(false);
					}
				}
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
			}
		};
		
		// Sends the local version name; the reply arrives in versionListener.
		new ApiUserImpl().updateApp("1", versionName, versionListener);
	}

	/**
	 * 检查是否需要更新
	 */
	protected boolean isUpdate() {
		// Exact, case-sensitive match on the server's update field.
		return versionInfo.getUpdate().equals("yes");
	}

	/**
	 * 检测版本号是否满足强制升级要求
	 */
	protected boolean isNeedForceUpdate() {
		String serverVersionHeroCode, localVersionHeroCode = null;
		try {
			localVersionHeroCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String[] localVersion = localVersionHeroCode.split("[.]");
		serverVersionHeroCode = versionInfo.getLastNeedenForceAppVersion();
		String[] currentVersion = serverVersionHeroCode.split("[.]");
		// Only the first three dot-separated parts are compared. Any extra parts are ignored, and
		// fewer than three counts as no forced update.
		if (localVersion.length < 3 || currentVersion.length < 3)  {
			LogUtil.d("Version Update", "版本信息不符合x.x.x的约定");
			return false;
		}
		
		try {
			// Compares part by part until one differs. For local 1.2.3 against force 1.3.0, the
			// first parts are equal, then 2 < 3 gives true. Equal versions fall through and return
			// false.
			for (int i=0; i<3; i++) {
				int local = Integer.parseInt(localVersion[i]);
				int current = Integer.parseInt(currentVersion[i]);
				if (local < current) return true;
				// 高位已大于强制版本时无需再比较低位
				if (local > current) return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			LogUtil.d("Version Update", "版本信息不符合x.x.x中x必须为数字的约定");
			return false;
		}
		return false;
	}
	
	private final String SPLIT_STR = "；";
	private final String WARN_ICON = "• ";
	/**
	 * 显示软件更新对话框
	 */
	protected void showNoticeDialog(boolean isForceUpdate) {
		// The dialog is shown before its window content is replaced by the custom layout. Because
		// it is not cancelable, only its buttons can close it.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.update_dialog);
		TextView updateDescTv = (TextView) window.findViewById(R.id.umeng_update_content);
		updateDescTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		StringBuilder updateDescSb = new StringBuilder("v").append(versionInfo.getNewApp().getNum()).append("更新内容:\r\n");
		// Remarks are split on the full-width semicolon and numbered. For "A；B" the text becomes
		// "• 1、A" and "• 2、B", each on its own line.
		String[] updateDescs = versionInfo.getNewApp().getRemark().split(SPLIT_STR);
		for (int i=0; i<updateDescs.length; i++) updateDescSb.append(WARN_ICON).append(i+1).append("、").append(updateDescs[i]).append("\r\n");
		String updateDescStr = updateDescSb.toString();
		// Every bullet marker in the text is coloured.
		Spannable spannable = ListUtils.setTextColorForAllKeyword(mContext, updateDescStr, WARN_ICON, R.color.color_ff6c00);
		updateDescTv.setText(spannable);
		Button cancelBt = (Button) window.findViewById(R.id.umeng_update_id_cancel);
		View splitBt = window.findViewById(R.id.umeng_update_id_split);
		Button confirmBt = (Button) window.findViewById(R.id.umeng_update_id_ok);
		// A forced update hides cancel and its separator, leaving confirm as the only way out.
		if (isForceUpdate) {
			cancelBt.setVisibility(View.GONE);
			splitBt.setVisibility(View.GONE);
		} else {
			cancelBt.setVisibility(View.VISIBLE);
			splitBt.setVisibility(View.VISIBLE);
		}
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records this version as ignored, so later automatic checks skip it and only a
				// user-started check shows it again.
				SPreferenceUtils.getInstance().setBoolean("ignore_v" + versionInfo.getNewApp().getNum());
				alertDialog.dismiss();
				isShow =false;
			}
		});

		confirmBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// isShow stays true through the download; the download thread clears it.
				showDownloadDialog(isForceUpdate); // 显示下载对话框
			}
		});
		isShow =true;

	}

	/**
	 * 显示正在下载的进度条对话框
	 */
	protected void showDownloadDialog(boolean isForceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载中");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.dialog_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.id_progress);
		builder.setView(v);
		// The cancel button exists only for optional updates. It sets mIsCancel, which the
		// download loop checks before each read.
		if (!isForceUpdate) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isShow =false;
					mIsCancel = true;
				}
			});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();

		// The download starts only from onGranted.
		Acp.getInstance(mContext).request(new AcpOptions.Builder()
				.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setDeniedMessage("您拒绝权限申请，此功能将不能正常使用，您可以去设置页面重新授权,否则将无法正常升级新版本！")
				.build(), new AcpListener() {
			@Override
			public void onGranted() {
				downloadAPK();
			}

			@Override
			public void onDenied(List<String> permissions) {
				showToast(permissions.toString() + AppUtils.getString(R.string.permission_denied));
				ToastUtil.showCenterShortToast(mContext,permissions.toString()+"权限拒绝");
			}
		});

	}

	/**
	 * 下载APK文件
	 */
	private void downloadAPK() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 判断SD卡是否已挂载
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String sdPath = Environment.getExternalStorageDirectory() + "/";
						// The APK is saved under a folder at the external storage root. The file
						// is named by the version number, with no extension.
						mSavePath = sdPath + "jikedownload";
						File dir = new File(mSavePath);
						if (!dir.exists()) dir.mkdir(); // 判断目录是否存在
				        URL url = new URL(versionInfo.getNewApp().getApkAddress());
				        // 创建连接
				        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				        conn.connect();
				        
				        InputStream is = conn.getInputStream();
				        int length = conn.getContentLength();
				        
				        File apkFile = new File(mSavePath, versionInfo.getNewApp().getNum());
				        // 创建输出流
				        FileOutputStream fos = new FileOutputStream(apkFile);
				        int count = 0;
				        byte[] buffer = new byte[1024];
				        // Progress is bytes read over content length times 100: 512000 of 1024000
				        // bytes gives 50. A read of -1 marks the end and sends DOWNLOAD_FINISH.
				        while (!mIsCancel) {
				        	int numread = is.read(buffer);
				        	count += numread;
				        	mProgress = (int) (((float) count / length) * 100);
				        	// 更新进度
				        	mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);
				        	if(numread < 0){
				        		// 下载完成
				        		mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				        		break;
				        	}
				        	fos.write(buffer, 0, numread);
				        }
				        fos.close();
				        is.close();
						
					} else {
						mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				} finally {
					// Runs after success, cancel or error, so a later checkUpdate is allowed
					// again.
					isShow =false;
				}
			}
		}).start();
	}

	/**
	 * A Handler made with the no-argument constructor is bound to the looper of the thread that
	 * creates this object, so its views are touched on that thread.
	 */
	private Handler mUpdateProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOADING:
					// 设置进度条位置
					mProgressBar.setProgress(mProgress);
					break;
				case DOWNLOAD_FINISH:
					mDownloadDialog.dismiss(); // 取消下载对话框显示
					// The file path comes from mSavePath, which the download thread set.
					installAPK(); // 安装文件
					break;
				case DOWNLOAD_ERROR:
					mDownloadDialog.dismiss(); // 取消下载对话框显示
					showToast("下载失败，请稍后重试");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	protected void installAPK() {
		File apkFile = new File(mSavePath, versionInfo.getNewApp().getNum());
		// If the file is missing, nothing happens.
		if (!apkFile.exists()) return;
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type lets the system installer open the APK.
		Uri uri = Uri.parse("file://" + apkFile.toString());
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}

	/**
	 * Takes the message text itself and reuses the previous toast through mToast.
	 */
	protected void showToast(String resId) {
		Toast toast = ToastUtil.createCustomLayout(mContext, resId);
		mToast = ToastUtil.show(mToast, toast);
	}
}
