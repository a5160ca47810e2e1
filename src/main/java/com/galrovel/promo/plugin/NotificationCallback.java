/*
 * Forwards each notifier message unchanged to the Unity object named at construction, as the
 * argument of its onNotifierCallBack method.
 */
package com.galrovel.promo.plugin;

import com.unity3d.player.UnityPlayer;
import com.galrovel.android.sdk.notify.callback.GalrovelNotificationSdkCallback;

class NotificationCallback implements GalrovelNotificationSdkCallback {
private final String unityCallbackName;

	NotificationCallback(String unityCallbackName) {
		this.unityCallbackName = unityCallbackName;
	}

	public void onCallBack(String message) {
		UnityPlayer.UnitySendMessage(this.unityCallbackName,
				"onNotifierCallBack", message);
	}

}
