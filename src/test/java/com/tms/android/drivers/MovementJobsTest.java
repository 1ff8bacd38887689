/*
 * Drives the driver's load screens end to end against the test server: the My Loads list and its
 * filter, move and stop details, position updates with their resend queue, route, image and
 * signature capture, the driving warning and the wires screen. Screens are built through start,
 * which records every controller so pauseScreens can pause them after each test. Static helpers
 * read list rows and text views and tap rows, returning the intent each tap started, so every test
 * follows the list-to-details chain a user takes. GPS fixes are fed through Robolectric's shadow
 * location manager.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.mc.RouteListActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovementJobsTest extends ServerTestCase {
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used to place dates relative to now; for
     * example, now minus 20 * DAY is twenty days back.
     */
    static final long DAY = 86400000L;
    /**
     * Every controller made by start, in start order; index 0 is the first screen a test opened,
     * which the tracker tests pause or remove by index.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen with its caller's intent; paused after the test, as the bus is static. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the screen is resumed with its views and
        // listeners in place before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void pauseScreens() {
        // A controller that a test has already removed from the list is not paused again here.
        for (ActivityController<?> controller : started) {
            controller.pause();
        }
    }

    void signInAs(String user, String password) {
        // Consumes the activity that sign-in started next, so later getNextStartedActivity calls
        // do not return it.
        shadowOf(signIn(user, password)).getNextStartedActivity();
    }

    static ShadowLocationManager gps() {
        // Shadow of the application's LocationManager; tests either set a last known GPS fix
        // before opening a move or simulate a fix to reach registered listeners.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE));
    }

    static Location fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Speed is in metres per second, as Location.setSpeed takes it; for example, 20f is about
        // 45 mph.
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static ListView loadedList(Activity list) {
        ListView lv = list.findViewById(R.id.listView);
        // The list gets its adapter only after loading, so the test waits for the adapter instead
        // of asserting it.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    static String ids(ListView lv) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ids.append(((RowMovement) lv.getAdapter().getItem(i)).getString("id")).append(' ');
        }
        // Ids are joined with spaces: rows 1001, 1002 and 1003 give "1001 1002 1003". The trim
        // drops the trailing space, and an empty list gives "".
        return ids.toString().trim();
    }

    static Intent tap(Activity screen, ListView lv, int position) {
        shadowOf(lv).performItemClick(position);
        // Peeks first so the wait does not consume the intent; the get that follows removes it, so
        // the next tap's intent is the one returned.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View row(ListView lv, int position, int id) {
        // Builds a fresh row with no convertView, so it reflects the item as it is now and not a
        // recycled view.
        return lv.getAdapter().getView(position, null, lv).findViewById(id);
    }

    static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position, id)).getText().toString();
    }

    static String text(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with '|': two views reading "A" and "B" give "A|B". Each id must
            // name a TextView on the screen, or the cast fails.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) screen.findViewById(id)).getText());
        }
        return texts.toString();
    }

    MoveDetailsActivity openMove(int position) {
        // The list starts with no caller intent; the tapped row's intent then opens the details
        // screen as a user's tap would.
        DriverMyLoadsListActivity list = start(DriverMyLoadsListActivity.class, null);
        return start(MoveDetailsActivity.class, tap(list, loadedList(list), position));
    }

    @Test
    public void myLoadsListsTheDefaultRangeAndOpensTheTappedMove() {
        signInAs("jdriver", "driver1");
        DriverMyLoadsListActivity list = start(DriverMyLoadsListActivity.class, null);
        ListView lv = loadedList(list);

        // three days back, any load, no end: the empty past move 1003 and the future 1002, not 1004
        assertEquals("1001 1002 1003", ids(lv));
        assertEquals(Color.YELLOW, ((ColorDrawable) row(lv, 0, R.id.listRow).getBackground()).getColor());
        // Row 0's order, origin and loaded distance, joined by spaces.
        assertEquals("2001 Dallas, TX 75201 240 MI", rowText(lv, 0, R.id.orderId) + " " + rowText(lv, 0, R.id.origin)
                + " " + rowText(lv, 0, R.id.loadedDistance));
        // past: grey, with the actual arrival (06:10) instead of the scheduled one (06:00)
        assertEquals(0xFFD3D3D3, ((ColorDrawable) row(lv, 2, R.id.listRow).getBackground()).getColor());
        assertTrue(rowText(lv, 2, R.id.scheduledArrival).endsWith("06:10AM"));
        assertEquals("Empty", rowText(lv, 2, R.id.loadedLabel));
        // a recycled row shows no distance for a move without one
        ((RowMovement) lv.getAdapter().getItem(1)).put("move_distance", "");
        // Row 0's view is passed as convertView for row 1, so the blank distance must overwrite
        // the text that row 0 left there.
        View recycled = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("", ((TextView) recycled.findViewById(R.id.loadedDistance)).getText().toString());

        Intent move = tap(list, lv, 1);
        // The tapped move travels as a serializable RowMovement under "data", with flags marking
        // it as not current but preassigned.
        assertEquals("1002", ((RowMovement) move.getSerializableExtra("data")).getString("id"));
        assertFalse(move.getBooleanExtra("isCurrent", true));
        assertTrue(move.getBooleanExtra("isPreassignment", false));
    }

    @Test
    public void filterSavesItsChoiceAndTheListReloadsWithIt() {
        signInAs("jdriver", "driver1");
        DriverMyLoadsListActivity list = start(DriverMyLoadsListActivity.class, null);
        ListView lv = loadedList(list);
        shadowOf(list).clickMenuItem(R.id.menu_add);
        // menu_add on the list opens the filter; its intent is kept so the filter's result can be
        // routed back as the reply to that request.
        Intent filterIntent = shadowOf(list).getNextStartedActivity();

        DriverMyLoadsListFilterActivity filter = start(DriverMyLoadsListFilterActivity.class, filterIntent);
        ((DateEdit) filter.findViewById(R.id.startDate)).setDate(new Date(System.currentTimeMillis() - 20 * DAY));
        ((DateEdit) filter.findViewById(R.id.endDate)).setDate(new Date(System.currentTimeMillis() - 5 * DAY));
        ((CheckBox) filter.findViewById(R.id.isLoaded)).setChecked(true);
        // menu_report_send closes the filter with RESULT_OK and a result intent.
        shadowOf(filter).clickMenuItem(R.id.menu_report_send);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The list reloads by itself, so the test polls until only 1004 remains in the loaded-only
        // range from 20 to 5 days back.
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> ids(lv).equals("1004"));

        // a new filter screen and a new list both start from the saved choice
        DriverMyLoadsListFilterActivity again = start(DriverMyLoadsListFilterActivity.class, null);
        assertEquals(((DateEdit) filter.findViewById(R.id.startDate)).getText(), ((DateEdit) again.findViewById(R.id.startDate)).getText());
        assertTrue(((CheckBox) again.findViewById(R.id.isLoaded)).isChecked());
        DriverMyLoadsListActivity reopened = start(DriverMyLoadsListActivity.class, null);
        assertEquals("1004", ids(loadedList(reopened)));
    }

    @Test
    public void noAssignmentsInTheSavedRangeSignalsTheEmptyList() {
        signInAs("jdriver", "driver1");
        // Stores a start date 30 days ahead, in MM/dd/yyyy form under loadsStartDate, so the saved
        // range holds no assignments.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("loadsStartDate", new java.text.SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 30 * DAY))).commit();
        DriverMyLoadsListActivity list = start(DriverMyLoadsListActivity.class, null);
        // The list still gets an adapter, with zero rows, and the empty case is reported by a
        // toast.
        assertEquals(0, loadedList(list).getAdapter().getCount());
        waitFor(() -> "No records found.".equals(toast()));
    }

    @Test
    public void moveDetailsShowNextStopDistanceNotesAndAllStops() throws Exception {
        signInAs("jdriver", "driver1");
        // A last known position gives the details screen a location to measure the next stop's
        // distance from.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(32.7767, -96.7970, 0));
        MoveDetailsActivity move = openMove(0);

        assertEquals("Move 1001 / M1001", move.getTitle().toString());
        assertEquals("NEXT STOP", move.getPagerAdapter().getPageTitle(0));
        assertEquals("ALL STOPS (2)", move.getPagerAdapter().getPageTitle(1));
        // the pickup is departed, so the delivery in Houston is next, 225 miles from Dallas
        assertEquals("Acme Foods Store 9|Status: Not arrived|Commodity: Dry groceries|Bill of Lading: BOL2001",
                text(move, R.id.tvStopName, R.id.tvStopStatus, R.id.tvCommodity, R.id.tvCurStopBol));
        waitFor(() -> text(move, R.id.tvDistanceToStop).equals("Distance to stop: 225.0"));
        // Notes and reference numbers arrive after the screen opens, so each is waited for instead
        // of asserted.
        waitFor(() -> text(move, R.id.tvStopNotesAll).equals("Deliver to rear entrance\n\nCall 30 minutes ahead"));
        waitFor(() -> text(move, R.id.tvRefNumbersAll).equals("PO - PO-77881, Weight = 12000, Pieces = 20\nBL - BOL2001"));

        // Row 1 of the all-stops fragment's list is the departed pickup; the tap's intent carries
        // it under "stop".
        Intent stopIntent = tap(move, move.stopsListFragment.getView().findViewById(R.id.listView), 1);
        StopDetailsActivity stop = start(StopDetailsActivity.class, stopIntent);
        assertEquals("Acme Foods DC|Gate 2|Dock Office|Status: Departed|Type: Pickup|Pallets in: 20|I-45 S, exit 283",
                text(stop, R.id.tvStopName, R.id.tvStopAddress2, R.id.tvStopContact, R.id.tvStopStatus, R.id.tvStopType,
                        R.id.tvPalletsIn, R.id.tvDirections));
        assertTrue(text(stop, R.id.tvStopActDepart).endsWith("09:30AM"));
        waitFor(() -> text(stop, R.id.tvStopNotesAll).equals("Use dock door 4"));
        stop.findViewById(R.id.tvStopCSZ).performClick();
        // Tapping the city line asks for a geo: URI with the stop's coordinates; tapping the phone
        // asks for a tel: URI.
        assertEquals("geo:0,0?q=32.7767,-96.7970", shadowOf(stop).getNextStartedActivity().getDataString());
        waitFor(() -> true);
        stop.findViewById(R.id.tvContactPhone).performClick();
        assertEquals("tel:555-0600", shadowOf(stop).getNextStartedActivity().getDataString());

        // without the server the stop's notes and reference numbers stay empty
        ((RowStop) stopIntent.getSerializableExtra("stop")).getChildRows().remove("stopNotes");
        cutOff();
        StopDetailsActivity offline = start(StopDetailsActivity.class, stopIntent);
        // Waits until no AsyncTask is running on the shared pool, so the failed fetches have
        // finished before the blank texts are checked.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        assertEquals("", text(offline, R.id.tvStopNotesAll, R.id.tvRefNumbersAll));
    }

    @Test
    public void preassignedAndPastMovesShowTheirOriginAndDestination() {
        signInAs("jdriver", "driver1");
        MoveDetailsActivity preassigned = openMove(1);
        // A preassigned move's first page is titled THIS STOP instead of NEXT STOP.
        assertEquals("THIS STOP", preassigned.getPagerAdapter().getPageTitle(0));
        assertEquals("Acme Foods Store 9|Commodity: Frozen foods", text(preassigned, R.id.tvStopName, R.id.tvCommodity));
        // no location: no distance
        waitFor(() -> text(preassigned, R.id.tvDistanceToStop).endsWith("*** UNAVAILABLE ***"));
        assertEquals(View.GONE, preassigned.findViewById(R.id.btnPositionUpdate).getVisibility());

        MoveDetailsActivity past = openMove(2);
        assertEquals("Acme Foods DC", text(past, R.id.tvStopName));
        // A past move hides the distance line altogether.
        assertEquals(View.GONE, past.findViewById(R.id.tvDistanceToStop).getVisibility());
    }

    @Test
    public void driverPositionUpdateIsSentQueuedOnRetryableFailureAndResent() throws Exception {
        signInAs("jdriver", "driver1");
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.0, -95.5, 0));
        MoveDetailsActivity move = openMove(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(move);
        String address = prefs.getString("serverAddress", "");
        DBHelper queue = new DBHelper(move);

        // Binding port 0 and then closing the socket leaves a local port nothing listens on, so
        // the send meets a connection failure, which is queued for resend.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        prefs.edit().putString("serverAddress", "127.0.0.1:" + closed.getLocalPort()).commit();
        move.findViewById(R.id.btnPositionUpdate).performClick();
        waitFor(() -> "Could not send position update. The system will attempt to resend later.".equals(toast()));
        // The queued entry's data holds the update, tagged with a position type.
        assertTrue(queue.getGenericTableEntries().get(0).getString("data").contains("<type>position</type>"));

        prefs.edit().putString("serverAddress", address).commit();
        move.findViewById(R.id.btnPositionUpdate).performClick();
        waitFor(() -> "Position update sent successfully.".equals(toast()));
        // The successful send starts AttemptResendService. The test runs that service by hand with
        // the captured intent, using startCommand with flags 0 and start id 1, then waits for the
        // queue to empty.
        Intent resend = shadowOf(move).getNextStartedService();
        assertEquals(AttemptResendService.class.getName(), resend.getComponent().getClassName());
        Robolectric.buildService(AttemptResendService.class, resend).create().startCommand(0, 1);
        waitFor(() -> queue.getGenericTableEntries().isEmpty());

        // a rejected update (the server no longer knows the token) is not kept
        prefs.edit().putString("deviceId", "gone").commit();
        move.findViewById(R.id.btnPositionUpdate).performClick();
        waitFor(() -> toast().startsWith("Could not send position update due to fatal error."));
        // Unlike the connection failure above, the fatal error leaves nothing in the queue.
        assertTrue(queue.getGenericTableEntries().isEmpty());
    }

    @Test
    public void carrierPositionUpdateSendsTheRemarkAsCallin() {
        signInAs("acarrier", "carrier1");
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.7490, -84.3880, 0));
        MoveDetailsActivity move = openMove(0);
        // The carrier's own move opens at row 0; for this user the position update first asks for
        // a remark in a dialog.
        assertEquals("Move 1005", move.getTitle().toString());
        // the carrier has no imaging permission for orders
        assertEquals(View.GONE, move.findViewById(R.id.btnCaptureImage).getVisibility());

        move.findViewById(R.id.btnPositionUpdate).performClick();
        AlertDialog remark = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(remark).getView()).setText("Dock <3> & \"late\"");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Position update sent successfully.".equals(toast()));
    }

    @Test
    public void routeImageAndSignatureButtons() {
        signInAs("jdriver", "driver1");
        MoveDetailsActivity move = openMove(0);

        move.findViewById(R.id.btnRequestRoute).performClick();
        RouteListActivity route = start(RouteListActivity.class, shadowOf(move).getNextStartedActivity());
        ListView legs = loadedList(route);
        // Row 1 of the route list shows the second leg's place and miles in text2.
        assertEquals("Houston, TX 77002   225 mi", rowText(legs, 1, android.R.id.text2));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Registers a fake camera activity for ACTION_IMAGE_CAPTURE, so the capture button finds a
        // handler to start.
        shadowOf(move.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        move.findViewById(R.id.btnCaptureImage).performClick();
        CreateImageActivity image = start(CreateImageActivity.class, shadowOf(move).getNextStartedActivity());
        // Answers the camera request with a 32 x 24 bitmap under "data", the extra a capture
        // without an output file returns; the upload then finishes the screen.
        shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        waitFor(image::isFinishing);
        assertEquals("Image uploaded.", toast());

        move.findViewById(R.id.btnCaptureSignature).performClick();
        SignatureCaptureActivity sign = start(SignatureCaptureActivity.class, shadowOf(move).getNextStartedActivity());
        View pad = ((FrameLayout) sign.findViewById(R.id.signatureLayout)).getChildAt(0);
        // A down at (10, 10) and an up at (120, 60) draw a stroke, so there is a signature to
        // save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
        sign.findViewById(R.id.btnSave).performClick();
        waitFor(sign::isFinishing);
        assertEquals("Signature uploaded.", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void drivingFixOnAResumedDriverScreenOpensTheWarning() {
        signInAs("jdriver", "driver1");
        DriverMyLoadsListActivity list = start(DriverMyLoadsListActivity.class, null);
        loadedList(list);

        // walking pace (1 m/s) is no driving; 20 m/s (45 mph) is
        gps().simulateLocation(fix(32.8, -96.8, 1f));
        waitFor(() -> true);
        // The walking-pace fix starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
        Location driving = fix(32.9, -96.9, 20f);
        driving.setElapsedRealtimeNanos(60_000_000_000L); // past the tracker's 30 s between fixes
        gps().simulateLocation(driving);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The driving fix opens the warning and finishes the list behind it.
        assertEquals(DriverWarningActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        // a paused screen no longer listens
        started.get(0).pause();
        // Pausing the list removes its location listener, leaving none registered.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        DriverWarningActivity warning = start(DriverWarningActivity.class, null);
        warning.findViewById(R.id.btn_ok).performClick();
        assertTrue(warning.isFinishing());
    }

    @Test
    public void theMovementScreensWiresItemShowsItsWiresAndTotal() {
        signInAs("jdriver", "driver1");
        MoveDetailsActivity move = openMove(0);
        shadowOf(move).clickMenuItem(R.id.menu_wires);
        Intent intent = shadowOf(move).getNextStartedActivity();
        // The wires menu item passes the current move to the wires screen under "move".
        assertEquals("1001", ((RowMovement) intent.getSerializableExtra("move")).getString("id"));
        WireSearchActivity wires = start(WireSearchActivity.class, intent);
        waitFor(() -> text(wires, R.id.txtTotalWires).equals("Previous wires: 2    Total: $250.00"));
    }

    @Test
    public void theMovementScreenStopsItsDistanceTrackerSoADrivingFixWarnsOnce() {
        signInAs("jdriver", "driver1");
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(32.7767, -96.7970, 0));
        MoveDetailsActivity move = openMove(0);
        started.remove(0).pause(); // the list stays behind the movement screen
        waitFor(() -> text(move, R.id.tvDistanceToStop).equals("Distance to stop: 225.0"));

        // 26.8 m/s is about 60 mph, well into driving speed.
        Location driving = fix(32.9, -96.9, 26.8f);
        driving.setElapsedRealtimeNanos(60_000_000_000L);
        gps().simulateLocation(driving);
        waitFor(() -> true);
        assertEquals(DriverWarningActivity.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());
        // A second call returns null: only one warning was started, though the screen's tracker
        // also received the fix.
        assertNull(shadowOf(move).getNextStartedActivity());
        started.remove(0).pause();
        // Once the movement screen is paused too, no listener remains, so its tracker was removed
        // along with the screen's own.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());
    }
}
