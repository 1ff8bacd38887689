/*
 * Classifies an HTTP status code: 429 or 503 gives true, 404 or 200 gives false, and 600 falls
 * outside the server-error range.
 */
package com.tms.android.lib;

import java.net.HttpURLConnection;

/**
 * Decides whether a failed request is worth sending again later.
 */
public class ResendUtil {

	private static final int HTTP_TOO_MANY_REQUESTS = 429;

	/**
	 * True for a timeout (408), too many requests (429) and server errors (5xx); any other code is
	 * fatal.
	 */
	public static boolean shouldRetryRequest(int code) {
		return code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || code == HTTP_TOO_MANY_REQUESTS
				|| (code >= 500 && code < 600);
	}
}
