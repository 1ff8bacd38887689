/*
 * Binds the nine employment-record fields of EmploymentRecordActivity from source and nulls them
 * in reset. Each entry finds the id, casts the view to the field's declared type and writes the
 * target's field directly. Fields are assigned as they are found, so a failure part way through
 * leaves the earlier ones set.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class EmploymentRecordActivity$$ViewInjector<T extends EmploymentRecordActivity> implements ButterKnife.Injector<T> {
  /**
   * Every field is a required view, so activity_employment_record must hold each id with a view
   * of the field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_name, "field 'editCompanyName'");
    target.editCompanyName = finder.castView(view, R.id.company_name, "field 'editCompanyName'");
    view = finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.address, "field 'editAddress'");
    // R.id.phone is the same constant the tractor form binds. Ids are looked up only within
    // source, so sharing one across layouts does not clash.
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.number_of_states, "field 'editNumberOfStates'");
    target.editNumberOfStates = finder.castView(view, R.id.number_of_states, "field 'editNumberOfStates'");
    view = finder.findRequiredView(source, R.id.position_held, "field 'editPositionHeld'");
    target.editPositionHeld = finder.castView(view, R.id.position_held, "field 'editPositionHeld'");
    view = finder.findRequiredView(source, R.id.reason_for_leaving, "field 'editReasonForLeaving'");
    target.editReasonForLeaving = finder.castView(view, R.id.reason_for_leaving, "field 'editReasonForLeaving'");
    // The id csz maps to the field editCSZ; only the id matters for the lookup, and the quoted
    // name appears only in error messages.
    view = finder.findRequiredView(source, R.id.csz, "field 'editCSZ'");
    target.editCSZ = finder.castView(view, R.id.csz, "field 'editCSZ'");
    view = finder.findRequiredView(source, R.id.start_date, "field 'editStartDate'");
    target.editStartDate = finder.castView(view, R.id.start_date, "field 'editStartDate'");
    view = finder.findRequiredView(source, R.id.end_date, "field 'editEndDate'");
    target.editEndDate = finder.castView(view, R.id.end_date, "field 'editEndDate'");
  }

  /**
   * Clears every field set by inject.
   */
  @Override public void reset(T target) {
    // Nulls the nine fields in the order inject set them.
    target.editCompanyName = null;
    target.editAddress = null;
    target.editPhone = null;
    target.editNumberOfStates = null;
    target.editPositionHeld = null;
    target.editReasonForLeaving = null;
    target.editCSZ = null;
    target.editStartDate = null;
    target.editEndDate = null;
  }
}
