/*
 * Exercises the promo SDK end to end through GalrovelPromoPluginActivity's static entry points,
 * against StandInServer's promo.example handlers. Init fetches and prepares the ads; the tests
 * then show, click, expose, pause and resume them, and read each outcome from the messages sent to
 * the Unity object "PromoObject". The SDK keeps its state in static fields, so setUp nulls them by
 * reflection and builds a fresh resumed activity. Most tests await the prepare message before they
 * act, polling until the server's answers have been handled.
 */
package com.galrovel.promo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;

import com.galrovel.android.sdk.promo.GalrovelPromoSDK;
import com.galrovel.android.sdk.promo.GalrovelPromoSDKManger;
import com.galrovel.android.sdk.promo.callback.ui.MGalrovelPromoListener;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.utils.download.HttpHelper;
import com.galrovel.android.sdk.promo.utils.download.IHttpHelperListener;
import com.galrovel.android.sdk.promo.view.InterstitialMediaAD;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.TestHost;

/** The promo SDK as Unity reaches it through the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * StandInServer's download link for channel zy001, which the icon click must open unchanged.
     */
    private static final String DOWNLOAD = "http://promo.example/download/promo-game.apk";
    private GalrovelPromoPluginActivity activity;

    @Before
    public void setUp() {
        TestHost.startServer();
        // Clears the manager's cached links, callback and ads, so that one test's prepared ad or
        // callback target can't carry into the next test.
        TestHost.reset(GalrovelPromoSDKManger.class, "link", "showlink", "promoCallback", "interstitialMediaAD", "iconTitleAD");
        TestHost.reset(MGalrovelPromoListener.class, "uiPromoListener");
        // Dropping the config cache undoes any setConfig made by an earlier test, so the config is
        // read again.
        TestHost.reset(ConfigValueHandler.class, "XMLCache");
        // With debug off the SDK uses the /3.0/getad path; only the debug test turns it on.
        GalrovelPromoSDK.getInstance().setDebug(false);
        activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
    }

    private void init() {
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "appKey", "PromoObject");
    }

    /** Waits until Unity got the message the given number of times. */
    private void await(String message, int times) {
        // Counting instead of checking contains lets a test wait for a repeat of a message that is
        // already logged, as the second init with times 2 does.
        TestHost.waitFor(() -> Collections.frequency(TestHost.unity(), "PromoObject." + message) >= times);
    }

    @Test
    public void initPreparesTheInterstitialAndTheIconAd() {
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        // The icon message joins the image URL and the title with &; StandInServer returns this
        // title for any lang other than zh.
        await("onPreparedForIconAD(http://promo.example/img/iw_icon.png&Dungeon Dash)", 1);
    }

    @Test
    public void initFromAnotherActivityReportsToItsNewTarget() {
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        GalrovelPromoPluginActivity other = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
        // Both prepare messages now go to OtherObject, so a second init replaces the callback
        // target instead of keeping the first one.
        GalrovelPromoPluginActivity.GalrovelPromoInit(other, "appKey", "OtherObject");
        TestHost.waitFor(() -> TestHost.unity().containsAll(Arrays.asList("OtherObject.onPreparedForInterstitialAD(success)",
                "OtherObject.onPreparedForIconAD(http://promo.example/img/iw_icon.png&Dungeon Dash)")));
    }

    @Test
    public void aBadSignFailsWithTheServersErrnoAndLeavesNothingToShow() {
        // Only the SDK's copy of the secret changes; StandInServer checks the sign against the
        // config file, so it answers errno 1002, and the SDK passes that code on.
        TestHost.setConfig(activity, "Promo_AppSecret", "not-the-secret");
        init();
        await("onPreparedFail(1002)", 1);
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        // The ad request failed, so nothing is prepared and the show fails with 2001.
        await("onPreparedFail(2001)", 1);
    }

    @Test
    public void aFailedBackgroundImageFailsWith2009() {
        // The background image here is not one StandInServer lists, so it gets a 404 while the ok
        // image loads.
        new InterstitialMediaAD(activity, new PromoCallback("PromoObject")).requestMedia(
                "{\"img\":\"http://promo.example/img/withdrawn.png\",\"ok_img\":\"http://promo.example/img/cp_ok.png\"}");
        await("onPreparedFail(2009)", 1);
    }

    @Test
    public void anImageServerThatStallsFailsTheRequest() throws Exception {
        // Nothing ever accepts or answers on this socket, so only the helper's own time limit can
        // end the request.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch failed = new CountDownLatch(1);
            HttpHelper.createHttpHelper().getContentFromUrl("http://localhost:" + stalled.getLocalPort() + "/cp_bg.png",
                    false, new IHttpHelperListener() {
                        @Override
                        public void onSuccess(byte[] data) {
                        }

                        @Override
                        public void onFail(byte[] data) {
                            failed.countDown();
                        }
                    });
            // The wait does not idle the main looper, so onFail has to arrive within 30 seconds
            // without that.
            assertTrue(failed.await(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void showInterstitialReportsTheExposureOkClicksAndCancelCloses() {
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        // The /show count builds up over every test in the JVM, so the exposure is checked as one
        // more than this baseline.
        int exposures = TestHost.requests("promo.example/show");
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        TestHost.waitFor(() -> TestHost.requests("promo.example/show") == exposures + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Index 1 is the ok image; clicking it reports 0 and dismisses the dialog.
        adButton(dialog, 1).performClick();
        await("onClickedCallback(0)", 1);
        assertFalse(dialog.isShowing());

        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        // Each show opens a new dialog; waiting for one that differs from the first keeps the
        // cancel click off the dismissed one.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        adButton(second, 2).performClick();
        TestHost.waitFor(() -> !second.isShowing());
        // Cancel closes the second dialog without another click callback, so the count stays at
        // one.
        assertEquals(1, Collections.frequency(TestHost.unity(), "PromoObject.onClickedCallback(0)"));
    }

    @Test
    public void closingOrDestroyingTheAdReleasesItsVideoPlayer() throws Exception {
        MediaPlayer closed = TestHost.playingAdVideo(activity);
        adButton(ShadowDialog.getLatestDialog(), 2).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(closed).getState());

        // Clearing the log drops the first prepare message, which playingAdVideo would otherwise
        // find at once, and so it would not wait for the new one.
        ShadowLog.clear();
        MediaPlayer destroyed = TestHost.playingAdVideo(activity);
        Field ad = GalrovelPromoSDKManger.class.getDeclaredField("interstitialMediaAD");
        ad.setAccessible(true);
        ((InterstitialMediaAD) ad.get(null)).destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(destroyed).getState());
    }

    /** The ad's images: 0 the background, 1 ok, 2 cancel. */
    private static android.view.View adButton(Dialog dialog, int index) {
        // Goes through the content view's child 0, then its child 1, then that view's child 0,
        // which holds the images in the order the Javadoc gives.
        ViewGroup father = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup player = (ViewGroup) father.getChildAt(1);
        return ((ViewGroup) player.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void iconClickOpensTheDownloadLink() {
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        await("onClickedCallback(0)", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(DOWNLOAD), intent.getData());
    }

    @Test
    public void clickWithoutALinkOrWithANonHttpLinkFails() {
        // StandInServer gives no download link for zy999, so the ad comes back without one and the
        // click fails with 2003.
        TestHost.setConfig(activity, "ChannelID", "zy999");
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        await("onClickedCallback(2003)", 1);

        TestHost.setConfig(activity, "ChannelID", "gp001");
        init();
        // The log still holds the first init's prepare message, so this init is awaited as its
        // second occurrence.
        await("onPreparedForInterstitialAD(success)", 2);
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        await("onClickedCallback(2004)", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exposeRequestsTheShowlinkOnceTheAdGaveOne() {
        GalrovelPromoPluginActivity.onIconTitlePromoExpose(activity);
        TestHost.waitFor(() -> !ShadowLog.getLogsForTag("GalrovelPromoSDKManger").isEmpty());
        assertEquals("--showlink is null", ShadowLog.getLogsForTag("GalrovelPromoSDKManger").get(0).msg);

        init();
        await("onPreparedForInterstitialAD(success)", 1);
        int exposures = TestHost.requests("promo.example/show");
        GalrovelPromoPluginActivity.onIconTitlePromoExpose(activity);
        TestHost.waitFor(() -> TestHost.requests("promo.example/show") == exposures + 1);
    }

    @Test
    public void promoPauseAndResumeTheMutedAdVideo() {
        MediaPlayer player = TestHost.playingAdVideo(activity);
        // The two channel volumes add up to zero, so the ad's video plays muted.
        assertEquals(0f, shadowOf(player).getLeftVolume() + shadowOf(player).getRightVolume(), 0f);
        GalrovelPromoPluginActivity.onPromoPause();
        assertFalse(player.isPlaying());
        GalrovelPromoPluginActivity.onPromoResume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void debugModeRequestsTheTestPathSignedWithTheDebugSecret() {
        // A baseline count, since production ad requests build up over the JVM's tests.
        int requests = TestHost.requests("promo.example/3.0/getad");
        GalrovelPromoSDK.getInstance().setDebug(true);
        init();
        await("onPreparedForInterstitialAD(success)", 1);
        assertEquals(1, TestHost.requests("promo.example/test/3.0/getad"));
        assertEquals(requests, TestHost.requests("promo.example/3.0/getad"));
    }
}
