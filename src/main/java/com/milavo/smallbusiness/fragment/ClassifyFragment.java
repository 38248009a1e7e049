/*
 * Shows a two-pane category picker where the user marks third-level categories as followed. When
 * the activity is created, getCategory requests the user's categories for the stored market id and
 * switches LoadingLayout between loading, empty, error and finished. A non-empty result fills the
 * left list with top categories and selects the first one. That fills the right list with its sub
 * categories, each with a grid of third-level items. Taps in the grid change the hasFocused flags
 * on the shared Category objects in memory only. After every tap the confirm button is shown only
 * while getFocusCategory finds at least one followed item, and confirm hands that list to the host
 * activity.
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
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link ClassifyFragment#newInstance} factory method to create an instance of this fragment.
 */
public class ClassifyFragment extends BaseFragment implements View.OnClickListener {

	private static final String ARG_IS_SHOW_ACTION_BACK = "arg_is_show_action_back";
	/**
	 * Passed as the request tag to getUserCategory.
	 */
	private static final Object TAG = ClassifyFragment.class.getSimpleName();
	private OnClassifyFragmentListener mListener;

	private ListView left_list_view;
	private ListView right_list_view;
	private LoadingLayout mllLoad;
	private View ll_container;

	private TopCategoryAdapter mTopCategoryAdapter;
	private CommonAdapter<Category> mSubCategoryAdapter;
	/**
	 * Starts at -1 so that the first call to setTopCateChecked(0) is not ignored as a repeat
	 * selection.
	 */
	private int mLastSelectPosition = -1;
	/**
	 * Null until the first non-empty load succeeds; getFocusCategory returns null while it is
	 * unset.
	 */
	private List<Category> mCateList;

	private ApiCategoryImpl mApiCategory;
	private ActionBarView actionBarView;
	private boolean isShowActionBack;

	private String all;
	private String selectAll;
	private String deselectAll;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ClassifyFragment.
	 */
	public static ClassifyFragment newInstance(boolean isShowActionBack) {
		ClassifyFragment fragment = new ClassifyFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_SHOW_ACTION_BACK, isShowActionBack);
		fragment.setArguments(args);
		return fragment;
	}

	public ClassifyFragment() {
		// Required empty public constructor
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnClassifyFragmentListener; any other context makes attaching
		// fail with a RuntimeException.
		if (context instanceof OnClassifyFragmentListener) {
			mListener = (OnClassifyFragmentListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnClassifyFragmentListener");
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isShowActionBack = getArguments().getBoolean(ARG_IS_SHOW_ACTION_BACK);
		}
	}

	@Override protected int createView() {
		return R.layout.fragment_classify;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getCategory();
	}

	@Override protected void initVar() {
		all = AppUtils.getString(R.string.all);
		selectAll = AppUtils.getString(R.string.select_all);
		deselectAll = AppUtils.getString(R.string.deselect_all);
		mApiCategory = new ApiCategoryImpl();
	}

	@Override protected void initView() {

		actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
		if (isShowActionBack) {
			actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		} else {
			actionBarView.getLeftBtn().setVisibility(View.GONE);
		}
		// The confirm button is created hidden and is made visible later by onFocusCategoryChange,
		// once at least one category is followed.
		actionBarView.setRightBtn(0, R.string.determine, this);
		actionBarView.getRightBtn().setVisibility(View.GONE);
		actionBarView.setTitle(R.string.shop_classfy);

		ll_container = findViewById(R.id.ll_container);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);

		left_list_view = (ListView) findViewById(R.id.list_view);
		left_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setTopCateChecked(position);
			}
		});

		right_list_view = (ListView) findViewById(R.id.right_list_view);
		// Starts with no data; setTopCateChecked swaps in the selected top category's sub
		// categories.
		mSubCategoryAdapter = new SubCategoryAdapter(mContext, null);
		right_list_view.setAdapter(mSubCategoryAdapter);
	}

	@Override protected void initController() {

	}

	@Override public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	// /////////////////////////////////////////////////////////////////////////
	// 获得分类
	// /////////////////////////////////////////////////////////////////////////
	private void getCategory() {
		// The content stays hidden after an empty or failed load; only a non-empty success shows
		// it again.
		ll_container.setVisibility(View.GONE);
		// loading
		mllLoad.setState(LoadingLayout.LOADING);
		ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {
			@Override public void onSuccess(List<Category> list) {
				if(ListUtils.isEmpty(list)){
					// empty
					mllLoad.setState(LoadingLayout.LOAD_EMPTY);
				}else{
					ll_container.setVisibility(View.VISIBLE);
					// success
					mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mCateList = list;
					bindData2UI();
				}
			}

			@Override public void onError(ResultBean msg) {
				// failure
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
				showToast(msg.getMsg());
			}
		};
		mApiCategory.getUserCategory(null, SPreferenceUtils.getInstance().getMarketId(), listener, TAG);
	}

	// /////////////////////////////////////////////////////////////////////////
	// bind data to ui
	// /////////////////////////////////////////////////////////////////////////
	private void bindData2UI() {
		mTopCategoryAdapter = new TopCategoryAdapter(mContext, mCateList);
		left_list_view.setAdapter(mTopCategoryAdapter);
		final int location = 0;
		// Selecting the first top category right after binding fills the right pane without a tap.
		setTopCateChecked(location);
		if (mListener != null){
			mListener.OnBindData();
		}
	}

	private void setTopCateChecked(int position) {
		// Repeated taps on the selected row and positions outside the list are ignored. With three
		// categories, position 3 does nothing.
		if (mLastSelectPosition != position && position < mCateList.size() && position >= 0) {
			mLastSelectPosition = position;
			left_list_view.setItemChecked(position, true);
			Category topCategory = mCateList.get(position);
			mSubCategoryAdapter.notifyChanged(topCategory.getSubCategory());
		}
	}

	/**
	 * Walks three levels and collects the third-level entries with a positive level that are
	 * followed. The select-all button has level -1, so it is never collected. The "all"
	 * placeholder has level 2, so a followed sub category without children is reported through
	 * that placeholder, which carries its id.
	 */
	private ArrayList<Category> getFocusCategory() {
		if (mCateList == null) {
			return null;
		}
		ArrayList<Category> list = new ArrayList<Category>();
		for (int i = 0; i < mCateList.size(); i++) {
			final Category topCategory = mCateList.get(i);
			for (int j = 0; j < topCategory.getSubCategory().size(); j++) {
				final Category subCategory = topCategory.getSubCategory().get(j);
				for (int k = 0; subCategory.getSubCategory() != null && k < subCategory.getSubCategory().size() ; k++) {
					final Category c = subCategory.getSubCategory().get(k);
					if ((c.getCurLevel() > 0 && c.getHasFocused() == 1)) {
						list.add(subCategory.getSubCategory().get(k));
					}
				}
			}
		}
		return list;
	}

	public static class TopCategoryAdapter extends CommonAdapter<Category> {
		public TopCategoryAdapter(Context context, List<Category> datas) {
			super(context, datas, R.layout.item_text);
		}

		@Override public void convert(ViewHolder holder, Category category) {
			holder.setText(R.id.tv_text, category.getCateName());
		}
	}

	/**
	 * An inner class so that it can read the fragment's label strings and call showToast and
	 * onFocusCategoryChange.
	 */
	public class SubCategoryAdapter extends CommonAdapter<Category> {

		public SubCategoryAdapter(Context context, List<Category> datas) {
			super(context, datas, R.layout.item_sub_category2);
		}

		@Override public void convert(final ViewHolder holder, Category category) {
			holder.setText(R.id.tv_cate_name, category.getCateName());
			// Binding changes the category's own child list by adding a placeholder or a
			// select-all button. A later rebind finds these items already there and does not add
			// them again.
			final List<Category> list = shouldAddThirdCategory(category);
			addAllCategoryButton(list);
			// Each bind builds a fresh grid adapter over the same shared list, so flag changes
			// made in a click survive a rebind.
			final ThirdCategoryAdapter adapter = new ThirdCategoryAdapter(mContext, list);
			GridView grid_view = (GridView) holder.getView(R.id.grid_view);
			grid_view.setAdapter(adapter);
			grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final Category optionCategory = (Category) parent.getAdapter().getItem(position);
					// view type 0 is a single category, otherwise the select-all button
					if (adapter.getItemViewType(position) == 0) {
						if (optionCategory.getHasFocused() == 0) {
							addCategoryFocuse(adapter, list, optionCategory);
							showToast("已成功关注");
						} else {
							cancelCategoryFocuse(adapter, list, optionCategory);
						}
					} else {
						if (optionCategory.getHasFocused() == 1) {
							batchCancelCategoryFocus(adapter, list, optionCategory);
						} else {
							batchAddCategoryFocus(adapter, list, optionCategory);
						}
					}
					// Runs after every grid tap, single or batch, so the confirm button always
					// matches the current set of followed items.
					onFocusCategoryChange();
				}

			});
		}

		/**
		 * Skips the last item, which is the button itself. With [A unfollowed, B followed,
		 * button], only A is changed, and then the button becomes followed and shows the
		 * deselect-all label. If nothing needed changing, the button and the grid are left as they
		 * are.
		 */
		private void batchAddCategoryFocus(ThirdCategoryAdapter adapter, List<Category> list, Category optionCategory) {
			List<Category> todoList = new ArrayList<>();
			for (int i = 0; i < list.size() - 1; i++) {
				if (list.get(i).getHasFocused() == 0) {
					todoList.add(list.get(i));
				}
			}
			if (!ListUtils.isEmpty(todoList)) {
				for (Category c : todoList) {
					c.setHasFocused(1);
				}
				optionCategory.setHasFocused(1);
				optionCategory.setCateName(deselectAll);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * The reverse of batchAddCategoryFocus: it clears every followed item except the button,
		 * then resets the button to its select-all state.
		 */
		private void batchCancelCategoryFocus(ThirdCategoryAdapter adapter, List<Category> list, Category optionCategory) {
			List<Category> todoList = new ArrayList<>();
			for (int i = 0; i < list.size() - 1; i++) {
				if (list.get(i).getHasFocused() == 1) {
					todoList.add(list.get(i));
				}
			}
			if (!ListUtils.isEmpty(todoList)) {
				for (Category c : todoList) {
					c.setHasFocused(0);
				}
				optionCategory.setHasFocused(0);
				optionCategory.setCateName(selectAll);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * After a single item changes, the select-all button state is worked out again from all
		 * the items.
		 */
		private void cancelCategoryFocuse(ThirdCategoryAdapter adapter, List<Category> list, Category optionCategory) {
			optionCategory.setHasFocused(0);
			changeAllCategoryButton(list);
			adapter.notifyDataSetChanged();
		}

		private void addCategoryFocuse(ThirdCategoryAdapter adapter, List<Category> list, Category optionCategory) {
			optionCategory.setHasFocused(1);
			changeAllCategoryButton(list);
			adapter.notifyDataSetChanged();
		}

		/**
		 * A sub category with no children gets a single "all" entry, copying its id and follow
		 * flag, at level 2. The list is stored back on the sub category, so the entry is created
		 * only once. Because the list then holds one item, addAllCategoryButton adds no button.
		 */
		private List<Category> shouldAddThirdCategory(Category item) {
			List<Category> list = item.getSubCategory();
			if (list == null || list.isEmpty()) {
				if (list == null) {
					list = new ArrayList<>();
				}
				item.setSubCategory(list);
				Category c = new Category();
				c.setCateName(all);
				c.setHasFocused(item.getHasFocused());
				c.setCategoryId(item.getCategoryId());
				c.setCurLevel(2);
				list.add(c);
			}
			return list;
		}

		private void addAllCategoryButton(List<Category> list) {
			// A button is added only when there are at least two items and the last one is not
			// already a button. For example, [A, B] becomes [A, B, button at level -1].
			if (list != null && list.size() > 1) {
				final Category allButton = list.get(list.size() - 1);
				if (allButton.getCurLevel() > 0) {
					Category c = new Category();
					c.setCurLevel(-1);
					list.add(c);
					changeAllCategoryButton(list);
				}
			}
		}

		/**
		 * The button counts as followed only when every item before it is followed. For example,
		 * with [A followed, B unfollowed, button], the button shows the select-all label. The
		 * method does nothing when the last item is not a button.
		 */
		private void changeAllCategoryButton(List<Category> list) {
			if (list != null && list.size() > 1) {
				final Category allButton = list.get(list.size() - 1);
				if (allButton.getCurLevel() < 0) {
					boolean isFocusedAll = true;
					for (int i = 0; i < list.size() - 1; i++) {
						if (list.get(i).getHasFocused() == 0) {
							isFocusedAll = false;
							break;
						}
					}
					if (isFocusedAll) {
						allButton.setHasFocused(1);
						allButton.setCateName(deselectAll);
					} else {
						allButton.setHasFocused(0);
						allButton.setCateName(selectAll);
					}
				}
			}
		}

	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnClassifyFragmentListener {
		//绑定分类信息回调
		void OnBindData();

		void OnClickBack();

		/**
		 * Receives the result of getFocusCategory, which is null if the categories were never
		 * loaded.
		 */
		void OnClickConfirm(ArrayList<Category> list);
	}

	@Override
	public void onClick(View v) {
		// The back and confirm buttons are told apart by view id. Each forwards to the host only
		// while the fragment is attached.
		if (v.getId() == R.id.left_btn) {
			if (mListener != null) {
				mListener.OnClickBack();
			}
		} else if (v.getId() == R.id.right_btn) {
			if (mListener != null) {
				mListener.OnClickConfirm(getFocusCategory());
			}
		}
	}

	private void onFocusCategoryChange() {
		ArrayList<Category> list = getFocusCategory();
		boolean isEmpty = ListUtils.isEmpty(list);
		actionBarView.getRightBtn().setVisibility(isEmpty?View.GONE:View.VISIBLE);
	}

}
