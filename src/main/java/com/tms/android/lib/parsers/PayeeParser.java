/*
 * MOVEMENT_PAYEE, value 0, reads the "payee" children of a movement answer; every other query type
 * reads payees from a list or detail answer.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowPayee;

/**
 * Reads carriers: the payee of a movement, or a payee answer (GET /payees/{id}) or list.
 */
public class PayeeParser extends RowClassParser<RowPayee> {

	public static final int MOVEMENT_PAYEE = 0;
	public static final int PAYEE_DETAIL = 1;

	public PayeeParser(int queryType) {
		super(RowPayee.class, queryType == MOVEMENT_PAYEE ? "payee" : null);
	}
}
