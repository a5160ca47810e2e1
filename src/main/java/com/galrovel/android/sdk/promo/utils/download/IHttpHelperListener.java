/*
 * Two callbacks receive a request's outcome as raw bytes, one for success and one for failure.
 */
package com.galrovel.android.sdk.promo.utils.download;

/**
 * HttpHelper 的结果回调，在请求线程上调用
 */
public interface IHttpHelperListener {
	void onSuccess(byte[] data);

	void onFail(byte[] data);
}
