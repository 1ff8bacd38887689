/*
 * parseDataSet takes one of two paths. With no movement tag it hands off to OneRingParser's
 * parseDataSet for the row class. With a tag it reads the whole answer as a RowMovement and keeps
 * the matching children. getChildrenByTag is shared with subclasses such as StopNoteParser, which
 * use it to walk nested rows. The row class and tag are fixed at construction.
 */
package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * OneRingParser for rows of one class. Built without a movement tag it returns the rows of a list
 * or detail answer; with one, the direct children of a movement detail answer that have that
 * element name (e.g. "driver" gives the movement's drivers).
 */
public class RowClassParser<T extends TableRow> extends OneRingParser {

	private final Class<T> mRowClass;
	private final String mMovementTag;

	protected RowClassParser(Class<T> rowClass, String movementTag) {
		mRowClass = rowClass;
		mMovementTag = movementTag;
	}

	/**
	 * Errors are logged and give an empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<T> parseDataSet(String xml) {
		if (mMovementTag == null) {
			return (List<T>) parseDataSet(xml, mRowClass);
		}
		List<T> rows = new ArrayList<T>();
		try {
			// Reading as a RowMovement lets its getChildClass build typed rows, such as RowTractor
			// for "tractor", for the names it knows.
			for (TableRow row : getChildrenByTag(read(xml, RowMovement.class), mMovementTag)) {
				// isInstance drops children built as another class, so the cast below cannot fail.
				if (mRowClass.isInstance(row)) {
					rows.add((T) row);
				}
			}
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse XML.", e);
		}
		return rows;
	}

	/**
	 * The direct children of the row whose element name is tag, in document order within each
	 * child group; the group key (tag or "__name") does not matter.
	 */
	protected static List<TableRow> getChildrenByTag(TableRow parent, String tag) {
		List<TableRow> children = new ArrayList<TableRow>();
		// A null parent, as after a failed read, gives an empty list.
		if (parent != null && parent.getChildren() != null) {
			for (List<TableRow> group : parent.getChildren().values()) {
				for (TableRow child : group) {
					// Each child's table name is compared; typed rows set theirs in the
					// constructor, so a RowTractor has "tractor".
					if (tag.equals(child.getTableName())) {
						children.add(child);
					}
				}
			}
		}
		return children;
	}
}
