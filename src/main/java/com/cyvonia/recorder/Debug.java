package com.cyvonia.recorder;

import android.util.Log;

/**
 * Logging helper. The Exception forms name the caller's class and method, read from the
 * exception's first stack frame, which the caller made.
 */
public class Debug {
	public static void o(Exception e) {
		o(e, "");
	}

	public static void o(Exception e, String msg) {
		StackTraceElement caller = e.getStackTrace()[0];
		String className = caller.getClassName();
		o(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + "() " + msg);
	}

	public static void o(String tag, String msg) {
		Log.d(tag, msg);
	}
}
