/*
 * Runs one HTTP request per execution. doInBackground takes the map made by
 * ParamsMapBuilder.buildParams(url, ...), removes the address key, sends the remaining fields
 * through connect and reads the body with readText. onPostExecute then passes the text to the
 * Task, or null after a non-200 status or an I/O error. connect and readText can also be used on
 * their own: connect only sends the request, and the caller reads the response and disconnects.
 */
package com.galrovel.android.sdk.promo.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在后台线程发送 ParamsMapBuilder 构建的请求，在 UI 线程把返回内容交给 Task
 */
public class TaskHandler extends AsyncTask<Map<String, String>, Void, String> {
	private static final String TAG = "TaskHandler";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a request can wait
	 * up to 10 s at each stage.
	 */
	private static final int TIMEOUT = 10000;
	private final boolean isPost;
	private final Task task;

	/**
	 * @param isPost true 发送表单 POST，false 发送 GET
	 * @param isSaveFile 调用方都传 false：返回内容不写入文件，savePath 为 null
	 * @param retryTimes 调用方都传 0：失败后不重试
	 */
	public TaskHandler(Activity activity, boolean isPost, boolean isSaveFile, int retryTimes, Task task) {
		this.isPost = isPost;
		this.task = task;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		// The map is copied so that removing the address key leaves the caller's map unchanged.
		Map<String, String> fields = new LinkedHashMap<String, String>(params[0]);
		// The map must hold the address under URL_KEY, where the three-argument buildParams puts
		// it.
		String url = fields.remove(ParamsMapBuilder.URL_KEY);
		try {
			HttpURLConnection connection = connect(url, fields, isPost);
			try {
				// Any status other than 200, including other 2xx codes, yields null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					GalrovelDebug.i(TAG, "--responseCode=" + connection.getResponseCode());
					return null;
				}
				return readText(connection.getInputStream());
			} finally {
				// Runs after the body has been read and also on the non-200 return.
				connection.disconnect();
			}
		} catch (IOException e) {
			GalrovelDebug.i(TAG, e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// savePath is always null here.
		task.doTask(result, null);
	}

	/**
	 * 发送请求：POST 时字段作为 UTF-8 表单，GET 时字段拼在地址后面。返回的连接尚未读取应答。
	 */
	public static HttpURLConnection connect(String url, Map<String, String> fields, boolean isPost) throws IOException {
		String form = encodeForm(fields);
		// An empty form leaves a GET address unchanged. Otherwise the form is joined with & when
		// the address already has a query, or with ? when it does not: p?x=1 plus a=1 gives
		// p?x=1&a=1.
		if (!isPost && form.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (isPost) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Writing the body sends the request. The response is not read until the caller asks
			// for it.
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	/**
	 * 读取全部应答，按 UTF-8 转为字符串
	 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			// Reads until the end of the stream, so the whole body is held in memory before it is
			// decoded.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static String encodeForm(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// URLEncoder uses form encoding, so {a: "x y", b: null} becomes a=x+y&b=null, because
			// String.valueOf turns a null value into the text null.
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return form.toString();
	}
}
