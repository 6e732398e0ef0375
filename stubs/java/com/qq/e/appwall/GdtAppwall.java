package com.qq.e.appwall;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad wall service, which can't be had here. It only logs that the wall was asked
 * for; it shows no ads and awards no points.
 */
public class GdtAppwall {
	private static final String TAG = "GdtAppwall";

	public static void init(Context context, String appId, String positionId) {
		Log.i(TAG, "init " + appId + " " + positionId);
	}

	public static void showAppwall() {
		Log.i(TAG, "showAppwall");
	}
}
