package com.galrovel.android.sdk.promo.utils;

/**
 * SDK统一错误码
 * 
 */
public class ErrorCode {
	/**请求服务失败，错误码为2001*/
	public static String REQUEST_NOT_WORK="2001";
	/**回调函数传值失败,错误码为2002*/
	public static String CALLBACK_DATA_ERROR="2002";
	/***推广内容无下载地址，错误码为2003*/
	public static String NOT_DOWNLOAD_URL="2003";
	/**下载地址为空或不合法,错误码为2004*/
	public static String DOWNLOAD_URL_ERROR="2004";
	/**json解析失败，数据异常,错误码为2005*/
	public static String JSON_DATA_ERROR="2005";
	/**json字符串为空,错误码为2006*/
	public static String JSON_DATA_NULL="2006";
	/**Icon图标下载失败(icon)，错误码为2007*/
	public static String ICON_DOWNLOAD_ERROR="2007";
	/**Icon图标地址为空(icon),错误码为2008*/
	public static String ICON_URL_NULL="2008";
	/**后台下载失败，错误码为2009*/
	public static String BG_DOWNLOAD_ERROR="2009";
	/**下载完成后无法自动打开安装,错误码为2010*/
	public static String OK_DOWNLOAD_ERROR="2010";
	/**取消下载，即下载失败，错误码为2011*/
	public static String CANCLE_DOWNLOAD_ERROR="2011";
	/** 初始化事件回调**/
	public static String PREPARED_ON_SUCCESS="2012";
	/**自定义推广内容无曝光地址**/
	public static String PROMO_EXPOSE_URL_NULL="2013";
}
