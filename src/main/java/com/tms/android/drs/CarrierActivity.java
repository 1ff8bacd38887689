/*
 * Only overrides getRecordName, returning "Carrier"; everything else is inherited from
 * RecordActivity.
 */
package com.tms.android.drs;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the carrier record passed as "data" (an alert's parent record) through RecordActivity.
 */
public class CarrierActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "Carrier";
	}
}
