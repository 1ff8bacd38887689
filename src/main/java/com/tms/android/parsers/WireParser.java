/*
 * A RowClassParser fixed to TableRow rows, with null as its second argument and no behaviour of
 * its own.
 */
package com.tms.android.parsers;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.RowClassParser;

/**
 * Reads wires: the list answers of the wire searches, or one wire (GET /wires/{id}) with its
 * comments and contacts.
 */
public class WireParser extends RowClassParser<TableRow> {

	public WireParser() {
		super(TableRow.class, null);
	}
}
