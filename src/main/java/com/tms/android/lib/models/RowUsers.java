/*
 * Binds the generic row to the users table and holds one process-wide current user in a static
 * field. setCurrentUser replaces it and getCurrentUser returns it as stored, which is null before
 * any set. PositionTrackerService reads its type master code as the unit of a position update.
 */
package com.tms.android.lib.models;

/**
 * Represents a row in the "users" table. The signed-in user is kept as the current user until
 * sign-out clears it.
 */
public class RowUsers extends TableRow {

	private static RowUsers sCurrentUser;

	public RowUsers() {
		super();
		setTableName("users");
	}

	public static RowUsers getCurrentUser() {
		return sCurrentUser;
	}

	public static void setCurrentUser(RowUsers user) {
		sCurrentUser = user;
	}

	/**
	 * D driver, R carrier, U office user.
	 */
	public String getWebUserType() {
		return getString("web_user_type");
	}

	/**
	 * The code of the record the user stands for: the driver code for a driver, the carrier code
	 * for a carrier. Empty for an office user.
	 */
	public String getTypeMasterCode() {
		return getString("type_master_code");
	}
}
