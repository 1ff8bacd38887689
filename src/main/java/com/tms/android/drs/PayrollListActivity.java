/*
 * Supplies RowListActivity with a path and two display lines per row, and starts loading in
 * onCreate once the title is set.
 */
package com.tms.android.drs;

import android.os.Bundle;

import com.tms.android.R;
import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

/**
 * Lists the current driver's settlements (GET /drivers/{code}/settlements): check number, pay
 * date, gross pay, deductions and net pay.
 */
public class PayrollListActivity extends RowListActivity<TableRow> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settlement_summary));
        loadRows();
    }

    @Override
    protected String getPath() {
        // Requires a current user, which sign-in sets; a user with type master code 123 gives
        // /drivers/123/settlements.
        return "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/settlements";
    }

    @Override
    protected String getFirstLine(TableRow settlement) {
        // Three spaces separate the parts, e.g. "Check 1001   " followed by the pay date as
        // getDateAsString formats it.
        return "Check " + settlement.getString("check_number") + "   " + settlement.getDateAsString("pay_date");
    }

    @Override
    protected String getSecondLine(TableRow settlement) {
        return "Gross " + settlement.getString("gross_pay") + "   Deductions " + settlement.getString("deductions")
                + "   Net " + settlement.getString("net_pay");
    }
}
