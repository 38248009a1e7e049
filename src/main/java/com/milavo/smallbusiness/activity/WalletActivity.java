/*
 * Shows the member's wallet balance and a grid of wallet actions, and sends each action to the
 * screen it needs. getWalletInfo queues a tagged Volley request, and its shared listener stores
 * the result in mWallet and rebuilds the grid through bindData. Pull-to-refresh calls the same
 * request. Grid taps read the "0"/"1" flags in mWallet to decide whether the user must first set a
 * pay password or add a bank card. onActivityResult sets those flags after a successful child
 * screen and resumes the flow its request code names.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.Wallet;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ScreenUtils;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:我的钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = WalletActivity.class.getSimpleName();
    /**
     * Both values are read from preferences in iniVar; memberId is the only parameter of the
     * wallet request.
     */
    private String memberId;
    private String sid;
    public static final String KEY_EXTRA_WALLET = "key_extra_wallet";
    /**
     * Four request codes tell onActivityResult which flow started the child screen: setting a
     * password alone, adding a card before withdrawing, adding a card from the bank-card item, and
     * setting a password before withdrawing.
     */
    private static final int REQUEST_CODE_SET_PAY_PWD = 100;
    private static final int REQUEST_CODE_WITHDRAW_CASH_ADD_BANK_CARD = 101;
    private static final int REQUEST_CODE_BANK_ADD_BANK_CARD = 102;
    private static final int REQUEST_CODE_WITHDRAW_CASH_SET_PAY_PWD = 103;
    private Wallet mWallet;

    private TextView tvMoney;
    private GridView mGridView;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * These arrays run in parallel by grid position: 0 withdraw, 1 bank cards, 2 pay password, 3
     * subsidies. getData reads both with the same index, so they must keep the same length and
     * order.
     */
    private int[] image = {R.drawable.icon_more_wallet_tx, R.drawable.icon_more_wallet_card,
            R.drawable.icon_more_wallet_key, R.drawable.icon_more_wallet_pricetags};
    private String[] text = {"提现", "银行卡", "设置支付密码", "补贴"};
    /**
     * The flag is false while the balance is visible, and each tap on the balance flips it.
     */
    private boolean mbDisplayFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

    }

    @Override
    public void iniVar() {
        memberId = SPreferenceUtils.getInstance().getUserId("");
        sid = SPreferenceUtils.getInstance().getUserToken("");
    }

    @Override
    public void initView() {
        tvMoney = (TextView) findViewById(R.id.tv_money);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mGridView = (GridView) findViewById(R.id.gridview);
        final StoreHouseHeader header = new StoreHouseHeader(mContext);
        header.setPadding(0, ScreenUtils.dpToPxInt(mContext, 15), 0, 0);
        header.initWithString("LOADING...");
        mPtrFrameLayout.addPtrUIHandler(new PtrUIHandler() {
            // Counts header resets; this handler only ever increments it.
            private int mLoadTime = 0;

            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mLoadTime++;
                header.initWithString("LOADING...");
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

            }
        });

        // After refreshComplete the header takes 3000 ms to close.
        mPtrFrameLayout.setDurationToCloseHeader(3000);
        mPtrFrameLayout.setHeaderView(header);
        // The header is also registered as a UI handler so it receives the frame's pull and
        // refresh callbacks.
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed at any scroll position.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getWalletInfo();
            }
        });


        mGridView.setOnItemClickListener(this);
        tvMoney.setOnClickListener(this);

        // The request runs asynchronously, so mWallet is normally still null when bindData runs
        // next. Until the response rebinds the grid, it shows three items and a balance of 0.
        getWalletInfo();
        bindData(mWallet);

    }

    private void bindData(Wallet wallet) {
        ArrayList<HashMap<String, Object>> data;
        if (wallet != null) {
            // The pattern forces two decimals and at least one integer digit, so 12.5 becomes
            // 12.50 and 0 becomes 0.00.
            DecimalFormat df = new DecimalFormat("#####0.00");
            tvMoney.setText(String.valueOf(df.format(wallet.getBalAvailable())));
            // A subShow of 1 keeps all four items; any other value drops the last item, subsidies,
            // and leaves three.
            if (wallet.getSubShow() == 1) {//有补贴
                data = getData(text.length);
            } else {//没有补贴
                data = getData(text.length - 1);
            }
        } else {
            data = getData(text.length - 1);
            tvMoney.setText("0");
        }

        // The img_gridview and tv_money_title values in each map go into the views with the
        // matching ids in gridview_layout.
        mGridView.setAdapter(new SimpleAdapter(this,
                data,//数据来源
                R.layout.gridview_layout,//子项布局

                //动态数组与ImageItem对应的子项
                new String[]{"img_gridview", "tv_money_title"},

                //子项布局里对应的控件 ID
                new int[]{R.id.img_gridview, R.id.tv_money_title}));
    }

    private void onWithdrawCashClick() {
        // The checks run in order, a missing pay password first and then a missing bank card.
        // onActivityResult resumes each one by calling back here or by going straight into
        // withdrawal.
        if ("0".equals(mWallet.getHasPwd())) {
            ToastUtil.showCenterShortToast(mContext, "请设置支付密码");
            Intent intent = UpdateTradePwdActivity.createSetIntent(mContext, null);
            startActivityForResult(intent, REQUEST_CODE_WITHDRAW_CASH_SET_PAY_PWD);
        } else if ("0".equals(mWallet.getHasBankCards())) {
            Intent intent = new Intent(mContext, AddBankCardActivity.class);
            startActivityForResult(intent, REQUEST_CODE_WITHDRAW_CASH_ADD_BANK_CARD);
        } else {
            enterWithdrawCashActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.more_myself_wallet);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged TAG, which are the pending wallet fetches, so their listener is
        // not called after the screen is gone.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_btn) {
            finish();
        } else if (view.getId() == R.id.tv_money) {
            // Index 2 is the right-hand drawable; the other three are passed back unchanged.
            Drawable[] drawables = tvMoney.getCompoundDrawables();
            if (!mbDisplayFlg) {
                tvMoney.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], getResources().getDrawable(R.drawable.icon_eye_close), drawables[3]);
                // The password transformation masks the balance digits, and
                // HideReturnsTransformationMethod in the other branch shows them again.
                tvMoney.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                tvMoney.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], getResources().getDrawable(R.drawable.icon_eye_open), drawables[3]);
                tvMoney.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mbDisplayFlg = !mbDisplayFlg;
            tvMoney.postInvalidate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Grid actions need the wallet flags. Without them, the tap starts a pull-to-refresh 100
        // ms later, which calls getWalletInfo through onRefreshBegin, and the user has to tap
        // again.
        if (mWallet == null) {
            ToastUtil.showShortToast(mContext, "正在获取钱包信息");
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 100);
            return;
        }
        // Positions follow the text array; position 3 only exists when subShow is 1.
        if (position == 0) {
            onWithdrawCashClick();
        } else if (position == 1) {
            if ("0".equals(mWallet.getHasBankCards())) {
                Intent intent = new Intent(mContext, AddBankCardActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BANK_ADD_BANK_CARD);
            } else {
                enterBankCardActivity();
            }
        } else if (position == 2) {
            if ("0".equals(mWallet.getHasPwd())) {
                ToastUtil.showCenterShortToast(this,"请设置支付密码");
                Intent intent = UpdateTradePwdActivity.createSetIntent(mContext, null);
                startActivityForResult(intent, REQUEST_CODE_SET_PAY_PWD);
            } else {
                // When a password already exists, the password screen opens with the extra forget
                // set to "into".
                Intent intent1 = new Intent(this, SetPayPwdActivity.class);
                String into = "into";
                intent1.putExtra("forget",into);
                startActivity(intent1);
            }
        } else if (position == 3) {
            Intent intent = new Intent(mContext, BlanceSubsidiesActivity.class);
            // The wallet goes to the subsidy screen as an extra under KEY_EXTRA_WALLET, so Wallet
            // must be Serializable or Parcelable.
            intent.putExtra(KEY_EXTRA_WALLET, mWallet);
            startActivity(intent);
        }
    }

    /**
     * 生成适配器的Item和动态数组对应的元素
     */
    private ArrayList<HashMap<String, Object>> getData(int number) {
        // Builds one map for each of the first number entries; number must not exceed four, the
        // length of the arrays, as in the calls from bindData.
        ArrayList<HashMap<String, Object>> sourceList = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            HashMap<String, Object> tempHashMap = new HashMap<>();
            tempHashMap.put("img_gridview", image[i]);
            tempHashMap.put("tv_money_title", text[i]);
            sourceList.add(tempHashMap);
        }
        return sourceList;
    }

    public void getWalletInfo() {
        Map<String, String> param = new HashMap<>();
        param.put("memberId", memberId);
        // memberId defaults to an empty string when none is stored.
        CustomGsonRequest<Wallet> modifyNameRequest = new CustomGsonRequest<Wallet>(URLUtilsV2.WITHDAWAL_MONEY_NAME, param, listener) {
            @Override
            protected TypeToken<ResultBean<Wallet>> getTypeToken() {
                return new TypeToken<ResultBean<Wallet>>() {
                };
            }
        };
        // The tag lets onDestroy cancel this request.
        modifyNameRequest.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(modifyNameRequest);
    }

    ResponseListener<Wallet> listener = new ResponseListener<Wallet>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Both the error and response paths end the refresh animation before showing any
            // toast.
            mPtrFrameLayout.refreshComplete();

            // Tells an offline device apart from other request failures when choosing the message.
            if (!AppUtils.isNetworkAvailable(mContext)) {
                ToastUtil.showShortToast(mContext, R.string.network_un_available);
            } else {
                ToastUtil.showShortToast(mContext, "获取钱包信息失败");
            }
        }

        @Override
        public void onResponse(ResultBean<Wallet> result) {
            mPtrFrameLayout.refreshComplete();

            if (result != null) {
                // A status code of 0 means success; any other code shows the server message and
                // keeps the previous mWallet.
                if (result.getStatusCode() == 0) {
                    mWallet = result.getObject();
                    if (mWallet == null) {
                        // A successful response without a body becomes a Wallet built from zero
                        // values, so bindData and the later flag checks still have an object.
                        mWallet = new Wallet(0, "0", "0", 0);
                    }
                    bindData(mWallet);
                } else {
                    showToast(result.getMsg());
                }
            } else {
                showToast("获取钱包信息失败");
            }
        }
    };

    /**
     * Shows a toast and returns false for the first null or empty value, checked in the order id
     * card, bank, card number; it returns true only when all three are non-empty.
     */
    private boolean isGetSpreference(String idcard, String banktype, String bankcard) {
        boolean ischeck = false;
        if (idcard == null || idcard.equals("")) {
            ToastUtil.showCenterLongToast(this, "身份证获取失败");
            return ischeck;
        } else if (banktype == null || banktype.equals("")) {
            ToastUtil.showCenterLongToast(this, "开户行获取失败");
            return ischeck;
        } else if (bankcard == null || bankcard.equals("")) {
            ToastUtil.showCenterLongToast(this, "银行卡号获取失败");
            return ischeck;
        }
        ischeck = true;
        return ischeck;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each code updates the local flag instead of fetching the wallet again, then continues
        // the interrupted flow. The withdrawal password path goes back into onWithdrawCashClick,
        // so the bank-card check still runs.
        if (requestCode == REQUEST_CODE_SET_PAY_PWD) {
            if (resultCode == RESULT_OK) {
                mWallet.setHasPwd("1");
            }
        } else if (requestCode == REQUEST_CODE_WITHDRAW_CASH_SET_PAY_PWD) {
            if (resultCode == RESULT_OK) {
                mWallet.setHasPwd("1");
                onWithdrawCashClick();
            }
        } else if (requestCode == REQUEST_CODE_WITHDRAW_CASH_ADD_BANK_CARD) {
            if (resultCode == RESULT_OK) {
                mWallet.setHasBankCards("1");
                enterWithdrawCashActivity();
            }
        } else if (requestCode == REQUEST_CODE_BANK_ADD_BANK_CARD) {
            if (resultCode == RESULT_OK) {
                mWallet.setHasBankCards("1");
                enterBankCardActivity();
            }
        } else if (requestCode == ACTION_MONEY) {
            if (resultCode == RESULT_OK) {
                getWalletInfo();
            }
        } else {
            // Codes not handled here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void enterWithdrawCashActivity() {
        Intent intent = new Intent(mContext, WithdrawalCardActivity.class);
        intent.putExtra(KEY_EXTRA_WALLET, mWallet);
        // Started with ACTION_MONEY so that a successful withdrawal triggers getWalletInfo in
        // onActivityResult.
        startActivityForResult(intent, ACTION_MONEY);
    }

    private void enterBankCardActivity() {
        Intent intent = new Intent(mContext, BankCardActivity.class);
        startActivity(intent);
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The img source must be a decimal resource id; anything else throws
            // NumberFormatException.
            int id = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(id);
            // A drawable's bounds start empty, so without this line it would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    private static final int ACTION_ADD = 5;
    /**
     * Request code for the withdrawal screen, checked in onActivityResult.
     */
    private static final int ACTION_MONEY = 6;
}
