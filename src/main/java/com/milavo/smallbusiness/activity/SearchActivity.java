/*
 * Lets the user search goods and shops, either by a typed keyword or by a category list passed in
 * the launching Intent. Typing fetches facet words (suggestions) into a pop-up list. Picking a
 * suggestion or history entry, or pressing the search button, all lead to onSearchKeyWord. That
 * method records the keyword in a most-recent-first history, swaps the history panel for the
 * two-tab results pager, and posts a SearchEvent on the bus. History is read from preferences in
 * initView and written back in onStop, and the isAutoSet flag keeps text the code itself puts in
 * the input box from triggering a suggestion request.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.HistoryAdapter;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.FacetWord;
import com.milavo.smallbusiness.dialog.LoadingDialog;
import com.milavo.smallbusiness.fragment.SearchGoodsFragment;
import com.milavo.smallbusiness.fragment.SearchShopsFragment;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = SearchActivity.class.getSimpleName();
	public static final int REQUEST_CODE_VIEW_MARKET = 1;
	public static final String ACTION_SEARCH = "com.milavo.smallbusiness.ACTION_SEARCH";
	private static final String EXTRA_SEARCH_KEY = "extra_search_key";
	/**
	 * Both the tab title list built in initView and the pager's getCount use this count, so
	 * positions 0 and 1 each have a title.
	 */
	private static final int NUMBER = 2;//标签页数量
	private static final int SEARCH_MODEL_KEYWORD = 1;//关键字搜索模式
	private static final int SEARCH_MODEL_CATEGORY = 2;//分类搜索模式

	private HistoryAdapter mHistoryAdapter;//最近搜索列表适配器
	private ApiSearch mApiSearch;
	private LinkedList<String> mSearchList;//最近搜索关键词数据
	/**
	 * Only iniVar and onSearchKeyWord set this, so after any keyword search the activity stays in
	 * keyword mode.
	 */
	private int searchModel;//搜索模式：1关键字搜索(默认)，2分类搜索
	private String mKeyword;//搜索关键字
	private String mCateIds;//商品分类ID
	private String mCategoryName;//商品分类名称

	private ArrayList<String> mTabTitles;
	/**
	 * Once true it is not reset here, so the history panel does not return after the first search.
	 */
	private boolean isShowSearchLayout = false;
	/**
	 * One-shot flag: searchKeyWord sets it just before setText, and the next afterTextChanged
	 * clears it instead of requesting suggestions.
	 */
	private boolean isAutoSet = false;

	private View rl_title;
	private EditText et_keyword;
	private View layout_recently_search;
	private ListView lv_search_history;
	private TextView tv_clear_search_history;
	private View layout_facet_word;
	private ViewPager view_pager;
	private SlidingTabLayout mSlidingTabLayout;

	private LoadingDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultActionBarView(false);
		setContentView(R.layout.activity_search);
		// Both branches read values iniVar derives from the Intent; category mode shows results at
		// once, while keyword mode does so only when a non-empty key was passed.
		if(searchModel == SEARCH_MODEL_CATEGORY) {
			onSearchCategory();
		}
		if(searchModel == SEARCH_MODEL_KEYWORD) {//关键字搜索
			if(!TextUtils.isEmpty(mKeyword)) {
				searchKeyWord(mKeyword);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only the first vararg is used, e.g. newIntent(ctx, "tea", "cup") stores "tea"; with no args
	 * no extra is put, and the activity opens in keyword mode showing history.
	 */
	public static Intent newIntent(Context context, String... searchKey) {
		Intent intent = new Intent(context, SearchActivity.class);
		if(searchKey != null && searchKey.length > 0) {
			intent.putExtra(EXTRA_SEARCH_KEY, searchKey[0]);
		}
		return intent;
	}

	@Override
	public void iniVar() {
		// The list being present, even if empty, selects category mode; an empty list gives
		// mCateIds "" and leaves mCategoryName null.
		ArrayList<Category> cateList = getIntent().getParcelableArrayListExtra("data_category_list");
		if(cateList != null) {//分类搜索
			searchModel = SEARCH_MODEL_CATEGORY;
			mCateIds = getCateIds(cateList);
			if(cateList.size() >= 1) {
				mCategoryName = cateList.get(0).getCateName();
			}
		}else {
			searchModel = SEARCH_MODEL_KEYWORD;
			mKeyword = getIntent().getStringExtra(EXTRA_SEARCH_KEY);
		}
		mApiSearch = new ApiSearchImpl();
	}

	/**
	 * Joins the ids with commas and no trailing separator, e.g. ids 3, 7, 12 give "3,7,12"; an
	 * empty list gives "".
	 */
	private String getCateIds(ArrayList<Category> cateList) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cateList.size(); i++) {
			Category item = cateList.get(i);
			if(i != 0) {
				sb.append(",");
			}
			sb.append(item.getCategoryId());
		}
		return sb.toString();
	}

	@Override
	public void initView() {
		rl_title = findViewById(R.id.rl_title);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		et_keyword = (EditText) findViewById(R.id.et_keyword);//关键字输入框
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// The text written by searchKeyWord is skipped exactly once, then normal typing
				// triggers suggestions again.
				if(isAutoSet) {
					isAutoSet = false;
				}else {
					onInputTextChanged(text);
				}
			}
		});

		layout_recently_search = findViewById(R.id.layout_recently_search);
		lv_search_history = (ListView) findViewById(R.id.lv_search_history);//最近搜索列表
		// The footer is added before setAdapter below, which ListView requires on older Android
		// versions; its text view routes clicks to this activity's onClick.
		addClearHistoryFooter(lv_search_history);
		//历史搜索记录
		List<String> pHistorys = SPreferenceUtils.getInstance().getProductSearchHistory();
		// Copying into a LinkedList gives addFirst and remove for the history ordering in
		// onSearchKeyWord.
		if(pHistorys != null) {
			mSearchList = new LinkedList<String>(pHistorys);
		}else {
			mSearchList = new LinkedList<String>();
		}
		mHistoryAdapter = new HistoryAdapter(mContext);
		lv_search_history.setAdapter(mHistoryAdapter);
		lv_search_history.setOnItemClickListener(this);
		// With no history the whole panel is hidden rather than showing an empty list.
		if(mSearchList.isEmpty()) {//如果没有搜索记录
			layout_recently_search.setVisibility(View.GONE);
		}else {
			mHistoryAdapter.notifyChanged(mSearchList);
		}

		//初始化联想词View
		layout_facet_word = findViewById(R.id.layout_facet_word);
		layout_facet_word.setVisibility(View.GONE);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tl);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		mTabTitles = new ArrayList<String>(NUMBER);
		mTabTitles.add(mContext.getString(R.string.goods));
		mTabTitles.add(mContext.getString(R.string.shops));
		// The pager starts hidden; FragmentPagerAdapter creates each fragment on first need with
		// the keyword and ids current at that moment, and later searches are announced by the bus
		// event instead of rebuilding fragments.
		view_pager.setAdapter(new SearchFragmentPagerAdapter(getSupportFragmentManager()));
		view_pager.setVisibility(View.GONE);
		mSlidingTabLayout.setViewPager(view_pager);
		mSlidingTabLayout.setVisibility(View.GONE);
	}

	private class SearchFragmentPagerAdapter extends FragmentPagerAdapter {

		public SearchFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if(position == 0) {
				fragment = SearchGoodsFragment.getInstance(mKeyword, mCateIds);
			}else {
				String keyword = mKeyword;
				if(searchModel == SEARCH_MODEL_CATEGORY) {
					keyword = mCategoryName;
				}
				fragment = SearchShopsFragment.getInstance(keyword);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return NUMBER;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabTitles.get(position);
		}

	}

	private void onInputTextChanged(String text) {
		// Text that is empty after trimming hides suggestions with no request; otherwise facet
		// words are requested for the saved market id, tagged TAG so cancelRequest(TAG) can drop
		// it, and an empty result leaves the panel unchanged.
		if(!TextUtils.isEmpty(text)) {
			String marketId = SPreferenceUtils.getInstance().getMarketId();
			ResponseListener<List<FacetWord>> listener = new SimpleResponseListener<List<FacetWord>>() {
				@Override
				public void onSuccess(List<FacetWord> data) {
					if(!ListUtils.isEmpty(data)) {
						showFacetWord(mContext, data);
					}
				}
				@Override
				public void onError(ResultBean msg) {
					showToast(msg.getMsg());
				}
			};
			mApiSearch.getFacetWord(marketId, text, listener, TAG);
		}else {
			hideFacetWord();
		}
	}

	/**
	 * 启动Loading动画
	 */
	private void showLoadDialog() {
		// Created once and reused; cancelling it by back or an outside touch cancels every pending
		// request tagged TAG.
		if(mLoadDialog == null) {
			mLoadDialog = new LoadingDialog(mContext, null);
			mLoadDialog.setCancelable(true);
			mLoadDialog.setCanceledOnTouchOutside(true);//设置触摸对话框外面是否会被取消
			mLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogUtil.d(TAG, "onCancel");
					mApiSearch.cancelRequest(TAG);
				}
			});
		}
		mLoadDialog.show();
	}

	private void dismissLoadDialog() {
		if(mLoadDialog != null) {
			if(mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
			}
		}
	}

	private void showFacetWord(Context context, List<FacetWord> data) {
		//显示联想词View
		ListView list_view = (ListView) layout_facet_word.findViewById(R.id.list_view);
		//列表加载数据
		ListAdapter adapter = new ArrayAdapter<FacetWord>(context, R.layout.item_left_text, R.id.tv_text, data);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击联想词，执行搜索
				hideFacetWord();
				// Hiding happens first, and searchKeyWord then fills the box with the chosen name
				// and runs the search.
				FacetWord item = (FacetWord) parent.getAdapter().getItem(position);
				searchKeyWord(item.getName());
			}
		});
		layout_facet_word.setVisibility(View.VISIBLE);
	}

	private void hideFacetWord() {
		layout_facet_word.setVisibility(View.GONE);
	}

	/**
	 * 设置背景阴影透明度
	 * @param bgAlpha 0.0f-1.0f
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		// Window alpha applies to the whole activity window, so 0.5f makes it half transparent.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0f-1.0f
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	private void addClearHistoryFooter(ListView listView) {
		View footer_clear_history = View.inflate(mContext, R.layout.footer_clear_history, null);
		listView.addFooterView(footer_clear_history);
		tv_clear_search_history = (TextView) footer_clear_history.findViewById(R.id.tv_clear_search_history);
		tv_clear_search_history.setOnClickListener(this);
	}

	@Override
	public void initControl() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving in onStop makes new keywords and a cleared history persist across launches.
		SPreferenceUtils.getInstance().setProductSearchHistory(mSearchList);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_btn) {
			finish();
		}else if(v.getId() == R.id.right_btn) {//搜索
			// Without network no search runs and a toast shows; an empty keyword still switches to
			// results but is not added to history.
			if(AppUtils.isNetworkAvailable(mContext)) {
				MobclickAgent.onEvent(mContext, "search_button");
				String keyword = et_keyword.getText().toString().trim();
				onSearchKeyWord(keyword);
			}else {
				showToast(AppUtils.getString(R.string.network_un_available));
			}

		}else if(v.getId() == R.id.tv_clear_search_history) {//清空历史记录
			MobclickAgent.onEvent(mContext, "search_history_clear");
			// Only the in-memory list and adapter change here; the panel stays visible and the
			// cleared list is written out in onStop.
			mSearchList.clear();
			mHistoryAdapter.notifyChanged(mSearchList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//历史搜索列表Item点击事件
		String content = (String)lv_search_history.getItemAtPosition(position);
		if(TextUtils.isEmpty(content)) {
			LogUtil.e(TAG, "Recently Search onItemClick content is null!");
		}else {
			MobclickAgent.onEvent(mContext, "search_history_list");
			searchKeyWord(content);
		}
	}

	/**
	 * 关键字搜索
	 * @param keyword
	 */
	private void searchKeyWord(String keyword) {
		// The flag must be set before setText so the watcher skips this programmatic change;
		// setSelection puts the cursor after the last character.
		isAutoSet = true;
		et_keyword.setText(keyword);
		et_keyword.setSelection(keyword.length());
		onSearchKeyWord(keyword);
	}

	/**
	 * 执行关键字搜索
	 * @param keyword
	 */
	private void onSearchKeyWord(String keyword) {
		// Switching to keyword mode drops the category ids so results are not filtered by an
		// earlier category.
		mKeyword = keyword;
		mCateIds = null;//以关键字搜索，清空分类ID
		searchModel = SEARCH_MODEL_KEYWORD;

		//添加历史搜索记录
		if(!TextUtils.isEmpty(keyword)) {
			// Moves a repeated keyword to the front, e.g. history [a, b, c] and a search for b
			// gives [b, a, c]; no size limit is applied here.
			if(mSearchList.contains(keyword)) {
				mSearchList.remove(keyword);//避免有重复记录
			}
			mSearchList.addFirst(keyword);
		}
		showSearchLayout();
		// Posted after the layout switch; the event carries the keyword and null category ids.
		BusProvider.getInstance().post(new Event.SearchEvent(mKeyword, mCateIds));
	}

	/**
	 * 分类搜索
	 */
	private void onSearchCategory() {
		showSearchLayout();
	}

	/**
	 * 显示搜索结果布局
	 */
	private void showSearchLayout() {
		// Only the first call swaps the panels; every call hides the suggestion list.
		if (!isShowSearchLayout) {
			isShowSearchLayout = true;
			layout_recently_search.setVisibility(View.GONE);
			view_pager.setVisibility(View.VISIBLE);
			mSlidingTabLayout.setVisibility(View.VISIBLE);
		}
		layout_facet_word.setVisibility(View.GONE);
	}

}
