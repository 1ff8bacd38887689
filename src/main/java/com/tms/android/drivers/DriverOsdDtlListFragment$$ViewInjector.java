/*
 * Binds the fragment's three view fields to views in the inflated layout, and later clears them.
 * The inject method looks up each id in the source through the finder, which requires the view to
 * exist, then casts it to the field's type. The reset method nulls the same fields so the fragment
 * no longer holds those views.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverOsdDtlListFragment$$ViewInjector<T extends DriverOsdDtlListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field in the finder's error message when the view is absent
    // or has the wrong type.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdDtlList'");
    target.mRecyclerViewOsdDtlList = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdDtlList'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tvAddDetail, "field 'mAddDetail'");
    target.mAddDetail = finder.castView(view, R.id.tvAddDetail, "field 'mAddDetail'");
  }

  @Override public void reset(T target) {
    target.mRecyclerViewOsdDtlList = null;
    target.mProgressBar = null;
    target.mAddDetail = null;
  }
}
