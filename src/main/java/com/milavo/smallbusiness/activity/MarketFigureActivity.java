/*
 * Shows a market overview page: an image fetched over the network plus seven TextViews whose
 * layout text is restyled with TextAppearanceSpans at fixed character offsets. onCreate sets the
 * layout and queues a Volley request tagged with TAG. Its response sets the image from the first
 * returned Farmer's ad URL. initView looks up the text views and initControl styles them, so
 * initControl depends on initView's fields being set. onDestroy cancels every request under the
 * same tag, and the action bar's back button finishes the activity.
 */
package com.milavo.smallbusiness.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Farmer;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MarketFigureActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = MarketFigureActivity.class.getSimpleName();

	private SimpleDraweeView mSimpleDraweeView;

	private TextView tvOne, tvTwo, tvThree;
	private TextView tvEasternRegion, tvCenteralRegion, tvWesternRegion, tvNortheastRegion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_figure);

		mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.iv_image);

		// The image changes only when the status code is 0, the list is non-empty and the first
		// item's ad URL is non-empty. Any other outcome leaves the drawee showing whatever it
		// already had; items after the first are ignored.
		ResponseListener<List<Farmer>> orderInfoListener = new ResponseListener<List<Farmer>>()
		{
			@Override
			public void onResponse(ResultBean<List<Farmer>> result)
			{
				if (result.getStatusCode() == 0)
				{
					List<Farmer> list = result.getObject();
					if (!ListUtils.isEmpty(list))
					{
						String adUrl = list.get(0).getAdUrl();
						if (!TextUtils.isEmpty(adUrl))
						{
							mSimpleDraweeView.setImageURI(Uri.parse(adUrl));
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Failures are only logged as warnings; the page neither retries nor changes its
				// UI.
				LogUtil.w(TAG, error.toString());
			}
		};

		// The anonymous subclass supplies a TypeToken so Gson can deserialize the generic
		// ResultBean<List<Farmer>>, which type erasure would otherwise hide at runtime.
		CustomGsonRequest<List<Farmer>> request = new CustomGsonRequest<List<Farmer>>(URLUtilsV2.GET_FARMERS_IMG, null, orderInfoListener)
		{

			@Override
			protected TypeToken<ResultBean<List<Farmer>>> getTypeToken()
			{
				return new TypeToken<ResultBean<List<Farmer>>>()
				{
				};
			}
		};
		// This tag matches the cancelAll call in onDestroy, so Volley drops any response still
		// pending after the activity is destroyed.
		request.setTag(TAG);

		VolleySingleton.getInstance().addToRequestQueue(request);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("全国农批市场");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("全国农批市场");
	}

	@Override
	public void iniVar()
	{

	}

	@Override
	public void initView()
	{
		tvOne = (TextView) findViewById(R.id.textview1);
		tvTwo = (TextView) findViewById(R.id.textview2);
		tvThree = (TextView) findViewById(R.id.textview3);
		tvEasternRegion = (TextView) findViewById(R.id.tv_eastern_region);
		tvCenteralRegion = (TextView) findViewById(R.id.tv_central_region);
		tvWesternRegion = (TextView) findViewById(R.id.tv_western_region);
		tvNortheastRegion = (TextView) findViewById(R.id.tv_northeast_region);
	}

	@Override
	public void initControl()
	{
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.china_market_firgue);

		// Each builder copies the TextView's current text. The spans below use hard-coded offsets,
		// so each string resource must be at least as long as its largest end index (for example,
		// builder1 needs 24 characters), or setSpan throws.
		SpannableStringBuilder builder1 = new SpannableStringBuilder(tvOne.getText().toString());
		SpannableStringBuilder builder2 = new SpannableStringBuilder(tvTwo.getText().toString());
		SpannableStringBuilder builder3 = new SpannableStringBuilder(tvThree.getText().toString());
		SpannableStringBuilder eastern = new SpannableStringBuilder(tvEasternRegion.getText().toString());
		SpannableStringBuilder centera = new SpannableStringBuilder(tvCenteralRegion.getText().toString());
		SpannableStringBuilder western = new SpannableStringBuilder(tvWesternRegion.getText().toString());
		SpannableStringBuilder northeast = new SpannableStringBuilder(tvNortheastRegion.getText().toString());

		TextAppearanceSpan colorSpan1 = new TextAppearanceSpan(this, R.style.part_style_textview);
		TextAppearanceSpan colorSpan2 = new TextAppearanceSpan(this, R.style.part_textview);
		TextAppearanceSpan colorSpan3 = new TextAppearanceSpan(this, R.style.part_style_textview);
		// builder1 styles characters 0–18 with part_style_textview and 19–23 with part_textview.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the style.
		builder1.setSpan(colorSpan1, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder1.setSpan(colorSpan2, 19, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder2.setSpan(new TextAppearanceSpan(this, R.style.part_style_textview), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder2.setSpan(new TextAppearanceSpan(this, R.style.part_textview), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// builder3 gets a single span over characters 0–15; anything after that keeps the
		// TextView's own appearance.
		builder3.setSpan(colorSpan3, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// For each region line, the first four characters take market_style_state and the rest
		// take area_style up to index 12 for eastern or 11 for the others. Characters past that
		// end keep the default style.
		eastern.setSpan(new TextAppearanceSpan(this, R.style.market_style_state), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		eastern.setSpan(new TextAppearanceSpan(this, R.style.area_style), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		centera.setSpan(new TextAppearanceSpan(this, R.style.market_style_state), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		centera.setSpan(new TextAppearanceSpan(this, R.style.area_style), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		western.setSpan(new TextAppearanceSpan(this, R.style.market_style_state), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		western.setSpan(new TextAppearanceSpan(this, R.style.area_style), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		northeast.setSpan(new TextAppearanceSpan(this, R.style.market_style_state), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		northeast.setSpan(new TextAppearanceSpan(this, R.style.area_style), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvOne.setText(builder1);
		tvTwo.setText(builder2);
		tvThree.setText(builder3);
		tvEasternRegion.setText(eastern);
		tvCenteralRegion.setText(centera);
		tvWesternRegion.setText(western);
		tvNortheastRegion.setText(northeast);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
	}

	@Override
	public void onClick(View view)
	{
		// Only left_btn is registered with this listener (in initControl), and it closes the
		// screen.
		switch (view.getId())
		{
		case R.id.left_btn:
			finish();
			break;

		}
	}

}
