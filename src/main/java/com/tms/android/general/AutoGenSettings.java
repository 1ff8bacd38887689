/*
 * Tests single bits of a nullable settings value, so the two flags are independent: 3 gives true
 * for both, 2 allows manual entry only, and 0 or null gives neither.
 */
package com.tms.android.general;

/**
 * Reads a record type's autogen settings value, a set of flags: 1 ids are generated
 * automatically, 2 an id may also be entered by hand. Null sets neither.
 */
public class AutoGenSettings {

	private static final long AUTOGEN_ACTIVE = 1;
	private static final long MANUAL_ENTRY_ALLOWED = 2;

	public static boolean isAutogenActive(Long settings) {
		return settings != null && (settings & AUTOGEN_ACTIVE) != 0;
	}

	public static boolean isManualEntryAllowed(Long settings) {
		return settings != null && (settings & MANUAL_ENTRY_ALLOWED) != 0;
	}
}
