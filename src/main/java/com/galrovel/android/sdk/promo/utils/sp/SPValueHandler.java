/*
 * Reads and writes string values in private SharedPreferences files named by the caller.
 */
package com.galrovel.android.sdk.promo.utils.sp;

import android.content.Context;

/**
 * SharedPreferences 中字符串值的读写
 */
public class SPValueHandler {
	public static String getStringParam(Context context, String fileName, String key) {
		// A missing key gives null.
		return getStringParam(context, fileName, key, null);
	}

	public static String getStringParam(Context context, String fileName, String key, String defaultValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putStringParam(Context context, String fileName, String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following getStringParam already sees the new value.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
