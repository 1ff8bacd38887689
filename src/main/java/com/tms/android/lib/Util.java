/*
 * Gathers static helpers used across the app: view id generation, log tag lookup, string and
 * number parsing, change checks between original and edited field values, sign-in state, network
 * and package checks, dialogs, spinner touch handling and theme colours. Sign-in state is kept in
 * default shared preferences, and a stored "deviceId" entry means signed in. signOut removes that
 * entry and clears the current user and ContextWrapper.META. ClearDeviceEntryTask posts a logout
 * request off the main thread, then calls signOut on the main thread. The log tag is read from
 * resources once and cached in a static field.
 */
package com.tms.android.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// These are just a few utility methods we use in our app
public class Util {
    /**
     * Cached log tag, null until getTag(Context) reads it from the tag string resource; later
     * calls return this cached value.
     */
    private static String TAG;
    public static final boolean GENERIC = true;

    public static final int TYPE_HEADER = 1;

    // conversion factor
    public static final float MPH_TO_METERSPERSEC_FACTOR = 2.2369363F;

    /**
     * Next id handed out by generateViewId, starting at 1 and shared by every thread in the
     * process.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Returns ids from 1 to 0x00FFFFFF and cycles through that range. The compare-and-set retries
     * when another thread moved the counter between the read and the write, so one counter step is
     * never handed to two callers. When the counter holds 0x00FFFFFF, that value is returned and
     * the next call gets 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Prefers the application context. Any exception other than a null context is swallowed, and
     * the passed context is kept. The first successful resource read is cached in TAG and
     * returned. If there is no context and nothing is cached, the fixed default from getTag() is
     * returned, and it is not cached.
     */
    public static String getTag(Context context) {

        try {
            context = context.getApplicationContext();
        } catch (NullPointerException e) {
            // Reached when context is null. ContextWrapper.CONTEXT may also be null, which the
            // check below allows for.
            context = ContextWrapper.CONTEXT;
        } catch (Exception e) {
        }

        if (isEmptyString(TAG) && context != null) {
            TAG = context.getResources().getString(R.string.tag);

            return TAG;
        }

        return isEmptyString(TAG) ? getTag() : TAG;
    }

    public static String getTag() {
        return "LoadMaster";
    }

    /**
     * Null, "" and a single space count as empty; two spaces or a tab count as content.
     */
    public static boolean isEmptyString(String testString) {
        return (testString == null || testString.equals("") || testString.equals(" "));
    }

    /**
     * True when at least one activity matches a bare intent with this action under the
     * default-category filter.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Position of the item equal to text, or -1 when it is absent. Throws ClassCastException if
     * the spinner's adapter is not an ArrayAdapter.
     */
    public static int getSpinnerPosition(Spinner spinner, String text) {
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        return adapter.getPosition(text);
    }

    /**
     * Index of the first item whose string starts with firstChar, or -1. For example, items
     * ["Apple", "Banana"] with "B" give 1. Only a one-character firstChar can match, since it is
     * compared with a one-character string.
     */
    public static int getSpinnerFirstCharPosition(Spinner spinner, String firstChar) {
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String itemStr = adapter.getItem(i).toString();
            if (itemStr != null && !itemStr.isEmpty()) {
                if (firstChar.equals(String.valueOf(itemStr.charAt(0)))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only the exact text "Yes" maps to "Y"; "yes" or any other value maps to "N", and null
     * throws.
     */
    public static String getBooleanSearchValue(String value) {
        return value.equals("Yes") ? "Y" : "N";
    }

    /**
     * Replaces non-overlapping matches scanning left to right, skipping past each match. For
     * example, "aaa" with "aa" replaced by "b" gives "ba".
     */
    public static String replaceString(String sourceString, String oldString, String newString) {
        if (sourceString == null) {
            return null;
        }

        final StringBuilder buff = new StringBuilder();

        final int replaceLength = oldString.length();
        final int sourceLength = sourceString.length();

        int place = 0;

        while (place < sourceLength) {
            // The length check keeps substring from reading past the end when fewer than
            // replaceLength characters remain.
            if (((place + replaceLength) <= sourceLength) &&
                    (sourceString.substring(place, place + replaceLength).equals(oldString))) {
                buff.append(newString);
                place += replaceLength;
            } else {
                buff.append(sourceString.charAt(place++));
            }
        }

        return buff.toString();
    }

    public static String singleQuote(String stringToQuote) {
        return "'" + stringToQuote + "'";
    }

    /**
     * Strips "$", commas, spaces and the letters M and C before parsing, so "$1,234.50" becomes
     * 1234.50. Empty input gives ZERO. Input BigDecimal cannot parse is logged and also gives
     * ZERO.
     */
    public static BigDecimal formattedStringToDecimal(String input) {
        try {
            if (isEmptyString(input) == false) {
                String cleaned = input.replace("$", "").replace(",", "").replace("M", "").replace("C", "").replace(" ", "");
                return new BigDecimal(cleaned);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unable to parse input. " + ex.getMessage());
        }
        return BigDecimal.ZERO;
    }

    public static boolean isEmailValid(final String email) {
        if (isEmptyString(email)) {
            return false;
        }

        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    public static String convertStreamToString(InputStream is) {
        // The \A delimiter means start of input, so the whole stream comes back as one token. An
        // empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns "" both when "companyId" is absent and when reading preferences throws.
     */
    public static String getCompanyId(Context context) {
        context = context.getApplicationContext();
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return (prefs.getString("companyId", null) != null ? prefs.getString("companyId", "") : "");
        } catch (Exception ex) {
            Log.d(getTag(context), "Unable to get company Id");
        }
        return "";
    }

    /**
     * Compares strings ignoring case, treating null, "" and " " as equal. ("abc", "ABC") gives
     * false and ("", null) gives false. ("x", "") gives true. (null, "x") gives true through the
     * equalsIgnoreCase branch.
     */
    public static boolean hasChanged(String originalValue, String currentValue) {
        // Value was empty and suddenly has a value
        boolean result = false;
        if (!(Util.isEmptyString(originalValue) && Util.isEmptyString(currentValue))) {
            if (!Util.isEmptyString(originalValue) && Util.isEmptyString(currentValue)) {
                result = true;
            } else {
                if (!currentValue.equalsIgnoreCase(originalValue)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Changed exactly when the two flags differ.
     */
    public static boolean hasChanged(boolean originalValue, boolean currentValue) {
        boolean changed = true;
        if ((originalValue && currentValue) ||
                (!originalValue && !currentValue)) {
            changed = false;
        }
        return changed;
    }

    /**
     * Null against non-null counts as changed and two nulls as unchanged. Otherwise the dates are
     * compared by their millisecond time.
     */
    public static boolean hasChanged(Date originalValue, Date currentValue) {
        boolean changed = true;
        if (originalValue == null && currentValue != null || originalValue != null && currentValue == null) {
            changed = true;
        } else if (originalValue == null && currentValue == null) {
            changed = false;
        } else if (originalValue.compareTo(currentValue) != 0) {
            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Goes through the String overload, so case is ignored: 'a' against 'A' is unchanged.
     */
    public static boolean hasChanged(char originalValue, char currentValue) {
        return hasChanged(String.valueOf(originalValue), String.valueOf(currentValue));
    }

    /**
     * Zero is treated as matching an empty string, so (0, "") is unchanged and (5, null) is
     * changed. Otherwise currentValue is parsed as an int: (5, "5") is unchanged and (0, "3") is
     * changed. Non-numeric text throws NumberFormatException.
     */
    public static boolean hasChanged(int originalValue, String currentValue) {
        boolean changed = true;
        if (originalValue == 0 && Util.isEmptyString(currentValue)) {
            changed = false;
        } else if (originalValue != 0 && Util.isEmptyString(currentValue)) {
            changed = true;
        } else if (Integer.valueOf(originalValue).compareTo(Integer.valueOf(currentValue)) != 0) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Null against non-null is changed and two nulls are unchanged. Non-null values end up
     * compared numerically, so (7, 7) is unchanged and (7, 0) is changed.
     */
    public static boolean hasChanged(Integer originalValue, Integer currentValue) {
        boolean changed = true;
        if (originalValue == null && currentValue != null || originalValue != null && currentValue == null) {
            changed = true;
        } else if (originalValue == null && currentValue == null) {
            changed = false;
        } else if (originalValue == 0 && currentValue == 0) {
            changed = false;
        } else if (originalValue != 0 && currentValue == 0) {
            changed = true;
        } else if (originalValue.compareTo(currentValue) != 0) {
            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * The separator is a regular expression, as String.split requires. ("Smith, John", ",") gives
     * "Smith".
     */
    public static String getFirstToken(String in, String separator) {
        if (!isEmptyString(in)) {
            return in.split(separator)[0].trim();
        }
        return "";
    }

    /**
     * Looks in meta's "companies" child rows for the row whose "id" equals meta's "companyId".
     * Returns null when the list is absent or nothing matches.
     */
    public static RowCompany getCurrentCompany(TableRow meta) {
        if (meta.getChildRows().containsKey("companies")) {
            List<RowCompany> companies = (List) meta.getChildRows().get("companies");
            for (RowCompany company : companies) {
                if (meta.getString("companyId").equals(company.getString("id"))) {
                    return company;
                }
            }
        }

        return null;
    }

    /**
     * Only the presence of the key matters, not its value.
     */
    public static boolean isSignedIn(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.contains("deviceId");
    }

    public static String getDeviceId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("deviceId", "");
    }

    /**
     * commit() writes synchronously, so deviceId is gone from storage before the in-memory user
     * and meta are cleared.
     */
    @SuppressLint("CommitPrefEdits")
    public static void signOut(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("deviceId");
        editor.commit();

        RowUsers.setCurrentUser(null);
        ContextWrapper.META = null;
    }

    /**
     * This is an instance method, so callers need a Util instance; the non-static inner task
     * captures it.
     */
    public void clearDeviceEntry(Context context) {
        new ClearDeviceEntryTask().execute(context);
    }

    /**
     * Posts the logout on a background thread. Then, whatever the outcome, it signs out locally
     * and shows the result message on the main thread.
     */
    class ClearDeviceEntryTask extends AsyncTask<Context, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
         */
        Context context;

        @Override
        protected String doInBackground(Context... params) {
            context = params[0];

            String msg = "Logout Successful.";
            try {
                // Only an HttpRequestException switches the message to the failure text.
                HttpRequest request = TmsHttpRequest.post(context, "/users/logout", null);
                Log.d(Util.getTag(context), "Logout requested: " + request.body());
            } catch (HttpRequest.HttpRequestException ex) {
                Log.d(Util.getTag(context), "Logout failed: " + ex.getMessage());
                msg = "Logout Failed. No Connectivity!";
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The local sign-out happens even when the server call failed.
            signOut(context.getApplicationContext());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connect =
                (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connect
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connect
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without wifi or a mobile radio has no info for it.
        return ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()));
    }

    /**
     * @param context
     * @return true if the google maps application is installed to this device.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package, so reaching
            // the next line means the package is installed.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Used to sanitize a given decimal input string
     *
     * @param input string to be sanitized
     * @return sanitized big decimal number
     */
    public static BigDecimal sanitizeDecimal(String input) {
        // Keeps only digits, '.' and '-', dropping everything else. For example, "$1,200.5"
        // becomes 1200.5. A string with no kept characters gives ZERO.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            Boolean valid;
            String checkMe = String.valueOf(input.charAt(i));
            Pattern pattern = Pattern.compile("[0123456789.-]*");
            Matcher matcher = pattern.matcher(checkMe);
            valid = matcher.matches();
            if (valid == true) {
                builder.append(checkMe);
            }
        }
        // A misplaced kept character, such as in "1-2" or "1.2.3", makes BigDecimal throw
        // NumberFormatException.
        return (builder.length() > 0 ? new BigDecimal(builder.toString()) : BigDecimal.ZERO);
    }

    /**
     * Method to convert a time type from the database into a String formatted as "x:xx."
     *
     * @param value
     * @return null if value is null, otherwise a String in the format "x:xx"
     */
    public static String getTimeDisplayValue(Integer value) {
        if (value == null) {
            return null;
        }
        // Splits minutes into hours and zero-padded minutes, with no cap on hours. 125 gives
        // "2:05", 45 gives "0:45" and 1500 gives "25:00".
        int totalMinutes = value;
        return String.format("%d:%02d", totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * Method to convert a String in the form "x:xx" into a total number of minutes.
     *
     * @param value
     * @return null if value is empty or has more than two parts, otherwise the total minutes
     */
    public static Integer getTimeDBValue(String value) {
        // A single number is read as minutes and "h:mm" as hours and minutes. "2:05" gives 125 and
        // "90" gives 90. Three or more parts give null, and non-numeric parts throw
        // NumberFormatException.
        Integer timeValue = null;
        if (!isEmptyString(value)) {
            String[] formattedArray = value.split(":");
            if (formattedArray != null && formattedArray.length <= 2) {
                int len = formattedArray.length;
                int hour = (len > 1 ? Integer.valueOf(formattedArray[len - 2]) : 0);
                int minute = (len > 0 ? Integer.valueOf(formattedArray[len - 1]) : 0);
                // Formatting and splitting again gives back the same hour and minute, so "1:75"
                // still totals 135.
                formattedArray = String.format("%d:%02d", hour, minute).split(":");
                timeValue = new Integer(Integer.valueOf(formattedArray[0]) * 60 + Integer.valueOf(formattedArray[1]));
            }
        }
        return timeValue;
    }

    /**
     * The factor is the number of mph in one metre per second, so 10 m/s gives about 22.37 mph.
     */
    public static float convertMetersPerSecToMph(float metersPerSec) {
        return metersPerSec * MPH_TO_METERSPERSEC_FACTOR;
    }

    public static float convertMphToMetersPerSec(float mph) {
        return mph / MPH_TO_METERSPERSEC_FACTOR;
    }

    /**
     * The view takes focus first, and then the window is asked to show the soft keyboard.
     */
    public static void showSoftKeyboard(View viewToFocus, Activity curActivity) {
        viewToFocus.requestFocus();
        curActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Shows an "Error" dialog whose ok button only dismisses it. The context must be able to host
     * a dialog window.
     */
    public static void showDialogError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("ok", null)
                .show();
    }

    public static void showDialogInfo(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Information")
                .setMessage(message)
                .setPositiveButton("ok", null)
                .show();
    }

    /**
     * Each Spinner among the container's touchable views becomes focusable in touch mode. On
     * release, the listener clicks the spinner only if it did not already have focus, so one tap
     * both focuses and opens it. Returning false lets normal touch handling still run.
     */
    public static void fixSpinnerFocusIssues(View rootView, int idOfContainingView) {
        View containingView = rootView.findViewById(idOfContainingView);
        ArrayList<View> touchables = containingView.getTouchables();
        for (View v : touchables) {
            if (v instanceof Spinner) {
                final Spinner spinV = (Spinner) v;
                spinV.setFocusableInTouchMode(true);
                spinV.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (v.hasFocus() == false) {
                                v.performClick();
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    public static int getTextColorPrimary(Context context) {
        return getColor(context, new int[]{android.R.attr.textColorPrimary});
    }

    public static int getTextColorSecondary(Context context) {
        return getColor(context, new int[]{android.R.attr.textColorSecondary});
    }

    public static int getTextColorLink(Context context) {
        return getColor(context, new int[]{android.R.attr.textColorLink});
    }

    /**
     * Uses the theme's hint text colour as the disabled colour.
     */
    public static int getTextColorDisabled(Context context) {
        return getColor(context, new int[]{android.R.attr.textColorHint});
    }

    /**
     * Looks up the style named by the "theme" preference with getIdentifier and reads the single
     * requested attribute from it. Returns -1 when the attribute holds no colour. An unknown style
     * name resolves to id 0. recycle() hands the pooled TypedArray back after the value is read.
     */
    private static int getColor(Context context, int[] textColorAttr) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        TypedArray typedArray = context.obtainStyledAttributes(context.getResources()
                        .getIdentifier(pref.getString("theme", "R.style.McLeod_Light"), "style", context.getPackageName()),
                textColorAttr);
        int textColor = typedArray.getColor(0, -1);

        typedArray.recycle();

        return textColor;
    }

    /**
     * Logs each extra as [key=value] at error level between start and end markers. An intent
     * without extras logs nothing.
     */
    public static void dumpIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(Util.getTag(), "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(Util.getTag(), "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(Util.getTag(), "Dumping Intent end");
        }
    }

}
