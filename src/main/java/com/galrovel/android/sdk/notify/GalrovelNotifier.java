/*
 * Hands the message carried by the launching Intent under EXTRA_MESSAGE to the game's callback. An
 * activity started any other way carries no such extra, so nothing is called.
 */
package com.galrovel.android.sdk.notify;

import android.app.Activity;
import android.content.Intent;

import com.galrovel.android.sdk.notify.callback.GalrovelNotificationSdkCallback;

/**
 *  @Description: 推送消息工具类。推送服务在工程之外，点击通知会带着消息打开游戏的 Activity。
 */
public class GalrovelNotifier {
	/** 打开游戏的 Intent 中存放通知消息的 extra */
	public static final String EXTRA_MESSAGE = "galrovel_notify_message";

	/**
	 * 把打开游戏的通知消息交给回调；不是由通知打开时什么也不做。
	 */
	public static void startWork(Activity activity, GalrovelNotificationSdkCallback callback) {
		Intent intent = activity.getIntent();
		// A missing intent, a missing extra and a null callback all end without a call.
		String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
		if (message != null && callback != null) {
			callback.onCallBack(message);
		}
	}
}
