/*
 * Reads and writes promo identifiers as strings in the single store named by FILE_NAME, all
 * through SPValueHandler. The per-ID getters and setters build their key by appending the caller's
 * ID to a fixed prefix.
 */
package com.galrovel.android.sdk.promo.utils.sp;

import android.content.Context;

public class SPUtils {
	private static final String FILE_NAME = "galrovel_promo";
	private static final String UUID = "ht_uuid";
	private static final String DEVICE_ID="deviceID";

	public static String getUUID(Context context) {
		// Uses the three-argument getter, so a missing entry returns whatever SPValueHandler
		// defaults to, not the "null" string the per-ID getters use.
		return SPValueHandler.getStringParam(context, FILE_NAME, UUID);
	}

	public static void saveUUID(Context context, String UUIDVALUE) {
		SPValueHandler.putStringParam(context, FILE_NAME, UUID, UUIDVALUE);
	}
	public static String getDeviceID(Context context) {
		return SPValueHandler.getStringParam(context, FILE_NAME, DEVICE_ID);
	}

	public static void saveDeviceID(Context context, String deviceid) {
		SPValueHandler.putStringParam(context, FILE_NAME, DEVICE_ID, deviceid);
	}
	private static final String DOWNLOAD="PROMO_DOWNLOAD";
	public static String getDownLoad(Context context,String ID) {
		// The key has no separator, e.g. ID "42" reads "PROMO_DOWNLOAD42"; a missing entry returns
		// the four-letter string "null", not a Java null.
		return SPValueHandler.getStringParam(context, FILE_NAME, DOWNLOAD+ID,"null");
	}

	public static void saveDownLoad(Context context,String ID, String adsiteID) {
		SPValueHandler.putStringParam(context, FILE_NAME, DOWNLOAD+ID,adsiteID);
	}
	private static final String ADSITEID="PROMO_ADSITEID";

	public static String getAdsiteid(Context context,String ID) {
		// Same key scheme with the PROMO_ADSITEID prefix; callers must compare against the string
		// "null" to detect an absent value.
		return SPValueHandler.getStringParam(context, FILE_NAME, ADSITEID+ID,"null");
	}

	public static void saveAdsiteid(Context context,String ID, String adsiteID) {
		SPValueHandler.putStringParam(context, FILE_NAME, ADSITEID+ID,adsiteID);
	}

}
