/*
 * Shows the user's addresses in a pull-to-refresh list and lets the user add, edit, delete or mark
 * one as default through ApiSearchImpl. Every change ends in onRefresh, which reloads the whole
 * list into addressLists and notifies the adapter. Adding and editing go through
 * AddAddressActivity and reload only when it returns RESULT_OK. When the activity is started with
 * the "selectAddress" extra set, tapping a row returns that address to the caller. Every request
 * passes TAG, so onDestroy can cancel them as a group.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.AddressListAdapter;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.SuperDialog;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity implements View.OnClickListener,
        LoadMoreListView.Pagingable, AddressListAdapter.AddressManageI {
    final static private String TAG = AddressListActivity.class.getSimpleName();

    @BindView(R.id.list_address_pcfl)
    PtrClassicFrameLayout list_address_pcfl;

    @BindView(R.id.list_address_lv)
    LoadMoreListView list_address_lv;

    @BindView(R.id.list_address_add_tv)
    TextView list_address_add_tv;

    private AddressListAdapter mAddressListAdapter = null;

    /**
     * Created once in initView and handed to the adapter. onRefresh clears and refills it in place
     * and never replaces it. Delete, edit and set-default index into it by row position.
     */
    private List<AddressListDTO> addressLists = null;

    private ApiSearchImpl mApiSearch;

    /**
     * 选择地址
     */
    private boolean selectAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart here and onPageEnd in onPause use the same page name, so analytics can time
        // this page.
        MobclickAgent.onPageStart("关于农商友");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("关于农商友");
    }

    @Override
    public void iniVar() {

    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            // If there is no intent or no extra, this stays false, and row taps then do nothing.
            selectAddress = intent.getBooleanExtra("selectAddress", false);
        }
        // Must exist before the onRefresh call below, which sends the first request through it.
        mApiSearch = new ApiSearchImpl();
        list_address_pcfl.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                AddressListActivity.this.onRefresh();
            }
        });
        list_address_lv.setPagingableListener(this);

        addressLists = new ArrayList<AddressListDTO>();
        mAddressListAdapter = new AddressListAdapter(this, addressLists, this);
        list_address_lv.setAdapter(mAddressListAdapter);
        list_address_add_tv.setOnClickListener(this);
        // Loads the list right away, without waiting for a pull gesture.
        onRefresh();

        list_address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressListDTO addressList = (AddressListDTO) parent.getItemAtPosition(position);
                // Outside select mode a tap has no effect here. Editing, deleting and set-default
                // arrive through the adapter's AddressManageI callbacks.
                if (selectAddress) {
                    Intent intent = new Intent();
                    intent.putExtra("defaultAddress", addressList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Every refresh replaces the whole list, whether it comes from a pull, start-up or a finished
     * change. On success the old rows are cleared first, and a null or empty response leaves the
     * list empty. On error the current rows stay and only the server message is shown.
     * refreshComplete runs on both paths so the pull header stops in either case.
     */
    private void onRefresh() {
        showProgressDialog("数据加载中");
        SimpleResponseListener<List<AddressListDTO>> listener = new SimpleResponseListener<List<AddressListDTO>>() {
            @Override
            public void onSuccess(List<AddressListDTO> data) {
                list_address_pcfl.refreshComplete();
                addressLists.clear();
                dismissDialog();
                if (data != null && data.size() != 0) {
                    addressLists.addAll(data);
                }
                mAddressListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultBean msg) {
                list_address_pcfl.refreshComplete();
                showToast(msg.getMsg());
                dismissDialog();
            }
        };
        mApiSearch.getAddressList(listener, TAG);
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.receipt_address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.list_address_add_tv:
                Intent intent = new Intent(this, AddAddressActivity.class);
                // type 1 opens the editor for a new address, while modifyAddress sends type 2.
                // Both use request code 2, and onActivityResult reloads on RESULT_OK whatever the
                // request code.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void onLoadMoreItems() {

    }

    @Override
    public void delAddress(final int position) {
        String messages = getString(R.string.sure_to_delete_current_address);
        // position is captured now, but the list is read only when the user confirms. The id is
        // turned into a string by concatenation, so id 42 becomes "42".
        final MessageDialog dialog = new MessageDialog(mContext, "", messages);
        dialog.setButtonListener(new SuperDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String data) {
                dialog.dismiss();
                deleteAAddress(addressLists.get(position).getId() + "");
            }
        });
        dialog.show();
    }

    @Override
    public void modifyAddress(final int position) {
        Intent intent = new Intent(this, AddAddressActivity.class);
        intent.putExtra("addressItem", addressLists.get(position));
        intent.putExtra("type", 2);
        startActivityForResult(intent, 2);

    }

    private void deleteAAddress(String addressId) {
        showProgressDialog("数据加载中");
        SimpleResponseListener<String> listener = new SimpleResponseListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The progress dialog shown in deleteAAddress is not dismissed here. onRefresh
                // shows its own and dismisses it when the reload completes.
                onRefresh();
            }

            @Override
            public void onError(ResultBean msg) {
                showToast(msg.getMsg());
                dismissDialog();
            }
        };
        mApiSearch.delAddress(addressId, listener, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            onRefresh();
        }
    }

    @Override
    public void changeDefaultAddress(int position) {
        showProgressDialog("请稍后");
        SimpleResponseListener<String> listener = new SimpleResponseListener<String>() {
            @Override
            public void onSuccess(String data) {
                onRefresh();
            }

            @Override
            public void onError(ResultBean msg) {
                showToast(msg.getMsg());
                dismissDialog();
            }
        };
        // Unlike delete, the id is passed as is rather than turned into a string.
        mApiSearch.setDefaultAddress(addressLists.get(position).getId(), listener, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request in this activity passes TAG, so this cancels all of them that are still
        // pending.
        mApiSearch.cancelRequest(TAG);
    }

}
