/*
 * Loads one GET answer off the main thread and shows its rows in a two-line list. onCreate binds
 * the views and a main-thread handler, and a subclass then calls loadRows, which runs GetRowsTask.
 * The task fetches getPath with getQueryParams through the caching GET and parses the XML with
 * parseRows. Back on the main thread it either sets an adapter that asks getFirstLine and
 * getSecondLine for each row, or signals the empty-list handler. Subclasses are driver screens, so
 * position tracking applies to them too.
 */
package com.tms.android.lib.activities;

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
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A screen listing the rows of one GET answer (generic_list_with_progress), two lines a row. An
 * empty or failed answer signals EmptyListHandler.
 */
public abstract class RowListActivity<T extends TableRow> extends LmeDriverActivity {

    protected ListView listView;
    ProgressBar pb;
    /**
     * Made on the main thread in onCreate, so the offline toast that getWithCaching posts through
     * it shows on the main thread.
     */
    Handler handler;
    /**
     * Starts empty and is replaced by the parsed rows once a load succeeds.
     */
    protected List<T> rows = new ArrayList<>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        handler = new Handler();
    }

    /** Loads the rows and shows them. */
    protected void loadRows() {
        // Needs the views bound in onCreate, so call it only after onCreate has run.
        new GetRowsTask().execute();
    }

    protected abstract String getPath();

    /** The query parameters of the GET, null for none. */
    protected HashMap<String, String> getQueryParams() {
        return null;
    }

    /** The rows of the answer, as plain TableRows unless a subclass reads them otherwise. */
    protected List<T> parseRows(String body) {
        return (List<T>) new OneRingParser().parseDataSet(body);
    }

    protected abstract String getFirstLine(T row);

    protected abstract String getSecondLine(T row);

    class GetRowsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, getPath(), getQueryParams());
            // getWithCaching returns "" when offline with nothing stored, and returns server error
            // text as it came, so only an XML document counts as a result.
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                rows = parseRows(body);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);
            // A successful load with no rows is treated like a failure and shows the no-records
            // toast.
            if (isSuccess && rows.size() > 0) {
                // text1 is the field ArrayAdapter fills with the row's toString; getView then
                // overwrites both lines with the subclass's text.
                listView.setAdapter(new ArrayAdapter<T>(RowListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(getFirstLine(getItem(position)));
                        ((TextView) view.findViewById(android.R.id.text2)).setText(getSecondLine(getItem(position)));
                        return view;
                    }
                });
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
