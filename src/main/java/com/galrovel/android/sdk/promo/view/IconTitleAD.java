/*
 * Turns an icon ad's JSON response into an image URL and title and passes them, with the ad id, to
 * a GalrovelPromoListener, reporting problems through onPreparedFail error codes. downloadIcon
 * saves an icon into a fixed hidden folder under the SD root on an AsyncTask through
 * BreakpointResumeDownloader and reports the saved path to a DownloadListener.
 */
package com.galrovel.android.sdk.promo.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;
import com.galrovel.android.sdk.promo.utils.BreakpointResumeDownloader;
import com.galrovel.android.sdk.promo.utils.ErrorCode;
import com.galrovel.android.sdk.promo.utils.FileHandler;
import com.galrovel.android.sdk.promo.utils.JSONParser;
import com.galrovel.android.sdk.promo.utils.GalrovelDebug;

import java.io.File;

import org.json.JSONObject;

public class IconTitleAD {
	private final String TAG = "MediaAD";
	private Activity activity;
	private IconTitleAD selflistener;
	private GalrovelPromoListener eventListener = null;

	/** 广告播放完成的回调广播 **/
	public static final String ACTION_REWARD = "com.galrovel.android.action.REWARD";

	public IconTitleAD(Activity activity, GalrovelPromoListener galrovelListener) {
		this.activity = activity;
		selflistener = this;
		eventListener = galrovelListener;
		GalrovelDebug.v(TAG, "视频Create");
	}

	public void requestIcon(String responseStr, String ADID) {
		// With no activity the request ends silently and no listener is told.
		if (activity == null) {
			return;
		}
		Log.e(TAG, "--requestIcon");
		GalrovelDebug.i(TAG, "--requestIcon");
		try {
			JSONObject jObject = JSONParser.buildJSON(responseStr);
			// A response that does not parse to an object is dropped without any callback.
			if (jObject != null) {
				iconURL = JSONParser.getValueFromJSONObject(jObject, "img");
				title = JSONParser.getValueFromJSONObject(jObject, "title");

				// A null eventListener throws here; the catch then skips its own null-checked
				// callback, so the call ends with no report.
				eventListener.onPreparedForIconAD(iconURL, title, ADID);
			}
		} catch (Exception e) {
			// Any parse or listener exception is reported as NOT_DOWNLOAD_URL.
			if (eventListener != null) {
				eventListener.onPreparedFail(ErrorCode.NOT_DOWNLOAD_URL);
			}
		}

	}

	private String iconURL=null;
	private String title=null;

	/**
	 * 下载回调接口
	 */
	public interface DownloadListener {
		/**
		 * 改变进度条
		 * 
		 * @param progress
		 *            进度
		 */
		void onProgressChange(int progress);

		/**
		 * 下载完成
		 */
		void onDownloadComplete(String path);
	}

	

	private void downloadIcon(final String iconURL,
			final DownloadListener listener) {
		String save_dir = FileHandler.getSDRootDIR() + "/.galrovel/galrovelPromoAD/icon/";
		final File file_dir = new File(save_dir);
		// The directory is checked before the URL, so a null URL with an uncreatable folder
		// reports ICON_DOWNLOAD_ERROR, not ICON_URL_NULL.
		if (!file_dir.exists() && !file_dir.mkdirs()) {
			GalrovelDebug.i(TAG, "--下载失败");
			if (eventListener != null)
				eventListener.onPreparedFail(ErrorCode.ICON_DOWNLOAD_ERROR);
			return;
		}

		if (iconURL == null) {
			if (eventListener != null)
				eventListener.onPreparedFail(ErrorCode.ICON_URL_NULL);
			return;
		}

		final String ext = FileHandler.getFileExtensionName(iconURL);
		// the downloaded file and the reported path share one name
		final String fileName = "Icon" + System.currentTimeMillis() + "." + ext;
		// The millisecond timestamp keeps names apart between calls, e.g. a png URL gives
		// "Icon<millis>.png" in the icon folder.
		final File file_media = new File(file_dir + "/" + fileName);

		AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the UI thread; the returned status code is checked in onPostExecute.
				return BreakpointResumeDownloader.doBreakpointResumeDownload(
						activity, iconURL, file_dir.toString(), fileName,
						new BreakpointResumeDownloader.DownloadProgressUpdater() {
							@Override
							public void downloadProgressUpdate(int progress) {
								// Calls onProgressUpdate directly instead of publishProgress, so
								// the logging runs on the background thread.
								onProgressUpdate(progress);
							}
						});
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Completion is reported only when the file is whole; a failed download is an
				// icon download error.
				if (result == BreakpointResumeDownloader.OK
						|| result == BreakpointResumeDownloader.ERROR_ALREADY_FINISHED) {
					listener.onDownloadComplete(file_media.toString());
				} else if (eventListener != null) {
					eventListener.onPreparedFail(ErrorCode.ICON_DOWNLOAD_ERROR);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Progress is only logged; the DownloadListener's onProgressChange is not called
				// from here.
				GalrovelDebug.i(TAG, "进度更新：" + values[0]);
				GalrovelDebug.v(TAG, values[0] + "%");
			}

		};

		task.execute();
	}
}
