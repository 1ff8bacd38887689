/*
 * Collects stop note rows in one of two modes set at construction. STOP_NOTE_LIST reads the
 * answer's own rows through RowClassParser. MOVEMENT_DETAIL walks the stops found in the answer
 * and gathers their stop_note children. The two-argument parseDataSet also filters by stop id and
 * can be called directly in either mode.
 */
package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads stop notes (stop_id, comment_type, comments): the list answer of GET /stops/{id}/stopNotes,
 * or the stop_note children of the stops of a movement detail, list or order answer.
 */
public class StopNoteParser extends RowClassParser<TableRow> {

	public static final int STOP_NOTE_LIST = 0;
	public static final int MOVEMENT_DETAIL = 1;

	private final int mQueryType;

	public StopNoteParser() {
		this(STOP_NOTE_LIST);
	}

	public StopNoteParser(int queryType) {
		super(TableRow.class, null);
		mQueryType = queryType;
	}

	/**
	 * For MOVEMENT_DETAIL the notes of every stop of the movement.
	 */
	@Override
	public List<TableRow> parseDataSet(String xml) {
		// The (String) cast picks the stop-id overload; with a bare null the call would be
		// ambiguous with the inherited overload that takes a row class.
		return mQueryType == MOVEMENT_DETAIL ? parseDataSet(xml, (String) null) : super.parseDataSet(xml);
	}

	/**
	 * The notes of the movement's stop whose id is stopId (of every stop when stopId is null).
	 * Errors are logged and give an empty list.
	 */
	public List<TableRow> parseDataSet(String xml, String stopId) {
		List<TableRow> notes = new ArrayList<TableRow>();
		try {
			TableRow root = read(xml, RowMovement.class);
			// The stops of the movement itself, or of each movement of a list or an order.
			List<TableRow> stops = getChildrenByTag(root, "stop");
			for (TableRow movement : getChildrenByTag(root, "movement")) {
				stops.addAll(getChildrenByTag(movement, "stop"));
			}
			for (TableRow stop : stops) {
				// Stop ids are compared as strings with equals, and a null stopId matches every
				// stop.
				if (stopId == null || stopId.equals(stop.getString("id"))) {
					notes.addAll(getChildrenByTag(stop, "stop_note"));
				}
			}
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse XML.", e);
		}
		return notes;
	}
}
