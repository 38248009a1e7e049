/*
 * Collects a weight and a volume as text in two fields and passes both strings to a
 * UOnClickListener when at least one is filled. It builds its window and content in the
 * constructor rather than in onCreate. Both fields share one TextWatcher. The watcher fixes
 * leading zeros and points, cuts input to two decimals and tightens the length limit for large
 * values.
 */
package com.milavo.smallbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.ToastUtil;

public class WeightAndVolumnDialog extends Dialog implements View.OnClickListener,
        TextWatcher {

    private Context context;
    private EditText et_volumn = null;
    private EditText et_weight;
    private Button bt_cancle;
    private Button bt_sure = null;
    private UOnClickListener uOnClickListener;
    private String weight;
    private String volumn;
    private double lastValue;
    /**
     * Values at or above this put a nine-character length limit on both fields.
     */
    public final static  double LESS_MAX=1000000;
    public WeightAndVolumnDialog(Context context, String weight, String volumn) {
        super(context);
        this.context = context;
        this.weight = weight;
        this.volumn = volumn;
        initView();
    }

    private void initView() {
        getWindow().setWindowAnimations(R.style.DialogAnimationStyle);
        // requestWindowFeature must run before setContentView, or the platform throws, which is
        // why this order is kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_select_weight);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_volumn = (EditText) findViewById(R.id.et_volumn);
        et_weight.setText(weight);
        et_volumn.setText(volumn);
        bt_cancle = (Button) findViewById(R.id.bt_cance);
        bt_sure = (Button) findViewById(R.id.bt_confirm);
        bt_sure.setOnClickListener(this);
        bt_cancle.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        et_weight.addTextChangedListener(this);
        et_volumn.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                // Blank means empty after trim. Confirming with both fields blank shows a hint and
                // keeps the dialog open; one filled field is enough.
                if ("".equals(et_weight.getText().toString().trim())&&"".equals(et_volumn.getText().toString().trim())) {
                    ToastUtil.showShortToast(context,R.string.hint_total_weight);
                    return;
                }
                if (uOnClickListener != null)
                 uOnClickListener.sureClick(et_weight.getText().toString(),et_volumn.getText().toString());
                this.dismiss();
                break;
            case R.id.bt_cance:
                this.dismiss();
            break;
        }

    }

    public WeightAndVolumnDialog setClickListener(
            UOnClickListener uOnClickListener) {
        this.uOnClickListener = uOnClickListener;
        // Returns this so the listener can be set in the same expression as construction.
        return this;
    }

    public interface UOnClickListener {
         void sureClick(String weightValue,String volumnValue);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The shared watcher tells the fields apart by comparing s with the weight field's
        // Editable by reference. Anything else is treated as the volume field.
        EditText target = s == et_weight.getText() ? et_weight : et_volumn;
        if (s.toString().trim().equals(".")) {
            s = "0" + s;
            target.setText(s);
            target.setSelection(2);

        }

        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                target.setText(s.subSequence(0, 1));
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            String content = s.toString();
            int index=content.indexOf(".");
            // index > 0 skips text that starts with a point, which onTextChanged has already
            // turned into "0.".
            if(index > 0 ) {
                // 最多保留两位小数
                if(content.length()-index-1>2) {
                    // Removes the one character after the second decimal, so "1.234" becomes
                    // "1.23".
                    s.delete(index + 3, index + 4);
                }
                // For example, "1000000.5" parses to at least LESS_MAX and installs the limit. The
                // new filter replaces any earlier filters on both fields.
                if (!s.toString().trim().equals("") && Double.parseDouble(s.toString()) >= LESS_MAX) {
                    et_weight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    et_volumn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }
                if(!s.toString().trim().equals("")){
                    lastValue=Double.parseDouble(s.toString().trim());
                }
            }
            }catch (Exception e) {
                    // Text that fails to parse sets lastValue back to 0 instead of passing the
                    // error on.
                    lastValue = 0;
            }

    }
}
