/*
 * Lets the logged-in member add a bank card in two network steps. Every edit of the card number
 * clears the bank found earlier. Once the trimmed number is long enough, the bank for that number
 * is queried, and the reply is kept in mBankInfo only if the field still holds the same number.
 * The add button needs both a long enough number and a found bank, then submits the card with that
 * bank's name and card type. On success the returned card is posted on the event bus, RESULT_OK is
 * set and the screen closes.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.HashMap;

/**
 * 添加银行卡：输入卡号后按卡号查出开户行，确认后添加；添加成功后通过总线通知银行卡列表刷新
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AddBankCardActivity.class.getSimpleName();
	/** 卡号最短位数（最长 20 位，由输入框限制），够位数后查询开户行 */
	private static final int CARD_NO_MIN_LENGTH = 16;

	private EditText etCardNumber;
	private TextView tvBankName;
	private Button btnAdd;

	private String memberId;
	/** 按卡号查到的开户行 */
	private BankInfo mBankInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
	}

	@Override
	public void iniVar() {
		// Read once during setContentView. An empty string is sent as memberId if no user id is
		// stored.
		memberId = SPreferenceUtils.getInstance().getUserId("");
	}

	@Override
	public void initView() {
		etCardNumber = (EditText) findViewById(R.id.et_card_number);
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		btnAdd = (Button) findViewById(R.id.btn_add);
		etCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing first means a bank found for an earlier number can never be submitted
				// with the new number, even while the new lookup is pending or after it fails.
				mBankInfo = null;
				tvBankName.setText("");
				String cardNo = s.toString().trim();
				// Each change at 16 or more characters sends a new lookup. For example, typing a
				// 19-digit number sends four requests (lengths 16, 17, 18 and 19), and only the
				// reply that matches the current text is used.
				if (cardNo.length() >= CARD_NO_MIN_LENGTH) {
					getBankName(cardNo);
				}
			}
		});
		btnAdd.setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.add_bank_card);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			finish();
		} else if (view.getId() == R.id.btn_add) {
			String cardNo = etCardNumber.getText().toString().trim();
			// Checked before mBankInfo so that a too-short number gets the more specific message,
			// even though mBankInfo is always null in that case.
			if (cardNo.length() < CARD_NO_MIN_LENGTH) {
				showToast("请输入正确的银行卡号");
			} else if (mBankInfo == null) {
				showToast("未识别开户行，请核对卡号");
			} else {
				addBankCard(cardNo);
			}
		}
	}

	/**
	 * 按卡号查询开户行
	 */
	private void getBankName(final String cardNo) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bankCardNo", cardNo);
		ResponseListener<BankInfo> listener = new ResponseListener<BankInfo>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("获取开户行失败");
			}

			@Override
			public void onResponse(ResultBean<BankInfo> result) {
				// 卡号已改动，丢弃旧的查询结果
				if (!cardNo.equals(etCardNumber.getText().toString().trim())) {
					return;
				}
				// Status code 0 means success. A success that carries no object is handled like an
				// error and shows the server message.
				if (result.getStatusCode() == 0 && result.getObject() != null) {
					mBankInfo = result.getObject();
					tvBankName.setText(mBankInfo.getDepositBankName());
				} else {
					showToast(result.getMsg());
				}
			}
		};
		CustomGsonRequest<BankInfo> request = new CustomGsonRequest<BankInfo>(URLUtilsV2.BANKCARD_BANKNAME, param, listener) {
			@Override
			protected TypeToken<ResultBean<BankInfo>> getTypeToken() {
				return new TypeToken<ResultBean<BankInfo>>() {
				};
			}
		};
		// The activity-name tag groups this screen's requests in the shared Volley queue so they
		// can be cancelled together.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * 添加银行卡
	 */
	private void addBankCard(String cardNo) {
		// Both the error callback and the response callback dismiss this dialog, so every outcome
		// closes it.
		showProgressDialog("正在添加银行卡");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("memberId", memberId);
		param.put("bankCardNo", cardNo);
		// Precondition: onClick calls this method only after checking that mBankInfo is set by a
		// matching lookup.
		param.put("depositBankName", mBankInfo.getDepositBankName());
		param.put("cardType", mBankInfo.getCardType());
		ResponseListener<BankInfo> listener = new ResponseListener<BankInfo>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast("添加银行卡失败");
			}

			@Override
			public void onResponse(ResultBean<BankInfo> result) {
				dismissDialog();
				if (result.getStatusCode() == 0) {
					showToast("添加银行卡成功");
					// Posts the card returned by the server on the shared bus so subscribers can
					// update. It is posted even when the response carries no object.
					BusProvider.getInstance().post(result.getObject());
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(result.getMsg());
				}
			}
		};
		CustomGsonRequest<BankInfo> request = new CustomGsonRequest<BankInfo>(URLUtilsV2.ADD_BANK_CARD_NAME, param, listener) {
			@Override
			protected TypeToken<ResultBean<BankInfo>> getTypeToken() {
				return new TypeToken<ResultBean<BankInfo>>() {
				};
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}
}
