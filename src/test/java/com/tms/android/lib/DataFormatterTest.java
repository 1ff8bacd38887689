/*
 * Pins down how DataFormatter parses and prints dates, times and money. setTimeFormat writes the
 * formatter's static time-format field by reflection, and the After method restores "C" so one
 * test's choice does not leak into the next. local builds wall-clock dates in the device zone, so
 * expected values match what the formatter parses and prints. The first test covers "M", which
 * prints 24-hour times such as 2230, and "C", which prints 10:30PM, in both directions, plus the
 * GMT and zoned send formats; the second covers currency and percentage display.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.tms.android.lib.models.TableRow;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFormatterTest {

    /** DataFormatter keeps the time_format setting in a static once read; tests set it directly. */
    static void setTimeFormat(String format) throws Exception {
        // If the field is renamed this throws NoSuchFieldException, so the test errors out instead
        // of running with the wrong setting.
        Field field = DataFormatter.class.getDeclaredField("sTimeFormat");
        field.setAccessible(true);
        field.set(null, format);
    }

    @After
    public void restoreTimeFormat() throws Exception {
        // C is restored after every test because the static outlives the test instance.
        setTimeFormat("C");
    }

    private static Date local(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds that set() leaves at the current value, so built dates
        // equal parsed ones.
        cal.clear();
        cal.set(year, month, day, hour, minute, 0);
        return cal.getTime();
    }

    @Test
    public void timeFormatIsReadFromTheSettingOnceAndPicksTheTimePatterns() throws Exception {
        // Nulling the static makes the next DataFormatter read the preference.
        setTimeFormat(null);
        PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT).edit().putString("time_format", "M").commit();
        DataFormatter f = new DataFormatter();
        assertEquals("M", f.getTimeFormat());
        PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT).edit().putString("time_format", "C").commit();
        // The second instance still reports M because the first value read is kept and the later
        // preference change is ignored.
        assertEquals("M", new DataFormatter().getTimeFormat());

        Date d = local(2023, Calendar.DECEMBER, 25, 22, 30);
        // Compact yyyyMMddHHmmss input is accepted with surrounding spaces, and a dashed date
        // returns null instead of throwing.
        assertEquals(d, f.dateConvert(" 20231225223000 "));
        assertNull(f.dateConvert("2023-12-25"));
        // 24-hour form
        assertEquals("12/25/2023 2230", f.dateOutConvert(d, false));
        assertEquals(d, f.dateFromDateTimeString("12/25/2023 2230"));
        // Under M the 12-hour form does not parse and returns null.
        assertNull(f.dateFromDateTimeString("12/25/2023 10:30PM"));

        setTimeFormat("C");
        assertEquals("12/25/2023 10:30PM", f.dateOutConvert(d, false));
        // With these arguments the brief form drops the year and prints 2230 even under C.
        assertEquals("12/25 2230", f.dateBriefOutConvert(d, false, true));
        assertEquals("12/25/2023", f.dateOutConvert(d, true));
        assertEquals(d, f.dateFromDateTimeString("12/25/2023 10:30PM"));
        // A date with no time part parses as midnight.
        assertEquals(local(2023, Calendar.DECEMBER, 25, 0, 0), f.dateFromDateTimeString("12/25/2023"));

        // messages go out in GMT whatever the device zone; other send dates carry the zone
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(2023, Calendar.DECEMBER, 25, 22, 30, 0);
        assertEquals("2023-12-25T22:30:00Z", DataFormatter.dateMcMessageXmlConvert(gmt.getTime()));
        // The zoned form parses back with a yyyyMMddHHmmssZ pattern to the same instant.
        assertEquals(gmt.getTime(), new java.text.SimpleDateFormat("yyyyMMddHHmmssZ")
                .parse(DataFormatter.dateXmlConvert(gmt.getTime())));
        assertNull(DataFormatter.dateXmlConvert(null));
    }

    @Test
    public void amountsAreFormattedForTheirCurrency() {
        DataFormatter f = new DataFormatter();
        // The string is parsed and shown with grouping and two decimals: 1250.5 becomes $1,250.50.
        assertEquals("$1,250.50", f.currencyFormat("1250.5"));
        // 12.345 is shown as 12.35, so the last 5 rounds up.
        assertEquals("12.35%", f.percentageFormat(new BigDecimal("12.345")));

        BigDecimal amount = new BigDecimal("1250.456");
        assertEquals("$1,250.46", DataFormatter.getCurrencyDisplayAmount(ContextWrapper.CONTEXT, amount, "USD"));
        // JPY shows no decimals, so 1250.456 becomes ¥1,250; the unknown code FUNC prints the
        // number followed by the code; an empty code gives a single space.
        assertEquals("¥1,250", DataFormatter.getCurrencyDisplayAmount(ContextWrapper.CONTEXT, amount, "JPY"));
        assertEquals("1,250.46 FUNC", DataFormatter.getCurrencyDisplayAmount(ContextWrapper.CONTEXT, amount, "FUNC"));
        assertEquals(" ", DataFormatter.getCurrencyDisplayAmount(ContextWrapper.CONTEXT, amount, ""));

        // a row's currency column shows its own amount in its own currency
        TableRow wire = new TableRow();
        wire.setString("check_amount", "1000");
        wire.setString("check_amount_n", "925.5");
        wire.setString("check_amount_c", "EUR");
        // The display uses the _n amount, 925.5, with the _c code EUR, and ignores check_amount
        // 1000.
        assertEquals("€925.50", wire.getCurrency("check_amount").getDisplayAmount());
    }
}
