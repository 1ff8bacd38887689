package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowMeta;
import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.CurrencyEdit;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.lib.views.DateTimeEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.GeocodedCityEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.ThumbEdit;
import com.tms.android.lib.views.UrlEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LmeUtilTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly built activity
     * as the context for its views.
     */
    private final Activity ctx = Robolectric.buildActivity(LmeActivity.class).setup().get();

    @Before
    @After
    public void resetMeta() {
        // Running on both Before and After keeps a test that sets META or multi-currency from
        // affecting the next one, in whatever order they run.
        ContextWrapper.META = null;
        ContextWrapper.MULTI_CURRENCY_ENABLED = false;
    }

    /**
     * Reads keys and values in turn; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static <T extends View> T tag(T view, String tag) {
        view.setTag(tag);
        return view;
    }

    private TableRow row(TableLayout layout, String tag, View... views) {
        TableRow row = tag(new TableRow(ctx), tag);
        for (View view : views) {
            row.addView(view);
        }
        layout.addView(row);
        return row;
    }

    private EditText text(EditText edit, String tag, String value) {
        edit.setText(value);
        return tag(edit, tag);
    }

    private Spinner spinner(Spinner spinner, String tag, String selected) {
        // A blank first entry with selection 1 makes the selected text the value that is read.
        spinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, new String[] {"", selected}));
        spinner.setSelection(1);
        return tag(spinner, tag);
    }

    private CurrencyEdit currency(String tag, String amount, String code) {
        CurrencyEdit edit = tag(new CurrencyEdit(ctx, null), tag);
        edit.getEdit().setText(amount);
        ((EditText) edit.getChildAt(1)).setText(code);
        return edit;
    }

    private ThumbEdit thumb(String tag, String value) {
        ThumbEdit edit = tag(new ThumbEdit(ctx, null), tag);
        edit.setText(value);
        return edit;
    }

    /**
     * Only id, name, state_id and zip_code are set, and the search map reports them as city_id,
     * city, state and zip; an empty zip adds no key.
     */
    private CityEdit city(CityEdit edit, String id, String name, String state, String zip) {
        RowCity city = new RowCity();
        city.setString("id", id);
        city.setString("name", name);
        city.setString("state_id", state);
        city.setString("zip_code", zip);
        edit.setCity(city);
        return edit;
    }

    @Test
    public void searchValuesReadEveryViewTypeOfTheRowsAndPlainEditsAtTopLevel() {
        TableLayout layout = new TableLayout(ctx);
        CheckBox box = tag(new CheckBox(ctx), "hazmat");
        box.setChecked(true);
        // blank adds no key because its text is empty, and neither check box, checked or not,
        // appears in the expected map.
        row(layout, "r1", text(new EditText(ctx), "name", "Acme"), text(new EditText(ctx), "blank", ""),
                text(new PhoneNumberEdit(ctx, null), "phone", "555-1234"), text(new EmailEdit(ctx, null), "email", "a@b.co"),
                text(new GeocodedEdit(ctx, null), "address", "1 Main St"), text(new UrlEdit(ctx, null), "url", "tms.example"),
                text(new AppCompatEditText(ctx), "ref", "R1"), spinner(new Spinner(ctx), "status", "Active"),
                spinner(new AppCompatSpinner(ctx), "type_of", "Owner"), box, tag(new AppCompatCheckBox(ctx), "hold"));
        Calendar cal = Calendar.getInstance();
        cal.set(2023, Calendar.DECEMBER, 25, 22, 30, 0);
        DateTimeEdit ship = tag(new DateTimeEdit(ctx, null), "ship");
        ship.setDate(cal.getTime());
        DateEdit due = tag(new DateEdit(ctx, null), "due");
        due.setDate(cal.getTime());
        GeocodedCityEdit dest = tag(new GeocodedCityEdit(ctx, null), "dest");
        dest.getEditText().setText("Houston, TX 77002");
        // Currency keys depend on the code: FUNC gives the bare tag, TRANS gives tag_n, a real
        // code gives tag_c and tag_n, no code gives the bare tag, and an empty amount adds
        // nothing.
        row(layout, "r2", currency("func", "10", "FUNC"), currency("trans", "20", "TRANS"), currency("euro", "30", "EUR"),
                currency("plain", "40", ""), currency("empty", "", "EUR"), ship, due, thumb("commodity", "FAK"),
                city(new CityEdit(ctx, null), "1001", "Dallas", "TX", ""), dest);
        layout.addView(text(new EditText(ctx), "top", "T1"));
        layout.addView(text(new AppCompatEditText(ctx), "top2", "T2"));
        // A UrlEdit placed straight in the layout is not read; at top level only the plain and
        // AppCompat edits produce keys.
        layout.addView(text(new UrlEdit(ctx, null), "topUrl", "ignored.example"));

        HashMap<String, String> values = LmeUtil.getSearchValuesAsMap(layout);

        // The DateTimeEdit value is the formatter's full output for cal, and the DateEdit value is
        // its first ten characters, the date part.
        String shown = DataFormatter.getInstance().dateOutConvert(cal.getTime(), false);
        assertEquals(map("name", "Acme", "phone", "555-1234", "email", "a@b.co", "address", "1 Main St",
                "url", "tms.example", "ref", "R1", "status", "Active", "type_of", "Owner", "func", "10",
                "trans_n", "20", "euro_c", "EUR", "euro_n", "30", "plain", "40", "ship", shown, "due", shown.substring(0, 10),
                "commodity", "FAK", "city", "Dallas", "state", "TX", "city_id", "1001", "dest", "Houston, TX 77002",
                "top", "T1", "top2", "T2"), values);

        // with multi-currency on, an amount without a code is the amount in the entered currency
        ContextWrapper.MULTI_CURRENCY_ENABLED = true;
        values = LmeUtil.getSearchValuesAsMap(layout);
        assertEquals("40", values.get("plain_n"));
        assertNull(values.get("plain"));
    }

    @Test
    public void paymentSearchValuesKeyDrsRowsByTheRowTag() {
        TableLayout layout = new TableLayout(ctx);
        // With true as the second argument, a row tag starting with drsPayee. replaces the view's
        // own tag as the key.
        row(layout, "drsPayee.payee_id", text(new EditText(ctx), "payee", "P100"));
        row(layout, "drsPayee.amount", currency("amt", "99.50", "CAD"));
        row(layout, "drsPayee.deduct_code", thumb("deduct", "FUEL"));
        row(layout, "drsPayee.status", spinner(new Spinner(ctx), "status", "Paid"));
        row(layout, "drsPayee.city", city(new CityEdit(ctx, null), "1006", "Chicago", "IL", "60601"));
        row(layout, "other", text(new EditText(ctx), "name", "Smith"), thumb("commodity", "FAK"));

        // The CAD amount splits into _c and _n under the row tag; the city row still uses the city
        // keys, now including zip 60601; the "other" row keeps its view tags.
        assertEquals(map("drsPayee.payee_id", "P100", "drsPayee.amount_c", "CAD", "drsPayee.amount_n", "99.50",
                "drsPayee.deduct_code", "FUEL", "drsPayee.status", "Paid", "city", "Chicago", "state", "IL",
                "zip", "60601", "city_id", "1006", "name", "Smith", "commodity", "FAK"),
                LmeUtil.getSearchValuesAsMap(layout, true));
    }

    @Test
    public void fieldsDeniedInMetaAreHidden() {
        TableLayout layout = new TableLayout(ctx);
        EditText single = tag(new EditText(ctx), "phone");
        EditText untagged = new EditText(ctx);
        EditText other = tag(new EditText(ctx), "name");
        // This row has no views, so only its tag is matched against the deny list.
        TableRow phone = row(layout, "phone");
        TableRow name = row(layout, "name", single, untagged, other);

        // without META nothing is hidden
        LmeUtil.setFieldsHidden(layout, "driver");
        assertEquals(View.VISIBLE, phone.getVisibility());

        ContextWrapper.META = new RowMeta();
        // Each deny pairs a table_name with an item, and hiding checks the table that is passed
        // in, so the customer deny on name does not hide the name row for driver.
        for (String[] deny : new String[][] {{"driver", "phone"}, {"customer", "name"}}) {
            com.tms.android.lib.models.TableRow row = new com.tms.android.lib.models.TableRow();
            row.setString("table_name", deny[0]);
            row.setString("item", deny[1]);
            ContextWrapper.META.addChild("viewDenies", row);
        }
        LmeUtil.setFieldsHidden(layout, "driver");
        assertEquals(View.GONE, phone.getVisibility());
        assertEquals(View.VISIBLE, name.getVisibility());

        // A view is matched by its own tag: name is denied only for customer, so it stays visible
        // for driver.
        LmeUtil.setSingleFieldHidden(other, "driver");
        assertEquals(View.VISIBLE, other.getVisibility());
        LmeUtil.setSingleFieldHidden(single, "driver");
        assertEquals(View.GONE, single.getVisibility());
        // An untagged view is matched by the item passed as the third argument: phone is not
        // denied for customer, but name is.
        LmeUtil.setSingleFieldHidden(untagged, "customer", "phone");
        assertEquals(View.VISIBLE, untagged.getVisibility());
        LmeUtil.setSingleFieldHidden(untagged, "customer", "name");
        assertEquals(View.GONE, untagged.getVisibility());
    }

    @Test
    public void autogenIdLengthIsCheckedOnlyWhenItCanBeTyped() {
        com.tms.android.lib.models.TableRow plain = new com.tms.android.lib.models.TableRow();
        com.tms.android.lib.models.TableRow vm = new com.tms.android.lib.models.TableRow();
        // __isVMLicensed set to Y lowers the typed-id limit from 8 to 6.
        vm.setString("__isVMLicensed", "Y");

        // generated only: any length passes; empty ids never fail
        assertFalse(LmeUtil.validateAutogenFieldValue(1L, "ABCDEFGHIJ", plain, ctx));
        assertFalse(LmeUtil.validateAutogenFieldValue(2L, "", plain, ctx));
        assertNull(ShadowToast.getTextOfLatestToast());
        // generated and typed by hand: eight characters for standard types
        assertFalse(LmeUtil.validateAutogenFieldValue(3L, "ABCDEFGH", plain, ctx));
        // Nine characters exceed 8, so the result is true and the toast states the limit.
        assertTrue(LmeUtil.validateAutogenFieldValue(3L, "ABCDEFGHI", plain, ctx));
        assertEquals("ID cannot be more than 8 characters.", ShadowToast.getTextOfLatestToast());
        // no settings: typed by hand, six characters for a VM-licensed type
        assertTrue(LmeUtil.validateAutogenFieldValue(null, "ABCDEFG", vm, ctx));
        assertEquals("ID cannot be more than 6 characters.", ShadowToast.getTextOfLatestToast());
    }
}
