/*
 * A RowClassParser fixed to TableRow rows. EDI_ORDER_DETAIL names the order detail query, and the
 * constructor passes null as the base class's second argument.
 */
package com.tms.android.parsers;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.RowClassParser;

/**
 * Reads EDI load tenders (GET /edi_order/{id}) with their child rows.
 */
public class EdiOrderParser extends RowClassParser<TableRow> {

	public static final int EDI_ORDER_DETAIL = 2;

	/**
	 * Every query type reads the rows of the answer itself.
	 */
	public EdiOrderParser(int queryType) {
		super(TableRow.class, null);
	}
}
