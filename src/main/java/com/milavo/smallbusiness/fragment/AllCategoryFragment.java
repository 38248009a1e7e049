/*
 * Lets the user follow or unfollow every category of the current market with one button. The
 * on/off flag is stored per market id through SPreferenceUtils: initView reads it to style the
 * button, and onClick flips it, shows a toast, sends a local category-change broadcast and then
 * restyles the button. The broadcast goes to any in-process receiver registered for that action,
 * so other screens can reload their categories.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.ColorPhrase;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ToastUtil;

public class AllCategoryFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvFoucseAll;
	private TextView tvMessage;
	private Toast mToast;

	@Override protected int createView() {
		return R.layout.fragment_all_category;
	}

	@Override protected void initVar() {
	}

	@Override protected void initView() {
		tvFoucseAll = (TextView) findViewById(R.id.tv_focuse_all_cate);
		tvFoucseAll.setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		CharSequence charSequence = ColorPhrase.from("({*}" + getString(R.string.focus_all_message) + ")").withSeparator("{}").innerColor(0xfffc471e).outerColor(0xff999999).format();
		tvMessage.setText(charSequence);
		String marketId = SPreferenceUtils.getInstance().getMarketId();
		// A market with no stored flag counts as not followed, so the button starts in its plain
		// state.
		boolean focuseAll = SPreferenceUtils.getInstance().getFocuseAllCategory(marketId, false);
		setButtonStyle(focuseAll);
	}

	@Override protected void initController() {

	}

	@Override public void onClick(View v) {
		String marketId = SPreferenceUtils.getInstance().getMarketId();
		boolean focuse = SPreferenceUtils.getInstance().getFocuseAllCategory(marketId, false);
		// The old value is read first and its inverse is written back. The toast text and the new
		// button style both come from that old value, so they describe the state just saved.
		SPreferenceUtils.getInstance().setFocuseAllCategory(marketId, !focuse);
		Toast toast = ToastUtil.createCustomLayout(mContext, focuse?"已取消关注":"您已关注全部分类");
		// The toast returned here is kept in mToast so that the next click passes it back into
		// ToastUtil.show.
		mToast = ToastUtil.show(mToast, toast);
		sendFocuseChangeBroadCast();
		setButtonStyle(!focuse);
	}

	/**
	 * True gives the cancel label on the orange background, and false gives the follow label on
	 * the white one.
	 */
	private void setButtonStyle(boolean isFocuseAll) {
		if (isFocuseAll) {
			tvFoucseAll.setText(R.string.cancel_focus_all_category);
			tvFoucseAll.setTextColor(getResources().getColor(R.color.white));
			tvFoucseAll.setBackgroundResource(R.mipmap.icon_focus_btn_orange);
		} else {
			tvFoucseAll.setText(R.string.focus_all_category);
			tvFoucseAll.setTextColor(getResources().getColor(R.color.tab_bar_tv));
			tvFoucseAll.setBackgroundResource(R.mipmap.icon_focus_btn_white);
		}
	}

	private void sendFocuseChangeBroadCast() {
		Intent intent = new Intent("com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE");
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
		instance.sendBroadcast(intent);
	}
}
