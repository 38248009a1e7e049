/*
 * Lets the user pick a user type from a list fetched from the server and saves the choice.
 * getUnitData loads the list into the adapter, and pull-to-refresh and the loading layout's retry
 * both start it again through initData. Tapping a row stores that row in mUserType, and
 * setUserType sends its code to the server. On success the type name is written to preferences and
 * the screen closes; on error the progress dialog is hidden and the server message is shown.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.UserTypeAdapter;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: UserTypeActivity.java
 * @Description: 用户类型
 */
public class UserTypeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserTypeActivity.class.getSimpleName();
    private ApiUserImpl mApiUser;
    /**
     * 源数据
     */
    private List<UserType> userTypeList = new ArrayList<>();
    /**
     * 适配器
     */
    private UserTypeAdapter mUserTypeAdapter;
    private PtrClassicFrameLayout mPcfl;
    private LoadMoreListView mLoadListView;

    private LoadingLayout mllLoad;
    /**
     * Holds the last tapped row; setUserType reads it, and its success callback saves its name
     * rather than the code it sent.
     */
    private UserType mUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type);
        // Created before initData so the API object exists for the later update call; the list
        // fetch itself goes through the Volley queue directly.
        mApiUser = new ApiUserImpl();
        initData();

    }

    @Override
    public void iniVar() {

    }

    @Override
    public void initView() {

        mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        mPcfl.disableWhenHorizontalMove(true);// 解决横向滑动冲突
        mPcfl.setEnabledNextPtrAtOnce(true);
        mLoadListView = (LoadMoreListView) mPcfl.findViewById(R.id.lv_recommend);
        mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
        // The retry handler is attached here only when the device is offline at start-up; after a
        // failed fetch, onError attaches it again.
        if (!AppUtils.isNetworkAvailable(mContext)) {
            mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the list view's adapter, which holds the data last passed to
                // notifyChanged.
                mUserType = (UserType) parent.getAdapter().getItem(position);
                view.setSelected(true);
                // Selecting a row submits it at once; there is no separate confirm step.
                setUserType();

            }
        });
    }

    private void setUserType() {
        if (mUserType == null) {
            // Covers an adapter item that came back null.
            showToast(R.string.hint_user_type);
        } else {
            showProgressDialog("");
            ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The name is stored locally, while the code is what went to the server.
                    SPreferenceUtils.getInstance().setUserType(mUserType.getNsyUserTypeName());
                    finish();
                }

                @Override
                public void onError(ResultBean msg) {
                    dismissDialog();
                    showToast(msg.getMsg());
                }
            };
            // An empty string is the default when no user id is stored.
            String memberId = SPreferenceUtils.getInstance().getUserId("");
            sendUpdateUserTypeRequest(mUserType.getNsyUserTypeCode(), memberId, listener, TAG);
        }
    }

    private void sendUpdateUserTypeRequest(String nsyUserType, String memberId, ResponseListener<Object> listener, String tag) {
        mApiUser.updateNsyUserType(nsyUserType, memberId, listener, TAG);
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back,this);
        actionBarView.setTitle("用户类型");

        // The adapter starts with no data and is filled by notifyChanged when the fetch succeeds.
        mUserTypeAdapter = new UserTypeAdapter(mContext, null);
        mLoadListView.setAdapter(mUserTypeAdapter);
        mPcfl.setPtrHandler(ptrDefaultHandler);
    }
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The header closes before the fetch starts; the success and error callbacks call
            // refreshComplete again.
            mPcfl.refreshComplete();
            initData();
        }
    };

    public void initData() {
        getUnitData();
    }

    public void getUnitData() {
        ResponseListener<List<UserType>> listener = new SimpleResponseListener<List<UserType>>() {
            @Override
            public void onSuccess(List<UserType> data) {
                // On success the loading layout finishes, the list is shown, and the load-more
                // list is told there is nothing further to load.
                mllLoad.setState(LoadingLayout.LOAD_FINISH);
                mPcfl.setVisibility(View.VISIBLE);
                mPcfl.refreshComplete();

                mUserTypeAdapter.notifyChanged(data);
                mLoadListView.onFinishLoading(false, false);
            }

            @Override
            public void onError(ResultBean msg) {
                mPcfl.refreshComplete();
                showToast(msg.getMsg());
                mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                // The state is set after the listener so the error view already has its retry
                // action when it appears.
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
            }
        };

        sendUnitListRequest(listener);
    }

    private void sendUnitListRequest(ResponseListener<List<UserType>> buyerListener) {
        // The parameter map is empty because the type list request carries no arguments.
        HashMap<String, String> param = new HashMap<>();
        MapGsonRequest<List<UserType>> request_orderinfo = new MapGsonRequest<List<UserType>>(URLUtilsV2.URL_V28.GET_NSY_USER_TYPE, param, buyerListener) {
            @Override
            protected TypeToken<ResultBean<List<UserType>>> getTypeToken() {
                return new TypeToken<ResultBean<List<UserType>>>() {
                };
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request_orderinfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
