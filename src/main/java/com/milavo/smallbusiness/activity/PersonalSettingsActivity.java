/*
 * Shows the signed-in user's profile rows and routes taps on them to the screens that edit them.
 * onStart fills the name and user-type text from stored preferences each time the screen becomes
 * visible, so a change made in a screen opened from here appears on return. onClick logs an
 * analytics event for each row before opening its screen. The analytics agent is told of page
 * start and end in onResume and onPause, and onStop cancels queued network requests tagged with
 * this class's simple name.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人资料信息界面
 */
public class PersonalSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the request-queue tag in onStop, so any request sent under this tag is dropped when
     * the screen stops.
     */
    private static final String TAG = PersonalSettingsActivity.class.getSimpleName();
    private String                         memberId;
    private String                         sid;

    private RelativeLayout                 rlScan;

    private TextView                       tvUserName;
    private TextView                       tvPurchaser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_setting_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
        MobclickAgent.onPageStart("个人资料");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("个人资料");
    }
    @Override
    public void iniVar() {
        
        // Read once when variables are set up; these fields are not refreshed later, unlike the
        // name and type read in onStart.
        memberId = SPreferenceUtils.getInstance().getUserId("");
        sid = SPreferenceUtils.getInstance().getUserToken("");
    }

    @Override
    public void initView() {

        // All four rows send clicks to onClick below; the password row is not kept in a field
        // because only its listener is needed.
        rlScan = (RelativeLayout) findViewById(R.id.rl_scan);
        tvUserName = (TextView) findViewById(R.id.edit_username);
        tvPurchaser= (TextView) findViewById(R.id.edit_purchaser);
        findViewById(R.id.rl_pwd).setOnClickListener(this);
        tvPurchaser.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        rlScan.setOnClickListener(this);
        
    }
    
    /**
     * Reading here rather than in initView re-reads preferences on every return to the screen. It
     * relies on initView having already assigned both text views.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	String realName = SPreferenceUtils.getInstance().getRealName("");
    	String userType = SPreferenceUtils.getInstance().getUserType("");
        tvUserName.setText(realName);
        tvPurchaser.setText(userType);
	}

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        // Passing this makes the back button arrive in onClick under left_btn.
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle("个人资料");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.edit_username:
                MobclickAgent.onEvent(mContext, "personal_name");    //统计自定义事件
            	goToFor(mContext, ModifyNameActivity.class);
                break;
            case R.id.edit_purchaser:
                MobclickAgent.onEvent(mContext, "personal_user_type");    //统计自定义事件
                Intent intent = new Intent(mContext, UserTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_scan:
                MobclickAgent.onEvent(mContext, "personal_qr_code");    //统计自定义事件
                goToFor(mContext, MyselfScanActivity.class);
                break;
            case R.id.rl_pwd:
                MobclickAgent.onEvent(mContext, "personal_modify_pwd");    //统计自定义事件
                // The extra key isModifyPwd must match the key the security-code screen reads.
                Intent intentSecurityCode=new Intent(this,FindPwdGetSecurityCodeActivity.class);
                intentSecurityCode.putExtra("isModifyPwd", true);
                startActivity(intentSecurityCode);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps responses for requests sent under TAG from reaching a screen
        // that is no longer visible.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog if one is still showing so it does not outlive this activity.
        SweetDialogUtil.getInstance().dissmissDialog();
    }
}
