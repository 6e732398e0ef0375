/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package com.cyvonia.recorder;

import android.app.Activity;

public class GuiderActivity extends Activity {
}
