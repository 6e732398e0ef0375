/*
 * Gathers constants used across the recorder (broadcast action names, preference keys, directory
 * names, audio effect ids and defaults) with static helpers: a timestamp file name, a display-name
 * lookup through the content resolver, and an hours-minutes-seconds formatter for millisecond
 * durations. The helpers keep no state and can be called in any order.
 */
package com.cyvonia.recorder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecorderManager {
	private static final String TAG = "RecorderManager";

	/**
	 * The default uses the same string as the disable value.
	 */
	public static final String AD_SWITCH_DEFAULT = "disable";
	public static final String AD_SWITCH_ENABLE = "enbale";
	public static final String AD_SWITCH_DISABLE = "disable";

	public static final String ACTION_SHORTCUT_SHOW = "com.cyvonia.recorder.ACTION_SHORTCUT_SHOW";
	public static final String ACTION_SHORTCUT_HIDE = "com.cyvonia.recorder.ACTION_SHORTCUT_HIDE";

	public static final String ACTION_STOP_RECORD = "com.cyvonia.recorder.ACTION_STOP_RECORD";
	public static final String ACTION_ROTATION_START = "com.cyvonia.recorder.ACTION_ROTATION_START";
	public static final String ACTION_ROTATION_STOP = "com.cyvonia.recorder.ACTION_ROTATION_STOP";

	public static final int FEATURE_POINTS_DEFAULT = 90;
	
	/**
	 * The default effect id equals the nature id, 0.
	 */
	public static final int AUDIO_EFFECT_DEFAULT = 0;
	public static final int AUDIO_EFFECT_NATURE = 0;
	public static final int AUDIO_EFFECT_TOMCAT = 1;
	public static final int AUDIO_EFFECT_JACK = 2;
	public static final int AUDIO_EFFECT_ROSE = 3;
	
	public static final String APP_ROOT_DIR = "MagicRecorder";
	public static final String APP_CACHE_DIR = "cache";
	public static final String AUDIO_AMR_DIR = "amr";
	public static final String AUDIO_MP3_DIR = "mp3";

	public static final String KEY_FEATURE_ENABLE = "featureEnable";
	public static final String KEY_AD_SWITCH = "adSwitch";
	public static final String KEY_TIME_OUT = "timeout";
	public static final String KEY_AD_POINT = "adPoint";
	public static final String KEY_FEATURE_POINTS = "featurePoints";
	public static final String KEY_AUDIO_EFFECT = "audioEffect";

	/**
	 * Builds a file name from the current date and time.
	 */
	public static String makeTempFileName() {
		Date date = new Date(System.currentTimeMillis()); // 获取当前时间
		// Two-digit fields separated by hyphens at second precision, so two calls within the same
		// second return the same name.
		SimpleDateFormat formater = new SimpleDateFormat("yy-MM-dd-HH-mm-ss"); // 实例化一个SimpleDateFormat
		return formater.format(date);
	}

	public static String makeFileName(Context context, Uri uri) {
		String fileName = null;
		String[] proj = { MediaStore.Images.Media.DISPLAY_NAME };
		// Asks only for the display name column; fileName stays null when the query returns no
		// cursor or no rows.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				fileName = cursor.getString(0);
			}
			cursor.close();
		}
		return fileName;
	}

	public static String formatTimeString(int ms) {
		// Integer division drops sub-second milliseconds: 3725000 ms gives hour 1, minutes 2,
		// seconds 5.
		int hour = ms / 1000 / 60 / 60;
		int minues = ms / 1000 / 60 % 60;
		int secondes = ms / 1000 % 60;

		StringBuilder sb = new StringBuilder();
		// Each field below ten gets a leading zero, so the example becomes 01:02:05; hours are not
		// wrapped and may exceed two digits.
		if (hour >= 10) {
			sb.append(hour).append(":");
		} else {
			sb.append("0").append(hour).append(":");
		}
		if (minues >= 10) {
			sb.append(minues).append(":");
		} else {
			sb.append("0").append(minues).append(":");
		}
		if (secondes >= 10) {
			sb.append(secondes);
		} else {
			sb.append("0").append(secondes);
		}
		return sb.toString();
	}

}
