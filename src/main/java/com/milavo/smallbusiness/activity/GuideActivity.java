/*
 * Lets the user pick focus categories: it loads a category tree from the server and lists the top
 * categories in the first grid. Tapping a top category highlights only that one and shows its
 * embedded subcategories in the second grid. Tapping a subcategory toggles it, and several can be
 * on at once. The selected flags live on the Category objects themselves, so choices survive
 * switching between top categories. Save gathers every selected subcategory id into one request,
 * and the response handler needs the adapters that initView creates.
 */
package com.milavo.smallbusiness.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.PagingBaseAdapter;
import com.milavo.smallbusiness.adapter.ThirdCategoryAdapter;
import com.milavo.smallbusiness.adapter.TopCategoryAdapter;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.Constant;
import com.milavo.smallbusiness.util.DialogUtil;
import com.milavo.smallbusiness.util.KillBefore;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导
 */
public class GuideActivity extends BaseActivity {
	
	private static final String TAG = GuideActivity.class.getSimpleName();
	private GridView gridViewAttention1, gridViewAttention2;
	private ThirdCategoryAdapter mThirdCategoryAdapter;
	private TopCategoryAdapter  mTopCategoryAdapter;
	/**
	 * Loading dialog; it is created in onCreate before toGetAllCategory shows it, and only the
	 * category-list request dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Position in mTopCategoryAdapter of the highlighted top category; -1 means none yet, so there
	 * is no old highlight to clear.
	 */
	private int mTopCateSelectIndex  = -1 ;
	private DisplayImageOptions mOptions;
	private TextView tvAttention2Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);     
		// Must come before toGetAllCategory, which calls show on this dialog.
		dialog = DialogUtil.createLoadingDialog(this);
		toGetAllCategory();
	}
	
	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		gridViewAttention1 = (GridView) findViewById(R.id.guide_gv_attention1);
		tvAttention2Title = (TextView) findViewById(R.id.guide_tv_attention2Title);
		gridViewAttention2 = (GridView) findViewById(R.id.guide_gv_attention2);
		
		// Starts with no data; getThirdCateData fills it once a top category is picked.
		mThirdCategoryAdapter = new ThirdCategoryAdapter(mContext, null);
		gridViewAttention2.setAdapter(mThirdCategoryAdapter);
		gridViewAttention2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setThirdCateChecked(position);
			}
		});
		
		mTopCategoryAdapter = new TopCategoryAdapter(mContext, null);
		gridViewAttention1.setAdapter(mTopCategoryAdapter);
		gridViewAttention1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hidden before the switch; getThirdCateData shows it again only if the picked
				// category has subcategories.
				gridViewAttention2.setVisibility(View.GONE);
				setTopCateChecked(position);
			}
		});
	}
	
	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(0, R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionBarView.setTitle(R.string.guide_title);
		
		actionBarView.setRightBtn(0, R.string.save, new View.OnClickListener( ) { 
			@Override
			public void onClick(View v) {
				toAddFocus();
			}
		});
	}
	
	/**
	 * Fetches the category tree for the current user and market and fills the top-category grid,
	 * with the dialog covering the wait.
	 */
	private void toGetAllCategory() {
		dialog.show();
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("userId", Constant.USER_INFO.getUserId(""));
		requestMap.put("marketId", Constant.USER_INFO.getMarketId());
		ResponseListener<List<Category>> listener = new ResponseListener<List<Category>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure closes the screen.
				dialog.dismiss();
				finish();
			}

			@Override
			public void onResponse(ResultBean<List<Category>> result) {
				dialog.dismiss();
				// Status 0 means success; any other code shows the server message and closes the
				// screen.
				if (result.getStatusCode() == 0) {
					List<Category> categorys = result.getObject();
					// An empty or missing list keeps the screen open with an empty grid and a
					// toast.
					if (categorys == null || categorys.size() == 0) {
						ToastUtil.showShortToast(GuideActivity.this,"服务端异常：未返回类目数据。");
					}else{
						mTopCategoryAdapter.notifyChanged(categorys);
					}
				} else {
					ToastUtil.showShortToast(GuideActivity.this, result.getMsg());
					finish();
				}
			} 
		};
		
		// The anonymous subclass supplies a TypeToken because Gson cannot recover the generic
		// List<Category> type at runtime.
		CustomGsonRequest<List<Category>> registerRequest = new CustomGsonRequest<List<Category>> (Constant.SERVER_URL + "focusCategory/getTotalCateList", requestMap, 
				listener){
			@Override
			protected TypeToken<ResultBean<List<Category>>> getTypeToken() {
				return new TypeToken<ResultBean<List<Category>>> (){};
			}
		};
		VolleySingleton.getInstance().addToRequestQueue((registerRequest));
	}
	
	/**
	 * Reads selections from every top category, not only the visible one. For example, with
	 * subcategories 12 and 30 selected, sb becomes "12,30," and the trailing comma is cut to send
	 * "12,30".
	 */
	private void toAddFocus() {
		final StringBuilder sb = new StringBuilder();
		List<Category> categories = mTopCategoryAdapter.getList();
		for (Category category : categories) {
			List<Category> subCategories = category.getSubCategory();
			// Top categories without subcategories add nothing.
			if (subCategories == null) {
				continue;
			}
			for(Category subCategory : subCategories){
				if(subCategory.isSelected()){
					sb.append(subCategory.getCategoryId()).append(",");
				}
			}
		}
		// An empty builder means nothing is selected, so no request is sent.
		if (sb.length() == 0) {
			ToastUtil.showShortToast(this, "请至少选择一项关注类别");
		} else {
			Map<String, String> requestMap = new HashMap<String, String>();
			// Removes the trailing comma; this is only reached when sb has at least one id.
			requestMap.put("categoryIds", sb.deleteCharAt(sb.length() - 1).toString());
			requestMap.put("userId", Constant.USER_INFO.getUserId(""));
			ResponseListener<Object> listener = new ResponseListener<Object>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures are only printed to standard output, and the screen stays as it is,
					// so save can be pressed again.
					System.out.println("粗了");
				}

				@Override
				public void onResponse(ResultBean<Object> result) {
					if (result.getStatusCode() == 0) {
						KillBefore.work(GuideActivity.this);
						Intent intent = new Intent(GuideActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.showShortToast(GuideActivity.this, result.getMsg());
					}
				}
			};
			
			CustomGsonRequest<Object> registerRequest = new CustomGsonRequest<Object> (Constant.SERVER_URL + "focusCategory/batchAddFocus", requestMap, 
					listener){
				@Override
				protected TypeToken<ResultBean<Object>> getTypeToken() {
					return new TypeToken<ResultBean<Object>> (){};
				}
			};
			VolleySingleton.getInstance().addToRequestQueue((registerRequest));
		}
	}
	
	/**
	 * Keeps a single highlighted top category. For example, with index 2 highlighted, tapping 5
	 * clears item 2, marks item 5, retitles the second grid and loads its subcategories. Tapping
	 * the current index does nothing.
	 */
	protected void setTopCateChecked(int index) {
		if(index != mTopCateSelectIndex){
			
			// Skipped while the index is still -1, since there is no previous item to clear.
			if (mTopCateSelectIndex >= 0) {
				Category item = (Category) mTopCategoryAdapter.getItem(mTopCateSelectIndex);
				item.setSelected(false);
			}
			
			mTopCateSelectIndex = index;
			
			Category item = (Category) mTopCategoryAdapter.getItem(mTopCateSelectIndex);
			item.setSelected(true);
			mTopCategoryAdapter.notifyDataSetChanged();
			
			tvAttention2Title.setText(item.getCateName());
			getThirdCateData(item);
		}
	}
	
	
	/**
	 * Uses the subcategories already in the tree, with no network call. When there are none, the
	 * second grid stays hidden because the click handler hid it.
	 */
	private void getThirdCateData(Category item) {
		
		List<Category> list = item.getSubCategory();
		if (list == null || list.isEmpty()) {
			Map<String, String> requestMap = new HashMap<String, String>();
		}else{
			// toAddFocus reads selections back from the top-category tree, so this adapter's items
			// must be those same Category objects.
			mThirdCategoryAdapter.notifyChanged(list);
			gridViewAttention2.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Flips the flag on the tapped subcategory and redraws the grid; unlike top categories, any
	 * number can be selected.
	 */
	protected void setThirdCateChecked(int position) {
		Category item = (Category) mThirdCategoryAdapter.getItem(position);
		if (!item.isSelected()) {
			item.setSelected(true);
		} else {
			item.setSelected(false);
		}
		mThirdCategoryAdapter.notifyDataSetChanged();
	}
}
