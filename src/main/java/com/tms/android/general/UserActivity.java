/*
 * Only the record name used by RecordActivity is set here, as "User"; all other behaviour is
 * inherited.
 */
package com.tms.android.general;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the user record passed as "data" (an alert's entering user or parent record) through
 * RecordActivity.
 */
public class UserActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "User";
	}
}
