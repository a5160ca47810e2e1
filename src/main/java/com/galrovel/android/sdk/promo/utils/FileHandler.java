/*
 * Gives the external storage root and the file extension found in a URL.
 */
package com.galrovel.android.sdk.promo.utils;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileHandler {
	/** 外部存储的根目录 */
	public static String getSDRootDIR() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 地址中文件名的扩展名（不含点），没有时返回空字符串 */
	public static String getFileExtensionName(String url) {
		String path = url.split("[?#]")[0];
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
