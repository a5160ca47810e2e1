/*
 * Robolectric tests of AntiAddictionSystemSDK's login and status. They cover a tourist login
 * against the test host's server, failures from an error code and from missing network, reuse of a
 * stored user code, and the status getters over stored preferences. Two channel paths are chosen
 * by the configured ChannelID: one is fed by Games.signIn player info, and the other by a user id
 * the server answers. setUp resets the config cache, the run time and the counting flags before
 * launching the plugin activity.
 */
package com.android.antiaddiction.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.antiaddiction.builder.GameTimeBuilder;
import com.android.antiaddiction.utils.SPValueHandler;
import com.android.antiaddiction.utils.enumbean.AgeGroup;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.promo.plugin.GalrovelPromoPluginActivity;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.RecordingCallback;
import testsupport.TestHost;

/** Login, status and the Huawei and Lenovo channels. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionSystemSDKTest {
    /**
     * Requests to this path are counted to show whether init contacted the server.
     */
    private static final String GET_USER_CODE = "anti-addiction.example/getUserCode.php";
    private final RecordingCallback callback = new RecordingCallback();
    private Activity activity;

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.reset(ConfigValueHandler.class, "XMLCache");
        TestHost.reset(GameTimeBuilder.class, "gameRunTime");
        TestHost.reset(GameTimeBuilder.getInstance(), "isCounting", "isReporting");
        activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
    }

    @Test
    public void touristLoginStoresTheAnswerAndStartsCounting() {
        AntiAddictionSystemSDK.init(activity, callback);
        // Login is asynchronous, so the test waits for the success event.
        TestHost.waitFor(() -> callback.has("onTouristsModeLoginSuccess"));
        String userCode = SPValueHandler.getUserCode(activity);
        // The only event carries the user code that was just stored.
        assertEquals(Collections.singletonList("onTouristsModeLoginSuccess(" + userCode + ")"), callback.events);
        assertEquals("0", SPValueHandler.getVerifyStatus(activity));
        assertEquals("0", SPValueHandler.getAgeGroup(activity));
        // 3600 seconds, which is the 60 minutes named in the stored alert text.
        assertEquals(3600, SPValueHandler.getRemainTimeLength(activity));
        assertEquals("您当前处于游客模式，游戏时间还剩60分钟。", SPValueHandler.getDialogAlertText(activity));
        assertEquals("根据国家相关法规规定，游客模式下不能在游戏内充值付费。", SPValueHandler.getDialogReason(activity));
        // Counting starts after login: 3 idle seconds give a run time of 3.
        TestHost.idleFor(3);
        assertEquals(3, GameTimeBuilder.gameRunTime);
    }

    @Test
    public void anErrorCodeShowsItsToastAndFails() {
        // A game id that the server answers with an error code. Its message is shown in the custom
        // toast view, and login fails.
        TestHost.setConfig(activity, "GameID", "99999");
        AntiAddictionSystemSDK.init(activity, callback);
        TestHost.waitFor(() -> callback.has("onTouristsModeLoginFailed"));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.galrovel_toast_tipsView);
        assertEquals("该游戏未接入防沉迷系统", text.getText().toString());
    }

    @Test
    public void withoutNetworkLoginFailsAtOnceAndSendsNothing() {
        // Without an active network init fails at once: the failure event is already recorded when
        // init returns, and no request was counted.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int requests = TestHost.requests(GET_USER_CODE);
        AntiAddictionSystemSDK.init(activity, callback);
        assertEquals(Collections.singletonList("onTouristsModeLoginFailed"), callback.events);
        assertEquals(requests, TestHost.requests(GET_USER_CODE));
    }

    @Test
    public void aStoredUserCodeSucceedsWithoutARequest() {
        // With a stored user code, init reports success immediately with that code and sends no
        // login request.
        SPValueHandler.setUserCode(activity, "uc-stored");
        int requests = TestHost.requests(GET_USER_CODE);
        AntiAddictionSystemSDK.init(activity, callback);
        assertEquals(Collections.singletonList("onTouristsModeLoginSuccess(uc-stored)"), callback.events);
        assertEquals(requests, TestHost.requests(GET_USER_CODE));
    }

    @Test
    public void statusFollowsTheStoredAnswer() {
        // With nothing stored the user is not logged in, and the age group is unknown.
        assertFalse(AntiAddictionSystemSDK.isLogined(activity));
        assertEquals(AgeGroup.unknown, AntiAddictionSystemSDK.isAdult(activity));
        SPValueHandler.setUserCode(activity, "uc-1");
        SPValueHandler.setVerifyStatus(activity, "1");
        SPValueHandler.setAgeGroup(activity, "1");
        assertTrue(AntiAddictionSystemSDK.isLogined(activity));
        assertTrue(AntiAddictionSystemSDK.isAuthenticated(activity));
        assertEquals(AgeGroup.adult, AntiAddictionSystemSDK.isAdult(activity));
        // An adult has no limit, reported as -1.
        assertEquals(-1, AntiAddictionSystemSDK.leftTimeOfCurrentUser(activity));

        SPValueHandler.setAgeGroup(activity, "2");
        // For a minor the time left is the stored remaining time minus the run time: 5 - 2 = 3.
        // With a run time of 10 it stops at 0 instead of going to -5.
        SPValueHandler.setRemainTimeLength(activity, "5");
        GameTimeBuilder.gameRunTime = 2;
        assertEquals(AgeGroup.nonage, AntiAddictionSystemSDK.isAdult(activity));
        assertEquals(3, AntiAddictionSystemSDK.leftTimeOfCurrentUser(activity));
        GameTimeBuilder.gameRunTime = 10;
        assertEquals(0, AntiAddictionSystemSDK.leftTimeOfCurrentUser(activity));
    }

    @Test
    public void aRealNamedHuaweiMinorCountsAndLogsInWithThePlayerInfo() {
        // Under this channel id, login follows the player that Games.signIn supplies once
        // setChannelUserId is called.
        TestHost.setConfig(activity, "ChannelID", "zy246");
        AntiAddictionSystemSDK.init(activity, callback);
        // A real-named minor signs in; login then stores verify status "1" and age group "2", and
        // counting starts.
        Games.signIn(new PlayerExtraInfo(true, false, "hw-player", 120));
        AntiAddictionSystemSDK.setChannelUserId(activity, "hw-player");
        TestHost.waitFor(() -> callback.has("onTouristsModeLoginSuccess"));
        assertEquals("1", SPValueHandler.getVerifyStatus(activity));
        assertEquals("2", SPValueHandler.getAgeGroup(activity));
        TestHost.idleFor(1);
        assertEquals(1, GameTimeBuilder.gameRunTime);
    }

    @Test
    public void otherHuaweiPlayersNeitherCountNorLogIn() {
        TestHost.setConfig(activity, "ChannelID", "zy246");
        AntiAddictionSystemSDK.init(activity, callback);
        int requests = TestHost.requests(GET_USER_CODE);
        // An adult, an unnamed player and no player at all: none of them starts counting or sends
        // a login request, and the events hold a single failure.
        for (PlayerExtraInfo player : new PlayerExtraInfo[] {
                new PlayerExtraInfo(true, true, "adult", 0), new PlayerExtraInfo(false, false, "unnamed", 0), null}) {
            Games.signIn(player);
            AntiAddictionSystemSDK.setChannelUserId(activity, "hw-player");
        }
        TestHost.idleFor(1);
        assertEquals(0, GameTimeBuilder.gameRunTime);
        assertEquals(requests, TestHost.requests(GET_USER_CODE));
        assertEquals(Collections.singletonList("onTouristsModeLoginFailed"), callback.events);
    }

    @Test
    public void aLenovoMinorCountsAndLogsInButAnAdultDoesNot() {
        TestHost.setConfig(activity, "ChannelID", "zy122");
        AntiAddictionSystemSDK.init(activity, callback);
        int requests = TestHost.requests(GET_USER_CODE);
        // User id 10002 is an adult. The SDK writes one line under its log tag and sends no login
        // request.
        AntiAddictionSystemSDK.setChannelUserId(activity, "10002");
        TestHost.waitFor(() -> ShadowLog.getLogsForTag("AntiAddictionSystemSDK").size() == 1);
        assertEquals(requests, TestHost.requests(GET_USER_CODE));

        // User id 10001 is a minor: login succeeds with age group "2", and counting starts.
        AntiAddictionSystemSDK.setChannelUserId(activity, "10001");
        TestHost.waitFor(() -> callback.has("onTouristsModeLoginSuccess"));
        assertEquals("2", SPValueHandler.getAgeGroup(activity));
        TestHost.idleFor(1);
        assertEquals(1, GameTimeBuilder.gameRunTime);
    }

    @Test
    public void lenovoUserIdIsTheAccountIdOfThePassportAnswer() {
        // The first token resolves to account id 10001 and the second fails. Waiting on the event
        // count confirms the order of the two results.
        AntiAddictionSystemSDK.getLenovoUserId(activity, "st-3f9a1c", "game.realm", callback);
        TestHost.waitFor(() -> callback.has("onSuccess"));
        AntiAddictionSystemSDK.getLenovoUserId(activity, "st-unknown", "game.realm", callback);
        TestHost.waitFor(() -> callback.events.size() == 2);
        assertEquals(java.util.Arrays.asList("onSuccess(10001)", "onFailed"), callback.events);
    }
}
