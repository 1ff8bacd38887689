/*
 * Manages the push token. registerForGcm reads the stored registration ID from the default shared
 * preferences. When the ID is empty or was saved under another version code, a background task
 * asks GCM for a token up to three times. Each token is handed to sendRegistrationIdToBackend,
 * which posts it to "/users/updatePushToken" up to three times. The token is stored locally only
 * after a response below 400, so a token the server never got leads to a new registration on the
 * next call. The two tasks share the instance fields gcm and regid, and they, like the
 * constructor, rely on the static ContextWrapper.CONTEXT. checkPlayServices is a separate static
 * check.
 */
package com.tms.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class GcmUtil {
	GoogleCloudMessaging gcm;
	String regid;
	public boolean isSuccess = false;

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * This is the request code given to the Play Services error dialog, so the Activity can
	 * recognise the result it returns.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play Services reports SUCCESS. Recoverable errors also show a
	 * resolution dialog, which is why an Activity is required.
	 */
	public static boolean checkPlayServices(Activity context) {
		boolean isSuccess = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(Util.getTag(context),
						"Google Play Services are not available. ResultCode = '"
								+ new ConnectionResult(resultCode, null)
										.toString() + "'.");
				GooglePlayServicesUtil.getErrorDialog(resultCode, context,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(Util.getTag(context), "This device is not supported.");
			}
			isSuccess = false;
		}
		return isSuccess;
	}

	public GcmUtil() {
		gcm = GoogleCloudMessaging.getInstance(ContextWrapper.CONTEXT);
	}

	/**
	 * The token is saved together with the current version code so that getRegistrationId can
	 * discard it after an app update. apply() writes the change asynchronously.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(Util.getTag(context), "Saving regId on app version "
				+ appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	/**
	 * An empty ID reads as "not found" in getRegistrationId, so the next registerForGcm registers
	 * again.
	 */
	public void clearRegistrationId(Context context) {
		storeRegistrationId(context, "");
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (Util.isEmptyString(registrationId)) {
			Log.i(Util.getTag(context), "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// The default of Integer.MIN_VALUE cannot equal a valid, positive versionCode, so a token
		// stored without a version is always treated as stale.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(Util.getTag(context), "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Returns at once; the loop runs on an AsyncTask thread, and its final message is logged on
	 * the main thread in onPostExecute.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				// Retry registration up to 3 times if necessary.
				for (int iLoop = 0; iLoop < 3; iLoop++) {
					try {
						if (gcm == null) {
							gcm = GoogleCloudMessaging
									.getInstance(ContextWrapper.CONTEXT);
						}
						// register() blocks and throws IOException on failure; the catch below
						// records the error and the loop tries again, for at most three calls.
						regid = gcm
								.register(ContextWrapper.CONTEXT.getResources()
										.getString(R.string.GCM_SENDER));
						msg = "Device registered.";

						// Starts another AsyncTask for the upload, so the server post runs
						// separately from this loop. The loop stops at the first non-empty regid.
						sendRegistrationIdToBackend();

						if (regid != null && !regid.isEmpty()) {
							break;
						}
					} catch (IOException ex) {
						// After three failed attempts, msg holds only the last error.
						msg = "Error :" + ex.getMessage();
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Log result message.
				Log.d(Util.getTag(ContextWrapper.CONTEXT), msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		// The registration ID is persisted in the default shared preferences.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void sendRegistrationIdToBackend() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				for (int iLoop = 0; iLoop < 3; iLoop++) {
					HashMap<String, String> params = new HashMap<String, String>();
					// regid is read from the field when this task runs, not when it was created.
					params.put("pushToken", regid);

					HttpRequest request = TmsHttpRequest.post(
							ContextWrapper.CONTEXT,
							"/users/updatePushToken", params, null);
					int responseCode;
					try {
						// code() sends the request and waits for the status; a connection failure
						// throws HttpRequestException instead of returning a code.
						responseCode = request.code();
					} catch (HttpRequest.HttpRequestException ex) {
						// No connection counts as a failed post.
						responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
					}
					request.disconnect();

					// Example: 200 or 302 counts as accepted. 401, 500 or the substituted 408 log
					// a failure and retry, for three posts at most.
					if (responseCode < 400) {
						// Persist the regID once the server has it - no need to register again. A
						// token the server never got is registered again next time.
						storeRegistrationId(ContextWrapper.CONTEXT, regid);
						Log.d(Util.getTag(ContextWrapper.CONTEXT),
								"Successfully sent push token to application server.");
						break;
					} else {
						Log.d(Util.getTag(ContextWrapper.CONTEXT),
								"Unable to send push token to application server.");
						request.disconnect();
					}
				} // end for loop
				return null;
			}
		}.execute();
	}

	/**
	 * Does nothing when a non-empty token saved under the current version code exists. Otherwise
	 * registration runs asynchronously and this method returns immediately.
	 */
	public void registerForGcm(Context context) {

		Log.d(Util.getTag(context), "Checking for previous registration...");
		String regId = getRegistrationId(context);

		if (Util.isEmptyString(regId)) {
			registerInBackground();
		}
	}

}
