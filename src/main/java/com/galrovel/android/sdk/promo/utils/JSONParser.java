/*
 * Wraps org.json lookups so that null input, missing keys and parse errors give null, or the given
 * default for integers, instead of exceptions.
 */
package com.galrovel.android.sdk.promo.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析工具：取不到的值返回 null（整数返回给定的默认值）
 */
public class JSONParser {
	private static final String TAG = "JSONParser";

	public static JSONObject buildJSON(String data) {
		// Null data returns null without parsing; malformed text is logged in debug mode and also
		// gives null.
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			GalrovelDebug.i(TAG, e.toString());
			return null;
		}
	}

	public static String getValueFromJSONObject(JSONObject jsonObject, String key) {
		// isNull is true both for a missing key and for a JSON null, so both give null. optString
		// alone would return the text "null" for a JSON null.
		if (jsonObject == null || jsonObject.isNull(key)) {
			return null;
		}
		return jsonObject.optString(key);
	}

	public static int getIntValueFromJSONObject(JSONObject jsonObject, String key, int defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}
		// optInt converts numeric strings, so "5" gives 5, while a missing or non-numeric value
		// gives defaultValue.
		return jsonObject.optInt(key, defaultValue);
	}

	public static JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONObject(key);
	}

	public static JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONArray(key);
	}

	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
		return jsonArray == null ? null : jsonArray.optJSONObject(index);
	}
}
