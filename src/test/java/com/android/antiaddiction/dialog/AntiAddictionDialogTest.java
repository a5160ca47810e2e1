/*
 * Robolectric tests that drive the anti-addiction dialogs through AntiAddictionSystemSDK on a
 * launched plugin activity. They check which dialog shows, what text it carries, which events the
 * callback records and how GameTimeBuilder counts run time. Most tests first call init, which
 * stores a login answer in preferences, runs the SDK's init and clears the recorded events, so
 * assertions see only what the test's own steps cause. Verify status and age group are strings:
 * "0","0" is a tourist, "1","1" an adult and "1","2" a minor.
 */
package com.android.antiaddiction.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.antiaddiction.builder.GameTimeBuilder;
import com.android.antiaddiction.system.AntiAddictionSystemSDK;
import com.android.antiaddiction.system.R;
import com.android.antiaddiction.utils.SPValueHandler;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.promo.plugin.GalrovelPromoPluginActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.RecordingCallback;
import testsupport.TestHost;

/** The dialogs, the real-name check and the play time. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionDialogTest {
    /**
     * Stored as the dialog alert text; the tourist, minor and time-tips dialogs are expected to
     * show exactly this string.
     */
    private static final String ALERT = "alert-text";
    /**
     * Requests to this path are counted to show whether a real-name submission reached the server.
     */
    private static final String CHECK_ID_CARD = "anti-addiction.example/checkUserIdCard.php";
    private final RecordingCallback callback = new RecordingCallback();
    private Activity activity;

    /**
     * The reset fields are ones that other tests change: the config cache, the run time, the
     * once-only and exit flags, the counting and reporting flags, and the dialog showing guards.
     */
    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.reset(ConfigValueHandler.class, "XMLCache");
        TestHost.reset(GameTimeBuilder.class, "gameRunTime", "hasCallbackTimeLeftWithTouristsMode", "isGameExit");
        TestHost.reset(GameTimeBuilder.getInstance(), "isCounting", "isReporting", "reportedRunTime");
        TestHost.reset(IdCardDialogBuilder.class, "hasShowing", "userShowDialog");
        activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
    }

    /** The game's init for a user whose login answer is stored. */
    private void init(String verifyStatus, String ageGroup, String remainTime) {
        // A stored user code makes init succeed without a login request, as the stored-code test
        // in AntiAddictionSystemSDKTest shows. The values stored below are therefore what the
        // dialogs and checks read.
        SPValueHandler.setUserCode(activity, "uc-stored");
        SPValueHandler.setVerifyStatus(activity, verifyStatus);
        SPValueHandler.setAgeGroup(activity, ageGroup);
        SPValueHandler.setRemainTimeLength(activity, remainTime);
        SPValueHandler.setDialogAlertText(activity, ALERT);
        SPValueHandler.setDialogReason(activity, "reason-text");
        AntiAddictionSystemSDK.init(activity, callback);
        // Drops the success event that init records, so checks such as the empty-events assertion
        // in the pay test count only later events.
        callback.events.clear();
    }

    /**
     * assertSame against this value shows whether a call opened a new dialog or left the previous
     * one as the latest.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertInfoPromptsATouristAndAMinorButNotAnAdult() {
        // A tourist with 3600 seconds left.
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showAlertInfoDialog(activity);
        Dialog tourist = latest();
        assertEquals(ALERT, text(tourist, R.id.anti_tourists_mode_prompt));
        tourist.findViewById(R.id.antiaddiction_tourists_mode_ok).performClick();
        assertFalse(tourist.isShowing());

        // Switches to a verified minor without calling init again; the next call reads the changed
        // preferences.
        SPValueHandler.setVerifyStatus(activity, "1");
        SPValueHandler.setAgeGroup(activity, "2");
        AntiAddictionSystemSDK.showAlertInfoDialog(activity);
        Dialog minor = latest();
        assertEquals(ALERT, text(minor, R.id.anti_nonage_mode_prompt));
        minor.findViewById(R.id.antiaddiction_nonage_ok).performClick();
        assertFalse(minor.isShowing());

        // An adult gets no alert, so the latest dialog is still the closed minor dialog.
        SPValueHandler.setAgeGroup(activity, "1");
        AntiAddictionSystemSDK.showAlertInfoDialog(activity);
        assertSame(minor, latest());
    }

    @Test
    public void timeTipsShowTheAlertTextInTheirWebView() {
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showTimeTipsDialog(activity);
        Dialog tips = latest();
        WebView webView = tips.findViewById(R.id.antiaddiction_time_tips_webview);
        // The WebView is loaded with the alert text as HTML data, which the shadow reports back.
        assertEquals(ALERT, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        tips.findViewById(R.id.antiaddiction_time_tips_button).performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void anAdultCanPay() {
        // A remaining time of -1 matches the -1 that leftTimeOfCurrentUser reports for an adult in
        // the status test.
        init("1", "1", "-1");
        AntiAddictionSystemSDK.checkCurrentUserPay(activity);
        assertTrue(callback.has("onCurrentUserCanPay"));
    }

    @Test
    public void aMinorReadsTheReasonAndATouristIsSentToTheRealNameCheck() {
        init("1", "2", "3600");
        AntiAddictionSystemSDK.checkCurrentUserPay(activity);
        // A minor sees the stored reason text in the pay-check dialog.
        assertEquals("reason-text", text(latest(), R.id.anti_check_pay_note));

        // A second init as a tourist. Clicking the note closes the pay dialog and opens the
        // real-name dialog, identified by its id-card field.
        init("0", "0", "3600");
        AntiAddictionSystemSDK.checkCurrentUserPay(activity);
        Dialog checkPay = latest();
        checkPay.findViewById(R.id.anti_check_pay_note).performClick();
        assertFalse(checkPay.isShowing());
        assertNotNull(latest().findViewById(R.id.antiaddiction_real_name_idcard));
        // This redirect records no callback event.
        assertTrue(callback.events.isEmpty());
    }

    /**
     * Fills both fields and clicks OK, which starts the real-name check.
     */
    private static void submit(Dialog dialog, String name, String idNumber) {
        ((EditText) dialog.findViewById(R.id.antiaddiction_real_name_username)).setText(name);
        ((EditText) dialog.findViewById(R.id.antiaddiction_real_name_idcard)).setText(idNumber);
        dialog.findViewById(R.id.antiaddiction_idcard_ok).performClick();
    }

    @Test
    public void anAdultIdPassesTheRealNameCheck() {
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        Dialog realName = latest();
        // TestHost.idNumber builds an id number around the given birth date; 1990-01-01 makes the
        // holder an adult.
        submit(realName, "张三", TestHost.idNumber("19900101"));
        // The check goes over the network, so the test waits for the success event before looking
        // at the dialogs.
        TestHost.waitFor(() -> callback.has("realNameAuthenticateSuccess"));
        // On success the form closes, the adult result dialog opens, and verify status and age
        // group are both stored as "1".
        assertFalse(realName.isShowing());
        assertNotNull(latest().findViewById(R.id.anti_real_name_adult_note));
        assertEquals("1", SPValueHandler.getVerifyStatus(activity));
        assertEquals("1", SPValueHandler.getAgeGroup(activity));
    }

    @Test
    public void aMinorsIdGivesTheNonageResultAndItsAlertText() {
        init("0", "0", "3600");
        // The forced dialog runs the same check as the plain one.
        AntiAddictionSystemSDK.showForceExitRealNameDialog(activity);
        // A birth date exactly ten years back, in yyyyMMdd form, makes the holder a minor on
        // whatever day the test runs.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        submit(latest(), "李四", TestHost.idNumber(birth));
        TestHost.waitFor(() -> callback.has("realNameAuthenticateSuccess"));
        assertNotNull(latest().findViewById(R.id.anti_real_name_nonage_note));
        // Age group "2" is stored, and the stored alert text now names 60 minutes for a minor.
        assertEquals("2", SPValueHandler.getAgeGroup(activity));
        assertEquals("您是未成年人，游戏时间还剩60分钟。", SPValueHandler.getDialogAlertText(activity));
    }

    @Test
    public void aShortIdNoNetworkOrARefusedIdStayInTheDialog() {
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        Dialog realName = latest();
        TextView toast = realName.findViewById(R.id.antiaddiction_idcard_toast);
        // The count before any submission; the first two submissions must leave it unchanged.
        int requests = TestHost.requests(CHECK_ID_CARD);
        // Seventeen characters fail the dialog's length check before any request is sent, and the
        // toast becomes visible.
        submit(realName, "张三", TestHost.idNumber("19900101").substring(0, 17));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("请输入18位身份证号码", toast.getText().toString());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the dialog refuses the submission itself, and the request count
        // stays the same.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(realName, "张三", TestHost.idNumber("19900101"));
        assertEquals("网络不给力，请检查网络后重试", toast.getText().toString());
        assertEquals(requests, TestHost.requests(CHECK_ID_CARD));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String id = TestHost.idNumber("19900101");
        // Changing the last character to another digit keeps the length at 18, but the check
        // refuses the id. The failure event fires, and the dialog stays open with its toast.
        submit(realName, "张三", id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'));
        TestHost.waitFor(() -> callback.has("realNameAuthenticateFailed"));
        assertEquals("身份证号码不正确", toast.getText().toString());
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertTrue(realName.isShowing());
    }

    @Test
    public void closingTheTempLeaveDialogLeavesAndTheForcedOneExitsOnceShown() {
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        Dialog tempLeave = latest();
        // Closing the plain real-name dialog dismisses it and reports a temporary leave.
        tempLeave.findViewById(R.id.antiaddiction_idcard_close).performClick();
        assertFalse(tempLeave.isShowing());
        assertTrue(callback.has("onClickTempLeaveButton"));

        AntiAddictionSystemSDK.showForceExitRealNameDialog(activity);
        Dialog forced = latest();
        // A second forced call while the first forced dialog is showing opens nothing new.
        AntiAddictionSystemSDK.showForceExitRealNameDialog(activity);
        assertSame(forced, latest());
        // Closing the forced dialog reports an exit and sets GameTimeBuilder.isGameExit.
        forced.findViewById(R.id.antiaddiction_idcard_close).performClick();
        assertTrue(callback.has("onClickExitGameButton"));
        assertTrue(GameTimeBuilder.isGameExit);
    }

    @Test
    public void aTempLeaveDialogOverAnotherOrOverTheForcedOneKeepsTimePausedAndTheGuard() {
        init("0", "0", "3600");
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        // Two plain dialogs are opened in a row; while they show, 5 idle seconds add nothing to
        // gameRunTime.
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        TestHost.idleFor(5);
        assertEquals(0, GameTimeBuilder.gameRunTime);

        // A plain dialog opened over the forced one and then closed. One second later another
        // forced call still opens nothing, so closing the plain dialog did not clear the forced
        // dialog's showing guard.
        AntiAddictionSystemSDK.showForceExitRealNameDialog(activity);
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        Dialog tempLeave = latest();
        tempLeave.findViewById(R.id.antiaddiction_idcard_close).performClick();
        TestHost.idleFor(1);
        AntiAddictionSystemSDK.showForceExitRealNameDialog(activity);
        assertSame(tempLeave, latest());
    }

    @Test
    public void aTouristWhoseTimeRunsOutGetsTheForcedDialogOnceAndCountingStops() {
        // Only 2 seconds are left, so after 2 idle seconds the forced real-name dialog appears.
        init("0", "0", "2");
        TestHost.idleFor(2);
        Dialog forced = latest();
        assertNotNull(forced.findViewById(R.id.antiaddiction_real_name_idcard));
        // Five more seconds leave gameRunTime at 2 and show no second dialog, and the once-only
        // flag is set.
        TestHost.idleFor(5);
        assertEquals(2, GameTimeBuilder.gameRunTime);
        assertSame(forced, latest());
        assertTrue(GameTimeBuilder.hasCallbackTimeLeftWithTouristsMode);
    }

    @Test
    public void pauseStopsCountingAndResumeRestartsItOnce() {
        init("0", "0", "3600");
        // Two seconds are counted, 5 paused seconds add nothing, then two resumes followed by 3
        // seconds give 5 rather than 8. The second resume therefore starts no second counter.
        TestHost.idleFor(2);
        AntiAddictionSystemSDK.onPause();
        TestHost.idleFor(5);
        assertEquals(2, GameTimeBuilder.gameRunTime);
        AntiAddictionSystemSDK.onResume();
        AntiAddictionSystemSDK.onResume();
        TestHost.idleFor(3);
        assertEquals(5, GameTimeBuilder.gameRunTime);
    }

    @Test
    public void playTimeIsReportedAndTheServerCountsIt() {
        // With no stored user code, init logs in over the network as a tourist and stores 3600
        // seconds.
        AntiAddictionSystemSDK.init(activity, callback);
        TestHost.waitFor(() -> callback.has("onTouristsModeLoginSuccess"));
        assertEquals(3600, SPValueHandler.getRemainTimeLength(activity));
        // After 60 idle seconds, exactly one play-time report reaches the server.
        TestHost.idleFor(60);
        TestHost.waitFor(() -> TestHost.requests("anti-addiction.example/reportGameData.php") == 1);
        // Clearing the user code forces a fresh login. The events then hold both successes, and
        // the server's remaining time must be below 3600 but no lower than 3600 minus the counted
        // run time, which shows the reported seconds were subtracted.
        SPValueHandler.setUserCode(activity, null);
        AntiAddictionSystemSDK.init(activity, callback);
        TestHost.waitFor(() -> callback.events.size() == 2);
        long remain = SPValueHandler.getRemainTimeLength(activity);
        assertTrue(remain < 3600 && remain >= 3600 - GameTimeBuilder.gameRunTime);
    }
}
