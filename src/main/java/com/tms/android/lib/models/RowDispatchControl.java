/*
 * Wraps the dispatch_control table as one lazily created row that getInstance hands to every
 * caller, so a value put into it is seen everywhere that reads it.
 */
package com.tms.android.lib.models;

/**
 * The dispatch control settings (e.g. driverhours_format: "D" decimal hours, otherwise HH:MM).
 * One instance is shared; it starts empty, so every setting reads its default.
 */
public class RowDispatchControl extends TableRow {

	private static RowDispatchControl sInstance;

	public RowDispatchControl() {
		super();
		setTableName("dispatch_control");
	}

	public static RowDispatchControl getInstance() {
		if (sInstance == null) {
			sInstance = new RowDispatchControl();
		}
		return sInstance;
	}
}
