package com.galrovel.android.sdk.promo.constants;

/**
 *  @Description: 与推广服务器约定的常量
 */
public class ConstantsHolder {
	/** 生成 sign 值时使用的服务器密钥 */
	public static final String ServerKey = "b5e1c7a3f09d4286a1e4";
}
