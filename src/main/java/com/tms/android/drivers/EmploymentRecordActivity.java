/*
 * Edits one employment-history record and hands it back to the calling activity as a result. A
 * record passed in the data extra fills the form through setupDisplay; without it the form starts
 * empty and the delete item is hidden. Send validates the form, writes the fields into the
 * TableRow and returns it with RESULT_OK, Cancel returns RESULT_CANCELED and Delete returns
 * RESULT_DELETE. Both the send and delete results echo the caller's position extra, or -1 if none
 * was given. City, state and zip come from a separate picker started with CITY_REQUEST.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.DateEdit;

import java.util.Date;

public class EmploymentRecordActivity extends LmeActivity {
  static final int CITY_REQUEST = 0;
  /**
   * Custom result code alongside RESULT_OK (-1) and RESULT_CANCELED (0); the value 2 differs from
   * both.
   */
  static final int RESULT_DELETE = 2;

  @InjectView(R.id.company_name)
  EditText editCompanyName;
  @InjectView(R.id.address)
  EditText editAddress;
  @InjectView(R.id.phone)
  EditText editPhone;
  @InjectView(R.id.number_of_states)
  EditText editNumberOfStates;
  @InjectView(R.id.position_held)
  EditText editPositionHeld;
  @InjectView(R.id.reason_for_leaving)
  EditText editReasonForLeaving;
  @InjectView(R.id.csz)
  CityEdit editCSZ;
  @InjectView(R.id.start_date)
  DateEdit editStartDate;
  @InjectView(R.id.end_date)
  DateEdit editEndDate;

  /**
   * Null for a new entry and set from the data extra when editing; submit fills this same object
   * and creates one only when it is null.
   */
  TableRow record;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
    // The data extra marks edit mode, the only case in which Delete is offered.
    boolean displayMode = getIntent().hasExtra("data");

    for (int i = 0; i < menu.size(); i++) {
      int id = menu.getItem(i).getItemId();
      switch(id) {
        case R.id.menu_delete:
          if (!displayMode) {
            menu.getItem(i).setVisible(false);
          }
          break;
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_send:
        submit();
        break;
      case R.id.menu_cancel:
        cancelEdit();
        break;
      case R.id.menu_delete:
        deleteRecord();
        break;
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_employment_record);
    ButterKnife.inject(this);

    if (getIntent().hasExtra("data")) {
      record = (TableRow) getIntent().getSerializableExtra("data");
    }
    // The city field cannot be typed into; its button launches the picker intent supplied by
    // editCSZ.
    editCSZ.setEditFocusable(false);
    editCSZ.setButtonOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                startActivityForResult(editCSZ.getIntent(), CITY_REQUEST);
              }
            }
    );
    if (record != null) {
      setupDisplay();
    }
  }

  private void setupDisplay() {
    editCompanyName.setText(record.getString("employer_name"));
    editAddress.setText(record.getString("address1"));
    editPhone.setText(record.getString("phone"));
    editStartDate.setDate(record.getDate("from_date"));
    editEndDate.setDate(record.getDate("to_date"));
    editReasonForLeaving.setText(record.getString("leave_reason"));
    editPositionHeld.setText(record.getString("position_held"));
    editNumberOfStates.setText(record.getString("number_states"));
    // The stored city, state and zip are packed into a RowCity so that CityEdit can show them as
    // one value.
    RowCity city = new RowCity();
    city.setString("name", record.getString("city"));
    city.setString("state_id", record.getString("state"));
    city.setString("zip_code", record.getString("zip_code"));
    editCSZ.setCity(city);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK are ignored here and do not reach super.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case CITY_REQUEST:
          editCSZ.setCity((RowCity) data.getSerializableExtra("CITY"));
          break;
        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    }
  }

  private void cancelEdit() {
    setResult(RESULT_CANCELED);
    finish();
  }

  private void deleteRecord() {
    Intent i = new Intent();
    // Only the position goes back, not the record; it is -1 when the caller passed none.
    i.putExtra("position", getIntent().getIntExtra("position", -1));
    setResult(RESULT_DELETE, i);
    finish();
  }

  private void submit() {
    // Company name is the only required field, and the date check runs only once it is filled in.
    if (Util.isEmptyString(editCompanyName.getText().toString())) {
      Toast.makeText(this, "Company Name is required to save this record.", Toast.LENGTH_LONG).show();
    } else if (!startDateBeforeEndDate()) {
      Toast.makeText(this, "The start date must be before the end date to save this record.", Toast.LENGTH_LONG).show();
    } else {
      if (record == null) {
        record = new TableRow();
      }
      // Table name and __name are set on every save, for new and edited records alike.
      record.setTableName("driver_emphistory");
      record.setString("__name", "employments");
      record.setString("employer_name", editCompanyName.getText().toString());
      record.setString("address1", editAddress.getText().toString());
      record.setString("phone", editPhone.getText().toString());
      // An unset date is not written, so an edited record keeps whatever value it already had
      // under that key.
      if (editStartDate.getDate() != null) {
        record.setDateTime("from_date", editStartDate.getDate());
      }
      if (editEndDate.getDate() != null) {
        record.setDateTime("to_date", editEndDate.getDate());
      }
      record.setString("leave_reason", editReasonForLeaving.getText().toString());
      record.setString("position_held", editPositionHeld.getText().toString());
      record.setString("number_states", editNumberOfStates.getText().toString());
      RowCity city = editCSZ.getCity();
      // With no city chosen, the city, zip and state keys are left as they were.
      if (city != null) {
        record.setString("city", city.getCity());
        record.setString("zip_code", city.getZip());
        record.setString("state", city.getState());
      }
      Intent i = new Intent();
      i.putExtra("result", record);
      i.putExtra("position", getIntent().getIntExtra("position", -1));
      setResult(RESULT_OK, i);
      finish();
    }
  }

  /**
   * @return true if either date is empty or if the start date is not after the end date
   */
  private boolean startDateBeforeEndDate() {
    Date startDate = editStartDate.getDate();
    Date endDate = editEndDate.getDate();
    // compareTo(...) < 1 means a result of at most 0, so equal dates pass: start and end on the
    // same instant give 0 and the record saves, while a start one day after the end gives 1 and is
    // rejected.
    return ((startDate == null && endDate == null) || (startDate == null || endDate == null) || startDate.compareTo(endDate) < 1);
  }
}
