/*
 * Binds SettingActivity's views and click handlers from a source, and returns an unbinder that
 * later undoes the bindings. bind looks up each required view by id, casts four of them into the
 * target's fields, and attaches a DebouncingOnClickListener to eight views that all forward to
 * target.itemOnclick. Each clickable view is recorded in the InnerUnbinder so unbind can remove
 * its listener. unbind also nulls the four fields, and a second call throws.
 */
package com.milavo.smallbusiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ViewBinder<T> {
  /**
   * The quoted descriptions are only used in the error ButterKnife raises when a required view is
   * missing from the source, so a missing id fails here rather than later with a null field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so each clickable view can be stored in it as soon as its
    // listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'itemOnclick'");
    target.btnLogout = finder.castView(view, R.id.btn_logout, "field 'btnLogout'");
    // The logout button is both a field and a click target, so it is the only field view that the
    // unbinder also tracks.
    unbinder.logoutView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the main thread
    // has returned to its queue, so a fast double tap calls itemOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every handler passes the clicked view unchanged; itemOnclick tells the rows apart by
        // view id.
        target.itemOnclick(p0);
      }
    });
    // These three text views are field-only bindings with no listener, so the unbinder keeps no
    // reference to them.
    view = finder.findRequiredView(source, R.id.caching, "field 'tvCaching'");
    target.tvCaching = finder.castView(view, R.id.caching, "field 'tvCaching'");
    view = finder.findRequiredView(source, R.id.version_code, "field 'tv_version_code'");
    target.tv_version_code = finder.castView(view, R.id.version_code, "field 'tv_version_code'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'mTvVersion'");
    target.mTvVersion = finder.castView(view, R.id.app_version, "field 'mTvVersion'");
    // Method-only bindings are never cast or assigned to the target; the view is kept only so its
    // listener can be cleared later.
    view = finder.findRequiredView(source, R.id.ll_contact_us, "method 'itemOnclick'");
    unbinder.contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_help, "method 'itemOnclick'");
    unbinder.helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_clear, "method 'itemOnclick'");
    unbinder.clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_legal_statement, "method 'itemOnclick'");
    unbinder.legalStatementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_license_agreement, "method 'itemOnclick'");
    unbinder.licenseAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_user_agreement, "method 'itemOnclick'");
    unbinder.userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_version_update, "method 'itemOnclick'");
    unbinder.versionUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemOnclick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected hook that lets a subclass of this binder supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SettingActivity> implements Unbinder {
    /**
     * A null target marks the bindings as already cleared.
     */
    private T target;

    View logoutView;

    View contactUsView;

    View helpView;

    View clearView;

    View legalStatementView;

    View licenseAgreementView;

    View userAgreementView;

    View versionUpdateView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so a subclass cannot skip the guard: calling unbind twice throws instead of touching
     * views again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removing the listeners stops the views from referencing the activity through the anonymous
     * handlers, and the fields are nulled so the activity no longer holds the views.
     */
    protected void unbind(T target) {
      logoutView.setOnClickListener(null);
      target.btnLogout = null;
      target.tvCaching = null;
      target.tv_version_code = null;
      target.mTvVersion = null;
      contactUsView.setOnClickListener(null);
      helpView.setOnClickListener(null);
      clearView.setOnClickListener(null);
      legalStatementView.setOnClickListener(null);
      licenseAgreementView.setOnClickListener(null);
      userAgreementView.setOnClickListener(null);
      versionUpdateView.setOnClickListener(null);
    }
  }
}
