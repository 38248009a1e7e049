/*
 * Shows the markets that have results for a search keyword or a set of category ids, and returns
 * the one the user picks. onCreate reads both values from the Intent and calls getFacetMarket.
 * That method puts LoadingLayout in its loading state, queries by category ids when they are
 * non-empty and by keyword otherwise, and fills the list. On a request error or no network, the
 * message stored in info lets errorType choose a retry view whose click calls getFacetMarket
 * again. Tapping a row finishes with RESULT_OK and the Market under EXTRA_MARKET.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectMarketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = BaseActivity.class.getSimpleName();
	public static final String EXTRA_MARKET = "extra_market";//交易市场对象
	private static final String EXTRA_KEY_WORD = "extra_key_word";//搜索关键字
	private static final String EXTRA_CATE_IDS = "extra_cate_Ids";//商品类目ID

	private ListView list_view;
	private String keyWord;//搜索关键字
	private String cateIds;
	private ApiSearch mApiSearch;
	private LoadingLayout mllLoad;

	/**
	 * Holds the latest error text so errorType can compare it with string resources; starts empty.
	 */
	private String info = "";//错误信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_market);
		// Missing extras leave these null; getFacetMarket treats a null or empty cateIds as a
		// keyword query.
		keyWord = getIntent().getStringExtra(EXTRA_KEY_WORD);
		cateIds = getIntent().getStringExtra(EXTRA_CATE_IDS);

		getFacetMarket();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("更多市场");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("更多市场");
	}

	/**
	 * Either value may be null; a non-empty cateIds takes precedence over the keyword.
	 */
	public static Intent newIntent(Context context, String keyWord, String cateIds) {
		Intent intent = new Intent(context, SelectMarketActivity.class);
		intent.putExtra(EXTRA_KEY_WORD, keyWord);
		intent.putExtra(EXTRA_CATE_IDS, cateIds);
		return intent;
	}

	@Override
	public void iniVar() {
		mApiSearch = new ApiSearchImpl();
	}

	@Override
	public void initView() {
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.more_market);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//设置列表选中项
		list_view.setItemChecked(position, true);
		Market item = (Market) parent.getAdapter().getItem(position);
		finishWithResult(item);
	}

	/**
	 * 返回选中的Market
	 * @param item
	 */
	private void finishWithResult(Market item) {
		// The caller reads the chosen Market from EXTRA_MARKET in its result Intent.
		Intent data = new Intent();
		data.putExtra(EXTRA_MARKET, item);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 执行错误页面处理
	 */
	public void errorType() {
		// Only two messages get a retry view: the timeout text gives the load-net view, and the
		// no-network text gives the error view. Any other message leaves LOAD_ERROR with no retry
		// listener set here.
		if(info.equals(AppUtils.getString(R.string.network_timeout))) {
			mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFacetMarket();
				}
			});
		}else if(info.equals(AppUtils.getString(R.string.network_un_available))) {
			mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFacetMarket();
				}
			});
		}
	}

	private void getFacetMarket() {
		// Set before the network check so each retry from an error view shows the loading state
		// again.
		mllLoad.setState(LoadingLayout.LOADING);
		ResponseListener<List<Market>> listener = new SimpleResponseListener<List<Market>>() {
			@Override
			public void onSuccess(List<Market> data) {
				mllLoad.setState(LoadingLayout.LOAD_FINISH);
				// ArrayAdapter shows each Market through its toString inside the tv_item view.
				ListAdapter adapter = new ArrayAdapter<Market>(mContext, R.layout.item_check_item, R.id.tv_item, data);
				list_view.setAdapter(adapter);
			}
			@Override
			public void onError(ResultBean msg) {
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
				info = msg.getMsg();
				errorType();
			}
		};
		if(AppUtils.isNetworkAvailable(mContext)) {
			// Category ids win when both are present, e.g. keyword "tea" with ids "3,7" queries by
			// "3,7".
			if(TextUtils.isEmpty(cateIds)) {
				mApiSearch.getFacetMarketByKeyWord(keyWord, listener, TAG);
			}else {
				mApiSearch.getFacetMarketByCateIds(cateIds, listener, TAG);
			}
		}else {
			// Offline, no request is sent; the no-network text makes errorType attach the retry
			// listener.
			info = AppUtils.getString(R.string.network_un_available);
			errorType();
		}
	}

}
