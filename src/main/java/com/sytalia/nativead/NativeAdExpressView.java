/*
 * FrameLayout that shows an HTML ad creative in a child WebView filling it and exchanges events
 * with the page through a JavaScript bridge registered as "native". The page calls the bridge off
 * the main thread, and each bridge method posts to a main-looper handler to change playState or
 * notify the listener. The expected order is setNativeItemActionListener, then loadData with the
 * HTML, then waiting for the page's nativeCanPlay, then play, which runs the page's PLAY()
 * function. A ratio set through setWidthHeightRatio makes the height follow the measured width.
 */
package com.sytalia.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sytalia.c.h;

public class NativeAdExpressView extends FrameLayout {
    /**
     * {@link NativeAdExpressView#playState}无效
     */
    private static final int NATIVE_AD_PLAY_STATE_NO_USEFUL = -1;
    /**
     * {@link NativeAdExpressView#playState}准备完毕, 可以开始播放
     */
    private static final int NATIVE_AD_PLAY_STATE_PREPARED  = 0;
    /**
     * {@link NativeAdExpressView#playState}正在播放
     */
    private static final int NATIVE_AD_PLAY_STATE_PLAYING   = 1;
    /**
     * Default 0 keeps normal FrameLayout measuring until setWidthHeightRatio is called.
     */
    private float widthHeightRatio;
    private WebView webView;
    /**
     * Moves to PREPARED only on nativeCanPlay, to PLAYING only in play, and back to NO_USEFUL on
     * nativeLoadFail.
     */
    private int playState = NATIVE_AD_PLAY_STATE_NO_USEFUL;
    private com.sytalia.listener.a listener;
    /**
     * Main-looper handler, so bridge events change playState and reach the listener on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdExpressView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public NativeAdExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.webView = new com.sytalia.c.b.a(context);
        LayoutParams webviewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewLP);
        this.addView(webView);
        WebSettings websettings = webView.getSettings();

        // JavaScript is required both for the bridge and for the PLAY() call.
        websettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a user tap; the setter exists from API 17, hence the
            // version check.
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Registered in the constructor, before any loadData, because an added interface becomes
        // visible to JavaScript only on the next page load.
        addBridge(new JsBridge());

        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels every navigation inside the WebView, so the creative page
                // stays loaded and clicks reach the host only through the bridge.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * 准备完毕需要通知外部
     */
    private void notifyCanPlay() {
        // playState is already PREPARED when this runs, so play still works if no listener was
        // set; only the notification is skipped.
        if (listener == null) {
            h.a("internal error, do not setting an available item action listener");
            return;
        }
        listener.a();
    }

    /**
     * 通知外部view点击事件
     */
    private void notifyVideoClick() {
        // Each click notifier passes the WebView itself to its own listener method.
        listener.a(webView);
    }

    /**
     * 通知外部按钮点击事件
     */
    private void notifyButtonClick() {
        listener.b(webView);
    }

    /**
     * 通知外部封面点击事件
     */
    private void notifyCoverImageClick() {
        listener.c(webView);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addBridge(Object object) {
        webView.addJavascriptInterface(object, "native");
    }

    /**
     * 素材媒体加载完毕就可以
     */
    public boolean canPlay() {
        // After play the state is PLAYING, so this returns false and a second play call only logs
        // "ad was not prepared.".
        return playState == NATIVE_AD_PLAY_STATE_PREPARED;
    }

    public void loadData(String data) {
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
    }

    /**
     * 测量规则
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ratios at or below 0.001, including the default 0, fall back to normal measuring.
        double ratioOverMinimum = widthHeightRatio - 0.001D;
        if (ratioOverMinimum < 0.0D) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width divided by ratio: a 1080 width with ratio 1.5 gives an exact height of
        // 720, while the width spec is passed on unchanged.
        specWidth = (int) (specWidth / widthHeightRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY));
    }

    /**
     * 播放前检查下video是否加载了
     */
    public void play() {
        if (canPlay()) {
            playWithoutCheck();
            playState = NATIVE_AD_PLAY_STATE_PLAYING;
        } else {
            h.a("ad was not prepared.");
        }
    }

    /**
     * 通知页面播放
     */
    public void playWithoutCheck() {
        // Neither checks nor changes playState, so callers that skip play must track readiness
        // themselves.
        webView.loadUrl("javascript:PLAY()");
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setNativeItemActionListener(com.sytalia.listener.a lis){
        listener = lis;
    }

    /**
     * 刷新视图
     */
    public void setWidthHeightRatio(float ratio) {
        widthHeightRatio = ratio;
        // Forces onMeasure to run again with the new ratio.
        requestLayout();
    }

    private class JsBridge {
        private JsBridge() {
        }

        //页面通知素材已可播放
        @JavascriptInterface
        public void nativeCanPlay() {
            handler.post(new Runnable() {
                public void run() {
                    playState = NATIVE_AD_PLAY_STATE_PREPARED;
                    notifyCanPlay();
                }
            });
        }

        @JavascriptInterface
        public void nativeVideoDidClick() {
            handler.post(new Runnable() {
                public void run() {
                    notifyVideoClick();
                }
            });
        }

        @JavascriptInterface
        public void nativeButtonClick() {
            handler.post(new Runnable() {
                public void run() {
                    notifyButtonClick();
                }
            });
        }

        @JavascriptInterface
        public void nativeCoverImageDidClick() {
            handler.post(new Runnable() {
                public void run() {
                    notifyCoverImageClick();
                }
            });
        }

        @JavascriptInterface
        public void nativeLoadFail() {
            // Logged on the bridge thread, before the state reset is posted to the main thread.
            h.a("nativeLoadFail: ");
            handler.post(new Runnable() {
                public void run() {
                    // Makes canPlay false again until the page calls nativeCanPlay.
                    playState = NATIVE_AD_PLAY_STATE_NO_USEFUL;
                }
            });
        }
    }
}
