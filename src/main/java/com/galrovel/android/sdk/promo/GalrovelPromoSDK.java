/*
 * Public entry point for the promo SDK: a lazily created singleton whose methods forward each call
 * to the GalrovelPromoSDKManger singleton. Calls that take an Activity run their work on that
 * Activity's UI thread through runOnUiThread. onInitPromoSdk wraps the caller's listener and
 * starts the ad request. Showing the interstitial, clicking and exposure reporting act on the
 * state that request leaves in the manager. onResume and onPause run on the caller's thread and
 * belong in the host Activity's matching lifecycle methods.
 */
package com.galrovel.android.sdk.promo;

import android.app.Activity;

import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;
import com.galrovel.android.sdk.promo.callback.ui.MGalrovelPromoListener;

/**
 *  @Description: 推广广告SDK接入工具类
 */
public class GalrovelPromoSDK {

	// 懒加载
	private static class LazyHolder {
		/**
		 * Created on the first getInstance call, because the JVM initialises the nested holder
		 * class only then and only once.
		 */
		private static final GalrovelPromoSDK INSTANCE = new GalrovelPromoSDK();
	}

	public static final GalrovelPromoSDK getInstance() {
		return LazyHolder.INSTANCE;
	}
	// 广告类型回调
	private static GalrovelPromoListener promoCallback;
	
	/** 
	 *  @Description: 推广广告对外初始化方法
	 */ 
	public void onInitPromoSdk(final Activity activity,final GalrovelPromoListener listener){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The wrapper, not the raw listener, is what the manager stores; if it is not the
				// same object the manager already holds, the manager drops its cached ad objects.
				promoCallback = MGalrovelPromoListener.getEventListener(activity, listener);
				GalrovelPromoSDKManger.getInstance().requestPromoAd(activity,promoCallback);
			}
		});
		
	}

	/** 
	 *  @Description: DeBug 模式
	 */ 
	public void setDebug(boolean isDebug) {
		GalrovelPromoSDKManger.getInstance().setDebug(isDebug);
	}

	/** 
	 *  @Description: 展示插屏推广广告
	 */ 
	public void showInterstitialPromo(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GalrovelPromoSDKManger.getInstance().onShowInterstitialMediaAD(activity);
			}
		});
	}

	/** 
	 *  @Description: 点击推广广告链接事件
	 */ 
	public void onClicked(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GalrovelPromoSDKManger.getInstance().onClicked(activity);
			}
		});
	}
	
	/** 
	 *  @Description: 暴露图标推广广告的曝光量
	 */ 
	public void onIconTitlePromoExpose(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GalrovelPromoSDKManger.getInstance().onIconTitlePromoExpose(activity);
			}
		});
	}
	
	/**
	 * 关于Activity生命周期方法，请在接入SDK时调用Activity对应的方法
	 */

	/** 
	 *  @Description: 插屏推广广告 onResume
	 */ 
	public void onResume() {
		GalrovelPromoSDKManger.getInstance().onResume();
	}

	/** 
	 *  @Description: 插屏推广广告 onPause
	 */ 
	public void onPause() {
		GalrovelPromoSDKManger.getInstance().onPause();
	}

}
