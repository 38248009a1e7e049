/*
 * Wires ShopProductInfoActivity's layout to its fields. bind looks up each required view under the
 * source, casts it into the matching target field, and gives five of the views a debouncing click
 * listener that forwards every click to shopProductOnClick. Those clickable views are also stored
 * in the returned InnerUnbinder so that unbind can later detach their listeners. bind therefore
 * needs the activity's content view to be set first, and unbind clears the fields and listeners
 * exactly once.
 */
package com.milavo.smallbusiness.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.milavo.smallbusiness.R;

public class ShopProductInfoActivity$$ViewBinder<T extends com.milavo.smallbusiness.activity.ShopProductInfoActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, citing the quoted description, if the id is absent under the
    // source, so every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_shop_name, "field 'mTvShopName'");
    target.mTvShopName = finder.castView(view, R.id.tv_shop_name, "field 'mTvShopName'");
    view = finder.findRequiredView(source, R.id.vt_focuse, "field 'mTvCollect' and method 'shopProductOnClick'");
    target.mTvCollect = finder.castView(view, R.id.vt_focuse, "field 'mTvCollect'");
    // Stored so unbind can remove this view's listener without going through the target field it
    // also clears.
    unbinder.focuseView = view;
    // The debouncing listener ignores further clicks until a reset posted after the first click
    // has run, so a rapid double tap reaches shopProductOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopProductOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_main_product, "field 'tv_main_product'");
    target.tv_main_product = finder.castView(view, R.id.tv_main_product, "field 'tv_main_product'");
    view = finder.findRequiredView(source, R.id.shop_footer_left, "field 'shop_footer_left' and method 'shopProductOnClick'");
    target.shop_footer_left = finder.castView(view, R.id.shop_footer_left, "field 'shop_footer_left'");
    unbinder.shopFooterLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopProductOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_footer_sum, "field 'tv_footer_sum'");
    target.tv_footer_sum = finder.castView(view, R.id.tv_footer_sum, "field 'tv_footer_sum'");
    view = finder.findRequiredView(source, R.id.shop_call_phone, "field 'tv_call_phone' and method 'shopProductOnClick'");
    target.tv_call_phone = finder.castView(view, R.id.shop_call_phone, "field 'tv_call_phone'");
    unbinder.callPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopProductOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frame_layout_sum, "field 'frame_layout_sum' and method 'shopProductOnClick'");
    target.frame_layout_sum = finder.castView(view, R.id.frame_layout_sum, "field 'frame_layout_sum'");
    unbinder.frameLayoutSumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopProductOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_right_back, "field 'shop_img_right' and method 'shopProductOnClick'");
    target.shop_img_right = finder.castView(view, R.id.img_right_back, "field 'shop_img_right'");
    unbinder.imgRightBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopProductOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shop_product_tl, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.shop_product_tl, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.shop_product_viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.shop_product_viewPager, "field 'mViewPager'");
    // The caller keeps this unbinder; once unbind runs it holds the only references to the
    // clickable views.
    return unbinder;
  }

  /**
   * Overridable hook that lets a subclass supply its own unbinder for the same target.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, plus one reference to each view that received a click listener
   * during bind.
   */
  protected static class InnerUnbinder<T extends com.milavo.smallbusiness.activity.ShopProductInfoActivity> implements Unbinder {
    private T target;

    View focuseView;

    View shopFooterLeftView;

    View callPhoneView;

    View frameLayoutSumView;

    View imgRightBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the guard cannot be bypassed: a second call finds target null and throws instead
     * of clearing an already released activity.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches each click listener through the stored view and nulls every bound field, so the
     * activity no longer holds its layout views and those views no longer call back into it.
     */
    protected void unbind(T target) {
      target.mTvShopName = null;
      focuseView.setOnClickListener(null);
      target.mTvCollect = null;
      target.tv_main_product = null;
      shopFooterLeftView.setOnClickListener(null);
      target.shop_footer_left = null;
      target.tv_footer_sum = null;
      callPhoneView.setOnClickListener(null);
      target.tv_call_phone = null;
      frameLayoutSumView.setOnClickListener(null);
      target.frame_layout_sum = null;
      imgRightBackView.setOnClickListener(null);
      target.shop_img_right = null;
      target.mSlidingTabLayout = null;
      target.mViewPager = null;
    }
  }
}
