/*
 * Tests the available tractor screen in its two uses. With mode 2 and a tractor row it shows that
 * tractor read-only and can delete it; with mode 0 it loads the carrier's defaults and creates a
 * new tractor. Pickers the screen starts for a result are run with pick, which builds the picker
 * from the started intent, taps a row and hands the result back. The server from ServerTestCase is
 * cut off partway through to check the failure toasts. pick is public and static so other screen
 * tests reuse it.
 */
package com.tms.android.carriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.activities.ThumbListActivity;
import com.tms.android.lib.models.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvailableTractorDetailsActivityTest extends ServerTestCase {

    private static AvailableTractorDetailsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are bound when
        // the test reads them.
        return Robolectric.buildActivity(AvailableTractorDetailsActivity.class, intent).setup().get();
    }

    /** Runs the picker the screen started for a result, taps a row and hands its answer back. */
    public static void pick(Activity caller, Class<? extends Activity> picker, String query, int row) {
        // Consumes the pending startActivityForResult call, so the caller must have started
        // exactly this picker just before.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), request.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(picker, request).setup().get();
        // A null query skips the search field and taps the list as it first loads.
        if (query != null) {
            EditText search = (EditText) list.findViewById(R.id.txtSearch);
            search.setText(query);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // ThumbListActivity holds its rows in listView; every other picker used here, such as
        // CitySearchActivity, holds them in searchListView.
        ListView listView = (ListView) list.findViewById(picker == ThumbListActivity.class ? R.id.listView : R.id.searchListView);
        // Rows load in the background, and an item click before the adapter is set would find
        // nothing to tap.
        waitFor(() -> listView.getAdapter() != null);
        shadowOf(listView).performItemClick(row);
        // Passing the picker's result code and intent to the caller runs its onActivityResult as
        // if the picker had finished.
        shadowOf(caller).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static View button(View compound) {
        // The compound fields here are a LinearLayout whose second child, index 1, is the button
        // that opens the picker.
        return ((LinearLayout) compound).getChildAt(1);
    }

    @Test
    public void showsTheTractorReadOnlyAndDeletesIt() throws Exception {
        signIn("acarrier", "carrier1");
        TableRow tractor = new TableRow();
        // Builds the row as the server would send it; available_date is in yyyyMMddHHmmss form.
        for (String[] col : new String[][] {{"id", "701"}, {"tractor_id", "FF-12"}, {"equipment_type_id", "V"},
                {"location_city", "Atlanta"}, {"location_state", "GA"}, {"city_id", "1005"}, {"contact", "Carla Carrier"},
                {"carrier_phone", "555-0302"}, {"teams", "Y"}, {"available_date", "20260301080000"}}) {
            tractor.setString(col[0], col[1]);
        }
        // Mode 2 with a tractor opens it for viewing, as the hidden send and shown delete items
        // below confirm.
        Intent intent = new Intent().putExtra("mode", 2).putExtra("tractor", tractor);
        AvailableTractorDetailsActivity screen = open(intent);

        assertEquals("FF-12", screen.editTractorId.getText().toString());
        assertEquals("Atlanta, GA", screen.editLocation.getEditText().getText().toString());
        // The stored yyyyMMddHHmmss value shows as MM/dd/yyyy, and its time part is dropped.
        assertEquals("03/01/2026", screen.editAvailable.getText());
        // The teams flag "Y" selects the "Yes" entry of the spinner.
        assertEquals("Yes", screen.spinTeamDrivers.getSelectedItem());
        assertFalse(screen.editContactName.isFocusableInTouchMode());
        // The phone shows in the link colour because tapping it dials, which the next steps check.
        assertEquals(screen.getResources().getColor(R.color.link_blue), screen.editPhone.getCurrentTextColor());
        screen.editPhone.performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0302", dial.getDataString());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_send).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());

        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        // Delete calls the server in the background, so the test waits until the screen finishes
        // itself.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // gone from the server: deleting it again fails
        AvailableTractorDetailsActivity again = open(intent);
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        // The progress dialog closes once the delete request returns, and only then has the
        // failure toast been shown.
        waitFor(() -> !again.pd.isShowing());
        assertEquals("Could not remove available tractor, please try again later.", ShadowToast.getTextOfLatestToast());

        // without the server neither the delete nor a new tractor's defaults get through
        cutOff();
        // The toast is reset so the next assertion reads a toast from this delete, not the
        // identical one already shown.
        ShadowToast.reset();
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        waitFor(() -> !again.pd.isShowing());
        assertEquals("Could not remove available tractor, please try again later.", ShadowToast.getTextOfLatestToast());
        // Mode 0 must load the carrier's defaults from the server, and with the server cut off
        // that load fails.
        AvailableTractorDetailsActivity added = open(new Intent().putExtra("mode", 0));
        waitFor(() -> !added.pd.isShowing());
        assertEquals("Could not get default tractor details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsATractorFromTheCarriersDefaults() {
        signIn("acarrier", "carrier1");
        AvailableTractorDetailsActivity screen = open(new Intent().putExtra("mode", 0));
        // The defaults arrive in the background; the dialog closes once they are on screen.
        waitFor(() -> !screen.pd.isShowing());

        assertEquals("Carla Carrier", screen.editContactName.getText().toString());
        assertEquals("555-0302", screen.editPhone.getText().toString());
        assertEquals("555-0301", screen.editFax.getText().toString());
        // In add mode the contact fields are editable, unlike the read-only view above.
        assertTrue(screen.editContactName.isFocusableInTouchMode());

        shadowOf(screen).clickMenuItem(R.id.menu_send);
        // Send is refused before any request while no location is chosen, and the screen stays
        // open.
        assertEquals("You must select a location to create a new tractor.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        button(screen.editTrailerType).performClick();
        // Row 1 of the equipment type list gives the code "R".
        pick(screen, ThumbListActivity.class, null, 1);
        assertEquals("R", screen.editTrailerType.getText());
        button(screen.editLocation).performClick();
        // Searching "mem" and taking the first match fills city, state and zip.
        pick(screen, CitySearchActivity.class, "mem", 0);
        assertEquals("Memphis, TN 38103", screen.editLocation.getEditText().getText().toString());
        screen.editComments.setText("Dock \"A\" & <B>");

        // getPostXml escapes the quote, ampersand and angle brackets so the comment stays one
        // valid XML attribute.
        assertTrue(screen.getPostXml().contains("comments=\"Dock &quot;A&quot; &amp; &lt;B&gt;\""));
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
