package com.android.antiaddiction.utils.request.listener;

/**
 * The answer of RequestUtils.request, on the UI thread.
 */
public interface RequestListener {
    void onSuccess(String response);

    /**
     * @param code the HTTP status, or -1 when no answer arrived
     */
    void onFail(int code, String errorMsg);
}
