/*
 * Builds a NativeAdExpressView in a plain Robolectric activity and loads an inline HTML creative
 * into it. It then calls the page's "native" bridge methods by reflection, in the order a running
 * script would: first the can-play call, then play() on the view, then the button click. Every
 * listener method only logs, so the printed log shows which bridge call reached the listener and
 * in what order.
 */
package com.sytalia.nativead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import testsupport.TestHost;

/**
 * The native ad view in another app's activity: a small HTML creative is loaded and played. The
 * page's script would call the bridge ("native") itself; Robolectric runs no JavaScript, so the
 * example makes those calls as the script would.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {
    /**
     * Each handler in this markup calls a method on the object registered as "native", and PLAY is
     * the page's own function that starts the video element with id v.
     */
    private static final String CREATIVE = "<html><body>"
            + "<video id='v' src='http://promo.example/video/cp.mp4' muted"
            + " oncanplay='native.nativeCanPlay()' onerror='native.nativeLoadFail()'"
            + " onclick='native.nativeVideoDidClick()'></video>"
            + "<button onclick='native.nativeButtonClick()'>下载</button>"
            + "<script>function PLAY() { document.getElementById('v').play(); }</script>"
            + "</body></html>";

    @Test
    public void showNativeAd() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdExpressView ad = new NativeAdExpressView(activity);
        ad.setWidthHeightRatio(16f / 9f);
        ad.setNativeItemActionListener(new com.sytalia.listener.a() {
            public void a() {
                Log.i("NativeAdExample", "the ad can play");
            }

            public void a(WebView webView) {
                Log.i("NativeAdExample", "the video was clicked");
            }

            public void b(WebView webView) {
                Log.i("NativeAdExample", "the button was clicked");
            }

            public void c(WebView webView) {
                Log.i("NativeAdExample", "the cover was clicked");
            }
        });
        activity.setContentView(ad);
        ad.loadData(CREATIVE);

        // The cast takes the view's first child to be its WebView and throws ClassCastException
        // otherwise. The shadow exposes the JavaScript interfaces the view registered and the last
        // URL it was asked to load.
        ShadowWebView page = shadowOf((WebView) ad.getChildAt(0));
        scriptCalls(page, "nativeCanPlay");
        ad.play();
        Log.i("NativeAdExample", "the view asked the page for " + page.getLastLoadedUrl());
        scriptCalls(page, "nativeButtonClick");
    }

    /**
     * getMethod finds only public no-argument methods. setAccessible lets the call go through even
     * when the bridge's class itself is not public. The condition passed to waitFor already holds
     * when it is called.
     */
    private static void scriptCalls(ShadowWebView page, String name) throws Exception {
        Object bridge = page.getJavascriptInterface("native");
        Method method = bridge.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(bridge);
        TestHost.waitFor(() -> true);
    }
}
