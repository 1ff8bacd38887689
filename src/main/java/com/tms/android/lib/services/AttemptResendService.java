/*
 * Runs on the IntentService worker thread, one intent at a time, reading the queue through
 * DBHelper. Each entry stores its queue type and XML body, and send uses the type to pick the
 * endpoint and HTTP method. PositionTrackerService calls the same send, so first attempts and
 * resends take one path.
 */
package com.tms.android.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;

import java.net.HttpURLConnection;

/**
 * Resends the requests queued in DBHelper, oldest first. An entry that was sent or failed for
 * good is removed. At the first failure worth retrying the service stops, so that entry and the
 * ones after it keep their order for the next start.
 */
public class AttemptResendService extends IntentService {

	public AttemptResendService() {
		super("AttemptResendService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DBHelper db = new DBHelper(getApplicationContext());
		for (TableRow entry : db.getGenericTableEntries()) {
			int code = send(getApplicationContext(), entry.getString("type"), entry.getString("data"));
			if (ResendUtil.shouldRetryRequest(code)) {
				Log.d(Util.getTag(getApplicationContext()), "Resend failed with " + code + ", will retry later.");
				// The break comes before the delete below, so this entry stays queued.
				break;
			}
			// A success and a failure not worth retrying both reach this line, so the entry is
			// removed either way.
			db.deleteGenericTableEntry(entry.getString("id"));
		}
	}

	/**
	 * Sends data of a queue type ("mc_message" or "callin") and returns the answer's status. A
	 * connection failure counts as 408 and an unknown type as 400.
	 */
	static int send(Context context, String type, String data) {
		try {
			// A switch on a String compares with equals, so the type must match exactly, case
			// included.
			switch (type) {
				case "mc_message":
					return TmsHttpRequest.post(context, "/mcmessages/inbound", data).code();
				case "callin":
					return TmsHttpRequest.put(context, "/callins/create", null, data).code();
				default:
					return HttpURLConnection.HTTP_BAD_REQUEST;
			}
		} catch (HttpRequest.HttpRequestException ex) {
			// A connection failure is mapped to a status so that it goes through
			// shouldRetryRequest like any HTTP answer.
			return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		}
	}
}
