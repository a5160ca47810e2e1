/*
 * Wraps one shared-preferences file, named by FILE_NAME, with a getter and a setter per key. Every
 * value is stored as a string through the promo SDK's helper of the same simple name, with the
 * file name fixed here. Only the remaining time is converted on reading, to a long.
 */
package com.android.antiaddiction.utils;

import android.content.Context;

/**
 * What the anti-addiction server said of the current user, kept as strings in one preference file.
 */
public class SPValueHandler {
    private static final String FILE_NAME = "antiaddiction_system";
    private static final String USER_CODE = "user_code";
    private static final String REMAIN_TIME_LENGTH = "remain_time_length";
    private static final String AGE_GROUP = "age_group";
    /**
     * GameTimeBuilder compares this value with "0" to find a tourist whose time ran out, and the
     * pay-check dialog treats anything but "1" as a tourist.
     */
    private static final String VERIFY_STATUS = "verifystatus";
    private static final String DIALOG_REASON = "reason";
    /**
     * The prompt dialogs and the time-tips web view show this text.
     */
    private static final String DIALOG_ALERT_TEXT = "alert_text";

    public static String getUserCode(Context context) {
        return get(context, USER_CODE);
    }

    public static void setUserCode(Context context, String userCode) {
        put(context, USER_CODE, userCode);
    }

    /**
     * Seconds of play left when the server last answered; 0 when unset.
     */
    public static long getRemainTimeLength(Context context) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text. An unset key or a value like "abc" therefore reads as 0, while "3600" reads as
            // 3600.
            return Long.parseLong(get(context, REMAIN_TIME_LENGTH));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setRemainTimeLength(Context context, String remainTimeLength) {
        put(context, REMAIN_TIME_LENGTH, remainTimeLength);
    }

    public static String getAgeGroup(Context context) {
        return get(context, AGE_GROUP);
    }

    public static void setAgeGroup(Context context, String ageGroup) {
        put(context, AGE_GROUP, ageGroup);
    }

    public static String getVerifyStatus(Context context) {
        return get(context, VERIFY_STATUS);
    }

    public static void setVerifyStatus(Context context, String verifyStatus) {
        put(context, VERIFY_STATUS, verifyStatus);
    }

    public static String getDialogReason(Context context) {
        return get(context, DIALOG_REASON);
    }

    public static void setDialogReason(Context context, String reason) {
        put(context, DIALOG_REASON, reason);
    }

    public static String getDialogAlertText(Context context) {
        return get(context, DIALOG_ALERT_TEXT);
    }

    public static void setDialogAlertText(Context context, String alertText) {
        put(context, DIALOG_ALERT_TEXT, alertText);
    }

    private static String get(Context context, String key) {
        // The class is named in full because it shares its simple name with this class.
        return com.galrovel.android.sdk.promo.utils.sp.SPValueHandler.getStringParam(context, FILE_NAME, key);
    }

    private static void put(Context context, String key, String value) {
        com.galrovel.android.sdk.promo.utils.sp.SPValueHandler.putStringParam(context, FILE_NAME, key, value);
    }
}
