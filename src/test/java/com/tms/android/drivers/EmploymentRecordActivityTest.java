/*
 * Tests the employment record editor, which returns its result to the caller without contacting
 * the server. An existing record comes in the data extra with its list position; saving returns
 * the edited row and that position, and deleting returns RESULT_DELETE with the position. A new
 * record is opened with an empty intent and has no delete item. Saving needs a company name, and a
 * start date that is not after the end date.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.tms.android.R;
import com.tms.android.ServerTestCase;
import com.tms.android.carriers.AvailableTractorDetailsActivityTest;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DateEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmploymentRecordActivityTest extends ServerTestCase {

    private static EmploymentRecordActivity open(Intent intent) {
        // setup() takes the screen through create, start and resume, so its fields are bound when
        // the test reads them.
        return Robolectric.buildActivity(EmploymentRecordActivity.class, intent).setup().get();
    }

    private static TableRow record() {
        // Dates use the yyyyMMddHHmmss form, which the screen shows as MM/dd/yyyy.
        TableRow record = new TableRow();
        record.setString("employer_name", "Old Haulers");
        record.setString("city", "Dallas");
        record.setString("state", "TX");
        record.setString("from_date", "20180101000000");
        record.setString("to_date", "20200630000000");
        return record;
    }

    /** Types a date and leaves the field, as the user does. */
    private static void type(DateEdit edit, String text) {
        edit.getEditText().setText(text);
        // Calls the field's own focus listener with hasFocus false, the step a real loss of focus
        // would trigger, instead of moving focus in the layout.
        edit.getEditText().getOnFocusChangeListener().onFocusChange(edit.getEditText(), false);
    }

    @Test
    public void editsTheRecordAndReturnsItWithItsPosition() {
        signIn("jdriver", "driver1");
        // The position is not used by the screen itself; it is only echoed back in the result.
        EmploymentRecordActivity screen = open(new Intent().putExtra("data", record()).putExtra("position", 3));
        assertEquals("Old Haulers", screen.editCompanyName.getText().toString());
        // City and state are joined as "City, ST".
        assertEquals("Dallas, TX", screen.editCSZ.getEditText().getText().toString());
        assertEquals("01/01/2018", screen.editStartDate.getText());

        screen.editCompanyName.setText("New Haulers");
        ((LinearLayout) screen.editCSZ).getChildAt(1).performClick();
        // Taking the first match for "hou" sets city and zip, as the saved row confirms below.
        AvailableTractorDetailsActivityTest.pick(screen, CitySearchActivity.class, "hou", 0);
        shadowOf(screen).clickMenuItem(R.id.menu_send);

        // Saving finishes at once, with no wait, since nothing is sent to the server.
        assertTrue(screen.isFinishing());
        assertEquals(EmploymentRecordActivity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(3, result.getIntExtra("position", -1));
        // The edited record comes back as a TableRow under result.
        TableRow saved = (TableRow) result.getSerializableExtra("result");
        assertEquals("New Haulers", saved.getString("employer_name"));
        assertEquals("Houston", saved.getString("city"));
        assertEquals("77002", saved.getString("zip_code"));
    }

    @Test
    public void deleteReturnsThePositionAndIsHiddenForANewRecord() {
        // Delete needs no sign-in here because it only returns the position to the caller.
        EmploymentRecordActivity screen = open(new Intent().putExtra("data", record()).putExtra("position", 5));
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        assertEquals(EmploymentRecordActivity.RESULT_DELETE, shadowOf(screen).getResultCode());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("position", -1));

        // An empty intent opens a new record, so there is nothing to delete.
        EmploymentRecordActivity fresh = open(new Intent());
        RoboMenu menu = new RoboMenu(fresh);
        fresh.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void needsACompanyNameAndDatesInOrder() {
        EmploymentRecordActivity screen = open(new Intent());
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        // The name is checked first, before any dates.
        assertEquals("Company Name is required to save this record.", ShadowToast.getTextOfLatestToast());

        screen.editCompanyName.setText("Haulers");
        type(screen.editStartDate, "03/02/2021");
        type(screen.editEndDate, "03/01/2021");
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        // A start date after the end date is refused and the screen stays open.
        assertEquals("The start date must be before the end date to save this record.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // the same day passes
        type(screen.editEndDate, "03/02/2021");
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        // Equal start and end dates pass, so only a start strictly after the end is refused.
        assertTrue(screen.isFinishing());
    }
}
