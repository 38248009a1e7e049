/*
 * Turns an image file into in-memory JPEG bytes. A bounds-only decode reads the size, a
 * power-of-two sample size is chosen from it, then the scaled bitmap is decoded and compressed at
 * quality 80.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class GraphicUtils {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * 把图片文件缩小（长边不超过 1280）并压缩成 JPEG，返回其数据流；无法解码时返回 null
	 */
	public static InputStream getImageFileInputStream(Context context, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Doubles until the long side divided by it is at most 1280. Example 4000 px: 4000, then
		// 2000, then 1000, so sampleSize ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		// The bytes are already copied into the output stream, so the bitmap's pixels can be
		// released before returning.
		bitmap.recycle();
		return new ByteArrayInputStream(out.toByteArray());
	}
}
