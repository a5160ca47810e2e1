/*
 * The game's side of the anti-addiction flow, handed on to the real-name dialog by the timer and
 * the pay check.
 */
package com.android.antiaddiction.callback;

/**
 * The game's callback for the anti-addiction SDK.
 */
public interface AntiAddictionCallback {
    void onCurrentUserCanPay();

    void onTouristsModeLoginSuccess(String userCode);

    void onTouristsModeLoginFailed();

    void onClickExitGameButton();

    void onClickTempLeaveButton();

    void realNameAuthenticateSuccess();

    void realNameAuthenticateFailed();
}
