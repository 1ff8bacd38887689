/*
 * Parses user-typed dates into a Date plus a flag saying whether a time was given, and prints them
 * back in a fixed US format. convertStringToDateTime matches the text against DATE_TIME and picks
 * either the slashed or the digit-only groups. It then fills in the year and a 12- or 24-hour
 * time, and lets a strict Calendar reject impossible values. toString picks the output format from
 * that flag and the time_format setting.
 */
package com.tms.android.lib.models;

import android.content.Context;

import com.tms.android.lib.DataFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date, with or without a time of day, read from what a user typed into a date field.
 */
public class LmeDate {

	/**
	 * Date part: M/d, M/d/yy, M/d/yyyy (also with "-"), or the digits MMdd, MMddyy, MMddyyyy.
	 * Optional time part after a space: h:mm or hmm, 12-hour with A/AM/P/PM, otherwise 24-hour.
	 */
	private static final Pattern DATE_TIME = Pattern.compile(
			"(?:(\\d{1,2})[/-](\\d{1,2})(?:[/-](\\d{4}|\\d{2}))?|(\\d{2})(\\d{2})(\\d{4}|\\d{2})?)"
			+ "(?:\\s+(\\d{1,2}):?(\\d{2})\\s*([AP])?M?)?");

	private final Date mDate;
	private final boolean mHasTime;

	private LmeDate(Date date, boolean hasTime) {
		mDate = date;
		mHasTime = hasTime;
	}

	/**
	 * Reads a typed date such as "12/25/2023 10:30pm", "12/25 2230" or "122523". A missing year is
	 * the current year; a two-digit year is in 2000-2099.
	 *
	 * @throws IllegalArgumentException when the text is no valid date
	 */
	public static LmeDate convertStringToDateTime(Context context, String text) {
		// Uppercasing lets "pm" and "p" match the [AP] group.
		Matcher m = DATE_TIME.matcher(text.trim().toUpperCase(Locale.US));
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
		boolean slashed = m.group(1) != null;
		// Groups 1-3 hold the slashed form and groups 4-6 the digit form; only one set is filled.
		// e.g. "122523" gives month 12, day 25, year "23".
		int month = Integer.parseInt(slashed ? m.group(1) : m.group(4));
		int day = Integer.parseInt(slashed ? m.group(2) : m.group(5));
		String yearText = slashed ? m.group(3) : m.group(6);

		Calendar cal = Calendar.getInstance();
		// Read before cal.clear(), which would wipe it.
		int year = cal.get(Calendar.YEAR);
		if (yearText != null) {
			year = Integer.parseInt(yearText);
			if (yearText.length() == 2) {
				// e.g. "23" becomes 2023; a four-digit year is used as typed.
				year += 2000;
			}
		}

		// Group 7 is set only when a time part matched; without one, the time stays 00:00 and
		// toString prints the date alone.
		boolean hasTime = m.group(7) != null;
		int hour = 0;
		int minute = 0;
		if (hasTime) {
			// e.g. "10:30pm" gives 10 and 30; "2230" splits as 22 and 30, and "930" as 9 and 30.
			hour = Integer.parseInt(m.group(7));
			minute = Integer.parseInt(m.group(8));
			if (m.group(9) != null) {
				// Only an hour typed with A or P is range-checked here; a bare 24-hour value is
				// left to the strict calendar below.
				if (hour < 1 || hour > 12) {
					throw new IllegalArgumentException("Not a time: " + text);
				}
				// 12 AM is midnight, 12 PM is noon
				hour = hour % 12 + ("P".equals(m.group(9)) ? 12 : 0);
			}
		}

		// Clears all fields, milliseconds included, so only the values set next count.
		cal.clear();
		// Non-lenient, so 2/30 or hour 25 throws on getTime instead of rolling into the next month
		// or day.
		cal.setLenient(false);
		cal.set(year, month - 1, day, hour, minute, 0);
		try {
			return new LmeDate(cal.getTime(), hasTime);
		} catch (IllegalArgumentException ex) {
			throw new IllegalArgumentException("Not a date: " + text, ex);
		}
	}

	/**
	 * MM/dd/yyyy, with the time as hh:mma or HHmm after a space, as the time_format setting has it;
	 * the form DataFormatter.dateFromDateTimeString reads.
	 */
	@Override
	public String toString() {
		SimpleDateFormat format;
		if (!mHasTime) {
			format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		} else if ("C".equals(DataFormatter.getInstance().getTimeFormat())) {
			format = DataFormatter.DATETIME_OUT_FORMATTER;
		} else {
			format = DataFormatter.DATETIME_MIL_OUT_FORMATTER;
		}
		return format.format(mDate);
	}
}
