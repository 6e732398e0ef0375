package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service's client, which can't be had here. Feedback goes nowhere: it is
 * logged, and counts as sent when it names both its task and its message.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		Log.i(TAG, "feedback " + taskId + " " + messageId + " " + actionId);
		return taskId != null && messageId != null;
	}
}
