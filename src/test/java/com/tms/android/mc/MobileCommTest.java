/*
 * Drives the driver messaging screens against the test server of ServerTestCase: listing and
 * opening messages, composing a form, and the local queue that holds packets the server could not
 * take. compose builds each DriverMessageActivity and records its controller so pauseScreens can
 * pause it after the test; serverMessages reads the server's copy of unit DRV01's messages, where
 * the first two are the messages present at sign-in and later indexes are the ones the tests sent.
 * setServer rewrites the server address preference, which lets the retry tests point sends at a
 * local server that always answers 503 and then back at the real one before AttemptResendService
 * drains the DBHelper queue. setFix installs a GPS fix whose values reappear in sent messages.
 */
package com.tms.android.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.FormTranslationManager;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.services.AttemptResendService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileCommTest extends ServerTestCase {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every activity built through compose is added here, so pauseScreens reaches all of them,
     * including replies and displays opened mid-test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Takes the screens off the shared bus. */
    @After
    public void pauseScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
    }

    @Test
    public void listShowsTheDriversMessagesOpensThemAndReloadsOnReturn() {
        signIn("jdriver", "driver1");
        ActivityController<DriverMessageListActivity> controller = Robolectric.buildActivity(DriverMessageListActivity.class).setup();
        DriverMessageListActivity list = controller.get();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // The adapter is set only once the messages have loaded in the background, so the test
        // waits for it before counting rows.
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertTrue(text(row.findViewById(android.R.id.text1)).startsWith("From dispatch"));
        assertEquals("2002   Houston TX", text(row.findViewById(android.R.id.text2)));

        shadowOf(listView).performItemClick(0);
        Intent show = shadowOf(list).getNextStartedActivity();
        // Tapping a row opens the message in mode 2 with the row's RowMcMessage; the add menu item
        // opens mode 0, the compose mode.
        assertEquals(2, show.getIntExtra("mode", -1));
        assertEquals("1101", ((RowMcMessage) show.getSerializableExtra("message")).getString("id"));
        shadowOf(list).clickMenuItem(R.id.menu_add);
        assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("mode", -1));

        // A new inbound message is posted straight to the server, and pausing then resuming the
        // list is expected to reload it to three rows.
        TmsHttpRequest.post(list, "/mcmessages/inbound", "<packets><data><type>message</type><unit>DRV01</unit>"
                + "<formNumber>0</formNumber><value>Back  ~</value></data></packets>").code();
        controller.pause().resume();
        waitFor(() -> listView.getAdapter().getCount() == 3);
    }

    @Test
    public void composeSendsTheChosenFormWithThePositionAndCloses() {
        signIn("jdriver", "driver1");
        // The fix must be installed before compose builds the screen, so that the latitude and
        // longitude checked below are sent with the message.
        setFix();
        DriverMessageActivity compose = compose(new Intent(ctx, DriverMessageActivity.class).putExtra("mode", 0));
        Spinner spinner = (Spinner) compose.findViewById(R.id.mc_forms);
        // the placeholder, then the inbound forms of every vendor (form 3 belongs to another vendor)
        assertEquals(4, spinner.getCount());
        assertEquals("Please select a form...", spinner.getItemAtPosition(0).toString());
        assertEquals("1 : Arrived at shipper", spinner.getItemAtPosition(2).toString());

        // Choosing form 1 builds its label and field views into formViews; choosing the
        // placeholder at position 0 removes them all again.
        select(spinner, 2);
        assertEquals("Trailer #:", text(compose.formViews.get(0)));
        select(spinner, 0);
        assertEquals(0, compose.dynamicFormLayout.getChildCount());
        select(spinner, 2);
        ((EditText) compose.formViews.get(1)).setText("TR300");
        ((EditText) compose.formViews.get(3)).setText(" S<9> & co ");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        waitFor(compose::isFinishing);

        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(AttemptResendService.class.getName(), shadowOf(compose).getNextStartedService().getComponent().getClassName());
        RowMcMessage sent = serverMessages().get(2);
        assertEquals("1", sent.getString("mc_form_number"));
        // Each field is trimmed and followed by two spaces and a tilde, after a leading tilde for
        // a non-zero form: "TR300" and " S<9> & co " become "~TR300  ~S<9> & co  ~".
        assertEquals("~TR300  ~S<9> & co  ~", sent.getString("message_text"));
        assertEquals("32.5", sent.getString("latitude"));
        assertEquals("-96.25", sent.getString("longitude"));

        // the placeholder, chosen again after a form was filled, sends no form and none of its fields
        DriverMessageActivity second = compose(new Intent(ctx, DriverMessageActivity.class).putExtra("mode", 0));
        Spinner forms = (Spinner) second.findViewById(R.id.mc_forms);
        select(forms, 2);
        ((EditText) second.formViews.get(1)).setText("TR301");
        select(forms, 0);
        shadowOf(second).clickMenuItem(R.id.menu_send);
        waitFor(second::isFinishing);
        // The form number is empty and the text is a lone "~", so the TR301 typed before switching
        // back to the placeholder is not sent.
        assertEquals("", serverMessages().get(3).getString("mc_form_number"));
        assertEquals("~", serverMessages().get(3).getString("message_text"));
    }

    @Test
    public void displayShowsTheFormReadOnlyMarksItReadAndRepliesWithTheFirstForm() {
        signIn("jdriver", "driver1");
        List<RowMcMessage> messages = serverMessages();
        DriverMessageActivity display = compose(new Intent(ctx, DriverMessageActivity.class)
                .putExtra("message", messages.get(0)).putExtra("mode", 2));
        assertEquals(View.GONE, display.findViewById(R.id.mc_forms_layout).getVisibility());
        // In display mode the form spinner is hidden and the stored message fills the form; the
        // four children are two labels and two read-only fields.
        assertEquals(4, display.dynamicFormLayout.getChildCount());
        assertEquals("Pickup:", text(display.formViews.get(2)));
        EditText pickup = (EditText) display.formViews.get(3);
        assertEquals("Houston TX", pickup.getText().toString());
        assertFalse(pickup.isFocusableInTouchMode());
        // Opening an unread message is expected to set its sending status to "100" on the server,
        // done in the background, hence the wait.
        waitFor(() -> "100".equals(serverMessages().get(0).getString("msg_sending_status")));

        RoboMenu menu = new RoboMenu(display);
        display.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_reply).isVisible());
        assertFalse(menu.findItem(R.id.menu_send).isVisible());
        shadowOf(display).clickMenuItem(R.id.menu_reply);
        DriverMessageActivity reply = compose(shadowOf(display).getNextStartedActivity());
        // A reply opens with position 1 selected, the first form after the placeholder.
        assertEquals(1, ((Spinner) reply.findViewById(R.id.mc_forms)).getSelectedItemPosition());
        assertEquals("Message:", text(reply.formViews.get(0)));

        // a message the driver sent cannot be replied to
        DriverMessageActivity own = compose(new Intent(ctx, DriverMessageActivity.class).putExtra("message", messages.get(1)));
        menu = new RoboMenu(own);
        own.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_reply).isVisible());
    }

    @Test
    public void retryableFailuresQueueThePacketsTheServiceSendsLaterAndAFatalOneSaysSo() throws Exception {
        signIn("jdriver", "driver1");
        setFix();
        RowMcMessage unread = serverMessages().get(0);
        DriverMessageActivity compose = compose(new Intent(ctx, DriverMessageActivity.class).putExtra("mode", 0));
        select((Spinner) compose.findViewById(R.id.mc_forms), 1);
        ((EditText) compose.formViews.get(1)).setText("Late \"again\"");

        String real = TmsHttpRequest.getBaseUrl(ctx);
        // Port 0 makes the system pick a free loopback port; every request to this server gets a
        // 503 with no body (the -1 length).
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        try {
            setServer("127.0.0.1:" + busy.getAddress().getPort());
            shadowOf(compose).clickMenuItem(R.id.menu_send);
            // The send is over when the progress dialog closes; after a retryable failure the
            // screen stays open and the packet is queued.
            waitFor(() -> !compose.pd.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("automatically attempt to resend"));
            assertFalse(compose.isFinishing());
            // Opening the unread message while the 503 server is active queues its read-status
            // packet as a second queue entry.
            compose(new Intent(ctx, DriverMessageActivity.class).putExtra("message", unread));
            waitFor(() -> new DBHelper(ctx).getGenericTableEntries().size() == 2);
        } finally {
            busy.stop(0);
        }

        List<TableRow> queue = new DBHelper(ctx).getGenericTableEntries();
        assertEquals("mc_message", queue.get(0).getString("type"));
        String date = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ";
        assertTrue(queue.get(0).getString("data"), queue.get(0).getString("data").matches("<packets><data><type>message</type>"
                + "<unit>DRV01</unit><address>DRV01</address><formNumber>0</formNumber><value>Late &#34;again&#34;  ~</value>"
                + "<messageDate>" + date + "</messageDate><latitude>32.5</latitude><longitude>-96.25</longitude>"
                + "<positionDate>1970-01-01T00:16:40Z</positionDate></data></packets>"));
        assertTrue(queue.get(1).getString("data").matches("<packets><data><type>status</type><messageNo>1101</messageNo>"
                + "<value>100</value><date>" + date + "</date></data></packets>"));

        setServer(real);
        // With the real server back, one run of the resend service is expected to deliver both
        // queued packets and empty the queue.
        Robolectric.buildIntentService(AttemptResendService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> new DBHelper(ctx).getGenericTableEntries().isEmpty());
        List<RowMcMessage> messages = serverMessages();
        assertEquals("100", messages.get(0).getString("msg_sending_status"));
        assertEquals("Late \"again\"  ~", messages.get(2).getString("message_text"));

        // With this device id the test expects the server to refuse the send as a fatal error,
        // which is reported to the user and not queued.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("deviceId", "revoked").commit();
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        waitFor(() -> !compose.pd.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("fatal error"));
        assertTrue(new DBHelper(ctx).getGenericTableEntries().isEmpty());
    }

    @Test
    public void aMessageSentWhileTheServerCannotBeReachedIsQueuedAndDeliveredLater() throws Exception {
        signIn("jdriver", "driver1");
        DriverMessageActivity compose = compose(new Intent(ctx, DriverMessageActivity.class).putExtra("mode", 0));
        select((Spinner) compose.findViewById(R.id.mc_forms), 1);
        ((EditText) compose.formViews.get(1)).setText("Offline");
        String real = TmsHttpRequest.getBaseUrl(ctx);
        // cutOff leaves the app unable to reach the server, which the test expects to be handled
        // the same way as the 503: a toast and one queued packet.
        cutOff();
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        waitFor(() -> !compose.pd.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("automatically attempt to resend"));
        assertEquals(1, new DBHelper(ctx).getGenericTableEntries().size());

        setServer(real);
        Robolectric.buildIntentService(AttemptResendService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> new DBHelper(ctx).getGenericTableEntries().isEmpty());
        assertEquals("Offline  ~", serverMessages().get(2).getString("message_text"));
    }

    @Test
    public void formTextHoldsEachFieldFollowedByATildeAndALeadingOneExceptForFormZero() {
        // Form 0 has no leading tilde in its value, so "ahead  ~" fills the single field at index
        // 1 after the "Message:" label, with the padding removed.
        List<View> free = new FormTranslationManager().getDynamicViews("Message: ~", "ahead  ~", "0");
        assertEquals("ahead", text(free.get(1)));
        // For form 7 the leading tilde of the value is skipped, T1 and Dallas fill the first two
        // fields, and the third field, with no value left, is empty; view 3 is the label that
        // follows the line break.
        List<View> views = new FormTranslationManager().getDynamicViews("~ loaded at ~\nby ~", "~T1  ~Dallas  ~", "7");
        assertEquals(5, views.size());
        assertEquals("T1", text(views.get(0)));
        assertEquals("loaded at", text(views.get(1)));
        assertEquals("Dallas", text(views.get(2)));
        assertEquals("", text(views.get(4)));
    }

    private DriverMessageActivity compose(Intent intent) {
        ActivityController<DriverMessageActivity> screen = Robolectric.buildActivity(DriverMessageActivity.class, intent).setup();
        screens.add(screen);
        DriverMessageActivity activity = screen.get();
        // Only compose mode (0) loads its forms behind a progress dialog; other modes, including
        // an intent with no mode extra, return at once.
        if (intent.getIntExtra("mode", 2) == 0) {
            waitFor(() -> !activity.pd.isShowing());
        }
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The selection is followed by a pass through waitFor whose condition is already true, so the
     * selection's effects can run before the caller reads formViews.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        waitFor(() -> true);
    }

    private void setFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(-96.25);
        // This time, 1000000 ms after the epoch, is what shows up as the positionDate of a queued
        // message.
        fix.setTime(1000000);
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void setServer(String address) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(TmsHttpRequest.SERVER_ADDRESS_PREF, address).commit();
    }

    @SuppressWarnings("unchecked")
    private List<RowMcMessage> serverMessages() {
        // The server's list for unit DRV01 is parsed into RowMcMessage rows, in the order that the
        // tests index into.
        String body = TmsHttpRequest.get(ctx, "/mcmessages", Collections.singletonMap("unit", "DRV01")).body();
        return (List<RowMcMessage>) new OneRingParser().parseDataSet(body, RowMcMessage.class);
    }
}
