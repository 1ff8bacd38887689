/*
 * Builds a one-page pager holding OrderGeneralFragment and exposes its adapter through
 * getPagerAdapter.
 */
package com.tms.android.dsp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.models.RowOrders;

/**
 * Shows the order passed as "data" read-only, on a GENERAL page (OrderGeneralFragment reads the
 * order from this activity's intent).
 */
public class OrderActivity extends LmeActivity {

	private ViewPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		// Requires a RowOrders in data. This activity uses it only for the title; the fragment
		// reads the same extra itself.
		RowOrders order = (RowOrders) getIntent().getSerializableExtra("data");
		setTitle("Order " + order.getString("id"));

		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mPagerAdapter.addFragment(new OrderGeneralFragment(), "GENERAL");
		((ViewPager) findViewById(R.id.view_pager)).setAdapter(mPagerAdapter);
	}

	/**
	 * Returns the adapter built in onCreate, so it is null before onCreate runs.
	 */
	@Override
	public ViewPagerAdapter getPagerAdapter() {
		return mPagerAdapter;
	}
}
