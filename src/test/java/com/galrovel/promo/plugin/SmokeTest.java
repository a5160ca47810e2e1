package com.galrovel.promo.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void promo() {
        TestHost.startServer();
        GalrovelPromoPluginActivity activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class).setup().get();
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "key", "PromoObject");
        TestHost.waitFor(() -> TestHost.unity().size() >= 2);
        System.out.println(TestHost.unity());
        System.out.println(standin.StandInServer.requests());
    }
}
