/*
 * Shows the logged-in member's name and a QR code built from their user id, for a seller to scan.
 * onCreate sends users without a valid login to the login screen and closes; otherwise initView
 * reads the name and id from SPreferenceUtils and draws the code through createQrCode into the
 * ImageView.
 */
package com.milavo.smallbusiness.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.EnumMap;
import java.util.Map;

/**
 * 我的二维码：用会员id生成的身份二维码，供卖家扫描识别
 */
public class MyselfScanActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MyselfScanActivity.class.getSimpleName();
	/** 二维码边长 dp */
	private static final int QR_SIZE_DP = 240;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check runs before setContentView, so an invalid login returns without inflating the
		// layout.
		if (!LoginManager.isLoginValid()) {
			LoginManager.login(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_myself_scan);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(SPreferenceUtils.getInstance().getRealName(""));
		ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
		// Converts the dp side to pixels with the screen density, e.g. 240 dp at density 3.0 gives
		// 720 px.
		int size = (int) (QR_SIZE_DP * getResources().getDisplayMetrics().density);
		ivQrCode.setImageBitmap(createQrCode(SPreferenceUtils.getInstance().getUserId(""), size));
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.my_qr_code);
	}

	/**
	 * 生成二维码图片（黑色模块、白色底）
	 */
	private static Bitmap createQrCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// Explicit UTF-8 lets non-ASCII ids encode; MARGIN 1 keeps only a one-module white border
		// around the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// Width and height are read back from the matrix rather than assumed equal to size.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row: with width 720, module x=5, y=2 lands at index
					// 2*720+5 = 1445.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			LogUtil.e(TAG, "createQrCode: " + e.getMessage());
			// On an encoding failure the error is logged and null is what setImageBitmap receives.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
