/*
 * Gives the anti-addiction code the app's version name through AppInfoHandler, which returns an
 * empty string on failure.
 */
package com.android.antiaddiction.utils;

import android.content.Context;

import com.galrovel.android.sdk.promo.utils.AppInfoHandler;

public class PackageInfoGetter {
    public static String getAppVersionName(Context context) {
        return AppInfoHandler.getAppVersionName(context);
    }
}
