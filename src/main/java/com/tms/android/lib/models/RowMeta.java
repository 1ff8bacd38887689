/*
 * Answers permission questions from the child row lists of the user's metadata. The private
 * getRows fetches a named child list, or an empty one, so every check works when the server sent
 * no such list. isDenied scans screenDenies for an exact match on both screen and item, and the
 * public screen checks are built on it. Companies nested in the metadata are built as RowCompany
 * rows through getChildClass.
 */
package com.tms.android.lib.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's metadata (GET /users/meta): values companyId, hasEDI and
 * multiCurrencyEnabled, and child rows
 * <ul>
 * <li>"screenDenies": screen, item - a denied control of a screen, or the whole screen when item
 * is {@link Permissions#ENTIRE_SCREEN};</li>
 * <li>"viewDenies": table_name, item - a column of a table the user may not see;</li>
 * <li>"imagingPerms": table_name - a table whose records the user may attach images to;</li>
 * <li>"companies": the user's companies.</li>
 * </ul>
 */
public class RowMeta extends TableRow {

	public RowMeta() {
		super();
		setTableName("meta");
	}

	@Override
	public Class<? extends TableRow> getChildClass(String childrenKey) {
		// The singular and plural keys both yield RowCompany rows; any other key takes the base
		// class's choice.
		if ("company".equals(childrenKey) || "companies".equals(childrenKey)) {
			return RowCompany.class;
		}
		return super.getChildClass(childrenKey);
	}

	/**
	 * False when the screen is denied as a whole.
	 */
	public boolean isScreenAllowed(String screen) {
		return !isDenied(screen, Permissions.ENTIRE_SCREEN);
	}

	/**
	 * False when the item or the whole screen is denied.
	 */
	public boolean isAllowed(String screen, String item) {
		// Example: with screenDenies holding only (orders, ENTIRE_SCREEN), isAllowed("orders",
		// "save") is false even though "save" itself is not listed.
		return !isDenied(screen, item) && isScreenAllowed(screen);
	}

	/**
	 * The view denies of the table, each with the denied column in "item"; empty when there are
	 * none.
	 */
	public List<TableRow> getTableViewDenies(String table) {
		List<TableRow> denies = new ArrayList<TableRow>();
		for (TableRow deny : getRows("viewDenies")) {
			// Table names are matched exactly with equals, so the case must agree.
			if (deny.getString("table_name").equals(table)) {
				denies.add(deny);
			}
		}
		return denies;
	}

	/**
	 * True when images may be attached to records of the table.
	 */
	public boolean hasImagingPerms(String table) {
		for (TableRow perm : getRows("imagingPerms")) {
			if (perm.getString("table_name").equals(table)) {
				return true;
			}
		}
		return false;
	}

	private boolean isDenied(String screen, String item) {
		for (TableRow deny : getRows("screenDenies")) {
			if (deny.getString("screen").equals(screen) && deny.getString("item").equals(item)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<TableRow> getRows(String name) {
		List<TableRow> rows = (List<TableRow>) getChildRows().get(name);
		// The empty fallback is a new list that is never stored, so adding to it changes nothing
		// in the row.
		return rows != null ? rows : new ArrayList<TableRow>();
	}
}
