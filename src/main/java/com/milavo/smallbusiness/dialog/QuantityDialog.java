/*
 * Lets the user choose how much of a Product to buy, with minus and plus buttons or by typing, and
 * hands the product to an AddOrderListener on confirm. The product's own quantity is the shared
 * state. changeQuantity writes it together with the text field and the total, and the TextWatcher
 * callbacks write it as the user types. The unit name sets the mode: integer units take whole
 * numbers from 1, other units take decimals from 0.01. In both modes the cap is the smaller of the
 * stock and a fixed ceiling.
 */
package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * 选购数量对话框
 */
public class QuantityDialog extends SuperDialog implements View.OnClickListener ,
        TextWatcher{
    private static final String TAG = QuantityDialog.class.getSimpleName();
    private Context mContext;
    private ImageButton mIbReduce;
    private EditText mEtQuantity;
    private ImageButton mIbAdd;
    private Button mBtPositive;
    private Button mBtNegative;
    private Product mProduct;
    private AddOrderListener mListener;
    /**
     * Built once in the constructor from max and the unit name. It is shown when a plus click or a
     * typed value goes above max.
     */
    private String tooLargeMessage;
    /**
     * Lower and upper purchase bounds for this product. They are fixed in the constructor and
     * checked by inAvailableRange on confirm.
     */
    public double min;
    public double max;
    public static final int DEFAULT = 1;
    public static final double DEFAULT_MAX = 999999.99;
    public static final double DEFAULT_MIN = 0.01;
    public static final int DEFAULT_INT_MAX = 1000000;
    public static final int DEFAULT_INT_MIN = 1;
    public static final int UNIT = 1;
    private TextView mTvPay;
    private TextView mTvRange;
    private String inputRangeMessage;

    public interface AddOrderListener{
        /**
         * 加入订单监听
         *
         * @param product
         */
        void addProductToOrder(Product product);
    }
    public QuantityDialog(Context context,Product product,AddOrderListener listener) {
        super(context);
        mContext = context;
        this.mProduct=product;
        this.mListener=listener;
        // Example: an integer unit with stock 50 gives min 1 and max min(50, 1000000) = 50. A unit
        // containing 吨 with stock 2000000 gives min 0.01 and max 999999.99.
        min = isIntegerUnit(mProduct.getUnitName()) ? DEFAULT_INT_MIN : DEFAULT_MIN;
        double f = isIntegerUnit(mProduct.getUnitName()) ? DEFAULT_INT_MAX : DEFAULT_MAX;
        max = Math.min(mProduct.getStockCount(), f);

        tooLargeMessage=mContext.getString(R.string.format_max_purchased,max,mProduct.getUnitName());

        inputRangeMessage=mContext.getString(R.string.format_input_range,min,max);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quantity);
        initView();
    }

    private void initView() {
        mIbReduce = (ImageButton) findViewById(R.id.ib_reduce);
        mEtQuantity = (EditText) findViewById(R.id.et_purchased);
        mIbAdd = (ImageButton) findViewById(R.id.ib_add);
        mBtPositive = (Button) findViewById(R.id.bt_positive);
        mBtNegative = (Button) findViewById(R.id.bt_negative);
        mTvPay=(TextView) findViewById(R.id.tv_pay);
        mTvRange=(TextView) findViewById(R.id.tv_input_range);

        mIbReduce.setOnClickListener(this);
        // 整数单位只允许输入整数，否则允许两位小数
        if(isIntegerUnit(mProduct.getUnitName())){
            mEtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else {
            mEtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Integer units get only the plain number input type, with no decimal flag and no
            // filter.
            mEtQuantity.setFilters(new InputFilter[]{new DecimalDigitsFilter(2)});
        }
        mEtQuantity.addTextChangedListener(this);
        mIbAdd.setOnClickListener(this);
        mBtPositive.setOnClickListener(this);
        mBtNegative.setOnClickListener(this);
        // Runs after the watcher is attached, so the initial text also passes through
        // afterTextChanged. For integer units the stored quantity is floored, so 2.7 becomes 2.
        changeQuantity(mProduct.getQuantity());
        // Doubles are concatenated with a fractional part, so min 1 and max 50 show as 1.0-50.0.
        mTvRange.setText("可输入范围："+min+"-"+max);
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
        double d;
        switch (v.getId()){
            case R.id.ib_reduce:
                // Steps by UNIT from the product's stored quantity, not from the text field. With
                // an integer unit at 1, 1 - 1 = 0 is below min 1, so a toast appears and nothing
                // changes.
                d=MathUtil.sub(mProduct.getQuantity(),UNIT);
                if (isTooSmall(mProduct, d)) {
                    showToast(R.string.input_positive_number);
                }else{
                    changeQuantity(d);
                }
                break;
            case R.id.ib_add:
                // With stock 5 and quantity 5, the result 6 is above max 5, so the tooLargeMessage
                // toast shows and the quantity stays.
                d=MathUtil.add(mProduct.getQuantity(),UNIT);
                if (isTooLarge(mProduct, d)) {
                    showToast(tooLargeMessage);
                }else{
                    changeQuantity(d);
                }
                break;
            case R.id.bt_negative:
                dismiss();
                break;
            case R.id.bt_positive:
                // Values below min are not blocked while typing. This check on confirm is what
                // rejects them, for example 0 for an integer unit.
                if(inAvailableRange(mProduct.getQuantity())){
                    addToOrder();
                    dismiss();
                }else{
                    showToast(inputRangeMessage);
                }
                break;
        }
    }

    private void addToOrder() {
        mListener.addProductToOrder(mProduct);
    }

    /**
     * 购买数量是否在限制范围内
     * @param f
     * @return
     */
    private boolean inAvailableRange(double f) {
        if(f>max||f<min){
            return false;
        }
        return true;
    }

    /**
     * 是否为整数单位
     * @param unitName 单位名称
     * @return 品类名称为空或不含吨即认为是整数单位
     */
    public static boolean isIntegerUnit(String unitName){
        // Any unit name that is empty or lacks the character 吨 counts as integer, so a null name
        // also takes the integer path.
        return (TextUtils.isEmpty(unitName) || !unitName.contains("吨"));
    }
    /**
     * 购买数量是否超过上限（库存与默认上限中的较小值）
     */
    public static boolean isTooLarge(Product product,double change) {
        // Recomputes the same cap as the constructor, so it can be called statically with any
        // product.
        double f = isIntegerUnit(product.getUnitName()) ? DEFAULT_INT_MAX : DEFAULT_MAX;
        double max = Math.min(product.getStockCount(), f);
        return change>max;
    }

    /**
     * 购买数量是否低于下限
     */
    public static boolean isTooSmall(Product product,double change) {
        double min = isIntegerUnit(product.getUnitName()) ? DEFAULT_INT_MIN : DEFAULT_MIN;
        return change<min;
    }

    private void changeQuantity(double num){
        if(isIntegerUnit(mProduct.getUnitName())) {
            // The floored value, not the original, is the one stored in the product below.
            long l = (long) Math.floor(num);
            //设置数量
            num = l;
            String quantity = String.valueOf(l);
            // setText fires afterTextChanged first, which already stores the new value. The
            // setQuantity below then stores the same value again.
            mEtQuantity.setText(quantity);
            mEtQuantity.setSelection(quantity.length());
        }else{
            //设置数量
            mEtQuantity.setText(String.valueOf(num));
            mEtQuantity.setSelection(String.valueOf(num).length());
        }
        mProduct.setQuantity(num);
        // Formats the total through a string resource. afterTextChanged instead builds its total
        // label by concatenation.
        mTvPay.setText(mContext.getString(R.string.format_total,mProduct.getPayAmount()));
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtil.d(TAG, "beforeTextChanged:" + s+" start="+start+" after="+after+" count="+count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtil.d(TAG, "onTextChanged:"+s+" start="+start+" before="+before+" count="+count);
        // A lone point typed first becomes "0." with the cursor after it, so the later parse sees
        // a number.
        if (s.toString().trim().equals(".")) {
            s = "0" + s;
            mEtQuantity.setText(s);
            mEtQuantity.setSelection(2);
        }

        // A leading zero followed by anything other than a point is cut back to "0". Typing 5
        // after 0 leaves "0", not "05" or "5".
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                mEtQuantity.setText(s.subSequence(0, 1));
                mEtQuantity.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtil.d(TAG, "afterTextChanged:" + s.toString().trim());
        try {
            String content = s.toString().trim();
            double num = Double.parseDouble(content);
            // Edits that parse to the stored quantity, such as changing "1" to "1.", leave the
            // product and total untouched.
            if(mProduct.getQuantity()!=num) {
                if (isTooLarge(mProduct, num)) {
                    showToast(tooLargeMessage);
                    // Resets the field to the cap. Typing 80 with max 50 shows the toast and puts
                    // 50 back.
                    changeQuantity(max);
                } else {
                    mProduct.setQuantity(num);
                    mTvPay.setText("合计：" + mProduct.getPayAmount());
                }
            }
        } catch (Exception e) {
            // Empty or unparseable text stores a quantity of 0.0 and shows the matching total. The
            // range check on confirm then rejects that value.
            mProduct.setQuantity(0.0);
            mTvPay.setText("合计：" + mProduct.getPayAmount());
            LogUtil.e(TAG, e.getMessage() + "  content:" + s.toString());
        }
    }
}
