/*
 * Binds the header fragment's six CustomEdit fields to the views with ids orderId, sealNumber,
 * casesShipped, casesReceived, bol and problem, which ButterKnife.inject(this, rootView) in
 * onCreateView looks up in the inflated layout. Each lookup is required and is cast to the field's
 * type, and reset sets all six fields back to null.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DriverOsdHdrDetailsActivity$OsdHeaderDetailFragment$$ViewInjector<T extends com.tms.android.drivers.DriverOsdHdrDetailsActivity.OsdHeaderDetailFragment> implements ButterKnife.Injector<T> {
  /**
   * The quoted description strings only name the field in the error raised when a view is missing
   * from the layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'editOrderId'");
    target.editOrderId = finder.castView(view, R.id.orderId, "field 'editOrderId'");
    view = finder.findRequiredView(source, R.id.sealNumber, "field 'editSealNumber'");
    target.editSealNumber = finder.castView(view, R.id.sealNumber, "field 'editSealNumber'");
    view = finder.findRequiredView(source, R.id.casesShipped, "field 'editCasesShipped'");
    target.editCasesShipped = finder.castView(view, R.id.casesShipped, "field 'editCasesShipped'");
    view = finder.findRequiredView(source, R.id.casesReceived, "field 'editCasesReceived'");
    target.editCasesReceived = finder.castView(view, R.id.casesReceived, "field 'editCasesReceived'");
    view = finder.findRequiredView(source, R.id.bol, "field 'editBOL'");
    target.editBOL = finder.castView(view, R.id.bol, "field 'editBOL'");
    view = finder.findRequiredView(source, R.id.problem, "field 'editProblem'");
    target.editProblem = finder.castView(view, R.id.problem, "field 'editProblem'");
  }

  @Override public void reset(T target) {
    target.editOrderId = null;
    target.editSealNumber = null;
    target.editCasesShipped = null;
    target.editCasesReceived = null;
    target.editBOL = null;
    target.editProblem = null;
  }
}
