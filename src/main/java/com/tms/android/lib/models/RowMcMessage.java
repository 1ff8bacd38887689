package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * A mobile communication message: message_type, msg_sending_status, message_text and the
 * definition of its form (mc_form_number, mc_form_definition).
 */
public class RowMcMessage extends TableRow {

	public RowMcMessage() {
		super();
		setTableName("mc_message");
	}

	@Override
	public Object clone() {
		// Child rows are shared with the original, not copied.
		RowMcMessage newObject = new RowMcMessage();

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
