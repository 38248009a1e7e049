/*
 * Shows update details from an UpdateResponse passed in the intent, then, as the activity is
 * destroyed, either starts the update or closes the app. status starts at 6; only the OK button
 * sets it to 5, and every click finishes the activity. onDestroy passes status to
 * updateDialogDestroy. A value of 5 starts a download, or installs the file when a path was
 * passed. A value of 6 shows the must-update toast and runs KillBefore.work.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.KillBefore;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.NetworkUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class ForceUpdateDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ForceUpdateDialogActivity.class.getSimpleName();

    ViewGroup rootView;

    private ImageView umeng_update_wifi_indicator;
    private Button umeng_update_id_close;
    private TextView umeng_update_content;
    private TextView umeng_update_id_check;
    private Button umeng_update_id_ok;
    private Button umeng_update_id_cancel;

    UpdateResponse updateResponse;

    // 5: 立即更新, 6: 必须更新但未更新
    int status = 6;
    boolean isForce = false;
    File file = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultActionBarView(false);
        setContentView(R.layout.activity_force_update_dialog);
        updateResponse = (UpdateResponse) getIntent().getExtras().getSerializable("response");
        String filePath = getIntent().getExtras().getString("file");
        getIntent().getExtras().getBoolean("force");
        boolean hasFile;
        // A null path leaves file null, which makes update() start a download instead of an
        // install.
        if (filePath != null) {
            hasFile = true;
        } else {
            hasFile = false;
        }
        if (hasFile) {
            file = new File(filePath);
        }
        // ui initialization  
        umeng_update_wifi_indicator = (ImageView) findViewById(R.id.umeng_update_wifi_indicator);
        umeng_update_id_close = (Button) findViewById(R.id.umeng_update_id_close);
        umeng_update_content = (TextView) findViewById(R.id.umeng_update_content);
        umeng_update_id_check = (TextView) findViewById(R.id.umeng_update_id_check);
        umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
        umeng_update_id_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
        //some init
        umeng_update_wifi_indicator.setVisibility(NetworkUtils.isWifi(mContext) ? View.GONE : View.VISIBLE);
        umeng_update_id_close.setOnClickListener(this);
        String text = updateResponse.a(this, hasFile);
        umeng_update_content.requestFocus();
        umeng_update_content.setText(text);
        umeng_update_id_ok.setOnClickListener(this);
        // The check and cancel controls are hidden, leaving OK and close as the only choices.
        umeng_update_id_check.setVisibility(View.GONE);
        umeng_update_id_cancel.setVisibility(View.GONE);
    }

    @Override
    public void iniVar() {}

    @Override
    public void initView() {}

    @Override
    public void initControl() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Carries out the chosen outcome as the activity goes away, whether after finish() from
        // onClick or any other destruction.
        updateDialogDestroy(status, this, updateResponse, file);
    }
    
    private void updateDialogDestroy(int status, Context context, UpdateResponse ui, File file) {
        switch (status) {
            case 5:
                update(context, ui, file);
                break;
            default:
                break;
        }
        buttonListener(status);
    }

    private void update(Context context, UpdateResponse ui, File file) {
        // With no local file the response is downloaded; otherwise the given file is installed.
        if (file == null) {
            UmengUpdateAgent.startDownload(context, updateResponse);
        } else {
            UmengUpdateAgent.startInstall(context, file);
        }
    }
    
    /**
     * Case 5 needs nothing further because update() has already run; case 6 tells the user the
     * update is required and calls KillBefore.work; any other value is only logged.
     */
    private void buttonListener(int status) {
        switch (status) {
            // 立即更新  
            case 5:
                break;
            // 取消更新  
            case 6:
                showToast(R.string.must_update_app);
                KillBefore.work(mContext);
                break;
            default:
                LogUtil.e(TAG, "UmengDialogButtonListener onClick:" + this.status);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only OK changes status; close keeps 6, and both paths reach onDestroy through finish().
        if (v.getId() == R.id.umeng_update_id_ok) {
            status = 5;
        } else if (v.getId() == R.id.umeng_update_id_close) {
            // 关闭时保持默认状态
        }
        finish();
    }

}
