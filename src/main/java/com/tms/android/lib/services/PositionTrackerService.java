/*
 * The constructor registers this object as listener with each enabled location provider, and
 * mLocation holds the latest location, which getLocation refreshes from the providers' last known
 * locations. The two send methods each build an XML body from that location and pass it to
 * sendOrQueue. sendOrQueue sends it with AttemptResendService.send and queues retriable failures
 * in DBHelper for that service. canGetLocation reports whether any provider was registered, and
 * stopUsingGPS unregisters the listener.
 */
package com.tms.android.lib.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowUsers;

import java.util.Date;

/**
 * Tracks the device's position from the GPS and network providers from construction until
 * stopUsingGPS. Each new fix posts the driving state on LmeDriverActivity's bus: 0 while moving
 * faster than a walking pace, else 1. Position updates are sent to the server from the last fix;
 * one that fails in a way worth retrying is queued for AttemptResendService.
 */
public class PositionTrackerService implements LocationListener {
	/**
	 * Given in milliseconds: 30 * 1000 = 30000.
	 */
	private static final long MIN_TIME_BETWEEN_UPDATES = 30 * 1000; // 30 seconds
	/**
	 * An update is delivered only after the device has moved at least this far.
	 */
	private static final float MIN_DISTANCE_BETWEEN_UPDATES = 10; // meters
	/**
	 * Compared with the speed after conversion to mph, so anything over 5 mph (about 2.24 m/s)
	 * counts as driving.
	 */
	private static final float WALKING_PACE_MPH = 5;

	private final Context mContext;
	private LocationManager mLocationManager;
	private boolean mCanGetLocation = false;
	/**
	 * Written by onLocationChanged and by getLocation, and returned by getLocation.
	 */
	private Location mLocation;

	public PositionTrackerService(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Fixes arrive on the main thread, whichever thread built the tracker.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this, Looper.getMainLooper());
				// Either enabled provider makes this true; with both disabled it stays false and
				// nothing is registered.
				mCanGetLocation = true;
			}
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this, Looper.getMainLooper());
				mCanGetLocation = true;
			}
		} catch (SecurityException ex) {
			Log.e(Util.getTag(), "No permission to read the location.", ex);
			mCanGetLocation = false;
		}
	}

	public boolean canGetLocation() {
		return mCanGetLocation;
	}

	/**
	 * The latest fix: the providers' last known location (GPS before network), or the last one
	 * received. Null when there is none.
	 */
	public Location getLocation() {
		if (mCanGetLocation) {
			try {
				// The times of the two readings are not compared, so a GPS reading wins whenever
				// one exists.
				Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (gps != null) {
					mLocation = gps;
				} else if (network != null) {
					// When both are null, mLocation keeps whatever onLocationChanged stored last.
					mLocation = network;
				}
			} catch (SecurityException ex) {
				Log.e(Util.getTag(), "No permission to read the location.", ex);
			}
		}
		return mLocation;
	}

	public void stopUsingGPS() {
		// Removes this listener from every provider it was registered with.
		mLocationManager.removeUpdates(this);
	}

	/**
	 * Asks the user to turn location on, offering the system's location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("Location settings")
				.setMessage("Location is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The settings screen is started on mContext as given; Cancel only closes
						// the dialog.
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * Sends the current user's position packet to /mcmessages/inbound.
	 *
	 * @return {sent, queuedForResend}
	 */
	public Boolean[] sendDriverPositionUpdate() {
		Location location = getLocation();
		if (location == null) {
			return new Boolean[] {false, false};
		}
		StringBuilder xml = new StringBuilder("<packets><data>");
		xml.append("<type>position</type>");
		// The unit is the current user's type master code, so a current user must be set.
		xml.append("<unit>").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("</unit>");
		// Coordinates use Java's default double text, such as 39.7589 and -84.1916, always with a
		// "." decimal point.
		xml.append("<latitude>").append(location.getLatitude()).append("</latitude>");
		xml.append("<longitude>").append(location.getLongitude()).append("</longitude>");
		// getTime is in epoch milliseconds; it is wrapped in a Date and formatted by
		// DataFormatter.
		xml.append("<positionDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date(location.getTime()))).append("</positionDate>");
		xml.append("</data></packets>");
		// Queued as "mc_message", so a resend also goes to /mcmessages/inbound.
		return sendOrQueue("mc_message", xml.toString());
	}

	/**
	 * Adds latitude and longitude attributes to the callin element and sends it to
	 * /callins/create.
	 *
	 * @param callinXml a single &lt;callin ... /&gt; element
	 * @return {sent, queuedForResend}
	 */
	public Boolean[] sendCarrierPositionUpdate(String callinXml) {
		Location location = getLocation();
		if (location == null) {
			return new Boolean[] {false, false};
		}
		// Example: <callin id="5" /> becomes <callin id="5" latitude="39.7" longitude="-84.1" />,
		// with each inserted attribute bringing its own trailing space before "/>".
		int end = callinXml.lastIndexOf("/>");
		String xml = callinXml.substring(0, end)
				+ "latitude=\"" + location.getLatitude() + "\" "
				+ "longitude=\"" + location.getLongitude() + "\" "
				+ callinXml.substring(end);
		// Queued as "callin", so a resend uses PUT /callins/create.
		return sendOrQueue("callin", xml);
	}

	private Boolean[] sendOrQueue(String type, String xml) {
		int code = AttemptResendService.send(mContext.getApplicationContext(), type, xml);
		// Any status below 400 counts as sent.
		if (code < 400) {
			return new Boolean[] {true, false};
		}
		if (ResendUtil.shouldRetryRequest(code)) {
			// The entry is stored with the current date and the same type and body, for
			// AttemptResendService to send later.
			new DBHelper(mContext.getApplicationContext()).addGenericTableEntry(type, new Date(), xml);
			return new Boolean[] {false, true};
		}
		// A failure not worth retrying is neither sent nor queued, so callers can tell it apart
		// from one that was queued.
		return new Boolean[] {false, false};
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		// Example: 3 m/s is about 6.7 mph, so 0 is posted; a location without a speed reports 0,
		// so 1 is posted.
		float mph = Util.convertMetersPerSecToMph(location.getSpeed());
		LmeDriverActivity.getBusInstance().post(mph > WALKING_PACE_MPH ? 0 : 1);
	}

	/**
	 * Required by LocationListener; provider status and enable or disable changes are not acted on
	 * here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
