/*
 * Opens a URL in a WebView under the app's action bar. Callers build the launch intent with
 * newIntent or openActivity; iniVar reads its three extras, initView sets up and loads the page,
 * and initControl sets the back button, title and optional close button. Back presses walk the
 * page history before leaving the screen.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 打开H5页面（账单、消息、运单、帮助、协议、支付收银台等）
 */
public class OtherWebViewActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SHOW_CLOSE = "showClose";

	private WebView mWebView;
	private String mUrl;
	private String mTitle;
	private boolean isShowClose;

	/**
	 * @param showClose 标题栏右侧是否显示“关闭”
	 * @param title     标题，为空时显示网页的标题
	 */
	public static Intent newIntent(Context context, String url, boolean showClose, String title) {
		Intent intent = new Intent(context, OtherWebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_SHOW_CLOSE, showClose);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}

	public static void openActivity(Context context, String url, boolean showClose, String title) {
		context.startActivity(newIntent(context, url, showClose, title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}

	@Override
	public void iniVar() {
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing showClose extra defaults to true, so the close button appears.
		isShowClose = getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE, true);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's title replaces the bar title only when no title was passed in.
				if (TextUtils.isEmpty(mTitle)) {
					getActionBarView().setTitle(title);
				}
			}
		});
		// Needs mUrl from iniVar, so iniVar has to run before initView.
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		// A null title is shown as empty until onReceivedTitle fills it in.
		actionBarView.setTitle(mTitle == null ? "" : mTitle);
		if (isShowClose) {
			actionBarView.setRightBtn(0, R.string.close, this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			// The back button goes through onBackPressed, so it also steps back in page history;
			// the close button finishes directly.
			onBackPressed();
		} else if (v.getId() == R.id.right_btn) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
