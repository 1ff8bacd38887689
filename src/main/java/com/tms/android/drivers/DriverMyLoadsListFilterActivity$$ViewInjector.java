/*
 * Binds DriverMyLoadsListFilterActivity's start date, end date and isLoaded views from source, and
 * reset nulls the three fields again. Each binding looks up the id, then casts the view to the
 * field's declared type.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DriverMyLoadsListFilterActivity$$ViewInjector<T extends DriverMyLoadsListFilterActivity> implements ButterKnife.Injector<T> {
  /**
   * Binds the two date fields and the loaded-only box. findRequiredView throws if the layout lacks
   * one of the ids.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startDate, "field 'editStartDate'");
    target.editStartDate = finder.castView(view, R.id.startDate, "field 'editStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'editEndDate'");
    target.editEndDate = finder.castView(view, R.id.endDate, "field 'editEndDate'");
    // Here the field and the id share the name isLoaded; castView gives the view whatever type
    // that field declares.
    view = finder.findRequiredView(source, R.id.isLoaded, "field 'isLoaded'");
    target.isLoaded = finder.castView(view, R.id.isLoaded, "field 'isLoaded'");
  }

  /**
   * Clears the bindings set up by inject.
   */
  @Override public void reset(T target) {
    target.editStartDate = null;
    target.editEndDate = null;
    target.isLoaded = null;
  }
}
