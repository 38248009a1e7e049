/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (the update service's answer, handed on
 * in Intents). a(Context, boolean) keeps the SDK's obfuscated name: it gives the text of the update dialog.
 */
package com.umeng.update;

import android.content.Context;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public String a(Context context, boolean downloaded) {
		return downloaded ? "新版本已下载，是否安装？" : "发现新版本，是否更新？";
	}
}
