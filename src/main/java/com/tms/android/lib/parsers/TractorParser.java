package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowTractor;

/**
 * Reads tractors: the tractor of a movement, or a tractor answer (GET /tractors/{id}) or list.
 */
public class TractorParser extends RowClassParser<RowTractor> {

	public static final int MOVEMENT_TRACTOR = 0;
	public static final int TRACTOR_DETAIL = 1;

	public TractorParser(int queryType) {
		super(RowTractor.class, queryType == MOVEMENT_TRACTOR ? "tractor" : null);
	}
}
