/*
 * Turns message 0 into a short no-records toast on the thread of the looper the handler was
 * created on; any other message is ignored.
 */
package com.tms.android.lib.handlers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.lib.ContextWrapper;

/**
 * Lets a background task report an empty result on the thread that built the handler: message 0
 * shows a "no records" toast.
 */
public class EmptyListHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			Toast.makeText(ContextWrapper.CONTEXT, "No records found.", Toast.LENGTH_SHORT).show();
		}
	}
}
