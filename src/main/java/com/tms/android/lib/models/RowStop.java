/*
 * Adds display helpers for a single stop and a static helper that turns typed "City, ST Zip" text
 * into search parameters by way of AddressStringParser. getCityStateZip and getStatusDescr read
 * only the stop's own values. setCSZSearchParams touches no row and writes only into the map it is
 * given. clone makes a RowStop that copies this row's settings and values.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stop row of a movement or an order. Its stop notes and reference numbers, when the server sent
 * them, are the "stopNotes" and "referenceNumbers" child rows.
 */
public class RowStop extends TableRow {

	/**
	 * Stop status codes.
	 */
	public static final String STATUS_ARRIVED = "A";
	/**
	 * RowMovement.getNextUnclearedStop also uses STATUS_DEPARTED to find the first stop still
	 * open; both codes are compared with equals.
	 */
	public static final String STATUS_DEPARTED = "D";

	public RowStop() {
		super();
		setTableName("stop");
	}

	public String getAddr1() {
		return getString("address");
	}

	/**
	 * State and the trailing space are added only with a city. Examples: "Dayton", "OH", "45402"
	 * gives "Dayton, OH 45402"; no city gives "45402".
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getString("city_name"))) {
			sb.append(getString("city_name")).append(", ").append(getString("state")).append(" ");
		}

		// With neither city nor zip the result is empty, and a city without a zip keeps the
		// trailing space, as in "Dayton, OH ".
		if (!Util.isEmptyString(getString("zip_code"))) {
			sb.append(getString("zip_code"));
		}
		return sb.toString();
	}

	/**
	 * "Arrived" for A, "Departed" for D; any other status, empty included, is "Not arrived".
	 */
	public String getStatusDescr() {
		String status = getString("status");
		// The constants are the receivers of equals, so a null status falls through to "Not
		// arrived".
		if (STATUS_ARRIVED.equals(status)) {
			return "Arrived";
		} else if (STATUS_DEPARTED.equals(status)) {
			return "Departed";
		}
		return "Not arrived";
	}

	/**
	 * Adds the city, state and zip parsed from a "City, ST Zip" text under the stop's column names
	 * after the prefix, e.g. prefix "shipper." gives "shipper.city_name", "shipper.state" and
	 * "shipper.zip_code". Only the components found are added; a text with none leaves the map
	 * unchanged.
	 *
	 * @return The modified search parameters map
	 */
	public static HashMap<String, String> setCSZSearchParams(HashMap<String, String> searchVariables,
			String fieldPrefix, String searchString) {
		// A null prefix is read as no prefix, which gives plain "city_name", "state" and
		// "zip_code" keys.
		String prefix = fieldPrefix != null ? fieldPrefix : "";
		// parseAddress returns null for blank text or when nothing is found, hence the check
		// below.
		Map<AddressComponent, String> addrComponents = AddressStringParser.parseAddress(searchString);

		if (addrComponents != null) {
			if (addrComponents.containsKey(AddressComponent.CITY)) {
				// A key that is already in the map is overwritten; the map's other entries stay as
				// they were.
				searchVariables.put(prefix + "city_name", addrComponents.get(AddressComponent.CITY));
			}
			if (addrComponents.containsKey(AddressComponent.STATE)) {
				searchVariables.put(prefix + "state", addrComponents.get(AddressComponent.STATE));
			}
			if (addrComponents.containsKey(AddressComponent.ZIP)) {
				searchVariables.put(prefix + "zip_code", addrComponents.get(AddressComponent.ZIP));
			}
		}

		// The map passed in is returned, not a copy.
		return searchVariables;
	}

	/**
	 * The clone is a RowStop, so the stop helpers and the status constants still apply to it, and
	 * it has its own values map holding the same entries.
	 */
	@Override
	public Object clone() {
		// Child rows are shared with the original, not copied.
		RowStop newObject = new RowStop();

		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());

		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}

		return newObject;
	}
}
