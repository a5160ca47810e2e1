/*
 * Shows a prompt with the stored alert text and a button that closes it. It also holds the
 * package-private helpers that the other anti-addiction dialogs use to build a styled dialog from
 * a layout name and to find views by id name. Every resource is resolved by name at run time
 * through IdentifierGetter, in the app's own package.
 */
package com.android.antiaddiction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.antiaddiction.utils.SPValueHandler;
import com.galrovel.android.sdk.promo.utils.IdentifierGetter;

/**
 * The prompts of the tourist mode and of the nonage mode: the stored alert text and a button that
 * closes them.
 */
public class AntiaddictionModePromptDialog {

    public static void showTouristsModeDialog(Activity mActivity) {
        showPromptDialog(mActivity, "antiaddiction_tourists_mode_prompt", "anti_tourists_mode_prompt", "antiaddiction_tourists_mode_ok");
    }

    public static void showNonageModeDialog(Activity mActivity) {
        showPromptDialog(mActivity, "antiaddiction_nonage_mode_prompt", "anti_nonage_mode_prompt", "antiaddiction_nonage_ok");
    }

    /**
     * promptName and okName must name views inside the layout named by layoutName, because they
     * are looked up in the dialog's content.
     */
    private static void showPromptDialog(Activity mActivity, String layoutName, String promptName, String okName) {
        final Dialog dialog = createDialog(mActivity, layoutName);
        TextView prompt = (TextView) findView(dialog, promptName);
        prompt.setText(SPValueHandler.getDialogAlertText(mActivity));
        dismissOnClick(dialog, findView(dialog, okName));
        dialog.show();
    }

    /**
     * A dialog in the style AntiSystemDialogWindow showing the named layout.
     */
    static Dialog createDialog(Activity mActivity, String layoutName) {
        // The style is resolved by name, so the host app must ship a style called
        // AntiSystemDialogWindow.
        Dialog dialog = new Dialog(mActivity, IdentifierGetter.getStyleIdentifier(mActivity, "AntiSystemDialogWindow"));
        dialog.setContentView(IdentifierGetter.getLayoutIndentifier(mActivity, layoutName));
        return dialog;
    }

    static View findView(Dialog dialog, String idName) {
        // The id is looked up with the dialog's context, which is the activity passed to
        // createDialog.
        return dialog.findViewById(IdentifierGetter.getIndentifier(dialog.getContext(), idName, "id"));
    }

    /**
     * A click on the given view only dismisses the dialog and runs nothing else.
     */
    static void dismissOnClick(final Dialog dialog, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
