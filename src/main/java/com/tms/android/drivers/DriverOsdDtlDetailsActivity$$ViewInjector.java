/*
 * Binds five views of DriverOsdDtlDetailsActivity to its fields by resource id when
 * ButterKnife.inject is called on that activity. findRequiredView fails if a view is absent from
 * the layout, and the quoted field name identifies it in that error. castView converts each view
 * to the field's type. reset sets every bound field back to null.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverOsdDtlDetailsActivity$$ViewInjector<T extends DriverOsdDtlDetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upc, "field 'editUpc'");
    target.editUpc = finder.castView(view, R.id.upc, "field 'editUpc'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.cases, "field 'editCases'");
    target.editCases = finder.castView(view, R.id.cases, "field 'editCases'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    target.editOsdReasonCode = finder.castView(view, R.id.osdReasonCode, "field 'editOsdReasonCode'");
  }

  @Override public void reset(T target) {
    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
  }
}
