/*
 * Binds the activity's view pager field to the view with id view_pager when Butter Knife injects
 * the activity, fails if that view is missing, and sets the field back to null on reset.
 */
package com.tms.android.drivers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class DriverOsdHdrDetailsActivity$$ViewInjector<T extends com.tms.android.drivers.DriverOsdHdrDetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
  }
}
