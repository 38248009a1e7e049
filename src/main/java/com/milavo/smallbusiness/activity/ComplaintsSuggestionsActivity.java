/*
 * Collects a free-text complaint or suggestion and posts it to the complaint endpoint through the
 * shared Volley queue. The submit button is usable only while the trimmed text is non-empty. A tap
 * sends the text with the stored user account and a fixed source label while a progress dialog is
 * shown. A status code of 0 opens a confirmation dialog whose button closes the screen; any other
 * outcome shows a toast. Requests carry TAG so onStop can cancel them, and Umeng page timing runs
 * from onResume to onPause.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.TextDialog;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.SuperDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 投诉建议
 */
public class ComplaintsSuggestionsActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ComplaintsSuggestionsActivity.class.getSimpleName();
	// 建议
	private EditText mEtSuggest;
	// 提交
	private Button mBtCommit;
	/**
	 * Kept as a field so its button callback and onDestroy can reach it.
	 */
	private TextDialog mTextDialog; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints_suggestions);
	}
	
    @Override
    protected void onResume() {
    		super.onResume();
		MobclickAgent.onResume(this);
		// Manual page timing; onPause ends it under the same page name.
		MobclickAgent.onPageStart("投诉建议"); //手动统计页面
                
    }
    
    @Override
    protected void onPause() {
     	super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("投诉建议");
    }

	@Override
	public void iniVar() {

	}

	@Override
	public void initView() {
		mEtSuggest = (EditText) findViewById(R.id.et_suggestions);
		// afterTextChanged dereferences mBtCommit, which is assigned below, so the watcher must
		// not fire before that assignment.
		mEtSuggest.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty; for example "   " keeps the button
				// disabled.
				String txtStr = s.toString().trim();
				mBtCommit.setEnabled(!TextUtils.isEmpty(txtStr));
			}
		});
		mBtCommit = (Button) findViewById(R.id.login_bt_suggestions);
		mBtCommit.setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.complaints_suggestions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.login_bt_suggestions:
			// Trimmed the same way as in the watcher, so the sent text has no leading or trailing
			// blanks.
			String content = mEtSuggest.getText().toString().trim();
			doCommit(content);
			break;
		}
	}

	private void doCommit(String content) {
		// The progress dialog is dismissed in both callbacks, and again in onStop and onDestroy in
		// case no callback runs.
		SweetDialogUtil.getInstance().showProgressDialog(mContext, mContext.getString(R.string.submitting), "");
		Map<String, String> param = new HashMap<>();
		param.put("source", "农商友");
		param.put("content", content);
		// Account of the logged-in user, with the empty string passed to getUserCount as its
		// fallback.
		param.put("member", SPreferenceUtils.getInstance().getUserCount(""));
		ResponseListener<Object> listener = new ResponseListener<Object>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SweetDialogUtil.getInstance().dissmissDialog();
				showToast(R.string.submit_failure);
			}

			@Override
			public void onResponse(ResultBean<Object> result) {
				SweetDialogUtil.getInstance().dissmissDialog();
				// A null result is reported with the same failure toast as a network error.
				if (null != result) {
					// Only status code 0 counts as success. Any other code shows the server's own
					// message.
					if(result.getStatusCode() == 0){
						mTextDialog = new TextDialog(mContext, getString(R.string.submit_suggest_success_message), getString(R.string.determine));
						mTextDialog.setButtonListener(new SuperDialog.ButtonListener() {
							@Override
							public void OnPositiveButtonClickListener(String data) {
								mTextDialog.dismiss();
								finish();
							}
						});
						mTextDialog.show();
					}else {
						showToast(result.getMsg());

					}
				} else {
					showToast(R.string.submit_failure);
				}
			}
		};
		// The anonymous subclass supplies a TypeToken so Gson can parse the generic
		// ResultBean<Object> body, which a plain class literal cannot describe because of type
		// erasure.
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(
				URLUtilsV2.COMPLAINT_ADD_COMPLAINT, param, listener){

			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>(){};
			}
		};
		// TAG lets onStop cancel this request together with any others from this screen.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley does not deliver responses for cancelled requests, so a reply arriving after the
		// screen stops triggers neither callback.
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
		SweetDialogUtil.getInstance().dissmissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SweetDialogUtil.getInstance().dissmissDialog();
		if (mTextDialog != null && mTextDialog.isShowing()) {
			mTextDialog.dismiss();
		}
	}
}
