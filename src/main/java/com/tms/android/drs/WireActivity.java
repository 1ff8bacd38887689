/*
 * One form serves three modes. onCreate picks the mode, and the options menu reuses it. Sending
 * and searching both read the form through LmeUtil.getSearchValuesAsMap over the table layout, so
 * only the fields' tags and contents matter. Sending runs CreateWireTask, which PUTs the row's
 * update XML and hands RESULT_OK back on success.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One wire form. The "mode" extra (default 2) picks the behaviour: 2 shows the wire in "data"
 * read-only, 0 adds a wire (linked to the "move" extra when there is one) and 3 collects the
 * filled fields and opens WireSearchActivity with them as "params". Each field's tag is its wire
 * column.
 */
public class WireActivity extends LmeActivity {
	/**
	 * Read once in onCreate from the mode extra; onCreateOptionsMenu branches on it as well.
	 */
	int mode;
	TableLayout layout;
	EditText editMoveId;
	EditText editOrderId;
	EditText editDriverId;
	EditText editPayeeId;
	EditText editAmount;
	EditText editTransDate;
	/**
	 * Shown in CreateWireTask.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wire);

		mode = getIntent().getIntExtra("mode", 2);
		layout = (TableLayout) findViewById(R.id.tableLayoutWire);
		editMoveId = (EditText) findViewById(R.id.wireMovementId);
		editOrderId = (EditText) findViewById(R.id.wireOrderId);
		editDriverId = (EditText) findViewById(R.id.wireDriverId);
		editPayeeId = (EditText) findViewById(R.id.wirePayeeId);
		editAmount = (EditText) findViewById(R.id.wireCheckAmount);
		editTransDate = (EditText) findViewById(R.id.wireTransDateTime);

		if (mode == 2) {
			// Mode 2 requires a wire row in the data extra; each column is copied into its field.
			TableRow wire = (TableRow) getIntent().getSerializableExtra("data");
			setTitle("Wire " + wire.getString("id"));
			editMoveId.setText(wire.getString("movement_id"));
			editOrderId.setText(wire.getString("order_id"));
			editDriverId.setText(wire.getString("driver_id"));
			editPayeeId.setText(wire.getString("payee_id"));
			// Only a row that contains check_amount has its amount formatted through getCurrency;
			// without it the field stays as laid out.
			if (wire.containsKey("check_amount")) {
				editAmount.setText(wire.getCurrency("check_amount").getDisplayAmount());
			}
			editTransDate.setText(wire.getDateTimeAsString("trans_date_time"));

			// Unfocusable fields take no input, which makes the mode 2 screen read-only.
			editMoveId.setFocusable(false);
			editOrderId.setFocusable(false);
			editDriverId.setFocusable(false);
			editPayeeId.setFocusable(false);
			editAmount.setFocusable(false);
			editTransDate.setFocusable(false);
		} else {
			// The server sets the entered date, and it is not searched on.
			findViewById(R.id.rowWireTransDateTime).setVisibility(View.GONE);

			if (mode == 0) {
				setTitle("New wire");
				RowMovement move = (RowMovement) getIntent().getSerializableExtra("move");
				// Without a move extra the form starts blank. With one, the movement id is filled
				// and locked, and the order id is prefilled from the first order but stays
				// editable.
				if (move != null) {
					editMoveId.setText(move.getString("id"));
					editMoveId.setFocusable(false);
					editOrderId.setText(move.getFirstOrderId());
				}
			} else {
				setTitle("Search wires");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Mode 0 shows Send and Cancel, mode 3 shows Search, and mode 2 shows nothing.
		if (mode == 0) {
			getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
			// The send_cancel_delete menu is shared, and a new wire has nothing to delete, so that
			// item is hidden.
			menu.findItem(R.id.menu_delete).setVisible(false);
		} else if (mode == 3) {
			getMenuInflater().inflate(R.menu.search_and_add, menu);
			menu.findItem(R.id.menu_advanced_search).setVisible(false);
			menu.findItem(R.id.menu_add).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_send:
				verifyAndPost();
				break;
			case R.id.menu_cancel:
				finish();
				break;
			case R.id.menu_search:
				Intent search = new Intent(this, WireSearchActivity.class);
				HashMap<String, String> params = LmeUtil.getSearchValuesAsMap(layout);
				for (Map.Entry<String, String> param : params.entrySet()) {
					// WireSearchActivity sends them as they are.
					param.setValue(URLEncoder.encode(param.getValue()));
				}
				search.putExtra("params", params);
				startActivity(search);
				break;
		}
		return true;
	}

	/**
	 * The amount is the only required field. The new wire is written from the filled fields,
	 * keyed by their tags.
	 */
	void verifyAndPost() {
		HashMap<String, String> values = LmeUtil.getSearchValuesAsMap(layout);
		// An absent key means the amount field was left empty, since the map holds only filled
		// fields.
		if (!values.containsKey("check_amount")) {
			Toast.makeText(this, "You must enter an amount.", Toast.LENGTH_SHORT).show();
		} else {
			TableRow wire = new TableRow();
			wire.setTableName("wire");
			// Every filled field becomes a column value of the wire row, so getUpdateXml carries
			// what was entered under the wire table name.
			wire.getValues().putAll(values);
			new CreateWireTask().execute(wire.getUpdateXml());
		}
	}

	class CreateWireTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(WireActivity.this, "", "Creating wire...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/wires/create", null, params[0]);
			// Any code below 400 counts as success; a null request or a 4xx or 5xx code fails.
			return request != null && request.code() < HttpURLConnection.HTTP_BAD_REQUEST;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			pd.dismiss();
			if (success) {
				// RESULT_OK tells the caller that a wire was created; on failure the form stays
				// open with its values.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(WireActivity.this, "Could not create wire.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
