/*
 * Binds and unbinds the views of AvailableTractorDetailsActivity's form. inject looks up each id
 * in source through the finder and assigns the cast view to the matching target field, and reset
 * nulls those fields again. The finder hides what kind of root source is, so the same code serves
 * whatever root the caller passes. Each binding is a lookup followed by a cast that share the one
 * view variable. The target's fields must not be private, since this class writes them directly.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class AvailableTractorDetailsActivity$$ViewInjector<T extends AvailableTractorDetailsActivity> implements ButterKnife.Injector<T> {
  /**
   * Binds the fourteen form fields. findRequiredView throws when the layout lacks an id, and
   * castView when the view is not of the field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries a view from findRequiredView to the castView on the
    // next line.
    View view;
    // The quoted description names the field in any error thrown for this id.
    view = finder.findRequiredView(source, R.id.trailer_type, "field 'editTrailerType'");
    target.editTrailerType = finder.castView(view, R.id.trailer_type, "field 'editTrailerType'");
    view = finder.findRequiredView(source, R.id.location, "field 'editLocation'");
    target.editLocation = finder.castView(view, R.id.location, "field 'editLocation'");
    view = finder.findRequiredView(source, R.id.load_to_city, "field 'editLoadToCity'");
    target.editLoadToCity = finder.castView(view, R.id.load_to_city, "field 'editLoadToCity'");
    view = finder.findRequiredView(source, R.id.load_to_state, "field 'editLoadToState'");
    target.editLoadToState = finder.castView(view, R.id.load_to_state, "field 'editLoadToState'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'editContactName'");
    target.editContactName = finder.castView(view, R.id.contact_name, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.fax, "field 'editFax'");
    target.editFax = finder.castView(view, R.id.fax, "field 'editFax'");
    view = finder.findRequiredView(source, R.id.available_date, "field 'editAvailable'");
    target.editAvailable = finder.castView(view, R.id.available_date, "field 'editAvailable'");
    view = finder.findRequiredView(source, R.id.expiration_date, "field 'editExpires'");
    target.editExpires = finder.castView(view, R.id.expiration_date, "field 'editExpires'");
    // castView is generic in its return type, so the same call fills spinTeamDrivers and the edit
    // fields, each getting the type its field declares.
    view = finder.findRequiredView(source, R.id.team_drivers, "field 'spinTeamDrivers'");
    target.spinTeamDrivers = finder.castView(view, R.id.team_drivers, "field 'spinTeamDrivers'");
    view = finder.findRequiredView(source, R.id.dispatcher, "field 'editDispatcher'");
    target.editDispatcher = finder.castView(view, R.id.dispatcher, "field 'editDispatcher'");
    view = finder.findRequiredView(source, R.id.status, "field 'editStatus'");
    target.editStatus = finder.castView(view, R.id.status, "field 'editStatus'");
    // If this lookup throws, the fields bound above stay set and those below stay as they were,
    // because each pair assigns right away.
    view = finder.findRequiredView(source, R.id.tractor_id, "field 'editTractorId'");
    target.editTractorId = finder.castView(view, R.id.tractor_id, "field 'editTractorId'");
    view = finder.findRequiredView(source, R.id.comments, "field 'editComments'");
    target.editComments = finder.castView(view, R.id.comments, "field 'editComments'");
  }

  /**
   * Clears every field set by inject.
   */
  @Override public void reset(T target) {
    // Afterwards the target holds no reference to the bound views, and using one of these fields
    // throws NullPointerException.
    target.editTrailerType = null;
    target.editLocation = null;
    target.editLoadToCity = null;
    target.editLoadToState = null;
    target.editContactName = null;
    target.editPhone = null;
    target.editFax = null;
    target.editAvailable = null;
    target.editExpires = null;
    target.spinTeamDrivers = null;
    target.editDispatcher = null;
    target.editStatus = null;
    target.editTractorId = null;
    target.editComments = null;
  }
}
