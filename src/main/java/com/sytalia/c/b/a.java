package com.sytalia.c.b;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows a native ad's page.
 */
public class a extends WebView {
    public a(Context context) {
        super(context);
    }
}
