/*
 * Static helpers that turn a path and an optional query map into a request to the user-configured
 * server. buildUrl joins the base URL, path and parameters; prepare adds the shared headers; send
 * attaches an XML body for PUT and POST. getWithCaching adds an offline fallback to the plain GET:
 * it saves successful answers in DBHelper's cache under the full URL and reads them back when the
 * request throws.
 */
package com.tms.android.lib.io;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;

import java.util.Map;

/**
 * Builds the requests sent to the TMS web service. The base URL is the server address the user
 * entered (pref SERVER_ADDRESS_PREF); every request asks for XML and carries the device token,
 * the user agent and the company id. A body is sent at once; the answer is read when the caller
 * asks for code() or body().
 */
public class TmsHttpRequest {

	/**
	 * Default shared preference holding the server address, e.g. "http://host:8080".
	 */
	public static final String SERVER_ADDRESS_PREF = "serverAddress";

	private static final String COMPANY_ID_HEADER = "X-com.mcleodsoftware.CompanyID";
	private static final String XML_CONTENT_TYPE = "application/xml";

	public static HttpRequest get(Context context, String path, Map<String, String> params) {
		return get(context, path, params, null);
	}

	/**
	 * @param headers extra headers for this request, or null
	 */
	public static HttpRequest get(Context context, String path, Map<String, String> params, Map<String, String> headers) {
		// The extra headers are added after the shared ones.
		HttpRequest request = prepare(context, HttpRequest.get(buildUrl(context, path, params)));
		if (headers != null) {
			request.headers(headers);
		}
		return request;
	}

	public static HttpRequest put(Context context, String path, String body) {
		return put(context, path, null, body);
	}

	public static HttpRequest put(Context context, String path, Map<String, String> params, String body) {
		return send(prepare(context, HttpRequest.put(buildUrl(context, path, params))), body);
	}

	public static HttpRequest post(Context context, String path, String body) {
		return post(context, path, null, body);
	}

	public static HttpRequest post(Context context, String path, Map<String, String> params, String body) {
		return send(prepare(context, HttpRequest.post(buildUrl(context, path, params))), body);
	}

	public static HttpRequest delete(Context context, String path, Map<String, String> params) {
		// DELETE carries no body, so send is not used.
		return prepare(context, HttpRequest.delete(buildUrl(context, path, params)));
	}

	public static String getWithCaching(Context context, Handler handler, String path, Map<String, String> params) {
		return getWithCaching(context, handler, path, params, null);
	}

	/**
	 * GETs the path and stores the answer. When the server cannot be reached, the answer stored
	 * for the same URL is returned instead ("" when there is none) and a toast says so through
	 * the handler. Any answer the server gives, error text included, is returned as it came; only
	 * answers below 400 are stored.
	 */
	public static String getWithCaching(final Context context, Handler handler, String path, Map<String, String> params, Map<String, String> headers) {
		// Built from the same inputs as the request, so the key stored under matches the one read
		// back later; headers are not part of the key.
		String url = buildUrl(context, path, params);
		DBHelper db = new DBHelper(context);
		try {
			HttpRequest request = get(context, path, params, headers);
			// Reading the body opens the connection; a failure to connect or read throws
			// HttpRequestException and falls back to the stored answer.
			String body = request.body();
			// Error answers are returned but not stored, so a later outage still falls back to the
			// last good answer.
			if (request.code() < 400) {
				db.putCachedBody(url, body);
			}
			return body;
		} catch (HttpRequest.HttpRequestException ex) {
			Log.d(Util.getTag(context), "Request failed, using the stored answer: " + ex.getMessage());
			String body = db.getCachedBody(url);
			final String message = body != null
					? "No connectivity. Showing the last data received."
					: "No connectivity. No saved data to show.";
			// The callers run this off the main thread, so the toast is posted to the handler's
			// thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			});
			// Callers get "" rather than null when nothing is stored.
			return body != null ? body : "";
		}
	}

	/**
	 * The server address setting without a trailing slash; "http://" is added when it names no
	 * scheme.
	 */
	public static String getBaseUrl(Context context) {
		String address = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SERVER_ADDRESS_PREF, "").trim();
		if (!address.isEmpty() && !address.contains("://")) {
			address = "http://" + address;
		}
		while (address.endsWith("/")) {
			address = address.substring(0, address.length() - 1);
		}
		return address;
	}

	/**
	 * For example "com.tms.android/1.0 (Android 15)".
	 */
	public static String getUserAgent(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry still yields a user agent, with "unknown" as the version.
			version = "unknown";
		}
		return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
	}

	private static HttpRequest prepare(Context context, HttpRequest request) {
		// Every request carries the same four headers: the XML accept type, "Token " plus the
		// device id as authorization, the user agent and the company id.
		return request.accept(XML_CONTENT_TYPE)
				.authorization("Token " + Util.getDeviceId(context))
				.userAgent(getUserAgent(context))
				.header(COMPANY_ID_HEADER, Util.getCompanyId(context));
	}

	private static HttpRequest send(HttpRequest request, String body) {
		// With a null body, nothing is written and no content type is set.
		if (body != null) {
			request.contentType(XML_CONTENT_TYPE, HttpRequest.CHARSET_UTF8).send(body);
		}
		return request;
	}

	/**
	 * Base URL + path + the parameters as a query. The callers URL-encode the values they pass.
	 */
	private static String buildUrl(Context context, String path, Map<String, String> params) {
		// Paths start with "/", as in "/codes/...", and the base has no trailing slash, so they
		// join with exactly one slash.
		return HttpRequest.append(getBaseUrl(context) + path, params);
	}
}
