/*
 * Builds one DecimalFormat per currency code on first request and caches it, so later calls for
 * the same code get the same object. Callers reach it through getInstance, which lazily creates
 * the single shared instance. Both methods are synchronized, so threads share one cache.
 */
package com.tms.android.lib.models;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * The display format of each currency: its symbol and its number of decimals, e.g. "$#,##0.00"
 * for USD and "¥#,##0" for JPY, with US separators whatever the device locale. A code that is no
 * ISO currency is written after the amount ("1,250.00 FUNC"). Formats are kept once made.
 */
public class MultiCurrencyPreferences {

	private static MultiCurrencyPreferences sInstance;

	/**
	 * Keyed by the code exactly as passed, so codes that differ only in case get separate entries.
	 */
	private final HashMap<String, DecimalFormat> mFormats = new HashMap<String, DecimalFormat>();

	private MultiCurrencyPreferences() {
	}

	public static synchronized MultiCurrencyPreferences getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MultiCurrencyPreferences();
		}
		return sInstance;
	}

	public synchronized DecimalFormat getDecimalFormat(String currencyCode) {
		DecimalFormat format = mFormats.get(currencyCode);
		if (format == null) {
			String pattern;
			try {
				java.util.Currency currency = java.util.Currency.getInstance(currencyCode);
				// The symbol is quoted so that characters such as "$" are taken literally; USD
				// starts as "'$'#,##0".
				pattern = "'" + currency.getSymbol(Locale.US) + "'#,##0";
				if (currency.getDefaultFractionDigits() > 0) {
					// The decimal places follow the currency: USD (2) appends ".00", JPY (0)
					// appends nothing, and a pseudo-currency reporting -1 also gets no decimals.
					pattern += "." + "0000".substring(0, currency.getDefaultFractionDigits());
				}
			} catch (IllegalArgumentException ex) {
				// Not an ISO 4217 code
				pattern = "#,##0.00 '" + currencyCode + "'";
			}
			format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
			mFormats.put(currencyCode, format);
		}
		return format;
	}
}
