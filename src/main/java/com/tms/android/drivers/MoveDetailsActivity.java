/*
 * Shows one movement in a two-page pager: page 0 details a single stop and page 1 lists all stops.
 * onCreate reads the movement and the isCurrent, isPreassignment and calledFromMyLoads flags from
 * the launching intent. The pager adapter then creates the pages, and NextStopFragment reads the
 * movement and flags back through its host activity to pick a stop, fill its views and wire its
 * buttons. Position updates, the distance to the stop, stop notes and reference numbers each run
 * in an AsyncTask and post their results back to views. The activity is registered on the shared
 * event bus only between onResume and onPause.
 */
package com.tms.android.drivers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;
import com.tms.android.mc.RouteListActivity;
import com.tms.android.parsers.ReferenceNumberParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The event bus, shouldCheckActivty and the base menu handling come from LmeDriverActivity.
 */
public class MoveDetailsActivity extends LmeDriverActivity {
    /**
     * This is the request code the fragment passes to startActivityForResult when it opens
     * signature capture.
     */
    static final int SIGNATURE_REQUEST = 1;

    /**
     * This is the movement being shown. It is set only from the "data" extra in onCreate, and the
     * fragment reads it through getMove().
     */
    RowMovement move;

    NextStopFragment stopFragment;
    StopsListFragment stopsListFragment;
    /**
     * The flags are boxed Booleans filled from intent extras with defaults. Reading them in an if
     * statement unboxes them.
     */
    Boolean calledFromMyLoads;
    Boolean mIsCurrent;
    Boolean mIsPreassignment;

    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Overrides the parent's accessor with the adapter created in onCreate. It returns null if
     * called before onCreate.
     */
    @Override
    public SectionsPagerAdapter getPagerAdapter() {
        return mSectionsPagerAdapter;
    }

    /**
     * Maps a page position to the fragment that getItem created for it. getPageTitle reads entry 1
     * to add the stop count, and until getItem has run for a position its entry is absent.
     */
    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    ViewPager viewPager;

    /**
     * Reads the intent, builds the pager and sets the title. The fragments are created later by
     * the pager and read move through getMove(), so move must be set here first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_view_pager_no_progress);

        // The movement arrives as a Serializable under "data". If that extra is absent, move keeps
        // its field default.
        if (getIntent().hasExtra("data")) {
            move = (RowMovement)getIntent().getSerializableExtra("data");
        }
        calledFromMyLoads = getIntent().getBooleanExtra("calledFromMyLoads", false);
        // Both flags default to true when the extra is missing. setupDisplay tests mIsCurrent
        // before mIsPreassignment, so mIsPreassignment matters only when isCurrent is false.
        mIsCurrent = getIntent().getBooleanExtra("isCurrent", true);
        mIsPreassignment = getIntent().getBooleanExtra("isPreassignment", true);

        // Create the adapter that will return a fragment for each of the sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Setting the adapter lets the pager ask for pages 0 and 1 through
        // SectionsPagerAdapter.getItem.
        viewPager.setAdapter(mSectionsPagerAdapter);

        // Example: id 123 with manifest_id 45 gives "Move 123 / 45". With an empty or missing
        // manifest_id the title is just "Move 123".
        String title = "Move " + move.getString("id");
        if (!Util.isEmptyString(move.getString("manifest_id", ""))) {
            title += " / " + move.getString("manifest_id", "");
        }
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers while the activity is in the foreground so that busEvent receives posted
        // Integer events only then.
        LmeDriverActivity.getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Otto throws when asked to unregister an object that is not registered. The catch logs
        // that instead of letting it escape onPause.
        try {
            LmeDriverActivity.getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    /**
     * Otto delivers every Integer posted on the bus here. A value of 0 combined with a true
     * shouldCheckActivty() opens DriverWarningActivity and closes this screen, and any other value
     * is ignored.
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        if (activityType == 0 && shouldCheckActivty()) {
            startActivity(new Intent(getApplicationContext(), DriverWarningActivity.class));
            finish();
        }
    }

    public RowMovement getMove() {
        return move;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent's items are added first, and the wires item is inflated after them.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.wires, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the wire search screen with the whole movement passed under "move". Any other item
        // goes to the parent's handler.
        if (item.getItemId() == R.id.menu_wires) {
            // The movement's wires, their total, and Add linked to this movement.
            startActivity(new Intent(getApplicationContext(), WireSearchActivity.class).putExtra("move", move));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new task object is created on each call because an AsyncTask instance can be executed only
     * once.
     */
    private void sendCarrierPositionUpdate(PositionTrackerService tracker, String xmlRemark) {
        new SendCarrierPositionTask().execute(tracker, xmlRemark);
    }

    private void sendDriverPositionUpdate(PositionTrackerService tracker) {
        new SendDriverPositionTask().execute(tracker);
    }

    /**
     * Sends a driver position in the background and reports the outcome in a toast. The tracker is
     * kept in a field so that onPostExecute can stop GPS once the send has finished.
     */
    class SendDriverPositionTask extends AsyncTask<Object, Void, Boolean[]> {
        PositionTrackerService tracker;

        protected Boolean[] doInBackground(Object... params) {
            tracker = (PositionTrackerService)params[0];
            // The result array is read as follows: [0] is whether the send succeeded, and when [0]
            // is false, [1] chooses between the resend-later message and the fatal message.
            return tracker.sendDriverPositionUpdate();
        }

        protected void onPostExecute(Boolean[] results) {
            if (results != null) {
                Log.d(Util.getTag(getApplicationContext()), "Results: [0]=" + results[0] + ", [1]=" + results[1]);
            }

            if (tracker != null) {
                // GPS is stopped whether the send succeeded or not, as long as doInBackground got
                // as far as storing the tracker.
                tracker.stopUsingGPS();
            }

            // A null array or a null [0] falls through to the fatal message, the same as a failure
            // with [1] false.
            if (results != null && results[0] != null) {
                if (results[0] == false) {
                    if (results[1] == true) {
                        // Failed but save update and schedule a resend
                        Toast.makeText(MoveDetailsActivity.this, "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
                    } else {
                        // Failed but do not schedule the update for resend.
                        Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MoveDetailsActivity.this, "Position update sent successfully.", Toast.LENGTH_LONG).show();

                    // A successful send also starts AttemptResendService.
                    Intent service = new Intent(getApplicationContext(), AttemptResendService.class);
                    startService(service);
                }
            } else {
                // Failed but do not schedule the update for resend.
                Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a carrier position together with the remark XML and reads the result array the same
     * way as SendDriverPositionTask. It does not stop GPS itself; the dialog handler calls
     * stopUsingGPS right after queuing this task.
     */
    class SendCarrierPositionTask extends AsyncTask<Object, Void, Boolean[]> {

        protected Boolean[] doInBackground(Object... params) {
            PositionTrackerService tracker = (PositionTrackerService)params[0];
            String xmlRemark = (String)params[1];
            return tracker.sendCarrierPositionUpdate(xmlRemark);
        }

        protected void onPostExecute(Boolean[] results) {
            if (results != null && results[0] != null) {
                if (results[0] == false) {
                    if (results[1] == true) {
                        // Failed but save update and schedule a resend
                        Toast.makeText(MoveDetailsActivity.this, "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
                    } else {
                        // Failed but do not schedule the update for resend.
                        Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MoveDetailsActivity.this, "Position update sent successfully.", Toast.LENGTH_LONG).show();

                    Intent service = new Intent(getApplicationContext(), AttemptResendService.class);
                    startService(service);
                }
            } else {
                // Failed but do not schedule the update for resend.
                Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Listener for the address blocks that will let the user launch the map
     */
    private class AddressClickListener implements View.OnClickListener {
        /**
         * Each listener holds its own stop, so the address and city/state/zip views each get an
         * instance bound to the stop shown.
         */
        RowStop stop;

        AddressClickListener(RowStop stop) {
            this.stop = stop;
        }

        @Override
        public void onClick(View v) {
            try {
                // Example: latitude 41.5 and longitude -87.6 give "geo:0,0?q=41.5,-87.6". If no
                // installed app handles the intent, startActivity throws, and the catch shows a
                // short toast.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + stop.getString("latitude") + "," + stop.getString("longitude")));
                startActivity(intent);
            } catch (Exception ex) {
                Log.d(Util.getTag(getApplicationContext()), ex.getMessage());
                Toast.makeText(MoveDetailsActivity.this, "Unable to show map position.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
         * position yet. Each call stores the new fragment in the activity's field for that page
         * and in fragmentHashMap.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // Only positions 0 and 1 create a fragment, which matches getCount; any other position
            // would return null.
            switch (position) {
                case 0:
                    fragment = new NextStopFragment();
                    stopFragment = (NextStopFragment)fragment;
                    fragmentHashMap.put(position, fragment);
                    break;
                case 1:
                    fragment = new StopsListFragment();
                    stopsListFragment = (StopsListFragment)fragment;
                    fragmentHashMap.put(position, fragment);
            }
            return fragment;
        }

        /**
         * This count must stay in step with the cases in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 pages
            return 2;
        }

        /**
         * Page 0 is titled by mIsCurrent and keeps the string's own case. Page 1 is upper-cased in
         * the default locale and gets a count once its fragment and that fragment's adapter exist.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String result = null;
            switch (position) {
                case 0:
                    if (mIsCurrent) {
                        result = getString(R.string.next_stop);
                    } else {
                        result = getString(R.string.this_stop);
                    }
                    break;
                case 1:
                    result = getString(R.string.all_stops);
                    result = result.toUpperCase(l);
                    StopsListFragment sFrag = (StopsListFragment) fragmentHashMap.get(position);

                    if (sFrag != null) {
                        if (sFrag.getStopAdapter() != null) {
                            // The number shown is the adapter's count minus one. Example: an
                            // adapter count of 5 turns the title into "ALL_STOPS_TEXT (4)", where
                            // the first part is the upper-cased string resource.
                            result += " (" + (sFrag.getStopAdapter().getCount() - 1) + ")";
                        }
                    }
                    break;
            }
            return result;
        }
    }


    /**
     * The class is static so that the framework can recreate it without an outer instance. It
     * reads the movement and flags by casting getActivity() to MoveDetailsActivity, so it works
     * only when hosted by that activity.
     */
    public static class NextStopFragment extends Fragment {
        // GPS Location Button
        @InjectView(R.id.btnPositionUpdate)
        Button btnPositionUpdate;
        // Route Request Button
        @InjectView(R.id.btnRequestRoute)
        Button btnRequestRoute;
        // Capture Image button
        @InjectView(R.id.btnCaptureImage)
        Button btnCaptureImage;
        // Capture Signature Button
        @InjectView(R.id.btnCaptureSignature)
        Button btnCaptureSignature;
        @InjectView(R.id.tvTrailerTemps)
        TextView tvTrailerTemps;
        @InjectView(R.id.tvDistanceToStop)
        TextView tvDistanceToStop;
        @InjectView(R.id.tvMoveDistance) TextView tvMoveDistance;
        @InjectView(R.id.tvOrderId) TextView tvOrderId;
        @InjectView(R.id.tvStopName) TextView tvStopName;
        @InjectView(R.id.tvStopAddress) TextView tvStopAddress;
        @InjectView(R.id.tvStopCSZ) TextView tvStopCSZ;
        @InjectView(R.id.tvStopPhone) TextView tvStopPhone;
        @InjectView(R.id.tvStopStatus) TextView tvStopStatus;
        @InjectView(R.id.tvStopSchedArrivalEarly) TextView tvStopSchedArrivalEarly;
        @InjectView(R.id.tvStopSchedArrivalLate) TextView tvStopSchedArrivalLate;
        @InjectView(R.id.tvStopActArrival) TextView tvStopActArrival;
        @InjectView(R.id.tvStopActDepart) TextView tvStopActDepart;
        @InjectView(R.id.tvStopDriverLoad) TextView tvStopDriverLoad;
        @InjectView(R.id.tvStopWeightPiecesPallets) TextView tvStopWeightPiecesPallets;
        @InjectView(R.id.tvDirections) TextView tvDirections;
        @InjectView(R.id.tvLoadingInstructions) TextView tvLoadingInstructions;
        @InjectView(R.id.tvUnloadingInstructions) TextView tvUnloadingInstructions;
        @InjectView(R.id.tvCommodity) TextView tvCommodity;
        @InjectView(R.id.tvCurStopBol) TextView tvCurStopBol;
        @InjectView(R.id.tvCurStopConsRefNo) TextView tvCurStopConsRefNo;
        @InjectView(R.id.tvStopNotesAll) TextView tvStopNotesAll;
        @InjectView(R.id.tvRefNumbersAll) TextView tvRefNumbersAll;

        /**
         * This is the stop chosen by setupDisplay. The click listeners and the notes and
         * reference-number tasks read it later.
         */
        RowStop stop;
        /**
         * This is the container of all stop details. It stays GONE until setupDisplay finds a
         * stop.
         */
        RelativeLayout layout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is hidden before anything is filled in, so the page stays blank when no
            // stop can be chosen.
            View rootView = inflater.inflate(R.layout.fragment_next_stop, container, false);
            layout = (RelativeLayout)rootView.findViewById(R.id.nextStopLayout);
            layout.setVisibility(View.GONE);

            // The fields must be bound before setupDisplay runs, because setupDisplay writes to
            // them straight away.
            ButterKnife.inject(this, rootView);
            setupDisplay();

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Resetting nulls the bound views. GetDistanceToStopTask checks tvDistanceToStop for
            // null for this reason, in case it finishes after the view is gone.
            ButterKnife.reset(this);
        }

        /**
         * Chooses a stop from the host's flags and then fills the stop, movement and order views
         * and wires the buttons. With isCurrent set it uses the next uncleared stop, or the
         * destination stop when none is left. With isPreassignment set it uses the origin stop.
         * Otherwise it uses the origin when the movement status is "A" and the destination for any
         * other status.
         */
        public void setupDisplay() {
            final MoveDetailsActivity activity = (MoveDetailsActivity)getActivity();

            // **************** BUILD VIEW FOR STOP INFO ********************

            if (activity.mIsCurrent) {
                // Display the next uncleared stop if there is one
                stop = activity.getMove().getNextUnclearedStop();
                if (stop == null) {
                    // Must be at the end of the load, grab the last stop instead
                    stop = ((MoveDetailsActivity)getActivity()).getMove().getDestinationStop();
                }
            } else if (activity.mIsPreassignment) {
                // Preassignment - get the first stop in the list
                stop = activity.getMove().getOriginStop();
            }else {
                // This branch runs only when both isCurrent and isPreassignment were passed as
                // false.
                if (((MoveDetailsActivity)getActivity()).getMove().getString("status").equals("A")) {
                    stop = ((MoveDetailsActivity) getActivity()).getMove().getOriginStop();
                } else {
                    stop = ((MoveDetailsActivity) getActivity()).getMove().getDestinationStop();
                }
            }

            // With no stop, only a toast is shown. The layout stays hidden and no listener or task
            // is set up.
            if (stop == null) {
                Toast.makeText(getActivity(), "No uncleared stops information is available.", Toast.LENGTH_LONG).show();
            } else {
                layout.setVisibility(View.VISIBLE);
                tvOrderId.setText("Order ID: " + stop.get("order_id"));
                tvStopName.setText(stop.get("location_name"));
                tvStopAddress.setText(stop.getAddr1());
                tvStopCSZ.setText(stop.getCityStateZip());
                // A missing contact_name shows as "Contact", giving text such as "Contact - "
                // followed by the phone value.
                tvStopPhone.setText(stop.getString("contact_name", "Contact") + " - " + stop.getString("phone"));
                tvStopStatus.setText("Status: " + stop.getStatusDescr());

                tvStopSchedArrivalEarly.setText("Scheduled arrival: " + stop.getDateTimeAsString("sched_arrive_early"));
                // The leading spaces push "to" to the right so the late time sits under the early
                // time on the line above.
                tvStopSchedArrivalLate.setText("                             to " + stop.getDateTimeAsString("sched_arrive_late"));

                tvStopActArrival.setText("Actual arrival: " + stop.getDateTimeAsString("actual_arrival"));
                tvStopActDepart.setText("Actual departure: " + stop.getDateTimeAsString("actual_departure"));
                tvStopDriverLoad.setText("Driver load: " + stop.getString("__loadUnloadDescr"));

                // Example: weight 1200, cases 10 and pallets_picked_up 2 give "Weight: 1200lb
                // Cases: 10  Pallets: 2".
                StringBuilder weightPieces = new StringBuilder("Weight: ");
                weightPieces.append(stop.getDecimal("weight")).append("lb");
                weightPieces.append("  Cases: ").append(stop.getInt("cases"));
                weightPieces.append("  Pallets: ").append(stop.getInt("pallets_picked_up"));
                tvStopWeightPiecesPallets.setText(weightPieces.toString());

                // The call listener is attached only when the stop has a "phone" key. ACTION_CALL
                // dials directly and needs the CALL_PHONE permission.
                if (stop.containsKey("phone")) {
                    tvStopPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + stop.getString("phone"))));
                        }
                    });
                }

                // Let the address fields launch the map
                tvStopAddress.setOnClickListener(activity.new AddressClickListener(stop));
                // Two separate listener instances are created, both bound to the same stop.
                tvStopCSZ.setOnClickListener(activity.new AddressClickListener(stop));

                // A stop whose status is "D" hides the distance line. Any other status shows a
                // placeholder and starts a background lookup that replaces it.
                if ("D".equals(stop.getString("status"))) {
                    tvDistanceToStop.setVisibility(View.GONE);
                } else {

                    tvDistanceToStop.setText("Distance to stop: CALCULATING...");

                    GetDistanceToStopTask task = new GetDistanceToStopTask();
                    task.execute(stop.getString("id"));
                }

                // ********** END STOP INFO BUILDER

                // **************** BUILD VIEW FOR MOVE INFO ********************
                RowMovement move = ((MoveDetailsActivity)getActivity()).getMove();

                tvMoveDistance.setText("Move distance: " + move.getString("move_distance"));
                // ********** END MOVE INFO BUILDER

                // **************** BUILD VIEW FOR ORDER INFORMATION ********************
                tvDirections.setText(stop.getString("__directions"));
                tvLoadingInstructions.setText(stop.getString("__loadingInstructions"));
                tvUnloadingInstructions.setText(stop.getString("__unloadingInstructions"));
                RowOrders order;

                // When isCurrent is set, the order is the movement order whose id matches the
                // stop's order_id. Otherwise it is the movement's first order, or null when there
                // are no orders.
                if (activity.mIsCurrent) {

                    // Check if stop is tied to an order, if so, draw details below the stop

                    order = getOrderForStop();

                } else {
                    if (move.getOrders() == null || move.getOrders().size() < 1) {
                        order = null;
                    } else {
                        order = move.getOrders().get(0);
                    }
                }
                // The notes and reference-number tasks start only when an order was found. Without
                // an order those views keep their layout text, and the four order lines show their
                // labels with no values.
                if (order != null) {
                    // **************** BUILD VIEW FOR CURRENT STOP ********************

                    tvCommodity.setText("Commodity: " + order.getString("commodity"));
                    tvTrailerTemps.setText("Trailer temp: " + order.getDecimal("temperature_min") + " to " + order.getDecimal("temperature_max"));
                    tvCurStopBol.setText("Bill of Lading: " + order.getString("blnum"));
                    tvCurStopConsRefNo.setText("Consignee Ref #: " + order.getString("consignee_refno"));

                    // Both tasks read the field stop, which is already set at this point.
                    new DispatchCommentTask().execute(); 
                    new ReferenceNumberTask().execute();

                    // ********** END CURRENT STOP BUILDER

                } else {
                    tvCommodity.setText("Commodity: ");
                    tvTrailerTemps.setText("Trailer temp: ");
                    tvCurStopBol.setText("Bill of Lading: ");
                    tvCurStopConsRefNo.setText("Consignee Ref #: ");
                }

                // Position update and route request apply only to the current movement. For any
                // other movement both buttons are hidden.
                if (activity.mIsCurrent) {
                    // Read meta to determine position list the current user can see
                    if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
                        btnPositionUpdate.setVisibility(View.GONE);
                    } else {
                        btnPositionUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new EditText is made on each click and is used only as the
                                // remarks field of the type "R" dialog.
                                final EditText input = new EditText(activity);
                                // Web user type "D" sends a position straight away, type "R" first
                                // asks for a remark, and any other type makes the click do
                                // nothing.
                                if ("D".equals(RowUsers.getCurrentUser().getWebUserType())) {
                                    PositionTrackerService tracker = new PositionTrackerService(getActivity());
                                    // When no location source is available, the tracker's settings
                                    // alert is shown instead of sending.
                                    if (tracker.canGetLocation()) {
                                        activity.sendDriverPositionUpdate(tracker);
                                    } else {
                                        tracker.showSettingsAlert();
                                    }
                                } else if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Update Position")
                                            .setMessage("Remarks:")
                                            .setView(input)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Editable value = input.getText();
                                                    final PositionTrackerService tracker = new PositionTrackerService(getActivity());
                                                    if (tracker.canGetLocation()) {
                                                        if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                                                            // The result is a single self-closing element, for
                                                            // example <callin movement_id="..." order_id="..."
                                                            // call_date_time="..." remark="..." />, passed as
                                                            // the remark argument to the carrier update.
                                                            StringBuilder xml = new StringBuilder("<callin ");
                                                            xml.append("movement_id=\"").append(activity.getMove().getString("id")).append("\" ");
                                                            xml.append("order_id=\"").append(activity.getMove().getFirstOrderId()).append("\" ");
                                                            xml.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(new Date())).append("\" ");

                                                            // Escape the user's remark so it stays inside the attribute
                                                            String remark = String.valueOf(value)
                                                                    .replace("&", "&amp;")
                                                                    .replace("<", "&lt;")
                                                                    .replace(">", "&gt;")
                                                                    .replace("\"", "&quot;");
                                                            // The & replacement runs first so the entities added
                                                            // by the later replacements are not escaped again.
                                                            // Example: Dock <5" & x becomes Dock &lt;5&quot;
                                                            // &amp; x.
                                                            xml.append("remark=\"").append(remark).append("\" ");

                                                            xml.append("/>");

                                                            activity.sendCarrierPositionUpdate(tracker, xml.toString());
                                                        }
                                                        // GPS is stopped for this tracker on the UI thread
                                                        // once the task has been queued.
                                                        tracker.stopUsingGPS();

                                                    } else {
                                                        tracker.showSettingsAlert();
                                                    }
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Canceled.
                                        }
                                    }).show();
                                }
                            }
                        });
                    }

                    btnRequestRoute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The route list is opened with only the movement id, under "moveId".
                            Intent currentMove = new Intent(getActivity().getApplicationContext(), RouteListActivity.class);
                            currentMove.putExtra("moveId", ((MoveDetailsActivity)getActivity()).getMove().getString("id"));
                            startActivity(currentMove);
                        }
                    });
                } else {
                    btnPositionUpdate.setVisibility(View.GONE);
                    btnRequestRoute.setVisibility(View.GONE);
                }



                // The image button is hidden only when META is loaded and denies imaging for
                // "orders". With META null the listener is attached.
                if (order != null) {
                    // Enable buttons only when order is present (otherwise there is nothing to attach images/signatures to)
                    if (ContextWrapper.META != null && !ContextWrapper.META.hasImagingPerms("orders")) {
                        btnCaptureImage.setVisibility(View.GONE);
                    } else {
                        // order is assigned in more than one branch, so it is not effectively
                        // final. The anonymous listener therefore captures this final copy.
                        final RowOrders orders = order;
                        btnCaptureImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent currentMove = new Intent(getActivity().getApplicationContext(), CreateImageActivity.class);
                                // The image screen receives type "O" and the order id.
                                currentMove.putExtra("type", "O");
                                currentMove.putExtra("id", orders.getString("id"));
                                startActivity(currentMove);
                            }
                        });
                    }
                    final RowOrders orders = order;
                    btnCaptureSignature.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent currentMove = new Intent(getActivity().getApplicationContext(), SignatureCaptureActivity.class);
                            currentMove.putExtra("move", ((MoveDetailsActivity)getActivity()).getMove());
                            currentMove.putExtra("orderId", orders.getString("id"));
                            // Calling startActivityForResult on the fragment routes the result to
                            // this fragment's onActivityResult rather than only the activity's.
                            startActivityForResult(currentMove,SIGNATURE_REQUEST);
                        }
                    });
                } else {
                    btnCaptureImage.setVisibility(View.GONE);
                    btnCaptureSignature.setVisibility(View.GONE);
                }
            }
        }



        /**
         * Reads the device location in the background and asks the server for the distance to the
         * given stop id. The outcome is shown in tvDistanceToStop, and any failure ends as null,
         * which displays as unavailable.
         */
        class GetDistanceToStopTask extends AsyncTask<String, Void, String> {
            String latitude;
            String longitude;

            @Override
            protected String doInBackground(String... stopId) {
                String distance = null;

                try {
                    HttpRequest request;

                    PositionTrackerService tracker = new PositionTrackerService(getActivity());

                    Location location = tracker.getLocation();
                    // GPS is released right after one reading, whether or not a location was
                    // obtained.
                    tracker.stopUsingGPS();

                    // A null location, or a latitude of exactly 0, is treated as no fix, so no
                    // request is sent and the result stays null.
                    if (location != null && location.getLatitude() != 0) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("latitude", latitude);
                        params.put("longitude", longitude);
                        params.put("stopId", stopId[0]);

                        request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mileage/distanceToNext", params);

                        // Only a non-empty body with a status code below 204 is used. Any other
                        // response, or any exception, leaves distance null.
                        if (!request.isBodyEmpty() && request.code() < 204) {
                            distance = request.body();
                        }
                    }
                } catch (Exception ex) {
                    Log.d(Util.getTag(), "Could not get distance for current stop.");
                }

                return distance;
            }

            @Override
            protected void onPostExecute(String distance) {
                if (!Util.isEmptyString(distance) && tvDistanceToStop != null) {
                    // Example: a body of "12" is shown as "Distance to stop: 12.0". A null or
                    // empty result shows the unavailable text.
                    tvDistanceToStop.setText("Distance to stop: " + distance + ".0");
                } else if (tvDistanceToStop != null) {
                    tvDistanceToStop.setText("Distance to stop: *** UNAVAILABLE ***");
                }
            }
        }


        // Dispatch Comments background task
        class DispatchCommentTask extends AsyncTask<Void, Void, String> {
            /**
             * The notes are taken from the stop's "stopNotes" child rows when present and fetched
             * from the server otherwise.
             */
            List<TableRow> listNotes    = new ArrayList<TableRow>();
            boolean isNecessaryToHitApi = true;
            /**
             * onPreExecute runs on the UI thread. With cached notes the text is set at once and
             * the network path is switched off, so onPostExecute leaves the view alone.
             */
            protected void onPreExecute() {
                if (stop.getChildRows().containsKey("stopNotes")) {
                    listNotes = (ArrayList<TableRow>)stop.getChildRows().get("stopNotes");
                    tvStopNotesAll.setText(formatNotes(listNotes));
                    isNecessaryToHitApi = false;
                }
            }
            protected String doInBackground(Void...parms) {
                if (isNecessaryToHitApi){
                    if (stop.getChildRows().containsKey("stopNotes")) {
                        listNotes = (ArrayList<TableRow>) stop.getChildRows().get("stopNotes");
                    } else {
                        String stopId;
                        try {
                            // The id is URL-encoded because it becomes a path segment; for
                            // example, "A B" becomes "A+B".
                            stopId = URLEncoder.encode(stop.getString("id"), "UTF-8");
                        } catch (Exception ex) {
                            /* Fall back to the raw ID if encoding fails. */
                            stopId = stop.getString("id");
                        }

                        try {
                            HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + stopId + "/stopNotes", null);

                            // An empty body leaves listNotes as the empty list, which formats to
                            // "".
                            if (!request.isBodyEmpty()) {
                                StopNoteParser parser = new StopNoteParser();
                                listNotes = parser.parseDataSet(request.body());
                            }
                        } catch (HttpRequest.HttpRequestException ex) {
                            Log.e(Util.getTag(), "Unable to get dispatch comments", ex);
                            // On an HTTP failure it returns "", which onPostExecute skips, so the
                            // view keeps whatever text it had.
                            return "";
                        }
                    }
                }
            return formatNotes(listNotes);
			}            
			protected void onPostExecute(String dispatchComment) {
                if (isNecessaryToHitApi){
                    // Only a non-empty result replaces the text, so no matching notes leave the
                    // view unchanged.
                    if (dispatchComment != null && !Util.isEmptyString(dispatchComment)) {
                        tvStopNotesAll.setText(dispatchComment);
                    }
                }   
			}
        }
        
        /**
         * Keeps only rows whose comment_type is "DC" or "HC", in list order, and joins their
         * comments with a blank line between them. Example: DC "Gate 4", then XX "x", then HC
         * "Call ahead" gives "Gate 4\n\nCall ahead". An empty list gives "".
         */
        private String formatNotes(List<TableRow> listNotes) {
			String dispatchComments = "";
			
			for (int i=0; i < listNotes.size(); i++)
            {
            	if (listNotes.get(i).getString("comment_type", "").equals("DC")
            			|| listNotes.get(i).getString("comment_type", "").equals("HC"))
            	{
            		if (!dispatchComments.isEmpty()) {
            			dispatchComments += "\n\n";
            		}
            		dispatchComments += listNotes.get(i).getString("comments", "");
            	}
            }	
			
			return dispatchComments;
		}
        
        // Reference Numbers background task
        class ReferenceNumberTask extends AsyncTask<Void, Void, String> {
            List<TableRow> listRefNos   = new ArrayList<TableRow>();
            boolean isNecessaryToHitApi = true;

            /**
             * This mirrors DispatchCommentTask. Cached "referenceNumbers" rows are shown at once
             * and skip the request, and otherwise /stops/{id}/referenceNumbers is fetched and
             * parsed in the background.
             */
            protected void onPreExecute() {
                if (stop.getChildRows().containsKey("referenceNumbers")) {
                    listRefNos = (ArrayList<TableRow>)stop.getChildRows().get("referenceNumbers");
                    tvRefNumbersAll.setText(formatRefNos(listRefNos));
                    isNecessaryToHitApi = false;
                }
            }
            protected String doInBackground(Void...params) {
                if (isNecessaryToHitApi){
                    if (stop.getChildRows().containsKey("referenceNumbers")) {
                        listRefNos = (ArrayList<TableRow>)stop.getChildRows().get("referenceNumbers");
                    } else {
                        String stopId;
                        try {
                            stopId = URLEncoder.encode(stop.getString("id"), "UTF-8");
                        } catch (Exception ex) {
                            /* Fall back to the raw ID if encoding fails. */
                            stopId = stop.getString("id");
                        }

                        try {
                            HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + stopId + "/referenceNumbers", null);

                            if (!request.isBodyEmpty()) {
                                ReferenceNumberParser parser = new ReferenceNumberParser();
                                listRefNos = parser.parseDataSet(request.body());
                            }
                        } catch (HttpRequest.HttpRequestException ex) {
                            Log.e(Util.getTag(), "Unable to get reference numbers", ex);
                            // On an HTTP failure it returns "", which onPostExecute ignores.
                            return "";
                        }
                    }
                }
                return formatRefNos(listRefNos);
            }
            protected void onPostExecute(String referenceNumbers) {
                if (isNecessaryToHitApi){
                    if (referenceNumbers != null && !Util.isEmptyString(referenceNumbers)) {
                        tvRefNumbersAll.setText(referenceNumbers);
                    }
                }
            }
        }

        /**
         * Only rows whose send_to_driver is "Y" in any case are included, one line each, joined by
         * single newlines. Example: qualifier "PO", number "778", weight 150 and pieces 3 give "PO
         * - 778, Weight = 150, Pieces = 3".
         */
        private String formatRefNos(List<TableRow> listRefNos) {
            String referenceNumberString = "";
            for (int n = 0; n < listRefNos.size(); n++) {
                TableRow rowRefNumber = listRefNos.get(n);
                if (rowRefNumber.getString("send_to_driver", "").equalsIgnoreCase("Y")) {
                    if (!referenceNumberString.isEmpty()) {
                        referenceNumberString += "\n";
                    }
                    referenceNumberString += rowRefNumber.getString("reference_qual", "") + " - " +
                            rowRefNumber.getString("reference_number", "");
                    BigDecimal weight = rowRefNumber.getDecimal("weight", null);
                    if (weight != null) {
                        // toPlainString prints the weight without an exponent, so a value such as
                        // 1E+3 shows as 1000.
                        referenceNumberString += ", Weight = " + weight.toPlainString();
                    }
                    // -1 is the default for a missing value, so a stored pieces value of -1 is
                    // omitted in the same way as an absent one.
                    int pieces = rowRefNumber.getInt("pieces", -1);
                    if (pieces != -1) {
                        referenceNumberString += ", Pieces = " + String.valueOf(pieces);
                    }
                }
            }

            return referenceNumberString;
        }

        /**
         * Returns the first movement order whose id equals the stop's order_id. It returns null
         * when the stop's order_id is empty or no order matches.
         */
        private RowOrders getOrderForStop() {
            if (!Util.isEmptyString(stop.getString("order_id"))) {
                RowMovement move = ((MoveDetailsActivity)getActivity()).getMove();
                for (RowOrders order : move.getOrders()) {
                    if (stop.getString("order_id").equals(order.getString("id"))) {
                        return order;
                    }
                }
            }

            return null;
        }
    }
}
