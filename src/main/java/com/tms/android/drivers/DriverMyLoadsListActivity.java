/*
 * Lists the signed-in driver's movement assignments for a date window and opens a tapped
 * movement's full details. onCreate builds request parameters from saved preferences: the start
 * date defaults to three days back, loadedOnly defaults to N, and the end date is sent only when
 * saved. The filter screen can return a new parameter map instead, and either map goes to
 * GetLoadsTask, which fetches and parses the list into mLoads and binds a fresh LoadAdapter. The
 * adapter colors rows as current, non-preassigned or preassigned. While resumed, the activity
 * listens on the shared event bus and, on an inactivity event, replaces itself with a driver
 * warning screen.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DriverMyLoadsListActivity extends LmeDriverActivity {

    /**
     * Request code for the filter screen; onActivityResult reloads only when both this code and
     * RESULT_OK match.
     */
    private static final int PARAM_REQUEST = 1000;

    ListView listViewMyLoads;
    LoadAdapter adapter;
    /**
     * Replaced wholesale by GetLoadsTask on its background thread, then handed to a new adapter in
     * onPostExecute; a failed load leaves the previous list here.
     */
    List<RowMovement> mLoads = new ArrayList<>();
    ProgressBar pb;
    Handler handler;
    SharedPreferences filter;
    /**
     * Receives an empty message whenever a load fails or returns no rows.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    DataFormatter formatter = new DataFormatter();
    /**
     * Days subtracted from the current time for the default start date; with 3 the window starts
     * three days ago at the present time of day.
     */
    private static final int NUM_DAYS_BACK_DEFAULT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        // Kept hidden until a task's onPreExecute shows it; each task hides it again in
        // onPostExecute.
        pb.setVisibility(ProgressBar.GONE);

        handler = new Handler();
        listViewMyLoads = (ListView) findViewById(R.id.listView);
        listViewMyLoads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap fetches the full movement by its "id" instead of reusing the list row's
                // data. The row is read from the list shown, which a reload running meanwhile
                // does not change.
                new GetMoveDetailsTask().execute(((RowMovement) parent.getItemAtPosition(position)).getString("id"));
            }
        });

        HashMap<String, String> reqParams = new HashMap<>();

        Calendar cal = new GregorianCalendar();
        // Calendar.add with a negative day count rolls back across month and year boundaries.
        cal.add(Calendar.DATE, -1 * NUM_DAYS_BACK_DEFAULT);
        Date startDate = cal.getTime();


        filter = PreferenceManager.getDefaultSharedPreferences(this);
        String start = filter.getString("loadsStartDate", "");
        Date temp =  formatter.paramDateConvert(start);
        // A saved start date that is empty, or that paramDateConvert cannot parse (returns null),
        // falls back to the three-days-back default; either value is sent in
        // DATETIME_SEND_FORMATTER form.
        if(temp == null || start.equalsIgnoreCase("")) {// default case
            reqParams.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(startDate));


        } else {
            reqParams.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(temp));
        }

        String loaded = filter.getString("loadsLoadedOnly", "");
        // An unset loaded-only flag is sent as "N"; any saved value is passed through unchanged.
        if (loaded == null || loaded.equalsIgnoreCase("")) // default case
        {
            reqParams.put("loadedOnly", "N");
        } else {
            reqParams.put("loadedOnly", loaded);
        }
        String end = filter.getString("loadsEndDate", "");
        temp =  formatter.paramDateConvert(end);

        // Unlike the start date, the end date has no default: when it is missing or unparseable,
        // the endDate key is left out of the request entirely.
        if(!(temp == null ||  end.equalsIgnoreCase(""))) {
            // end not default case
            reqParams.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(temp));
        }

        // The first load uses only these preference-based parameters.
        new GetLoadsTask().execute(reqParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    /**
     * Click filter button
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_add opens the filter screen, but every item, handled or not, is reported as
        // consumed by returning true.
        switch (item.getItemId()) {
            case R.id.menu_add:
                startActivityForResult(new Intent(getApplicationContext(), DriverMyLoadsListFilterActivity.class), PARAM_REQUEST);
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PARAM_REQUEST) {
                // The filter screen returns its parameter map as the Serializable "result" extra,
                // and that map replaces the preference-built one for this load only; a cancelled
                // filter leaves the shown list as it is.
                HashMap<String, String> params = (HashMap<String, String>) data.getSerializableExtra("result");
                new GetLoadsTask().execute(params);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events posted while paused are not delivered to
        // busEvent.
        LmeDriverActivity.getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from unregistering is logged, so onPause always completes.
            LmeDriverActivity.getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    @Subscribe
    public void busEvent( Integer activityState ) {
        if( activityState == 0 ) {
            if( shouldCheckActivty() ) {
                startActivity( new Intent( getApplicationContext(), DriverWarningActivity.class ));
                finish();
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the context passed in is used to
     * inflate rows and read strings and colors.
     */
    static class LoadAdapter extends BaseAdapter {

        List<RowMovement> mLoads;

        // reference to the activity
        Context context;

        public LoadAdapter(Context context, List<RowMovement> loads) {
            this.context = context;
            mLoads = loads;
        }

        @Override
        public int getCount() {
            return mLoads.size();
        }

        @Override
        public Object getItem(int position) {
            return mLoads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the click listener reads the movement through
            // getItemAtPosition instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowMovement load = mLoads.get(position);
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so every field below must be set
            // on each call or a recycled row would keep the previous movement's text.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.driver_loads_listrow, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvOrderId.setText(load.getFirstOrderId());
            holder.tvOrderStatus.setText(load.getFirstOrderStatus());
            holder.tvSchedArrival.setText(load.getOriginStop().getDateTimeAsString("sched_arrive_early"));
            holder.tvOrigin.setText(load.getOriginStop().getCityStateZip());
            holder.tvOriginStopType.setText(load.getOriginStop().getString("__typeDescr"));
            holder.tvScheduledDelivery.setText(load.getDestinationStop().getDateTimeAsString("sched_arrive_early"));
            holder.tvDestination.setText(load.getDestinationStop().getCityStateZip());
            holder.tvDestStopType.setText(load.getDestinationStop().getString("__typeDescr"));
            holder.tvTractorId.setText(load.getTractor() != null ? load.getTractor().getId() : "");
            holder.tvTrailerId.setText(load.getTrailerIds());
            // A loaded value of "L" shows the loaded label; any other value shows the empty label.
            holder.tvLoadedLabel.setText(load.getString("loaded").equalsIgnoreCase("L") ?  context.getString(R.string.loaded_label) : context.getString(R.string.empty_label) );
            // An empty move_distance blanks the field; otherwise the string is parsed as a
            // BigDecimal and shown with its unit.
            if (!load.getString("move_distance").isEmpty()) {setDecimalData(holder.tvLoadedDistance, new BigDecimal(load.getString("move_distance")), load.getString("move_distance_um"));}
            else {holder.tvLoadedDistance.setText("");}

            Resources res = context.getResources();

            // Branch order matters: a current movement is yellow even if it is also preassigned, a
            // non-preassigned one shows actual arrival times on gray, and a preassigned one keeps
            // its scheduled times.
            if (load.isCurrent()) {
                holder.mLinearLayout.setBackgroundColor(Color.YELLOW);
            } else if (!load.isPreassignment()) {
                holder.tvSchedArrival.setText(load.getOriginStop().getDateTimeAsString("actual_arrival"));
                holder.tvScheduledDelivery.setText(load.getDestinationStop().getDateTimeAsString("actual_arrival"));
                holder.mLinearLayout.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
            } else {
                // Only a ColorDrawable background, which a branch above may have left on a
                // recycled row, is reset to the theme color; any other background is kept.
                Drawable background = holder.mLinearLayout.getBackground();
                if (background instanceof ColorDrawable) {
                    // reset to the theme's background color
                    holder.mLinearLayout.setBackgroundColor(getColor(context,
                            new int[] { android.R.attr.colorBackground} ));
                }
            }

            return convertView;
        }

        // Finds the color corresponding to the specified attributes based on the currently set Theme
        private static int getColor(Context context, int[] textColorAttr) {
            // Resolves the stored "theme" preference as a style name in this package and reads the
            // first requested attribute from it, returning -1 when the style lacks it; the
            // TypedArray is recycled after the read.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            TypedArray a = context.obtainStyledAttributes(
                    resources.getIdentifier(pref.getString("theme", "R.style.AppTheme"), "style", context.getPackageName()),
                    textColorAttr);
            int color = a.getColor(0, -1);
            a.recycle();
            return color;
        }

        /**
         * A null value leaves the text unchanged. Any value other than -1 is rounded to a whole
         * number by %.0f, e.g. 152.6 with unit "MI" becomes "153 MI", and formatting exceptions
         * are only logged.
         */
        private void setDecimalData(TextView t, BigDecimal v, String unitOfMeasure) {
            if (v != null) {
                try {
                    // compareTo ignores scale, so -1 and -1.00 both count as the error value.
                    if (v.compareTo(new BigDecimal(-1)) == 0)
                        t.setText("Error"); // indicates error getting decimal
                    else {
                        String value = String.format(Locale.getDefault(), "%.0f", v);
                        t.setText( value + " " + unitOfMeasure);
                    }
                } catch (Exception ex) {
                    Log.i(Util.getTag(context), ex.getMessage());
                }
            }
        }


        /**
         * ButterKnife fills these fields from the row layout by view id when the holder is built.
         */
        public static class ViewHolder {
            @InjectView(R.id.listRow)
            LinearLayout mLinearLayout;

            @InjectView(R.id.orderId)
            TextView tvOrderId;
            @InjectView(R.id.orderStatus)
            TextView tvOrderStatus;
            @InjectView(R.id.origin)
            TextView tvOrigin;
            @InjectView(R.id.originStopType)
            TextView tvOriginStopType;
            @InjectView(R.id.scheduledArrival)
            TextView tvSchedArrival;
            @InjectView(R.id.destination)
            TextView tvDestination;
            @InjectView(R.id.destStopType)
            TextView tvDestStopType;
            @InjectView(R.id.scheduledDelivery)
            TextView tvScheduledDelivery;
            @InjectView(R.id.tractorId)
            TextView tvTractorId;
            @InjectView(R.id.trailerId)
            TextView tvTrailerId;
            @InjectView(R.id.loadedLabel)
            TextView tvLoadedLabel;
            @InjectView(R.id.loadedDistance)
            TextView tvLoadedDistance;

            public ViewHolder(View convertView) {
                ButterKnife.inject(this, convertView);
            }
        }
    }

    /**
     * Fetches one movement by id from /movements/{id} and opens MoveDetailsActivity with flags
     * describing its state; on failure the raw response body is kept to show in the error toast.
     */
    class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement> {

        String response;

        @Override
        protected void onPreExecute() {
            pb.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(String... params) {
            RowMovement movement = null;
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/movements/" + params[0], null);
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                List<RowMovement> moves = mParser.parseDataSet(body);
                if (!moves.isEmpty()) {
                    return moves.get(0);
                }
            }
            // Reached only when the body is empty, not XML or holds no movement, so response is
            // set exactly when null is returned.
            response = body;

            return movement;
        }

        @Override
        protected void onPostExecute(RowMovement rowMovement) {
            pb.setVisibility(ProgressBar.GONE);

            if (rowMovement != null) {
                Intent i = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                i.putExtra("data", rowMovement);
                i.putExtra("calledFromMyLoads", true);
                // isCurrent and isPreassignment are read from the freshly fetched movement, not
                // from the list row.
                i.putExtra("isCurrent", rowMovement.isCurrent());
                i.putExtra("isPreassignment", rowMovement.isPreassignment());
                startActivity(i);
            } else {
                Toast.makeText(DriverMyLoadsListActivity.this, "Unable to get move details. " + response, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes at most one parameter map; with none, null is passed as the request parameters.
     */
    class GetLoadsTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(HashMap<String, String>... params) {
            Boolean b;
            // Only HttpRequestException is caught below; any other exception from the request or
            // parser is not handled here.
            try {
                // The path uses the current user's type master code, so a user must be signed in
                // when this runs.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/assignments", params != null && params.length > 0 ? params[0] : null);
                String body = request.body();

                // An empty body or any HTTP status of 400 or above counts as failure, and mLoads
                // is left as it was.
                if (request.isBodyEmpty() || request.code() >= 400) {
                    b = false;
                } else {
                    MovementParser parser = new MovementParser(MovementParser.LOAD_LIST);
                    mLoads = parser.parseDataSet(body);
                    b = true;
                }

            } catch (HttpRequest.HttpRequestException ex) {
                // if a connectivity issue
                Log.e(Util.getTag(), "GetLoadsTask.doInBackground: Connectivity or Server error", ex);
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            pb.setVisibility(ProgressBar.GONE);
            // A successful load with zero rows is handled like a failure: the empty-list handler
            // is notified and an empty adapter replaces the list.
            if (b && mLoads.size() > 0) {
                // A new adapter is bound on every load instead of updating the old one.
                adapter = new LoadAdapter(DriverMyLoadsListActivity.this, mLoads);
                listViewMyLoads.setAdapter(adapter);
            } else {
                emptyListHandler.sendEmptyMessage(0);
                adapter = new LoadAdapter(DriverMyLoadsListActivity.this, new ArrayList<RowMovement>());
                listViewMyLoads.setAdapter(adapter);
            }
        }
    }
}
