/*
 * Withdraws wallet balance to a bank card. The wallet arrives as an intent extra and supplies the
 * available balance; tapping the card row opens BankCardActivity in select mode, and
 * onActivityResult stores the chosen card in mBankInfo. onWithdrawClick checks the card and
 * amount, asks for the transaction password in a PasswordDialog, then withdraw posts the request
 * and finishes with RESULT_OK on success.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.PasswordDialog;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.dto.Wallet;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.HashMap;
import java.util.Locale;

/**
 * 提现：从银行卡列表（选择模式）选一张卡，输入金额和交易密码，提现到该卡
 */
public class WithdrawalCardActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = WithdrawalCardActivity.class.getSimpleName();
	/**
	 * Marks the card-selection request so onActivityResult can tell its result from others.
	 */
	private static final int REQUEST_CODE_SELECT_CARD = 1;

	private TextView tvCard;
	private TextView tvBalance;
	private EditText etMoney;
	private Button btnWithdraw;

	private String memberId;
	private Wallet mWallet;
	/** 选中的银行卡 */
	private BankInfo mBankInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_card);
	}

	@Override
	public void iniVar() {
		memberId = SPreferenceUtils.getInstance().getUserId("");
		// initView reads the balance from mWallet, so this extra must be present before initView
		// runs.
		mWallet = (Wallet) getIntent().getSerializableExtra(WalletActivity.KEY_EXTRA_WALLET);
	}

	@Override
	public void initView() {
		tvCard = (TextView) findViewById(R.id.tv_card);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		etMoney = (EditText) findViewById(R.id.et_money);
		btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		tvBalance.setText(getString(R.string.format_balance_available, mWallet.getBalAvailable()));
		findViewById(R.id.ll_select_card).setOnClickListener(this);
		btnWithdraw.setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.withdrawal);
		actionBarView.setRightBtn(0, R.string.withdrawal_recoder, this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			finish();
		} else if (view.getId() == R.id.right_btn) {
			startActivity(new Intent(mContext, WithdrawalRecordActivity.class));
		} else if (view.getId() == R.id.ll_select_card) {
			Intent intent = new Intent(mContext, BankCardActivity.class);
			intent.putExtra(BankCardActivity.KEY_EXTRA_IS_SELECT_MODE, true);
			startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
		} else if (view.getId() == R.id.btn_withdraw) {
			onWithdrawClick();
		}
	}

	private void onWithdrawClick() {
		// Text that is empty or not a number leaves amount at 0 and is reported as a missing
		// amount.
		double amount = 0;
		try {
			amount = Double.parseDouble(etMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		// Checks run in order: card, positive amount, then balance; e.g. with 100 available, 150
		// is refused and 80 goes on to the password dialog.
		if (mBankInfo == null) {
			showToast("请选择银行卡");
		} else if (amount <= 0) {
			showToast("请输入提现金额");
		} else if (amount > mWallet.getBalAvailable()) {
			showToast("提现金额不能大于可提现余额");
		} else {
			// String.valueOf on a double adds a decimal part, so an input of 50 is sent as "50.0".
			final String cashAmount = String.valueOf(amount);
			new PasswordDialog(mContext, new PasswordDialog.ConfirmPasswordListener() {
				@Override
				public void onConfirmPassword(String password) {
					withdraw(cashAmount, password);
				}
			}).show();
		}
	}

	/**
	 * 提现到选中的银行卡
	 */
	private void withdraw(String cashAmount, String password) {
		showProgressDialog("正在提交提现申请");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("memberId", memberId);
		param.put("infoId", mBankInfo.getInfoId());
		param.put("cashAmount", cashAmount);
		// The password is joined with a fixed suffix, MD5-hashed and upper-cased; Locale.US keeps
		// the case change independent of the device language.
		param.put("transPwd", MD5.encode(password + "SALT_PLACEHOLDER").toUpperCase(Locale.US));
		ResponseListener<Object> listener = new ResponseListener<Object>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast("提现失败");
			}

			@Override
			public void onResponse(ResultBean<Object> result) {
				dismissDialog();
				// A status code of 0 means success: the caller gets RESULT_OK and this screen
				// closes; any other code shows the server's message.
				if (result.getStatusCode() == 0) {
					showToast("提现申请已提交");
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(result.getMsg());
				}
			}
		};
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URLUtilsV2.WITHDRAWAL_CARD_NAME, param, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}
		};
		// The tag lets queued requests from this screen be cancelled together through the Volley
		// queue.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_CARD && resultCode == RESULT_OK) {
			mBankInfo = (BankInfo) data.getSerializableExtra("bankinfo");
			String cardNo = mBankInfo.getBankCardNo();
			// The label shows the bank name and the last four card digits, e.g. a number ending in
			// 5678 is shown with 尾号5678.
			tvCard.setText(mBankInfo.getDepositBankName() + " 尾号" + cardNo.substring(cardNo.length() - 4));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
