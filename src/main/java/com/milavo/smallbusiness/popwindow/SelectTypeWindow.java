/*
 * Shows a bottom popup with a single wheel listing a caller-supplied SelectTypeEntity list, and
 * when the complete button closes it, passes the selected entry to the listener. The second and
 * third wheels in the layout are hidden. The list must be set with setDataList before show().
 * show() rebuilds the wheel adapter from that list on every call, creates one reused PopupWindow
 * on first use, dims the activity, and resets isCancel so that only the complete button triggers a
 * report.
 */
package com.milavo.smallbusiness.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.WheelAdapter;
import com.milavo.smallbusiness.bean.SelectTypeEntity;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class SelectTypeWindow {

    private Context mContext;
    private View mParentView;
    private PopupWindow mPopupWindow;
    private View contentView;
    private List<SelectTypeEntity> mDataList;
    private WheelView wheel_first;
    /**
     * Set to true whenever the popup is shown, and cleared only by the complete button.
     */
    private boolean isCancel = false;

    private onSelectTypeListener mSelectTypeListener;

    public SelectTypeWindow(Context context, View parentView) {
        this.mContext = context;
        this.mParentView = parentView;
        initContentView();
    }

    private void initContentView() {
        // 加载弹出框的布局
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_shop_address, null);
        wheel_first = (WheelView) contentView.findViewById(R.id.wheel_view_province);
        WheelView wheel_second = (WheelView) contentView.findViewById(R.id.wheel_view_city);
        // Only the first wheel is used, so the other two wheels in the shared layout are hidden.
        wheel_second.setVisibility(View.GONE);
        WheelView wheel_third = (WheelView) contentView.findViewById(R.id.wheel_view_county);
        wheel_third.setVisibility(View.GONE);
        setWheelView(wheel_first);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = true;
                dismiss();
            }
        });

        contentView.findViewById(R.id.tv_complete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = false;
                dismiss();
            }
        });

    }

    /**
     * Styling: five visible rows, a line drawable as foreground, a white background, and white
     * shadows fading to transparent.
     */
    private void setWheelView(WheelView wheelView) {
        wheelView.setVisibleItems(5);
        wheelView.setWheelForeground(R.drawable.icon_tips_line);
        wheelView.setWheelBackground(R.drawable.white);
        wheelView.setDrawShadows(true);
        wheelView.setShadowColor(Color.WHITE, 0x7FFFFFFF, 0x00FFFFFF);
    }

    /**
     * Does nothing if the popup was never created or is already hidden.
     */
    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Takes effect at the next show(), which builds the wheel adapter from this list.
     */
    public void setDataList(List<SelectTypeEntity> mDataList) {
        this.mDataList = mDataList;
    }

    public void setSelectTypeListener(onSelectTypeListener mSelectTypeListener) {
        this.mSelectTypeListener = mSelectTypeListener;
    }

    public void show() {
        // The adapter is rebuilt on every show, so the wheel reflects whatever list was set most
        // recently.
        WheelViewAdapter viewAdapter = new WheelAdapter<SelectTypeEntity>(wheel_first, mContext, R.layout.item_select_location, R.id.tv_text, mDataList);
        wheel_first.setViewAdapter(viewAdapter);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mPopupWindow.setAnimationStyle(R.style.pop_bottom_in_out);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // 在dismiss中恢复透明度
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                    // The selected index is read at dismiss time, and only when the complete
                    // button cleared isCancel.
                    if (!isCancel) {
                        int currentItem = wheel_first.getCurrentItem();
                        onSelectType(currentItem);
                    }
                }
            });
        }

        if (!mPopupWindow.isShowing()) {
            // Resetting here means that dismissal by the back key, or any path other than
            // complete, reports nothing.
            isCancel = true;
            setBackgroundAlpha(0.5f);
            mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void onSelectType(int currentItem) {
        // A wheel index maps directly to mDataList, because the adapter was built from the same
        // list.
        SelectTypeEntity selectTypeEntity = mDataList.get(currentItem);
        if (mSelectTypeListener != null) {
            mSelectTypeListener.onSelectType(selectTypeEntity);
        }
    }

    /**
     * mContext must be an Activity, since any other Context fails this cast.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Receives the selected entry after the popup is closed with the complete button.
     */
    public interface onSelectTypeListener {
        void onSelectType(SelectTypeEntity selectTypeEntity);
    }
}
