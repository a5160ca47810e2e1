package com.sytalia.c;

import android.util.Log;

/**
 * The native ad SDK's log line.
 */
public class h {
    private static final String TAG = "NativeAd";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }
}
