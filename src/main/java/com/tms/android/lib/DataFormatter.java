package com.tms.android.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.lib.models.MultiCurrencyPreferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DataFormatter.java Provides methods for formatting dates, amounts and
 * addresses.
 */
public class DataFormatter implements Serializable {

    private static final long serialVersionUID = 21322794742267518L;

    /**
     * Created lazily by getInstance; building the first instance is also what loads sTimeFormat.
     */
    private static DataFormatter instance;

    // Shared fields
    private static String sTimeFormat;

    // Static date formatters
    public static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.US);
    /**
     * Z appends the zone offset, such as -0500. This formatter and the other display formatters
     * use the device's default time zone; only the message formatter below is pinned to GMT.
     */
    public static SimpleDateFormat DATETIME_SEND_FORMATTER = new SimpleDateFormat(
            "yyyyMMddHHmmssZ", Locale.US);
    public static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy hh:mma", Locale.US);
    public static SimpleDateFormat DATETIME_BRIEF_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd hh:mma", Locale.US);
    private static SimpleDateFormat DATE_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy", Locale.US);
    private static SimpleDateFormat DATE_BRIEF_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd", Locale.US);
    public static SimpleDateFormat DATETIME_MIL_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy HHmm", Locale.US);
    public static SimpleDateFormat DATETIME_MIL_OUT_BRIEF_FORMATTER = new SimpleDateFormat(
            "MM/dd HHmm", Locale.US);
    private static SimpleDateFormat TIME_ONLY_OUT_FORMATTER = new SimpleDateFormat(
            "HHmm", Locale.US);
    /**
     * The 'Z' here is a quoted literal, not an offset. That is why the static block sets this
     * formatter to GMT; without it, local time would be labelled as UTC.
     */
    private static SimpleDateFormat DATE_MC_MESSAGE_XML_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        DATE_MC_MESSAGE_XML_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Takes the default locale at the moment this instance is built, so the currency symbol and
     * grouping follow the device locale.
     */
    private final NumberFormat CURRENCY_INSTANCE = NumberFormat.getCurrencyInstance();

    /**
     * Public constructor
     */
    public DataFormatter() {
        // sTimeFormat is static and is only filled while empty. After the first construction, a
        // changed time_format preference is not read again. "C" selects the 12-hour hh:mma
        // patterns; any other value selects the 24-hour HHmm ones.
        if (PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT) != null) {

            if (Util.isEmptyString(sTimeFormat))
                sTimeFormat = PreferenceManager.getDefaultSharedPreferences(
                        ContextWrapper.CONTEXT).getString("time_format", "C");
        } else {
            if (Util.isEmptyString(sTimeFormat)) {
                sTimeFormat = "C"; // set default
            }
        }
    }

    public static DataFormatter getInstance() {
        if (instance == null) {
            instance = new DataFormatter();
        }
        return instance;
    }

    public String getTimeFormat() {
        return sTimeFormat;
    }

    /**
     * Convert string to date
     *
     * @param date Date string in the format yyyyMMddHHmmss
     * @return Date object corresponding to input date string
     */
    public Date dateConvert(String date) {
        Date convertedDate = null;

        // Returns null for null, empty or unparseable input. A parse error is only logged, so
        // callers must check for null.
        if (!Util.isEmptyString(date)) {
            try {
                convertedDate = DATETIME_FORMATTER.parse(date.trim());
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        } else {
            convertedDate = null;
        }

        return convertedDate;
    }

    /**
     * Get string format for a date sent to the server
     *
     * @param date Date to format
     * @return Formatted date String
     */
    public static String dateXmlConvert(Date date) {
        String dateString = null;
        if (date != null) {
            try {
                dateString = DATETIME_SEND_FORMATTER.format(date);
            } catch (Exception ex) {
                Log.e(Util.getTag(), ex.toString());
            }
        }
        return dateString;
    }

    /**
     * Get string format for a date sent to the server for MessageCenter Compose
     * Message
     *
     * @param date Date to format
     * @return Formatted date String
     */
    public static String dateMcMessageXmlConvert(Date date) {
        String dateString = null;
        if (date != null) {
            try {
                dateString = DATE_MC_MESSAGE_XML_FORMATTER.format(date);
            } catch (Exception ex) {
                Log.e(Util.getTag(), ex.toString());
            }
        }
        return dateString;
    }

    /**
     * Convert date string for param view (must be in MM/dd/yyyy format)
     *
     * @param date A date string
     * @return Date object corresponding to input date string
     */
    public Date paramDateConvert(String date) {
        Date convertedDate = null;

        // Same null-on-failure contract as dateConvert, but expects MM/dd/yyyy with no time part.
        if (!Util.isEmptyString(date)) {
            try {
                convertedDate = DATE_OUT_FORMATTER.parse(date.trim());
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        } else {
            convertedDate = null;
        }

        return convertedDate;
    }

    /**
     * Get date object from string
     *
     * @param date A date string
     * @return Date object corresponding to input date string that's in either
     * MM/dd/yyyy, MM/dd/yyyy hh:mma or MM/dd/yyyy HHmm format
     */
    public Date dateFromDateTimeString(String date) {
        if (!Util.isEmptyString(date)) {
            try {
                // A space marks a time part, and its pattern is picked from sTimeFormat. A 24-hour
                // string read while the format is "C", or the reverse, fails to parse and yields
                // null.
                int indexofSpace = date.indexOf(" ");
                // no time part: date only
                if (indexofSpace < 0)
                    return DATE_OUT_FORMATTER.parse(date.trim());
                else if ("C".equals(DataFormatter.sTimeFormat)) {
                    return DATETIME_OUT_FORMATTER.parse(date.trim());
                } else {
                    return DATETIME_MIL_OUT_FORMATTER.parse(date.trim());
                }
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        }
        return null;
    }

    public String dateBriefOutConvert(Date date, boolean dateOnly) {
        return dateBriefOutConvert(date, dateOnly, Boolean.FALSE);
    }

    public String dateBriefOutConvert(Date date, boolean dateOnly, boolean milTime) {
        // milTime forces 24-hour output regardless of sTimeFormat. A null date gives an empty
        // string.
        return (date != null) ? (dateOnly ? DATE_BRIEF_OUT_FORMATTER.format(date)
                : (sTimeFormat.equals("C") && !milTime) ? DATETIME_BRIEF_OUT_FORMATTER
                .format(date) : DATETIME_MIL_OUT_BRIEF_FORMATTER.format(date)) : "";
    }

    public String dateOutConvert(Date date, boolean dateOnly) {
        return dateOutConvert(date, dateOnly, Boolean.FALSE);
    }

    public String dateOutConvert(Date date, boolean dateOnly, boolean milTime) {
        // Same rules as dateBriefOutConvert, with the year included.
        return (date != null) ? (dateOnly ? DATE_OUT_FORMATTER.format(date)
                : (sTimeFormat.equals("C") && !milTime) ? DATETIME_OUT_FORMATTER.format(date)
                : DATETIME_MIL_OUT_FORMATTER.format(date)) : "";
    }

    /**
     * Get string for time in HHmm format
     *
     * @param date A date object
     * @return A 24-hour time, not accounting for time zone changes
     */
    public static String timeOnlyOutConvert(Date date) {
        return date != null ? TIME_ONLY_OUT_FORMATTER.format(date) : "";
    }

    /**
     * Format currency amount using NumberFormat currency instance
     *
     * @param amount An amount string
     * @return An amount string formatted in currency
     */
    public String currencyFormat(String amount) {
        String result = amount;
        // Null or "" is returned unchanged. Any other text must parse as a BigDecimal, or a
        // NumberFormatException is thrown; this includes blank or padded strings.
        if (amount != null && !amount.equals("")) {
            result = CURRENCY_INSTANCE.format(new BigDecimal(amount));
        }
        return result;
    }

    /**
     * Format currency amount using NumberFormat currency instance
     *
     * @param amount An amount BigDecimal
     * @return An amount string formatted in currency
     */
    public String currencyFormat(BigDecimal amount) {
        // The null fallback is a fixed dollar string and does not follow the device locale used
        // for non-null amounts.
        String result = "$0.00";
        if (amount != null) {
            result = CURRENCY_INSTANCE.format(amount);
        }
        return result;
    }

    /**
     * Format a value as a percentage with two decimals
     *
     * @param totalSubTotal BigDecimal value to format
     * @return A string formatted in percentage
     */
    public String percentageFormat(BigDecimal totalSubTotal) {
        // Null gives "0%", not "0.00%". Otherwise the value is rounded to two decimals, half up:
        // 12.345 gives "12.35%", and 1.5 gives "1.50%".
        String strTotalSubTotal = BigDecimal.ZERO.toString();
        if (totalSubTotal != null) {
            strTotalSubTotal = totalSubTotal.setScale(2, RoundingMode.HALF_UP)
                    .toString();
        }

        return strTotalSubTotal + "%";
    }

    public static String formatAddress(String address1, String address2,
            String city, String state, String zip) {
        // Null parts are skipped, but empty ones still add their separator. State is written only
        // together with city. For example, ("A1", null, "C", "S", "Z") gives "A1\nC, S Z".
        StringBuilder builder = new StringBuilder();
        if (address1 != null) {
            builder.append(address1).append("\n");
        }

        if (address2 != null) {
            builder.append(address2).append("\n");
        }

        if (city != null) {
            builder.append(city).append(", ").append(state != null ? state : "").append(" ");
        }

        if (zip != null) {
            builder.append(zip);
        }

        return builder.toString();
    }

    /**
     * Format an amount in accordance with the preferred currency.
     *
     * @param context Context so we can get preferences
     * @param amount Amount to format
     * @param currencyCode trading currency code used to get preferred format
     * @return An amount string formatted in preferred currency
     */
    public static String getCurrencyDisplayAmount(Context context, BigDecimal amount, String currencyCode) {
        String s;
        // A null amount or an empty currency code yields a single space, not an empty string.
        if (amount == null || Util.isEmptyString(currencyCode)) {
            s = " ";
        } else {
            MultiCurrencyPreferences preferences = MultiCurrencyPreferences
                    .getInstance(context);
            // The pattern comes from the stored per-currency preference, not from the device
            // locale.
            DecimalFormat df = preferences.getDecimalFormat(currencyCode);
            s = df.format(amount);
        }
        return s;
    }

}
