/*
 * Lets a user set their user type and the product categories they follow, then saves both to the
 * server. A popup window supplies the user type through onSelectedUnit, and ClassifyActivity or
 * ModifyClassifyActivity supply categories through onActivityResult. Pressing the update button
 * sends the user-type update first. Only if that succeeds does it batch-save any newly selected
 * categories, and then it finishes with RESULT_OK. The loading dialog field and the selected type
 * and category fields are shared between the click handler and these chained network callbacks.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.selectimage.BuyersListener;
import com.milavo.smallbusiness.activity.selectimage.UnitBuyerWindow;
import com.milavo.smallbusiness.api.ApiCategoryImpl;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.dialog.LoadDialogFragment;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SoftInputWindowUtils;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 编辑个人资料界面
 *
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener,BuyersListener {
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Request codes tell onActivityResult which category screen is returning: the first-time
     * multi-select screen or the modify screen.
     */
    private final static int REQUEST_CODE_SELECT_CLASSIFY = 1;
    private final static int REQUEST_CODE_MODIFY_CLASSIFY = 2;
    /**
     * One "has content" flag per watched text field, indexed by EditProfileTextWatcher.index; only
     * slot 0 exists, tied to tvPurchase.
     */
    private boolean[] isEdits = new boolean[]{false};
    private TextView tvPurchase;
    private TextView tvAttention;
    private Button btnUpdateData;
    private LoadDialogFragment loadDialogFragment;
    private ApiUserImpl mApiUser;
    private ApiCategoryImpl mApiCategory;
    private boolean mFromRegister;// 判断是否是第一次登陆编辑资料
    private ApiGoodImpl apiGood;
    /**
     * Categories the user already follows, as loaded from the server; whether it is empty decides
     * which category screen a tap opens.
     */
    private List<InterestCategory> userInterestList;
    /**
     * Categories picked in ClassifyActivity; they are saved only after the user-type update
     * succeeds.
     */
    private List<Category> selectCategory;
    private ImageView flag;
    /**
     * Stays null until a type is picked in the popup, even when tvPurchase already shows the
     * stored type name.
     */
    private UserType mUserType;
    /**
     * Created on first tap and reused for later taps.
     */
    private UnitBuyerWindow mUnitListLocationWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        mApiUser = new ApiUserImpl();
        apiGood = new ApiGoodImpl();
        mApiCategory = new ApiCategoryImpl();
        // Reads mFromRegister; if iniVar has not run before this point the field is still false,
        // so the followed categories are loaded.
        if (!mFromRegister) {
            getUserInterestCategory(); // 获取用户关注的品类
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: started here and ended in onPause with the same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("编辑个人资料");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("编辑个人资料");
	}

    @Override
    public void iniVar() {
        // Defaults to false when the extra is absent, meaning a normal profile edit.
        mFromRegister = getIntent().getBooleanExtra("fromRegister", false);
    }

    @Override
    public void initView() {
        tvPurchase = (TextView) findViewById(R.id.tv_purchase_type);
        tvAttention = (TextView) findViewById(R.id.tv_attention_type);
        btnUpdateData = (Button) this.findViewById(R.id.btn_update_data);
        flag = (ImageView)findViewById(R.id.flag);
        // The watcher is attached before setText, so a non-empty stored type name enables the
        // update button right away; an empty stored value ("" default) leaves it disabled.
        tvPurchase.addTextChangedListener(new EditProfileTextWatcher(0));
        tvPurchase.setText(SPreferenceUtils.getInstance().getUserType(""));
        btnUpdateData.setOnClickListener(this);
        tvPurchase.setOnClickListener(this);
        tvAttention.setOnClickListener(this);
        // Starts disabled; only the text watcher turns it on.
        StyleControl.setButtonStatus(btnUpdateData, false);
    }

    @Override
    public void initControl() {
        getActionBarView().setTitle(R.string.edit_personal);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_update_data:
                setUserType();
                break;

            case R.id.tv_purchase_type:
            	// Hides the keyboard before showing the type popup.
            	SoftInputWindowUtils.closeSoftInputWindow(this);
                if (mUnitListLocationWindow == null) {
                    mUnitListLocationWindow = new UnitBuyerWindow(mContext, this);
                }
                mUnitListLocationWindow.showUnit();
                break;

            case R.id.tv_attention_type:
                // 关注品类为空跳转多选界面,否则跳转修改多选界面
                if (ListUtils.isEmpty(userInterestList)) {
                    enterClassifyActivity(mContext);
                } else {
                    enterModifyClassifyActivity(mContext);
                }
                break;
        }
    }

    private void enterModifyClassifyActivity(Context context) {
        Intent intent = new Intent(context, ModifyClassifyActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_CLASSIFY);
    }

    private void enterClassifyActivity(Context context) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        // Asks the multi-select screen to show its guide.
        intent.putExtra("EXTRA_SHOW_GUIDE", true);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CLASSIFY);
    }

    /** 从修改多选界面返回要重新加载关注品类,从多选界面返回显示所选品类 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The modify screen triggers a reload whatever its result code, since the followed list
        // may have changed on the server. The select screen is read only on RESULT_OK, and data is
        // assumed to be present then.
        if (requestCode == REQUEST_CODE_MODIFY_CLASSIFY) {
            getUserInterestCategory(); // 获取用户关注的品类
        } else if (requestCode == REQUEST_CODE_SELECT_CLASSIFY) {
            if (resultCode == Activity.RESULT_OK) {
                selectCategory = data.getParcelableArrayListExtra("data_category_list");
                setCategoryText(selectCategory);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setUserType() {
    	// Blocks submit until a type comes from the popup, because the type name restored from
    	// preferences does not set mUserType.
    	if (mUserType == null) {
    		showToast(R.string.hint_user_type);
    		return;
    	}
        // One dialog spans both chained requests; it is dismissed in onSaveEditInfoSuccess or in
        // either onError.
        loadDialogFragment = new LoadDialogFragment();
        loadDialogFragment.show(getSupportFragmentManager());
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object data) {
                // The type name is stored locally only after the server accepts the update.
                SPreferenceUtils.getInstance().setUserType(mUserType.getNsyUserTypeName());
                // With no new selection, the save finishes here and no category request is sent.
                if (!ListUtils.isEmpty(selectCategory)) {
                    setInterestCategory(selectCategory); // 保存用户关注品类
                } else {
                    onSaveEditInfoSuccess();
                }
            }

            @Override
            public void onError(ResultBean msg) {
                loadDialogFragment.dismiss();
                showToast(msg.getMsg());
            }
        };
        // Uses "" as the fallback id when none is stored.
        String memberId = SPreferenceUtils.getInstance().getUserId("");
        sendUpdateUserTypeRequest(mUserType.getNsyUserTypeCode(), memberId, listener, TAG);
    }
    // 批量保存分类
    private void setInterestCategory(List<Category> selectCate) {
        // Joins category ids with commas; ids 3, 7 and 12 become "3,7,12".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectCate.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(selectCate.get(i).getCategoryId());
        }
        String cateIds = sb.toString();
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object data) {
                onSaveEditInfoSuccess();
            }

            @Override
            public void onError(ResultBean msg) {
                loadDialogFragment.dismiss();
                // Shows a fixed message; by this point the user type has already been saved on the
                // server and in preferences.
                showToast(R.string.category_focus_fail_message);
            }
        };


        String userId = SPreferenceUtils.getInstance().getUserId("");
        mApiCategory.batchAddFocus(userId, cateIds, listener, TAG);
    }

    private void onSaveEditInfoSuccess() {
        // Shared final step of both save paths: it closes the dialog, reports success to the
        // caller and leaves the screen.
        loadDialogFragment.dismiss();
        showToast(R.string.edit_success);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes directly only while the update button is clickable; otherwise it shows
            // a toast. The method returns false for every key and does not call super.
            if (btnUpdateData.isClickable()) {
                finish();
            } else {
                ToastUtil.showCenterLongToast(mContext, R.string.are_close);
            }
        }
        return false;
    }


    /**
     * Tracks whether one text field is non-empty; index picks the slot in isEdits.
     */
    private class EditProfileTextWatcher implements TextWatcher {
        private int index;

        public EditProfileTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String enableStr = s.toString();
            // Any non-empty text marks the field as filled, and the button is enabled only while
            // slot 0 is filled.
            isEdits[index] = enableStr.length() > 0;
            if (isEdits[0] ) {// 判断如果输入框全部有内容就让button状态为可点击
                StyleControl.setButtonStatus(btnUpdateData, true);
            } else {
                StyleControl.setButtonStatus(btnUpdateData, false);
            }
        }
    }


    private void sendUpdateUserTypeRequest(String purchaseId, String memberId,
                                           ResponseListener<Object> listener, String TAG) {
        // Passes the type code and member id to the user API, tagged so onDestroy can cancel it.
        mApiUser.updateNsyUserType(purchaseId, memberId, listener, TAG);
    }


    /**
     * 从网络上获取用户关注的品类
     */
    private void getUserInterestCategory() {
        // Shows a progress dialog with an empty message; both callbacks dismiss it.
        showProgressDialog("");
        ResponseListener<List<List<InterestCategory>>> listener = new SimpleResponseListener<List<List<InterestCategory>>>() {
            @Override
            public void onSuccess(List<List<InterestCategory>> resultBean) {
                dismissDialog();
                // The response is a list of lists, and only the first inner list is used. An empty
                // outer or first list leaves userInterestList and the text unchanged.
                if (!ListUtils.isEmpty(resultBean) && !ListUtils.isEmpty(resultBean.get(0))) {
                    userInterestList = resultBean.get(0);
                    setInterestCategoryText(userInterestList);
                }
            }

            @Override
            public void onError(ResultBean resultBean) {
                dismissDialog();
            }
        };
        sendInterestCategoryRequest(listener);
    }

    private void setInterestCategoryText(List<InterestCategory> list) {
        if (ListUtils.isEmpty(list)) {
            // Clears the field when the list is empty.
            tvAttention.setText(null);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                InterestCategory userCategory = list.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(userCategory.getCateName());
            }
            // Names are joined with commas, in the same way as setCategoryText.
            tvAttention.setText(sb.toString());
        }
    }

    /**
     * Same comma-joined display as setInterestCategoryText, but for Category objects returned by
     * ClassifyActivity.
     */
    private void setCategoryText(List<Category> list) {
        if (ListUtils.isEmpty(list)) {
            tvAttention.setText(null);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                Category userCategory = list.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(userCategory.getCateName());
            }
            tvAttention.setText(sb.toString());
        }
    }

    private void sendInterestCategoryRequest(ResponseListener<List<List<InterestCategory>>> listener) {
        // Falls back to null here, unlike the "" fallback in the save methods.
        String userId = SPreferenceUtils.getInstance().getUserId(null);
        String mId = SPreferenceUtils.getInstance().getMarketId();
        apiGood.getInterestCategory(userId, mId, listener, TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests started with this screen's TAG on all three API clients.
        super.onDestroy();
        mApiUser.cancelRequest(TAG);
        apiGood.cancelRequest(TAG);
        mApiCategory.cancelRequest(TAG);

    }

    @Override
    public View getParentView() {
         // Hands the flag image view to the BuyersListener caller.
         return flag;
    }

    @Override
    public void onSelectedUnit(UserType userType) {
        // A null selection is ignored and keeps the previous type. Setting the name fires the text
        // watcher, which enables the update button.
        if (userType != null) {
            mUserType = userType;
            tvPurchase.setText(userType.getNsyUserTypeName());
        }
    }


}
