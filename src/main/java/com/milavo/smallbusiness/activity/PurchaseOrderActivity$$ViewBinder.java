/*
 * Binds PurchaseOrderActivity's annotated view fields to views found by id in a source, and wires
 * six clickable views to the activity's itemOnclick through debouncing listeners. bind returns an
 * InnerUnbinder that keeps those six clickable views, so unbind can detach their listeners and
 * then null every bound field. findRequiredView fails when a required id is absent, and its quoted
 * description names the field, or field and method, for that error. Unbinding works once; a second
 * call throws IllegalStateException because the target reference has already been cleared.
 */
package com.milavo.smallbusiness.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.CustomListView;

public class PurchaseOrderActivity$$ViewBinder<T extends com.milavo.smallbusiness.activity.PurchaseOrderActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // createUnbinder is a protected hook, so a subclass binder can return its own InnerUnbinder
    // subclass with extra cleanup.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The first three targets are plain View fields, so no cast is needed; every later field goes
    // through castView to match its declared type.
    view = finder.findRequiredView(source, R.id.include_order_info, "field 'include_order_info'");
    target.include_order_info = view;
    view = finder.findRequiredView(source, R.id.purchase_success, "field 'purchase_success'");
    target.purchase_success = view;
    view = finder.findRequiredView(source, R.id.purchase_fail, "field 'purchase_fail'");
    target.purchase_fail = view;
    view = finder.findRequiredView(source, R.id.purchase_store_name, "field 'tv_purchase_store'");
    target.tv_purchase_store = finder.castView(view, R.id.purchase_store_name, "field 'tv_purchase_store'");
    // The description names both the field and the click method, since this one view serves both.
    view = finder.findRequiredView(source, R.id.purchase_call_img, "field 'img_purchase_call' and method 'itemOnclick'");
    target.img_purchase_call = finder.castView(view, R.id.purchase_call_img, "field 'img_purchase_call'");
    // The unbinder keeps its own reference because unbind must remove the listener after the
    // target's fields are nulled.
    unbinder.purchaseCallImgView = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps reaches itemOnclick
    // only once, which matters for buttons that send requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    // The list and the three price and points views below are bound without listeners; the
    // activity fills them itself.
    view = finder.findRequiredView(source, R.id.lv_purchase, "field 'lv_purchase'");
    target.lv_purchase = finder.castView(view, R.id.lv_purchase, "field 'lv_purchase'");
    view = finder.findRequiredView(source, R.id.purchase_sure_sell, "field 'purchase_sure_sell' and method 'itemOnclick'");
    target.purchase_sure_sell = finder.castView(view, R.id.purchase_sure_sell, "field 'purchase_sure_sell'");
    unbinder.purchaseSureSellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.purchase_cancel_order, "field 'purchase_cancel_order' and method 'itemOnclick'");
    target.purchase_cancel_order = finder.castView(view, R.id.purchase_cancel_order, "field 'purchase_cancel_order'");
    unbinder.purchaseCancelOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_price_value, "field 'order_price_value'");
    target.order_price_value = finder.castView(view, R.id.order_price_value, "field 'order_price_value'");
    view = finder.findRequiredView(source, R.id.rl_motor_score, "field 'rl_motor_score'");
    target.rl_motor_score = finder.castView(view, R.id.rl_motor_score, "field 'rl_motor_score'");
    view = finder.findRequiredView(source, R.id.motor_score_value, "field 'motor_score_value'");
    target.motor_score_value = finder.castView(view, R.id.motor_score_value, "field 'motor_score_value'");
    view = finder.findRequiredView(source, R.id.fail_back, "field 'fail_back' and method 'itemOnclick'");
    target.fail_back = finder.castView(view, R.id.fail_back, "field 'fail_back'");
    unbinder.failBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.purchase_query_order, "field 'purchase_query_order' and method 'itemOnclick'");
    target.purchase_query_order = finder.castView(view, R.id.purchase_query_order, "field 'purchase_query_order'");
    unbinder.purchaseQueryOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.purchase_success_back, "field 'purchase_success_back' and method 'itemOnclick'");
    target.purchase_success_back = finder.castView(view, R.id.purchase_success_back, "field 'purchase_success_back'");
    unbinder.purchaseSuccessBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind runs; the six view fields are package-visible so bind can set
   * them directly.
   */
  protected static class InnerUnbinder<T extends com.milavo.smallbusiness.activity.PurchaseOrderActivity> implements Unbinder {
    private T target;

    View purchaseCallImgView;

    View purchaseSureSellView;

    View purchaseCancelOrderView;

    View failBackView;

    View purchaseQueryOrderView;

    View purchaseSuccessBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the once-only null check cannot be bypassed; subclasses extend cleanup by
     * overriding unbind(T) instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * For each clickable view the listener is cleared through the saved reference, then the field
     * is nulled, so listeners no longer hold the activity.
     */
    protected void unbind(T target) {
      target.include_order_info = null;
      target.purchase_success = null;
      target.purchase_fail = null;
      target.tv_purchase_store = null;
      purchaseCallImgView.setOnClickListener(null);
      target.img_purchase_call = null;
      target.lv_purchase = null;
      purchaseSureSellView.setOnClickListener(null);
      target.purchase_sure_sell = null;
      purchaseCancelOrderView.setOnClickListener(null);
      target.purchase_cancel_order = null;
      target.order_price_value = null;
      target.rl_motor_score = null;
      target.motor_score_value = null;
      failBackView.setOnClickListener(null);
      target.fail_back = null;
      purchaseQueryOrderView.setOnClickListener(null);
      target.purchase_query_order = null;
      purchaseSuccessBackView.setOnClickListener(null);
      target.purchase_success_back = null;
    }
  }
}
