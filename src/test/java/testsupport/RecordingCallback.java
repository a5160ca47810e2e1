/*
 * Records each anti-addiction callback and Lenovo user-id callback as a string, with its argument
 * in parentheses where there is one. Each call is also logged under the tag AntiAddictionCallback,
 * and tests query the list through has.
 */
package testsupport;

import android.util.Log;

import com.android.antiaddiction.callback.AntiAddictionCallback;
import com.android.antiaddiction.callback.LenovoUserIdCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's callbacks of the anti-addiction SDK: each call is kept and logged. */
public class RecordingCallback implements AntiAddictionCallback, LenovoUserIdCallback {
    /**
     * A copy-on-write list lets a test iterate over the events while a callback adds one from
     * another thread.
     */
    public final List<String> events = new CopyOnWriteArrayList<String>();

    private void record(String event) {
        events.add(event);
        Log.i("AntiAddictionCallback", event);
    }

    public boolean has(String event) {
        for (String e : events) {
            // Matching by prefix lets has("onSuccess") find "onSuccess(id)" whatever the id is.
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCurrentUserCanPay() {
        record("onCurrentUserCanPay");
    }

    @Override
    public void onTouristsModeLoginSuccess(String userCode) {
        record("onTouristsModeLoginSuccess(" + userCode + ")");
    }

    @Override
    public void onTouristsModeLoginFailed() {
        record("onTouristsModeLoginFailed");
    }

    @Override
    public void onClickExitGameButton() {
        record("onClickExitGameButton");
    }

    @Override
    public void onClickTempLeaveButton() {
        record("onClickTempLeaveButton");
    }

    @Override
    public void realNameAuthenticateSuccess() {
        record("realNameAuthenticateSuccess");
    }

    @Override
    public void realNameAuthenticateFailed() {
        record("realNameAuthenticateFailed");
    }

    @Override
    public void onSuccess(String userId) {
        record("onSuccess(" + userId + ")");
    }

    @Override
    public void onFailed() {
        record("onFailed");
    }
}
