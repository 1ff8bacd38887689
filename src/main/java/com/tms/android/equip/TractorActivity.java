/*
 * Only the record name used by RecordActivity is set here, as "Tractor"; all other behaviour is
 * inherited.
 */
package com.tms.android.equip;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the tractor record passed as "data" (an alert's parent record) through RecordActivity.
 */
public class TractorActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "Tractor";
	}
}
