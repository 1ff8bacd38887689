/*
 * Builds a RowClassParser for RowCustomer rows with no movement tag, so rows always come from a
 * list or detail answer; CUSTOMER_DETAIL is the only type defined.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowCustomer;

/**
 * Reads customers: a customer answer (GET /customers/{id}) or list.
 */
public class CustomerParser extends RowClassParser<RowCustomer> {

	public static final int CUSTOMER_DETAIL = 1;

	/**
	 * Every query type reads the rows of the answer itself.
	 */
	public CustomerParser(int queryType) {
		super(RowCustomer.class, null);
	}
}
