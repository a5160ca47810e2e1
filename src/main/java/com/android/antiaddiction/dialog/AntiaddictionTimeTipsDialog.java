package com.android.antiaddiction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.android.antiaddiction.utils.SPValueHandler;

/**
 * The time tips: the stored alert text in a web view, and a button that closes it.
 */
public class AntiaddictionTimeTipsDialog {

    public static void showTimeTipsDialog(Activity mActivity) {
        Dialog dialog = AntiaddictionModePromptDialog.createDialog(mActivity, "antiaddiction_time_tips_dialog");
        WebView webView = (WebView) AntiaddictionModePromptDialog.findView(dialog, "antiaddiction_time_tips_webview");
        webView.loadDataWithBaseURL(null, String.valueOf(SPValueHandler.getDialogAlertText(mActivity)), "text/html", "utf-8", null);
        AntiaddictionModePromptDialog.dismissOnClick(dialog, AntiaddictionModePromptDialog.findView(dialog, "antiaddiction_time_tips_button"));
        dialog.show();
    }
}
