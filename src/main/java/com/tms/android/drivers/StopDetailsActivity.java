/*
 * Shows one delivery stop to a driver and lets them open its map position or call its contact.
 * onCreate inflates the layout, binds the views, reads a serialized RowStop from the intent and,
 * if one is present, setupDisplay fills the text views and starts two background tasks. Each task
 * shows the stop's notes or reference numbers from the child rows already on the stop, or else
 * fetches them from the server by stop id. formatNotes and formatRefNos then turn those rows into
 * display text. The stop field is shared by setupDisplay, both tasks and both click handlers.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.parsers.ReferenceNumberParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StopDetailsActivity extends LmeActivity {

    /**
     * Set once in onCreate and stays null when the intent has no "stop" extra; the views then keep
     * their layout text.
     */
    RowStop stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_stop_details);
        // Must come after setContentView, because the views are looked up in the layout it
        // inflates.
        ButterKnife.inject(this);
        //get the stop
        stop = (RowStop) getIntent().getExtras().getSerializable("stop");
        if (stop != null) setupDisplay();
    }

    private void setupDisplay() {
        tvName.setText(stop.getString("location_name"));
        tvAddress1.setText(stop.getString("address"));
        tvAddress2.setText(stop.getString("address2"));
        tvCSZ.setText(stop.getCityStateZip());
        tvContact.setText(stop.getString("contact_name"));
        tvContactPhone.setText(stop.getString("phone"));
        tvStatus.setText("Status: " + stop.getStatusDescr());
        tvType.setText("Type: " + stop.getString("__typeDescr"));
        tvSchedArriveEarly.setText("Scheduled arrival: " + stop.getDateTimeAsString("sched_arrive_early"));
        // The leading spaces indent the late bound so the two lines read as one arrival window,
        // "Scheduled arrival: X" then "to Y".
        tvSchedArriveLate.setText("                             to " + stop.getDateTimeAsString("sched_arrive_late"));
        tvActArrival.setText("Actual arrival: " + stop.getDateTimeAsString("actual_arrival"));
        tvActDeparture.setText("Departure: " + stop.getDateTimeAsString("actual_departure"));
        tvWeight.setText("Weight: " + stop.getString("weight"));
        tvCasesPieces.setText("Cases: " + stop.getString("cases"));
        tvPalletsIn.setText("Pallets in: " + stop.getString("pallets_picked_up"));
        tvPalletsOut.setText("Pallets out: " + stop.getString("pallets_dropped"));
        tvVolume.setText("Volume: " + stop.getString("volume"));
        tvHub.setText("Hub: " + stop.getString("hub"));
        tvDirections.setText(stop.getString("__directions"));
        tvLoadingInstructions.setText(stop.getString("__loadingInstructions"));
        tvUnloadingInstructions.setText(stop.getString("__unloadingInstructions"));

        // Started last, because both tasks read stop and write to views that are bound only by
        // now; with the default AsyncTask executor they run one after the other.
        new DispatchCommentTask().execute();
        new ReferenceNumberTask().execute();
    }

    /**
     * Ignores which view was tapped and builds a geo URI from the stop's coordinates, e.g.
     * latitude 41.5 and longitude -87.6 give "geo:0,0?q=41.5,-87.6". A failure such as no app
     * handling the URI is logged and shown as a short toast.
     */
    @OnClick({R.id.tvStopAddress1, R.id.tvStopAddress2, R.id.tvStopCSZ})
    public void launchAddress() {
        try{
            // Launch map
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + stop.getString("latitude") + "," + stop.getString("longitude")));
            startActivity(intent);
        } catch (Exception e) {
            Log.d(Util.getTag(getApplicationContext()), e.getMessage());
            Toast.makeText(this, "Unable to show map position.", Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.tvContactPhone)
    public void launchPhone() {
        // Reads the displayed phone text rather than the stop, and does nothing when it is empty.
        // ACTION_CALL dials at once and needs the CALL_PHONE permission.
        if (!Util.isEmptyString(tvContactPhone.getText().toString())) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvContactPhone.getText().toString()));
            startActivity(intent);
        }
    }

    /**
     * These fields are left non-private because the injector assigns them directly.
     */
    @InjectView(R.id.tvStopName)
    TextView tvName;
    @InjectView(R.id.tvStopAddress1)
    TextView tvAddress1;
    @InjectView(R.id.tvStopAddress2)
    TextView tvAddress2;
    @InjectView(R.id.tvStopCSZ)
    TextView tvCSZ;
    @InjectView(R.id.tvStopContact)
    TextView tvContact;
    @InjectView(R.id.tvContactPhone)
    TextView tvContactPhone;
    @InjectView(R.id.tvStopStatus)
    TextView tvStatus;
    @InjectView(R.id.tvStopType)
    TextView tvType;
    @InjectView(R.id.tvStopSchedArrivalEarly)
    TextView tvSchedArriveEarly;
    @InjectView(R.id.tvStopSchedArrivalLate)
    TextView tvSchedArriveLate;
    @InjectView(R.id.tvStopActArrival)
    TextView tvActArrival;
    @InjectView(R.id.tvStopActDepart)
    TextView tvActDeparture;
    @InjectView(R.id.tvCasesPieces)
    TextView tvCasesPieces;
    @InjectView(R.id.tvWeight)
    TextView tvWeight;
    @InjectView(R.id.tvVolume)
    TextView tvVolume;
    @InjectView(R.id.tvHub)
    TextView tvHub;

    @InjectView(R.id.tvStopNotesAll)
    TextView tvStopNotesAll;
    @InjectView(R.id.tvRefNumbersAll)
    TextView tvRefNumbersAll;

    @InjectView(R.id.tvDirections)
    TextView tvDirections;
    @InjectView(R.id.tvLoadingInstructions)
    TextView tvLoadingInstructions;
    @InjectView(R.id.tvUnloadingInstructions)
    TextView tvUnloadingInstructions;

    @InjectView(R.id.tvPalletsIn)
    TextView tvPalletsIn;
    @InjectView(R.id.tvPalletsOut)
    TextView tvPalletsOut;

    /**
     * Fills the notes view. When the stop already carries "stopNotes" child rows, onPreExecute
     * shows them on the UI thread and clears isNecessaryToHitApi, so onPostExecute skips its
     * write. Otherwise doInBackground fetches and parses the notes, and onPostExecute shows the
     * result.
     */
    class DispatchCommentTask extends AsyncTask<Void, Void, String> {

        /**
         * Starts empty, so a failed or empty fetch formats to "".
         */
        List<TableRow> listNotes  = new ArrayList<>();
        boolean isNecessaryToHitApi = true;

        @Override
        protected void onPreExecute() {
            if (stop.getChildRows().containsKey("stopNotes")) {
                listNotes = (List<TableRow>) stop.getChildRows().get("stopNotes");
                tvStopNotesAll.setText(formatNotes(listNotes));
                isNecessaryToHitApi = false;
            }
        }

        @Override
        protected String doInBackground(Void... parms) {
            if (isNecessaryToHitApi) {
                // Checks the key again inside the background step; the fetch runs only when it is
                // still absent.
                if (stop.getChildRows().containsKey("stopNotes")) {
                    listNotes = (List<TableRow>) stop.getChildRows().get("stopNotes");
                } else {
                    String stopId = "";
                    try {
                        // The id is URL-encoded for the path, e.g. "A 1" becomes "A+1"; if
                        // encoding throws, the raw id is used.
                        stopId = URLEncoder.encode(stop.getString("id"), "UTF-8");
                    } catch (Exception ex) {
                        stopId = stop.getString("id");
                    }
                    HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/stops/" + stopId + "/stopNotes", null);
                    // An empty body or no connection leaves listNotes empty, so the result is ""
                    // and onPostExecute leaves the view alone.
                    try {
                        if (!httpRequest.isBodyEmpty()) {
                            StopNoteParser parser = new StopNoteParser();
                            listNotes = parser.parseDataSet(httpRequest.body());
                        }
                    } catch (HttpRequest.HttpRequestException ex) {
                        Log.e(Util.getTag(), "DispatchCommentTask.doInBackground: Connectivity or Server error", ex);
                    }
                }
            }
            return formatNotes(listNotes);
        }

        @Override
        protected void onPostExecute(String dispatchComment) {
            // Only writes in the fetch case, and only non-empty text, so a failed fetch leaves the
            // layout's text in place.
            if (isNecessaryToHitApi) {
                if (dispatchComment != null && !Util.isEmptyString(dispatchComment))
                    tvStopNotesAll.setText(dispatchComment);
            }
        }
    }

    /**
     * Follows the same steps as DispatchCommentTask, using the "referenceNumbers" child rows, the
     * referenceNumbers endpoint and formatRefNos.
     */
    class ReferenceNumberTask extends AsyncTask<Void, Void, String> {

        List<TableRow> listRefNos = new ArrayList<>();
        boolean isNecessaryToHitApi = true;

        @Override
        protected void onPreExecute() {
            if (stop.getChildRows().containsKey("referenceNumbers")) {
                listRefNos = (List<TableRow>) stop.getChildRows().get("referenceNumbers");
                tvRefNumbersAll.setText(formatRefNos(listRefNos));
                isNecessaryToHitApi = false;
            }
        }

        @Override
        protected String doInBackground(Void... parms) {
            if (isNecessaryToHitApi) {
                if (stop.getChildRows().containsKey("referenceNumbers")) {
                    listRefNos = (List<TableRow>) stop.getChildRows().get("referenceNumbers");
                } else {
                    String stopId = "";
                    try {
                        stopId = URLEncoder.encode(stop.getString("id"), "UTF-8");
                    } catch (Exception ex) {
                        stopId = stop.getString("id");
                    }
                    HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/stops/" + stopId + "/referenceNumbers", null);
                    try {
                        if (!httpRequest.isBodyEmpty()) {
                            ReferenceNumberParser parser = new ReferenceNumberParser();
                            listRefNos = parser.parseDataSet(httpRequest.body());
                        }
                    } catch (HttpRequest.HttpRequestException ex) {
                        Log.e(Util.getTag(), "ReferenceNumberTask.doInBackground: Connectivity or Server error", ex);
                    }
                }
            }
            return formatRefNos(listRefNos);
        }

        @Override
        protected void onPostExecute(String referenceNumbers) {
            if (isNecessaryToHitApi) {
                if (referenceNumbers != null && !Util.isEmptyString(referenceNumbers))
                    tvRefNumbersAll.setText(referenceNumbers);
            }
        }
    }

    /**
     * Keeps only rows whose send_to_driver is "Y" in any case, one per line as "qual - number",
     * with weight and pieces added when present. For example, qual "PO", number "123", weight
     * 10.50 and 3 pieces give "PO - 123, Weight = 10.50, Pieces = 3". An empty list gives "".
     */
    private String formatRefNos(List<TableRow> listRefNos) {
        String referenceNumberString = "";

        for (int i = 0; i < listRefNos.size(); i++) {
            TableRow rowRefNumber = listRefNos.get(i);
            if (rowRefNumber.getString("send_to_driver", "").equalsIgnoreCase("Y")) {
                if (!referenceNumberString.isEmpty()) referenceNumberString = referenceNumberString + "\n";
                referenceNumberString = referenceNumberString + rowRefNumber.getString("reference_qual", "") + " - " +
                        rowRefNumber.getString("reference_number", "");
                BigDecimal weight = rowRefNumber.getDecimal("weight", null);
                // toPlainString avoids exponent form, so a weight of 1E+3 prints as "1000".
                if (weight != null) referenceNumberString = referenceNumberString + ", Weight = " + weight.toPlainString();
                // -1 is the "absent" default, so a row that truly holds -1 pieces also prints no
                // pieces.
                int pieces = rowRefNumber.getInt("pieces", -1);
                if (pieces != -1) referenceNumberString = referenceNumberString + ", Pieces = " + String.valueOf(pieces);
            }
        }
        return referenceNumberString;
    }

    /**
     * Keeps only notes whose comment_type is exactly "DC" or "HC" and separates them with a blank
     * line, so notes "A" and "B" give "A\n\nB". No matching note gives "".
     */
    private String formatNotes(List<TableRow> listNotes) {
        String dispatchComments = "";
        for (int i = 0; i < listNotes.size(); i++) {
            if (listNotes.get(i).getString("comment_type", "").equals("DC") || listNotes.get(i).getString("comment_type", "").equals("HC")) {
                if (!dispatchComments.isEmpty()) dispatchComments = dispatchComments + "\n\n";
                dispatchComments = dispatchComments + listNotes.get(i).getString("comments", "");
            }
        }
        return dispatchComments;
    }

}
