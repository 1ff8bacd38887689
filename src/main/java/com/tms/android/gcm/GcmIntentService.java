/*
 * Receives push intents on the background thread that IntentService provides, and turns them into
 * notifications. onHandleIntent reads the GCM message type. Send-error and deleted events go to
 * the plain-text sendNotification, and data messages go to the Bundle overload. That overload
 * picks a message or rapid alert notification from the "type" extra. When the extra is empty, the
 * current user's web user type decides. Both paths end in performNotification, which posts under
 * the single NOTIFICATION_ID and raises the static launcher badge count. The wake lock is released
 * after the switch, whichever branch ran.
 */
package com.tms.android.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GcmIntentService extends IntentService {

	/**
	 * Each old short code and its newer long code lead to the same branch and screen in
	 * sendNotification(Bundle).
	 */
	public static final String TYPE_MC_MESSAGE_OLD = "M";
	public static final String TYPE_MC_MESSAGE = "mcMessage";
	public static final String TYPE_RAPID_ALERT_OLD = "R";
	public static final String TYPE_RAPID_ALERT = "rapidAlertMsg";
	public static final int NOTIFICATION_ID = 1;
	/**
	 * This counter is only incremented here. It is public and static, so it lasts as long as the
	 * process and other code can read or reset it.
	 */
	public static int badgeCount = 0;

	public GcmIntentService() {
		// IntentService uses this string as the name of its worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(Util.getTag(getApplicationContext()),
				"Received push notification.");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Intents with empty extras or no recognised GCM type post nothing, but still reach the
		// wake lock release below. A type not listed in the switch also posts nothing.
		if (!extras.isEmpty() && messageType != null) { // has effect of
														// unparcelling Bundle
			switch (messageType) {
			case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
				sendNotification("Send error: " + extras.toString());
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
				sendNotification(extras);
				Log.i(Util.getTag(getApplicationContext()),
						"Received: " + extras.toString());
				break;
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the GCM message into a notification and post it.
	private void sendNotification(String msg) {

		NotificationManagerCompat mNotificationManager = NotificationManagerCompat
				.from(getApplicationContext());
		// With a null content intent, tapping this notification opens no screen; it only dismisses
		// because of auto-cancel.
		PendingIntent contentIntent = null;

		String messageText = msg;
		String messageTitle = getApplicationContext().getString(
				R.string.app_name)
				+ " Notification";

		performNotification(mNotificationManager, contentIntent, messageText,
				messageTitle);
	}

	// Put the GCM message into a notification and post it.
	private void sendNotification(Bundle extras) {

		// Uses the shared ContextWrapper.CONTEXT when it is set, otherwise the service's
		// application context.
		Context c;
		if (ContextWrapper.CONTEXT == null) {
			c = getApplicationContext();
		} else {
			c = ContextWrapper.CONTEXT;
		}

		NotificationManagerCompat mNotificationManager = NotificationManagerCompat
				.from(c);
		String type = extras.getString("type", "");
		String msg = extras.getString("payload", "");

		PendingIntent contentIntent = null;
		String messageText = null;
		String messageTitle = null;

		// Without a type, the current user's type decides which notification
		// is shown.
		String curUserType = "";
		if (RowUsers.getCurrentUser() != null) {
			curUserType = RowUsers.getCurrentUser().getWebUserType();
		}
		// Worked examples with an empty type: a user type of "D" skips the rapid alert fallback
		// and lands here, while "U" fails this test and falls to rapid alert. Any other user type,
		// including "" when there is no current user, takes this branch because it is tested
		// first.
		if (type.equals(TYPE_MC_MESSAGE) || type.equals(TYPE_MC_MESSAGE_OLD)
				|| (type.isEmpty() && !"U".equals(curUserType))) {
			messageTitle = "Mobile Comm Message";
			// A payload containing the fixed phrase is replaced by a standard sentence; any other
			// payload is shown word for word.
			if (msg.contains("New mobile comm message")) {
				messageText = "New mobile comm message received.";
			} else {
				messageText = msg;
			}
			// Both branches use request code 0 and flags 0, and differ only in the target activity
			// class.
			contentIntent = PendingIntent
					.getActivity(this, 0, new Intent(this,
							DriverMessageListActivity.class), 0);
		} else if (type.equals(TYPE_RAPID_ALERT)
				|| type.equals(TYPE_RAPID_ALERT_OLD)
				|| (type.isEmpty() && !"D".equals(curUserType))) {

			// Rapid alerts ignore the payload text and always show this fixed sentence.
			messageText = "New rapid alert notification received.";
			messageTitle = "Rapid Alert";
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, RapidAlertListActivity.class), 0);
		}

		// A non-empty type that matches neither pair leaves all three null, so nothing is posted
		// and the badge does not change.
		if (messageTitle != null && messageText != null
				&& contentIntent != null) {
			performNotification(mNotificationManager, contentIntent,
					messageText, messageTitle);
		}

	} // end sendNotification(bundle extras)

	private void performNotification(
			NotificationManagerCompat mNotificationManager,
			PendingIntent contentIntent, String messageText, String messageTitle) {

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Some devices have no default notification sound, so the ringtone is tried instead; if
		// that is also null, setSound receives null.
		if (alarmSound == null) {
			alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(messageTitle)
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(messageText))
				.setContentText(messageText)
				.setVibrate(new long[] { 500, 500, 500 })
				.setSound(alarmSound).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		// Every notification shares one id, so each new one replaces the last on screen, while
		// badgeCount keeps counting every post.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		badgeCount++;
		ShortcutBadger.applyCount(getApplicationContext(), badgeCount);

	}

}
