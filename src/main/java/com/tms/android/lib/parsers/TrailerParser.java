package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowTrailer;

/**
 * Reads trailers: a trailer answer (GET /trailers/{id}) or list, or the trailers of a movement.
 */
public class TrailerParser extends RowClassParser<RowTrailer> {

	public static final int TRAILER_DETAIL = 1;
	public static final int MOVEMENT_TRAILERS = 2;

	public TrailerParser(int queryType) {
		this(queryType, "trailer");
	}

	/**
	 * @param tag element name of the trailers within the movement (MOVEMENT_TRAILERS only)
	 */
	public TrailerParser(int queryType, String tag) {
		super(RowTrailer.class, queryType == MOVEMENT_TRAILERS ? tag : null);
	}
}
