/*
 * Runs a two-mode search screen where a spinner chooses between searching products and searching
 * shops, and each search is sent as a paged network request through the shared Volley queue. Each
 * mode keeps its own result adapter, search history list, last successful keyword and last loaded
 * page, so switching modes shows that mode's earlier results or its history. A search first moves
 * the keyword to the front of the mode's history, then shows the loading layout. The response
 * drives that layout into a finished, empty or error state. Scrolling to the end of the result
 * list asks for the next page of the last successful keyword and appends it. Shop rows can be
 * followed or unfollowed in place, with the change shown at once and undone if the server call
 * fails; both histories are written back to preferences when the activity is destroyed.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.StatisticsUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.SearchLoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchProductOrShopActivity extends BaseActivity
	implements View.OnClickListener, LoadMoreListView.Pagingable, AdapterView.OnItemClickListener
{
	private static final String TAG = SearchProductOrShopActivity.class.getSimpleName();
	
	/**
	 * Sent as the pageSize parameter of both search requests, so each page asks the server for ten
	 * records.
	 */
	private static final String PAGE_SIZE = "10";
	/**
	 * These three layout-state constants are not read anywhere in this class; visibility is set
	 * directly on the layouts instead.
	 */
	private static final int LAYOUT_STATE_SEARCH_HISTORY = 0;
	private static final int LAYOUT_STATE_SEARCH_RESULT = 1;
	private static final int LAYOUT_STATE_SEARCH_EMPTY = 2;
	
	/**
	 * Spinner position 0 selects SEARCH_MODE_PRODUCT and every other position selects
	 * SEARCH_MODE_SHOP.
	 */
	private static final int SEARCH_MODE_PRODUCT = 0;
	private static final int SEARCH_MODE_SHOP = 1;
	
	
	private View mRightBt;
	private EditText mEditText;
	private Spinner mSpinner;
	
	private View mLayoutSearchResult;
	private View mLayoutRecentlySearch;
	
	private LoadMoreListView mLoadListView;
	private TextView mTvSearchResult;
	
	private ListView mLvRecentlySearch;
	private SearchLoadingLayout mLlLoad;
	private TextView mTvClearSearchHistory;
	
	private CommonAdapter mHistoryAdapter;
	private CommonAdapter<RecommendInfo> mRecommendAdapter;
	private CommonAdapter<Merchant> mMerchantAdapter;
	
	/**
	 * Most recent first: a repeated keyword is removed and re-added at the head, so each entry
	 * appears once; no length limit is applied.
	 */
	private LinkedList<String> mProductSearchHistory;
	private LinkedList<String> mShopSearchHistory;
	
	/**
	 * Trimmed text of the last search started from the edit box; the response listeners read this
	 * field rather than a captured copy.
	 */
	private String mSearchContent;
	
	/**
	 * Page number of the request in flight, shared by both modes; a new search sets it to 1 and
	 * load-more sets it to the mode's last loaded page plus one.
	 */
	private int mRequestPage = 1;
	private int mSearchMode;
	/**
	 * Keyword and page of the last search in each mode that returned records; load-more pages on
	 * these, not on the current edit text.
	 */
	private String mProductKeyword;
	private String mShopKeyword;
	private int mProductPage = 0;
	private int mShopPage = 0;
	
	/**
	 * Stored user id, sent as memberId in product searches and as userId in shop searches and
	 * follow calls.
	 */
	private String memberId; 
	private MarketInfo mMarketInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setDefaultActionBarView(false);
		setContentView(R.layout.activity_product_shop_search);
		
		// Needs mLayoutSearchResult and mLayoutRecentlySearch to be assigned already, and only
		// initView assigns them; otherwise these calls hit a null field.
		mLayoutSearchResult.setVisibility(View.GONE);
		mLayoutRecentlySearch.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void iniVar()
	{
		// Defaults to an empty string when no user id is stored; the market info is used for the
		// marketId of every search request.
		memberId = SPreferenceUtils.getInstance().getUserId("");
		mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
	}
	
	@Override
	public void initView()
	{
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRightBt = findViewById(R.id.right_btn);
		mEditText = (EditText) findViewById(R.id.clear_et);
		mRightBt.setOnClickListener(this);
		
		mEditText.setHint(R.string.enter_product_name);
		
		mSpinner = (Spinner)findViewById(R.id.spinner);
		
		// Spinner entries come from a string array resource, and their order must match the
		// position test in onItemSelected.
		String[] searchType = mContext.getResources().getStringArray(R.array.search_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, searchType);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Any position other than 0 counts as shop mode, so adding more array entries
				// would also map them to shop search.
				if (pos == 0) {
					mSearchMode = SEARCH_MODE_PRODUCT;
				} else {
					mSearchMode = SEARCH_MODE_SHOP;
				}
				onChangeSearchMode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				LogUtil.d(TAG, "onNothingSelected");
			}
		});
		// Starts in product mode; the selection listener then calls onChangeSearchMode, which uses
		// the result list, both result adapters and the history adapter.
		mSpinner.setSelection(0);
		
		mLayoutSearchResult = findViewById(R.id.ll_search_result);
		
		mLoadListView = (LoadMoreListView) mLayoutSearchResult.findViewById(R.id.listview);
		mTvSearchResult = (TextView) mLayoutSearchResult.findViewById(R.id.tv_search_result);
		
		mLayoutRecentlySearch = findViewById(R.id.recently_search_layout);
		mLvRecentlySearch = (ListView) mLayoutRecentlySearch.findViewById(R.id.lv_search_history);
		
		// The footer has to be in place before the history adapter is attached in initControl.
		addClearHistoryFooter(mLvRecentlySearch);
		
		mLlLoad = (SearchLoadingLayout) findViewById(R.id.load_layout);
	}
	
	/**
	 * Points the shared result list at the current mode's adapter and updates the hint and empty
	 * text. If that adapter already holds results they are shown again; otherwise the history list
	 * is shown, filled with that mode's entries. The loading layout is hidden in both cases.
	 */
	private void onChangeSearchMode() {
		if (mSearchMode == SEARCH_MODE_PRODUCT) {
			mEditText.setHint(R.string.enter_product_name);
			mLoadListView.setAdapter(mRecommendAdapter);
			mLlLoad.setEmptyText(R.string.empty_search_product);
			
			// An empty result adapter means this mode has no successful search yet, or its last
			// search came back empty, so the history is shown instead.
			if (mRecommendAdapter.getCount() == 0) {
				mLayoutRecentlySearch.setVisibility(View.VISIBLE);
				mLayoutSearchResult.setVisibility(View.GONE);
				mLlLoad.setVisibility(View.GONE);
				mHistoryAdapter.notifyChanged(mProductSearchHistory);
			} else {
				mLayoutRecentlySearch.setVisibility(View.GONE);
				mLayoutSearchResult.setVisibility(View.VISIBLE);
				mLlLoad.setVisibility(View.GONE);
			}
		} else {
			mEditText.setHint(R.string.enter_shop_name);
			mLoadListView.setAdapter(mMerchantAdapter);
			mLlLoad.setEmptyText(R.string.empty_search_shop);
			
			if (mMerchantAdapter.getCount() == 0) {
				mLayoutRecentlySearch.setVisibility(View.VISIBLE);
				mLayoutSearchResult.setVisibility(View.GONE);
				mLlLoad.setVisibility(View.GONE);
				mHistoryAdapter.notifyChanged(mShopSearchHistory);
			} else {
				mLayoutRecentlySearch.setVisibility(View.GONE);
				mLayoutSearchResult.setVisibility(View.VISIBLE);
				mLlLoad.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The footer's click reaches onClick under tv_clear_search_history, which clears only the
	 * current mode's history.
	 */
	private void addClearHistoryFooter(ListView listView) {
		mTvClearSearchHistory = (TextView) View.inflate(mContext, R.layout.footer_clear_history, null);
		listView.addFooterView(mTvClearSearchHistory);
		mTvClearSearchHistory.setOnClickListener(this);
	}
	
	@Override
	public void initControl()
	{
		mLoadListView.setPagingableListener(this);
		mLoadListView.setOnItemClickListener(this);
		
		// Starts with a null list; searchProductData fills it with notifyChanged, and
		// onLoadMoreItems adds later pages with addMoreItems.
		mRecommendAdapter = new CommonAdapter<RecommendInfo>(mContext, null, R.layout.recommend_item)
        {
          @Override
          public void convert(ViewHolder holder, final RecommendInfo recommendInfo)
          {
            holder.setImageByUrl(R.id.iv_image, recommendInfo.getImageUrl());
            holder.setText(R.id.tv_product_name, recommendInfo.getProductName());
            holder.setText(R.id.tv_price, recommendInfo.getFormattedPrice());
            // The price unit is shown with a leading slash, so a unit name of "kg" reads as "/kg".
            holder.setText(R.id.tv_price_unit, "/" + recommendInfo.getUnitName());
            holder.setText(R.id.tv_date, DateUtil.getMonthDate(recommendInfo.getStartTime()));
            
            holder.setText(R.id.tv_shop, recommendInfo.getShopsName());
            
            // Records a call statistic for the product's business id, then dials the product's
            // mobile number.
            holder.setOnClickListener(R.id.tv_phone, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//拨打电话 增加电话统计
					String pageSoure = "INDEX";
					String businessId = String.valueOf(recommendInfo.getBusinessId());
					StatisticsUtil.callStatistics(pageSoure, businessId);
					
					AppUtils.phoneCall(mContext, recommendInfo.getMobile());
				}});
            //进入商家店铺
            holder.setOnClickListener(R.id.ll_enter_shop, new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					// Opens the shop with an empty product id; the row click below passes the
  					// product id so the same screen opens on that product.
  					Intent intent = ShopProductInfoActivity.createIntent(mContext, String.valueOf(recommendInfo.getBusinessId()), "", recommendInfo.getShopsName(), "", recommendInfo.getMobile());
  					mContext.startActivity(intent);
  				}
            	
            });
            //进入商品详情
            holder.setOnClickListener(R.id.item, new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					Intent intent = ShopProductInfoActivity.createIntent(mContext, String.valueOf(recommendInfo.getBusinessId()), recommendInfo.getProductId(), recommendInfo.getShopsName(), "", recommendInfo.getMobile());
  					mContext.startActivity(intent);
  				}
            });
            // The constant is compared first, so a null activity flag hides the subsidy icon
            // without throwing.
            boolean hasSubsidy = "1" .equals(recommendInfo.getHasActivity());
            holder.setVisible(R.id.iv_subsidies, hasSubsidy);
          }
        };
        
        // Each row's follow and call views carry their Merchant as the view tag, and the
        // activity's onClick reads it back through that tag.
        mMerchantAdapter = new CommonAdapter<Merchant>(mContext, new ArrayList<Merchant>(), R.layout.item_merchant)
        {
            @Override
            public void convert(ViewHolder holder, Merchant merchant)
            {
              holder.setText(R.id.tv_name, merchant.getShopsName());
              holder.setText(R.id.tv_address, mContext.getString(R.string.format_main_product, merchant.getMainProduct()));

              // Views are reused, so the tag, listener, selected state and text are set again on
              // every bind to match the current merchant.
              TextView tvCollect = (TextView) holder.getView(R.id.tv_collect);
              tvCollect.setTag(merchant);
              tvCollect.setOnClickListener(SearchProductOrShopActivity.this);
              // isFocus equal to 1 means followed: the view is selected and offers the cancel
              // label; any other value offers the follow label.
              tvCollect.setSelected(merchant.getIsFocus() == 1);
              if (merchant.getIsFocus() == 1){
                  tvCollect.setText(R.string.focuse_cance);
              }else{
            	  tvCollect.setText(R.string.focuse_shop);
              }	

              TextView tvCall = (TextView) holder.getView(R.id.tv_call);
              tvCall.setTag(merchant);
              tvCall.setOnClickListener(SearchProductOrShopActivity.this);
            }
        };
        
        // Histories saved by onDestroy are loaded into new LinkedLists; a null from preferences
        // starts an empty list.
        List<String> pHistorys = SPreferenceUtils.getInstance().getProductSearchHistory();
        if (pHistorys != null) {
			mProductSearchHistory = new LinkedList<String>(pHistorys);
		} else {
			mProductSearchHistory = new LinkedList<String>();
		}
		
        List<String> shopHistorys = SPreferenceUtils.getInstance().getShopSearchHistory();
		if (shopHistorys != null) {
			mShopSearchHistory = new LinkedList<String>(shopHistorys);
		} else {
			mShopSearchHistory = new LinkedList<String>();
		}
        
        // Both modes share one history adapter; its list is replaced with notifyChanged whenever
        // the mode or a history changes.
        mHistoryAdapter = new HistoryAdapter(mContext);
        mLvRecentlySearch.setAdapter(mHistoryAdapter);
        // Rows of the history list and of the result list both arrive in onItemClick, which tells
        // them apart by the parent view.
        mLvRecentlySearch.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id: back, search button, history footer, and the per-row follow and
		// call views set up in the merchant adapter.
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				searchData();
				break;
			// Clears only the in-memory list of the current mode; preferences are updated when
			// onDestroy runs.
			case R.id.tv_clear_search_history:
				if (mSearchMode == SEARCH_MODE_PRODUCT) {
					mProductSearchHistory.clear();       
					mHistoryAdapter.notifyChanged(mProductSearchHistory);
				} else {
					mShopSearchHistory.clear();
					mHistoryAdapter.notifyChanged(mShopSearchHistory);
				}
				break;
			case R.id.tv_collect:
				 // 关注商家
				 Merchant optionMerchant = (Merchant) v.getTag();
				 // Flips isFocus and redraws before the server answers, so the button changes at
				 // once; the request listeners set the old value back if the call fails.
				 if (optionMerchant.getIsFocus() == 0) {
					 addMerchantFocuse(optionMerchant);
					 optionMerchant.setIsFocus(1);
				 }else{
					 cancelMerchantFocuse(optionMerchant);
					 optionMerchant.setIsFocus(0);
				 }
				 
				 // Redraws all rows, so the bound button text and selected state follow the new
				 // isFocus value.
				 mMerchantAdapter.notifyDataSetChanged();
				 
				 break;
			case R.id.tv_call:
				 Merchant m = (Merchant)v.getTag();
				 
				 // A null or blank mobile number gives a toast; otherwise the trimmed number is
				 // dialled and a call statistic is recorded.
				 if (m.getMobile() == null || TextUtils.isEmpty(m.getMobile().trim())) {
	                	ToastUtil.showLongToast(mContext, R.string.no_phone_number);
	             } else {
	            	 AppUtils.phoneCall(mContext, m.getMobile().trim());
	            	 String pageSoure = "SYDP";
	            	 StatisticsUtil.callStatistics(pageSoure, m.getBusinessId());
	             }
				 break;
			default:
				break;
		}
	}
	
	/**
	 * Sends a follow request for the merchant with the user id. On a network error or a non-zero
	 * status it sets isFocus back to 0, redraws and shows a failure toast; status 0 shows only a
	 * success toast.
	 */
	public void addMerchantFocuse(final Merchant merchant)
    {
        ResponseListener<String> addCollectListener = new ResponseListener<String>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, error.toString());
                // Undoes the optimistic isFocus = 1 set in onClick.
                merchant.setIsFocus(0);
                mMerchantAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, R.string.collect_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ResultBean<String> result)
            {
                if (result.getStatusCode() == 0) {
                    Toast.makeText(mContext, R.string.collect_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.collect_fail, Toast.LENGTH_SHORT).show();
                    merchant.setIsFocus(0);
                    mMerchantAdapter.notifyDataSetChanged();
                }
            }
        };
        // The request is tagged with TAG like the searches, so they can be cancelled as a group by
        // that tag.
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", memberId);
        param.put("businessId", merchant.getBusinessId());

        CustomGsonRequest<String> request =
            new CustomGsonRequest<String>(URIUtils.BUSINESS_ADD_FOCUS_URL, param, addCollectListener) {
                @Override
                protected TypeToken<ResultBean<String>> getTypeToken()
                {
                    return new TypeToken<ResultBean<String>>() {
                    };
                }
            };
        request.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }
	
	/**
     * 取消关注
     */
	public void cancelMerchantFocuse(final Merchant merchant){
		// Mirror of addMerchantFocuse for unfollowing: failure sets isFocus back to 1, which
		// onClick had already set to 0.
		ResponseListener<String> cancelCollectListener = new ResponseListener<String>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, error.toString());
                // Undoes the optimistic isFocus = 0 set in onClick.
                merchant.setIsFocus(1);
                mMerchantAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, R.string.merchant_cancel_collect_fail, Toast.LENGTH_SHORT).show();
            }

			@Override
			public void onResponse(ResultBean<String> result) {
				 if (result.getStatusCode() == 0) {
		        	 Toast.makeText(mContext, R.string.merchant_cancel_collect_success, Toast.LENGTH_SHORT).show();
		         } else {
		        	 merchant.setIsFocus(1);
		        	 mMerchantAdapter.notifyDataSetChanged();
		        	 Toast.makeText(mContext, R.string.merchant_cancel_collect_fail, Toast.LENGTH_SHORT).show();
		         }
			}
        };
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", memberId);
        param.put("businessId", merchant.getBusinessId());

        CustomGsonRequest<String> request =
            new CustomGsonRequest<String>(URIUtils.BUSINESS_CANCEL_FOCUS_URL, param, cancelCollectListener) {
                @Override
                protected TypeToken<ResultBean<String>> getTypeToken()
                {
                    return new TypeToken<ResultBean<String>>() {
                    };
                }
            };
        request.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Starts a new search from page 1 in the current mode. Blank input after trimming shows a
	 * toast and sends nothing. Otherwise the keyboard is hidden, both content layouts are hidden
	 * and the loading layout shows until the response sets its state.
	 */
	private void searchData() {
		mSearchContent = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(mSearchContent)) {
			ToastUtil.showShortToast(mContext, R.string.not_empty);
			return;
		} else {
			// getCurrentFocus may be null; hideSoftInput then falls back to the right button's
			// window token.
			hideSoftInput(getCurrentFocus());
			mLayoutRecentlySearch.setVisibility(View.GONE);
			mLayoutSearchResult.setVisibility(View.GONE);
			mLlLoad.setState(SearchLoadingLayout.LOADING);
			// Page 1 is set before the mode-specific call, and the request reads this field.
			mRequestPage = 1;
			
			if (mSearchMode == SEARCH_MODE_PRODUCT) {
				searchProductData();
			} else {
				searchShopData();
			}
		}
	}

	/**
	 * Puts the keyword at the head of the product history, then sends page 1. On status 0 with
	 * records it saves the page and keyword for load-more, shows the count and replaces the list.
	 * An empty page clears the adapter and shows the empty state; a non-zero status or a network
	 * error shows the error state.
	 */
	private void searchProductData() {
		if (mProductSearchHistory.contains(mSearchContent)) {
			mProductSearchHistory.remove(mSearchContent);
		} 
		
		// With history [a, b, c], searching b removes it and re-adds it first, giving [b, a, c].
		mProductSearchHistory.addFirst(mSearchContent);
		mHistoryAdapter.notifyChanged(mProductSearchHistory);
		
		ResponseListener<Pagination<RecommendInfo>> recommendInfoListener =
	            new ResponseListener<Pagination<RecommendInfo>>()
	            {
	                @Override
	                public void onErrorResponse(VolleyError error)
	                {
	                	mLlLoad.setState(SearchLoadingLayout.LOAD_ERROR);
	                	if (error instanceof NoConnectionError) {
	        				ToastUtil.showShortToast(mContext, R.string.network_un_available);
	        			}
	                }

	                @Override
	                public void onResponse(ResultBean<Pagination<RecommendInfo>> result)
	                {
	                    // Status 0 alone does not mean results: a null page or an empty record
	                    // list goes to the empty state.
	                    if (result.getStatusCode() == 0) {
	                        Pagination<RecommendInfo> page = result.getObject();
	                        if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
	                        	// Saved only when records came back, so an empty search keeps the
	                        	// earlier keyword and page for load-more.
	                        	mProductPage = mRequestPage;
	                        	mProductKeyword = mSearchContent;
	                        	List<RecommendInfo> list = page.getRecordList();
	                        	
	                        	mLayoutSearchResult.setVisibility(View.VISIBLE);
	                    		mLlLoad.setState(SearchLoadingLayout.LOAD_FINISH);
	                    		mTvSearchResult.setText(mContext.getString(R.string.search_result_count, page.getRecordCount()));
	                    		mRecommendAdapter.notifyChanged(list);
	                    		mLoadListView.onFinishLoading(page.isHasNextPage());
	                        } else {
	                        	// Clearing the adapter lets onChangeSearchMode show the history
	                        	// next time this mode is selected.
	                        	mRecommendAdapter.notifyChanged(null);
	                			mLlLoad.setState(SearchLoadingLayout.LOAD_EMPTY);
	                        }
	                    } else {
	                    	mLlLoad.setState(SearchLoadingLayout.LOAD_ERROR);
	                    }
	                }
	            };

	            sendSearchProductRequest(mSearchContent, mRequestPage, recommendInfoListener);
	}
	
	
	/**
	 * Same flow as searchProductData for shops, using the merchant adapter and the shop history,
	 * keyword and page fields.
	 */
	private void searchShopData() {
		if (mShopSearchHistory.contains(mSearchContent)) {
			mShopSearchHistory.remove(mSearchContent);
		}
		
		mShopSearchHistory.addFirst(mSearchContent);
		// Redraws the history list in place; unlike the product path it does not hand the list
		// over again with notifyChanged.
		mHistoryAdapter.notifyDataSetChanged();
		
		ResponseListener<Pagination<Merchant>> listener = new ResponseListener<Pagination<Merchant>>()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            	mLlLoad.setState(SearchLoadingLayout.LOAD_ERROR);
            	if (error instanceof NoConnectionError) {
    				ToastUtil.showShortToast(mContext, R.string.network_un_available);
    			}
            }

            @Override
            public void onResponse(ResultBean<Pagination<Merchant>> result)
            {
                if (result.getStatusCode() == 0) {
                    Pagination<Merchant> page = result.getObject();
                    // Records present: the page and keyword are saved for load-more and the list
                    // is replaced; otherwise the adapter is emptied and the empty state shown.
                    if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
                    	mShopPage = mRequestPage;
                    	mShopKeyword = mSearchContent;
                    	List<Merchant> list = page.getRecordList();
                    	
                    	mLayoutSearchResult.setVisibility(View.VISIBLE);
                		mLlLoad.setState(SearchLoadingLayout.LOAD_FINISH);
                		mTvSearchResult.setText(mContext.getString(R.string.search_result_count, page.getRecordCount()));
                		mMerchantAdapter.notifyChanged(list);
                		mLoadListView.onFinishLoading(page.isHasNextPage());
                    } else {
                        mMerchantAdapter.notifyChanged(null);
            			mLlLoad.setState(SearchLoadingLayout.LOAD_EMPTY);
                    }
                } else {
                	mLlLoad.setState(SearchLoadingLayout.LOAD_ERROR);
                }
            }
        };

        sendSearchShopRequest(mSearchContent, mRequestPage, listener);
	}
	
	/**
	 * Hides the keyboard using the given view's window token. With a null view it first moves
	 * focus to the right button and hides only if that focus request succeeds.
	 */
	public void hideSoftInput(View v)
	{
		InputMethodManager inputMethodManager =
				(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, so some attached view has to supply it.
		if (v != null)
		{
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		else
		{
			if (mRightBt.requestFocus())
			{
				inputMethodManager.hideSoftInputFromWindow(mRightBt.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Sends one product search page. Parameters are the channel code, member id, market id, page
	 * number, fixed page size and keyword, and the result is parsed as Pagination of
	 * RecommendInfo.
	 */
	private void sendSearchProductRequest(String keyWord, int pageNum, ResponseListener<Pagination<RecommendInfo>> recommendInfoListener)
    {
        HashMap<String, String> param = new HashMap<String, String>();
        // Only the product search sends this adCanal value; the shop search leaves it out.
        param.put("adCanal", "02");
        param.put("memberId", memberId);
        param.put("marketId", mMarketInfo.getId());
        // Page numbers start at 1; searchData always asks for page 1 and load-more asks for the
        // last loaded page plus one.
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", PAGE_SIZE);
        param.put("keyWord", keyWord);

        CustomGsonRequest<Pagination<RecommendInfo>> request_RInfo = new CustomGsonRequest<Pagination<RecommendInfo>>(
            URLUtilsV2.SEARCH_BY_PRODUCT_NAME, param,
            recommendInfoListener) {

            @Override
            protected TypeToken<ResultBean<Pagination<RecommendInfo>>> getTypeToken()
            {
                return new TypeToken<ResultBean<Pagination<RecommendInfo>>>() {
                };
            }
        };
        request_RInfo.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request_RInfo);
    }
	
	/**
	 * Sends one shop search page with the user id, market id, page number, page size and keyword,
	 * and parses the result as Pagination of Merchant.
	 */
	private void sendSearchShopRequest(String keyWord, int pageNum, ResponseListener<Pagination<Merchant>> listener)
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", memberId);
        param.put("marketId", mMarketInfo.getId());
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", PAGE_SIZE);
        param.put("keyWord", keyWord);

        CustomGsonRequest<Pagination<Merchant>> request = new CustomGsonRequest<Pagination<Merchant>>(
            URLUtilsV2.SEARCH_BY_BUSINESS_NAME, param, listener) {

            @Override
            protected TypeToken<ResultBean<Pagination<Merchant>>> getTypeToken()
            {
                return new TypeToken<ResultBean<Pagination<Merchant>>>() {
                };
            }
        };
        request.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }
	
	/**
	 * Saves both histories on destroy, so entries added or cleared during the session last into
	 * the next visit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is written in head-first order, so the newest search comes first when
		// initControl reads it back.
		SPreferenceUtils.getInstance().setProductSearchHistory(mProductSearchHistory);
		SPreferenceUtils.getInstance().setShopSearchHistory(mShopSearchHistory);
	}
	
	/**
	 * Called by the load-more list when it nears the end. It asks for the next page of the current
	 * mode's last successful keyword and appends the records. A network error, a non-zero status
	 * or an empty page calls onLoadFail and leaves the stored page unchanged, so the next attempt
	 * asks for the same page again.
	 */
	@Override
	public void onLoadMoreItems() {
		// If the last loaded product page is 2, this requests page 3; only a non-empty response
		// moves mProductPage to 3.
		mRequestPage = (mSearchMode == SEARCH_MODE_PRODUCT ? mProductPage : mShopPage) + 1;
		if (mSearchMode == SEARCH_MODE_PRODUCT) {
			ResponseListener<Pagination<RecommendInfo>> listener = new ResponseListener<Pagination<RecommendInfo>>()
	        {
	            @Override
	            public void onErrorResponse(VolleyError error)
	            {
	            	mLoadListView.onLoadFail();
	            	if (error instanceof NoConnectionError) {
	    				ToastUtil.showShortToast(mContext, R.string.network_un_available);
	    			}
	            }

	            @Override
	            public void onResponse(ResultBean<Pagination<RecommendInfo>> result)
	            {
	                // Status 0 with an empty page is treated like a failure here, not as the end
	                // of the list.
	                if (result.getStatusCode() == 0) {
	                    Pagination<RecommendInfo> page = result.getObject();
	                    if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
	                    	mProductPage = mRequestPage;
	                    	List<RecommendInfo> list = page.getRecordList();
	                    	
	                    	// Appends to the rows already shown; hasNextPage from the response
	                    	// tells the list whether to offer more.
	                    	mRecommendAdapter.addMoreItems(list);
	                		mLoadListView.onFinishLoading(page.isHasNextPage());
	                    } else {
	            			// An empty page while loading more is handled like a failed load.
	            			mLoadListView.onLoadFail();
	                    }
	                } else {
	                	mLoadListView.onLoadFail();
	                }
	            }
	        };
	        
	        // Uses mProductKeyword, not the edit box text, so an edited but unsubmitted query does
	        // not change which results are paged.
	        sendSearchProductRequest(mProductKeyword, mRequestPage, listener);
		} else {
			ResponseListener<Pagination<Merchant>> listener = new ResponseListener<Pagination<Merchant>>()
	        {
	            @Override
	            public void onErrorResponse(VolleyError error)
	            {
	            	mLoadListView.onLoadFail();
	            	if (error instanceof NoConnectionError) {
	    				ToastUtil.showShortToast(mContext, R.string.network_un_available);
	    			}
	            }

	            @Override
	            public void onResponse(ResultBean<Pagination<Merchant>> result)
	            {
	                if (result.getStatusCode() == 0) {
	                    Pagination<Merchant> page = result.getObject();
	                    if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
	                    	mShopPage = mRequestPage;
	                    	List<Merchant> list = page.getRecordList();
	                    	
	                    	mMerchantAdapter.addMoreItems(list);
	                		mLoadListView.onFinishLoading(page.isHasNextPage());
	                    } else {
	                        mLoadListView.onLoadFail();
	                    }
	                } else {
	                	mLoadListView.onLoadFail();
	                }
	            }
	        };

	        sendSearchShopRequest(mShopKeyword, mRequestPage, listener);
		}
	}
	
	/**
	 * Binds each history string to one text row; it starts empty and receives a mode's list
	 * through notifyChanged.
	 */
	private class HistoryAdapter extends CommonAdapter<String> {
		public HistoryAdapter(Context context) {
			super(context, new ArrayList<String>(), R.layout.item_search_history);
		}

		@Override
		public void convert(ViewHolder holder, String s) {
			holder.setText(R.id.tv_content, s);
		}
	}

	/**
	 * A history row fills the edit box and reruns the search; a shop result row opens that shop.
	 * Product result rows do nothing here because their own views handle clicks in the recommend
	 * adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists use this activity as item click listener, so the parent view tells which list
		// was clicked.
		if (parent == mLvRecentlySearch) {
			String content = (String) mLvRecentlySearch.getItemAtPosition(position);
			// A null or empty history item is logged and ignored, so no search starts.
			if (TextUtils.isEmpty(content)) {
				LogUtil.e(TAG, "Recently Search onItemClick content is null!");
				return;
			} else {
				// The cursor goes to the end of the text before searchData reads and trims it.
				mEditText.setText(content);
				mEditText.setSelection(content.length());
				searchData();
			}
		}else if(parent == mLoadListView){
			if(mSearchMode == SEARCH_MODE_PRODUCT){
				//do nothing
			}else{
				// getItemAtPosition can give null, for example at a position with no data item;
				// enterMerchantShop logs that case and opens nothing.
				Merchant item = (Merchant) mLoadListView.getItemAtPosition(position);
				enterMerchantShop(item);
			}
		}
	}
	
	/**
	 * 进入商家店铺
	 * @param merchant
	 */
	private void enterMerchantShop(Merchant merchant){
		// A null merchant is logged and nothing opens; otherwise the shop screen opens with no
		// product id, passing the main product text and mobile number.
		if(merchant == null){
			LogUtil.e(TAG, "enterMerchantShop merchant = NULL");
		}else{
			 // Unlike the row buttons in the product adapter, this passes the business id as it
			 // is, because Merchant already gives it as a String.
			 Intent intent = ShopProductInfoActivity.createIntent(
					 mContext, 
					 merchant.getBusinessId(), 
					 "", 
					 merchant.getShopsName(), 
					 merchant.getMainProduct(),
					 merchant.getMobile());
             mContext.startActivity(intent);
		}
	}
}
