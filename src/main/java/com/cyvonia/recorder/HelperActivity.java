/*
 * Declares an activity with only a log tag and no behaviour.
 */
package com.cyvonia.recorder;

import android.app.Activity;

public class HelperActivity extends Activity {
	private static final String TAG = "HelperActivity";
}
