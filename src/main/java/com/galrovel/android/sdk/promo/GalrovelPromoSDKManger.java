/*
 * Singleton that keeps the promo state in static fields: the listener, the download and exposure
 * links from the last response, and the cached interstitial and icon ad objects. requestPromoAd
 * signs a parameter set with onSign, sends it through TaskHandler and checks errno. On "0" it
 * hands the "data" object to analysisPromoList, which stores the links and routes each material
 * record by showtype to InterstitialMediaAD ("cp") or IconTitleAD ("iw"). The show, click,
 * exposure and lifecycle methods then work on whatever that parse left behind, reporting through
 * the listener where the needed state is missing. setDebug rewrites the shared
 * Constants.url.HOST_HT_3 value.
 */
package com.galrovel.android.sdk.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;
import com.galrovel.android.sdk.promo.constants.Constants;
import com.galrovel.android.sdk.promo.constants.ConstantsHolder;
import com.galrovel.android.sdk.promo.utils.AppInfoHandler;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.utils.Encrypter;
import com.galrovel.android.sdk.promo.utils.ErrorCode;
import com.galrovel.android.sdk.promo.utils.JSONParser;
import com.galrovel.android.sdk.promo.utils.ParamsMapBuilder;
import com.galrovel.android.sdk.promo.utils.PhoneInfoHandler;
import com.galrovel.android.sdk.promo.utils.SignValueUtils;
import com.galrovel.android.sdk.promo.utils.Task;
import com.galrovel.android.sdk.promo.utils.TaskHandler;
import com.galrovel.android.sdk.promo.utils.GalrovelDebug;
import com.galrovel.android.sdk.promo.view.IconTitleAD;
import com.galrovel.android.sdk.promo.view.InterstitialMediaAD;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  @Description: 推广广告SDK的管理类
 */
public class GalrovelPromoSDKManger {
	private static String TAG = "GalrovelPromoSDKManger";
	/**
	 * Overwritten for every material record, so after a parse it holds only the last record's
	 * type.
	 */
	private String showtype = null;
	/**
	 * Download URL from the most recent successful parse; null until then, and static, so it
	 * outlives the request that set it.
	 */
	private static String link = null;
	/**
	 * Exposure URL from the same parse; onIconTitlePromoExpose does nothing while it is null.
	 */
	private static String  showlink = null;
	private static boolean isDebug = false;
	/**
	 * Null until the first requestPromoAd call; the error paths of the show and click methods read
	 * it.
	 */
	public static GalrovelPromoListener promoCallback;
	/**
	 * Built once and reused by later parses until a request arrives with a different callback.
	 */
	private static InterstitialMediaAD interstitialMediaAD;
	private static IconTitleAD iconTitleAD;

	// 懒加载
	private static class LazyHolder {
		private static final GalrovelPromoSDKManger INSTANCE = new GalrovelPromoSDKManger();
	}

	public static final GalrovelPromoSDKManger getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	/** 
	 *  @Description: 请求加载推广信息
	 */ 
	public void requestPromoAd(final Activity activity,final GalrovelPromoListener callback){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 回调变了（新的 Activity 或监听），广告对象按新的回调重新创建
				if (promoCallback != callback) {
					// Clearing both makes the next parse construct new ad objects, because the
					// constructors are the only place the callback is handed to them.
					interstitialMediaAD = null;
					iconTitleAD = null;
				}
				promoCallback = callback;
				final String channelId = ConfigValueHandler.getChannel(activity);
				// Seconds since the epoch; the same value is sent as the "time" parameter and
				// passed to onSign.
				final int time = (int) (System.currentTimeMillis() / 1000);
				// The key and value arrays passed to execute are matched by index: 14 keys and 14
				// values, so adding or reordering one means changing the other in the same
				// position.
				new TaskHandler(activity, true, false, 0, new Task() {

					@Override
					public void doTask(final String data, String savePath) {
						GalrovelDebug.i(TAG, "--data=" + data);
						// A null body is reported as CALLBACK_DATA_ERROR through the stored field,
						// not through the callback parameter.
						if (data == null) {
							if (promoCallback != null) {
								promoCallback.onPreparedFail(ErrorCode.CALLBACK_DATA_ERROR);
							}
						} else {
							JSONObject jobj = JSONParser.buildJSON(data);
							String errno = JSONParser.getValueFromJSONObject(
									jobj, "errno");
							// Only errno "0" is parsed further; any other value is passed
							// unchanged to onPreparedFail.
							if (errno.equals("0")) {
								JSONObject jsonObject = JSONParser
										.getJSONObjectFromJSONObject(jobj,
												"data");
								analysisPromoList(activity,
										jsonObject.toString(), callback);
							} else {
								if (callback != null) {
									callback.onPreparedFail(errno);
								}
							}
						}

					}
				}).execute(ParamsMapBuilder.buildParams(Constants.url.getAd_3(),
						new String[] { "gameid", "anid", "channel", "appver",
								"gpid", "imei", "imsi", "lang", "net",
								"sdkver", "screentype", "sysver", "time",
								"sign" },
						new String[] { ConfigValueHandler.getGameID(activity),
								PhoneInfoHandler.getAndroidID(activity),
								channelId,
								AppInfoHandler.getAppVersionName(activity),
								PhoneInfoHandler.getGooglePlayID(activity),
								PhoneInfoHandler.getIMEI(activity),
								PhoneInfoHandler.getIMSI(activity),
								PhoneInfoHandler.getLanguage(activity),
								String.valueOf(PhoneInfoHandler
										.getNetEnv(activity)),
								"3.0.1",
								PhoneInfoHandler.getScreenOrientation(activity),
								PhoneInfoHandler.getAndroidVersionName(),
								String.valueOf(time), onSign(activity, time) }));
			}
		});
	}
	
	/**
	 * 解析推广列表，按showtype分发给插屏广告和图标广告
	 * */
	private void analysisPromoList(Activity activity, String data,
			GalrovelPromoListener callback) {
		if (data != null) {
			try {
				GalrovelDebug.i(TAG, "--data=" + data);
				JSONObject jsonObject = JSONParser.buildJSON(data);
				JSONArray material = JSONParser.getJSONArrayFromJSONObject(
						jsonObject, "material");
				JSONObject downloadJSONObject = JSONParser
						.getJSONObjectFromJSONObject(jsonObject, "download");
				// Both links are replaced before the material loop runs, and the download link is
				// also given to every icon record.
				link = JSONParser.getValueFromJSONObject(downloadJSONObject,
						"download");
				showlink = JSONParser.getValueFromJSONObject(downloadJSONObject,
						"showlink");
				// A missing material array ends the parse without any callback.
				if (material != null) {
					for (int i = 0; i < material.length(); i++) {
						JSONObject jsonObjectRecord = JSONParser
								.getJSONObjectFromJSONArray(material, i);
						showtype = JSONParser.getValueFromJSONObject(
								jsonObjectRecord, "showtype");
						if (showtype != null && showtype.equals("cp")) {
							// The first "cp" record creates the interstitial object; later "cp"
							// records, in this or a later response, call requestMedia on that same
							// instance.
							if (interstitialMediaAD == null) {
								interstitialMediaAD = new InterstitialMediaAD(
										activity, callback);
								interstitialMediaAD.requestMedia(jsonObjectRecord
										.toString());
							} else {
								interstitialMediaAD.requestMedia(jsonObjectRecord
										.toString());
							}
						} else if (showtype != null && showtype.equals("iw")) {
							if (iconTitleAD == null) {
								iconTitleAD = new IconTitleAD(activity, callback);
								iconTitleAD.requestIcon(jsonObjectRecord.toString(), link);
							}else{
								iconTitleAD.requestIcon(jsonObjectRecord.toString(), link);
							}
						} else {
							// Records whose showtype is neither "cp" nor "iw", or is missing, are
							// only logged.
							GalrovelDebug.i(TAG, "--showtype=" + showtype);
						}
					}
				}
			} catch (Exception e) {
				// Any exception in the parse, including one thrown by the ad constructors or
				// request calls, is reported as JSON_DATA_ERROR; records handled before the
				// failure stay dispatched.
				if (callback != null) {
					callback.onPreparedFail(ErrorCode.JSON_DATA_ERROR);
				}
			}
		} else {
			// Reported through the stored field with JSON_DATA_NULL.
			if (promoCallback != null) {
				promoCallback.onPreparedFail(ErrorCode.JSON_DATA_NULL);
			}
		}
	}

	/**
	 * @Description: 生成sign值
	 */
	private String onSign(Activity activity, int timestamp) {
		// Adds the 13 request parameters other than sign, in alphabetical key order, then hashes
		// twice: first MD5 of the base string plus "&encryptkey=" and the server key, then MD5 of
		// that lowercase hex plus the timestamp plus the app secret. With timestamp 1700000000,
		// the second input is the 32-character hex, then "1700000000", then the secret. Each value
		// must equal the one requestPromoAd sends, including the "3.0.1" sdkver literal written in
		// both places, so that the sign matches the sent parameters.
		String mGameId = ConfigValueHandler.getGameID(activity);
		String mChannelId = ConfigValueHandler.getChannel(activity);
		String mLanguage = PhoneInfoHandler.getLanguage(activity);
		String mAppSecret = ConfigValueHandler.getPromoAppSecret(activity);
		String mServerKey = ConstantsHolder.ServerKey;
		SignValueUtils mSignValueUtils = new SignValueUtils();
		mSignValueUtils.addValue("anid",
				PhoneInfoHandler.getAndroidID(activity));
		mSignValueUtils.addValue("appver",
				AppInfoHandler.getAppVersionName(activity));
		mSignValueUtils.addValue("channel", mChannelId);
		mSignValueUtils.addValue("gameid", mGameId);
		mSignValueUtils.addValue("gpid",
				PhoneInfoHandler.getGooglePlayID(activity));
		mSignValueUtils.addValue("imei", PhoneInfoHandler.getIMEI(activity));
		mSignValueUtils.addValue("imsi", PhoneInfoHandler.getIMSI(activity));
		mSignValueUtils.addValue("lang", mLanguage);
		mSignValueUtils.addValue("net", PhoneInfoHandler.getNetEnv(activity));
		mSignValueUtils.addValue("screentype",
				PhoneInfoHandler.getScreenOrientation(activity));
		mSignValueUtils.addValue("sdkver", "3.0.1");
		mSignValueUtils.addValue("sysver",
				PhoneInfoHandler.getAndroidVersionName());
		String baseSign = mSignValueUtils.addValue("time", timestamp).toString();
		String encryptkey = Encrypter.doMD5EncodeWithLowercase(baseSign
				+ "&encryptkey=" + mServerKey);
		return Encrypter.doMD5EncodeWithLowercase(encryptkey
				+ timestamp + mAppSecret);
	}

	/** 
	 *  @Description: 展示插屏推广广告
	 */ 
	public void onShowInterstitialMediaAD(Activity activity) {
		// Until a parse has produced a "cp" record there is nothing to show, and the listener gets
		// REQUEST_NOT_WORK through onPreparedFail.
		if (interstitialMediaAD != null) {
			interstitialMediaAD.onShowInterstitalMediaAD(activity);
		} else {
			if (promoCallback != null) {
				promoCallback.onPreparedFail(ErrorCode.REQUEST_NOT_WORK);
			}
		}
	}

	/** 
	 *  @Description: 点击推广广告链接事件
	 */ 
	public void onClicked(Activity activity) {
		// Three outcomes: no link gives NOT_DOWNLOAD_URL, and a link not starting with "http" (a
		// "market:" link, for example) gives DOWNLOAD_URL_ERROR. Otherwise "0" is reported before
		// the ACTION_VIEW intent is started.
		if (link == null) {
			if (promoCallback != null) {
				promoCallback.onClickedCallback(ErrorCode.NOT_DOWNLOAD_URL);
			}
			return;
		}
		if (!link.startsWith("http")) {
			if (promoCallback != null) {
				promoCallback.onClickedCallback(ErrorCode.DOWNLOAD_URL_ERROR);
			}
			return;
		}
		if (promoCallback != null) {
			promoCallback.onClickedCallback("0");
		}
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
	/** 
	 *  @Description: 暴露图标推广广告的曝光量
	 */ 
	public void onIconTitlePromoExpose(Activity activity) {
		// Before any successful parse showlink is null, so the call only logs and returns.
		if (showlink == null) {
			Log.i(TAG, "--showlink is null");
			return;
		}
		// The request carries only showlink with no extra parameters, and its response is only
		// logged.
		new TaskHandler(activity, false, false, 0, new Task() {

			@Override
			public void doTask(String data, String savePath) {
				Log.i(TAG, "--onIconTitlePromoExpose data " + data);
			}
		}).execute(ParamsMapBuilder.buildParams(showlink, null,
				null));
	}

	public void setDebug(boolean isDebug) {
		// Static, so the flag is shared by every caller; getDebug reads it back.
		GalrovelPromoSDKManger.isDebug = isDebug;
		if (isDebug) {
			// Test builds use the "/test/3.0/" path on the shared host and other builds use
			// "/3.0/".
			Constants.url.HOST_HT_3 = "https://promo.example" + "/test/3.0/";
		} else {
			Constants.url.HOST_HT_3 = "https://promo.example" + "/3.0/";
		}
	}

	public boolean getDebug() {
		return isDebug;
	}
	/** 
	 *  @Description: 插屏推广广告 onResume
	 */ 
	public void onResume() {
		// Before a "cp" record has been parsed there is no interstitial, and this call does
		// nothing; onPause below works the same way.
		if (interstitialMediaAD != null) {
			interstitialMediaAD.resume();
		}
	}
	/** 
	 *  @Description: 插屏推广广告 onPause
	 */ 
	public void onPause() {
		if (interstitialMediaAD != null) {
			interstitialMediaAD.pause();
		}
	}

}
