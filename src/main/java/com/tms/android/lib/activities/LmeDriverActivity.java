/*
 * Ties a position tracker to the foreground life of each driver screen. onResume creates one when
 * shouldCheckActivty holds, and onPause stops its GPS use and drops it. All driver screens share
 * one static bus, so a subscriber on any screen hears what the tracker posts.
 */
package com.tms.android.lib.activities;

import com.squareup.otto.Bus;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.services.PositionTrackerService;

/**
 * Base of the driver screens. While one is resumed and a driver is signed in, a
 * PositionTrackerService posts the driving state (0 driving, 1 not) on the shared bus; the screens
 * that subscribe send the driver to DriverWarningActivity.
 */
public class LmeDriverActivity extends LmeActivity {
	/**
	 * One bus for the whole process, built once with the class.
	 */
	private static final Bus BUS = new Bus();

	private PositionTrackerService mTracker;

	public static Bus getBusInstance() {
		return BUS;
	}

	/**
	 * True when the signed-in user is a driver.
	 */
	public boolean shouldCheckActivty() {
		RowUsers user = RowUsers.getCurrentUser();
		return user != null && "D".equals(user.getWebUserType());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so a user who signs in or out between screens is tracked
		// to match.
		if (shouldCheckActivty()) {
			mTracker = new PositionTrackerService(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null when the user was not a driver at resume, so there is nothing to stop.
		if (mTracker != null) {
			mTracker.stopUsingGPS();
			mTracker = null;
		}
	}
}
