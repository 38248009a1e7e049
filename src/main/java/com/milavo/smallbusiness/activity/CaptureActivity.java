/*
 * Scans an order QR code from the camera preview and opens the order confirmation screen. Camera
 * permission is requested on every resume. Once it is granted, the camera opens at once if the
 * preview surface exists, otherwise it waits for surfaceCreated. Each preview frame is decoded
 * with ZXing until one yields text, which is sent with the member id to the scan-detail endpoint.
 * Success and failure both lead to PurchaseOrderActivity and finish this screen. The camera is
 * released on pause, and pending requests are cancelled on destroy.
 */
package com.milavo.smallbusiness.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码：识别相机预览帧中卖家出示的订单二维码（内容为订单号），查询扫码订单详情后进入确认订单页面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

	private static final String TAG = "CaptureActivity";

	private SurfaceView mPreviewView;
	private Camera mCamera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It decides whether onGranted opens
	 * the camera directly or waits for the surface callback.
	 */
	private boolean hasSurface = false;
	/** 已识别出订单号，不再识别之后的预览帧 */
	private boolean isDecoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which reads the flag, so the scanner layout fills the
		// screen without the shared title bar.
		setDefaultActionBarView(false);
		setContentView(R.layout.capture);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	public void initControl() {
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	/**
	 * 先申请相机权限，允许后打开相机；拒绝时提示并关闭
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						SurfaceHolder holder = mPreviewView.getHolder();
						if (hasSurface) {
							openCamera(holder);
						} else {
							// The preview needs a surface, so opening the camera is left to
							// surfaceCreated.
							holder.addCallback(CaptureActivity.this);
						}
					}

					@Override
					public void onDenied(List<String> permissions) {
						showToast(R.string.permission_denied);
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		// Releasing on every pause frees the camera. The next onResume reopens it after the
		// permission check passes again.
		closeCamera();
		if (!hasSurface) {
			// The surface was never created, so the pending callback is removed and cannot open
			// the camera while the screen is paused.
			mPreviewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// Rotates only what is shown on screen; the frame bytes passed to onPreviewFrame keep
			// the sensor orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// Any failure while opening, such as the camera already being in use, shows a message
			// and closes the screen.
			LogUtil.e(TAG, "openCamera: " + e);
			showToast(R.string.open_camera_fail);
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping so that no frame is delivered while the
			// camera is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames keep arriving after a successful decode. The flag is never reset, so one screen
		// sends exactly one order lookup.
		if (isDecoded) {
			return;
		}
		// The preview size gives the width and height needed to interpret the raw frame bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String orderNo = decode(data, size.width, size.height);
		if (!TextUtils.isEmpty(orderNo)) {
			isDecoded = true;
			getScanOrderDetail(orderNo);
		}
	}

	/**
	 * 识别预览帧（YUV 数据，取其亮度）中的二维码，识别不出时返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		// Uses the whole frame as the crop area and reads the first width*height bytes as
		// luminance. For example, a 1280x720 preview yields 921600 luminance bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// Most frames hold no readable code, so a ReaderException is the normal outcome and
			// simply yields null.
			return null;
		}
	}

	/**
	 * 扫码订单详情
	 */
	private void getScanOrderDetail(String orderNo) {
		showProgressDialog(R.string.loading);
		ResponseListener<OrderDetailsInfo> listener = new SimpleResponseListener<OrderDetailsInfo>() {
			@Override
			public void onSuccess(OrderDetailsInfo data) {
				// A successful reply that carries no order is still reported as a failed scan.
				enterPurchaseOrder(data != null ? "success" : "fail", data);
			}

			@Override
			public void onError(ResultBean errorData) {
				enterPurchaseOrder("fail", null);
			}
		};
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		param.put("orderNo", orderNo);
		MapGsonRequest<OrderDetailsInfo> request = new MapGsonRequest<OrderDetailsInfo>(URLUtilsV2.URL_V28.SCAN_DETAILS_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<OrderDetailsInfo>> getTypeToken() {
				return new TypeToken<ResultBean<OrderDetailsInfo>>() {
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * 进入确认订单页面：extra "success" 带上订单，"fail" 为无效的订单
	 */
	private void enterPurchaseOrder(String result, OrderDetailsInfo order) {
		dismissDialog();
		Intent intent = new Intent(mContext, PurchaseOrderActivity.class);
		// The result word is both the extra's key and its value, so the next screen checks which
		// key is present.
		intent.putExtra(result, result);
		// The order is null on every failure path.
		intent.putExtra("com.milavo.smallbusiness.activity.ser", order);
		startActivity(intent);
		// Finishing ends the scanner, and onPause then releases the camera.
		finish();
	}
}
