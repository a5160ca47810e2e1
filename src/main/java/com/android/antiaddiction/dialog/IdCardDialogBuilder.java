/*
 * Shows a modal dialog for entering a real name and an 18-character ID number, sends them to a
 * verification service, and stores the result in shared preferences. It has two variants: a forced
 * one that the user can only leave by exiting the game, and a temp-leave one that the player
 * opens. The static fields hold state across calls: a guard that stops a second forced dialog, the
 * current input views, and the open temp-leave dialog. The game timer is paused when a dialog is
 * shown and resumed when it is dismissed, whether it is closed or verification succeeds. Results
 * go back through the optional AntiAddictionCallback.
 */
package com.android.antiaddiction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.antiaddiction.builder.GameTimeBuilder;
import com.android.antiaddiction.callback.AntiAddictionCallback;
import com.android.antiaddiction.system.R;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.utils.IdentifierGetter;
import com.galrovel.android.sdk.promo.utils.JSONParser;
import com.android.antiaddiction.utils.PackageInfoGetter;
import com.galrovel.android.sdk.promo.utils.ParamsMapBuilder;
import com.android.antiaddiction.utils.SPValueHandler;
import com.android.antiaddiction.utils.ToastUtils;
import com.galrovel.android.sdk.promo.utils.NetworkStatusHandler;
import com.android.antiaddiction.utils.request.RequestUtils;
import com.android.antiaddiction.utils.request.listener.RequestListener;

import org.json.JSONObject;

public class IdCardDialogBuilder {

    private static final String TAG = "IdCardDialogBuilder";
    /**
     * Guard for the forced variant only. It is set when a forced dialog opens and cleared on
     * dismiss, on close, on successful verification, or through setHasShowing. Temp-leave calls
     * never read or change it.
     */
    private static boolean hasShowing = false;
    /**
     * Reassigned from each newly inflated layout, so the OK handler of any open dialog reads the
     * inputs of the dialog shown last.
     */
    private static EditText realName = null;
    private static EditText idCard = null;
    private static Dialog userShowDialog = null; // user show real name dialog by click temp leave game

    /**
     *
     * @param mActivity activity
     * @param isClickTempLeaveButton 是否点击的暂离游戏按钮
     */
    public static void showIdCardDialog(final Activity mActivity,
                                        final boolean isClickTempLeaveButton,
                                        final AntiAddictionCallback callback) {
        try {
            // A forced request while a forced dialog is already up returns at once. For example,
            // hasShowing=true with isClickTempLeaveButton=false makes no dialog. A temp-leave
            // request always proceeds.
            if (hasShowing && !isClickTempLeaveButton) {
                return;
            }
            if (!isClickTempLeaveButton) {
                hasShowing = true;
            }
            // style
            int styleIdentifier = IdentifierGetter.getStyleIdentifier(mActivity, "AntiSystemDialogWindow");
            // layout xml
            int layoutIdentifier = IdentifierGetter.getLayoutIndentifier(mActivity, "antiaddiction_real_name_dialog");
            // idcard dialog
            final Dialog galrovelIdChangeDialog = new Dialog(mActivity, styleIdentifier);
            // With cancel disabled, back and outside taps do nothing. The dialog closes only
            // through the close button or a successful verification.
            galrovelIdChangeDialog.setCancelable(false);
            View idChangeView = LayoutInflater.from(mActivity).inflate(layoutIdentifier, null);
            // real name ok
            int idcardOkId = IdentifierGetter.getIndentifier(mActivity, "antiaddiction_idcard_ok", "id");
            // real name close button
            int idcardCloseId = IdentifierGetter.getIndentifier(mActivity, "antiaddiction_idcard_close", "id");
            // username edittext
            int usernameId = IdentifierGetter.getIndentifier(mActivity, "antiaddiction_real_name_username", "id");
            // user id card
            int userIdCardId = IdentifierGetter.getIndentifier(mActivity, "antiaddiction_real_name_idcard", "id");
            int realNameNoteId = IdentifierGetter.getIndentifier(mActivity, "anti_real_name_note", "id");
            int idCardToastID = IdentifierGetter.getIndentifier(mActivity, "antiaddiction_idcard_toast", "id");

            // real name button
            final ImageButton okButton = idChangeView.findViewById(idcardOkId);
            final ImageButton closeButton = idChangeView.findViewById(idcardCloseId);

            // Only the forced variant replaces the close button's background. The temp-leave
            // variant keeps whatever the layout defines.
            if (!isClickTempLeaveButton) {
                closeButton.setBackgroundResource(R.drawable.galrovel_antiaddiction_idcard_exit_game);
            }

            final TextView realNameNoteTextView = idChangeView.findViewById(realNameNoteId);
            final TextView idCardToast = idChangeView.findViewById(idCardToastID);

            realName = idChangeView.findViewById(usernameId);
            idCard = idChangeView.findViewById(userIdCardId);

            // The temp-leave note states the general one-hour limit. The forced note says the
            // limit has already been reached.
            if (isClickTempLeaveButton) {
                realNameNoteTextView.setText(Html.fromHtml("亲爱的用户，根据国家相关法规规定，<font color = '#f14d27'>未实名认证账号游戏体验时间不能超过1小时，且不能在游戏内充值付费。</font>请尽快完成实名认证。"));
            } else {
                realNameNoteTextView.setText(Html.fromHtml("亲爱的用户，根据国家相关法规规定，<font color = '#f14d27'>未实名认证账号游戏体验时间15天内累计不能超过1小时，您已体验达到1小时。</font>尽快完成实名认证可继续体验游戏。"));
            }

            // Whatever closes the dialog, the game timer resumes, and a forced dialog clears its
            // guard. This balances the onPause call made after show().
            galrovelIdChangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a forced dialog owns the hasShowing guard, so a temp-leave dismissal
                    // must not clear it while a forced dialog may be open.
                    if (!isClickTempLeaveButton) {
                        hasShowing = false;
                    }

                    GameTimeBuilder.getInstance().onResume();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String realNameStr = realName.getText().toString();
                    final String userIdNum = idCard.getText().toString();
                    // Only the length is checked, not the characters. A 17-character entry shows
                    // the inline hint and sends nothing, while any 18 characters go to the server.
                    if (userIdNum.length() != 18) {
                        // prompt need 18 digits
                        idCardToast.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Hides any earlier hint before the request. reportUserIdCard may show it
                    // again with a network or server error.
                    idCardToast.setVisibility(View.GONE);
                    reportUserIdCard(
                            mActivity,
                            isClickTempLeaveButton,
                            galrovelIdChangeDialog,
                            realNameStr,
                            userIdNum,
                            idCardToast,
                            callback
                    );
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing userShowDialog here means the show step later finds nothing to
                    // close.
                    if (!isClickTempLeaveButton) {
                        userShowDialog = null;
                        hasShowing = false;
                    }
                    // dismiss() also runs the dismiss listener above, which resumes the timer and
                    // clears the guard for a forced dialog.
                    galrovelIdChangeDialog.dismiss();
                    GameTimeBuilder.hasCallbackTimeLeftWithTouristsMode = false;
                    GameTimeBuilder.getInstance().onResume();
                    // Closing a forced dialog means exiting the game. isGameExit is set only when
                    // a callback exists to act on it. A temp-leave close just reports the
                    // temporary leave.
                    if (!isClickTempLeaveButton) {
                        if (callback != null) {
                            GameTimeBuilder.isGameExit = true;
                            callback.onClickExitGameButton();
                        }
                    } else {
                        if (callback != null) {
                            callback.onClickTempLeaveButton();
                        }
                    }
                    if (isClickTempLeaveButton) {
                        userShowDialog = null;
                    }
                }
            });
            galrovelIdChangeDialog.setContentView(idChangeView);
            galrovelIdChangeDialog.show();
            // The pause comes after show(), so if anything earlier throws, the timer is never
            // paused and no resume is owed.
            GameTimeBuilder.getInstance().onPause();

            // The previous temp-leave dialog is closed only after the new one is shown, without
            // its dismiss listener, so the game timer stays paused. Only temp-leave dialogs are
            // remembered here, so a forced dialog is never closed by this step.
            if (userShowDialog != null) {
                userShowDialog.setOnDismissListener(null);
                userShowDialog.dismiss();
            }
            // Storing the new dialog after the old one is closed keeps the field pointing at the
            // dialog that is now visible.
            if (isClickTempLeaveButton) {
                userShowDialog = galrovelIdChangeDialog;
            }

        } catch (final Exception e) {
            // Any failure while building or showing the dialog, such as a missing view id, is
            // printed and swallowed, so the caller sees no dialog and no error.
            e.printStackTrace();
        }
    }

    /**
     * 提交用户的实名信息
     *
     * @param mActivity
     * @param realName
     * @param idNum
     */
    public static void reportUserIdCard(final Activity mActivity,
                                        final boolean isUserClick,
                                        final Dialog dialog,
                                        final String realName,
                                        String idNum,
                                        final TextView idcardToast,
                                        final AntiAddictionCallback callback) {
        // With no network, the error is written into the dialog's hint view and no request is
        // made. The dialog stays open so the user can retry.
        if (!NetworkStatusHandler.isNetWorkAvaliable(mActivity)) {
            // 没有网络
            idcardToast.setVisibility(View.VISIBLE);
            idcardToast.setText("网络不给力，请检查网络后重试");
            return;
        }
        idcardToast.setVisibility(View.GONE);

        long time = System.currentTimeMillis();
        // The keys are in alphabetical order, and paramsValues must keep the same order.
        // ParamsMapBuilder pairs the two arrays by index, so inserting a key means inserting its
        // value at the same position.
        String[] paramsKeys = {
                "channel",
                "gameId",
                "packageName",
                "systemType",
                "time",
                "userName",
                "userNumber",
                "user_code",
                "version"
        };
        // A missing stored user code is sent as an empty string, so the array never holds null.
        String userCode = SPValueHandler.getUserCode(mActivity) == null ? "" : SPValueHandler.getUserCode(mActivity); // user code
        String[] paramsValues = {
                ConfigValueHandler.getChannel(mActivity),
                ConfigValueHandler.getGameID(mActivity),
                mActivity.getPackageName(),
                "android",
                String.valueOf(time),
                realName,
                idNum,
                userCode,
                PackageInfoGetter.getAppVersionName(mActivity)
        };

        // Both the raw arrays and the map built from them are passed. The listener's callbacks are
        // where the dialog and the timer are finally handled.
        RequestUtils.request(
                mActivity,
                "https://anti-addiction.example/checkUserIdCard.php",
                paramsKeys,
                paramsValues,
                ParamsMapBuilder.buildParams(paramsKeys, paramsValues),
                new RequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A null body is treated like a network failure, and the dialog stays
                            // open.
                            if (null == response) {
                                // 网络不给力 请检查网络后重试
                                ToastUtils.showToast(mActivity, "网络不给力，请检查网络后重试 ");
                                if (callback != null) {
                                    callback.realNameAuthenticateFailed();
                                }
                            } else {
                                JSONObject jsonObject = JSONParser.buildJSON(response);
                                // The code defaults to 0 when it is missing or the JSON is
                                // malformed, so such a response takes the failure branch.
                                int code = JSONParser.getIntValueFromJSONObject(jsonObject, "code", 0);
                                String error = JSONParser.getValueFromJSONObject(jsonObject, "error");
                                // 1000 is the only code treated as success. Every other value
                                // shows the server's error text in the dialog.
                                if (code == 1000) {
                                    JSONObject data = JSONParser.getJSONObjectFromJSONObject(jsonObject, "data");
                                    // 剩余时长
                                    String remainTime = JSONParser.getValueFromJSONObject(data, "remain_time_length");
                                    String ageGroup = JSONParser.getValueFromJSONObject(data, "age_group");
                                    String verifyStatus = JSONParser.getValueFromJSONObject(data, "verifystatus");
                                    String reason = JSONParser.getValueFromJSONObject(data, "reason");
                                    String userCode = JSONParser.getValueFromJSONObject(data, "user_code");
                                    // The alert text is stored only for age group "2". For other
                                    // groups, any earlier stored text is left unchanged.
                                    if (TextUtils.equals(ageGroup, "2")) {
                                        String alertText = JSONParser.getValueFromJSONObject(data, "alert_text");
                                        SPValueHandler.setDialogAlertText(mActivity, alertText);
                                    }
                                    // Each field from data is saved, even when it is absent, so a
                                    // missing field overwrites the old preference with whatever
                                    // the getter returned.
                                    SPValueHandler.setUserCode(mActivity, userCode);
                                    SPValueHandler.setVerifyStatus(mActivity, verifyStatus);
                                    SPValueHandler.setAgeGroup(mActivity, ageGroup);
                                    SPValueHandler.setRemainTimeLength(mActivity, remainTime);
                                    SPValueHandler.setDialogReason(mActivity, reason);

                                    // This clears the guard like the dismiss listener does, before
                                    // dismiss, for the forced variant only.
                                    if (!isUserClick) {
                                        hasShowing = false;
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    // The dismiss above has already triggered a resume through the
                                    // listener, and this call resumes again.
                                    GameTimeBuilder.getInstance().onResume();
                                    if (isUserClick) {
                                        userShowDialog = null;
                                    }
                                    if (callback != null) {
                                        callback.realNameAuthenticateSuccess();
                                    }

                                    // Age group "1" selects the adult result dialog. Any other
                                    // value, including a missing one, selects the nonage one.
                                    if (TextUtils.equals(ageGroup, "1")) {
                                        IdCardResultDialogBuilder.showIdCardAdultResultDialog(mActivity);
                                    } else {
                                        IdCardResultDialogBuilder.showIdCardNonageResultDialog(mActivity);
                                    }

                                    // The flags are reset after a successful verification, so an
                                    // earlier exit or tourist-mode time callback does not carry
                                    // over.
                                    GameTimeBuilder.hasCallbackTimeLeftWithTouristsMode = false;
                                    GameTimeBuilder.isGameExit = false;
                                } else {
                                    // On a server rejection the dialog stays open with the message
                                    // shown inline, and the user can correct the input and press
                                    // OK again.
                                    if (idcardToast != null) {
                                        idcardToast.setText(error);
                                        idcardToast.setVisibility(View.VISIBLE);
                                    }
                                    if (callback != null) {
                                        callback.realNameAuthenticateFailed();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        try {
                            // 网络不给力 请检查网络后重试
                            ToastUtils.showToast(mActivity, "网络不给力，请检查网络后重试 ");
                            if (callback != null) {
                                callback.realNameAuthenticateFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resets the forced-dialog guard from outside without dismissing anything, so a later forced
     * request can show a new dialog even if one is still visible.
     */
    public static void setHasShowing() {
        hasShowing = false;
    }
}
