/*
 * Shows the note for a passed real-name check, adult or minor, each from its own layout. The
 * dialog closes on a tap on the note or a touch outside it.
 */
package com.android.antiaddiction.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * The result of a passed real-name check: its note, closed by a tap.
 */
public class IdCardResultDialogBuilder {

    public static void showIdCardAdultResultDialog(Activity mActivity) {
        showResultDialog(mActivity, "antiaddiction_real_name_adult_dialog", "anti_real_name_adult_note");
    }

    public static void showIdCardNonageResultDialog(Activity mActivity) {
        showResultDialog(mActivity, "antiaddiction_real_name_nonage_dialog", "anti_real_name_nonage_note");
    }

    /**
     * Both public methods share this body and differ only in the layout name and the note's id
     * name.
     */
    private static void showResultDialog(Activity mActivity, String layoutName, String noteName) {
        Dialog dialog = AntiaddictionModePromptDialog.createDialog(mActivity, layoutName);
        dialog.setCanceledOnTouchOutside(true);
        AntiaddictionModePromptDialog.dismissOnClick(dialog, AntiaddictionModePromptDialog.findView(dialog, noteName));
        dialog.show();
    }
}
