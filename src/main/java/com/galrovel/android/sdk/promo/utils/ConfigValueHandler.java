package com.galrovel.android.sdk.promo.utils;

import android.content.Context;

import com.galrovel.android.sdk.promo.GalrovelPromoSDKManger;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * 用于获取XML文件里面的数据
 * 
 */
public class ConfigValueHandler {
	private static final String TAG = "ConfigValueHandler";
	/**
	 * Only the infos map from GalrovelConfig.xml is kept, as a soft reference the garbage collector
	 * may clear.
	 */
	private static SoftReference<Map<String, String>> XMLCache;

	
	/**
	 * 解析XML并且构建缓存
	 * @param context 上下文环境
	 */
	private static void buildCache(Context context) {
		// Rebuilds on first use and again after the reference has been cleared.
		if (XMLCache == null||XMLCache.get()==null) {
			GalrovelDebug.v(TAG, "没有channel以及gameID的信息缓存，或者缓存已释放，重新构建缓存");
			Map<String, Object> maps = null;
			try {
				maps = XMLParser.paraserXML(context.getAssets().open(
						"GalrovelConfig.xml"));
				GalrovelDebug.v(TAG, maps.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			Map<String, String> infoMap = (Map<String, String>) maps
					.get("infos");
			XMLCache = new SoftReference<Map<String, String>>(infoMap);
		}
	}
	
	/**
	 * 获取ChannelID
	 * <br>
	 * 该ID在XML文件里面,并且缓存其解析值
	 * @param context 上下文环境
	 * @return 安装包渠道
	 */
	public static String getChannel(Context context) {
		buildCache(context);
		// A missing ChannelID key makes trim throw NullPointerException.
		return XMLCache.get().get("ChannelID").trim();
	}
	
	/**
	 * 获取游戏的gameID
	 * <br>
	 * 该ID在XML文件里面,并且缓存其解析值
	 * 
	 * @param context 上下文环境
	 * @return 游戏ID
	 */
	public static String getGameID(Context context) {
		buildCache(context);
		return XMLCache.get().get("GameID").trim();
	}
	
	/**
	 * 获取游戏的推广服务的appSecret
	 * <br>
	 * 该ID在XML文件里面,并且缓存其解析值
	 * 
	 * @param context 上下文环境
	 * @return 返回推广服务的appSecret
	 */
	public static String getPromoAppSecret(Context context) {
		buildCache(context);
		// Debug mode reads the Promo_AppSecret_Debug entry instead of Promo_AppSecret.
		if(!GalrovelPromoSDKManger.getInstance().getDebug()){
			return XMLCache.get().get("Promo_AppSecret").trim();
		}else{
			return XMLCache.get().get("Promo_AppSecret_Debug").trim();
		}
		
	}
}
