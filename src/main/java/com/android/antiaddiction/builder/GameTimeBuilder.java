/*
 * Runs two repeating tasks through a main-looper Handler on one process-wide instance. The first
 * task runs every second: it adds to the static play-time counter, and for an unverified user with
 * no time left it opens the forced real-name dialog once. The second runs every minute and reports
 * the seconds played since the last successful report. Each start method stores the activity and
 * callback that both tasks use, and starts its task at most once. onPause and onResume stop and
 * restart only the counting task.
 */
package com.android.antiaddiction.builder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.antiaddiction.callback.AntiAddictionCallback;
import com.android.antiaddiction.dialog.IdCardDialogBuilder;
import com.android.antiaddiction.system.AntiAddictionSystemSDK;
import com.android.antiaddiction.utils.LogDebug;
import com.android.antiaddiction.utils.PackageInfoGetter;
import com.android.antiaddiction.utils.SPValueHandler;
import com.android.antiaddiction.utils.request.RequestUtils;
import com.android.antiaddiction.utils.request.listener.RequestListener;
import com.galrovel.android.sdk.promo.utils.ConfigValueHandler;
import com.galrovel.android.sdk.promo.utils.ParamsMapBuilder;

/**
 * Counts whole seconds of play on the main looper and reports them to the anti-addiction server.
 */
public class GameTimeBuilder {
    private static final String TAG = "GameTimeBuilder";
    private static final long COUNT_INTERVAL_MILLIS = 1000;
    private static final long REPORT_INTERVAL_MILLIS = 60 * 1000;

    /** Seconds of play counted so far, the unit of remain_time_length. */
    public static long gameRunTime = 0;
    /** Set while the forced real-name dialog for a tourist whose time ran out is due or showing. */
    public static boolean hasCallbackTimeLeftWithTouristsMode = false;
    /** Set when the user leaves the game from the forced real-name dialog. */
    public static boolean isGameExit = false;

    /**
     * Both tasks and the request answers, which RequestUtils delivers on the UI thread, run on the
     * main thread, so the counters here are touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private AntiAddictionCallback callback;
    private boolean isCounting = false;
    private boolean isReporting = false;
    private long reportedRunTime = 0;

    // 懒加载
    private static class LazyHolder {
        private static final GameTimeBuilder INSTANCE = new GameTimeBuilder();
    }

    public static GameTimeBuilder getInstance() {
        return LazyHolder.INSTANCE;
    }

    private final Runnable countTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself before working, so it keeps firing once a second until
            // onPause removes it.
            handler.postDelayed(this, COUNT_INTERVAL_MILLIS);
            gameRunTime++;
            // The tourist-mode flag is set before the dialog opens, so a user whose time is used
            // up sees the dialog once and not on every later tick; isGameExit stops it after the
            // user has left.
            if (!hasCallbackTimeLeftWithTouristsMode && !isGameExit
                    && TextUtils.equals(SPValueHandler.getVerifyStatus(activity), "0")
                    && AntiAddictionSystemSDK.leftTimeOfCurrentUser(activity) <= 0) {
                hasCallbackTimeLeftWithTouristsMode = true;
                IdCardDialogBuilder.showIdCardDialog(activity, false, callback);
            }
        }
    };

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, REPORT_INTERVAL_MILLIS);
            reportGameData();
        }
    };

    public void startCountGameRunTime(Activity activity, AntiAddictionCallback callback) {
        // The activity and callback are replaced even when counting is already running, so later
        // ticks use the latest pair.
        this.activity = activity;
        this.callback = callback;
        if (!isCounting) {
            isCounting = true;
            onResume();
        }
    }

    public void startReportGameData(Activity activity, AntiAddictionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        if (!isReporting) {
            isReporting = true;
            // The first report is sent one minute after this call, not at once.
            handler.postDelayed(reportTask, REPORT_INTERVAL_MILLIS);
        }
    }

    public void onPause() {
        handler.removeCallbacks(countTask);
    }

    public void onResume() {
        if (isCounting) {
            // Removing before posting means a resume without a pause cannot queue a second copy,
            // which would count two seconds per real second. Before startCountGameRunTime has run,
            // isCounting is false and nothing is posted.
            handler.removeCallbacks(countTask);
            handler.postDelayed(countTask, COUNT_INTERVAL_MILLIS);
        }
    }

    /**
     * Sends the seconds played since the last report, with the stored user code.
     */
    private void reportGameData() {
        final String userCode = SPValueHandler.getUserCode(activity);
        // For example, with gameRunTime 130 and reportedRunTime 60, playTime is 70.
        final long playTime = gameRunTime - reportedRunTime;
        // With no stored user code, or nothing new played, nothing is sent and the seconds carry
        // over to a later report.
        if (userCode == null || playTime <= 0) {
            return;
        }
        String url = "https://anti-addiction.example/reportGameData.php";
        // The order of the keys matters, because RequestUtils signs the pairs in array order.
        // values must line up with keys index by index.
        String[] keys = {"channel", "gameId", "packageName", "play_time", "systemType", "time", "user_code", "version"};
        String[] values = {ConfigValueHandler.getChannel(activity), ConfigValueHandler.getGameID(activity), activity.getPackageName(), String.valueOf(playTime), "android", String.valueOf(System.currentTimeMillis()), userCode, PackageInfoGetter.getAppVersionName(activity)};
        RequestUtils.request(activity, url, keys, values, ParamsMapBuilder.buildParams(keys, values), new RequestListener() {
            @Override
            public void onSuccess(String response) {
                LogDebug.d(TAG, "reportGameData onSuccess: " + response);
                // The counter advances only on success, and only by the playTime captured at send
                // time. Seconds from a failed report, or counted while the request was in flight,
                // go into the next report.
                reportedRunTime += playTime;
            }

            @Override
            public void onFail(int code, String errorMsg) {
                LogDebug.d(TAG, "reportGameData onFail: " + code + " " + errorMsg);
            }
        });
    }
}
