/*
 * Drives the payment-voucher flow against TestServer, starting from OrderSuccessActivity. Its
 * upload button leads to UploadImageActivity and its enter-number button leads to
 * InputVoucherNumberActivity. On the picture path, the grid is filled once from a gallery result
 * and once from a camera result, then submitted. The test then waits until the stored order's
 * status becomes "11" and payImage holds both image URLs. On the reference path, a number is typed
 * and submitted, and the test checks status and statementId in the store. It then follows the
 * confirmation dialog to the order list.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.OrderDetailsActivityTest.order;
import static com.milavo.smallbusiness.activity.OrderDetailsActivityTest.status;
import static com.milavo.smallbusiness.activity.ShoppingCartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.selectimage.ImageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import server.Member;

/** A payment voucher: pictures picked or taken and uploaded to confirm payment, or a POS reference entered. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest {

	/** OrderSuccessActivity of a POS-paid order: its button opens the next screen, built here. */
	private static <T extends Activity> T fromOrderSuccess(JsonObject order, int button, Class<T> next) {
		// Only the order number comes from the order; the other two constructor arguments are
		// fixed strings.
		Intent intent = new Intent().putExtra("param",
				new OrderSuccessActivity.ParcelableParam(order.get("orderNo").getAsString(), "1", "0"));
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, intent).setup().get();
		success.findViewById(button).performClick();
		// The intent OrderSuccessActivity started is replayed into a new activity of the requested
		// class, so the returned screen gets exactly the extras the button put on it.
		return Robolectric.buildActivity(next, shadowOf(success).getNextStartedActivity()).setup().get();
	}

	@Test
	public void uploadsAPickedPictureToConfirmPaymentOrTakesAPosReference() throws Exception {
		Member me = TestServer.login();
		JsonObject byPicture = order(me, "2");
		UploadImageActivity upload = fromOrderSuccess(byPicture, R.id.bt_upload, UploadImageActivity.class);
		// Submitting before any picture is chosen only produces the 请先选择图片 toast.
		upload.findViewById(R.id.rl_bottom).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) upload.findViewById(R.id.gridView);
		// The first grid cell opens a chooser dialog, and its gallery entry must start
		// ImageSelectActivity, checked by class name.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
		// 图库在设备上：像 ImageSelectActivity 那样交回所选图片的路径
		File picture = new File(upload.getCacheDir(), "voucher.jpg");
		// A real 40×30 JPEG is written to the cache dir so the path handed back points to an
		// actual image file.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(ImageSelectActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture.getPath()))));
		// Each accepted picture adds one grid cell: the count becomes 2 after the gallery result
		// and 3 after the camera one.
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 2);
		// 相机也是设备：一个相机应用把拍的照片写进 EXTRA_OUTPUT 的文件
		ComponentName cameraApp = new ComponentName("camera", "camera.TakePhoto");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		// The capture intent needs an activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT
		// category; this fake component and its filter give the package manager a match.
		shadowOf(upload.getPackageManager()).addActivityIfNotPresent(cameraApp);
		shadowOf(upload.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_take_photo).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivity();
		// The test plays the camera app: it copies the JPEG to the file behind EXTRA_OUTPUT and
		// returns RESULT_OK with no data, as the photo is read from that file.
		Files.copy(picture.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 3);
		// Submitting uploads both pictures, and the wait ends once the store marks the order "11".
		upload.findViewById(R.id.rl_bottom).performClick();
		TestServer.waitFor(() -> "11".equals(status(byPicture)));
		// Store-held JSON is read under the store's lock, as every other store check in these
		// tests does.
		synchronized (TestServer.store()) {
			// payImage holds two URLs joined by a comma, in grid order: the gallery file keeps its
			// voucher name with digits added, and the camera file only has to end in .jpg.
			assertTrue(byPicture.get("payImage").getAsString().matches("http://.*/upload/voucher\\d+\\.jpg,http://.*\\.jpg"));
		}
		assertEquals("上传成功", text(grid.getAdapter().getView(0, null, grid), R.id.tv_state));

		// A second order of the same kind takes the reference path instead of pictures.
		JsonObject byPos = order(me, "2");
		InputVoucherNumberActivity input = fromOrderSuccess(byPos, R.id.bt_enter_number, InputVoucherNumberActivity.class);
		((EditText) input.findViewById(R.id.et_order_verify)).setText("POS20240601001");
		input.findViewById(R.id.order_next).performClick();
		// After settle() the stored order must already carry status "11" and the typed reference
		// as statementId, with no polling.
		TestServer.settle();
		assertEquals("11", status(byPos));
		synchronized (TestServer.store()) {
			assertEquals("POS20240601001", byPos.get("statementId").getAsString());
		}
		// Confirming the success dialog must open OrderInfoActivity with flag 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Intent orders = shadowOf(input).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("flag", 0));
	}
}
