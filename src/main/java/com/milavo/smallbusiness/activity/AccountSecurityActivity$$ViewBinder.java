/*
 * Looks up the password and logout rows in the given source, attaches a debounced click listener
 * to each that forwards the clicked view to the target's accountOnclick, and returns an unbinder
 * that later detaches both listeners. The activity keeps no fields for these rows, so the unbinder
 * holds the two views itself in order to reach them when clearing.
 */
package com.milavo.smallbusiness.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;

public class AccountSecurityActivity$$ViewBinder<T extends AccountSecurityActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the layout lacks this id, the lookup fails instead of returning null, and the quoted text
    // is what that failure cites.
    view = finder.findRequiredView(source, R.id.ll_password, "method 'accountOnclick'");
    unbinder.passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.accountOnclick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_logout, "method 'accountOnclick'");
    unbinder.logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.accountOnclick(v);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AccountSecurityActivity> implements Unbinder {
    private T target;

    View passwordView;

    View logoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target is cleared after the first unbind, so a second call throws here and does not
      // touch the listeners again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      passwordView.setOnClickListener(null);
      logoutView.setOnClickListener(null);
    }
  }
}
