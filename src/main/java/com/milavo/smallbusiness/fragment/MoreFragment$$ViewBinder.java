package com.milavo.smallbusiness.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.ExpandGridView;

public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ViewBinder<T> {
  /**
   * Every view here is required, so a layout missing any of these ids fails at bind time instead
   * of leaving a null field.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_set_name, "field 'mTvSetName' and method 'moreOnClick'");
    target.mTvSetName = finder.castView(view, R.id.tv_set_name, "field 'mTvSetName'");
    // Kept so unbind can detach the listener later.
    unbinder.setNameView = view;
    // Clicks arriving before the previous debounced click is handled are dropped, so one tap
    // cannot open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.motor_score, "field 'mScore'");
    target.mScore = finder.castView(view, R.id.motor_score, "field 'mScore'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.more_right_btn, "method 'moreOnClick'");
    unbinder.rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_card_scan, "method 'moreOnClick'");
    unbinder.cardScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreOnClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MoreFragment> implements Unbinder {
    private T target;

    View setNameView;

    View rightBtnView;

    View cardScanView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // unbind runs once; a second call throws because target was cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clearing listeners stops the views from holding the fragment through the anonymous
      // listeners.
      setNameView.setOnClickListener(null);
      target.mTvSetName = null;
      target.mScore = null;
      target.mGridView = null;

      rightBtnView.setOnClickListener(null);

      cardScanView.setOnClickListener(null);
    }
  }
}
