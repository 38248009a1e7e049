/*
 * Puts the animation-list drawable into an image view and starts it from the view's pre-draw
 * callback rather than right away, so it begins once the view is about to be drawn.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.milavo.smallbusiness.R;

/**
 * 动画显示工具类
 */
public class ResourceUtil {

    private Resources hostResources;

    public ResourceUtil(Context mContext) {
        hostResources = mContext.getResources();
    }

    /**
     * 开始动画
     */
    public void setAnimationDrawable(final ImageView loadingView, Context mContext) {
        if (loadingView == null) {
            return;
        }
        // Reads the drawable through the passed context, not through hostResources. The cast
        // throws ClassCastException if the resource is not an animation-list.
        AnimationDrawable anim = (AnimationDrawable) mContext.getResources().getDrawable(
                R.anim.load_anim_black_chrysanthemum_list);
        if (anim == null) {
            return;
        }
        loadingView.setImageDrawable(anim);
        // The listener is never removed, and it returns true so every draw goes ahead. start() is
        // therefore called before each draw, and has no effect while the animation is already
        // running.
        loadingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                ((AnimationDrawable) loadingView.getDrawable()).start();
                return true;
            }
        });

    }

}
