package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.view.InterstitialMediaAD;
import com.galrovel.promo.plugin.GalrovelPromoPluginActivity;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server, the main looper and what reached Unity.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void startServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; Unity got " + unity());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper's clock on by whole seconds. */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The messages that reached the Unity stand-in, oldest first. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Sets fields of a class (static) or of an object to null, false or 0: the SDKs keep their
     * state there, and one JVM runs the tests of a class.
     */
    public static void reset(Object target, String... names) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            for (String name : names) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                field.set(target instanceof Class ? null : target,
                        fieldType == boolean.class ? Boolean.FALSE : fieldType == long.class ? Long.valueOf(0) : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a value into the settings that ConfigValueHandler read from GalrovelConfig.xml. */
    @SuppressWarnings("unchecked")
    public static void setConfig(android.content.Context context, String key, String value) {
        ConfigValueHandler.getChannel(context);
        try {
            Field cache = ConfigValueHandler.class.getDeclaredField("XMLCache");
            cache.setAccessible(true);
            ((SoftReference<java.util.Map<String, String>>) cache.get(null)).get().put(key, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 18-character ID number with a valid check digit for a birth date (yyyyMMdd). */
    public static String idNumber(String birthDate) {
        String first17 = "110101" + birthDate + "123";
        return first17 + StandInServer.checkDigit(first17);
    }

    /**
     * Inits the promo SDK through the plug-in, shows the interstitial ad with its video and returns
     * the ad's player once it plays.
     */
    public static MediaPlayer playingAdVideo(Activity activity) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "appKey", "PromoObject");
        waitFor(() -> unity().contains("PromoObject.onPreparedForInterstitialAD(success)"));
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        try {
            Field field = InterstitialMediaAD.class.getDeclaredField("player");
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(null);
            waitFor(player::isPlaying);
            return player;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests reached the stand-in at a host/path. */
    public static int requests(String hostPath) {
        int count = 0;
        for (String request : StandInServer.requests()) {
            if (request.equals(hostPath)) {
                count++;
            }
        }
        return count;
    }
}
