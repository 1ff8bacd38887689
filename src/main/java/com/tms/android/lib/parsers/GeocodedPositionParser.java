/*
 * Turns the geocode answer into a GeocodedPosition: it reads the answer as one generic row through
 * OneRingParser and copies latitude and longitude as read.
 */
package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.TableRow;

/**
 * Reads the answer of GET /geocode: one row with latitude and longitude.
 */
public class GeocodedPositionParser {

	/**
	 * Null when the answer's row has no latitude or longitude, or does not parse.
	 */
	public GeocodedPosition parseDataSet(String xml) {
		GeocodedPosition pos = null;
		try {
			TableRow row = new OneRingParser().read(xml, TableRow.class);
			if (row != null && row.get("latitude") != null && row.get("longitude") != null) {
				pos = new GeocodedPosition();
				pos.setLatitude(row.get("latitude"));
				pos.setLongitude(row.get("longitude"));
			}
		} catch (Exception e) {
			// Any failure while reading is logged and gives null, the same result as a missing
			// coordinate.
			Log.e(Util.getTag(), "Unable to parse XML.", e);
		}
		return pos;
	}
}
