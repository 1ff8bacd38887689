package com.tms.android.lib.models;

/**
 * Represents a carrier (a row in the "payee" table).
 */
public class RowPayee extends TableRow {

	public RowPayee() {
		super();
		setTableName("payee");
	}
}
