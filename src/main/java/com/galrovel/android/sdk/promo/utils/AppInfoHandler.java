/*
 * Reads the app's own version name from PackageManager. It returns an empty string when the
 * package is not found or has no version name, and logs the failure only in debug mode.
 */
package com.galrovel.android.sdk.promo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 获取应用自身的信息
 */
public class AppInfoHandler {
	private static final String TAG = "AppInfoHandler";

	/**
	 * 获取应用的版本名称，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GalrovelDebug.i(TAG, e.toString());
			return "";
		}
	}
}
