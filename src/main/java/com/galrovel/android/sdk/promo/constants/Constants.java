/*
 * Holds the promo server's base address in a mutable static field. getAd_3 reads that field on
 * every call, so a changed host applies to every later call.
 */
package com.galrovel.android.sdk.promo.constants;

/**
 *  @Description: 推广服务器地址
 */
public class Constants {
	public static class url {
		/** 推广服务器 3.0 接口的根地址，setDebug 会改写它 */
		public static String HOST_HT_3 = "https://promo.example" + "/3.0/";

		/** 请求推广广告的地址 */
		public static String getAd_3() {
			return HOST_HT_3 + "getad";
		}
	}
}
