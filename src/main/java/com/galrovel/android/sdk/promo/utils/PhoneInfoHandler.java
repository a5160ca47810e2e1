/*
 * Collects device and environment values for requests, plus the size of an interstitial ad image.
 * When the system withholds an id, the code falls back to ids kept through SPUtils: getAndroidID
 * and getIMEI share one stored device id, and getGooglePlayID keeps a separate UUID. Each stored
 * id is created at random the first time it is needed and saved, so later calls and later runs
 * return the same value.
 */
package com.galrovel.android.sdk.promo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galrovel.android.sdk.promo.utils.sp.SPUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息。系统拒绝提供的值（没有 READ_PHONE_STATE 权限时）不抛出异常，改用 SPUtils 保存的 id。
 */
public class PhoneInfoHandler {
	private static final String TAG = "PhoneInfoHandler";
	/** 插屏广告的宽高比 */
	private static final float AD_WIDTH_HEIGHT_RATIO = 3f / 2f;
	/** 插屏广告最多占屏幕宽、高的比例 */
	private static final float AD_SCREEN_SHARE = 0.8f;

	public static String getAndroidID(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID falls back to the same stored id that getIMEI uses.
		return androidID == null ? getSavedDeviceID(context) : androidID;
	}

	/**
	 * Google Play 广告 ID 需要 Play 服务，这里用 SPUtils 保存的 UUID 代替
	 */
	public static String getGooglePlayID(Context context) {
		String uuid = SPUtils.getUUID(context);
		// Null means nothing is saved yet. The new UUID is saved before it is returned, so every
		// later call returns that same value.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			SPUtils.saveUUID(context, uuid);
		}
		return uuid;
	}

	public static String getIMEI(Context context) {
		try {
			String imei = getTelephonyManager(context).getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			GalrovelDebug.i(TAG, e.toString());
		}
		// Both a null result and a refused call end here, giving the shared stored device id.
		return getSavedDeviceID(context);
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = getTelephonyManager(context).getSubscriberId();
			if (imsi != null) {
				return imsi;
			}
		} catch (SecurityException e) {
			GalrovelDebug.i(TAG, e.toString());
		}
		// Unlike getIMEI, a missing subscriber id gives an empty string, not a stored id.
		return "";
	}

	public static String getLanguage(Context context) {
		// Language code of the default locale, such as "zh" or "en"; the context is not consulted.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 网络类型：0 无网络，1 WiFi，2 移动网络，3 其他
	 */
	public static int getNetEnv(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network, giving 0.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that is active but not connected also counts as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
	}

	/**
	 * 屏幕方向：Configuration.ORIENTATION_PORTRAIT(1) 或 ORIENTATION_LANDSCAPE(2)
	 */
	public static String getScreenOrientation(Context context) {
		// Returned as text, for example "1"; an undefined orientation gives "0".
		return String.valueOf(context.getResources().getConfiguration().orientation);
	}

	public static String getAndroidVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static int getAndroidVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 插屏广告的 {宽, 高}（像素）：按广告宽高比放入屏幕
	 */
	public static float[] getImageSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float width = metrics.widthPixels * AD_SCREEN_SHARE;
		float height = metrics.heightPixels * AD_SCREEN_SHARE;
		// Each side is first capped at 80% of the screen, then the side that would break the 3:2
		// ratio is shrunk. On a 1080x1920 screen the box is 864x1536; 864/1536 is below 1.5, so
		// the height becomes 864/1.5 = 576, giving {864, 576}. On a 1920x1080 screen the box is
		// 1536x864, which is above 1.5, so the width becomes 864*1.5 = 1296.
		if (width / height > AD_WIDTH_HEIGHT_RATIO) {
			width = height * AD_WIDTH_HEIGHT_RATIO;
		} else {
			height = width / AD_WIDTH_HEIGHT_RATIO;
		}
		return new float[] { width, height };
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String getSavedDeviceID(Context context) {
		// getAndroidID and getIMEI both call this, so both fall back to the same id.
		String deviceID = SPUtils.getDeviceID(context);
		if (deviceID == null) {
			deviceID = UUID.randomUUID().toString();
			SPUtils.saveDeviceID(context, deviceID);
		}
		return deviceID;
	}
}
