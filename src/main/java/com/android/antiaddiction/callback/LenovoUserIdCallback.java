package com.android.antiaddiction.callback;

/**
 * The answer of AntiAddictionSystemSDK.getLenovoUserId.
 */
public interface LenovoUserIdCallback {
    void onSuccess(String userId);

    void onFailed();
}
