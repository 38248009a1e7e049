/*
 * Binds the three views AddressListActivity marks with @BindView. bind finds each one by id in the
 * source through the Finder, casts it to the field's type and stores it in the target. It then
 * returns an InnerUnbinder, which later sets those fields back to null.
 */
package com.milavo.smallbusiness.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.LoadMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class AddressListActivity$$ViewBinder<T extends AddressListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so binding
    // stops here if the layout lacks any of these views.
    view = finder.findRequiredView(source, R.id.list_address_pcfl, "field 'list_address_pcfl'");
    target.list_address_pcfl = finder.<PtrClassicFrameLayout>castView(view, R.id.list_address_pcfl, "field 'list_address_pcfl'");
    view = finder.findRequiredView(source, R.id.list_address_lv, "field 'list_address_lv'");
    target.list_address_lv = finder.<LoadMoreListView>castView(view, R.id.list_address_lv, "field 'list_address_lv'");
    view = finder.findRequiredView(source, R.id.list_address_add_tv, "field 'list_address_add_tv'");
    target.list_address_add_tv = finder.<TextView>castView(view, R.id.list_address_add_tv, "field 'list_address_add_tv'");
    return unbinder;
  }

  /**
   * Because this is protected, a subclass can override it and return an InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddressListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the bound flag. After the first unbind it is null, so a second call
      // throws instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.list_address_pcfl = null;
      target.list_address_lv = null;
      target.list_address_add_tv = null;
    }
  }
}
