/*
 * Shows a purchase order handed over in the launching intent and lets the user confirm it,
 * switching among three panels: the order details, a success panel and a failure panel. iniVar
 * reads the success and fail flags and the OrderDetailsInfo; initView builds an expandable list
 * footer, fills shop, amount, points and products when the flag is success, and shows only the
 * failure panel when it is fail. Confirming calls the order API, and a successful reply swaps the
 * details panel for the success panel. The action-bar back button acts according to the visible
 * panel, while the hardware back key always returns RESULT_OK and closes.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.PurchaseOrderAdapter;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ActionItem;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.CustomListView;
import com.milavo.smallbusiness.view.TitlePopup;

/**
 * 确认订单页面
 */
public class PurchaseOrderActivity extends BaseActivity implements View.OnClickListener {
    private static final String         TAG                  = "PurchaseOrderActivity";

    /**
     * Created in initView and filled with menu items in initControl, so initView must run first.
     */
    private TitlePopup                  titlePopup           = null;
    private ActionBarView               mActionBarView       = null;
    private View                        footView;
    private TextView                    tv_order_number      = null;
    private ImageView                   img_expand           = null;
    /**
     * Holds the intent extras; only the exact strings success and fail change the layout in
     * initView.
     */
    private String                      fail;
    private String                      success;
    private String                      orderNo              = "";
    private View                        ll_footView;
    private View                        foot_view;
    private PurchaseOrderAdapter        mPurchaseAdapter;
    /**
     * These fields are written directly by PurchaseOrderActivity$$ViewBinder, so they stay
     * package-visible rather than private.
     */
    @BindView(R.id.lv_purchase)
    CustomListView                      lv_purchase;
    @BindView(R.id.purchase_sure_sell)
    TextView                            purchase_sure_sell;
    @BindView(R.id.purchase_cancel_order)
    TextView                            purchase_cancel_order;
    @BindView(R.id.include_order_info)
    View                                include_order_info;
    @BindView(R.id.purchase_success)
    View                                purchase_success;
    @BindView(R.id.purchase_fail)
    View                                purchase_fail;
    @BindView(R.id.purchase_store_name)
    TextView                            tv_purchase_store;
    @BindView(R.id.purchase_call_img)
    ImageView                           img_purchase_call;
    @BindView(R.id.purchase_query_order)
    TextView                            purchase_query_order;
    @BindView(R.id.fail_back)
    TextView                            fail_back;
    @BindView(R.id.purchase_success_back)
    TextView                            purchase_success_back;
    @BindView(R.id.rl_motor_score)
    RelativeLayout                      rl_motor_score;
    @BindView(R.id.motor_score_value)
    TextView                            motor_score_value;
    @BindView(R.id.order_price_value)
    TextView                            order_price_value;
    /**
     * Taken from a parcelable extra; initView reads it only in the success branch, and the click
     * handlers read it later.
     */
    private OrderDetailsInfo            mOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);

    }

    @Override
    public void iniVar() {
        Intent intent = getIntent();
        if (intent != null) {
            fail = intent.getStringExtra("fail");
            success = intent.getStringExtra("success");
        }
        // This key must match the one the launching screen uses for the parcelable order.
        mOrderDetail = intent.getParcelableExtra("com.milavo.smallbusiness.activity.ser");

    }

    @Override
    public void initView() {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // showExpand must run before addFooterView because it is what inflates footView.
        showExpand();
        lv_purchase.addFooterView(footView);
        if (!TextUtils.isEmpty(success) && success.equals("success")) {

            initEvent();

            if (!ListUtils.isEmpty(mOrderDetail.getProductDetails())) {

                // With one product the expand footer is hidden; with several it shows the count
                // and an expand label. For example, 3 products give the orange text 共3件商品 followed
                // by 全部展开 and a down arrow.
                if (mOrderDetail.getProductDetails().size() == 1) {
                    ll_footView.setVisibility(View.GONE);
                } else {
                    ll_footView.setVisibility(View.VISIBLE);

                    tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>" + "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;全部展开</font>"));

                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
                }

            }

            tv_purchase_store.setText(mOrderDetail.getShopName());
            // The pay amount goes through Double.valueOf so the format_sum_money resource gets a
            // number to format.
            order_price_value.setText(mContext.getString(R.string.format_sum_money, Double.valueOf(mOrderDetail.getPayAmount())));

            // The points row appears only when a points value is present; the value -2 shows a
            // fixed daily-limit message instead of the number.
            if (!TextUtils.isEmpty(mOrderDetail.getActivityIntegral())) {
                rl_motor_score.setVisibility(View.VISIBLE);

                if (mOrderDetail.getActivityIntegral().equals("-2")) {

                    motor_score_value.setText("当日积分已达上线 ");
                } else {

                    motor_score_value.setText(mOrderDetail.getActivityIntegral());
                }
            }

            // The adapter gets the full product list; the footer toggle in initEvent changes how
            // many rows it shows through addItemNum.
            mPurchaseAdapter = new PurchaseOrderAdapter(mContext, mOrderDetail.getProductDetails());
            lv_purchase.setAdapter(mPurchaseAdapter);

        }

        // Checked separately after the success branch; it shows only the failure panel and hides
        // both others.
        if (!TextUtils.isEmpty(fail) && fail.equals("fail")) {
            purchase_fail.setVisibility(View.VISIBLE);
            include_order_info.setVisibility(View.GONE);
            purchase_success.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the footer without a parent and keeps its child views so initView and initEvent can
     * update the count text and arrow.
     */
    public void showExpand() {
        footView = getLayoutInflater().inflate(R.layout.order_view_expand, null);
        ll_footView = footView.findViewById(R.id.ll_footView);
        foot_view = footView.findViewById(R.id.order_foot_view);
        tv_order_number = (TextView) footView.findViewById(R.id.order_shop_number);
        img_expand = (ImageView) footView.findViewById(R.id.order_img_expand);
    }

    @Override
    public void initControl() {
        mActionBarView = getActionBarView();
        mActionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        mActionBarView.setTitle(R.string.confirm_order);
        // The right button also routes to onClick, under right_btn.
        mActionBarView.setRightBtn(R.drawable.icon_title_more, R.string.tab_more, this);

        titlePopup.addAction(new ActionItem(this, R.string.home_title));
        titlePopup.addAction(new ActionItem(this, R.string.proposal));

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Positions follow the addAction order above: 0 opens the home screen, 1 opens
                // complaints and suggestions.
                if (position == 0) {
                    Intent intent_fragment = new Intent(mContext, MainActivity.class);
                    intent_fragment.putExtra("recommend", "recommend");
                    startActivity(intent_fragment);

                } else if (position == 1) {
                    // 投诉建议
                    startActivity(new Intent(mContext, ComplaintsSuggestionsActivity.class));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Three cases: details showing alone returns RESULT_OK and closes; failure showing
                // closes without a result; success showing goes back to the details panel without
                // closing.
                if (include_order_info.getVisibility() == View.VISIBLE && purchase_success.getVisibility() == View.GONE && purchase_fail.getVisibility() == View.GONE) {
                    initentView();

                } else if (purchase_fail.getVisibility() == View.VISIBLE) {

                    finish();

                } else if (include_order_info.getVisibility() == View.GONE && purchase_success.getVisibility() == View.VISIBLE) {

                    include_order_info.setVisibility(View.VISIBLE);
                    purchase_success.setVisibility(View.GONE);
                    mActionBarView.setTitle(R.string.confirm_order);

                }
                break;
            case R.id.right_btn:

                // The more menu opens only for a valid login; otherwise the login screen starts.
                if (!LoginManager.isLoginValid()) {// 判断是否登录
                    LoginActivity.startGoLogin(mContext);
                } else {
                    titlePopup.show(v);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Sets RESULT_OK with an empty bundle before finishing, so the caller's onActivityResult sees
     * an OK result.
     */
    public void initentView() {

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        finish();

    }

    /**
     * These six ids match the six views the binder wires to this method.
     */
    @OnClick({ R.id.purchase_call_img, R.id.purchase_sure_sell, R.id.purchase_cancel_order, R.id.purchase_query_order, R.id.purchase_success_back, R.id.fail_back })
    public void itemOnclick(View v) {
        switch (v.getId()) {

            // Both ids fall through to the same close.
            case R.id.fail_back:
            case R.id.purchase_cancel_order:
                PurchaseOrderActivity.this.finish();
                break;
            case R.id.purchase_query_order:
                showToast("订单提交成功~");
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("wait", "wait");
                startActivity(intent);
                break;
            // Restores the details panel and title before closing.
            case R.id.purchase_success_back:
                include_order_info.setVisibility(View.VISIBLE);
                purchase_success.setVisibility(View.GONE);
                mActionBarView.setTitle(R.string.confirm_order);
                PurchaseOrderActivity.this.finish();
                break;
            case R.id.purchase_call_img:
                // Passes the shop's mobile number and business id, along with fixed tag values, to
                // the call helper.
                AppUtils.callPhone(mContext, mOrderDetail.getMobile(), "QRDD", mOrderDetail.getBusinessId(), "3","");
                break;
            case R.id.purchase_sure_sell:
                getOrderInfoDetail();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            initentView();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initEvent() {

        // initEvent runs before mPurchaseAdapter is assigned, which works because the adapter is
        // read only when the footer is tapped. With 4 products, a count of 1 expands to all 4 and
        // shows 全部收起 with an up arrow; the next tap sees 4 rows and collapses to 1.
        ll_footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mPurchaseAdapter.getCount() == 1) {
                    mPurchaseAdapter.addItemNum(mOrderDetail.getProductDetails().size());
                    tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>" + "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;全部收起</font>"));
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_up));
                    mPurchaseAdapter.notifyDataSetChanged();
                } else {
                    mPurchaseAdapter.addItemNum(1);
                    tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>" + "共" + mOrderDetail.getProductDetails().size() + "件商品&nbsp;&nbsp;&nbsp;&nbsp;全部展开</font>"));
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
                    mPurchaseAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    private void getOrderInfoDetail() {
        ResponseListener<String> listener = new SimpleResponseListener<String>() {

            @Override
            public void onSuccess(String data) {
                // A successful confirmation swaps the details panel for the success panel and
                // changes the title.
                include_order_info.setVisibility(View.GONE);
                purchase_success.setVisibility(View.VISIBLE);
                mActionBarView.setTitle(R.string.confirm_success);
            }

            @Override
            public void onError(ResultBean msg) {

                // Status -10003 shows a fixed already-confirmed message; any other error shows the
                // server's message.
                if(msg.getStatusCode()==-10003){
                    showToast("此订单已确认");
                }else{
                    showToast(msg.getMsg());
                }

            }

        };

        // The member id comes from stored preferences and the order number from the parcelled
        // order detail.
        sendOrderInfoRequest(SPreferenceUtils.getInstance().getUserId(""), mOrderDetail.getOrderNo(), listener, TAG);

    }

    private void sendOrderInfoRequest(String memberId, String orderNo, ResponseListener<String> listener, Object tag) {
        ApiOrderImpl impl = new ApiOrderImpl();
        // The request is sent under TAG.
        impl.addOrderInfo(memberId, orderNo, listener, TAG);
    }
}
