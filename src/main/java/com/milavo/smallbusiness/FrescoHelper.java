/*
 * Helpers for Fresco drawee views. They build local file or resource URI strings, give a view one
 * drawable for both placeholder and failure, and bind an address that may be null or empty.
 */
package com.milavo.smallbusiness;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco 图片加载辅助类
 */
public class FrescoHelper {

	/**
	 * 本地图片的 uri 前缀：FILE.wrap("/sdcard/a.jpg") = "file:///sdcard/a.jpg"，RES.wrap("/" + 资源id) = "res:///资源id"
	 */
	public enum Scheme {
		FILE("file://"), RES("res://");

		private String prefix;

		Scheme(String prefix) {
			this.prefix = prefix;
		}

		public String wrap(String path) {
			return prefix + path;
		}
	}

	/**
	 * 设置默认图与加载失败图
	 */
	public static void setHierarchy(Context context, SimpleDraweeView view) {
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
				.setPlaceholderImage(R.drawable.icon_image_default)
				.setFailureImage(R.drawable.icon_image_default)
				.build();
		view.setHierarchy(hierarchy);
	}

	/**
	 * 显示网络图片，地址为空时显示默认图（地址也可为适配器 getItem 返回的字符串）
	 */
	public static void bindImage(SimpleDraweeView view, Object url) {
		// Accepts any object, such as an adapter item, and uses its toString. A null or empty
		// result becomes a null Uri instead of being parsed, so the view shows its placeholder.
		String uri = url == null ? null : url.toString();
		view.setImageURI(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
	}
}
