/*
 * Binds the thirteen views of one load row into a LoadAdapter.ViewHolder and clears them again.
 * inject resolves each id against source, the row view the caller hands in, and stores the cast
 * result in the holder's field; reset nulls the same fields. Each binding is a findRequiredView
 * lookup followed by castView on the same id. A missing id or a wrong view type therefore fails
 * inside inject, not when the field is first used.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class DriverMyLoadsListActivity$LoadAdapter$ViewHolder$$ViewInjector<T extends DriverMyLoadsListActivity.LoadAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every id is required, so the row layout must contain all thirteen. The first missing one
   * throws, leaving the fields above it bound and the rest untouched.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // listRow is bound like the others; its field receives the row container, cast to the type
    // mLinearLayout declares.
    view = finder.findRequiredView(source, R.id.listRow, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.listRow, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.orderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.orderStatus, "field 'tvOrderStatus'");
    target.tvOrderStatus = finder.castView(view, R.id.orderStatus, "field 'tvOrderStatus'");
    view = finder.findRequiredView(source, R.id.origin, "field 'tvOrigin'");
    target.tvOrigin = finder.castView(view, R.id.origin, "field 'tvOrigin'");
    view = finder.findRequiredView(source, R.id.originStopType, "field 'tvOriginStopType'");
    target.tvOriginStopType = finder.castView(view, R.id.originStopType, "field 'tvOriginStopType'");
    // The field is named tvSchedArrival but the id is scheduledArrival; only the id is looked up,
    // and the quoted name only labels errors.
    view = finder.findRequiredView(source, R.id.scheduledArrival, "field 'tvSchedArrival'");
    target.tvSchedArrival = finder.castView(view, R.id.scheduledArrival, "field 'tvSchedArrival'");
    view = finder.findRequiredView(source, R.id.destination, "field 'tvDestination'");
    target.tvDestination = finder.castView(view, R.id.destination, "field 'tvDestination'");
    view = finder.findRequiredView(source, R.id.destStopType, "field 'tvDestStopType'");
    target.tvDestStopType = finder.castView(view, R.id.destStopType, "field 'tvDestStopType'");
    view = finder.findRequiredView(source, R.id.scheduledDelivery, "field 'tvScheduledDelivery'");
    target.tvScheduledDelivery = finder.castView(view, R.id.scheduledDelivery, "field 'tvScheduledDelivery'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'tvTractorId'");
    target.tvTractorId = finder.castView(view, R.id.tractorId, "field 'tvTractorId'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'tvTrailerId'");
    target.tvTrailerId = finder.castView(view, R.id.trailerId, "field 'tvTrailerId'");
    view = finder.findRequiredView(source, R.id.loadedLabel, "field 'tvLoadedLabel'");
    target.tvLoadedLabel = finder.castView(view, R.id.loadedLabel, "field 'tvLoadedLabel'");
    view = finder.findRequiredView(source, R.id.loadedDistance, "field 'tvLoadedDistance'");
    target.tvLoadedDistance = finder.castView(view, R.id.loadedDistance, "field 'tvLoadedDistance'");
  }

  /**
   * Nulls every bound field so the holder no longer refers to the row's views.
   */
  @Override public void reset(T target) {
    // Clears the same thirteen fields inject set, in the same order.
    target.mLinearLayout = null;
    target.tvOrderId = null;
    target.tvOrderStatus = null;
    target.tvOrigin = null;
    target.tvOriginStopType = null;
    target.tvSchedArrival = null;
    target.tvDestination = null;
    target.tvDestStopType = null;
    target.tvScheduledDelivery = null;
    target.tvTractorId = null;
    target.tvTrailerId = null;
    target.tvLoadedLabel = null;
    target.tvLoadedDistance = null;
  }
}
