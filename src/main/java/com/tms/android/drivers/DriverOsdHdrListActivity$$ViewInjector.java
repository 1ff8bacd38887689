/*
 * Binds the activity's list view: inject looks up R.id.recyclerView in the source and stores it in
 * mRecyclerViewOsdHeaders, and reset sets that field back to null.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverOsdHdrListActivity$$ViewInjector<T extends DriverOsdHdrListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description when the layout has no such view.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    target.mRecyclerViewOsdHeaders = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
  }

  @Override public void reset(T target) {
    target.mRecyclerViewOsdHeaders = null;
  }
}
