/*
 * Lists the member's bank cards from the server in a pull-to-refresh list. It deletes a card after
 * a confirm dialog, and in select mode it returns the tapped card to the caller. Loading and
 * deleting each build a CustomGsonRequest with memberId, tag it with TAG and queue it on the
 * shared Volley queue. The listener field feeds load results to the adapter, the pull layout and
 * the loading layout. A BankInfo event on the Otto bus, or deleting the first card, scrolls to the
 * top and starts an automatic pull refresh, which calls initData again.
 */
package com.milavo.smallbusiness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.BankCardAdapter;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

public class BankCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final static private String TAG = BankCardActivity.class.getSimpleName();
    BankCardAdapter mBankCardadapter;
    private String memberId;
    private LoadMoreListView mLoadListView;
    private LoadingLayout mllLoad;
    private RelativeLayout mView;
    private PtrClassicFrameLayout mPcfl;
    /**
     * Intent extra read in iniVar. When it is true, tapping a row returns the card and long-press
     * delete is turned off.
     */
    public static final String KEY_EXTRA_IS_SELECT_MODE = "key_extra_is_select_mode";
    public static final int REQUEST_CODE_ADD_CARD = 5;
    private boolean isSelectMode = false; // 是否选择模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_activity);
        // This registration is paired with the unregister in onDestroy. While it holds,
        // refreshBankInfo receives posted BankInfo events.
        BusProvider.getInstance().register(mContext);
        // Queues the first load as soon as the layout is set. The request carries memberId, which
        // only iniVar sets.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("银行卡");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("银行卡");
    }

    @Override
    public void iniVar() {
        memberId = SPreferenceUtils.getInstance().getUserId("");
        // The current value serves as the default, so a missing extra keeps select mode off.
        isSelectMode = getIntent().getBooleanExtra(KEY_EXTRA_IS_SELECT_MODE, isSelectMode);
    }

    @Override
    public void initView() {
        mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        // A horizontal drag does not start a pull refresh.
        mPcfl.disableWhenHorizontalMove(true);
        mPcfl.setEnabledNextPtrAtOnce(true);
        mLoadListView = (LoadMoreListView) mPcfl.findViewById(R.id.lv_bankcard);
        mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
        mView = (RelativeLayout) findViewById(R.id.rl_bottom);
        mLoadListView = (LoadMoreListView) findViewById(R.id.lv_bankcard);
        // The retry listener is attached only when the network is unavailable at setup. Tapping
        // retry calls initData.
        if (!AppUtils.isNetworkAvailable(mContext))
            mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        mView.setOnClickListener(this);
        mLoadListView.setOnItemClickListener(this);
        mLoadListView.setOnItemLongClickListener(this);
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.bank_cards);
        // The adapter starts with no data, and notifyChanged supplies each loaded list.
        mBankCardadapter = new BankCardAdapter<BankInfo>(mContext, null);
        mLoadListView.setAdapter(mBankCardadapter);
        // From here on, a pull gesture or the autoRefresh in refreshData calls initData.
        mPcfl.setPtrHandler(handler);
    }

    /**
     * Shared by every load request, and each path below ends the pull refresh. Status code 0
     * counts as success. A non-empty list marks the loading layout finished, shows the pull layout
     * and hands the list to the adapter. A null or empty list clears the adapter but leaves the
     * loading layout state unchanged. Any other status code shows a toast and sets the error
     * state.
     */
    ResponseListener<List<BankInfo>> listener = new ResponseListener<List<BankInfo>>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mPcfl.refreshComplete();
            // A failed request is reported as a connection problem only if the network is down
            // when the error arrives. Otherwise it is reported as a general load failure.
            if (!AppUtils.isNetworkAvailable(mContext)) {
                ToastUtil.showShortToast(mContext, "网络链接失败，请检查您的网络");
            } else {
                ToastUtil.showShortToast(mContext, "获取银行卡信息失败");
            }
        }

        @Override
        public void onResponse(ResultBean<List<BankInfo>> result) {
            if (result.getStatusCode() == 0) {
                List<BankInfo> list = result.getObject();
                if (null != list && !ListUtils.isEmpty(list)) {
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
                    mPcfl.setVisibility(View.VISIBLE);
                    mPcfl.refreshComplete();
                    mBankCardadapter.notifyChanged(list);
                    mLoadListView.onFinishLoading(false, false);
                } else {
                    mPcfl.refreshComplete();
                    mBankCardadapter.notifyChanged(null);
                    mLoadListView.onFinishLoading(false, false);
                }
            } else {
                mPcfl.refreshComplete();
                showToast("获取银行卡信息失败");
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
            }
        }
    };

    private PtrDefaultHandler handler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            initData();
        }
    };

    public void initData() {
        queryBankInfo();
    }

    public void queryBankInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        // The anonymous subclass supplies a TypeToken so Gson can parse the generic
        // ResultBean<List<BankInfo>>, which type erasure would otherwise hide.
        CustomGsonRequest<List<BankInfo>> request_RInfo = new CustomGsonRequest<List<BankInfo>>(URLUtilsV2.QUERY_BANK_INFO_NAME, param, listener) {
            @Override
            protected TypeToken<ResultBean<List<BankInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<List<BankInfo>>>() {
                };
            }
        };
        request_RInfo.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request_RInfo);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_btn) {
            finish();
        } else if (view.getId() == R.id.rl_bottom) {
            // Started without a request code, so no result comes back here. The list changes only
            // through a later refresh.
            Intent intent = new Intent(mContext, AddBankCardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press. In select mode it returns false and no delete
        // dialog is shown.
        if (!isSelectMode) {
            deleteBanckInfo(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes its listener from the caller, so each delete can act on its own row position. The
     * request matches queryBankInfo with the card's infoId added.
     */
    private void sendDeleteBankCardRequest(String infoId, ResponseListener<List<BankInfo>> updatelistener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        param.put("infoId", infoId);
        CustomGsonRequest<List<BankInfo>> updateNameRequest = new CustomGsonRequest<List<BankInfo>>(URLUtilsV2.DELETE_BANK_INFO_NAME, param, updatelistener) {
            @Override
            protected TypeToken<ResultBean<List<BankInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<List<BankInfo>>>() {
                };
            }
        };
        updateNameRequest.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(updateNameRequest);
    }

    public void deleteBanckInfo(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View alertLayout = getLayoutInflater().inflate(R.layout.dialog_message, null);
        builder.setView(alertLayout);
        // Back presses and taps outside do not close the dialog; only its two buttons do.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        ((TextView) alertLayout.findViewById(R.id.tv_title)).setVisibility(View.GONE);
        ((TextView) alertLayout.findViewById(R.id.tv_content)).setText("确定删除该银行卡？");
        Button btn_cancel = (Button) alertLayout.findViewById(R.id.bt_cance);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_sure = (Button) alertLayout.findViewById(R.id.bt_confirm);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponseListener<List<BankInfo>> updatelistener = new ResponseListener<List<BankInfo>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, error.toString());
                        dismissDialog();
                        showToast("删除银行卡失败");
                    }

                    @Override
                    public void onResponse(ResultBean<List<BankInfo>> result) {
                        dismissDialog();
                        if (result != null) {
                            if (result.getStatusCode() == 0) {
                                // Removing the first card also scrolls up and reloads the list
                                // from the server. A card at any other position is only removed
                                // from the adapter.
                                if (position == 0) {
                                    mBankCardadapter.remove(position);
                                    refreshData();
                                } else {
                                    mBankCardadapter.remove(position);
                                }
                                // The confirm dialog closes only on success. With a non-zero
                                // status it stays open and the server message is shown, so the
                                // user can press confirm again.
                                dialog.dismiss();
                            } else {
                                showToast(result.getMsg());
                            }
                        } else {
                            showToast("删除银行卡失败");
                        }
                    }
                };
                // The card is looked up when confirm is tapped, using the position captured at the
                // long press.
                BankInfo info = (BankInfo) mLoadListView.getItemAtPosition(position);
                sendDeleteBankCardRequest(info.getInfoId(), updatelistener);
            }
        });
        dialog.show();
    }

    /**
     * Runs for each BankInfo posted to the bus while registered. The event's content is not used;
     * its arrival alone triggers a reload.
     */
    @Subscribe
    public void refreshBankInfo(BankInfo info) {
        refreshData();
    }

    /**
     * Scrolls to the top, then after 100 ms starts the pull layout's auto refresh. That runs the
     * handler's onRefreshBegin and so calls initData.
     */
    public void refreshData() {
        mLoadListView.smoothScrollToPosition(0);
        mPcfl.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPcfl.autoRefresh(false);
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Outside select mode a tap does nothing, and a null item at the position is ignored too.
        if (isSelectMode) {
            BankInfo bankInfo = (BankInfo) mLoadListView.getItemAtPosition(position);
            if (bankInfo != null) {
                Intent data = new Intent();
                // The caller reads the chosen card back under "bankinfo" together with RESULT_OK.
                data.putExtra("bankinfo", bankInfo);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus registration made in onCreate, so refreshBankInfo receives no events after
        // this.
        BusProvider.getInstance().unregister(mContext);
    }
}
