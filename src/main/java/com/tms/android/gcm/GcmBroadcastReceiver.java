/*
 * Sends every received intent to GcmIntentService in this app's package. It sets an explicit
 * component on the same intent, so the action and extras pass through unchanged.
 */
package com.tms.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push intents and hands them to GcmIntentService while holding a wake lock. The service
 * releases the lock with completeWakefulIntent when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		// startWakefulService takes the wake lock before starting the service, so the device stays
		// awake until the service releases it.
		startWakefulService(context, intent.setComponent(comp));
	}
}
