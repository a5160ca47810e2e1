/*
 * Relays promo SDK listener events to one Unity object, logging each event and calling the Unity
 * method with the same name. Failure reasons and click results pass through unchanged;
 * interstitial readiness always sends the fixed string "success".
 */
package com.galrovel.promo.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;

class PromoCallback implements GalrovelPromoListener {
private final String unityCallbackName;
	PromoCallback(String unityCallbackName){
		this.unityCallbackName = unityCallbackName;
	}
	@Override
	public void onPreparedFail(String reason) {
		Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedFail="+reason);
		UnityPlayer.UnitySendMessage(this.unityCallbackName, "onPreparedFail",
				reason);
	}

	@Override
	public void onPreparedForInterstitialAD() {
		Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedForInterstitialAD");
		UnityPlayer.UnitySendMessage(this.unityCallbackName, "onPreparedForInterstitialAD",
				"success");
	}

	@Override
	public void onPreparedForIconAD(String first, String second, String third) {
		// For arguments "a", "b" and "c", Unity receives "a&b"; the third value is never sent.
		Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedForIconAD");
		// Unity 侧只接收前两个值，以 "&" 分隔
		UnityPlayer.UnitySendMessage(this.unityCallbackName, "onPreparedForIconAD",
				first + "&" + second);
	}

	@Override
	public void onClickedCallback(String result) {
		Log.i(GalrovelPromoPluginActivity.TAG, "--onClickedCallback="+result);
		UnityPlayer.UnitySendMessage(this.unityCallbackName, "onClickedCallback",
				result);
	}
}
