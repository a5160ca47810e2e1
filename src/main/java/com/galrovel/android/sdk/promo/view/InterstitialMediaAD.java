/*
 * Loads and shows a full-screen interstitial ad made of three downloaded images and an optional
 * looping, muted video. requestMedia parses the ad description, then fetches the background, ok
 * and cancel bitmaps one after another and tells the listener whether they are ready.
 * onShowInterstitalMediaAD must come after a successful request, because it reads those bitmaps
 * and the video address. It builds a non-cancelable dialog with an image overlay, starts preparing
 * the video, and shows the dialog. When preparation finishes, the overlay is swapped for the video
 * surface with its own buttons, and closeMedia tears down the player and dialog. The host forwards
 * its lifecycle through pause, resume and destroy, which share the player and the pause flags with
 * the media callbacks.
 */
package com.galrovel.android.sdk.promo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrovel.android.sdk.promo.GalrovelPromoSDK;
import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;
import com.galrovel.android.sdk.promo.utils.ErrorCode;
import com.galrovel.android.sdk.promo.utils.IdentifierGetter;
import com.galrovel.android.sdk.promo.utils.JSONParser;
import com.galrovel.android.sdk.promo.utils.PhoneInfoHandler;
import com.galrovel.android.sdk.promo.utils.WindowSizeUtils;
import com.galrovel.android.sdk.promo.utils.GalrovelDebug;
import com.galrovel.android.sdk.promo.utils.download.HttpHelper;
import com.galrovel.android.sdk.promo.utils.download.IHttpHelperListener;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Keeps one ad's parsed addresses, decoded bitmaps, view tree and playback state across the
 * request, show and lifecycle calls.
 */
public class InterstitialMediaAD {
    private final String TAG = "InterstitialMediaAD";
    /**
     * Static, so every instance shares one player: each createMediaPlayer call replaces it, and
     * closeMedia or destroy releases it and sets it to null.
     */
    private static MediaPlayer player;
    private Dialog dialog;
    private FrameLayout father;
    private FrameLayout mediaLayout;
    private Activity activity;
    /**
     * True while the host is in the foreground. onPrepared starts the video only when it is true,
     * and onCompletion restarts the loop only when it is true.
     */
    private boolean isResume;
    private boolean isDestroy;
    /**
     * Assigned STATUS_NULL on request, STATUS_PLAYING once preparation is started, and
     * STATUS_CLOSE on close. The media callbacks do their work only while it is STATUS_PLAYING.
     */
    private MedaiStatus status;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set when playback is waiting for resume(): either pause() stopped a playing video, or the
     * video finished preparing while the host was paused.
     */
    private boolean isPlayerPause = false;
    private GalrovelPromoListener eventListener = null;
    private FrameLayout playerFather;
    /**
     * Container built in onPrepared that holds the video surface and its ok and cancel buttons.
     */
    FrameLayout surFather;
    int image_height;
    int image_width;
    public static final String ACTION_REWARD = "com.galrovel.android.action.REWARD";
    /**
     * These addresses are filled from the ad description by requestMedia, and videoUrl stays null
     * when no video should play.
     */
    private String bgImgURL = null;
    private String okImgURL = null;
    private String cancelImgURL = null;
    private String videoUrl = null;
    /**
     * Image overlay (background plus ok and cancel buttons) shown until the video is prepared,
     * then removed from playerFather.
     */
    private FrameLayout fl_loading;
    /**
     * Decoded by the download chain in requestMedia, and onShowInterstitalMediaAD shows the dialog
     * only when all three are non-null.
     */
    private Bitmap bgImg = null;
    private Bitmap okImg = null;
    private Bitmap cancelImg = null;

    public InterstitialMediaAD(Activity activity, GalrovelPromoListener eventListener) {
        this.activity = activity;
        isDestroy = false;
        // Starts true, so a video that prepares before any pause() call begins playing at once.
        isResume = true;
        this.eventListener = eventListener;
        GalrovelDebug.v(TAG, "视频Create");
    }



    /**
     * 解析广告数据并依次下载背景、确认和取消图片
     */
    public void requestMedia(String url) {
        // After destroy(), a request does nothing and no listener callback fires.
        if (isDestroy) {
            return;
        }
        status = MedaiStatus.STATUS_NULL;
        if(activity == null){
            return;
        }
        try {
            // When the argument yields no JSON object, the method returns without any callback, so
            // the listener hears neither success nor failure.
            JSONObject jsonObject = JSONParser.buildJSON(url);
            if (jsonObject != null) {
                bgImgURL = JSONParser.getValueFromJSONObject(jsonObject, "img");
                okImgURL = JSONParser.getValueFromJSONObject(jsonObject, "ok_img");
                cancelImgURL = JSONParser.getValueFromJSONObject(jsonObject, "cancel_img");
                videoUrl = JSONParser.getValueFromJSONObject(jsonObject, "video");
                // The three images download in a chain: the ok image is fetched only after the
                // background decodes, and the cancel image only after the ok image.
                // onPreparedForInterstitialAD fires only once all three succeed. The first failed
                // download, or answer that does not decode as an image, reports its own error
                // code, and no later download starts.
                HttpHelper.createHttpHelper().getContentFromUrl(bgImgURL, false, new IHttpHelperListener() {
                    @Override
                    public void onSuccess(byte[] data) {
                        // decodeByteArray returns null for bytes that are not an image. Calling
                        // this listener's own onFail then reports the background error code for
                        // that case.
                        bgImg = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bgImg == null) {
                            onFail(data);
                            return;
                        }
                        HttpHelper.createHttpHelper().getContentFromUrl(okImgURL, false, new IHttpHelperListener() {
                            @Override
                            public void onSuccess(byte[] data) {
                                okImg = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (okImg == null) {
                                    onFail(data);
                                    return;
                                }
                                HttpHelper.createHttpHelper().getContentFromUrl(cancelImgURL, false, new IHttpHelperListener() {
                                    @Override
                                    public void onSuccess(byte[] data) {
                                        cancelImg = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        if (cancelImg == null) {
                                            onFail(data);
                                            return;
                                        }
                                        if (eventListener != null) {
                                            eventListener.onPreparedForInterstitialAD();
                                        }
                                    }

                                    @Override
                                    public void onFail(byte[] data) {
                                        if (eventListener != null)
                                            eventListener.onPreparedFail(ErrorCode.CANCLE_DOWNLOAD_ERROR);
                                    }
                                });
                            }

                            @Override
                            public void onFail(byte[] data) {
                                if (eventListener != null)
                                    eventListener.onPreparedFail(ErrorCode.OK_DOWNLOAD_ERROR);
                            }
                        });
                    }

                    @Override
                    public void onFail(byte[] data) {
                        if (eventListener != null)
                            eventListener.onPreparedFail(ErrorCode.BG_DOWNLOAD_ERROR);
                    }
                });
            }


        } catch (Exception e) {
            // Covers exceptions thrown while parsing or while starting the first download, and all
            // of them are reported as JSON_DATA_ERROR.
            if (eventListener != null) {
                eventListener.onPreparedFail(ErrorCode.JSON_DATA_ERROR);
            }

        }
    }


    /**
     * 视频展示的方法
     */
    public void onShowInterstitalMediaAD(Activity activity) {
        // Replaces the stored activity, so click handlers, closeMedia and the layout helpers use
        // the activity that is showing the ad.
        this.activity = activity;
        // The dialog ignores the back key and outside touches, so only the ad's own views can
        // close it.
        dialog = getDialog(activity);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        father = new FrameLayout(activity);
        // An empty container added under the media layer with wrap-content size.
        FrameLayout mWebViewContainer = createBrowser();
        // Must run before the try block, because it creates the player that receives the data
        // source there.
        mediaLayout = createMediaPlayer();
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        father.addView(mWebViewContainer, params1);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        father.addView(mediaLayout, params2);
        dialog.setContentView(father);
        try {

            // The video is used only on KitKat or newer. On older versions status is left
            // unchanged, so onPrepared never fires and the image overlay stays.
            if (videoUrl != null && PhoneInfoHandler.getAndroidVersionCode() >= Build.VERSION_CODES.KITKAT) {
                player.setDataSource(videoUrl);
                // prepareAsync returns at once, and the OnPreparedListener set in
                // createMediaPlayer later starts playback and swaps the overlay.
                player.prepareAsync();
                player.setVolume(0, 0);
                // Set just after preparation is requested, so onPrepared sees STATUS_PLAYING
                // unless closeMedia ran in the meantime.
                status = MedaiStatus.STATUS_PLAYING;
            }
        } catch (IllegalArgumentException e) {
            // Data source errors are only logged, and the dialog below is still shown, with the
            // static images only.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog is shown and the exposure reported only when all three bitmaps exist.
        // Otherwise the video is closed and released, and the listener gets PREPARED_ON_SUCCESS
        // as a failure code.
        if (bgImg != null && okImg != null && cancelImg != null) {
            dialog.show();
            // The exposure is reported once for each show that actually displays the dialog.
            GalrovelPromoSDK.getInstance().onIconTitlePromoExpose(activity);
        } else {
            status = MedaiStatus.STATUS_CLOSE;
            player.release();
            player = null;
            if (eventListener != null)
                eventListener.onPreparedFail(ErrorCode.PREPARED_ON_SUCCESS);
        }
    }

    private FrameLayout createBrowser() {
        if(activity == null){
            return null;
        }
        FrameLayout mWebViewContainer = new FrameLayout(activity);
        return mWebViewContainer;
    }


    /**
     * Builds playerFather holding fl_loading, which shows the background image centred at
     * PhoneInfoHandler.getImageSize, the ok button at bottom right and the cancel button at bottom
     * left. It also creates the new player and wires all of its listeners.
     */
    private FrameLayout createMediaPlayer() {
        if (isDestroy) {
            return null;
        }
        if(activity == null){
            return null;
        }
        surfaceView = new SurfaceView(activity);
        // getImageSize is read at index 0 for width and index 1 for height, and each value is cast
        // to int.
        int tempWidth = (int) PhoneInfoHandler.getImageSize(activity)[0];
        int tempHeight = (int) PhoneInfoHandler.getImageSize(activity)[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(0x1C0000);
        surfaceHolder = surfaceView.getHolder();
        // Overwrites the shared static player, so any earlier instance's player reference is
        // replaced.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        playerFather = new FrameLayout(activity);
        // Clickable, so touches on empty areas are consumed here and do not reach the views
        // underneath.
        playerFather.setClickable(true);
        fl_loading = new FrameLayout(activity);
        fl_loading.setBackgroundColor(0x40000);
        fl_loading.setClickable(true);
        FrameLayout.LayoutParams paramLever1 = new FrameLayout.LayoutParams((int) PhoneInfoHandler.getImageSize(activity)[0], (int) PhoneInfoHandler.getImageSize(activity)[1]);
        paramLever1.gravity = Gravity.CENTER;
        playerFather.addView(fl_loading, paramLever1);
        ImageView bgImageview = new ImageView(activity);
        bgImageview.setImageBitmap(bgImg);
        // Tapping the background counts as an ad click and then closes the ad.
        bgImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalrovelPromoSDK.getInstance().onClicked(activity);
                closeMedia();
            }
        });
        FrameLayout.LayoutParams subParams = new FrameLayout.LayoutParams((int) PhoneInfoHandler.getImageSize(activity)[0], (int) PhoneInfoHandler.getImageSize(activity)[1]);
        subParams.gravity = Gravity.CENTER;
        fl_loading.addView(bgImageview, subParams);
        ImageView okImageview = new ImageView(activity);
        okImageview.setImageBitmap(okImg);
        okImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalrovelPromoSDK.getInstance().onClicked(activity);
                closeMedia();
            }
        });
        // Both buttons are 35 dp square, converted to pixels for the current screen density.
        FrameLayout.LayoutParams subOKParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
        subOKParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        fl_loading.addView(okImageview, subOKParams);
        ImageView cancelImageview = new ImageView(activity);
        cancelImageview.setImageBitmap(cancelImg);
        // Cancel closes the ad without reporting a click, unlike the background and ok views.
        cancelImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMedia();
            }
        });
        FrameLayout.LayoutParams subCancelParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
        subCancelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        fl_loading.addView(cancelImageview, subCancelParams);
        // The surface exists only after surfaceView is attached, which happens in onPrepared, so
        // setDisplay runs after playback has already been started.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                GalrovelDebug.v(TAG, "surfaceDestroyed Surface销毁");
            }
        });
        // Older Android versions need the push-buffers type for video; newer versions ignore this
        // call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Loops the video by seeking to 0 and starting again, but only while the ad is open and
        // the host is in the foreground.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!status.equals(MedaiStatus.STATUS_PLAYING)) {//视频关闭
                    return;
                }
                if (isResume) {
                    GalrovelDebug.v(TAG, "播放完成");
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                GalrovelDebug.v(TAG, "Play Error:::onError called");
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        GalrovelDebug.v(TAG, "Play Error:::MEDIA_ERROR_SERVER_DIED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        GalrovelDebug.v(TAG, "Play Error:::MEDIA_ERROR_UNKNOWN");
                        break;
                    default:
                        break;
                }
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the OnCompletionListener.
                return false;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
                public void onPrepared(final MediaPlayer mp) {
                // Playback starts only if the ad is still in STATUS_PLAYING and was not paused by
                // pause(). A close before preparation finishes sets STATUS_CLOSE and keeps the
                // video from appearing. If the host paused while the video prepared, the video
                // waits for resume() to start it.
                if (status.equals(MedaiStatus.STATUS_PLAYING) && !isPlayerPause) {
                    if (isResume) {
                        player.start();
                    } else {
                        // Prepared while the host is paused, so the flag lets resume() start the
                        // video later.
                        isPlayerPause = true;
                    }
                    GalrovelDebug.i(TAG, "duration=" + player.getDuration());
                    // The video container uses the same centred size as the image overlay, so
                    // swapping one for the other keeps the layout.
                    final int tempWidth = (int) PhoneInfoHandler.getImageSize(activity)[0];
                    final int tempHeight = (int) PhoneInfoHandler.getImageSize(activity)[1];
                    surFather = new FrameLayout(activity);
                    surFather.removeAllViews();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                    params.gravity = Gravity.CENTER;
                    // Added after fl_loading, so it draws on top until fl_loading is removed
                    // below.
                    playerFather.addView(surFather, params);
                    surFather.setBackgroundColor(Color.BLACK);
                    surFather.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GalrovelPromoSDK.getInstance().onClicked(activity);
                            closeMedia();
                        }
                    });
                    surFather.addView(surfaceView);
                    ImageView okImageview = new ImageView(activity);
                    okImageview.setImageBitmap(okImg);
                    okImageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GalrovelPromoSDK.getInstance().onClicked(activity);
                            closeMedia();
                        }
                    });
                    FrameLayout.LayoutParams subOKParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
                    subOKParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    surFather.addView(okImageview, subOKParams);
                    ImageView cancelImageview = new ImageView(activity);
                    cancelImageview.setImageBitmap(cancelImg);
                    cancelImageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeMedia();
                        }
                    });
                    FrameLayout.LayoutParams subCancelParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 35), WindowSizeUtils.dip2px(activity, 35));
                    subCancelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    surFather.addView(cancelImageview, subCancelParams);
                    // mediaLayout is the playerFather returned by createMediaPlayer, so this
                    // leaves only the video container on screen.
                    mediaLayout.removeView(fl_loading);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                GalrovelDebug.v(TAG, "Seek Completion onSeekComplete called");
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                GalrovelDebug.v(TAG, "Video Size Change onVideoSizeChanged called");
            }
        });
        return playerFather;
    }


    private void closeMedia() {
        if(activity == null){
            return;
        }
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so views
        // and the dialog are always touched on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A playing video is stopped and any other state is reset. Both paths set
                // STATUS_CLOSE, so a pending onPrepared or onCompletion call skips its work.
                if (player != null && player.isPlaying()) {
                    player.stop();
                    status = MedaiStatus.STATUS_CLOSE;
                } else {
                    player.reset();
                    status = MedaiStatus.STATUS_CLOSE;
                }
                // The next show creates its own player, so this one is released.
                player.release();
                player = null;
                // Views are detached before the dialog is dismissed, so the released player's
                // surface and the bitmaps' image views leave the tree together.
                father.removeAllViews();
                mediaLayout.removeAllViews();
                dialog.dismiss();
            }
        });

    }


    private Dialog getDialog(final Activity activity) {
        // The full-screen style is looked up by resource name through IdentifierGetter, so the
        // host app must provide a style with that name.
        Dialog appFullscreen = new Dialog(activity, IdentifierGetter.getStyleIdentifier(activity, "galrovel_promo_dialogFull"));
        appFullscreen.setCanceledOnTouchOutside(false);
        appFullscreen.setCancelable(false);
        return appFullscreen;
    }

    /**
     * Restarts only playback that pause() stopped or that onPrepared deferred. Otherwise it just
     * marks the host as resumed, so later callbacks can start playback.
     */
    public void resume() {
        isResume = true;
        if (player != null) {
            if (isPlayerPause) {
                isPlayerPause = false;
                player.start();
            }
        }
    }

    /**
     * Only a playing video is paused. Clearing isResume still makes a later onPrepared defer its
     * start, and stops onCompletion from looping.
     */
    public void pause() {
        isResume = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                isPlayerPause = true;
            }
        }
    }

    public void destroy() {
        // destroy releases the player and sets a flag. After it, requestMedia and
        // createMediaPlayer return early without doing any work.
        isDestroy = true;
        if (player != null) {
            player.release();
            player = null;
        }
        GalrovelDebug.v(TAG, "视频Destroy");
    }

    private void onMediaPageShowFailed(final String messgae) {
    }

    public void onMediaReward(String rewardId, String rewardName, String rewardData) {
    }

    /**
     * Of these states, this class assigns STATUS_NULL, STATUS_PLAYING and STATUS_CLOSE, and its
     * callbacks test only for STATUS_PLAYING.
     */
    private enum MedaiStatus {
        STATUS_NULL,
        STATUS_REQUESTED,
        STATUS_PLAYING,
        STATUS_PLAYCOMPLETE,
        STATUS_CLOSE;
    }

    public interface DownloadListener {
        public void onDownloadComplete(String url);

        public void onProgressChange(int procent);
    }


}
