/*
 * Runs the QR scan flow end to end. A seller's order goes into the test store, then the capture
 * screen is built and its camera permission answered. The preview surface is created by hand, and
 * a camera frame that holds a QR code of the order number is fed in. The screen then starts the
 * purchase order screen with a success or fail extra. The confirm helper builds that screen and
 * taps its confirm button, and the test then reads the order status from the store. The helpers
 * read the screen's mCamera field by name, so they depend on that field existing.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** 卖家给这个买家开的单（待确认），如卖家的二维码所示 */
	private static JsonObject sellerOrder(Member buyer) {
		// The number is "SM" plus the member id, so each logged-in member gets a distinct order
		// number; the JSON text uses single quotes and bare keys, which Gson's parseString
		// accepts.
		String orderNo = "SM" + buyer.memberId;
		JsonObject order = JsonParser.parseString("{orderNo: '" + orderNo + "', memberId: '" + buyer.memberId
				+ "', businessId: '2002', shopName: '鲜果汇水果行', mobile: '13912340002', orderStatus: '0',"
				+ " statusWord: '待确认', orderAmount: 136, payAmount: 136, activityIntegral: '', productDetails: [{orderNo: '"
				+ orderNo + "', productId: '3005', productName: '赣南脐橙', imageUrl: '', unitName: '箱',"
				+ " formattedPrice: '68.00', price: 68, purQuantity: 2, needToPayAmount: 136}]}").getAsJsonObject();
		// The order is added under the store's lock, the same lock the test holds when it later
		// reads orderStatus.
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
		return order;
	}

	/** 扫码页面打开相机，预览帧里是 text 的二维码；返回它接着打开的页面 */
	private static Intent scan(Intent capture, String text) throws WriterException {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		// Permission granted in an earlier scan stays on the application, so only a screen still
		// waiting for its request needs an answer.
		if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			answerCameraRequest(activity, PackageManager.PERMISSION_GRANTED);
		}
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Robolectric never creates the surface by itself, so each registered callback is told
		// directly; before this, answerCameraRequest finds mCamera still null.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Drawing the code at the preview size maps the code's grid onto the frame pixel for
		// pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// width*height*3/2 is the size of a YUV 4:2:0 frame, e.g. 640x480 gives 307200 luminance
		// bytes plus 153600 chroma bytes; only the luminance plane is filled and the chroma bytes
		// stay 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			// i % width is the pixel's column and i / width its row; dark modules become 0 and
			// light ones 255.
			frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The decode result leads to a server lookup, so the test polls until the screen has
		// started its next activity and only then takes it.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 用户回答页面对相机权限的询问：“允许”或“拒绝” */
	private static void answerCameraRequest(CaptureActivity activity, int answer) {
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The permission prompt is also recorded as a started activity; taking it here keeps later
		// getNextStartedActivity calls on the screen's own starts.
		shadowOf(activity).getNextStartedActivity(); // 系统的询问窗口
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
		assertNull(ReflectionHelpers.getField(activity, "mCamera"));
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// On "allow" the permission is also granted on the application, so checkSelfPermission
			// agrees with the answer given to the callback.
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		}
		// The answer goes back with the request's own code and permission array, as the system
		// would send it.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { answer });
	}

	private static PurchaseOrderActivity confirm(Intent found) {
		PurchaseOrderActivity purchase = Robolectric.buildActivity(PurchaseOrderActivity.class, found).setup().get();
		purchase.findViewById(R.id.purchase_sure_sell).performClick();
		return purchase;
	}

	@Test
	public void theSellersOrderCodeScannedFromHomeIsShownAndConfirmed() throws WriterException {
		JsonObject order = sellerOrder(TestServer.login());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_qrcode).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		Intent found = scan(capture, order.get("orderNo").getAsString());
		// A scan that finds an order of the current member starts the next screen with "success"
		// under the success key.
		assertEquals("success", found.getStringExtra("success"));

		PurchaseOrderActivity purchase = confirm(found);
		assertEquals("鲜果汇水果行", ((TextView) purchase.findViewById(R.id.purchase_store_name)).getText().toString());
		assertEquals("¥136.00", ((TextView) purchase.findViewById(R.id.order_price_value)).getText().toString());
		TestServer.waitFor(() -> purchase.findViewById(R.id.purchase_success).getVisibility() == View.VISIBLE);
		synchronized (TestServer.store()) {
			// Confirming moved the stored order from "0" (待确认) to "1".
			assertEquals("1", order.get("orderStatus").getAsString());
		}
	}

	@Test
	public void aConfirmedOrderAnswersAsConfirmedAndACodeOfNoOrderOfMineFails() throws WriterException {
		Member buyer = TestServer.login();
		JsonObject order = sellerOrder(buyer);
		Intent capture = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		Intent found = scan(capture, order.get("orderNo").getAsString());
		PurchaseOrderActivity first = confirm(found);
		TestServer.waitFor(() -> first.findViewById(R.id.purchase_success).getVisibility() == View.VISIBLE);
		// A second confirm with the same intent gets an already-confirmed reply: a toast, and the
		// success view stays hidden.
		PurchaseOrderActivity second = confirm(found);
		TestServer.waitFor(() -> "此订单已确认".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, second.findViewById(R.id.purchase_success).getVisibility());

		// Logging in again makes a different member current, so the same order number no longer
		// belongs to them and the scan returns the fail extra.
		TestServer.login();
		Intent fail = scan(capture, order.get("orderNo").getAsString());
		assertEquals("fail", fail.getStringExtra("fail"));
		PurchaseOrderActivity failed = Robolectric.buildActivity(PurchaseOrderActivity.class, fail).setup().get();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.purchase_fail).getVisibility());
	}

	@Test
	public void refusingTheCameraOpensNoCameraAndClosesTheScreen() {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		answerCameraRequest(activity, PackageManager.PERMISSION_DENIED);
		assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// After a refusal the preview surface has no callbacks registered and no camera is opened.
		assertTrue(shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks().isEmpty());
		assertNull(ReflectionHelpers.getField(activity, "mCamera"));
	}
}
