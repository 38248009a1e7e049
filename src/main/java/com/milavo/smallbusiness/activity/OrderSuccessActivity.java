/*
 * Shows the screen reached after an order is placed, configured by a ParcelableParam passed under
 * the "param" intent extra. iniVar stores that extra and initView branches on its payType: "1"
 * reveals the proof-submission block with upload and enter-number buttons, while any other value
 * shows a single confirm button. Every button and the action bar's back button route to the one
 * onClick, and each navigation case finishes this screen after starting the next. iniVar must have
 * stored param before initView runs, since initView reads param.payType with no null check.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.ColorPhrase;
import com.milavo.smallbusiness.view.ActionBarView;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Carries the order number, pay type and sub flag as strings across an Intent; payType and
     * hasSub are compared with "1" in initView.
     */
    public static class ParcelableParam implements Parcelable {
        public String orderNo;
        public String payType;
        public String hasSub;

        public ParcelableParam() {
        }

        public ParcelableParam(String orderNo, String payType, String hasSub) {
            this.orderNo = orderNo;
            this.payType = payType;
            this.hasSub = hasSub;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is orderNo, payType, hasSub, and the Parcel constructor must read in the
            // same order or the values come back in the wrong fields.
            dest.writeString(this.orderNo);
            dest.writeString(this.payType);
            dest.writeString(this.hasSub);
        }

        private ParcelableParam(Parcel in) {
            this.orderNo = in.readString();
            this.payType = in.readString();
            this.hasSub = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild the object when getParcelableExtra unpacks the Intent.
         */
        public static final Parcelable.Creator<ParcelableParam> CREATOR = new Parcelable.Creator<ParcelableParam>() {
            public ParcelableParam createFromParcel(Parcel source) {
                return new ParcelableParam(source);
            }

            public ParcelableParam[] newArray(int size) {
                return new ParcelableParam[size];
            }
        };
    }

    private TextView mTvOrderSuccess;
    private Button mBtUpload, mBtEnterNumber, mBtConfirm;
    private TextView mTvMessage;

    private ParcelableParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
    }

    @Override
    public void iniVar() {
        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is absent, and initView would then fail
        // on param.payType.
        param = intent.getParcelableExtra("param");

    }

    @Override
    public void initView() {
        mTvOrderSuccess = (TextView) findViewById(R.id.tv_order_success);
        View llSubmitProve = findViewById(R.id.ll_submit_prove);
        mBtUpload = (Button) findViewById(R.id.bt_upload);
        mBtEnterNumber = (Button) findViewById(R.id.bt_enter_number);
        mBtConfirm = (Button) findViewById(R.id.bt_confirm);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        // Calling equals on the literal keeps a null payType from throwing; null takes the else
        // branch.
        if ("1".equals(param.payType)) {
            mBtUpload.setOnClickListener(this);
            mBtEnterNumber.setOnClickListener(this);
            llSubmitProve.setVisibility(View.VISIBLE);
            mBtConfirm.setVisibility(View.GONE);
            // Only hasSub equal to "1" shows the message; the text is still formatted and set when
            // it is hidden.
            boolean hasBuySub = "1".equals(param.hasSub);
            mTvMessage.setVisibility(hasBuySub ? View.VISIBLE : View.GONE);
            // The "{*}" prefix puts an asterisk between the chosen "{}" separators so it takes
            // innerColor, while the message text outside them takes outerColor.
            CharSequence formatted = ColorPhrase.from("{*}" + getString(R.string.upload_trading_documents_message))
                    .withSeparator("{}").innerColor(0xFFFC471E).outerColor(0xFF999999).format();
            mTvMessage.setText(formatted);
        } else {
            mBtConfirm.setOnClickListener(this);
            llSubmitProve.setVisibility(View.GONE);
            mBtConfirm.setVisibility(View.VISIBLE);
            // Only this branch sets the headline text; in the payType "1" branch it keeps whatever
            // the layout holds.
            mTvOrderSuccess.setText(R.string.order_success);
            mTvMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        // Passing this as the listener makes the back button arrive in onClick as R.id.left_btn.
        actionBarView.setLeftBtn(R.drawable.icon_more_name_back, R.string.back, this);
        actionBarView.setTitle(R.string.confirm_order);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.bt_upload:
                Intent intent = new Intent(mContext, UploadImageActivity.class);
                intent.putExtra("extra_key_order_no", param.orderNo);
                startActivity(intent);

                // Finishing right after starting the next screen means pressing back there does
                // not return to this success screen.
                finish();
                break;
            case R.id.bt_enter_number:
                Intent inputNumber = new Intent(mContext, InputVoucherNumberActivity.class);
                inputNumber.putExtra("extra_key_order_no", param.orderNo);
                // false marks this as the first voucher entry for the order rather than a repeat
                // upload.
                inputNumber.putExtra("extra_key_upload_again", false);
                mContext.startActivity(inputNumber);

                finish();
                break;
            case R.id.bt_confirm:
                Intent it = new Intent();
                it.putExtra("flag", 2);
                it.setClass(mContext, OrderInfoActivity.class);
                // CLEAR_TOP removes the activities above an existing OrderInfoActivity in the task
                // and brings it forward, instead of stacking a second copy.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);

                finish();
                break;
        }
    }
}
