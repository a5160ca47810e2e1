package com.galrovel.android.sdk.promo.utils;

/**
 * TaskHandler 请求完成后在 UI 线程执行的任务
 */
public interface Task {
	/**
	 * @param data 服务器返回的内容，失败时为 null
	 * @param savePath 保存文件的路径，不保存文件时为 null
	 */
	void doTask(String data, String savePath);
}
