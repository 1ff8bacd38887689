/*
 * Loads once when created, building the path from the signed-in user's type master code. Each
 * accident shows as its date with city and state, above its description.
 */
package com.tms.android.safety;

import android.os.Bundle;

import com.tms.android.R;
import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

/**
 * Lists the current driver's motor accidents (GET /drivers/{code}/motorAccidents): date, place
 * and description.
 */
public class MotorAccidentsListActivity extends RowListActivity<TableRow> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.motor_accidents));
        loadRows();
    }

    @Override
    protected String getPath() {
        return "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/motorAccidents";
    }

    @Override
    protected String getFirstLine(TableRow accident) {
        // Example: a row with city_name "Tulsa" and state "OK" shows the date, three spaces, then
        // "Tulsa, OK".
        return accident.getDateAsString("accident_date") + "   " + accident.getString("city_name") + ", "
                + accident.getString("state");
    }

    @Override
    protected String getSecondLine(TableRow accident) {
        return accident.getString("descr");
    }
}
