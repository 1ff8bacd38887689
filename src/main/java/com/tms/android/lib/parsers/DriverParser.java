/*
 * Picks the reading mode from the query type. MOVEMENT_DRIVERS reads a movement's children under
 * the given tag, "driver" unless another is passed. Any other type reads a plain driver list or
 * detail answer, and the tag is then ignored.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowDriver;

/**
 * Reads drivers: a driver answer (GET /drivers/{id}) or list, or the drivers of a movement.
 */
public class DriverParser extends RowClassParser<RowDriver> {

	public static final int DRIVER_DETAIL = 1;
	public static final int MOVEMENT_DRIVERS = 2;

	public DriverParser(int queryType) {
		this(queryType, "driver");
	}

	/**
	 * @param tag element name of the drivers within the movement (MOVEMENT_DRIVERS only)
	 */
	public DriverParser(int queryType, String tag) {
		super(RowDriver.class, queryType == MOVEMENT_DRIVERS ? tag : null);
	}
}
