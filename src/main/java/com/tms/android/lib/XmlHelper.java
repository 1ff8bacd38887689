/*
 * Writes name="value" attribute fragments, each followed by a space, into a caller's StringBuilder
 * from the current state of input widgets. Each attribute name is the view's tag, or caller-given
 * labels for city fields. Empty inputs become the literal NULL and booleans become Y or N. Free
 * text goes through protectSpecialCharacters, so markup characters and non-ASCII text become
 * numeric character references. Dates are formatted through DataFormatter and appended unescaped.
 * The caller owns the builder and whatever element surrounds these attributes.
 */
package com.tms.android.lib;

import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.CurrencyEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.lib.views.DateTimeEdit;
import com.tms.android.lib.views.GeocodedCityEdit;
import com.tms.android.lib.views.ThumbEdit;

import java.util.Date;

/**
 * Every method except protectSpecialCharacters appends to the builder passed in and returns
 * nothing.
 */
public class XmlHelper {

    /**
     * Replaces special or unicode characters with the XML equivalent &#<unicode value>; protection so they don't break the XML
     *
     * @param originalUnprotectedString original string to protect, may contain new line
     * @return a protected XML string
     */
    public static String protectSpecialCharacters(String originalUnprotectedString) {
        // Writes <, &, >, ", every character below 32 (including newline and tab) and every
        // character above 126 as numeric references. For example, "a<b" becomes "a&#60;b" and "é"
        // becomes "&#233;"; a character outside the basic plane is one reference to its code
        // point. Apostrophes pass through because values are always wrapped in double quotes.
        if (originalUnprotectedString == null) {
            return null;
        }
        boolean anyCharactersProtected = false;

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < originalUnprotectedString.length(); i += Character.charCount(originalUnprotectedString.codePointAt(i))) {
            int ch = originalUnprotectedString.codePointAt(i);

            boolean controlCharacter = ch < 32;
            boolean unicodeButNotAscii = ch > 126;
            boolean characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>' || ch == '"';

            if (characterWithSpecialMeaningInXML || unicodeButNotAscii || controlCharacter) {
                stringBuilder.append("&#").append(ch).append(";");
                anyCharactersProtected = true;
            } else {
                // The cast is exact, because only code points 32 to 126 reach this branch.
                stringBuilder.append((char) ch);
            }
        }

        // When nothing needed escaping, the input is returned as is instead of the equal copy.
        if (anyCharactersProtected) {
            return stringBuilder.toString();
        } else {
            return originalUnprotectedString;
        }
    }

    /**
     * Text that Util.isEmptyString treats as empty, including a single space, is sent as NULL. The
     * view's tag must be set, since its string becomes the attribute name.
     */
    public static void getEditTextXmlForUpdate(StringBuilder xml, EditText et) {
        String val;
        if (Util.isEmptyString(et.getText().toString()) == true) {
            val = "NULL";
        } else {
            val = et.getText().toString();
        }

        xml.append(et.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
    }

    public static void getThumbEditXmlForUpdate(StringBuilder xml, ThumbEdit te) {
        String val;
        if (Util.isEmptyString(te.getText())) {
            val = "NULL";
        } else {
            val = te.getText();
        }

        xml.append(te.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
    }

    /**
     * Same output as the ThumbEdit version, for a view whose getText() result needs toString().
     */
    public static void getThumbEditXmlForUpdate(StringBuilder xml, CustomThumbEdit te) {
        String val;
        if (Util.isEmptyString(te.getText().toString())) {
            val = "NULL";
        } else {
            val = te.getText().toString();
        }

        xml.append(te.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
    }

    /**
     * Parses the inner text with the Date(String) constructor, which throws
     * IllegalArgumentException on text it cannot read. The result is reformatted with
     * DATETIME_SEND_FORMATTER.
     */
    public static void getDateEditXmlForUpdate(StringBuilder xml, DateEdit de) {
        String val;
        if (Util.isEmptyString(de.getText())) {
            val = "NULL";
        } else {
            Date value = new Date(de.getEditText().getText().toString());
            val = DataFormatter.DATETIME_SEND_FORMATTER.format(value);
        }

        xml.append(de.getTag().toString()).append("=\"").append(val).append("\" ");
    }

    /**
     * Uses the view's stored Date rather than parsing its text again.
     */
    public static void getDateTimeEditXmlForUpdate(StringBuilder xml, DateTimeEdit de) {
        String val;
        if (Util.isEmptyString(de.getText())) {
            val = "NULL";
        } else {
            val = DataFormatter.dateXmlConvert(de.getDate());
        }

        xml.append(de.getTag().toString()).append("=\"").append(val).append("\" ");
    }

    /**
     * Position 1 gives Y; every other position, including -1 for no selection, gives N. The yes
     * choice must therefore be the spinner's second item.
     */
    public static void getBooleanSpinnerXmlForUpdate(StringBuilder xml, Spinner spin) {
        xml.append(spin.getTag().toString()).append("=\"").append(spin.getSelectedItemPosition() == 1 ? "Y" : "N").append("\" ");
    }

    public static void getBooleanCheckBoxXmlForUpdate(StringBuilder xml, CheckBox checkBox) {
        xml.append(checkBox.getTag().toString()).append("=\"").append(checkBox.isChecked() ? "Y" : "N").append("\" ");
        // Logs the whole builder so far at info level, with a null tag.
        Log.i(null, xml.toString());
    }

    /**
     * Writes three attributes: the tag, tag_n with the same value, and tag_d with the current
     * time. The value keeps only digits and dots, so "$1,234.50" becomes 1234.50 and a minus sign
     * is lost. If a step throws, the exception is logged and attributes already appended stay in
     * the builder.
     */
    public static void getCurrencyEditXmlForUpdate(StringBuilder xml, CurrencyEdit ce) {
        try {
            String val;
            if (Util.isEmptyString(ce.getText()) == true) {
                val = "NULL";
            } else {
                val = ce.getEdit().getText().toString().replaceAll("[^\\d.]", "");
            }

            xml.append(ce.getTag()).append("=\"").append(protectSpecialCharacters(val)).append("\" ");
            xml.append(ce.getTag()).append("_n=\"").append(protectSpecialCharacters(val)).append("\" ");
            xml.append(ce.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(new Date())).append("\" ");
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to parse currency amount for CurrencyEdit: " + ce.getTag() + ". " + ex.getMessage());
        }
    }

    /**
     * Same as the two-argument version, but tag_d is stamped with the given date, or the current
     * time when date is null.
     */
    public static void getCurrencyEditXmlForUpdate(StringBuilder xml, CurrencyEdit ce, Date date) {
        try {
            if (date == null) {
                date = new Date();
            }
            String val;
            if (Util.isEmptyString(ce.getText()) == true) {
                val = "NULL";
            } else {
                val = ce.getEdit().getText().toString().replaceAll("[^\\d.]", "");
            }

            xml.append(ce.getTag()).append("=\"").append(protectSpecialCharacters(val)).append("\" ");
            xml.append(ce.getTag()).append("_n=\"").append(protectSpecialCharacters(val)).append("\" ");
            xml.append(ce.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(date)).append("\" ");
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to parse currency amount for CurrencyEdit: " + ce.getTag() + ". " + ex.getMessage());
        }
    }

    /**
     * A null city writes NULL under all three labels plus city_id. Otherwise name and zip are
     * escaped, while state and id are appended as returned. The city_id attribute name is fixed
     * rather than taken from the labels.
     */
    public static void getGeocodedCityEditXmlForUpdate(StringBuilder xml, GeocodedCityEdit csz, String cityLabel, String stateLabel, String ziplabel) {
        if (csz.getCity() == null) {
            xml.append(cityLabel).append("=\"NULL\" ").append(stateLabel).append("=\"NULL\" ").append(ziplabel).append("=\"NULL\" " + "city_id=\"NULL\" ");
        } else {
            xml.append(cityLabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getString("name"))).append("\" ");
            xml.append(stateLabel).append("=\"").append(csz.getCity().getState()).append("\" ");
            xml.append(ziplabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getZip())).append("\" ");
            xml.append("city_id=\"").append(csz.getCity().getString("id")).append("\" ");
        }
    }

    /**
     * Same output as the geocoded version, for a CityEdit.
     */
    public static void getCityEditXmlForUpdate(StringBuilder xml, CityEdit csz, String cityLabel, String stateLabel, String ziplabel) {
        if (csz.getCity() == null) {
            xml.append(cityLabel).append("=\"NULL\" ").append(stateLabel).append("=\"NULL\" ").append(ziplabel).append("=\"NULL\" " + "city_id=\"NULL\" ");
        } else {
            xml.append(cityLabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getString("name"))).append("\" ");
            xml.append(stateLabel).append("=\"").append(csz.getCity().getState()).append("\" ");
            xml.append(ziplabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getZip())).append("\" ");
            xml.append("city_id=\"").append(csz.getCity().getString("id")).append("\" ");
        }
    }


}
