/*
 * Turns an XML answer into one TableRow through OneRingParser.read. Any exception is logged and
 * swallowed, so callers check for null instead of catching.
 */
package com.tms.android.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

/**
 * Reads an available tractor answer (GET /availableTractors/new): the tractor row with its
 * "contacts" child rows.
 */
public class AvailableTractorParser {

	/**
	 * Null when the answer does not parse.
	 */
	public TableRow parseDataSet(String xml) {
		TableRow row = null;
		try {
			row = new OneRingParser().read(xml, TableRow.class);
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse XML.", e);
		}
		return row;
	}
}
