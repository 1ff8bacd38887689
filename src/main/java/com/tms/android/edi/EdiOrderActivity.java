/*
 * Only the record name shown by RecordActivity is set here, as "Tender"; all other behaviour is
 * inherited.
 */
package com.tms.android.edi;

import com.tms.android.lib.activities.RecordActivity;

/**
 * Shows the load tender (EDI order) record passed as "data" (an alert's parent record) through RecordActivity.
 */
public class EdiOrderActivity extends RecordActivity {

	@Override
	protected String getRecordName() {
		return "Tender";
	}
}
