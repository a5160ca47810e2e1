/*
 * Builds a signing string in insertion order with no encoding: addValue("a", 1).addValue("b", "x")
 * gives a=1&b=x, and a null value is written as null.
 */
package com.galrovel.android.sdk.promo.utils;

/**
 * 拼接签名串：按加入的顺序以 & 连接 key=value
 */
public class SignValueUtils {
	private final StringBuilder signValue = new StringBuilder();

	public SignValueUtils addValue(String key, Object value) {
		if (signValue.length() > 0) {
			signValue.append('&');
		}
		signValue.append(key).append('=').append(value);
		return this;
	}

	@Override
	public String toString() {
		return signValue.toString();
	}
}
