/*
 * Checks that XmlHelper turns widget values into attribute text for update XML. Each writer
 * appends name="value" and a trailing space to a shared StringBuilder, keyed by the view's tag.
 * Values are escaped as numeric character references, empty values become the literal NULL, and
 * dates use DataFormatter's send format. The builder is reset with setLength(0) between groups so
 * each assertion sees only its own writes.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.CurrencyEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.lib.views.DateTimeEdit;
import com.tms.android.lib.views.GeocodedCityEdit;
import com.tms.android.lib.views.ThumbEdit;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlHelperTest {

    /**
     * The custom views need a real activity context; JUnit makes a new instance per test, so each
     * test gets a freshly set-up activity.
     */
    private final Activity ctx = Robolectric.buildActivity(LmeActivity.class).setup().get();

    @Test
    public void fieldWritersProtectValuesSendEmptyAsNullAndDatesInTheSendFormat() {
        String plain = "plain text";
        // When nothing needs escaping, the same String instance comes back.
        assertSame(plain, XmlHelper.protectSpecialCharacters(plain));
        // The characters <, &, " and >, the newline and é become decimal references, while the
        // apostrophe is left as is.
        assertEquals("a&#60;b &#38; &#34;c&#34;&#62; it's&#10;&#233;", XmlHelper.protectSpecialCharacters("a<b & \"c\"> it's\né"));
        // A surrogate pair is encoded as one code point reference, not as two separate UTF-16
        // units.
        assertEquals("ok &#128077;", XmlHelper.protectSpecialCharacters("ok \uD83D\uDC4D"));

        StringBuilder xml = new StringBuilder();
        EditText edit = new EditText(ctx);
        edit.setTag("name");
        edit.setText("A&B");
        XmlHelper.getEditTextXmlForUpdate(xml, edit);
        // An emptied EditText writes NULL rather than an empty value, and an untouched ThumbEdit
        // writes NULL too.
        edit.setText("");
        XmlHelper.getEditTextXmlForUpdate(xml, edit);
        ThumbEdit thumb = new ThumbEdit(ctx, null);
        thumb.setTag("commodity_id");
        XmlHelper.getThumbEditXmlForUpdate(xml, thumb);
        CustomThumbEdit customThumb = new CustomThumbEdit(ctx);
        customThumb.setTag("trailer_id");
        customThumb.setText("T<1");
        XmlHelper.getThumbEditXmlForUpdate(xml, customThumb);
        Spinner spin = new Spinner(ctx);
        spin.setTag("hazmat");
        spin.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, new String[] {"No", "Yes"}));
        // Selecting index 1 ("Yes") produces Y; the unchecked CheckBox below produces N.
        spin.setSelection(1);
        XmlHelper.getBooleanSpinnerXmlForUpdate(xml, spin);
        CheckBox box = new CheckBox(ctx);
        box.setTag("ready");
        XmlHelper.getBooleanCheckBoxXmlForUpdate(xml, box);
        assertEquals("name=\"A&#38;B\" name=\"NULL\" commodity_id=\"NULL\" trailer_id=\"T&#60;1\" hazmat=\"Y\" ready=\"N\" ",
                xml.toString());

        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the formatted value is exact; only
        // the prefix is asserted because the send format ends in a time-zone offset.
        cal.clear();
        cal.set(2023, Calendar.DECEMBER, 25, 22, 30, 0);
        String sent = DataFormatter.dateXmlConvert(cal.getTime());
        assertTrue(sent, sent.startsWith("20231225223000"));
        // The expected DateEdit value is the same day at midnight, because the date writer drops
        // the time of day while the DateTimeEdit writer keeps it.
        Calendar day = (Calendar) cal.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        xml.setLength(0);
        DateEdit date = new DateEdit(ctx, null);
        date.setTag("due");
        // This call runs before setDate, so the first due entry is NULL.
        XmlHelper.getDateEditXmlForUpdate(xml, date);
        date.setDate(cal.getTime());
        XmlHelper.getDateEditXmlForUpdate(xml, date);
        DateTimeEdit dateTime = new DateTimeEdit(ctx, null);
        dateTime.setTag("ship");
        dateTime.setDate(cal.getTime());
        XmlHelper.getDateTimeEditXmlForUpdate(xml, dateTime);
        assertEquals("due=\"NULL\" due=\"" + DataFormatter.dateXmlConvert(day.getTime()) + "\" ship=\"" + sent + "\" ", xml.toString());

        CurrencyEdit amount = new CurrencyEdit(ctx, null);
        amount.setTag("check_amount");
        amount.getEdit().setText("$1,200.50");
        xml.setLength(0);
        // The currency writer emits three attributes: the sanitized amount (1200.50 from
        // "$1,200.50"), an _n copy, and an _d date taken from the passed Date.
        XmlHelper.getCurrencyEditXmlForUpdate(xml, amount, cal.getTime());
        assertEquals("check_amount=\"1200.50\" check_amount_n=\"1200.50\" check_amount_d=\"" + sent + "\" ", xml.toString());
        amount.getEdit().setText("");
        xml.setLength(0);
        // With no date argument, or a null one, _d falls back to now, so the regex pins only
        // today's date, six time digits and a signed four-digit offset, twice over.
        XmlHelper.getCurrencyEditXmlForUpdate(xml, amount);
        XmlHelper.getCurrencyEditXmlForUpdate(xml, amount, null);
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(xml.toString(), xml.toString().matches(("(check_amount=\"NULL\" check_amount_n=\"NULL\" check_amount_d=\""
                + today + "\\d{6}[+-]\\d{4}\" ){2}")));
    }

    @Test
    public void cityWritersSendThePickedOrTypedCityUnderTheGivenLabels() {
        StringBuilder xml = new StringBuilder();
        CityEdit city = new CityEdit(ctx, null);
        // An empty CityEdit writes NULL under each of the three caller-given labels, plus a fixed
        // city_id attribute.
        XmlHelper.getCityEditXmlForUpdate(xml, city, "city_name", "state", "zip_code");
        RowCity picked = new RowCity();
        picked.setString("id", "1001");
        picked.setString("name", "Dallas & Co");
        picked.setString("state_id", "TX");
        picked.setString("zip_code", "75201");
        city.setCity(picked);
        // The picked RowCity supplies name, state_id, zip_code and id, which are escaped and
        // written under the labels given in this call.
        XmlHelper.getCityEditXmlForUpdate(xml, city, "city", "state_id", "zip");
        assertEquals("city_name=\"NULL\" state=\"NULL\" zip_code=\"NULL\" city_id=\"NULL\" "
                + "city=\"Dallas &#38; Co\" state_id=\"TX\" zip=\"75201\" city_id=\"1001\" ", xml.toString());

        GeocodedCityEdit typed = new GeocodedCityEdit(ctx, null);
        xml.setLength(0);
        XmlHelper.getGeocodedCityEditXmlForUpdate(xml, typed, "c", "s", "z");
        // Typed text is parsed into city, uppercased state and zip; with no picked city, city_id
        // is empty rather than NULL.
        typed.getEditText().setText("Houston, tx 77002");
        XmlHelper.getGeocodedCityEditXmlForUpdate(xml, typed, "c", "s", "z");
        // Once a city is picked, its values win over the typed text.
        typed.setCity(picked);
        XmlHelper.getGeocodedCityEditXmlForUpdate(xml, typed, "c", "s", "z");
        assertEquals("c=\"NULL\" s=\"NULL\" z=\"NULL\" city_id=\"NULL\" "
                + "c=\"Houston\" s=\"TX\" z=\"77002\" city_id=\"\" "
                + "c=\"Dallas &#38; Co\" s=\"TX\" z=\"75201\" city_id=\"1001\" ", xml.toString());
    }
}
