// STAND-IN: replaces Google's GoogleCloudMessaging (play-services-gcm), whose push service is not
// served here. It offers only the members the app calls; register hands out a local token instead
// of asking Google's servers for one.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance;

	/**
	 * The context is ignored in this stub, unlike the library, whose getInstance keeps the
	 * application context for its later calls.
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	/**
	 * The type of a received push intent: its "message_type" extra, or a plain message when the
	 * extra is missing. Intents other than RECEIVE have no type.
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Returns a registration token for the given sender ids.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return UUID.randomUUID().toString();
	}
}
