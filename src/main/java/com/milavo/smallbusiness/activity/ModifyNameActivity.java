/*
 * Edits the user's real name. The field starts with the stored name. The save button sends the
 * trimmed name with the stored user id and token, and only a successful reply updates the local
 * name, sets RESULT_OK and closes the screen. The request is tagged so it is cancelled when the
 * screen is destroyed.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 修改姓名：保存成功后写入本地的真实姓名，返回 RESULT_OK（调用方重新读取 SPreferenceUtils.getRealName）
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ModifyNameActivity.class.getSimpleName();

	private EditText et_name;
	private ApiUserImpl mApiUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
	}

	@Override
	public void iniVar() {
		mApiUser = new ApiUserImpl();
	}

	@Override
	public void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		String name = SPreferenceUtils.getInstance().getRealName("");
		et_name.setText(name);
		// Puts the cursor after the prefilled name.
		et_name.setSelection(name.length());
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.modify_name);
		actionBarView.setRightBtn(0, R.string.save, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			saveName();
			break;
		default:
			break;
		}
	}

	private void saveName() {
		final String name = et_name.getText().toString().trim();
		// A name made only of spaces trims to empty and is rejected before any request is sent.
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.hint_input_real_name);
			return;
		}
		showProgressDialog(R.string.loading);
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		mApiUser.updateUserName(name, sp.getUserId(""), sp.getUserToken(""), new SimpleResponseListener<Object>() {
			@Override
			public void onSuccess(Object data) {
				dismissDialog();
				// The local copy changes only after the server accepts the name, so a failed
				// request leaves the stored name as it was.
				SPreferenceUtils.getInstance().setRealName(name);
				showToast(R.string.modify_name_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(ResultBean errorData) {
				dismissDialog();
				showToast(errorData.getMsg());
			}
		}, TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still attached to the window. Cancelling by tag keeps a late reply
		// from calling finish or showing toasts after destruction.
		dismissDialog();
		mApiUser.cancelRequest(TAG);
	}
}
