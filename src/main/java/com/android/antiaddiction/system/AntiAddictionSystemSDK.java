/*
 * Runs an anti-addiction layer that a game calls through static methods. It logs the player in to
 * a user-code service and caches the returned verification status, age group, remaining play time
 * and dialog texts through SPValueHandler. Its query and dialog methods then read that cache. The
 * one static callback stored by init is used by every later call, so init must run first or
 * results reach no listener. For channels zy246 and zy122, init starts nothing; timing and login
 * begin in setChannelUserId, and only once the channel's own check reports a minor. For every
 * other channel, init starts a guest login at once.
 */
package com.android.antiaddiction.system;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.antiaddiction.builder.GameTimeBuilder;
import com.android.antiaddiction.callback.AntiAddictionCallback;
import com.android.antiaddiction.callback.LenovoUserIdCallback;
import com.android.antiaddiction.dialog.AntiaddictionCheckPayDialog;
import com.android.antiaddiction.dialog.AntiaddictionModePromptDialog;
import com.android.antiaddiction.dialog.AntiaddictionTimeTipsDialog;
import com.android.antiaddiction.dialog.IdCardDialogBuilder;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.utils.JSONParser;
import com.android.antiaddiction.utils.LogDebug;
import com.android.antiaddiction.utils.PackageInfoGetter;
import com.galrovel.android.sdk.promo.utils.ParamsMapBuilder;
import com.android.antiaddiction.utils.SPValueHandler;
import com.android.antiaddiction.utils.ToastUtils;
import com.galrovel.android.sdk.promo.utils.XMLParser;
import com.android.antiaddiction.utils.enumbean.AgeGroup;
import com.galrovel.android.sdk.promo.utils.NetworkStatusHandler;
import com.android.antiaddiction.utils.request.RequestUtils;
import com.android.antiaddiction.utils.request.listener.RequestListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionSystemSDK {
    private static final String TAG = "AntiAddictionSystemSDK";
    /**
     * Set only by init and read whenever a dialog or request finishes, not when it starts. A later
     * init therefore also redirects results of requests already in flight. While it is null, every
     * result is dropped.
     */
    private static AntiAddictionCallback callback;

    public static void init(final Activity mActivity, final AntiAddictionCallback antiAddictionCallback) {
        AntiAddictionSystemSDK.callback = antiAddictionCallback;

        // Channels zy246 and zy122 fall through these empty branches. For any other channel,
        // run-time counting starts before the guest login with empty channel id and data, and
        // game-data reporting starts after it.
        if (TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy246")) {
            //huawei
        } else if (TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy122")) {
            //lenovo
        } else {
            GameTimeBuilder.getInstance().startCountGameRunTime(mActivity, callback);
            touristsModeLogin(mActivity, "", "");
            GameTimeBuilder.getInstance().startReportGameData(mActivity, callback);
        }
    }

    public static void showAlertInfoDialog(final Activity mActivity) {
        // Dialogs must be built on the main thread, and this may be called from a background or
        // network thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A verify status of "0" gets the guest prompt. Any other status with age group
                // "2" gets the minor prompt. Any other pair shows nothing; for example, status "1"
                // with age group "1" shows no dialog.
                if (TextUtils.equals(SPValueHandler.getVerifyStatus(mActivity), "0")) {
                    //visitor
                    AntiaddictionModePromptDialog.showTouristsModeDialog(mActivity);
                } else if (!TextUtils.equals(SPValueHandler.getVerifyStatus(mActivity), "0") && TextUtils.equals(SPValueHandler.getAgeGroup(mActivity), "2")) {
                    //minor
                    AntiaddictionModePromptDialog.showNonageModeDialog(mActivity);
                }
            }
        });
    }

    public static void showTimeTipsDialog(final Activity mActivity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AntiaddictionTimeTipsDialog.showTimeTipsDialog(mActivity);
            }
        });
    }

    /**
     * Only a cached age group of "1" skips the dialog and reports onCurrentUserCanPay. Group "2",
     * an empty value or a missing value all open the check-pay dialog, which is handed the shared
     * callback.
     */
    public static void checkCurrentUserPay(final Activity mActivity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(SPValueHandler.getAgeGroup(mActivity), "1")) {
                    if (callback != null) {
                        callback.onCurrentUserCanPay();
                    }
                } else {
                    AntiaddictionCheckPayDialog.showCheckPayDialog(mActivity, callback);
                }
            }
        });
    }

    /**
     * Guest login passes two empty strings. The channel paths pass the channel user id plus the
     * channel's raw player data, so the server can tie the user code to that account.
     */
    public static void touristsModeLogin(final Activity mActivity, String channelUserId, String channelUserData) {
        // A cached user code is reused only outside the zy246 and zy122 channels
        if (!TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy246")
                && !TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy122")
                && SPValueHandler.getUserCode(mActivity) != null && SPValueHandler.getUserCode(mActivity).length() > 2) {
            // The cached path makes no request, so the cached remaining time, age group and verify
            // status are not refreshed here.
            if (callback != null) {
                callback.onTouristsModeLoginSuccess(SPValueHandler.getUserCode(mActivity));
            }
            GameTimeBuilder.getInstance().startReportGameData(mActivity, callback);
            return;
        }

        // Without a network, failure is reported at once and no request is queued.
        if (!NetworkStatusHandler.isNetWorkAvaliable(mActivity)) {
            if (callback != null) {
                callback.onTouristsModeLoginFailed();
            }
            return;
        }
        // Sent as the "time" field in milliseconds since the epoch.
        long currentTimeMills = System.currentTimeMillis();
        String url = "https://anti-addiction.example/getUserCode.php";
        // Keys and values are parallel arrays, and keys are kept in sorted order. Both arrays and
        // the map built from them go to RequestUtils, so a new field must be added at the same
        // index in both.
        String[] keys = {"channel", "channel_user_data", "channel_user_id", "gameId", "packageName", "systemType", "time", "version"};
        String[] values = {ConfigValueHandler.getChannel(mActivity), channelUserData, channelUserId, ConfigValueHandler.getGameID(mActivity), mActivity.getPackageName(), "android", String.valueOf(currentTimeMills), PackageInfoGetter.getAppVersionName(mActivity)};
        RequestUtils.request(mActivity, url, keys, values, ParamsMapBuilder.buildParams(keys, values), new RequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response == null) {
                        LogDebug.d(TAG, "tourists login error,response is null");
                        if (callback != null) {
                            callback.onTouristsModeLoginFailed();
                        }
                    } else {
                        LogDebug.d(TAG, "touristsModeLogin onSuccess: " + response);
                        Log.d(TAG, "touristsModeLogin onSuccess: " + response);
                        JSONObject jsonObject = JSONParser.buildJSON(response);
                        // A missing code defaults to 0 and takes the failure branch. Only 1000
                        // counts as success.
                        int code = JSONParser.getIntValueFromJSONObject(jsonObject, "code", 0);
                        String errorMsg = JSONParser.getValueFromJSONObject(jsonObject, "error");
                        if (code == 1000) {
                            JSONObject jsonData = JSONParser.getJSONObjectFromJSONObject(jsonObject, "data");
                            String userCode = JSONParser.getValueFromJSONObject(jsonData, "user_code");
                            String remainTimeLength = JSONParser.getValueFromJSONObject(jsonData, "remain_time_length");
                            String verifyStatus = JSONParser.getValueFromJSONObject(jsonData, "verifystatus");
                            String dialogReason = JSONParser.getValueFromJSONObject(jsonData, "reason");
                            String ageGroup = JSONParser.getValueFromJSONObject(jsonData, "age_group");
                            String alertText = JSONParser.getValueFromJSONObject(jsonData, "alert_text");
                            // All six fields are stored before the success callback. A listener
                            // that calls isLogined, isAdult or leftTimeOfCurrentUser from inside
                            // that callback therefore sees the new values.
                            SPValueHandler.setDialogAlertText(mActivity, alertText);
                            SPValueHandler.setUserCode(mActivity, userCode);
                            SPValueHandler.setRemainTimeLength(mActivity, remainTimeLength);
                            SPValueHandler.setAgeGroup(mActivity, ageGroup);
                            SPValueHandler.setVerifyStatus(mActivity, verifyStatus);
                            SPValueHandler.setDialogReason(mActivity, dialogReason);
                            if (callback != null) {
                                callback.onTouristsModeLoginSuccess(userCode);
                            }
                        } else {
                            // The server's error text is shown to the player as a toast before the
                            // failure callback.
                            ToastUtils.showToast(mActivity, errorMsg);
                            LogDebug.d(TAG, "tourists login error: " + errorMsg);
                            if (callback != null) {
                                callback.onTouristsModeLoginFailed();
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
                    LogDebug.d(TAG, "tourists login error: " + errorMsg);
                    if (callback != null) {
                        callback.onTouristsModeLoginFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts login for the channels that init skips. Channel zy246 asks the platform's players
     * client for extra player info. Channel zy122 posts the user id to a balance-check endpoint.
     * Other channels do nothing here.
     */
    public static void setChannelUserId(final Activity mActivity, final String userId) {
            if (TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy246")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogDebug.d(TAG, "setChannelUserId: zy246");
                        // The Task listeners are registered on the UI thread, which is why the
                        // whole zy246 branch is wrapped in runOnUiThread.
                        Task<PlayerExtraInfo> extraInfoTask = Games.getPlayersClient(mActivity).getPlayerExtraInfo(null);
                        extraInfoTask.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                            @Override
                            public void onSuccess(PlayerExtraInfo extraInfo) {
                                if (null != extraInfo) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("IsRealName: ").append(extraInfo.getIsRealName())
                                            .append(", ")
                                            .append("IsAdult: ").append(extraInfo.getIsAdult())
                                            .append(", ")
                                            .append("PlayerId: ").append(extraInfo.getPlayerId())
                                            .append(", ")
                                            .append("PlayerDuration: ").append(extraInfo.getPlayerDuration());
                                    LogDebug.d(TAG, "onSuccess: " + sb.toString());
                                    // Only a real-named player who is not an adult starts timing
                                    // and login. An adult or a player who is not real-named
                                    // triggers nothing, not even a callback.
                                    if (extraInfo.getIsRealName() && !extraInfo.getIsAdult()) {
                                        //minor
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("isRealName", extraInfo.getIsRealName());
                                            jsonObject.put("isAdult", extraInfo.getIsAdult());
                                            jsonObject.put("playerId", extraInfo.getPlayerId());
                                            jsonObject.put("playerDuration", extraInfo.getPlayerDuration());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Same three-step order as init: start counting, log in,
                                        // then start reporting.
                                        GameTimeBuilder.getInstance().startCountGameRunTime(mActivity, callback);
                                        touristsModeLogin(mActivity, userId, jsonObject.toString());
                                        GameTimeBuilder.getInstance().startReportGameData(mActivity, callback);
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The status code is only logged. Whatever the exception type, the
                                // failure callback then runs.
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("rtnCode:").append(apiException.getStatusCode());
                                    LogDebug.d(TAG, "onFailure: " + sb.toString());
                                    if (apiException.getStatusCode() == 7023) {

                                    }
                                }
                                // No player info: the login fails.
                                if (callback != null) {
                                    callback.onTouristsModeLoginFailed();
                                }
                            }
                        });
                    }
                });
            }
            else if (TextUtils.equals(ConfigValueHandler.getChannel(mActivity), "zy122")) {
                String url = "https://vb.lenovo.com/mobile_check_balance.xhtml";
                String[] keys = {"c", "userId"};
                String[] values = {"checkBalance", userId};
                RequestUtils.request(mActivity, url, keys, values, ParamsMapBuilder.buildParams(keys, values), new RequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        LogDebug.d(TAG, "lenovo onSuccess: " + response);
                        try {
                            // Login starts only when code is "0" and age is under 18. For example,
                            // code "0" with age 16 logs in and sends the whole response as channel
                            // data, while age 20 does nothing. A missing age makes getInt throw,
                            // which is caught, so nothing happens.
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            if (TextUtils.equals(code, "0") && jsonObject.getInt("age") < 18) {
                                GameTimeBuilder.getInstance().startCountGameRunTime(mActivity, callback);
                                touristsModeLogin(mActivity, userId, response);
                                GameTimeBuilder.getInstance().startReportGameData(mActivity, callback);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        // The balance check failed: the login fails.
                        if (callback != null) {
                            callback.onTouristsModeLoginFailed();
                        }
                    }
                });
            }
    }

    /**
     * Exchanges the lpsust token and realm for an account id. The callback parameter shadows the
     * static field, so results go only to the caller's LenovoUserIdCallback and never to the
     * anti-addiction callback.
     */
    public static void getLenovoUserId(final Activity activity, String lpsust, String realm, final LenovoUserIdCallback callback) {
        String url = "https://passport.lenovo.com/interserver/authen/1.2/getaccountid";
        String[] keys = {"lpsust", "realm"};
        String[] values = {lpsust, realm};
        RequestUtils.request(activity, url, keys, values, ParamsMapBuilder.buildParams(keys, values), new RequestListener() {
            @Override
            public void onSuccess(String response) {
                LogDebug.d(TAG, "getLenovoUserId onSuccess: " + response);
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                    Map paraserXML = XMLParser.paraserXML(inputStream);
                    // Reads the AccountID inside the IdentityInfo element of the parsed XML map
                    // and trims surrounding whitespace.
                    Map identityInfo = (Map) paraserXML.get("IdentityInfo");
                    String userId = ((String) identityInfo.get("AccountID")).trim();
                    LogDebug.d(TAG, "lenovo user id: " + userId);
                    if (callback != null) {
                        callback.onSuccess(userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                LogDebug.d(TAG, "getLenovoUserId fail ");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Differs from showForceExitRealNameDialog only in the boolean passed, true here and false
     * there. Both hand the dialog the shared callback.
     */
    public static void showRealNameDialog(Activity mActivity) {
        IdCardDialogBuilder.showIdCardDialog(mActivity, true, callback);
    }

    public static void showForceExitRealNameDialog(Activity mActivity) {
        IdCardDialogBuilder.showIdCardDialog(mActivity, false, callback);
    }

    public static boolean isLogined(Activity mActivity) {
        // Uses the same test as the cached path in touristsModeLogin: "abc" counts as logged in,
        // while "ab", an empty string or null does not.
        if (SPValueHandler.getUserCode(mActivity) != null && SPValueHandler.getUserCode(mActivity).length() > 2) {
            return true;
        }
        return false;
    }

    public static boolean isAuthenticated(Activity mActivity) {
        // Only a cached status of "1" counts. "0", any other value or no value returns false.
        if (TextUtils.equals(SPValueHandler.getVerifyStatus(mActivity), "1")) {
            return true;
        }
        return false;
    }

    public static AgeGroup isAdult(Activity mActivity) {
        // Maps cached "1" to adult and "2" to nonage. Anything else, including a missing value
        // before any login, is unknown.
        if (TextUtils.equals(SPValueHandler.getAgeGroup(mActivity), "1")) {
            return AgeGroup.adult;
        } else if (TextUtils.equals(SPValueHandler.getAgeGroup(mActivity), "2")) {
            return AgeGroup.nonage;
        } else {
            return AgeGroup.unknown;
        }
    }

    /**
     * Adults get -1 instead of a remaining time. Otherwise the static run-time counter is
     * subtracted from the cached allowance and clamped at zero: an allowance of 3600 with 1000
     * used returns 2600, and with 4000 used returns 0. Both values share whatever unit the server
     * and GameTimeBuilder use.
     */
    public static long leftTimeOfCurrentUser(Activity mActivity) {
        if (TextUtils.equals(SPValueHandler.getAgeGroup(mActivity), "1")) {
            return -1;
        }
        long value = SPValueHandler.getRemainTimeLength(mActivity) - GameTimeBuilder.gameRunTime;
        return value < 0 ? 0 : value;
    }

    public static void onPause() {
        // Exceptions are caught and printed so the host Activity's onPause and onResume never
        // throw through this hook.
        try {
            GameTimeBuilder.getInstance().onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume() {
        try {
            GameTimeBuilder.getInstance().onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
