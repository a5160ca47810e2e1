/*
 * Drives GalrovelPromoPluginActivity under Robolectric and checks what it logs and what it sends
 * to Unity, which TestHost.unity reads back from the "Unity" log lines. One test checks that
 * pausing and resuming the activity also pauses and resumes the promo ad's video. The other two
 * check that GalrovelPushInit forwards the launch intent's notifier message, if there is one, to
 * the named Unity object, and that later pauses and resumes go to that object too.
 */
package com.galrovel.promo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;


import com.galrovel.android.sdk.notify.GalrovelNotifier;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestHost;

/** The start and the push init. */
@RunWith(RobolectricTestRunner.class)
public class GalrovelPromoPluginActivityTest {

    @Before
    public void setUp() {
        // The callback name is a static field, so it outlives each test in the JVM; nulling it
        // makes every test start with no push target.
        TestHost.reset(GalrovelPromoPluginActivity.class, "unityCallbackName");
    }

    @Test
    public void startsResumedAndItsLifecyclePausesAndResumesTheAdVideo() {
        // Only this test needs the promo server, for the ad that playingAdVideo requests; start
        // returns at once if an earlier test already started it.
        TestHost.startServer();
        ActivityController<GalrovelPromoPluginActivity> controller =
                Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup();
        // setup() runs create, start and resume, so this checks that resume's line is the first
        // one the activity logs under its tag.
        assertEquals("--onResume", ShadowLog.getLogsForTag(GalrovelPromoPluginActivity.TAG).get(0).msg);
        MediaPlayer player = TestHost.playingAdVideo(controller.get());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void pushInitHandsTheNotificationMessageToUnity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalrovelPromoPluginActivity.class)
                .putExtra(GalrovelNotifier.EXTRA_MESSAGE, "daily-reward");
        ActivityController<GalrovelPromoPluginActivity> controller =
                Robolectric.buildActivity(GalrovelPromoPluginActivity.class, intent).setup();
        GalrovelPromoPluginActivity.GalrovelPushInit(controller.get(), "PushObject");
        assertEquals(Collections.singletonList("PushObject.onNotifierCallBack(daily-reward)"), TestHost.unity());
        controller.pause().resume();
        // The pause and the resume now reach PushObject as well, the name that GalrovelPushInit
        // was given.
        assertEquals(Arrays.asList("PushObject.onNotifierCallBack(daily-reward)", "PushObject.onPause()",
                "PushObject.onResume()"), TestHost.unity());
    }

    @Test
    public void pushInitWithoutAMessageSendsNothing() {
        GalrovelPromoPluginActivity activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
        GalrovelPromoPluginActivity.GalrovelPushInit(activity, "PushObject");
        assertTrue(TestHost.unity().isEmpty());
    }
}
