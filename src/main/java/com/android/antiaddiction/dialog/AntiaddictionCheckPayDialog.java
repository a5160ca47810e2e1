package com.android.antiaddiction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.antiaddiction.callback.AntiAddictionCallback;
import com.android.antiaddiction.utils.SPValueHandler;

/**
 * Says why the current user may not pay. A tourist must pass the real-name check first: a tap on
 * the note opens the real-name dialog. A minor reads the reason the server gave.
 */
public class AntiaddictionCheckPayDialog {

    public static void showCheckPayDialog(final Activity mActivity, final AntiAddictionCallback callback) {
        final Dialog dialog = AntiaddictionModePromptDialog.createDialog(mActivity, "antiaddiction_check_pay_dialog");
        dialog.setCanceledOnTouchOutside(true);
        TextView note = (TextView) AntiaddictionModePromptDialog.findView(dialog, "anti_check_pay_note");
        final boolean isTourist = !TextUtils.equals(SPValueHandler.getVerifyStatus(mActivity), "1");
        if (isTourist) {
            note.setText("根据国家相关法规规定，游客模式下不能在游戏内充值付费。点击此处完成实名认证。");
        } else {
            note.setText(SPValueHandler.getDialogReason(mActivity));
        }
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isTourist) {
                    IdCardDialogBuilder.showIdCardDialog(mActivity, true, callback);
                }
            }
        });
        dialog.show();
    }
}
