/*
 * Connects the add-address screen's fields to its layout. bind looks up five required views by id,
 * casts each to the type of the matching field on the target, stores it there and returns an
 * unbinder. Calling unbind on that unbinder sets the same five fields back to null and forgets the
 * target, so a second unbind throws. No click listeners are attached here. The screen wires the
 * area text itself in initView, which dereferences these fields, so they must be bound before it
 * runs.
 */
package com.milavo.smallbusiness.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.EmojiEditText;

public class AddAddressActivity$$ViewBinder<T extends AddAddressActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.add_address_set_default_address_rb, "field 'add_address_set_default_address_rb'");
    // castView checks the found view against the field's declared type, a CheckBox here, so a
    // layout that puts another widget under this id fails at bind time rather than at first use.
    target.add_address_set_default_address_rb = finder.castView(view, R.id.add_address_set_default_address_rb, "field 'add_address_set_default_address_rb'");
    view = finder.findRequiredView(source, R.id.add_address_choose_are_tv, "field 'add_address_choose_are_tv'");
    target.add_address_choose_are_tv = finder.castView(view, R.id.add_address_choose_are_tv, "field 'add_address_choose_are_tv'");
    view = finder.findRequiredView(source, R.id.add_address_phone_et, "field 'add_address_phone_et'");
    target.add_address_phone_et = finder.castView(view, R.id.add_address_phone_et, "field 'add_address_phone_et'");
    view = finder.findRequiredView(source, R.id.add_address_name_et, "field 'add_address_name_et'");
    target.add_address_name_et = finder.castView(view, R.id.add_address_name_et, "field 'add_address_name_et'");
    view = finder.findRequiredView(source, R.id.add_address_detail_area_et, "field 'add_address_detail_area_et'");
    target.add_address_detail_area_et = finder.castView(view, R.id.add_address_detail_area_et, "field 'add_address_detail_area_et'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddAddressActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // After the first unbind the target is null, so repeating the call throws instead of
      // clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Nulling the five fields releases the views, so the activity no longer holds its layout
      // after unbinding.
      target.add_address_set_default_address_rb = null;
      target.add_address_choose_are_tv = null;
      target.add_address_phone_et = null;
      target.add_address_name_et = null;
      target.add_address_detail_area_et = null;
    }
  }
}
