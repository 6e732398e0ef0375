/*
 * An activity with no behaviour beyond Activity, holding only a tag string.
 */
package com.cyvonia.recorder;

import android.app.Activity;

public class SettingsActivity extends Activity {
    private static final String TAG = "SettingsActivity";

}
