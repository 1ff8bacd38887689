// STAND-IN: replaces Crashlytics' crash reporting SDK, which is not served here. setString keeps
// the custom key in memory instead of attaching it to crash reports.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
	private static final Map<String, String> sKeys = new HashMap<>();

	public static synchronized void setString(String key, String value) {
		sKeys.put(key, value);
	}

	/**
	 * The value last set for the key, or null.
	 */
	public static synchronized String getString(String key) {
		return sKeys.get(key);
	}
}
