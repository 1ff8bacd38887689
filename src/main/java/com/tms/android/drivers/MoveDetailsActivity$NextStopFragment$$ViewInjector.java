/*
 * Binds each view of the next-stop page to the matching field of
 * MoveDetailsActivity.NextStopFragment, and clears those fields again. The fragment calls
 * ButterKnife.inject(this, rootView) in onCreateView, and ButterKnife finds this injector by the
 * fragment's class name and runs inject with the inflated root as source. ButterKnife.reset in
 * onDestroyView runs reset. Between the two calls the fields hold views from the live hierarchy,
 * and outside them they are null.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * T may be NextStopFragment or any subclass, because the binder only touches fields declared on
 * NextStopFragment.
 */
public class MoveDetailsActivity$NextStopFragment$$ViewInjector<T extends MoveDetailsActivity.NextStopFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines looks up one id under source and then casts the view to the field's
   * declared type (TextView or Button) before assigning it. findRequiredView fails with an error
   * naming the field if the layout has no such id. castView fails if the view is of the wrong
   * type. No binding depends on another, so the order of the pairs only mirrors the field list.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description text such as "field 'tvOrderId'" is used only in the error message when the
    // lookup or the cast fails.
    view = finder.findRequiredView(source, R.id.tvOrderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.tvOrderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.tvStopName, "field 'tvStopName'");
    target.tvStopName = finder.castView(view, R.id.tvStopName, "field 'tvStopName'");
    view = finder.findRequiredView(source, R.id.tvStopAddress, "field 'tvStopAddress'");
    target.tvStopAddress = finder.castView(view, R.id.tvStopAddress, "field 'tvStopAddress'");
    view = finder.findRequiredView(source, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    target.tvStopCSZ = finder.castView(view, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    view = finder.findRequiredView(source, R.id.tvStopPhone, "field 'tvStopPhone'");
    target.tvStopPhone = finder.castView(view, R.id.tvStopPhone, "field 'tvStopPhone'");
    view = finder.findRequiredView(source, R.id.tvStopStatus, "field 'tvStopStatus'");
    target.tvStopStatus = finder.castView(view, R.id.tvStopStatus, "field 'tvStopStatus'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    target.tvStopSchedArrivalEarly = finder.castView(view, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    target.tvStopSchedArrivalLate = finder.castView(view, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    view = finder.findRequiredView(source, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    target.tvStopActArrival = finder.castView(view, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    view = finder.findRequiredView(source, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    target.tvStopActDepart = finder.castView(view, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    view = finder.findRequiredView(source, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    target.tvStopDriverLoad = finder.castView(view, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    view = finder.findRequiredView(source, R.id.tvStopWeightPiecesPallets, "field 'tvStopWeightPiecesPallets'");
    target.tvStopWeightPiecesPallets = finder.castView(view, R.id.tvStopWeightPiecesPallets, "field 'tvStopWeightPiecesPallets'");
    view = finder.findRequiredView(source, R.id.tvDirections, "field 'tvDirections'");
    target.tvDirections = finder.castView(view, R.id.tvDirections, "field 'tvDirections'");
    view = finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    target.tvLoadingInstructions = finder.castView(view, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    target.tvUnloadingInstructions = finder.castView(view, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvCommodity, "field 'tvCommodity'");
    target.tvCommodity = finder.castView(view, R.id.tvCommodity, "field 'tvCommodity'");
    view = finder.findRequiredView(source, R.id.tvCurStopBol, "field 'tvCurStopBol'");
    target.tvCurStopBol = finder.castView(view, R.id.tvCurStopBol, "field 'tvCurStopBol'");
    view = finder.findRequiredView(source, R.id.tvCurStopConsRefNo, "field 'tvCurStopConsRefNo'");
    target.tvCurStopConsRefNo = finder.castView(view, R.id.tvCurStopConsRefNo, "field 'tvCurStopConsRefNo'");
    view = finder.findRequiredView(source, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");
    target.tvStopNotesAll = finder.castView(view, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");
    view = finder.findRequiredView(source, R.id.tvRefNumbersAll, "field 'tvRefNumbersAll'");
    target.tvRefNumbersAll = finder.castView(view, R.id.tvRefNumbersAll, "field 'tvRefNumbersAll'");
    view = finder.findRequiredView(source, R.id.tvTrailerTemps, "field 'tvTrailerTemps'");
    target.tvTrailerTemps = finder.castView(view, R.id.tvTrailerTemps, "field 'tvTrailerTemps'");
    view = finder.findRequiredView(source, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    target.tvDistanceToStop = finder.castView(view, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    view = finder.findRequiredView(source, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    target.tvMoveDistance = finder.castView(view, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    // The four button bindings cast to Button, so the views with these ids in fragment_next_stop
    // must be Buttons or subclasses of Button.
    view = finder.findRequiredView(source, R.id.btnPositionUpdate, "field 'btnPositionUpdate'");
    target.btnPositionUpdate = finder.castView(view, R.id.btnPositionUpdate, "field 'btnPositionUpdate'");
    view = finder.findRequiredView(source, R.id.btnRequestRoute, "field 'btnRequestRoute'");
    target.btnRequestRoute = finder.castView(view, R.id.btnRequestRoute, "field 'btnRequestRoute'");
    view = finder.findRequiredView(source, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    target.btnCaptureImage = finder.castView(view, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    view = finder.findRequiredView(source, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
    target.btnCaptureSignature = finder.castView(view, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
  }

  /**
   * Sets every field that inject assigned back to null, 27 in all, matching the 27 pairs above, so
   * the fragment drops its references to the destroyed view hierarchy. A field added to inject
   * also needs a line here, or it keeps pointing at an old view after onDestroyView.
   */
  @Override public void reset(T target) {
    target.tvOrderId = null;
    target.tvStopName = null;
    target.tvStopAddress = null;
    target.tvStopCSZ = null;
    target.tvStopPhone = null;
    target.tvStopStatus = null;
    target.tvStopSchedArrivalEarly = null;
    target.tvStopSchedArrivalLate = null;
    target.tvStopActArrival = null;
    target.tvStopActDepart = null;
    target.tvStopDriverLoad = null;
    target.tvStopWeightPiecesPallets = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.tvCommodity = null;
    target.tvCurStopBol = null;
    target.tvCurStopConsRefNo = null;
    target.tvStopNotesAll = null;
    target.tvRefNumbersAll = null;
    target.tvTrailerTemps = null;
    target.tvDistanceToStop = null;
    target.tvMoveDistance = null;
    target.btnPositionUpdate = null;
    target.btnRequestRoute = null;
    target.btnCaptureImage = null;
    target.btnCaptureSignature = null;
  }
}
