/*
 * An Android screen that lists wires fetched from the server in one of three ways: a search typed
 * by the user, a query map handed in through the "params" extra, or a movement passed as "move".
 * In the movement case the search box is hidden and a running total is shown. Every query runs
 * through GetWireListTask. It picks an endpoint on a background thread, parses the response into
 * listWires, then builds a fresh WireAdapter on the UI thread, signals an empty result and, for
 * movements, sums the amounts. Tapping a row opens WireActivity with that row. The options menu
 * launches advanced search or the add editor.
 */
package com.tms.android.drs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;
import com.tms.android.parsers.WireParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WireSearchActivity extends LmeActivity {
    /**
     * Launching intent, kept so onCreate can read the "move" and "params" extras.
     */
    Intent i;
    ListView listViewWires;
    EditText txtSearch;
    ProgressBar pb;
    /**
     * Rows shown by the list; GetWireListTask replaces the whole list object after each non-empty
     * response rather than adding to it.
     */
    List<TableRow> listWires = new ArrayList<TableRow>();
    /**
     * Rebuilt around listWires in GetWireListTask.onPostExecute after every query;
     * GetWireDetailsTask also reads rows from it by position.
     */
    WireAdapter adapter;
    /**
     * Movement passed by the caller; when non-null it switches the screen to movement mode,
     * changes which endpoint GetWireListTask calls, and is forwarded to the editor on add.
     */
    RowMovement move;
    /**
     * Sent message 0 whenever a query leaves no rows.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    Handler uiHandler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wire_search);
        this.i = getIntent();

        // Setup controls
        pb = (ProgressBar) findViewById(R.id.progressBar);
        // Stays hidden until a task's onPreExecute shows it.
        pb.setVisibility(View.GONE);

        txtSearch = (EditText) findViewById(R.id.txtSearch);

        listViewWires = (ListView) findViewById(R.id.searchListView);
        listViewWires.setClickable(true);
        listViewWires.setAdapter(adapter);
        listViewWires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent wireActivity = new Intent(WireSearchActivity.this.getApplicationContext(), WireActivity.class);
                // The clicked row itself is passed as the "data" extra, so the detail screen opens
                // with the list's copy of the wire.
                wireActivity.putExtra("data", (TableRow) listViewWires.getItemAtPosition(position));
                wireActivity.putExtra("mode", 2);
                startActivity(wireActivity);
            }
        });

        move = (RowMovement) i.getSerializableExtra("move");
        // Movement mode: the search box is hidden, the count and total area is shown, and the
        // movement's wires load straight away.
        if (move != null) {
            // Display the wires of this movement along with their total
            findViewById(R.id.txtSearch).setVisibility(View.GONE);
            findViewById(R.id.linlayTotalWires).setVisibility(View.VISIBLE);
            queryForWires(move.getString("id"));
        }

        // Run the search when the search key is pressed
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action triggers a query; returning false for other
                // actions leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });

        Util.showSoftKeyboard(txtSearch, this);

        // A caller may supply a ready-made query map under "params"; it is sent as is and the
        // search box is hidden, since the user cannot refine it.
        if (i.hasExtra("params")) {
            // Run the query passed in with the intent
            txtSearch.setVisibility(android.view.View.GONE);
            GetWireListTask task = new GetWireListTask();
            task.execute(new HashMap[] { (HashMap<String,String>)i.getSerializableExtra("params") } );
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem addButton = menu.findItem(R.id.menu_add);
        // Without loaded metadata the add button stays visible; it is hidden only when metadata
        // exists and denies the add toolbar action for wire entry.
        if (ContextWrapper.META != null) {
            if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryWire", "toolbar:addAction")) {
                addButton.setVisible(false);
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id, handled or not, ends in returning true.
        switch (item.getItemId()) {
        case R.id.menu_search:
            runSearch();
            break;

        case R.id.menu_advanced_search:
            Intent advSearch = new Intent(this, WireActivity.class);
            advSearch.putExtra("mode", 3);
            startActivity(advSearch);
            break;

        case R.id.menu_add:
            Intent add = new Intent(this, WireActivity.class);
            // Mode 0 opens the editor; in movement mode the movement goes along too and its id is
            // logged.
            add.putExtra("mode", 0);
            
            if (move != null) {
                add.putExtra("move", move);

                Log.i(Util.getTag(getApplicationContext()), "Passing move to editor. id=[" + move.getString("id") + "]");
            }

            startActivity(add);
            break;
        }
        return true;
    }

    /**
     * Builds a one-entry map with the URL-encoded search text under "q", runs it through
     * GetWireListTask, then hides the keyboard. If UTF-8 is reported unsupported, the raw text is
     * used.
     */
    private void runSearch() {
        String query;
        try {
            query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = txtSearch.getText().toString();
        }

        HashMap<String,String> getListParams = new HashMap<String,String>();
        getListParams.put("q", query);

        GetWireListTask task = new GetWireListTask();
        task.execute(new HashMap[] { getListParams });

        InputMethodManager in = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same map shape as runSearch but with the movement id as "q". Because move is set when this
     * runs, GetWireListTask routes it to the per-movement endpoint.
     */
    private void queryForWires(String movementId) {
        String query;
        try {
            query = URLEncoder.encode(movementId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = movementId;
        }

        HashMap<String,String> getListParams = new HashMap<String,String>();
        getListParams.put("q", query);

        GetWireListTask task = new GetWireListTask();
        task.execute(new HashMap[] { getListParams });
    }


    /**
     * Adapter over the list it is given, without copying it; rows are recycled through ViewHolder
     * tags so findViewById runs once per inflated row.
     */
    static class WireAdapter extends BaseAdapter {
        Context context;
        List<TableRow> wires;

        public WireAdapter(Context context, List<TableRow> wires) {
            this.context = context;
            this.wires = wires;
        }

        public int getCount() { return wires.size(); }
        public Object getItem(int position) { return wires.get(position); }
        /**
         * The position doubles as the id, so ids change whenever the list is requeried.
         */
        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent) {
            WireAdapter.ViewHolder holder;
            TableRow wire = wires.get(position);

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder stored in the tag; otherwise the tag's holder is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.wire_listrow, parent, false);
                holder = new WireAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WireAdapter.ViewHolder) convertView.getTag();
            }

            holder.tvMoveId.setText(wire.getString("movement_id"));
            holder.tvEnteredByDate.setText(wire.getDateTimeAsString("trans_date_time"));
            holder.tvDriverId.setText(wire.getString("driver_id"));
            holder.tvPayeeId.setText(wire.getString("payee_id"));
            // check_amount is read through the currency type so the text carries its currency
            // formatting.
            holder.tvAmount.setText(wire.getCurrency("check_amount").getDisplayAmount());
            holder.tvOrderId.setText(wire.getString("order_id"));

            return convertView;
        }

        /**
         * Caches the six TextViews of one wire_listrow view.
         */
        public static class ViewHolder {
            final TextView tvMoveId;
            final TextView tvEnteredByDate;
            final TextView tvDriverId;
            final TextView tvPayeeId;
            final TextView tvAmount;
            final TextView tvOrderId;

            public ViewHolder(View convertView) {
                tvMoveId = (TextView) convertView.findViewById(R.id.moveId);
                tvEnteredByDate = (TextView) convertView.findViewById(R.id.enteredDate);
                tvDriverId = (TextView) convertView.findViewById(R.id.driverId);
                tvPayeeId = (TextView) convertView.findViewById(R.id.payeeId);
                tvAmount = (TextView) convertView.findViewById(R.id.amount);
                tvOrderId = (TextView) convertView.findViewById(R.id.orderId);
            }
        }
    }




    // *************************************
    // GetWireDetailsTask
    // *************************************

    class GetWireDetailsTask extends AsyncTask<Integer, Void, TableRow> {

        /**
         * Shows the spinner while one wire is fetched again with its comments and contacts
         * included.
         */
        protected void onPreExecute () {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected TableRow doInBackground(Integer... positions) {
            // Only the first position is used, and the row comes from the current adapter, so the
            // position must refer to the list shown at the moment the task runs.
            TableRow wireRow = (TableRow) adapter.getItem(positions[0]);
            if (wireRow != null) {
                HashMap<String,String> qParams = new HashMap<String,String>();
                qParams.put("includeComments", "true");
                qParams.put("includeContacts", "true");

                HttpRequest request;
                // The id is URL-encoded into the path; if UTF-8 is reported unsupported, the raw
                // id is used.
                try {
                    request = TmsHttpRequest.get(WireSearchActivity.this.getApplicationContext(), "/wires/" + URLEncoder.encode(wireRow.getString("id"), "UTF-8"), qParams);
                } catch (UnsupportedEncodingException e) {
                    request = TmsHttpRequest.get(WireSearchActivity.this.getApplicationContext(), "/wires/" + wireRow.getString("id"), qParams);
                }
                if (!request.isBodyEmpty()) {
                    WireParser parser = new WireParser();

                    // The response is parsed as a data set and only its first row is kept; an
                    // empty body or an empty set yields null, which onPostExecute treats as
                    // nothing to open.
                    List<TableRow> singleWire = parser.parseDataSet(request.body());
                    if (singleWire != null && singleWire.size() > 0) {
                        return singleWire.get(0);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(TableRow rowWire) {
            pb.setVisibility(View.GONE);
            if (rowWire != null) {
                // Unlike the list click, this intent sets no mode extra.
                Intent wireActivity = new Intent();
                wireActivity.setClass(getApplicationContext(), WireActivity.class);
                wireActivity.putExtra("data", rowWire);
                startActivity(wireActivity);
            }
        }

    }




    // *************************************
    // GetWireListTask
    // *************************************

    class GetWireListTask extends AsyncTask<HashMap<String,String>, Void, Void> {
        /**
         * Runs one query map on a background thread, stores the parsed rows in listWires, and
         * refreshes the list and the total on the UI thread.
         */
        protected void onPreExecute () {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(HashMap<String,String>... params) {
            try {
                HashMap<String,String> qParams = params[0];
                HttpRequest request;
                // Endpoint choice: movement mode puts the "q" value into the /wires/move/ path
                // with no query parameters; otherwise a map containing "q" goes to /wires, and a
                // map without it goes to /wires/search.
                if (move != null) {
                    String query;
                    try {
                        // URL-encoded for use as a path segment; any exception falls back to the
                        // value as stored in the map.
                        query = URLEncoder.encode(qParams.get("q"), "UTF-8");
                    } catch (Exception e) {
                        query = qParams.get("q");
                    }
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires/move/" + query, null);

                } else if (qParams.containsKey("q")) {
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires", qParams);
                } else {
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires/search", qParams, null);
                }
                // An empty body leaves listWires untouched, so the previous results stay on
                // screen.
                if (!request.isBodyEmpty()) {
                    WireParser parser = new WireParser();
                    listWires = parser.parseDataSet(request.body());
                }

            } catch (Exception e) {
                Log.d(Util.getTag(getApplicationContext()), "Unable to get locations list");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pb.setVisibility(View.GONE);

            // A new adapter is needed each time because listWires may now be a different list
            // object.
            adapter = new WireAdapter(WireSearchActivity.this, listWires);
            listViewWires.setAdapter(adapter);
            if (listWires.size() == 0) {
                emptyListHandler.sendEmptyMessage(0);
            }

            if (move != null) {
                // Sums every row that has check_amount. Example: rows of 100.00 and 50.25 give
                // 150.25, formatted in the first row's currency; with no rows the total is 0 in
                // USD.
                BigDecimal total = new BigDecimal(0);
                String currencyCode = "USD";
                if (listWires.size() > 0) {
                    for (TableRow wire : listWires) {
                        if (wire.containsKey("check_amount")) {
                            total = total.add(wire.getCurrency("check_amount").getValue());
                        }
                    }

                    currencyCode = listWires.get(0).getCurrency("check_amount").getCurrencyCode();
                }

                String formattedTotal = DataFormatter.getCurrencyDisplayAmount(getApplicationContext(), total, currencyCode);
                EditText totalWires = (EditText) findViewById(R.id.txtTotalWires);
                // The count covers all rows, including those without an amount, while the total
                // covers only rows with one.
                totalWires.setText("Previous wires: " + listWires.size() + "    Total: " + formattedTotal);
            }
        }

    }
}
