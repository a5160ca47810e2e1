/*
 * Tests NativeAdExpressView, which holds a WebView whose page calls back through a JavaScript
 * object named "native". setUp registers a listener that records each callback by name, then loads
 * a page. The tests call the bridge's methods the way the page's script would, then check the
 * canPlay state, what play loads into the WebView, which listener methods ran, and the height the
 * width/height ratio gives.
 */
package com.sytalia.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import testsupport.TestHost;

/** The native ad view and its page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExpressViewTest {
    private final List<String> heard = new ArrayList<String>();
    private NativeAdExpressView view;
    private ShadowWebView page;

    @Before
    public void setUp() {
        view = new NativeAdExpressView(RuntimeEnvironment.getApplication());
        // Each method of this listener records one fixed name, so a test can tell which bridge
        // call reached which method.
        view.setNativeItemActionListener(new com.sytalia.listener.a() {
            public void a() {
                heard.add("canPlay");
            }

            public void a(WebView webView) {
                heard.add("video");
            }

            public void b(WebView webView) {
                heard.add("button");
            }

            public void c(WebView webView) {
                heard.add("cover");
            }
        });
        // The view's first child is its WebView; the shadow records the data and the URLs loaded
        // into it.
        page = shadowOf((WebView) view.getChildAt(0));
        view.loadData("<html><body>ad</body></html>");
    }

    /** Calls the bridge the way the page's script does: window.native.name(). */
    private void pageCalls(String name) throws Exception {
        Object bridge = page.getJavascriptInterface("native");
        Method method = bridge.getClass().getMethod(name);
        // setAccessible lets the call through even when the bridge's class is not public.
        method.setAccessible(true);
        method.invoke(bridge);
        // A condition that holds at once makes waitFor idle the main looper one time, so anything
        // the bridge posted there runs before the asserts.
        TestHost.waitFor(() -> true);
    }

    @Test
    public void theCanPlayPageIsPlayed() throws Exception {
        assertEquals("<html><body>ad</body></html>", page.getLastLoadDataWithBaseURL().data);
        pageCalls("nativeCanPlay");
        assertTrue(view.canPlay());
        assertEquals(Arrays.asList("canPlay"), heard);
        view.play();
        assertEquals("javascript:PLAY()", page.getLastLoadedUrl());
    }

    @Test
    public void playBeforeCanPlayOrAfterALoadFailLoadsNothing() throws Exception {
        view.play();
        assertNull(page.getLastLoadedUrl());
        pageCalls("nativeCanPlay");
        // The load failure clears the canPlay state set just before it, so play loads nothing
        // again.
        pageCalls("nativeLoadFail");
        assertFalse(view.canPlay());
        view.play();
        assertNull(page.getLastLoadedUrl());
    }

    @Test
    public void eachClickReachesItsListenerMethod() throws Exception {
        pageCalls("nativeVideoDidClick");
        pageCalls("nativeButtonClick");
        pageCalls("nativeCoverImageDidClick");
        assertEquals(Arrays.asList("video", "button", "cover"), heard);
    }

    @Test
    public void theWidthHeightRatioSetsTheMeasuredHeight() {
        view.setWidthHeightRatio(2f);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured height is the exact width divided by the ratio: 400 / 2 = 200.
        assertEquals(200, view.getMeasuredHeight());
    }
}
