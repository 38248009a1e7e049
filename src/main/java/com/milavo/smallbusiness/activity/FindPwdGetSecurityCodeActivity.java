/*
 * Lets the user request an SMS verification code for a mobile number and submit it, then opens the
 * new-password or the modify-password screen. initView prefills the saved account and wires two
 * text watchers that enable the next button only while both fields are non-empty. It also hooks a
 * layout listener that swaps logos and scrolls when the soft keyboard appears. A successful code
 * request starts a one-second Handler countdown on the send button and registers an SMS receiver
 * once, which onDestroy unregisters. The isModifyPwd extra decides the title, whether the number
 * field is locked, and which screen comes next.
 */
package com.milavo.smallbusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dialog.LoadDialogFragment;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DeviceInfoUtil;
import com.milavo.smallbusiness.util.KeyboardLayout;
import com.milavo.smallbusiness.util.RegexUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SmsUtil;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 找回密码—获取验证码界面 用于找回所登录账号的密码
 */
public class FindPwdGetSecurityCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FindPwdGetSecurityCodeActivity.class.getSimpleName();

    /** 用于判断 是否跳转到修改密码页面 **/
    private boolean isModifyPwd = false;

    private KeyboardLayout mainView;

    private ScrollView mainScrollView;

    /**
     * Last keyboard state seen by globalLayoutListener; the logos are swapped only when this
     * flips, not on every layout pass.
     */
    private boolean isShowKeyboard;

    /**
     * imgLogo is visible while the keyboard is hidden and imgLogo1 while it is shown;
     * globalLayoutListener toggles the pair.
     */
    private ImageView imgLogo;
    private ImageView imgLogo1;

    private LoadDialogFragment loadDialogFragment;

    private TextView sendCodeBt;
    private Button nextBt;
    /** 输入手机号 **/
    private EditText inputMobileEt;
    /** 输入验证码 **/
    private EditText inputCodeEt;

    private ApiUserImpl mApiUserImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_get_security_code2);
        mApiUserImpl = new ApiUserImpl();
    }

    @Override
    public void iniVar() {
        // Keeps the false default when the extra is absent; initView and initControl branch on
        // this flag, so they depend on it having been read here first.
        isModifyPwd = getIntent().getBooleanExtra("isModifyPwd", isModifyPwd);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        // Read before the layout listener is added, because onGlobalLayout compares heightDiff
        // with this value to tell a keyboard from the bare status bar.
        statusBarHeight = DeviceInfoUtil.getStatusBarHeight(getApplicationContext());
        mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
        mainScrollView = (ScrollView) findViewById(R.id.findpwd_rootview);
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        imgLogo = (ImageView) findViewById(R.id.img_pwd_logo);
        imgLogo1 = (ImageView) findViewById(R.id.img_pwd_logo1);
        inputMobileEt = (EditText) findViewById(R.id.findpwd_et_inputmobile);
        inputCodeEt = (EditText) findViewById(R.id.findpwd_et_inputcode);
        sendCodeBt = (TextView) findViewById(R.id.findpwd_bt_sendcode);
        nextBt = (Button) findViewById(R.id.findpwd_bt_next);
        sendCodeBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        // Watchers are attached before the account is filled in below, so a prefilled number
        // already marks slot 0 of isEdits; slot 1 belongs to the code field.
        inputMobileEt.addTextChangedListener(new FindPwdTextWatcher(0));// 手机号输入监听
        inputCodeEt.addTextChangedListener(new FindPwdTextWatcher(1));// 验证码输入监听

        String account = SPreferenceUtils.getInstance().getUserCount("");// 默认显示已登录的账号
        inputMobileEt.setText("");// 先清空再追加，使光标位于文本末尾
        inputMobileEt.append(account);

        // In the modify flow the number is the saved account, so the field loses its icon and
        // cannot be edited.
        if (isModifyPwd) {
            inputMobileEt.setCompoundDrawables(null, null, null, null);// 移除输入框的图标
            inputMobileEt.setEnabled(false);// 设置输入框不可操作状态
        }
        // Starts in the off state because the code field is still empty, so both fields cannot be
        // filled yet.
        StyleControl.setButtonStatus(nextBt, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("找回密码"); // 统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("找回密码");
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isModifyPwd) {
            actionBarView.setTitle(R.string.modify_password);
        } else {
            actionBarView.setTitle(R.string.findpwd_step1_title);
        }
    }

    private boolean isRegisterSms;
    private BroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag ensures unregisterReceiver runs only when startTimer actually registered the
        // receiver, and only once.
        if (isRegisterSms) {
            mContext.unregisterReceiver(receiver);
            isRegisterSms = false;
        }
    }

    /** 获取验证码计时 60秒 */
    private Handler timeHandler = new Handler();
    /**
     * Seconds left in the resend countdown; setSendVerifyCodeButton resets it to 60 both at the
     * start and at the end of a run.
     */
    private int step = 60;
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private final int runInterval = 1000;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            setSendVerifyCodeButton();
        }
    };

    /** 显示重新发送倒计时 **/
    private void setSendVerifyCodeButton() {
        // A button that is still clickable marks the first tick of a new countdown: its warn
        // status is turned off and step is reset before counting.
        if (sendCodeBt.isClickable()) {
            StyleControl.setWarnButtonStatus(sendCodeBt, false);
            step = 60;
        }
        step--;
        // Example: the first tick takes step from 60 to 59, shows 59s and reposts itself one
        // second later. The 60th tick brings step to 0, restores the "获取验证码" label, resets step to
        // 60 and turns the warn status back on.
        if (step > 0) {
            sendCodeBt.setText(Html
                    .fromHtml("<font color=#ff9902 size=14>" + step + "</font><font color=#ff9902 size=12  margin-top=5>s</font>重新发送"));
            timeHandler.postDelayed(runnable, runInterval);
        } else {
            sendCodeBt.setText("获取验证码");
            step = 60;
            StyleControl.setWarnButtonStatus(sendCodeBt, true);
        }
    }

    /** 启动计时器 开始计时 */
    private void startTimer() {
        // The first tick is delayed by one interval, so the label starts changing a second after
        // the send succeeds.
        timeHandler.postDelayed(runnable, runInterval);
        // Repeated successful requests restart the countdown but register the SMS receiver only
        // once; the returned receiver is kept so onDestroy can unregister it.
        if (!isRegisterSms) {
            receiver = SmsUtil.autoFillVerifyCode(mContext, inputCodeEt);
            isRegisterSms = true;
        }
    }

    /**
     * Non-empty flags per field, index 0 for the mobile number and 1 for the code, shared by both
     * watcher instances.
     */
    private boolean[] isEdits = new boolean[] { false, false };

    private class FindPwdTextWatcher implements TextWatcher {
        private int index;

        public FindPwdTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputStr = s.toString();
            // Only emptiness matters here; the number's format is checked with RegexUtils when a
            // button is pressed.
            isEdits[index] = inputStr.length() > 0;
            if (isEdits[0] && isEdits[1]) {
                StyleControl.setButtonStatus(nextBt, true);
            } else {
                StyleControl.setButtonStatus(nextBt, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findpwd_bt_sendcode:
                getVerifyCode();
                break;
            case R.id.findpwd_bt_next:
                getUpdatePwdInfo();
                break;

            default:
                break;
        }
    }

    /** 页面初始化逻辑结束线 **/
    //**********************************************关于网络请求**************************************

    /**
     * 获取验证码，成功后开始倒计时
     */
    public void getVerifyCode() {
        final String mobile = inputMobileEt.getText().toString();
        // An invalid number returns before any dialog is shown or the send button's status
        // changes.
        if (!RegexUtils.checkMobile(mobile)) {
            showToast("手机号码格式错误");
            return;
        } else {
            loadDialogFragment = new LoadDialogFragment();
            loadDialogFragment.setText("正在获取");
            loadDialogFragment.show(getSupportFragmentManager());
        }

        // Both callbacks dismiss the loading dialog created above; onSuccess starts the countdown,
        // while onError restores the send button so the user can retry.
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object data) {

                loadDialogFragment.dismiss();

                startTimer();

                showToast("短信验证码已发送，请等待接收");
            }

            @Override
            public void onError(ResultBean msg) {
                loadDialogFragment.dismiss();
                // With no network the stock message is shown instead of the server's message.
                if (AppUtils.isNetworkAvailable(mContext)) {
                    showToast(msg.getMsg());
                } else {
                    showToast(R.string.network_un_available);
                }

                StyleControl.setWarnButtonStatus(sendCodeBt, true);
            }

        };
        // Set before the request is sent; onError sets it back to true, and after a success the
        // countdown manages it instead.
        StyleControl.setWarnButtonStatus(sendCodeBt, false);

        // The request signature is the MD5 of the number followed by a fixed suffix, upper-cased
        // under Locale.US so the hex letters do not depend on the device locale.
        String signSource = mobile + "VERIFY_SALT_PLACEHOLDER";
        String content = MD5.getMD5(signSource).toUpperCase(Locale.US);
        String type = "1";
        sendVerify(mobile, type, content, listener, TAG);

    }

    /**
     * 发送获取验证码请求
     * 
     * @param account
     * @param listener
     * @param tag
     */
    public void sendVerify(String account, String type, String code, ResponseListener<Object> listener, Object tag) {
        // Forwards the number, type and signature to ApiUserImpl.getVerify, tagged with this
        // class's TAG.
        mApiUserImpl.getVerify(account, type, code, listener, TAG);

    }

    /** 校验验证码后进入设置新密码或修改密码页面 **/
    public void getUpdatePwdInfo() {
        // Only the number's format is checked here; the code is sent exactly as entered.
        String mobile = inputMobileEt.getText().toString();
        String code = inputCodeEt.getText().toString();
        if (!RegexUtils.checkMobile(mobile)) {
            showToast("手机号码格式错误");
            return;
        }
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {

                // Finding a lost password passes the number on to SetNewPwdActivity, while the
                // modify flow opens ModifyPwdActivity with no extras. In both cases this screen
                // finishes, so Back does not return to it.
                if (!isModifyPwd) {
                    Intent intent = new Intent(mContext, SetNewPwdActivity.class);
                    intent.putExtra("account", inputMobileEt.getText().toString());
                    mContext.startActivity(intent);

                    finish();
                } else {
                    Intent intent = new Intent(mContext, ModifyPwdActivity.class);
                    startActivity(intent);

                    finish();
                }

            }

            @Override
            public void onError(ResultBean msg) {
                if (AppUtils.isNetworkAvailable(mContext)) {
                    showToast(msg.getMsg());
                } else {
                    showToast(R.string.network_un_available);
                }
            }

        };
        sendSetPwd(mobile, code, listener, TAG);

    }

    /**
     * 发送重置密码请求
     * 
     * @param account
     * @param verifyCode
     * @param listener
     */
    public void sendSetPwd(String account, String verifyCode, ResponseListener<Object> listener, Object tag) {
        // Sends the number and the entered code to ApiUserImpl.forgetPwd, tagged with TAG.
        mApiUserImpl.forgetPwd(account, verifyCode, listener, TAG);
    }

    //**********************************************关于网络请求**************************************

    //*************************************************关于监听******************************************
    private int keyboardHeight;

    private int statusBarHeight;

    /**
     * 监听软键盘的显示与隐藏，切换logo并滚动页面
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // heightDiff is the part of the root view outside the visible frame: just the status
            // bar when the keyboard is hidden, and status bar plus keyboard when it is up.
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            mainScrollView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mainScrollView.getRootView().getHeight();
            int heightDiff = screenHeight - (r.bottom - r.top);

            // Example: root 1920 and status bar 75. A hidden keyboard leaves a 1845 frame, diff
            // 75, which is not above 75. An 800-pixel keyboard leaves 1045, diff 875, so
            // keyboardHeight becomes 800, set only on the first such pass.
            if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
                keyboardHeight = heightDiff - statusBarHeight;
            }

            // Acts only on a change of state, so repeated layout passes with the keyboard up do
            // not scroll again.
            if (isShowKeyboard) {// 根据isShowKeyboard状态 ，判断键盘处于哪种状态
                if (heightDiff <= statusBarHeight) {// 键盘已经被隐藏
                    isShowKeyboard = false;
                    imgLogo.setVisibility(View.VISIBLE);
                    imgLogo1.setVisibility(View.GONE);
                }
            } else {
                if (heightDiff > statusBarHeight) {// 键盘显示
                    isShowKeyboard = true;
                    imgLogo.setVisibility(View.GONE);
                    imgLogo1.setVisibility(View.VISIBLE);
                    // Scrolls the content by the covered height once, when the keyboard first
                    // appears.
                    mainScrollView.scrollTo(0, heightDiff);
                }
            }
        }
    };

}
