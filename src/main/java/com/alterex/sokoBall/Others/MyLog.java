/*
 * Thin pass-through to Android's Log for debug and error messages.
 */
package com.alterex.sokoBall.Others;

import android.util.Log;

public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
