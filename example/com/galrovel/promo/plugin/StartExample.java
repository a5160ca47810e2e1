package com.galrovel.promo.plugin;

import android.content.Intent;

import com.android.antiaddiction.system.AntiAddictionSystemSDK;
import com.galrovel.android.sdk.notify.GalrovelNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.RecordingCallback;
import testsupport.TestHost;

/**
 * The start, run by mvn -B -Pexample test: the host's part and no more. Android (Robolectric)
 * launches the game's activity as a tapped notification opens it, the stand-in server answers for
 * the servers, and the calls that the game's Unity scripts make follow. Every line that reaches
 * Unity (tag Unity) and the anti-addiction callback (tag AntiAddictionCallback) is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        TestHost.startServer();
        // Robolectric's media player plays no file: it is told how long the ad's video is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), GalrovelPromoPluginActivity.class)
                .putExtra(GalrovelNotifier.EXTRA_MESSAGE, "每日奖励已送达");
        GalrovelPromoPluginActivity activity =
                Robolectric.buildActivity(GalrovelPromoPluginActivity.class, notification).setup().get();

        GalrovelPromoPluginActivity.GalrovelPushInit(activity, "GameManager");
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "appKey", "GameManager");
        TestHost.waitFor(() -> TestHost.unity().contains("GameManager.onPreparedForInterstitialAD(success)"));
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GalrovelPromoPluginActivity.onIconTitlePromoExpose(activity);
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        TestHost.waitFor(() -> TestHost.unity().contains("GameManager.onClickedCallback(0)"));

        RecordingCallback callback = new RecordingCallback();
        AntiAddictionSystemSDK.init(activity, callback);
        TestHost.waitFor(() -> !callback.events.isEmpty());
        AntiAddictionSystemSDK.showRealNameDialog(activity);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(
                com.android.antiaddiction.system.R.id.antiaddiction_real_name_idcard) != null);
        System.out.println("Unity got: " + TestHost.unity());
        System.out.println("The anti-addiction callback got: " + callback.events);
        System.out.println("The real-name dialog is showing.");
    }
}
