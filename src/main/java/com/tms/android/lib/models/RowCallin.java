/*
 * Wraps a call-in table row. It formats the row's city, state and zip fields and returns linked
 * child rows by key, and clone copies the row's settings and values into a new row.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

public class RowCallin extends TableRow {
	/**
	 * Example: Dayton, OH, 45402 gives "Dayton, OH 45402". With no city only the zip is returned,
	 * and with no zip a trailing space remains.
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getString("city_name"))) {
			sb.append(getString("city_name")).append(", ").append(getString("state")).append(" ");
		}
		
		if (!Util.isEmptyString(getString("zip_code"))) {
			sb.append(getString("zip_code"));
		}
		return sb.toString();
	}
	
	public String getCityState() {
		// Starts as a single space, so an empty city yields " " rather than an empty string.
		String str = " ";
		if (!Util.isEmptyString(getString("city_name"))) {
			str = getString("city_name") + ", " + getString("state");
		}
		return str;
	}
	
	public RowUsers getEnteredByUser() {
		// The cast throws ClassCastException if the child stored under this key is a different row
		// type.
		return (RowUsers) getChildRows().get("enteredByUser");
	}
	
	public RowDriver getDriver() {
		return (RowDriver) getChildRows().get("driver");
	}
	
	public RowTractor getTractor() {
		return (RowTractor) getChildRows().get("tractor");
	}

	@Override
	public Object clone() {
		RowCallin newObject = new RowCallin();
		
		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());
		
		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows()); // Deep copy would be better, but that's one level too deep.
		}
		
		return newObject;
	}
	
	
}
