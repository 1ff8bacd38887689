/*
 * Uses the base RowListActivity parsing for the alert list, then adjusts each row before it is
 * shown or handed to RapidAlertActivity as the "message" extra. Loading happens only in onResume,
 * which also covers the first display.
 */
package com.tms.android.rapidalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.List;

/**
 * Lists the user's rapid alerts (GET /alerts/messages); a tap opens one in RapidAlertActivity.
 * The list reloads whenever the screen shows again, so read and confirmed flags stay current.
 */
public class RapidAlertListActivity extends RowListActivity<TableRow> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), RapidAlertActivity.class);
                i.putExtra("message", rows.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRows();
    }

    @Override
    protected String getPath() {
        return "/alerts/messages";
    }

    @Override
    protected List<TableRow> parseRows(String body) {
        // The base parse gives generic TableRows; the loop below changes each one in place before
        // the list sees it.
        List<TableRow> alerts = super.parseRows(body);
        for (TableRow alert : alerts) {
            // RapidAlertActivity shows toString() as the alert's description and reads
            // "enteredByUser" as a single user row.
            alert.setDescriptionField("descr");
            TableRow enteredBy = alert.getChild("enteredByUser", 0);
            if (enteredBy != null) {
                RowUsers user = new RowUsers();
                // Only the value map is copied into the new RowUsers, which then replaces the
                // child stored under the same key.
                user.getValues().putAll(enteredBy.getValues());
                alert.getChildRows().put("enteredByUser", user);
            }
        }
        return alerts;
    }

    @Override
    protected String getFirstLine(TableRow alert) {
        return alert.getString("descr");
    }

    @Override
    protected String getSecondLine(TableRow alert) {
        // An unread alert gets "   (unread)" after its date; a read one shows the date alone.
        return alert.getDateTimeAsString("created_date") + (alert.getBoolean("is_read") ? "" : "   (unread)");
    }
}
