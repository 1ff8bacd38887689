/*
 * Drives the driver menu end to end against the test server from ServerTestCase. Each test signs
 * in, builds the menu from the intent that sign-in started, clicks a button and builds the next
 * screen from the intent that click started. Button visibility is read as a string of 1s and 0s in
 * BUTTONS order, and shownWith swaps the global META to test one denial at a time. Other tests
 * cover the offline resend queue in the local database, push token registration and the menu's
 * mail, about and link buttons. Many of these steps run in the background, so the tests wait with
 * waitFor before asserting.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.carriers.AvailableTractorDetailsActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMeta;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverMenuActivityTest extends ServerTestCase {

    /**
     * The order of this array fixes which position in a shown() string stands for which button;
     * the available tractor button is last.
     */
    private static final int[] BUTTONS = {R.id.btnCurrentMovement, R.id.btnPreassignedMovements, R.id.btnSettlementSummary,
            R.id.btnMobileCommunications, R.id.btnMotorAccidents, R.id.btnOsd, R.id.btnEditProfile, R.id.btnWires, R.id.btnAvailableTractor};

    private DriverMenuActivity menu(String user, String password) {
        // Sign-in starts the menu, so its intent carries whatever the menu expects to receive.
        Intent next = shadowOf(signIn(user, password)).getNextStartedActivity();
        return Robolectric.buildActivity(DriverMenuActivity.class, next).setup().get();
    }

    /** Clicks the button and returns the screen it starts, built from the started intent. */
    private <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // Some buttons fetch data before starting their screen; peek leaves the intent in place
        // for the get on the next line.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test if the click opened any other screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The day N days from today as the lists show it. */
    private static String day(int days) {
        Calendar day = Calendar.getInstance();
        // Lists show dates relative to today, so expected text is built the same way; for example
        // day(-7) is one week ago as MM/dd/yyyy.
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The two lines of a simple_list_item_2 row of the screen's list. */
    private static String row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // A null convertView makes the adapter inflate a fresh row, so the text read is for this
        // position alone.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    /** Visibility of each menu button, "1" shown and "0" gone, in BUTTONS order. */
    private static String shown(DriverMenuActivity menu) {
        StringBuilder s = new StringBuilder();
        for (int id : BUTTONS) {
            s.append(menu.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }

    private static String shownWith(String screen, String item) {
        // Parses a META holding a single screenDenies entry and installs it as the global META,
        // replacing whatever sign-in loaded.
        ContextWrapper.setMeta(((List<RowMeta>) new OneRingParser().parseDataSet("<?xml version=\"1.0\"?><meta __name=\"meta\">"
                + "<screenDenies screen=\"com.tms.client.loadmaster." + screen + "\" item=\"" + item + "\"/></meta>", RowMeta.class)).get(0));
        // A fresh menu is built after setMeta because the buttons read META when the screen is
        // created.
        return shown(Robolectric.buildActivity(DriverMenuActivity.class).setup().get());
    }

    @Test
    public void buttonsFollowMeta() {
        // With the META in place before any denial, every button but the available tractor one
        // shows.
        assertEquals("111111110", shown(Robolectric.buildActivity(DriverMenuActivity.class).setup().get()));
        // By action: the current movement and My loads follow their own item or the entire screen.
        assertEquals("011111110", shownWith("sf.EntryDriver", "Action - View"));
        assertEquals("101111110", shownWith("sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign"));
        assertEquals("001111110", shownWith("sf.EntryDriver", "Entire screen"));
        // By screen: only a denial of the entire screen hides the button.
        assertEquals("111111110", shownWith("dsp.EntryOSD", "toolbar:deleteAction"));
        // Position 6, the OSD button, goes only when the entire EntryOSD screen is denied.
        assertEquals("111110110", shownWith("dsp.EntryOSD", "Entire screen"));
        // Position 4, mobile communications, follows the message list screen.
        assertEquals("111011110", shownWith("mc.PanelMcMessageList", "Entire screen"));
        // Position 7, edit profile, follows the user entry screen.
        assertEquals("111111010", shownWith("general.EntryLMEUser", "Entire screen"));
        assertEquals("111111110", shownWith("dsp.EntryWire", "toolbar:addAction"));
        // Position 8, wires, follows the wire entry screen.
        assertEquals("111111100", shownWith("dsp.EntryWire", "Entire screen"));
        // The carrier's META denies the settlement and motor accident screens; a carrier posts tractors.
        assertEquals("110101111", shown(menu("acarrier", "carrier1")));
    }

    @Test
    public void wiresButtonOpensTheTypedSearch() {
        // An office user opens wires; typing a query and pressing search loads matches in the
        // background.
        WireSearchActivity search = open(menu("ooffice", "office1"), R.id.btnWires, WireSearchActivity.class);
        EditText typed = search.findViewById(R.id.txtSearch);
        typed.setText("lumper");
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView wires = search.findViewById(R.id.searchListView);
        waitFor(() -> wires.getAdapter() != null);
        assertEquals(1, wires.getCount());
        // The single match for "lumper" is the wire with id 801.
        assertEquals("801", ((TableRow) wires.getItemAtPosition(0)).getString("id"));
    }

    @Test
    public void availableTractorButtonOpensANewOneForACarrierOnly() {
        assertEquals(View.GONE, menu("jdriver", "driver1").findViewById(R.id.btnAvailableTractor).getVisibility());
        // A carrier's tractor button opens the tractor screen in add mode, mode 0.
        AvailableTractorDetailsActivity tractor = open(menu("acarrier", "carrier1"), R.id.btnAvailableTractor, AvailableTractorDetailsActivity.class);
        assertEquals(0, tractor.getIntent().getIntExtra("mode", -1));
        // The carrier's defaults load in the background, so the test waits for the contact name to
        // appear.
        waitFor(() -> "Carla Carrier".equals(text(tractor, R.id.contact_name)));
    }

    @Test
    public void currentMovementOpensItsDetails() {
        // The details screen keeps the whole movement, so the test checks both what it shows and
        // the rows it holds.
        MoveDetailsActivity details = open(menu("jdriver", "driver1"), R.id.btnCurrentMovement, MoveDetailsActivity.class);
        RowMovement move = details.getMove();
        assertEquals("Move 1001 / M1001", details.getTitle().toString());
        assertEquals("Acme Foods Store 9", text(details, R.id.tvStopName));
        assertEquals("Commodity: Dry groceries", text(details, R.id.tvCommodity));
        // Both stop notes show, joined by a blank line.
        assertEquals("Deliver to rear entrance\n\nCall 30 minutes ahead", text(details, R.id.tvStopNotesAll));
        assertEquals("T100", move.getTractor().getString("id"));
        assertEquals("TR200", move.getTrailerIds());
        // Related rows sit in the movement's child rows under keys such as drivers and users.
        assertEquals("John", ((List<TableRow>) move.getChildRows().get("drivers")).get(0).getString("first_name"));
        assertEquals("Sam Dispatch", ((List<RowUsers>) move.getChildRows().get("users")).get(0).getString("name"));

        // A carrier's current movement also carries its payee.
        move = open(menu("acarrier", "carrier1"), R.id.btnCurrentMovement, MoveDetailsActivity.class).getMove();
        assertEquals("Fast Freight LLC", ((RowPayee) move.getChildRows().get("carrier")).getString("name"));

        // An office user has no current movement.
        DriverMenuActivity menu = menu("ooffice", "office1");
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        // The request fails in the background, and the toast is the only sign that it has
        // finished.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not get current movement details.", ShadowToast.getTextOfLatestToast());
        // On failure no details screen is started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void myLoadsOsdAndMessagesOpenTheirScreens() {
        DriverMenuActivity menu = menu("jdriver", "driver1");
        // The same menu serves all three clicks because open consumes each started intent before
        // the next click.
        open(menu, R.id.btnPreassignedMovements, DriverMyLoadsListActivity.class);
        open(menu, R.id.btnOsd, DriverOsdHdrListActivity.class);
        open(menu, R.id.btnMobileCommunications, DriverMessageListActivity.class);
    }

    @Test
    public void settlementSummaryListsTheDriversSettlements() {
        PayrollListActivity list = open(menu("jdriver", "driver1"), R.id.btnSettlementSummary, PayrollListActivity.class);
        // Net is gross minus deductions: 1850.00 minus 215.50 gives 1634.50.
        assertEquals("Check 10045   " + day(-7) + " | Gross 1850.00   Deductions 215.50   Net 1634.50", row(list, 0));
        // The driver has two settlements, and the first row is the one from a week ago.
        assertEquals(2, list.<ListView>findViewById(R.id.listView).getCount());
    }

    @Test
    public void motorAccidentsListsTheDriversAccidents() {
        MotorAccidentsListActivity list = open(menu("jdriver", "driver1"), R.id.btnMotorAccidents, MotorAccidentsListActivity.class);
        assertEquals(day(-40) + "   Memphis, TN | Backed into a post at the dock", row(list, 0));
    }

    @Test
    public void editProfileSendsTheChanges() {
        // The edit screen is filled from the signed-in user.
        EditProfileActivity edit = open(menu("jdriver", "driver1"), R.id.btnEditProfile, EditProfileActivity.class);
        assertEquals("John Driver", text(edit, R.id.name));
        assertEquals("jdriver@example.com", text(edit, R.id.email));
        assertEquals("555-0100", text(edit, R.id.phone));
        ((TextView) edit.findViewById(R.id.name)).setText("John Q Driver");
        ((TextView) edit.findViewById(R.id.phone)).setText("555-0199");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving posts to the server in the background and the screen finishes once the reply
        // comes back.
        waitFor(edit::isFinishing);
        assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());
        // The signed-in user is updated in place with the saved name.
        assertEquals("John Q Driver", RowUsers.getCurrentUser().getString("name"));

        // The server keeps them, and the user screen shows the user it is given.
        Intent show = new Intent().putExtra("data", (RowUsers) new UserParser(UserParser.USER_DETAIL).parseDataSet(
                TmsHttpRequest.get(edit, "/users/jdriver", null).body()).get(0));
        UserActivity user = Robolectric.buildActivity(UserActivity.class, show).setup().get();
        ViewGroup table = user.findViewById(R.id.tableLayoutRecord);
        // The user screen tags each row with its column name and puts the value in the row's
        // second child.
        assertEquals("John Q Driver", ((TextView) ((ViewGroup) table.findViewWithTag("name")).getChildAt(1)).getText().toString());
        assertEquals("555-0199", ((TextView) ((ViewGroup) table.findViewWithTag("phone")).getChildAt(1)).getText().toString());
    }

    @Test
    public void contactUsOpensTheMailChooser() {
        DriverMenuActivity menu = menu("jdriver", "driver1");
        menu.findViewById(R.id.btn_contact_us).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The chooser wraps the actual mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Mobile app support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Nothing handles mail.
        shadowOf(menu.getApplication()).checkActivities(true);
        menu.findViewById(R.id.btn_contact_us).performClick();
        assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutUsActivity about = open(menu("jdriver", "driver1"), R.id.btn_about, AboutUsActivity.class);
        assertEquals("TMS Mobile", text(about, R.id.appName));
        assertEquals("Version 1.0", text(about, R.id.appVersion));
    }

    @Test
    public void linkButtonsOpenTheirUrls() {
        DriverMenuActivity menu = menu("jdriver", "driver1");
        ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.btn_about).getParent();
        // Link buttons are added after the sign-in button once their list loads, so their index is
        // counted from it.
        int after = buttons.indexOfChild(menu.findViewById(R.id.btn_sign_in)) + 1;
        // Waits until the two added views are there: a title and then the link button.
        waitFor(() -> buttons.getChildCount() == after + 2);
        assertEquals("Fuel prices", ((TextView) buttons.getChildAt(after)).getText().toString());
        buttons.getChildAt(after + 1).performClick();
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/safety", view.getDataString());
    }

    @Test
    public void openingResendsTheQueueRecordsTheDeviceAndClearsTheBadge() {
        // Queues a message in the local resend table as if it had been saved while offline.
        DBHelper db = new DBHelper(ContextWrapper.CONTEXT);
        db.addGenericTableEntry("mc_message", new Date(), "<packets><data><type>message</type><unit>DRV01</unit>"
                + "<formNumber>0</formNumber><value>~Queued while offline~</value></data></packets>");
        // Opening the menu must reset the badge count to 0.
        GcmIntentService.badgeCount = 3;
        DriverMenuActivity menu = menu("jdriver", "driver1");
        assertEquals(0, GcmIntentService.badgeCount);
        // The menu records the stored device id in Crashlytics.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(menu).getString("deviceId", null), Crashlytics.getString("deviceId"));

        // Opening the menu starts the resend service; the test runs it here so the queue is
        // processed before the checks.
        Intent service = shadowOf(menu.getApplication()).getNextStartedService();
        assertEquals(AttemptResendService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(AttemptResendService.class, service).create().handleIntent();
        // The queued entry is removed once sent, and the server now lists it for unit DRV01.
        assertTrue(db.getGenericTableEntries().isEmpty());
        Map<String, String> unit = new HashMap<>();
        unit.put("unit", "DRV01");
        assertTrue(TmsHttpRequest.get(menu, "/mcmessages", unit).body().contains("~Queued while offline~"));
    }

    @Test
    public void resendDropsSentAndFatalEntriesAndKeepsRetryableOnes() {
        signIn("jdriver", "driver1");
        DBHelper db = new DBHelper(ContextWrapper.CONTEXT);
        // An entry that is not XML cannot ever be sent, so it is dropped along with the good one
        // that is sent.
        db.addGenericTableEntry("callin", new Date(), "not xml");
        db.addGenericTableEntry("callin", new Date(), "<callin movement_id=\"1001\" remark=\"At the dock\"/>");
        Robolectric.buildIntentService(AttemptResendService.class).create().handleIntent();
        assertTrue(db.getGenericTableEntries().isEmpty());

        // Unreachable: the first entry stops the run, so it and the (fatal) one after it are kept.
        server.stop();
        db.addGenericTableEntry("callin", new Date(), "<callin movement_id=\"1001\"/>");
        // An unknown type would be dropped, but the run stops at the callin before reaching it, so
        // both entries stay.
        db.addGenericTableEntry("unknown", new Date(), "");
        Robolectric.buildIntentService(AttemptResendService.class).create().handleIntent();
        assertEquals(2, db.getGenericTableEntries().size());
    }

    @Test
    public void signInRegistersThePushTokenOnTheServerAndClearingEmptiesIt() throws Exception {
        signIn("jdriver", "driver1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT);
        // Registration runs in the background and logs this line once the server has accepted the
        // token.
        waitFor(() -> logged("Successfully sent push token to application server."));
        String token = prefs.getString(GcmUtil.PROPERTY_REG_ID, "");
        assertFalse(token.isEmpty());
        // The server keeps the token under this device's id.
        assertEquals(token, server.getPushToken(prefs.getString("deviceId", null)));
        // The app version is stored with the token.
        assertEquals(1, prefs.getInt("appVersion", 0));

        new GcmUtil().clearRegistrationId(ContextWrapper.CONTEXT);
        assertEquals("", prefs.getString(GcmUtil.PROPERTY_REG_ID, null));

        // a token the server could not take is not kept, so the next sign-in registers again
        cutOff();
        new GcmUtil().registerForGcm(ContextWrapper.CONTEXT);
        // Waits until the failure has been logged three times before reading the preference.
        waitFor(() -> ShadowLog.getLogs().stream().filter(item -> "Unable to send push token to application server.".equals(item.msg)).count() == 3);
        assertEquals("", prefs.getString(GcmUtil.PROPERTY_REG_ID, null));
    }

    private static boolean logged(String message) {
        // Scans all captured log lines for an exact message match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
