/*
 * Binds the generic row to the trailer table and makes clones that stay RowTrailer instances;
 * RowMovement.getTrailerIds reads their id column.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * Represents a row in the "trailer" table.
 */
public class RowTrailer extends TableRow {

	public RowTrailer() {
		super();
		setTableName("trailer");
	}

	@Override
	public Object clone() {
		// Child rows are shared with the original, not copied.
		RowTrailer newObject = new RowTrailer();

		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		// A blank table name is not copied, so the clone keeps "trailer" from its constructor.
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());

		newObject.getValues().putAll(this.getValues());
		// Only the map is new; the child row lists inside it are the same objects.
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}

		return newObject;
	}
}
