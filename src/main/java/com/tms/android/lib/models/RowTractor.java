/*
 * Binds the generic row to the tractor table, exposes its id column, and makes clones that stay
 * RowTractor instances, so a cloned tractor still passes a cast such as the one in
 * RowMovement.getTractor.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * Represents a row in the "tractor" table.
 */
public class RowTractor extends TableRow {

	public RowTractor() {
		super();
		setTableName("tractor");
	}

	public String getId() {
		return getString("id");
	}

	@Override
	public Object clone() {
		// Child rows are shared with the original, not copied.
		RowTractor newObject = new RowTractor();

		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		// A blank table name is not copied, so the clone keeps "tractor" from its constructor.
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());

		// The clone gets its own values map holding the same entries.
		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}

		return newObject;
	}
}
