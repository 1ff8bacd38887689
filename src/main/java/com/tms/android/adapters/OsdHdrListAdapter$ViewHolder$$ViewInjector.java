/*
 * Connects the five TextView fields of OsdHdrListAdapter.ViewHolder to their views in the header
 * row layout, and clears them again. inject finds each view by id and casts it to the field's
 * type. The quoted field name appears in the error if a view is missing.
 */
package com.tms.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class OsdHdrListAdapter$ViewHolder$$ViewInjector<T extends OsdHdrListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.osdHdrIDNumber, "field 'osdHdrIDNumber'");
    target.osdHdrIDNumber = finder.castView(view, R.id.osdHdrIDNumber, "field 'osdHdrIDNumber'");
    view = finder.findRequiredView(source, R.id.sealNumber, "field 'sealNumber'");
    target.sealNumber = finder.castView(view, R.id.sealNumber, "field 'sealNumber'");
    view = finder.findRequiredView(source, R.id.bol, "field 'bol'");
    target.bol = finder.castView(view, R.id.bol, "field 'bol'");
    view = finder.findRequiredView(source, R.id.casesShipped, "field 'casesShipped'");
    target.casesShipped = finder.castView(view, R.id.casesShipped, "field 'casesShipped'");
    view = finder.findRequiredView(source, R.id.casesSignedFor, "field 'casesSignedFor'");
    target.casesSignedFor = finder.castView(view, R.id.casesSignedFor, "field 'casesSignedFor'");
  }

  /**
   * After this runs, every field is null until inject runs again.
   */
  @Override public void reset(T target) {
    target.osdHdrIDNumber = null;
    target.sealNumber = null;
    target.bol = null;
    target.casesShipped = null;
    target.casesSignedFor = null;
  }
}
