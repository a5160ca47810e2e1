package com.sytalia.listener;

import android.webkit.WebView;

/**
 * The host's listener of a native ad view.
 */
public interface a {
    /** The ad can be played. */
    void a();

    /** The video was clicked. */
    void a(WebView webView);

    /** The button was clicked. */
    void b(WebView webView);

    /** The cover image was clicked. */
    void c(WebView webView);
}
