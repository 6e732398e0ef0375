/*
 * Reacts to broadcasts by logging each action; on boot completion it shows a long toast and starts
 * ShortcutService, while other actions do nothing more.
 */
package com.cyvonia.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RecorderReceiver extends BroadcastReceiver {
	private static final String TAG = "RecorderReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Debug.o(new Exception(), "action = " + action);

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Toast.makeText(context, "Boot completed", Toast.LENGTH_LONG).show();
			// An explicit intent naming the service class.
			Intent intent2 = new Intent(context, ShortcutService.class);
			context.startService(intent2);
		}
	}

}
