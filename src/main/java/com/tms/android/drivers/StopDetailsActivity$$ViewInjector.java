/*
 * Binds each view of the stop-details layout to its field on the activity and wires the click
 * handlers, then can release those fields again. inject looks up every view by resource id through
 * the ButterKnife Finder and casts it into the matching field of the target. For the two address
 * lines, the city/state/zip line and the phone line, it also attaches a click listener that calls
 * the target's launchAddress or launchPhone. reset clears the same fields. inject must run after
 * the target's content view is set, because every lookup is made against source.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tms.android.R;

public class StopDetailsActivity$$ViewInjector<T extends com.tms.android.drivers.StopDetailsActivity> implements ButterKnife.Injector<T> {

   /**
    * findRequiredView fails with an error carrying the description string when an id is absent
    * from source, so a layout missing any of these views stops binding at that view.
    */
   public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      // One local is reused for each lookup, because a view is only needed until its field is set
      // and, where there is one, its listener attached.
      View view;
      view = finder.findRequiredView(source, R.id.tvStopName, "field 'tvName'");
      target.tvName = finder.castView(view, R.id.tvStopName, "field 'tvName'");

      view = finder.findRequiredView(source, R.id.tvStopAddress1, "field 'tvAddress1' and method 'launchAddress'");
      target.tvAddress1 = finder.castView(view, R.id.tvStopAddress1, "field 'tvAddress1'");
      // DebouncingOnClickListener drops repeat clicks that arrive before the current one has been
      // handled, so one tap starts the map at most once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {target.launchAddress();}});

      // All three address views share launchAddress, so tapping any part of the address opens the
      // same map position.
      view = finder.findRequiredView(source, R.id.tvStopAddress2, "field 'tvAddress2' and method 'launchAddress'");
      target.tvAddress2 = finder.castView(view, R.id.tvStopAddress2, "field 'tvAddress2'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {target.launchAddress();}});

      view = finder.findRequiredView(source, R.id.tvStopCSZ, "field 'tvCSZ' and method 'launchAddress'");
      target.tvCSZ = finder.castView(view, R.id.tvStopCSZ, "field 'tvCSZ'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {target.launchAddress();}});

      view = finder.findRequiredView(source, R.id.tvStopContact, "field 'tvContact'");
      target.tvContact = finder.castView(view, R.id.tvStopContact, "field 'tvContact'");

      // The description names both the field and the method, so a missing view is reported against
      // both bindings.
      view = finder.findRequiredView(source, R.id.tvContactPhone, "field 'tvContactPhone' and method 'launchPhone'");
      target.tvContactPhone = finder.castView(view, R.id.tvContactPhone, "field 'tvContactPhone'");
      // The click goes to launchPhone, which dials whatever text the phone view shows at that
      // moment.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {target.launchPhone();}});

      view = finder.findRequiredView(source, R.id.tvStopStatus, "field 'tvStatus'");
      target.tvStatus = finder.castView(view, R.id.tvStopStatus, "field 'tvStatus'");

      view = finder.findRequiredView(source, R.id.tvStopType, "field 'tvType'");
      target.tvType = finder.castView(view, R.id.tvStopType, "field 'tvType'");

      view = finder.findRequiredView(source, R.id.tvStopSchedArrivalEarly, "field 'tvSchedArriveEarly'");
      target.tvSchedArriveEarly = finder.castView(view, R.id.tvStopSchedArrivalEarly, "field 'tvSchedArriveEarly'");

      view = finder.findRequiredView(source, R.id.tvStopSchedArrivalLate, "field 'tvSchedArriveLate'");
      target.tvSchedArriveLate = finder.castView(view, R.id.tvStopSchedArrivalLate, "field 'tvSchedArriveLate'");

      view = finder.findRequiredView(source, R.id.tvStopActArrival, "field 'tvActArrival'");
      target.tvActArrival = finder.castView(view, R.id.tvStopActArrival, "field 'tvActArrival'");

      view = finder.findRequiredView(source, R.id.tvStopActDepart, "field 'tvActDeparture'");
      target.tvActDeparture = finder.castView(view, R.id.tvStopActDepart, "field 'tvActDeparture'");

      view = finder.findRequiredView(source, R.id.tvCasesPieces, "field 'tvCasesPieces'");
      target.tvCasesPieces = finder.castView(view, R.id.tvCasesPieces, "field 'tvCasesPieces'");

      view = finder.findRequiredView(source, R.id.tvWeight, "field 'tvWeight'");
      target.tvWeight = finder.castView(view, R.id.tvWeight, "field 'tvWeight'");

      view = finder.findRequiredView(source, R.id.tvVolume, "field 'tvVolume'");
      target.tvVolume = finder.castView(view, R.id.tvVolume, "field 'tvVolume'");

      view = finder.findRequiredView(source, R.id.tvHub, "field 'tvHub'");
      target.tvHub = finder.castView(view, R.id.tvHub, "field 'tvHub'");

      view = finder.findRequiredView(source, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");
      target.tvStopNotesAll = finder.castView(view, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");

      view = finder.findRequiredView(source, R.id.tvRefNumbersAll, "field 'tvRefNumbersAll'");
      target.tvRefNumbersAll = finder.castView(view, R.id.tvRefNumbersAll, "field 'tvRefNumbersAll'");

      view = finder.findRequiredView(source, R.id.tvDirections, "field 'tvDirections'");
      target.tvDirections = finder.castView(view, R.id.tvDirections, "field 'tvDirections'");

      view = finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
      target.tvLoadingInstructions = finder.castView(view, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");

      view = finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
      target.tvUnloadingInstructions = finder.castView(view, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");

      view = finder.findRequiredView(source, R.id.tvPalletsIn, "field 'tvPalletsIn'");
      target.tvPalletsIn = finder.castView(view, R.id.tvPalletsIn, "field 'tvPalletsIn'");

      view = finder.findRequiredView(source, R.id.tvPalletsOut, "field 'tvPalletsOut'");
      target.tvPalletsOut = finder.castView(view, R.id.tvPalletsOut, "field 'tvPalletsOut'");
    }

    /**
     * Nulls each of the 23 fields that inject sets, so the activity no longer holds the views; any
     * activity code reading them afterwards gets null.
     */
    public void reset(T target) {
      target.tvName = null;
      target.tvAddress1 = null;
      target.tvAddress2 = null;
      target.tvCSZ = null;
      target.tvContact = null;
      target.tvContactPhone = null;
      target.tvStatus = null;
      target.tvType = null;
      target.tvSchedArriveEarly = null;
      target.tvSchedArriveLate = null;
      target.tvActArrival = null;
      target.tvActDeparture = null;
      target.tvCasesPieces = null;
      target.tvWeight = null;
      target.tvVolume = null;
      target.tvHub = null;
      target.tvStopNotesAll = null;
      target.tvRefNumbersAll = null;
      target.tvDirections = null;
      target.tvLoadingInstructions = null;
      target.tvUnloadingInstructions = null;
      target.tvPalletsIn = null;
      target.tvPalletsOut = null;
    }
  }
