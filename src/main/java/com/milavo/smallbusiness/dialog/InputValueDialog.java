package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * Lets the user set a number between mMin and mMax, either by plus and minus buttons in steps of 1
 * or by typing with at most two decimals. mValue holds the current number: changeQuantity writes
 * it into the text field, and the text watcher parses typed text back into it, clamping to mMax.
 * The confirm button passes mValue to the listener given in the constructor only when it lies
 * within the inclusive range, then dismisses.
 */
public class InputValueDialog extends SuperDialog implements View.OnClickListener ,TextWatcher{
	private static final String TAG=InputValueDialog.class.getSimpleName();
	
	/** 计量单位*/
	public static final int UNIT=1;
	
	private ImageButton mIbReduce;
	private EditText mEtQuantity;
	private ImageButton mIbAdd;
	private Button mBtPositive;
	private Button mBtNegative;

	public double mValue;
	private Context mContext;
	public double mMin;
	public double mMax;
	
	private ConfirmValueListener mListener;
	
	public InputValueDialog(Context context,double value,double min,double max,ConfirmValueListener listener) {
		super(context);
		mContext=context; 
		mValue = value;
		mMin=min;
		mMax=max;
		mListener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_value);
		initView();
	}

	private void initView() {
		mIbReduce = (ImageButton) findViewById(R.id.ib_reduce);
		mEtQuantity = (EditText) findViewById(R.id.et_purchased);
		mIbAdd = (ImageButton) findViewById(R.id.ib_add);
		mBtPositive = (Button) findViewById(R.id.bt_positive);
		mBtNegative = (Button) findViewById(R.id.bt_negative);
		mIbReduce.setOnClickListener(this);
		mEtQuantity.addTextChangedListener(this);
		// setFilters replaces any filters the layout set, leaving only the two-decimal limit.
		mEtQuantity.setFilters(new InputFilter[]{new DecimalDigitsFilter(2)});
		mIbAdd.setOnClickListener(this);
		mBtPositive.setOnClickListener(this);
		mBtNegative.setOnClickListener(this);
		changeQuantity(mValue);
		showSoftKeyBord();
		
	}

	private void showSoftKeyBord() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		double quantity=0;
		switch (v.getId()) {
		case R.id.ib_reduce:
			// Example with mMin 1 and mValue 1: the step gives 0, below mMin, so a toast shows and
			// the value stays.
			quantity=MathUtil.sub(mValue, 1);
			if (!isTooSmall(mMin,quantity)) {
				changeQuantity(quantity);
			}else {
				ToastUtil.showLongToast(mContext, "输入要大于零");
			}
			break;
		case R.id.ib_add:
			quantity=MathUtil.add(mValue, 1);
			if (!isTooLarge(mMax,quantity)) {
				changeQuantity(quantity);
			}else {
				ToastUtil.showLongToast(mContext, "输入不能超过"+mMax);
			}
			break;
		case R.id.bt_negative:
			dismiss();
			break;
		case R.id.bt_positive:
			// Both bounds are inclusive; a value equal to mMin or mMax is accepted.
			if (inAvailableRange(mMax,mMin, mValue)) {
				confirmValue();
				dismiss();
			}else {
				ToastUtil.showLongToast(mContext, "可输入范围："+mMin+"-"+mMax);
			}
			
			break; 
		}
	}
	
	private void confirmValue()
	{
		mListener.onInputValueChange(mValue);
	}
	
	private boolean inAvailableRange(double max,double min,double value)
	{
		return !isTooLarge(max, value)&&!isTooSmall(min, value);
	}
	
	/**
	 * Static range checks, also used by the buttons before they step the value.
	 */
	public static boolean isTooLarge(double max,double change)
	{
		return change>max;
	}
	
	public static boolean isTooSmall(double min,double change)
	{
		return change<min;
	}
	
	private void changeQuantity(double change)
	{
		// setText here also fires afterTextChanged, which finds the parsed value equal to mValue
		// and changes nothing.
		mValue = change;
		mEtQuantity.setText(String.valueOf(change));
		mEtQuantity.setSelection(String.valueOf(change).length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A lone dot becomes "0." with the cursor after it.
		if (s.toString().trim().equals(".")) { 
			s="0"+s;
			mEtQuantity.setText(s);    
			mEtQuantity.setSelection(2);   
		}   
		  
		// A leading zero may only be followed by a dot: "05" is cut back to "0" and a toast
		// explains why.
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {    
		   if (!s.toString().substring(1, 2).equals(".")) {    
			   mEtQuantity.setText(s.subSequence(0, 1));      
			   mEtQuantity.setSelection(1);  
			   ToastUtil
			   .showLongToast(mContext, "以0开头，后面请输小数点");    
		   }    
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		double quantity=0;
		try {
			String str = s.toString().trim();
			quantity=Double.parseDouble(str);
			// Values above mMax are replaced by mMax in the field; anything else, including values
			// below mMin, is stored and checked only on confirm.
			if (mValue!=quantity) {
				if (isTooLarge(mMax,quantity)) {
					//防止输入大于最大值时，editText跳动
					ToastUtil.showLongToast(mContext, "输入不能超过"+mMax);
					changeQuantity(mMax);
				}else {
					mValue=quantity;
				}
			}
		} catch (Exception e) {
			// Text that fails to parse, such as an empty field, resets mValue to 0.
			mValue=0;
			LogUtil.e(TAG, e.getMessage()+"  content:"+s.toString());
		}
	}
	
	public interface ConfirmValueListener 
	{
		/**
		 * 数值变化
		 * @param value 
		 */
		void onInputValueChange(double value);
	}
}
