/*
 * Only overrides getRecordName, returning "Customer"; everything else is inherited from
 * RecordActivity.
 */
package com.tms.android.ar;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the customer record passed as "data" (an alert's parent record) through RecordActivity.
 */
public class CustomerActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "Customer";
	}
}
