/*
 * Parses from the end of the text. The zip pattern is tried first and cut off; the rest is then
 * split at its last comma, or at its last space when no comma is left. Zip letters and the state
 * come back upper-cased, while the city keeps its case.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a typed "City, ST Zip" text into its parts.
 */
public class AddressStringParser {

	public enum AddressComponent {
		CITY, STATE, ZIP
	}

	/**
	 * A US zip (75001, 75001-1234) or a Canadian postal code (M5V 3L9) at the end of the text.
	 */
	private static final Pattern ZIP = Pattern.compile("\\b(\\d{5}(?:-\\d{4})?|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d)$");

	/**
	 * Examples: "Dallas, TX 75001" gives CITY Dallas, STATE TX, ZIP 75001; "Dallas, TX" and
	 * "Dallas TX" give CITY and STATE; "Dallas" gives CITY; "75001" gives ZIP. Without a comma the
	 * state is taken only when the last word has two letters.
	 *
	 * @return the components found, or null when there are none
	 */
	public static Map<AddressComponent, String> parseAddress(String address) {
		if (Util.isEmptyString(address)) {
			return null;
		}
		Map<AddressComponent, String> components = new HashMap<AddressComponent, String>();
		String rest = address.trim();

		Matcher zip = ZIP.matcher(rest);
		if (zip.find()) {
			components.put(AddressComponent.ZIP, zip.group(1).toUpperCase(Locale.US));
			// Example: "Dallas, TX 75001" leaves "Dallas, TX"; "Dallas, 75001" leaves "Dallas,"
			// and the next step drops the trailing comma, so no empty state is split off.
			rest = rest.substring(0, zip.start()).trim();
			if (rest.endsWith(",")) {
				rest = rest.substring(0, rest.length() - 1).trim();
			}
		}

		String city = rest;
		String state = null;
		// The last comma is used, so "Irving, Dallas County, TX" gives the city "Irving, Dallas
		// County".
		int comma = rest.lastIndexOf(',');
		if (comma >= 0) {
			city = rest.substring(0, comma).trim();
			state = rest.substring(comma + 1).trim();
		} else {
			int space = rest.lastIndexOf(' ');
			// "Fort Worth" keeps all of it as the city, because "Worth" is not two letters.
			if (space > 0 && rest.substring(space + 1).matches("[A-Za-z]{2}")) {
				city = rest.substring(0, space).trim();
				state = rest.substring(space + 1);
			}
		}

		// A comma with nothing after it leaves the state empty, and it is skipped; text of only
		// "75001" leaves rest empty, so only ZIP is set.
		if (!Util.isEmptyString(city)) {
			components.put(AddressComponent.CITY, city);
		}
		if (!Util.isEmptyString(state)) {
			components.put(AddressComponent.STATE, state.toUpperCase(Locale.US));
		}

		return components.isEmpty() ? null : components;
	}
}
