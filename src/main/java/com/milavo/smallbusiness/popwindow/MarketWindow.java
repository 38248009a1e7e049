/*
 * Full-screen popup that lists markets so the user can pick one. Each show call reloads the data
 * from ApiShopsImpl and first shows a progress bar. It then shows a grid of open markets with the
 * current one checked, or a message on error or empty data. Tapping a market dismisses the window
 * and passes that market to OnItemSelectListener. If the given current market is not among the
 * open ones, the first is checked and reported through onCurrentMarketNonExistent instead.
 * Dismissing cancels requests tagged with the class name.
 */
package com.milavo.smallbusiness.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.MarketFigureActivity;
import com.milavo.smallbusiness.adapter.InMarketAdapter;
import com.milavo.smallbusiness.adapter.MarketAdapter;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.Markets;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MarketWindow extends PopupWindow {

	private static final String TAG = MarketWindow.class.getSimpleName();

	protected Context mContext;
	protected View mContentView;
	private MarketInfo mCurrentMarket;
	private OnItemSelectListener mListener;

	private View mMarketContainer;
	private GridView mGridViewPop;
	private ProgressBar mPbPop;
	private TextView mTvMessage;
	private Markets mAllMarkets;
	private final ApiShopsImpl mApiShops;
	private TextView marketFigure;
	private TextView tvMoreMarket;
	private GridView mGridViewMore;

	public MarketWindow(Context context, OnItemSelectListener listener) {
		this(LayoutInflater.from(context).inflate(R.layout.recommend_popup, null), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true, listener);
	}

	/**
	 * mContentView is set before initViews because findViewById here looks views up in it.
	 */
	public MarketWindow(View view, int w, int h, boolean focusable, OnItemSelectListener listener) {
		super(view, w, h, focusable);
		mContentView = view;
		mContext = view.getContext();
		mListener = listener;
		mApiShops = new ApiShopsImpl();

		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		initViews();
	}

	private void initViews() {
		mMarketContainer = findViewById(R.id.scroll_view);
		mGridViewPop = (GridView) findViewById(R.id.gd_market);
		mGridViewMore = (GridView) findViewById(R.id.gd_more_market);
		mPbPop = (ProgressBar) findViewById(R.id.load_pb);
		mTvMessage = (TextView) findViewById(R.id.load_tv_text);
		marketFigure = (TextView) findViewById(R.id.tv_market_figure);
		tvMoreMarket = (TextView) findViewById(R.id.tv_more_market);

		marketFigure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "home_country_market");
				Intent intent_figure = new Intent(mContext, MarketFigureActivity.class);
				mContext.startActivity(intent_figure);
			}
		});
		// Tapping the blank filler area closes the window.
		findViewById(R.id.view_fill_blank).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissMarketWindow();
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Cancels any request this window started with its tag.
				mApiShops.cancelRequest(TAG);
			}
		});

		mGridViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismiss first, then report the item if the adapter returns one for that
				// position.
				dismissMarketWindow();
				if (mGridViewPop.getAdapter().getItem(position) != null) {
					MarketInfo info = (MarketInfo) mGridViewPop.getAdapter().getItem(position);
					if (mListener != null) {
						mListener.onOnItemSelect(info);
					}
				}
			}

		});
		// isShowMarketFigure is still false at this point, so the button stays invisible until
		// setShowMarketFigure(true).
		marketFigure.setVisibility(isShowMarketFigure ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Ignored while the activity is finishing or the window is already up; the data loads
	 * asynchronously while the window shows below locationView. mContext must be an Activity for
	 * the cast.
	 */
	public void show(View locationView, MarketInfo currentMarket) {
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		if (isShowing()) {
			return;
		}
		this.mCurrentMarket = currentMarket;
		getMarketInfoList();
		showAsDropDown(locationView);
	}

	private boolean isShowMoreMarket;
	private boolean isShowMarketFigure;

	/**
	 * 设置是否需要显示提前进入的市场
	 * 
	 * @param isShowMoreMarket
	 */

	public void setShowMoreMarket(boolean isShowMoreMarket) {
		// Read only when market data arrives, so it must be set before show to take effect.
		this.isShowMoreMarket = isShowMoreMarket;
	}

	// 产地风采
	public void setShowMarketFigure(boolean isShowMarketFigure) {
		this.isShowMarketFigure = isShowMarketFigure;
		marketFigure.setVisibility(isShowMarketFigure ? View.VISIBLE : View.INVISIBLE);
	}

	public void getMarketInfoList() {
		// Puts the window back in the loading state before each request.
		mMarketContainer.setVisibility(View.GONE);
		mPbPop.setVisibility(View.VISIBLE);
		mTvMessage.setVisibility(View.GONE);

		ResponseListener<Markets> listener = new SimpleResponseListener<Markets>() {
			@Override
			public void onSuccess(Markets markets) {
				mMarketContainer.setVisibility(View.VISIBLE);
				fillMarketInfoData(markets);
			}

			@Override
			public void onError(ResultBean resultBean) {
				// The error path keeps whatever text the message view already has.
				mTvMessage.setVisibility(View.VISIBLE);
				mPbPop.setVisibility(View.GONE);
			}
		};
		mApiShops.getMarket(listener, TAG);
	}

	private void fillMarketInfoData(Markets markets) {
		if (markets == null || ListUtils.isEmpty(markets.getListOpenMarkets())) {
			mPbPop.setVisibility(View.GONE);
			mTvMessage.setVisibility(View.VISIBLE);
			mTvMessage.setText("暂时没有市场信息");
			return;
		}

		mAllMarkets = markets;
		List<MarketInfo> openMarkets = mAllMarkets.getListOpenMarkets();
		mGridViewPop.setAdapter(new MarketAdapter(mContext, openMarkets));
		mGridViewPop.setVisibility(View.VISIBLE);
		mPbPop.setVisibility(View.GONE);
		mTvMessage.setVisibility(View.GONE);

		// indexOf compares with MarketInfo.equals; e.g. a null current market, or one missing from
		// the list, gives index 0 checked, and the listener is told about that first market.
		int indexOf = openMarkets.indexOf(mCurrentMarket);
		if (mCurrentMarket == null || indexOf == -1) {
			indexOf = 0;
			mGridViewPop.setItemChecked(indexOf, true);

			if (mListener != null) {
				MarketInfo item = openMarkets.get(indexOf);
				mListener.onCurrentMarketNonExistent(item);
			}

		} else {
			mGridViewPop.setItemChecked(indexOf, true);
		}
		// The second grid lists markets not yet open, and appears only when that list is non-empty
		// and setShowMoreMarket(true) was called.
		if (ListUtils.isEmpty(mAllMarkets.getListNotOpenMarkets()) || !isShowMoreMarket) {
			mGridViewMore.setVisibility(View.GONE);
			tvMoreMarket.setVisibility(View.GONE);
		} else {
			mGridViewMore.setAdapter(new InMarketAdapter(mContext, mAllMarkets.getListNotOpenMarkets()));
			mGridViewMore.setVisibility(View.VISIBLE);
			tvMoreMarket.setVisibility(View.VISIBLE);
		}
	}

	public void dismissMarketWindow() {
		if (isShowing()) {
			dismiss();
		}
	}

	public interface OnItemSelectListener {
		void onOnItemSelect(MarketInfo info);

		void onCurrentMarketNonExistent(MarketInfo info);
	}

	/**
	 * Lets the window look up views as an Activity would, by searching its content view.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

}
