/*
 * Collects one or more payment voucher numbers for an order and uploads them to the server. The
 * numbers are typed into input rows held in a LinearLayout, and each row stores a ViewHolder as
 * its tag. On submit, the non-empty rows are joined with commas and posted, together with the
 * member id and order number. The endpoint is picked by an intent flag: first upload or re-upload.
 * On success the order number is posted on the event bus, and a dialog offers to go to
 * OrderInfoActivity or just close. Pending requests share TAG, so onStop can cancel them all at
 * once.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ScreenUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

public class InputVoucherNumberActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = InputVoucherNumberActivity.class.getSimpleName();
	/**
	 * Intent extra carrying the order number, sent to the server as orderNo and posted on the bus
	 * after success.
	 */
	public static final String EXTRA_KEY_ORDER_NO = "extra_key_order_no";
	/**
	 * Boolean intent extra that picks the re-upload endpoint; when it is absent, the first-upload
	 * endpoint is used.
	 */
	public static final String EXTRA_KEY_UPLOAD_AGAIN = "extra_key_upload_again";
	
	// params
	private String orderNo;
	private boolean isUploadAgain;

	// view
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the input rows; on submit each child's tag is cast to ViewHolder, so every child added
	 * here must carry one.
	 */
	private LinearLayout mLlInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_voucher_number);
	}

	@Override
	public void iniVar() {
		orderNo = getIntent().getStringExtra(EXTRA_KEY_ORDER_NO);
		isUploadAgain = getIntent().getBooleanExtra(EXTRA_KEY_UPLOAD_AGAIN, false);

		// The inflater must be set before initView, because addInitInputLayout uses it to build
		// the first row.
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public void initView() {
		mLlInput = (LinearLayout) findViewById(R.id.ll_input);
		findViewById(R.id.ib_add).setOnClickListener(this);
		findViewById(R.id.order_next).setOnClickListener(this);
		
		addInitInputLayout();
	}

	/**
	 * Builds the first row, whose remove button is INVISIBLE (it keeps its space, so rows line up)
	 * and has no listener, so at least one row always stays.
	 */
	private void addInitInputLayout() {
		ViewHolder viewHolder  = new ViewHolder();
		// Inflating against mLlInput gives the row matching layout params, but attachToRoot is
		// false, so the row is added explicitly below.
		View childView = mLayoutInflater.inflate(R.layout.item_input_voucher_number, mLlInput, false);
		viewHolder.mEtInput = (EditText) childView.findViewById(R.id.et_order_verify);
		viewHolder.mButton = childView.findViewById(R.id.ib_reduce);
		viewHolder.mButton.setVisibility(View.INVISIBLE);
		childView.setTag(viewHolder);
		
		mLlInput.addView(childView);
	}
	
	/**
	 * Adds an extra row with a working remove button and a 10dp top margin that separates it from
	 * the row above.
	 */
	private void addMoreInputLayout() {
		ViewHolder viewHolder  = new ViewHolder();
		View childView = mLayoutInflater.inflate(R.layout.item_input_voucher_number, mLlInput, false);
		viewHolder.mEtInput = (EditText) childView.findViewById(R.id.et_order_verify);
		viewHolder.mButton = childView.findViewById(R.id.ib_reduce);
		viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the button's parent from mLlInput, which expects the remove button to
				// sit directly in the inflated row's root view.
				if (null != v.getParent()) {
					mLlInput.removeView((View) v.getParent());
				}
			}
		});
		
		// These explicit params replace the ones from inflation so the top margin can be applied.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = ScreenUtils.dpToPxInt(mContext, 10);
		childView.setTag(viewHolder);
		
		mLlInput.addView(childView, lp);
	}

	@Override
	public void initControl() {
		ActionBarView mActionBarView = getActionBarView();
		mActionBarView.setLeftBtn(R.drawable.icon_more_name_back, R.string.back, this);
		mActionBarView.setTitle(R.string.input_voucher_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ib_add:
			// At most 10 rows in total, the first row included; further add clicks do nothing.
			if (mLlInput.getChildCount() < 10) {
				addMoreInputLayout();
			}
			break;
		case R.id.order_next:
			StringBuilder voucherSb = new StringBuilder();
			
			// 获取每一个输入凭证
			for (int i = 0; i < mLlInput.getChildCount(); i++) {
				ViewHolder viewHolder = (ViewHolder) mLlInput.getChildAt(i).getTag();
				String voucherStr = viewHolder.mEtInput.getText().toString().trim();
				if (!TextUtils.isEmpty(voucherStr)) {
					if (voucherSb.length() != 0) {
						voucherSb.append(",");
					}
					
					voucherSb.append(voucherStr);
				}
			}
			
			String voucherNumber = voucherSb.toString();
			// If every row is blank, the user sees a toast and no request is sent.
			if (TextUtils.isEmpty(voucherNumber)) {
				ToastUtil.showLongToast(mContext, "参考号不能为空");
				
				return;
			}
			
			uploadPayVoucher(voucherNumber);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // Cancels every queued request tagged TAG, so upload callbacks do not run after the
        // activity has stopped.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
        }
	@Override
	protected void onDestroy() {
		super.onDestroy();       
                                // Dismisses any dialog still held by the shared SweetDialogUtil
                                // instance, so it does not outlive the activity.
                                SweetDialogUtil.getInstance().dissmissDialog();
                        } 
	
	/**
	 * 上传凭证
	 * */
	private void uploadPayVoucher(String voucher) {
        ResponseListener<Object> listener = new ResponseListener<Object>(){
			@Override
			public void onResponse(ResultBean<Object> response) {
				// Status code 0 means success; any other code shows the server message, or a
				// generic error when the message is empty.
				if (response.getStatusCode() == 0) {
					// Tells bus subscribers which order now has a voucher uploaded.
					BusProvider.getInstance().post(orderNo);
					SweetAlertDialog pDialog = SweetDialogUtil.getInstance().showSuccessDialog(mContext, "凭证已上传，查看订单详情", "");
					pDialog.setCancelable(false);
					pDialog.setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							Intent intent = new Intent();
							// flag 1 makes OrderInfoActivity open on its paid tab (page 1);
							// CLEAR_TOP removes activities above an existing OrderInfoActivity in
							// the task.
							intent.putExtra("flag", 1);
							intent.setClass(mContext, OrderInfoActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
					pDialog.setCancelText("返回").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							finish();
						}
					});
				} else {
					String errMsg = mContext.getString(R.string.unknow_error);
					errMsg = TextUtils.isEmpty(response.getMsg()) ? errMsg : response.getMsg();
					ToastUtil.showShortToast(mContext, errMsg);
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request shows a no-network toast when there is no connection, and a
				// generic error otherwise.
				if (!AppUtils.isNetworkAvailable(mContext)) {
					ToastUtil.showShortToast(mContext, R.string.network_un_available);
				} else {
					ToastUtil.showShortToast(mContext, R.string.unknow_error);
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		// The member id comes from preferences, with "" when none is stored.
		params.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		params.put("orderNo", orderNo);
		// The comma-joined voucher list built in onClick is sent as statementId.
		params.put("statementId", voucher);
		
		String serverUrl = isUploadAgain ? URLUtilsV2.ORDER_UPLOAD_VOUCHER_AGAIN : URLUtilsV2.ORDER_CONFIRM_PAY;
		
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(serverUrl, params, listener) {

			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				// The anonymous TypeToken subclass keeps the generic type ResultBean<Object>, so
				// Gson can parse the response.
				return new TypeToken<ResultBean<Object>>() {};
			}

		};
		
		// The tag lets onStop cancel this request.
		request.setTag(TAG);

		VolleySingleton.getInstance().addToRequestQueue(request);
		
	}

	/**
	 * Per-row references stored as the row's tag, so onClick can read each EditText without
	 * looking it up again.
	 */
	class ViewHolder {
		EditText mEtInput;
		View mButton;
	}

}
