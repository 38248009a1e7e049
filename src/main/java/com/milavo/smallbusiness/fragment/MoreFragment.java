package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.AddAddressActivity;
import com.milavo.smallbusiness.activity.AddressListActivity;
import com.milavo.smallbusiness.activity.BankCardActivity;
import com.milavo.smallbusiness.activity.ComplaintsSuggestionsActivity;
import com.milavo.smallbusiness.activity.ContactsActivity;
import com.milavo.smallbusiness.activity.GoodsSamePublishActivity;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.MoreShareActivity;
import com.milavo.smallbusiness.activity.MyselfScanActivity;
import com.milavo.smallbusiness.activity.PersonalSettingsActivity;
import com.milavo.smallbusiness.activity.SettingActivity;
import com.milavo.smallbusiness.adapter.MoreGridViewAdapter;
import com.milavo.smallbusiness.api.ApiMessageImpl;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.ActionIntegral;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.MessageInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Constant;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ExpandGridView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * "更多"界面
 *
 */
public class MoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = MoreFragment.class.getSimpleName();
	/**
	 * Result code onActivityResult expects, together with NORMAL_NAME, before refreshing the name.
	 */
	public static final int CHANGE_NAME = 215;
	/**
	 * 16 << 5 = 512; used as the request code when opening PersonalSettingsActivity from grid
	 * position 0.
	 */
	public static final int NORMAL_NAME = 16 << 5;
	public static final String PRE_KEY="com.milavo.fragment.morefragment";
	@BindView(R.id.grid_view)
	ExpandGridView mGridView;
	@BindView(R.id.tv_set_name)
	TextView mTvSetName;
	private MoreGridViewAdapter mGridViewAdapter;
	@BindView(R.id.motor_score)
	TextView mScore;

	private ApiMessageImpl apiMessage = null;
	private MessageInfo mMessageInfo = null;
	private ApiSearch apiSearch = null;

	@Override
	protected int createView() {
		return R.layout.more;
	}

	@Override
	protected void initVar() {
	}

	@Override
	protected void initView() {
		apiMessage = new ApiMessageImpl();
		apiSearch = new ApiSearchImpl();
		// Plain view handed to the adapter; updateMessage shows or hides it, so it must exist
		// before the first updateMessage call in onActivityCreated.
		mView = new View(mContext);
		mGridViewAdapter = new MoreGridViewAdapter(mContext,
				AppUtils.getStringArray(R.array.more_gd_title),
				tvMessageSum,
				mView);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(this);
		// Registered here and unregistered in onDestroy.
		BusProvider.getInstance().register(this);
	}


	@Override
	protected void initController() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.e(TAG, "onActivityCreated");
		updateMessage();
		updateTab();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.e(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.e(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(TAG, "onStart");
	}

	@Subscribe
	public void onNewIntegral(ActionIntegral data) {
		// A null or empty value leaves the current text; "0" and any other value both show as
		// "活动积分 <value>".
		if (!TextUtils.isEmpty(data.getDoIntegral())) {
			if(data.getDoIntegral().equals("0"))
			{
				mScore.setText("活动积分 0");	
			}else
			{
				mScore.setText("活动积分 "+data.getDoIntegral());
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(TAG, "onResume");
		MobclickAgent.onPageStart("更多"); // 统计页面
		// Messages are fetched on every resume, but only when logged in; an empty saved name shows
		// "编辑姓名".
		if(LoginManager.isLoginValid())
		{
			String realName = SPreferenceUtils.getInstance().getRealName("");
			mTvSetName.setText(TextUtils.isEmpty(realName) ? "编辑姓名" :realName);
			String memberId = SPreferenceUtils.getInstance().getUserId(null);
			getMessageInfo(memberId, Constant.CLIENT_TYPE);
		}else
		{
			mTvSetName.setText("请登录或注册");
		}
	}

	public void getMessageInfo(String userId, String type) {
		LogUtil.e(TAG, "getMessageInfo");
		ResponseListener<MessageInfo> messageListener = new SimpleResponseListener<MessageInfo>() {
			@Override
			public void onSuccess(MessageInfo messageInfo) {
				// Stored before updateMessage and updateTab, which both read mMessageInfo to
				// decide whether the red dots show.
				mMessageInfo = messageInfo;
				// The adapter is rebuilt with the new count rather than updated in place; mView is
				// passed again so updateMessage keeps controlling the same view.
				mGridViewAdapter = new MoreGridViewAdapter(mContext, 
				AppUtils.getStringArray(R.array.more_gd_title), String.valueOf(messageInfo.getMsgCount()), mView);
				mGridView.setAdapter(mGridViewAdapter);
				updateMessage();
				updateTab();
			}
			@Override
			public void onError(ResultBean msg) {
				LogUtil.d(TAG, msg.getMsg());
			}
		};
		apiMessage.getMessageInfo(userId, type, messageListener, TAG);
	}

	private View mView = null;
	private String tvMessageSum = "";

	/**
	 * 更新小红点
	 */
	private void updateMessage() {
		// Hidden when nothing has loaded, after logout cleared mMessageInfo, or when the count is
		// zero or negative.
		if (mMessageInfo != null && mMessageInfo.getMsgCount() > 0) {
			mView.setVisibility(View.VISIBLE);

			int dataSum = mMessageInfo.getMsgCount();
			// Counts above 99 collapse to "99+": 150 gives "99+", 42 gives "42".
			if (dataSum > 99) {
				tvMessageSum = "99+";
			} else if (dataSum >= 10) {
				tvMessageSum = String.valueOf(mMessageInfo.getMsgCount());
			} else {
				tvMessageSum = String.valueOf(mMessageInfo.getMsgCount());
			}
		} else {
			mView.setVisibility(View.GONE);
		}
	}
	/**
	 * 更新tab提示红点
	 */
	private void updateTab() {
		// Same condition as updateMessage so the tab dot and the grid dot agree; nothing happens
		// unless the host is MainActivity.
		final boolean show = mMessageInfo != null && mMessageInfo.getMsgCount() > 0;
		LogUtil.d(TAG, "updateTab:" + show);
		if(mContext instanceof MainActivity){
			((MainActivity) mContext).updateMoreTab(show);
		}
	}


	@Subscribe
	public void onLogout(Event.LogoutEvent event) {
		LogUtil.d(TAG, "onLogout");
		// Clearing the cached info hides both red dots.
		mMessageInfo = null;
		updateMessage();
		updateTab();
	}

	@Subscribe
	public void onLogin(Event.LoginEvent event) {
	}

	@OnClick({R.id.more_right_btn, R.id.tv_set_name, R.id.tv_card_scan})
	public void moreOnClick(View v) {
		// Ids match those listed in @OnClick; any other id is ignored.
		switch (v.getId()) {
			case R.id.tv_set_name:
				goToFor(mContext, PersonalSettingsActivity.class);
				break;
			case R.id.more_right_btn:
				goToFor(mContext, SettingActivity.class);
				break;
			case R.id.tv_card_scan:
				goToFor(mContext, MyselfScanActivity.class);
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e(TAG, "onPause");
		MobclickAgent.onPageEnd("更多"); // 统计页面
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending requests tagged with TAG; getMessageInfo, judgeHasAddressMet and
		// isDefalcateAddress all pass TAG, so their callbacks are not delivered after the fragment
		// stops.
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
		dismissDialog();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e(TAG, "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		LogUtil.e(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e(TAG, "onDetach");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request NORMAL_NAME (512) with result CHANGE_NAME (215) refreshes the name; an
		// empty stored name keeps the current text.
		if (requestCode == NORMAL_NAME && resultCode == CHANGE_NAME) {
			String realName = SPreferenceUtils.getInstance().getRealName(null);
			if (!TextUtils.isEmpty(realName)) {
				mTvSetName.setText(realName);
			}
		}
	}

    private void judgeHasAddressMet ()
    {
    	showProgressDialog("数据加载中");
    	final SimpleResponseListener<List<AddressListDTO>> listener = new SimpleResponseListener<List<AddressListDTO>>() {
			@Override
			public void onSuccess(List<AddressListDTO> data) {
				dismissDialog();
				// A null or empty list opens AddAddressActivity, otherwise the address list; the
				// dialog is dismissed on both success and error.
				if (data == null || data.size() == 0) {
					Intent intent = new Intent(getActivity(), AddAddressActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), AddressListActivity.class);
					startActivity(intent);
				}
			}
			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		apiSearch.getAddressList(listener, TAG);
    }
	
	/**
	 * 查询默认地址后进入商品同款发布
	 */
	public void isDefalcateAddress() {
		showProgressDialog("数据加载中");
		SimpleResponseListener<AddressListDTO> listener = new SimpleResponseListener<AddressListDTO>() {
			@Override
			public void onSuccess(AddressListDTO defaultAddress) {
				dismissDialog();
				// Publishing opens even without a default address; hasDefaultAddress tells the
				// next screen whether defaultAddress is null.
				Intent intent = new Intent(mContext, GoodsSamePublishActivity.class);
				intent.putExtra("defaultAddress",defaultAddress);
				intent.putExtra("hasDefaultAddress",defaultAddress != null);
				startActivity(intent);
			}
			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		apiSearch.queryDefaultAddress(listener, TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are fixed indices into the grid built from R.array.more_gd_title; reordering
		// that array needs matching changes here, and positions above 9 do nothing.
		if (position == 0) {
			Intent intent = new Intent(mContext, PersonalSettingsActivity.class);
			startActivityForResult(intent, MoreFragment.NORMAL_NAME);
		} else if (position == 1) {
			WebViewOpenHelper.enterBill(mContext);
		} else if (position == 2) {
			goToFor(mContext, ContactsActivity.class);
		} else if (position == 3) {
			WebViewOpenHelper.enterMessageActivity(mContext);
		} else if (position == 4) {
			judgeHasAddressMet();
		} else if (position == 5) {
			isDefalcateAddress();
		} else if (position == 6) {
			WebViewOpenHelper.enterOrderTransferActivity(mContext);
		} else if (position == 7) {
			goToFor(mContext, BankCardActivity.class);
		} else if (position == 8) {
			goToFor(mContext, ComplaintsSuggestionsActivity.class);
		} else if (position == 9) {
			goToFor(mContext, MoreShareActivity.class);
		}
	}
}
