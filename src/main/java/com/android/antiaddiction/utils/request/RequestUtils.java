/*
 * Signs a parameter map and POSTs it on a new thread, then hands the outcome to a RequestListener
 * on the activity's UI thread. A status other than 200 reports that status and its message. An
 * IOException while connecting or reading reports -1 with the exception text.
 */
package com.android.antiaddiction.utils.request;

import android.app.Activity;

import com.android.antiaddiction.utils.LogDebug;
import com.android.antiaddiction.utils.request.listener.RequestListener;
import com.galrovel.android.sdk.promo.utils.Encrypter;
import com.galrovel.android.sdk.promo.utils.SignValueUtils;
import com.galrovel.android.sdk.promo.utils.TaskHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class RequestUtils {
    private static final String TAG = "RequestUtils";

    /**
     * Sends the params as a form POST off the UI thread, with a "sign" field: the lower-case MD5 of
     * keys[i]=values[i] joined by & in array order. The answer reaches the listener on the UI thread.
     */
    public static void request(final Activity activity, final String url, String[] keys, String[] values,
                               final Map<String, String> params, final RequestListener listener) {
        SignValueUtils signValue = new SignValueUtils();
        // keys and values must be the same length: a shorter values array throws
        // ArrayIndexOutOfBoundsException here, before anything is sent.
        for (int i = 0; i < keys.length; i++) {
            signValue.addValue(keys[i], values[i]);
        }
        // The caller's map gets the sign added, so it must be mutable.
        params.put("sign", Encrypter.doMD5EncodeWithLowercase(signValue.toString()));
        // Each call starts its own thread; the call itself returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = TaskHandler.connect(url, params, true);
                    try {
                        int code = connection.getResponseCode();
                        // Only 200 counts as success, so any other 2xx status goes to onFail as
                        // well.
                        if (code != HttpURLConnection.HTTP_OK) {
                            fail(activity, listener, code, connection.getResponseMessage());
                            return;
                        }
                        final String response = TaskHandler.readText(connection.getInputStream());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(response);
                            }
                        });
                    } finally {
                        // The finally block disconnects after success, after a bad status and
                        // after a failed read.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    fail(activity, listener, -1, e.toString());
                }
            }
        }).start();
    }

    private static void fail(Activity activity, final RequestListener listener, final int code, final String errorMsg) {
        // The failure is logged on the worker thread before the listener is posted to the UI
        // thread.
        LogDebug.d(TAG, "request failed: " + code + " " + errorMsg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFail(code, errorMsg);
            }
        });
    }
}
