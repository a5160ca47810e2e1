/*
 * Bridges Unity to a promo SDK and a notification service, and reports SDK and activity lifecycle
 * events back to named Unity objects through UnitySendMessage. The static entry points run their
 * SDK calls on the passed activity's UI thread. The push init method stores a callback object name
 * in a static field, which the lifecycle overrides read; until then they send nothing to Unity.
 * Promo init takes its own callback target, apart from that field. Pause and resume reach the
 * promo SDK singleton both from the lifecycle and from explicit static calls.
 */
package com.galrovel.promo.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.galrovel.android.sdk.notify.GalrovelNotifier;
import com.galrovel.android.sdk.promo.GalrovelPromoSDK;

public class GalrovelPromoPluginActivity extends UnityPlayerActivity {
	static String TAG = "GalrovelPromoPluginActivity";

	/**
	 * Static, so it is shared by all instances and outlives any one activity; it stays null until
	 * push init runs.
	 */
	private static String unityCallbackName;

	/**
	 * override onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* Push 初始化方法 */
	public static void GalrovelPushInit(final Activity activity, final String unityCallbackName) {
		// Unity messages from the notifier and the activity's lifecycle go to the object named here.
		GalrovelPromoPluginActivity.unityCallbackName = unityCallbackName;
		// Each call builds a new callback that copies this call's name, so an earlier notifier
		// callback keeps the name it was built with.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// 推送消息通过回调转发给 Unity 对象
				GalrovelNotifier.startWork(activity, new NotificationCallback(unityCallbackName));
			}
		});
	}

	/* Promo初始化方法 */
	public static void GalrovelPromoInit(final Activity mContext, final String appKey, final String callbackTarget) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				// The callback target can differ from the static field, so promo events and
				// lifecycle events may go to different Unity objects.
				GalrovelPromoSDK.getInstance().onInitPromoSdk(mContext, new PromoCallback(callbackTarget));
			}
		});
	}

	/* 推出插屏广告 */
	public static void showInterstitialPromo(final Activity mContext) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "--showInterstitialPromo");
				GalrovelPromoSDK.getInstance().showInterstitialPromo(mContext);
			}
		});
	}

	/* 推出Icon html5界面 */
	public static void onIconTitlePromoClicked(final Activity mContext) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "--onIconTitlePromoClicked");
				GalrovelPromoSDK.getInstance().onClicked(mContext);
			}
		});
	}

	/* icon曝光 */
	public static void onIconTitlePromoExpose(final Activity mContext) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "--onIconTitlePromoExpose");
				GalrovelPromoSDK.getInstance().onIconTitlePromoExpose(mContext);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (unityCallbackName != null) {
			UnityPlayer.UnitySendMessage(unityCallbackName, "onStart", "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "--onPause");
		// The SDK is paused on every activity pause, even when push init has not run and no Unity
		// message follows.
		GalrovelPromoSDK.getInstance().onPause();
		if (unityCallbackName != null) {
			UnityPlayer.UnitySendMessage(unityCallbackName, "onPause", "");
		}

	}

	/* PromoPause */
	public static void onPromoPause() {
		// Pauses the SDK from Unity without an activity pause; unlike onPause, it sends no Unity
		// message.
		GalrovelPromoSDK.getInstance().onPause();
	}

	/* PromoResume */
	public static void onPromoResume() {
		GalrovelPromoSDK.getInstance().onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "--onResume");
		GalrovelPromoSDK.getInstance().onResume();
		if (unityCallbackName != null) {
			UnityPlayer.UnitySendMessage(unityCallbackName, "onResume", "");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (unityCallbackName != null) {
			// The message is sent after super.onDestroy has returned.
			UnityPlayer.UnitySendMessage(unityCallbackName, "onDestroy", "");
		}
		Log.i(TAG, "--onDestroy");
	}
}
