/*
 * Each test signs in, opens the alert list with openList, which stores its controller in list, and
 * taps rows with openAlert, so openList must come before any openAlert. A screen started by a tap
 * or menu item is taken from Robolectric's queue of started intents and built by build; menu items
 * are chosen by creating a fresh RoboMenu and passing the item to onOptionsItemSelected. Requests
 * run in the background, so the tests wait, usually for the toast a request leaves, before
 * checking results.
 */
package com.tms.android.rapidalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Rapid alerts of the signed-in user: the list the push notification opens, one alert, and the
 * parent record each alert type opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RapidAlertActivityTest extends ServerTestCase {

    /**
     * Set by openList and read by openAlert; null until openList has run in the current test.
     */
    private ActivityController<RapidAlertListActivity> list;

    @Test
    public void listShowsAlertsTapOpensOneAndReloadsOnReturn() {
        signInAs("ooffice", "office1");
        ListView rows = openList();
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals("Order late for pickup", text(row(rows, 0), android.R.id.text1));
        // Unread alerts show "(unread)" at the end of their second line.
        assertTrue(text(row(rows, 0), android.R.id.text2).endsWith("(unread)"));

        RapidAlertActivity alert = openAlert(0);
        TableRow message = (TableRow) alert.getIntent().getSerializableExtra("message");
        assertEquals("Sam Dispatch", ((RowUsers) message.getChildRows().get("enteredByUser")).getString("name"));
        select(alert, R.id.menu_rapid_alert_confirm);
        // The alert at position 0 has id 1, which the confirmation toast names.
        waitFor(() -> ShadowToast.showedToast("Alert 1 confirmed."));

        // Pausing and resuming the list reloads it; after the confirm, the first row is expected
        // to lose its unread mark and the alert to show Confirmed as "Yes".
        list.pause().resume();
        waitFor(() -> !text(row(rows, 0), android.R.id.text2).endsWith("(unread)"));
        assertEquals("Yes", text(openAlert(0), R.id.isConfirmed));
    }

    @Test
    public void alertShowsItsFieldsMarksReadAndOpensTheEnteringUser() throws Exception {
        signInAs("ooffice", "office1");
        openList();
        RapidAlertActivity alert = openAlert(0);
        assertEquals("1 : Order late for pickup", text(alert, R.id.alertDescription));
        assertEquals("Sam Dispatch", text(alert, R.id.enteredBy));
        // Only the time of day is fixed by the test data; the date part may be any day.
        assertTrue(text(alert, R.id.createdDate).matches("\\d\\d/\\d\\d/\\d{4} 10:05AM"));
        assertEquals("No", text(alert, R.id.isRead));
        assertEquals("No", text(alert, R.id.isConfirmed));
        assertEquals("Order 2001 missed its pickup window.", text(alert, R.id.alertText));

        select(alert, R.id.menu_rapid_alert_read);
        waitFor(() -> ShadowToast.showedToast("Alert 1 marked as read."));

        alert.findViewById(R.id.enteredBy).performClick();
        // Tapping the entered-by field starts the screen of the user who entered the alert.
        Activity user = build(shadowOf(alert).getNextStartedActivity());
        assertTrue(user instanceof UserActivity);
        assertEquals("User sdispatch", user.getTitle().toString());
        assertEquals("Sam Dispatch", recordValue(user, "name"));

        // With the server out of reach, both confirm and mark-read report their own failure toasts
        // instead of success.
        cutOff();
        select(alert, R.id.menu_rapid_alert_confirm);
        waitFor(() -> ShadowToast.showedToast("Unable to confirm alert."));
        select(alert, R.id.menu_rapid_alert_read);
        waitFor(() -> ShadowToast.showedToast("Unable to mark alert as read."));
    }

    @Test
    public void orderParentShowsTheOrderWithItsStopsAndUsers() {
        signInAs("ooffice", "office1");
        openList();
        RapidAlertActivity alert = openAlert(0);
        Activity order = build(viewParent(alert));
        assertTrue(order instanceof OrderActivity);
        // Viewing the parent record also marks the alert read, which the alert screen now shows.
        assertEquals("Yes", text(alert, R.id.isRead));

        assertEquals("2001", text(order, R.id.id));
        Spinner status = (Spinner) order.findViewById(R.id.status);
        // The status spinner shows the order's status as an item label, here position 2,
        // "Progress".
        assertEquals(2, status.getSelectedItemPosition());
        assertEquals("Progress", status.getSelectedItem());
        assertEquals("Dallas, TX 75201", text(order, R.id.shipperCsz));
        assertEquals("555-0700", text(order, R.id.consigneeContactPhone));
        assertEquals("Olivia Office", text(order, R.id.enteredUser));
        assertEquals("Sam Dispatch", text(order, R.id.operationsUser));
        assertEquals("V : Van 53 ft", text(order, R.id.equipmentTypeId));
        assertEquals("No", ((Spinner) order.findViewById(R.id.isHazmat)).getSelectedItem());

        // each field's tag is the key RowOrders.buildSearchXml maps to the order's search parameter
        HashMap<String, String> search = new HashMap<>();
        for (int id : new int[] {R.id.shipperName, R.id.consigneeName, R.id.blnum}) {
            EditText field = (EditText) order.findViewById(id);
            search.put((String) field.getTag(), field.getText().toString());
        }
        // The map is read after buildSearchXml returns, so the checks below see the keys and
        // values as they stand after that call.
        RowOrders.buildSearchXml(search);
        assertEquals("Acme Foods DC", search.get("shipper.location_name"));
        assertEquals("Acme Foods Store 9", search.get("consignee.location_name"));
        assertEquals("BOL2001", search.get("blnum"));
    }

    @Test
    public void movementParentShowsTheMovement() {
        signInAs("ooffice", "office1");
        openList();
        Activity move = build(viewParent(openAlert(1)));
        assertTrue(move instanceof MovementActivity);
        assertEquals("Move 1001 / M1001", move.getTitle().toString());
        // Page 1 of the movement's pager is titled with the count of its stops.
        assertEquals("ALL STOPS (2)", ((LmeActivity) move).getPagerAdapter().getPageTitle(1).toString());
    }

    @Test
    public void eachParentTypeNamesItsMenuItemAndOpensItsScreen() {
        signInAs("ooffice", "office1");
        openList();
        // Each row gives the menu label's type, the screen class, its title, and one column with
        // the value shown for it; the rows follow the list from position 2 on.
        Object[][] types = {
                {"Driver", DriverActivity.class, "Driver DRV01 : John Driver", "cell_phone", "555-0100"},
                {"Tractor", TractorActivity.class, "Tractor T100", "make", "Freightliner"},
                {"Trailer", TrailerActivity.class, "Trailer TR200", "license_plate", "TX77777"},
                {"Carrier", CarrierActivity.class, "Carrier CARR01", "mc_number", "MC123456"},
                {"Customer", CustomerActivity.class, "Customer CUST01 : Acme Foods", "address1", "1 Acme Plaza"},
                {"User", UserActivity.class, "User sdispatch", "email_address", "sdispatch@example.com"},
                {"Tender", EdiOrderActivity.class, "Tender 901", "shipper_name", "Peach Grocers"}};
        for (int i = 0; i < types.length; i++) {
            // Positions 0 and 1 are the order and movement alerts tested above, hence the offset
            // of 2.
            RapidAlertActivity alert = openAlert(i + 2);
            assertEquals("View " + types[i][0], menu(alert).findItem(R.id.menu_parent_record).getTitle().toString());
            Activity record = build(viewParent(alert));
            assertEquals(types[i][1], record.getClass());
            assertEquals(types[i][2], record.getTitle().toString());
            assertEquals(types[i][4], recordValue(record, (String) types[i][3]));
        }
        // an alert without a parent offers no record
        assertFalse(menu(openAlert(9)).findItem(R.id.menu_parent_record).isVisible());
    }

    @Test
    public void deniedScreensMissingParentAndUnknownTypeOpenNothing() {
        // This user sees only 4 alerts and lacks access to some screens.
        signInAs("lclerk", "clerk1");
        ListView rows = openList();
        assertEquals(4, rows.getAdapter().getCount());

        RapidAlertActivity order = openAlert(0);
        // Without access to the user screen, tapping entered-by starts nothing.
        order.findViewById(R.id.enteredBy).performClick();
        assertNull(shadowOf(order).getNextStartedActivity());
        select(order, R.id.menu_parent_record);
        assertTrue(ShadowToast.showedToast("You do not have permissions to access the order screen."));

        select(openAlert(1), R.id.menu_parent_record);
        assertTrue(ShadowToast.showedToast("You do not have permissions to access the load tender screen."));

        select(openAlert(2), R.id.menu_parent_record);
        // This alert's parent record cannot be found, which is reported only after a request,
        // hence the wait.
        waitFor(() -> ShadowToast.showedToast("No records found."));

        assertFalse(menu(openAlert(3)).findItem(R.id.menu_parent_record).isVisible());
        // Waits until the read requests of alerts 11, 12 and 13 have finished, so none is still
        // running when the test ends.
        waitFor(() -> ShadowToast.showedToast("Alert 11 marked as read.") && ShadowToast.showedToast("Alert 12 marked as read.")
                && ShadowToast.showedToast("Alert 13 marked as read."));
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /** Signs in and leaves the menu the welcome screen opened unread. */
    private void signInAs(String userId, String password) {
        Activity welcome = signIn(userId, password);
        // getNextStartedActivity removes each intent it returns, so this empty loop drains every
        // screen the welcome screen started, leaving the queue empty for later checks.
        while (shadowOf(welcome).getNextStartedActivity() != null) {
        }
    }

    private ListView openList() {
        list = Robolectric.buildActivity(RapidAlertListActivity.class).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    private View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Taps the alert in the list and opens the screen it starts. */
    private RapidAlertActivity openAlert(int position) {
        ListView rows = (ListView) list.get().findViewById(R.id.listView);
        // The list's click is driven with the row's own view, position and id so the activity's
        // item listener runs as on a real tap.
        rows.performItemClick(row(rows, position), position, position);
        return (RapidAlertActivity) build(shadowOf(list.get()).getNextStartedActivity());
    }

    private static Activity build(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so any activity the app
            // starts can be built and set up with its intent; a missing class fails the test as an
            // AssertionError.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The options menu as the system builds it. */
    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void select(Activity activity, int itemId) {
        // A fresh menu is built on every call, so items reflect the activity's state at that
        // moment, such as whether the parent item is visible.
        MenuItem item = menu(activity).findItem(itemId);
        activity.onOptionsItemSelected(item);
    }

    /** Selects "View <type>" and returns the screen it starts once the record is loaded. */
    private static Intent viewParent(RapidAlertActivity alert) {
        select(alert, R.id.menu_parent_record);
        // A one-element array holds the intent because a lambda can only assign into a captured
        // object, not into a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(alert).getNextStartedActivity()) != null);
        // the alert is also marked read; let that request finish
        String id = ((TableRow) alert.getIntent().getSerializableExtra("message")).getString("id");
        waitFor(() -> ShadowToast.showedToast("Alert " + id + " marked as read."));
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The value shown on a record screen's line for the column. */
    private static String recordValue(Activity record, String column) {
        // The record screen's line for a column is found by a tag equal to the column name; its
        // second child, at index 1, holds the value.
        android.widget.TableRow line = (android.widget.TableRow) record.findViewById(R.id.tableLayoutRecord).findViewWithTag(column);
        return ((TextView) line.getChildAt(1)).getText().toString();
    }
}
