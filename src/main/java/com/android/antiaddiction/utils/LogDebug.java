/*
 * Passes messages straight to Log.d, with no debug switch.
 */
package com.android.antiaddiction.utils;

import android.util.Log;

public class LogDebug {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
