/*
 * Downloads a URL into a file and resumes from where an earlier attempt stopped. It checks the
 * URL, creates the folder and an empty file if they are missing, checks the network, and then
 * sends a GET whose Range starts at the file's current length. The reply body is written at that
 * offset while a whole-number percentage is reported, and one of the OK or ERROR_* codes is
 * returned. Bytes already written stay on disk after a failure, so the next call carries on from
 * them. Requests go through the shared HttpClientHolder client, and closeAllExpiredConnections
 * aborts the request and prunes idle connections.
 */
package com.galrovel.android.sdk.promo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * 该类实现了文件的断点下载，其中有4个状态
 * <ul>
 * <li>OK:下载没有错误,文件全部下载到本地</li>
 * <li>ERROR_SD:下载错误,无法创建目录或文件，或者无法写入文件</li>
 * <li>ERROR_NET:下载错误，下载地址不合法、没有网络或者网络中断</li>
 * <li>ERROR_ALREADY_FINISHED:下载错误，文件已经下载完，服务器返回416</li>
 * </ul>
 * 
 */
public class BreakpointResumeDownloader {
	private static final String TAG = "break_point_download";

	/** 下载无错误 */
	public static final int OK = 0;
	/** 下载错误,原因是SD卡不存在或者有写入问题 */
	public static final int ERROR_SD = 1;// 无法下载
	/** 下载错误,原因是中断 */
	public static final int ERROR_NET = 2;
	/** 下载错误,文件已经下载完了 */
	public static final int ERROR_ALREADY_FINISHED=3;
	
	
	/**
	 * 断点续传
	 * 
	 * @param context
	 *            上下文环境
	 * @param adress
	 *            下载地址
	 * @param path
	 *            下载放置的路径
	 * @param fileName
	 *            文件名称
	 * @param updater
	 *            实现了该接口DownloadProgressUpdater可以获取到下载的进度百分比
	 * @return 返回的值在OK和ERROR_*常量中
	 */
	public static int doBreakpointResumeDownload(Context context, String adress,
			String path, String fileName,DownloadProgressUpdater updater) {
		GalrovelDebug.v(TAG, "进行断点续传下载，地址：" + adress + "|文件：" + path + fileName);
		// Null, blank or non-http(s) addresses fail as ERROR_NET before any folder or file is
		// created.
		if (adress == null || adress.trim().equals("")
				|| !(adress.startsWith("http://") || adress.startsWith("https://"))) {
			GalrovelDebug.v(TAG, "下载地址不合法");
			return ERROR_NET;
		}
		File downloadFile = new File(path, fileName);
		// Creating an empty file here makes its length 0 below, so a first download asks for the
		// whole body from byte 0.
		if (!downloadFile.exists()) {
			File fold = new File(path);
			if (!fold.exists()) {
				if (!fold.mkdirs()) {
					GalrovelDebug.v(TAG, "创建文件存放目录失败！");
					return ERROR_SD;// 无法建立新目录
				}
			}
			downloadFile = new File(fold, fileName);
			if (!downloadFile.exists()) {
				try {
					downloadFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					GalrovelDebug.v(TAG, "下载失败，新建文件失败：\n" + e.getMessage());
					return ERROR_SD;// 无法建立新文件
				}
			}
			GalrovelDebug.v(TAG, "没有可用断点续传文件，新建一个文件:" + downloadFile.toString());
		}
		// The network check comes after file creation, so an offline first call leaves an empty
		// file behind.
		if(!NetworkStatusHandler.isNetWorkAvaliable(context)){
			GalrovelDebug.v(TAG, "没有可用网络连接，下载失败！");
			return ERROR_NET;
		}
		HttpGet httpGet = new HttpGet(adress);
		long startPos = 0;
		if (downloadFile.exists()&&downloadFile.isFile()) {
			GalrovelDebug.v(TAG, "该文件已经下载过一部分，从上次中断位置开始下载："
					+ downloadFile.toString());
			// The length on disk is the resume offset. For example, a 2048-byte partial file sends
			// "bytes=2048-".
			startPos = downloadFile.length();
			GalrovelDebug.v(TAG, "断点位置：" + startPos + "b | " + (startPos*1f/1024f) + "k | "+ (startPos*1f/1024f/1024f) + "m");
		}
		long endPos = 0;
		// 从断点位置开始请求剩余部分
		httpGet.addHeader("RANGE", "bytes=" + startPos + "-");
		HttpResponse httpResponse = null;
		try {
			httpResponse = HttpClientHolder.getInstance()
					.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			closeAllExpiredConnections(httpGet);
			return ERROR_NET;
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_NET;
		}
		// Only 206 counts as success, so a plain 200 full-body reply goes to the else branch and
		// returns ERROR_NET.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
			HttpEntity httpEntity = httpResponse.getEntity();
			// The content length here covers only the remaining part, so adding the offset gives
			// the total size. For example, 2048 + 8192 = 10240.
			endPos = httpEntity.getContentLength() + startPos;
			InputStream ips = null;
			try {
				ips = httpEntity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				closeAllExpiredConnections(httpGet);
				return ERROR_NET;
			} catch (IOException e) {

				e.printStackTrace();
				closeAllExpiredConnections(httpGet);
				return ERROR_NET;
			}
			byte[] buffer = new byte[1024];// 同步刷新写入到文件的数据
			int readLength = 0;// 写入到文件里面的数据
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(downloadFile, "rw");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				closeAllExpiredConnections(httpGet);
				return ERROR_SD;// sd卡不存在
			}
			try {
				// Seeking past the existing bytes appends the new data instead of overwriting what
				// was already saved.
				raf.seek(startPos);
			} catch (IOException e1) {
				e1.printStackTrace();
				closeAllExpiredConnections(httpGet);
				return ERROR_SD;
			}
			try {
				int progress = 0;
				while ((readLength = ips.read(buffer)) != -1) {
					raf.write(buffer, 0, readLength);
					startPos += readLength;
					if (updater != null) {
						// With 5120 of 10240 bytes written this gives 50. A callback fires only
						// when the value changes, and since progress starts at 0, 0% is never
						// reported.
						int pos=(int)(startPos*1.0f*100/endPos);
						// 百分比变化时才通知
						if(progress!=pos){
							updater.downloadProgressUpdate(pos);
							progress=pos;
						}
					}
				}
				// Returning inside the try still runs the finally block, which closes both streams
				// and aborts the request.
				return OK;
			} catch (IOException e) {
				e.printStackTrace();
				// After a read failure control falls through to the final ERROR_NET. The partial
				// file is kept for a later resume.
				GalrovelDebug.v(TAG, "下载失败，从流中读取字节时候异常,保存下载文件位置，等待下次下载");
			} finally {
				try {
					ips.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				closeAllExpiredConnections(httpGet);
				
			}
		} else {
			GalrovelDebug.v(TAG, "下载失败，返回码不是206");
			GalrovelDebug.v(TAG, "返回码是：" + httpResponse.getStatusLine().getStatusCode());

			// 416 means the requested start lies past the end of the resource, which is read as
			// the file already being complete.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
				closeAllExpiredConnections(httpGet);
				return ERROR_ALREADY_FINISHED;
			}else{
				closeAllExpiredConnections(httpGet);
				return ERROR_NET;
			}
		}
		return ERROR_NET;
	}
	
	/**
	 * 关闭所有过期的连接
	 * @param httpGet
	 */
	private static void closeAllExpiredConnections(HttpGet httpGet){
		// Aborting releases the request's connection before idle connections in the shared pool
		// are closed.
		if(httpGet!=null){
			httpGet.abort();
		}
		HttpClientHolder.getInstance().getConnectionManager().closeExpiredConnections();
	}
	
	/**
	 * 下载更新进度
	 * 
	 * 
	 */
	public static interface DownloadProgressUpdater {

		/**
		 * 更新下载的百分比
		 * 
		 * @param progress
		 */
		public void downloadProgressUpdate(int progress);

	}

}
