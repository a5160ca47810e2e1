/*
 * Wraps a user's promo listener so that each of its four callbacks runs on a given activity's UI
 * thread. getEventListener keeps one wrapper in static fields and builds a new one through
 * runAtUiThread only when the activity or listener passed in is a different object. All callers
 * share this static state, so a call with a new activity or listener replaces the wrapper that
 * earlier callers got. The wrapper returns at once, and the user's method runs later on the main
 * thread.
 */
package com.galrovel.android.sdk.promo.callback.ui;

import android.app.Activity;

import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;

/**
 * 代理ZplayPromoListener，将回调函数转到UI线程执行
 * 
 */
public class MGalrovelPromoListener {
	/** 通过这个单例回调，在UI线程中回调用户实现的ZplayPromoListener方法     */
	public static GalrovelPromoListener uiPromoListener;
	/** uiPromoListener 当前包装的 Activity 和用户回调 */
	private static Activity uiActivity;
	private static GalrovelPromoListener userListener;
	
	/**
	 * The wrapper is built on the first call and again whenever the activity or the listener
	 * passed in changes. Otherwise the same instance is returned.
	 */
	public static GalrovelPromoListener getEventListener(Activity activity,GalrovelPromoListener listener) {
		// These are reference comparisons, so passing a different but equal object still builds a
		// new wrapper.
		if (uiPromoListener == null || activity != uiActivity || listener != userListener) {
			return runAtUiThread(activity,listener);
		} else {
			return uiPromoListener;
		}
	}

	/**
	 * 在UI线程中执行
	 * 
	 * @param activity
	 * @param listener
	 * @return
	 */
	public static GalrovelPromoListener runAtUiThread(
			final Activity activity,final GalrovelPromoListener listener) {
		// Storing these lets the next getEventListener call detect a change. Calling runAtUiThread
		// directly always replaces the cached wrapper.
		uiActivity = activity;
		userListener = listener;
		uiPromoListener = new GalrovelPromoListener() {
			

			@Override
			public void onPreparedFail(final String errorCode) {
				// Arguments are final so the Runnable can capture them. Activity.runOnUiThread
				// runs the action at once if already on the UI thread, and otherwise posts it to
				// the main looper.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onPreparedFail(errorCode);
					}
				});
			}

			@Override
			public void onPreparedForInterstitialAD() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onPreparedForInterstitialAD();
					}
				});
			}

			@Override
			public void onPreparedForIconAD(final String contentText,
					final String actionText, final String tipText) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onPreparedForIconAD(contentText, actionText, tipText);
					}
				});
			}

			@Override
			public void onClickedCallback(final String extraData) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onClickedCallback(extraData);
					}
				});
			}
			
		};
		return uiPromoListener;
	}
}
