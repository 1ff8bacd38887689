/*
 * Connects the five TextView fields of OsdDtlListAdapter.ViewHolder to their views in a row
 * layout, and disconnects them again. inject finds each view by id with findRequiredView, then
 * castView casts it to the field's type. The quoted text names the field in the error raised when
 * a view is missing.
 */
package com.tms.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class OsdDtlListAdapter$ViewHolder$$ViewInjector<T extends OsdDtlListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upc, "field 'upc'");
    target.upc = finder.castView(view, R.id.upc, "field 'upc'");
    view = finder.findRequiredView(source, R.id.reason, "field 'reason'");
    target.reason = finder.castView(view, R.id.reason, "field 'reason'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.cases, "field 'cases'");
    target.cases = finder.castView(view, R.id.cases, "field 'cases'");
    view = finder.findRequiredView(source, R.id.weight, "field 'weight'");
    target.weight = finder.castView(view, R.id.weight, "field 'weight'");
  }

  /**
   * Sets every bound field back to null so the holder keeps no views. Only inject fills them
   * again.
   */
  @Override public void reset(T target) {
    target.upc = null;
    target.reason = null;
    target.description = null;
    target.cases = null;
    target.weight = null;
  }
}
