/*
 * Builds ordered string maps of form fields, and can also store the request address under URL_KEY
 * so that TaskHandler receives one map and splits the address from the fields.
 */
package com.galrovel.android.sdk.promo.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构建请求参数
 */
public class ParamsMapBuilder {
	/** 请求地址在参数表中的键，TaskHandler 据此取出地址，不作为表单字段发送 */
	static final String URL_KEY = "galrovel.request.url";

	/**
	 * 请求地址和表单字段；keys 与 values 为 null 时没有字段
	 */
	public static Map<String, String> buildParams(String url, String[] keys, String[] values) {
		Map<String, String> params = buildParams(keys, values);
		// The address is put after the fields, so a field that used URL_KEY as its key is replaced
		// by the address.
		params.put(URL_KEY, url);
		return params;
	}

	/**
	 * 表单字段，values[i] 对应 keys[i]，保持数组的顺序
	 */
	public static Map<String, String> buildParams(String[] keys, String[] values) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (keys != null && values != null) {
			for (int i = 0; i < keys.length; i++) {
				// values must be at least as long as keys. A repeated key keeps its first position
				// but takes the last value.
				params.put(keys[i], values[i]);
			}
		}
		return params;
	}
}
