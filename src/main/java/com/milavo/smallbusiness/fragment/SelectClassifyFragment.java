/*
 * Shows a two-pane category picker for the market stored in preferences: top-level categories on
 * the left, and on the right the chosen one's sub-categories, each with a grid of its own
 * children. Loading starts in onActivityCreated and again on retry taps or a market-switch bus
 * event; getCategory's success path stores the list in mCateList, and bindData2UI selects position
 * 0 through setTopCateChecked, which feeds that category's children to the right adapter.
 * mLastSelectPosition is shared by these methods to skip redundant selections. A tap in any grid
 * is passed to the host activity through OnSelectClassifyListener, which the host must implement
 * or attach fails.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.ThirdCategoryAdapter;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.api.ApiCategoryImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SelectClassifyFragment extends BaseFragment implements
		View.OnClickListener {

	private static final Object TAG = SelectClassifyFragment.class
			.getSimpleName();
	private ListView left_list_view;
	private ListView right_list_view;
	private ActionBarView actionBarView;
	private TopCategoryAdapter mTopCategoryAdapter;
	private CommonAdapter<Category> mSubCategoryAdapter;
	private List<Category> mCateList;
	/**
	 * Index of the top category whose children are shown; -1 means none yet, so the first
	 * selection of position 0 is not skipped.
	 */
	private int mLastSelectPosition = -1;
	private ApiCategoryImpl mApiCategory;
	private LoadingLayout mllLoad;
	private View ll_container;
	/**
	 * Error message from the last failed load that had no data to fall back on; errorType compares
	 * it to choose a retry prompt.
	 */
	private String info = "";

	private OnSelectClassifyListener mListener;

	public SelectClassifyFragment() {
	}

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @return A new instance of fragment SelectClassifyFragment.
	 */
	public static SelectClassifyFragment newInstance() {
		SelectClassifyFragment fragment = new SelectClassifyFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity is the only receiver of grid selections, so any other host throws
		// here.
		if (context instanceof OnSelectClassifyListener) {
			mListener = (OnSelectClassifyListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnClassifyFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so market-switch events reach
		// onMarketChange for the whole fragment lifetime.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected int createView() {
		return R.layout.fragment_classify;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getCategory();
	}

	@Override
	protected void initVar() {
		mApiCategory = new ApiCategoryImpl();
	}

	@Override
	protected void initView() {
		actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
		actionBarView.setTitle(R.string.shop_classfy);

		ll_container = findViewById(R.id.ll_container);

		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		// Generic retry; errorType may replace it with a timeout or no-network prompt.
		mllLoad.setOnLoadErrorListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCategory();
			}
		});

		left_list_view = (ListView) findViewById(R.id.list_view);
		left_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps take the same path as the initial selection, so tapping the current row
				// does nothing.
				setTopCateChecked(position);
			}
		});

		right_list_view = (ListView) findViewById(R.id.right_list_view);

		// Starts with no data; setTopCateChecked fills it each time a top category is chosen.
		mSubCategoryAdapter = new SubCategoryAdapter(mContext, null);
		right_list_view.setAdapter(mSubCategoryAdapter);

	}

	@Override
	protected void initController() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Hides the content and shows the loading state, then requests categories for the stored
	 * market id; TAG is given as the request tag.
	 */
	private void getCategory() {
		ll_container.setVisibility(View.GONE);
		mllLoad.setState(LoadingLayout.LOADING);

		ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {

			@Override
			public void onSuccess(List<Category> list) {
				// A null or empty result shows the empty state and keeps any earlier mCateList.
				if (!ListUtils.isEmpty(list)) {
					ll_container.setVisibility(View.VISIBLE);
            		mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mCateList = list;
					bindData2UI();
				} else {
					mllLoad.setState(LoadingLayout.LOAD_EMPTY);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
				// With data already loaded, the error layout is hidden and the old lists stay
				// visible with a toast; only without data is the message kept for errorType.
				if(mCateList != null && mCateList.size()>0){
					mllLoad.setVisibility(View.GONE);
					ll_container.setVisibility(View.VISIBLE);
					showToast(msg.getMsg());
				}else{
				    info = msg.getMsg();
				}
				errorType();
			}
		};
		mApiCategory.getUserCategory(null, SPreferenceUtils.getInstance()
				.getMarketId(), listener, TAG);
	}
	
	public void errorType() {
		// Matches the message text against the timeout and no-network strings; any other message
		// keeps the retry set in initView.
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCategory();
				}
			});
		} else if(info.equals(AppUtils.getString(R.string.network_un_available))){
			mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	getCategory();
                }
            });
		}
	}

	private void bindData2UI() {

		// A new adapter is built on every successful load.
		mTopCategoryAdapter = new TopCategoryAdapter(mContext, mCateList);
		left_list_view.setAdapter(mTopCategoryAdapter);
		int activePosition = 0;
		setTopCateChecked(activePosition);
	}

	private void setTopCateChecked(int position) {
		// Reselecting the shown category would only rebind the same children, so it returns early.
		if (mLastSelectPosition == position) {
			return;
		}

		// Out-of-range positions are ignored, e.g. position 5 when only 3 categories were loaded.
		if (position < 0 || position >= mCateList.size()) {
			return;
		}
		mLastSelectPosition = position;
		left_list_view.setItemChecked(position, true);
		Category topCate = mCateList.get(position);
		// Passes the children as stored on the category; the adapter's convert later fills empty
		// ones.
		mSubCategoryAdapter.notifyChanged(topCate.getSubCategory());
	}

	@Override
	public void onClick(View v) {

	}

	@Subscribe
	public void onMarketChange(Event.SwitchMarketEvent event) {
		// Cleared first so that selecting position 0 of the new market's list is not skipped as a
		// repeat.
		mLastSelectPosition = -1;
		getCategory();
	}

	/**
	 * An inner class because its grid taps use the fragment's mListener and mContext.
	 */
	public class SubCategoryAdapter extends CommonAdapter<Category> {

		public SubCategoryAdapter(Context context, List<Category> datas) {
			super(context, datas, R.layout.item_sub_category2);
		}

		@Override
		public void convert(ViewHolder holder, Category category) {

			holder.setText(R.id.tv_cate_name, category.getCateName());

			// Each sub-category's grid gets at least one entry, so it never shows empty.
			List<Category> list = shouldAddThirdCategory(category);
			
			ThirdCategoryAdapter thirdCateAdapter = new ThirdCategoryAdapter(mContext, list);

			final GridView grid_view = holder.getView(R.id.grid_view);
			grid_view.setAdapter(thirdCateAdapter);
			// Single choice lets setItemChecked mark only the tapped entry in this grid.
			grid_view.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			grid_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The entry may be the generated "all" item, which carries the parent
							// sub-category's id.
							Category optionCategory = (Category) parent
									.getAdapter().getItem(position);
							grid_view.setItemChecked(position, true);
							mListener.onCategoryChecked(optionCategory);
						}
					});
		}

		// A category without sub-categories gets a single "all" entry that stands for itself
		private List<Category> shouldAddThirdCategory(Category item) {

			// Example: a sub-category with id 12 and null children gets a new list holding one
			// "all" entry with id 12, level 2 and the parent's focus flag. The list is written
			// back to the item, so later binds find it non-empty and add no second entry.
			List<Category> list = item.getSubCategory();
			if (list == null || list.isEmpty()) {
				if (list == null) {
					list = new ArrayList<Category>();
				}
				item.setSubCategory(list);
				Category c = new Category();
				c.setCateName(AppUtils.getString(R.string.all));
				c.setHasFocused(item.getHasFocused());
				c.setCategoryId(item.getCategoryId());
				c.setCurLevel(2);
				list.add(c);
			}
			return list;
		}
	}

	/**
	 * Implemented by the host activity; receives the category tapped in a grid.
	 */
	public interface OnSelectClassifyListener {
		void onCategoryChecked(Category category);

	}

	/**
	 * Static since it only needs the name of each top category.
	 */
	public static class TopCategoryAdapter extends CommonAdapter<Category> {

		public TopCategoryAdapter(Context context, List<Category> datas) {
			super(context, datas, R.layout.item_text);
		}

		@Override
		public void convert(ViewHolder holder, Category category) {
			holder.setText(R.id.tv_text, category.getCateName());
		}
	}
}
