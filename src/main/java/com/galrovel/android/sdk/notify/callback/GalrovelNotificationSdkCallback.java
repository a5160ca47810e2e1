/*
 * Receives the notification text that opened the game's activity.
 */
package com.galrovel.android.sdk.notify.callback;

/**
 *  @Description: 推送消息回调，由接入方实现
 */
public interface GalrovelNotificationSdkCallback {
	void onCallBack(String message);
}
