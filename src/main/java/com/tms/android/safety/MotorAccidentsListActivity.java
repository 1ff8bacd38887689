package com.tms.android.safety;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current driver's motor accidents (GET /drivers/{code}/motorAccidents): date, place
 * and description.
 */
public class MotorAccidentsListActivity extends LmeDriverActivity {

    ListView listView;
    ProgressBar pb;
    Handler handler;
    List<TableRow> accidents = new ArrayList<>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);
        setTitle(getString(R.string.motor_accidents));

        pb = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        handler = new Handler();

        new GetMotorAccidentsTask().execute();
    }

    class GetMotorAccidentsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler,
                    "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/motorAccidents", null);
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                accidents = (List<TableRow>) new OneRingParser().parseDataSet(body);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);
            if (isSuccess && accidents.size() > 0) {
                listView.setAdapter(new ArrayAdapter<TableRow>(MotorAccidentsListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, accidents) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TableRow accident = getItem(position);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(accident.getDateAsString("accident_date")
                                + "   " + accident.getString("city_name") + ", " + accident.getString("state"));
                        ((TextView) view.findViewById(android.R.id.text2)).setText(accident.getString("descr"));
                        return view;
                    }
                });
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
