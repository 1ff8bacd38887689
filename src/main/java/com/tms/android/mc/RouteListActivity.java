package com.tms.android.mc;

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
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the route of the movement in extra "moveId" (GET /movements/{id}/route): its stops in
 * order, each with the miles from the stop before it ("distance").
 */
public class RouteListActivity extends LmeDriverActivity {

    ListView listView;
    ProgressBar pb;
    Handler handler;
    List<RowStop> route = new ArrayList<>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    String moveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        moveId = getIntent().getStringExtra("moveId");
        setTitle("Route for movement " + moveId);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        handler = new Handler();

        new GetRouteTask().execute();
    }

    class GetRouteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/movements/" + moveId + "/route", null);
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                route = (List<RowStop>) new OneRingParser().parseDataSet(body, RowStop.class);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);
            if (isSuccess && route.size() > 0) {
                listView.setAdapter(new ArrayAdapter<RowStop>(RouteListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, route) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        RowStop stop = getItem(position);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(stop.getString("location_name"));
                        ((TextView) view.findViewById(android.R.id.text2)).setText(stop.getCityStateZip()
                                + "   " + stop.getString("distance") + " mi");
                        return view;
                    }
                });
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
