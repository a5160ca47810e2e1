/*
 * Fetches the body of one URL on a background thread with HttpURLConnection, optionally through a
 * fixed HTTP proxy, buffers it all in memory and hands the bytes to an IHttpHelperListener.
 * getContentFromUrl stores the mode, URL, proxy flag and listener in instance fields, then starts
 * a thread on run(), which reads those fields, so one instance should carry one request at a time.
 * run moves state to start, then to end for a non-empty body or back to null for an error or empty
 * body, and clears the mode and URL afterwards.
 */
package com.galrovel.android.sdk.promo.utils.download;

import com.galrovel.android.sdk.promo.utils.GalrovelDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper implements Runnable {
	private static final String TAG = "HttpHelper";
	private static final String USER_AGENT = "IFENG/269013000720 Platform/AndroidV1.5/480x800";
	/**
	 * Public, static and mutable, so changing it alters decoding in getStringFromBytes and the
	 * encoding of the network failure message for every instance.
	 */
	public static String charsetName = "UTF-8";

	// state
	public static final byte HTTP_STATE_NULL = 0;
	public static final byte HTTP_STATE_start = 1;
	public static final byte HTTP_STATE_end = 2;

	private static final byte CONNECTION_MODE_NULL = 0;
	private static final byte CONNECTION_MODE_GET_URL = 3;

	/**
	 * run returns at once unless getContentFromUrl has set this first, so calling run directly
	 * does nothing.
	 */
	private boolean running = false;
	private static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Byte count of the last body read; stays zero when the read fails or returns nothing.
	 */
	private long flowSize;
	private byte connMode;
	private String url; // url(get)
	private byte[] receiverContent;
	/**
	 * Holds one of the HTTP_STATE_ constants; getState lets a caller poll progress from another
	 * thread.
	 */
	private byte state; // 0 null 1start 2end

	private IHttpHelperListener callback;

	/** 代理服务器 */
	private static final String proxy_server = "10.0.0.127";

	/** 代理服务器端口 */
	private static final int proxy_port = 80; // 代理服务器的端口

	private String ERROR_STR_NETWORK = "网络获取数据失败";

	/** 当前连接模式是否使用代理服务器 */
	private boolean useProxy;

	/**
	 * 将字节数组转换为字符串
	 */
	public static String getStringFromBytes(byte[] data) {
		try {
			// A charset name the platform does not support makes this log the error and return
			// null.
			return new String(data, charsetName);
		} catch (UnsupportedEncodingException e) {
			GalrovelDebug.i(TAG, e.toString());
		}
		return null;
	}

	public static HttpHelper createHttpHelper() {
		return new HttpHelper();
	}

	public IHttpHelperListener getCallback() {
		return callback;
	}

	public void setCallback(IHttpHelperListener callback) {
		this.callback = callback;
	}

	/**
	 * get method
	 */
	public void getContentFromUrl(String url, boolean useProxy,
			IHttpHelperListener listener) {
		// These fields are written before Thread.start, so the new thread is guaranteed to see
		// them.
		connMode = CONNECTION_MODE_GET_URL;
		this.url = url;
		this.useProxy = useProxy;
		running = true;
		setCallback(listener);
		new Thread(this).start();
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public DataInputStream getResultInputStream() {
		// Each call wraps a fresh stream over the same array, so every reader starts at offset
		// zero.
		if (receiverContent == null) {
			return null;
		} else {
			return getDataInputStream(receiverContent);
		}
	}

	public byte[] getReceiverByteArray() {
		return receiverContent;
	}

	/**
	 * Builds an Apache client with the same 10000 ms connect and socket timeouts and user agent as
	 * the URL path; the proxy route is set only when useProxy is true.
	 */
	public static DefaultHttpClient getHttpClient(boolean useProxy) {
		HttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParam, CONNECTION_TIMEOUT);
		HttpProtocolParams.setUserAgent(httpParam, USER_AGENT);
		DefaultHttpClient dhClient = new DefaultHttpClient(httpParam);
		if (useProxy) {
			HttpHost httpHost = new HttpHost(proxy_server, proxy_port);
			dhClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					httpHost);
		}
		return dhClient;
	}

	/**
	 * 获得HttpURLConnection
	 */
	private HttpURLConnection getUrlConnection(String strUrl, boolean useProxy) {
		// Returns null when the URL is malformed or opening fails; the exception is only logged.
		HttpURLConnection httpUrlConn = null;
		try {
			URL cUrl = new URL(strUrl);
			Proxy proxy;
			if (useProxy) {
				SocketAddress addr = new InetSocketAddress(proxy_server,
						proxy_port);
				proxy = new Proxy(Proxy.Type.HTTP, addr);
				httpUrlConn = (HttpURLConnection) cUrl.openConnection(proxy);
			} else {
				httpUrlConn = (HttpURLConnection) cUrl.openConnection();
			}
			if (httpUrlConn != null) {
				// A server that stalls fails the request after the same 10 s as a slow connect.
				httpUrlConn.setConnectTimeout(CONNECTION_TIMEOUT);
				httpUrlConn.setReadTimeout(CONNECTION_TIMEOUT);
				httpUrlConn.addRequestProperty("User-Agent", USER_AGENT);
			}
			httpUrlConn.usingProxy();
		} catch (Exception e) {
			GalrovelDebug.i(TAG, e.toString());
		}
		return httpUrlConn;
	}

	/**
	 * 从输入流中取数据
	 */
	private byte[] getByteArrayFromStream(InputStream is) {
		// Reads in 1024-byte chunks until read returns -1, e.g. a 2500-byte body arrives as 1024,
		// 1024 and 452; any read error discards the partial data and returns null.
		byte[] temp = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int iSize = 0;
		try {
			while ((iSize = is.read(buf)) != -1) {
				bao.write(buf, 0, iSize);
			}
			bao.flush();
			temp = bao.toByteArray();
			bao.close();
			is.close();
		} catch (Exception e) {
			GalrovelDebug.i(TAG, e.toString());
		}
		return temp;
	}

	private DataInputStream getDataInputStream(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	public void run() {
		if (!running) {
			return;
		}
		boolean isError = false;
		state = HTTP_STATE_start;
		// Cleared before the request so a body from an earlier call is never reported as this
		// call's result.
		receiverContent = null;
		flowSize = 0;
		HttpURLConnection httpUrlConn = null;
		int responseCode = -1;
		switch (connMode) {
		case CONNECTION_MODE_GET_URL:
			httpUrlConn = this.getUrlConnection(url, useProxy);
			try {
				// For status 400 and above getInputStream throws, so those responses take the
				// error path below with no body.
				responseCode = httpUrlConn.getResponseCode();
				if (httpUrlConn.getInputStream() != null) {
					receiverContent = getByteArrayFromStream(httpUrlConn
							.getInputStream());
					// A null from getByteArrayFromStream makes this length access throw, which is
					// caught and treated as an error.
					flowSize = receiverContent.length;
				}
			} catch (Exception e) {
				isError = true;
				GalrovelDebug.i(TAG, "postContentFromUrl EX:" + e.toString());
			} finally {
				if (httpUrlConn != null) {
					// Disconnect runs in finally so the connection is released on both success and
					// failure.
					httpUrlConn.disconnect();
				}
			}

			break;
		}
		connMode = CONNECTION_MODE_NULL;
		url = null;
		if (isError || receiverContent == null || receiverContent.length == 0) {
			// 返回信息为空
			GalrovelDebug.i(TAG, "Httphelper server return data is null");
			state = HTTP_STATE_NULL;
			if (callback != null) {
				// A non-null array on this path is a zero-length body, which gets the network
				// message encoded in charsetName; a null body gets the fixed English message in
				// the platform default charset.
				if (getReceiverByteArray() != null) {
					try {
						callback.onFail(ERROR_STR_NETWORK
								.getBytes(charsetName));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					callback.onFail("service return data is null".getBytes());
				}
			}
		} else {
			state = HTTP_STATE_end;
			if (callback != null) {
				// A non-empty body with any other status, e.g. 201, goes to onFail as the raw body
				// bytes instead of onSuccess.
				if(responseCode==HttpURLConnection.HTTP_OK){
					if (getReceiverByteArray() != null) {
						callback.onSuccess(getReceiverByteArray());
					}
				}else {
					if (getReceiverByteArray() != null) {
						callback.onFail(getReceiverByteArray());
					}
				}
				
			}
		}
	}

}
