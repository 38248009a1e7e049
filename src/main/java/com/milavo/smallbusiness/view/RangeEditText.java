/*
 * Number input field that caps typed values at a configured maximum. The constructor first reads
 * min, max and decimal places from XML attributes. It then calls init, which chooses an integer or
 * decimal input type, formats the range message and installs a TextWatcher. The watcher parses
 * each edit into mDoubleValue. A value above max shows a toast and rewrites the text to max, and
 * unparsable text resets the stored value to 0. Attributes must be read before init, because both
 * the message and the input type depend on them.
 */
package com.milavo.smallbusiness.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.DecimalDigitsFilter;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.ToastUtil;

/**
 * @类 描 述: 限制输入范围的EditText
 */
public class RangeEditText extends EditText {
    private static final String TAG = RangeEditText.class.getSimpleName();
    /**
     * 最小值
     */
    private float mMin = 0;
    /**
     * 最大值
     */
    private float mMax = Float.MAX_VALUE;

    /**
     * Last accepted numeric value. Comparing against it lets the watcher ignore edits that parse
     * to the same number, such as the text rewritten by changeQuantity.
     */
    private float mDoubleValue;
    /**
     * Maximum digits after the decimal point, passed to DecimalDigitsFilter in decimal mode; the
     * default is 2.
     */
    private int mLimitNum = 2;
    private boolean mIsDecimal = false;

    /** 输入范围提示语 */
    private String mInputRangeMessage;

    public RangeEditText(Context context) {
        this(context, null);
    }

    public RangeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RangeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
        init(context);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeEditText);
        // Indices 0, 1 and 2 follow the attribute order in the RangeEditText styleable, so
        // reordering that declaration swaps these values.
        mMin = a.getFloat(0, mMin);
        mMax = a.getFloat(1, mMax);
        mLimitNum = a.getInteger(2, mLimitNum);
        a.recycle();

        int inputType = getInputType();
        // Decimal mode is taken from the XML inputType here, before init replaces the input type.
        mIsDecimal = (inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0;
    }

    @SuppressLint("StringFormatMatches")
    private void init(Context context) {
        // The message is formatted once with min and max as read from the attributes.
        mInputRangeMessage = context.getString(R.string.format_input_range, mMin, mMax);

        if(isInteger()) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // setFilters replaces the whole filter array, so any filter declared in XML is dropped
            // in decimal mode.
            setFilters(new InputFilter[]{new DecimalDigitsFilter(mLimitNum)});
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d(TAG, "beforeTextChanged:" + s + " start=" + start + " after=" + after + " count=" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG, "onTextChanged:" + s + " start=" + start + " before=" + before + " count=" + count);
                //如果第一个输入'.'，自动转成0.
                if(s.toString().trim().equals(".")) {
                    CharSequence temp = "0" + s;
                    setText(temp);
                    setSelection(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "afterTextChanged:" + s.toString().trim());
                try {
                    String content = s.toString().trim();
                    // Empty text throws NumberFormatException and lands in the catch, storing 0.
                    // For example, with max 10 in decimal mode, typing "12.5" shows the toast and
                    // rewrites the text to "10.0".
                    float value = Float.parseFloat(content);
                    if(getQuantity() != value) {
                        if(isTooLarge(value)) {
                            showToast(mInputRangeMessage);
                            changeQuantity(mMax); //超出范围，设置为限制范围值
                        } else {
                            setQuantity(value);
                        }
                    }
                } catch(Exception e) {
                    setQuantity(0); //输入其它字符，重置为0
                    LogUtil.e(TAG, e.getMessage() + "  content:" + s.toString());
                }
            }
        });
    }

    /**
     * 改变 quantity 值
     *
     * @param value
     */
    private void changeQuantity(float value) {
        if(isInteger()) {
            // Integer mode floors the value, so a max of 99.9 is written as "99" and stored as 99.
            long floor = (long) Math.floor(value);
            value = floor;
            String quantityString = String.valueOf(floor);
            setText(quantityString);
            setSelection(quantityString.length());
        } else {
            setText(String.valueOf(value));
            setSelection(String.valueOf(value).length());
        }
        setQuantity(value);
    }

    private boolean isInteger() {
        return !mIsDecimal;
    }

    /**
     * A value equal to max is accepted, since only strictly greater values count as too large.
     */
    public boolean isTooLarge(double content) {
        return content > mMax;
    }

    private float getQuantity() {
        return mDoubleValue;
    }

    private void setQuantity(float quantity) {
        mDoubleValue = quantity;
    }

    protected void showToast(String text) {
        ToastUtil.showShortToast(getContext(), text);
    }
}
