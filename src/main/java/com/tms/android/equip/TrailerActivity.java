/*
 * Only the record name used by RecordActivity is set here, as "Trailer"; all other behaviour is
 * inherited.
 */
package com.tms.android.equip;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the trailer record passed as "data" (an alert's parent record) through RecordActivity.
 */
public class TrailerActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "Trailer";
	}
}
