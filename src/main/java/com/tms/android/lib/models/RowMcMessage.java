/*
 * Binds the generic row to the mc_message table; its columns are read by name through TableRow's
 * getters.
 */
package com.tms.android.lib.models;

/**
 * A mobile communication message: message_type, msg_sending_status, message_text and the
 * definition of its form (mc_form_number, mc_form_definition).
 */
public class RowMcMessage extends TableRow {

	public RowMcMessage() {
		super();
		setTableName("mc_message");
	}
}
