/*
 * Exercises the custom edit views inside a LmeActivity built by Robolectric: CustomDateEdit's
 * input filter, its parsing on focus loss and its write into a TableRow, and the mode switches of
 * CustomEdit and CustomThumbEdit. leave drives the date edit the way a user would, setting the
 * text and then moving focus away, which is the point at which the date is read.
 */
package com.tms.android.lib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.TableRow;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTest {

    private final Activity ctx = Robolectric.buildActivity(LmeActivity.class).setup().get();

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0 and the resulting Date
     * compares exactly with the one the edit parses in the default time zone.
     */
    private static Date local(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, 0);
        return cal.getTime();
    }

    private static void leave(CustomDateEdit edit, String typed) {
        edit.setText(typed);
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
    }

    @Test
    public void typedDateIsFilteredReadThroughLmeDateAndWrittenToTheRow() throws Exception {
        // sTimeFormat is a private static field of DataFormatter, so reflection is the only way
        // the test can fix the time format the edit uses.
        Field format = DataFormatter.class.getDeclaredField("sTimeFormat");
        format.setAccessible(true);
        format.set(null, "C");
        CustomDateEdit edit = new CustomDateEdit(ctx);
        edit.setTag("sched_arrive_early");
        TableRow stop = new TableRow();
        edit.setRow(stop);

        // The input filter drops characters that cannot belong to a date or time, turning
        // "12/25/2023 x10:30pm!" into "12/25/2023 10:30pm".
        edit.setText("12/25/2023 x10:30pm!");
        assertEquals("12/25/2023 10:30pm", edit.getText().toString());
        // Losing focus parses the text to 22:30, rewrites it as "10:30PM" and stores
        // dateXmlConvert of that date in the row under the edit's tag.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        Date evening = local(2023, Calendar.DECEMBER, 25, 22, 30);
        assertEquals(evening, edit.getDate());
        assertEquals("12/25/2023 10:30PM", edit.getText().toString());
        assertEquals(DataFormatter.dateXmlConvert(evening), stop.get("sched_arrive_early"));

        // A compact form is accepted too: "010224 1215a" reads as 2 January 2024 at 00:15, since
        // 12:15 a.m. is the first quarter hour of the day.
        leave(edit, "010224 1215a");
        assertEquals(local(2024, Calendar.JANUARY, 2, 0, 15), edit.getDate());
        // A date with no time parses to midnight.
        leave(edit, "7/4/2024");
        assertEquals(local(2024, Calendar.JULY, 4, 0, 0), edit.getDate());

        // no such day: the date stays, the typed text too
        leave(edit, "02/30/2024");
        assertEquals(local(2024, Calendar.JULY, 4, 0, 0), edit.getDate());
        assertEquals("02/30/2024", edit.getText().toString());

        // Empty text clears the date to null and writes "" to the row's column rather than
        // removing it.
        leave(edit, "");
        assertNull(edit.getDate());
        assertEquals("", stop.get("sched_arrive_early"));
    }

    @Test
    public void searchModeOutlastsTextAndLinksStayClickableInDisplayMode() {
        CustomEdit edit = new CustomEdit(ctx);
        // Search mode survives a later setText, unlike display mode, which a setText after it also
        // leaves in force.
        edit.setSearchMode();
        edit.setText("abc");
        assertTrue(edit.mSearchMode);
        assertTrue(edit.isEnabled());

        edit.setDisplayMode();
        edit.setText("def");
        assertFalse(edit.isEnabled());
        assertFalse(edit.mSearchMode);

        // a field with a click listener and a value is a link: enabled but not typed into
        edit.setOnClickListener(v -> { });
        assertTrue(edit.isEnabled());
        assertTrue(edit.isClickable());
        assertFalse(edit.isFocusableInTouchMode());
        // setEnabledMode(true) makes the link typeable again, so it becomes focusable in touch
        // mode.
        edit.setEnabledMode(true);
        assertTrue(edit.isFocusableInTouchMode());
        // With the value gone and searched mode off, the field is no longer a link and falls back
        // to display mode's disabled state.
        edit.setText("");
        edit.setSearchedMode(false);
        assertFalse(edit.isEnabled());

        CustomThumbEdit thumb = new CustomThumbEdit(ctx);
        ImageButton button = new ImageButton(ctx);
        // The thumb button follows the edit's mode: hidden and disabled in display mode, visible
        // and enabled in search mode.
        thumb.setThumbBox(button);
        thumb.setDisplayMode();
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(button.isEnabled());
        thumb.setSearchMode();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());

        thumb.setText("A12 : Dry van");
        // setUpdateText keeps only the part before " : ", turning "A12 : Dry van" into "A12", and
        // leaves search mode on.
        thumb.setUpdateText();
        assertEquals("A12", thumb.getText().toString());
        assertTrue(thumb.mSearchMode);
    }
}
