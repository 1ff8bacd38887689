/*
 * Builds a read-only table at runtime from the serializable record in the intent. The title joins
 * the subclass's record name with the record's own text, and each column except __name becomes a
 * two-cell row. Subclasses supply only getRecordName.
 */
package com.tms.android.lib.activities;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the record passed as "data" read-only: one line per column, column name and value, in
 * column-name order. The parent-record screens that RapidAlertActivity opens extend this and only
 * name their record type, e.g. "Driver", for the title.
 */
public abstract class RecordActivity extends LmeActivity {

	protected abstract String getRecordName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		// The activity must be started with a TableRow under "data"; without it, record is null
		// and the next line throws.
		TableRow record = (TableRow) getIntent().getSerializableExtra("data");
		setTitle(getRecordName() + " " + record.toString());

		TableLayout layout = (TableLayout) findViewById(R.id.tableLayoutRecord);
		List<String> columns = new ArrayList<String>(record.getValues().keySet());
		// Sorted alphabetically by raw column name, so the order does not depend on the map's own
		// order.
		Collections.sort(columns);
		for (String column : columns) {
			// __name is the parser's element name, not a value of the record.
			if (!column.equals("__name")) {
				// Fully qualified because the imported TableRow is the record model.
				android.widget.TableRow row = new android.widget.TableRow(this);
				// The tag is the raw column name, so a row can be found again by its column.
				row.setTag(column);
				TextView name = new TextView(this);
				// Underscores become spaces and the ends are trimmed, e.g. "bill_date_" shows as
				// "bill date:  ".
				name.setText(column.replace('_', ' ').trim() + ":  ");
				TextView value = new TextView(this);
				value.setText(record.getString(column));
				row.addView(name);
				row.addView(value);
				layout.addView(row);
			}
		}
	}
}
