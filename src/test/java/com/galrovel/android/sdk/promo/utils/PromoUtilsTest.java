/*
 * Robolectric tests of BreakpointResumeDownloader against the test host's server and of the values
 * SPUtils stores. The download test writes the first 5000 of 20000 bytes and expects the rest to
 * be appended, with rising progress that ends at 100. It then expects a second call on the
 * finished file to return ERROR_ALREADY_FINISHED.
 */
package com.galrovel.android.sdk.promo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrovel.android.sdk.promo.utils.sp.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestHost;

/** The resumable download and the promo preferences. */
@RunWith(RobolectricTestRunner.class)
public class PromoUtilsTest {
    private static final String GAME = "http://promo.example/download/promo-game.apk";
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadResumesAPartialFileAndAFinishedOneGets416() throws Exception {
        TestHost.startServer();
        // Bytes cycle through 0..250, so a misplaced or repeated chunk fails the byte comparison.
        byte[] game = new byte[20000];
        for (int i = 0; i < game.length; i++) {
            game[i] = (byte) (i % 251);
        }
        File file = new File(folder.getRoot(), "game.apk");
        // Leaves a partial file for the downloader to resume.
        Files.write(file.toPath(), Arrays.copyOf(game, 5000));
        List<Integer> progress = new ArrayList<Integer>();
        assertEquals(BreakpointResumeDownloader.OK, BreakpointResumeDownloader.doBreakpointResumeDownload(
                context, GAME, folder.getRoot().getPath(), "game.apk", progress::add));
        assertArrayEquals(game, Files.readAllBytes(file.toPath()));
        // The first report already exceeds 25 percent, because the 5000 bytes on disk count and
        // 5000 of 20000 is 25.
        assertTrue(progress.get(0) > 25);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // A complete file gets a 416 answer to its range request, which is returned as
        // ERROR_ALREADY_FINISHED.
        assertEquals(BreakpointResumeDownloader.ERROR_ALREADY_FINISHED, BreakpointResumeDownloader
                .doBreakpointResumeDownload(context, GAME, folder.getRoot().getPath(), "game.apk", null));
    }

    @Test
    public void aBadAddressIsANetError() {
        // A non-HTTP scheme counts as a network error.
        assertEquals(BreakpointResumeDownloader.ERROR_NET, BreakpointResumeDownloader.doBreakpointResumeDownload(
                context, "ftp://promo.example/game.apk", folder.getRoot().getPath(), "game.apk", null));
    }

    @Test
    public void preferencesKeepTheirValuesAndDownloadValuesSayNullWhenUnset() {
        assertNull(SPUtils.getUUID(context));
        SPUtils.saveUUID(context, "uuid-1");
        SPUtils.saveDeviceID(context, "device-1");
        // Unset download and adsite values come back as the string "null", while an unset UUID is
        // a real null.
        assertEquals("null", SPUtils.getDownLoad(context, "12"));
        SPUtils.saveDownLoad(context, "12", "download-12");
        SPUtils.saveAdsiteid(context, "12", "adsite-12");
        assertEquals("uuid-1", SPUtils.getUUID(context));
        assertEquals("device-1", SPUtils.getDeviceID(context));
        assertEquals("download-12", SPUtils.getDownLoad(context, "12"));
        assertEquals("adsite-12", SPUtils.getAdsiteid(context, "12"));
        assertEquals("null", SPUtils.getAdsiteid(context, "13"));
    }
}
