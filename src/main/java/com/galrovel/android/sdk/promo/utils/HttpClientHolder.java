/*
 * Keeps one DefaultHttpClient per process, built on the first getInstance call. Its thread-safe
 * connection manager lets several threads share the same client.
 */
package com.galrovel.android.sdk.promo.utils;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全局共用的 HttpClient，连接管理器线程安全
 */
public class HttpClientHolder {
	/**
	 * Ten seconds, used both to set up the connection and to wait for data on the socket.
	 */
	private static final int TIMEOUT = 10000;

	// 懒加载
	private static class LazyHolder {
		/**
		 * The JVM initializes the holder class once, on first access, so createHttpClient runs a
		 * single time without explicit locking.
		 */
		private static final DefaultHttpClient INSTANCE = createHttpClient();
	}

	public static DefaultHttpClient getInstance() {
		return LazyHolder.INSTANCE;
	}

	private static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		// Plain HTTP on port 80 and TLS on port 443 are the only schemes registered.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
