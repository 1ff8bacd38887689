package com.tms.android.rapidalert;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's rapid alerts (GET /alerts/messages); a tap opens one in RapidAlertActivity.
 * The list reloads whenever the screen shows again, so read and confirmed flags stay current.
 */
public class RapidAlertListActivity extends LmeActivity {

    ListView listView;
    ProgressBar pb;
    Handler handler;
    List<TableRow> alerts = new ArrayList<>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        handler = new Handler();
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), RapidAlertActivity.class);
                i.putExtra("message", alerts.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetAlertsTask().execute();
    }

    class GetAlertsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/alerts/messages", null);
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                alerts = (List<TableRow>) new OneRingParser().parseDataSet(body);
                for (TableRow alert : alerts) {
                    // RapidAlertActivity shows toString() as the alert's description and reads
                    // "enteredByUser" as a single user row.
                    alert.setDescriptionField("descr");
                    TableRow enteredBy = alert.getChild("enteredByUser", 0);
                    if (enteredBy != null) {
                        RowUsers user = new RowUsers();
                        user.getValues().putAll(enteredBy.getValues());
                        alert.getChildRows().put("enteredByUser", user);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);
            if (isSuccess && alerts.size() > 0) {
                listView.setAdapter(new ArrayAdapter<TableRow>(RapidAlertListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, alerts) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TableRow alert = getItem(position);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(alert.getString("descr"));
                        ((TextView) view.findViewById(android.R.id.text2)).setText(alert.getDateTimeAsString("created_date")
                                + (alert.getBoolean("is_read") ? "" : "   (unread)"));
                        return view;
                    }
                });
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
