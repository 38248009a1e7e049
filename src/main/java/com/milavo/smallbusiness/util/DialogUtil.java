/*
 * Builds a loading dialog: it inflates a view, hands the image view inside it to ResourceUtil to
 * attach and start a frame animation, then wraps the inner layout in a Dialog with the
 * dialog_style theme.
 */
package com.milavo.smallbusiness.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavo.smallbusiness.R;

/**
 * @Description: 对话框集合工具类
 */
public class DialogUtil {

    /**
     * 显示加载对话框
     *
     * @param mContext mContext 上下文
     */
    public static Dialog createLoadingDialog(Context mContext) {

        View v = LayoutInflater.from(mContext).inflate(R.drawable.dialog_chrysanthemum_view, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.loading_dialog_chrysanthemum);// 加载布局
        ImageView loadingView = (ImageView) v.findViewById(R.id.loading_chrysanthemum);
        ResourceUtil resourceUtil = new ResourceUtil(mContext);
        resourceUtil.setAnimationDrawable(loadingView, mContext);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(mContext, R.style.dialog_style);
        // The inner layout found by id becomes the content, not the inflated root v.
        loadingDialog.setContentView(layout);
        // Only touches outside are blocked; the back key can still cancel, because cancelable is
        // left at its default.
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;

    }

}
