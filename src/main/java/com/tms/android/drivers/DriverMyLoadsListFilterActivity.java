/*
 * Edits a load-list filter made of a start date, an end date and a loaded-only flag, and passes it
 * back to the calling screen. The filter is kept in default shared preferences. onCreate reads the
 * three stored keys into the views. Choosing the send menu item clears the keys, writes the
 * current values back, and returns a HashMap of parameters under "result" with RESULT_OK before
 * finishing. Stored dates are MM/dd/yyyy text, while returned dates are formatted with
 * DataFormatter.DATETIME_SEND_FORMATTER.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.views.DateEdit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DriverMyLoadsListFilterActivity extends LmeDriverActivity {
    @InjectView(R.id.startDate) DateEdit editStartDate;
    @InjectView(R.id.endDate) DateEdit editEndDate;
    @InjectView(R.id.isLoaded) CheckBox isLoaded;

    SharedPreferences filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_my_loads_list_filter);
        ButterKnife.inject(this);

        filter = PreferenceManager.getDefaultSharedPreferences(this);

        // The empty default means no stored date, so the picker keeps its own initial value. A
        // stored string that does not parse as MM/dd/yyyy is only printed, and the field is left
        // unset.
        String startDate = filter.getString("loadsStartDate", "");
        if (!startDate.equalsIgnoreCase("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                Date dstartDate = formatter.parse(startDate);
                editStartDate.setDate(dstartDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String loadedOnly = filter.getString("loadsLoadedOnly", "");
        // Only "" or "N", in any case, leave the box unchecked; any other stored value, such as
        // the "Y" written by returnParameters, checks it.
        if (loadedOnly.equalsIgnoreCase("") || loadedOnly.equalsIgnoreCase("N")) {
            isLoaded.setChecked(false);
        } else {
            isLoaded.setChecked(true);
        }
        String endDate = filter.getString("loadsEndDate", "");
        if (!endDate.equalsIgnoreCase("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                Date dendDate = formatter.parse(endDate);
                editEndDate.setDate(dendDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        if (item.getItemId() == R.id.menu_report_send) {
            editStartDate.clearFocus();
            editEndDate.clearFocus();
            isLoaded.clearFocus();
            returnParameters();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Removes all three keys so that a date left empty on this save cannot keep an older stored
     * value. apply commits in the background rather than blocking.
     */
    private void clearParameters() {
        SharedPreferences.Editor editor = filter.edit();
        editor.remove("loadsStartDate");
        editor.remove("loadsLoadedOnly");
        editor.remove("loadsEndDate");
        editor.apply();
    }

    private void returnParameters() {
        // The clear must come first, because empty dates are skipped below and would otherwise
        // survive from the previous filter.
        clearParameters();
        Intent returnIntent = new Intent();
        SharedPreferences.Editor editor = filter.edit();
        HashMap<String, String> retVal = new HashMap<String, String>();
        if (editStartDate.getDate() != null) {
            try {
                // The deprecated Date(String) constructor parses the field text and can throw on
                // text it cannot read. In that case the catch logs it, and neither the map entry
                // nor the stored key is written, since put runs before putString.
                retVal.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(new Date(editStartDate.getText())));
                editor.putString("loadsStartDate", editStartDate.getText());
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to set start date parameter");
            }

        }
        if (editEndDate.getDate() != null) {
            try {
                retVal.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(new Date(editEndDate.getText())));
                editor.putString("loadsEndDate", editEndDate.getText());
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to set end date parameter");
            }
        }
        try {
            // The returned map and the stored preference both hold "Y" or "N", the same values
            // onCreate reads back on the next visit.
            retVal.put("loadedOnly", this.isLoaded.isChecked() ? "Y" : "N");
            editor.putString("loadsLoadedOnly", isLoaded.isChecked() ? "Y" : "N");
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to set loaded only parameter");
        }

        editor.apply();
        // HashMap is Serializable, so the whole map travels as one serializable extra under
        // "result".
        returnIntent.putExtra("result", retVal);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
