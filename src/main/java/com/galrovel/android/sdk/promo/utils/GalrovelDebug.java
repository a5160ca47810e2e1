/*
 * Logs at info or verbose level only while the promo manager's debug flag is on, and drops the
 * message otherwise.
 */
package com.galrovel.android.sdk.promo.utils;

import android.util.Log;

import com.galrovel.android.sdk.promo.GalrovelPromoSDKManger;

/**
 * 调试日志，只在 Debug 模式下输出
 */
public class GalrovelDebug {
	public static void i(String tag, String msg) {
		if (GalrovelPromoSDKManger.getInstance().getDebug()) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (GalrovelPromoSDKManger.getInstance().getDebug()) {
			Log.v(tag, msg);
		}
	}
}
