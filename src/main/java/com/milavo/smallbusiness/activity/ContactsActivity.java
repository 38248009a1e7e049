/*
 * Shows the signed-in member's contacts as a paged list, with a full-screen loading and error
 * state, pull-to-refresh and load-more. All three request paths build their own response listener
 * and send it through sendContactInfoRequest, which asks for whatever page mRequestPage holds. The
 * paths share mRequestPage and mCurrentPage for paging, the list field for deciding how to report
 * errors, and info for choosing the retry action in errorType. Tapping a row opens
 * ShopDetailActivity for that contact's business id.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.ContactsAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.ContactInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Acts as the click listener for the action bar's back button and as the paging callback that
 * LoadMoreListView calls when the user scrolls to the end.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.Pagingable {
    private static final String TAG = ContactsActivity.class.getSimpleName();
    private LoadMoreListView mLoadListView;
    private ContactsAdapter mContactAdapter;
    /**
     * Last page number that loaded successfully. It stays 0 until the first success and does not
     * move when a request fails.
     */
    private int mCurrentPage = 0;
    /**
     * Page number the next request sends. The initial load and refresh reset it to 1, and
     * load-more sets it to mCurrentPage + 1.
     */
    private int mRequestPage = 1;
    /**
     * Records from the last initial load, or null if that page was null. Every onError handler
     * checks its size to choose between a toast and the full error screen. Refresh declares its
     * own local list, so refreshed data never reaches this field.
     */
    private List<ContactInfo> list;
    private LoadingLayout mllLoad;
    private PtrClassicFrameLayout mPcfl;
    /**
     * Last error message stored by an onError handler. errorType compares it against the timeout
     * and network-unavailable strings.
     */
    private String info = "";
    private ImageView img_empty = null;
    private TextView tv_title = null;
    private ApiGoodImpl apiGood;
    /**
     * Filled in iniVar from the stored user id and sent with every contacts request.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Starts the network load, which uses mllLoad, mPcfl, mContactAdapter and apiGood. Those
        // fields must already be set by initView and initControl.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing. The same page name is ended in onPause, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("联系人");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("联系人");
    }
    @Override
    public void iniVar() {
        memberId = SPreferenceUtils.getInstance().getUserId("");
    }

    @Override
    public void initView() {
        apiGood = new ApiGoodImpl();
        mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        img_empty = (ImageView) findViewById(R.id.img_no_subsidies);
        tv_title = (TextView) findViewById(R.id.contacts_empty_text);
        // Keeps a horizontal swipe from starting a pull-to-refresh.
        mPcfl.disableWhenHorizontalMove(true);
        mPcfl.setEnabledNextPtrAtOnce(true);
        mLoadListView = (LoadMoreListView) mPcfl.findViewById(R.id.lv_recommend);
        mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
        // Default retry on the error layout re-runs the full initial load. errorType may later
        // install a message-specific listener.
        mllLoad.setOnLoadErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initContactInfoList();
            }
        });
        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row's ContactInfo from the adapter so the detail screen opens for that
                // contact's business id.
                ContactInfo info = (ContactInfo) parent.getAdapter().getItem(position);
                Intent intent = ShopDetailActivity.newIntent(mContext, info.getBusinessId(), null);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        initContactInfoList();
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle("联系人");
        // The adapter starts with no data. The first successful response fills it through
        // notifyChanged.
        mContactAdapter = new ContactsAdapter(mContext, null);
        mLoadListView.setAdapter(mContactAdapter);
        mLoadListView.setPagingableListener(this);
        mPcfl.setPtrHandler(ptrDefaultHandler);
    }

    public void initContactInfoList() {
        mRequestPage = 1;
        // Shows the full-screen loader and hides the list frame until a response arrives.
        mllLoad.setState(LoadingLayout.LOADING);
        mPcfl.setVisibility(View.GONE);
        ResponseListener<Pagination<ContactInfo>> listener = new SimpleResponseListener<Pagination<ContactInfo>>() {
            @Override
            public void onSuccess(Pagination<ContactInfo> page) {
                // Assigned before the empty check, so an empty or null result also resets the
                // field the error handlers consult.
                list = page != null ? page.getRecordList() : null;
                if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
                    img_empty.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    // On success mCurrentPage becomes 1, so the next load-more asks for page 2.
                    mCurrentPage = mRequestPage;
                    mPcfl.setVisibility(View.VISIBLE);
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
                    mPcfl.setLastUpdateTimeKey("RecommendList");
                    mContactAdapter.notifyChanged(list);
                    // The server's hasNextPage flag decides whether the list may trigger
                    // onLoadMoreItems again.
                    mLoadListView.onFinishLoading(page.isHasNextPage(), false);
                } else {
                    // A null page or empty record list shows the empty image and text, clears the
                    // adapter and turns off load-more.
                    img_empty.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    mPcfl.refreshComplete();
                    mPcfl.setVisibility(View.VISIBLE);
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
                    mContactAdapter.notifyChanged(null);
                    mLoadListView.onFinishLoading(false, false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
                img_empty.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                mPcfl.refreshComplete();
                // If contacts are already shown, they stay visible and the error is toasted.
                // Otherwise the error layout is shown and the message is kept for errorType.
                if (list != null && list.size() > 0) {
                    mllLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mllLoad.setVisibility(View.VISIBLE);
                    info = msg.getMsg();
                }
                errorType();
            }
        };
        sendContactInfoRequest(listener);
    }

    /**
     * Only the timeout and network-unavailable messages get their own retry listener. Any other
     * message leaves the listener set in initView in place. In the toast branch info is not
     * updated, so an earlier stored message is checked again.
     */
    public void errorType() {
        if (info.equals(AppUtils.getString(R.string.network_timeout))) {
            mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initContactInfoList();
                }
            });
        } else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
            mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initContactInfoList();
                }
            });
        }
    }
    private void sendContactInfoRequest(ResponseListener<Pagination<ContactInfo>> listener) {
        // TAG is passed along with the request.
        apiGood.getContact(memberId, mRequestPage, listener, TAG);
    }

    // 下拉刷新
    public void refreshContactList() {
        // Unlike initContactInfoList, this shows no loading screen, and the current rows stay
        // visible until the response replaces them.
        mRequestPage = 1;
        ResponseListener<Pagination<ContactInfo>> listener = new SimpleResponseListener<Pagination<ContactInfo>>() {
            @Override
            public void onSuccess(Pagination<ContactInfo> page) {
                List<ContactInfo> list = page != null ? page.getRecordList() : null;
                if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
                    mCurrentPage = mRequestPage;
                    img_empty.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    mPcfl.refreshComplete();
                    mContactAdapter.notifyChanged(list);
                    mLoadListView.onFinishLoading(page.isHasNextPage(), false);
                } else {
                    // An empty refresh result shows the empty state and stops load-more, but the
                    // rows already loaded into the list field are not cleared.
                    LogUtil.d(TAG, "onRefresh");
                    img_empty.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    mContactAdapter.notifyChanged(null);
                    mLoadListView.onFinishLoading(false, false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                // Puts the loading layout into its error state. Whether it is shown depends on the
                // list field set by the initial load.
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
                img_empty.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                mPcfl.refreshComplete();
                if (list != null && list.size() > 0) {
                    mllLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mllLoad.setVisibility(View.VISIBLE);
                    info = msg.getMsg();
                }
                errorType();
            }
        };
        sendContactInfoRequest(listener);
    }

    // 下拉刷新
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The header is closed before the request starts, so the pull indicator does not wait
            // for the network.
            mPcfl.refreshComplete();
            refreshContactList();
        }
    };

    // 加载更多
    @Override
    public void onLoadMoreItems() {
        // For example, with mCurrentPage 2 this requests page 3. mCurrentPage advances only on
        // success, so a failed attempt asks for page 3 again next time.
        mRequestPage = mCurrentPage + 1;
        ResponseListener<Pagination<ContactInfo>> listener = new SimpleResponseListener<Pagination<ContactInfo>>() {
            @Override
            public void onSuccess(Pagination<ContactInfo> page) {
                // A null page stops paging without moving mCurrentPage. An empty record list still
                // counts as a loaded page and is passed to addMoreItems.
                if (page == null) {
                    mLoadListView.onFinishLoading(false);
                    return;
                }
                List<ContactInfo> list = page.getRecordList();
                mCurrentPage = mRequestPage;
                mContactAdapter.addMoreItems(list);
                mLoadListView.onFinishLoading(page.isHasNextPage());

            }

            @Override
            public void onError(ResultBean msg) {
                // Lets the list footer show the failure so the user can try loading the same page
                // again.
                mLoadListView.onLoadFail();
                // Uses the list field from the initial load, not the page that failed.
                if (list != null && list.size() > 0) {
                    mllLoad.setVisibility(View.GONE);
                    showToast(msg.getMsg());
                } else {
                    mllLoad.setVisibility(View.VISIBLE);
                    info = msg.getMsg();
                }
                errorType();
            }
        };
        sendContactInfoRequest(listener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back button registered with this listener in initControl.
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
