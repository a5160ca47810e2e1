/*
 * Looks up resource ids by name and type in the app's own package. getIdentifier returns 0 when no
 * resource has that name.
 */
package com.galrovel.android.sdk.promo.utils;

import android.content.Context;

/**
 * 按名称获取资源 id
 */
public class IdentifierGetter {
	public static int getIndentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStyleIdentifier(Context context, String name) {
		return getIndentifier(context, name, "style");
	}

	public static int getLayoutIndentifier(Context context, String name) {
		return getIndentifier(context, name, "layout");
	}
}
