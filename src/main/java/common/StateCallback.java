package common;

import com.dralario.camerascanner.activity.AccountActivity;

/**
 * Told when RecognitionService has synced the session: repaints the account page on the UI
 * thread (code 3 after onResume, code 1 after signing out, code 2 after signing in).
 */
public class StateCallback {
    private final AccountActivity activity;
    private final int code;

    public StateCallback(AccountActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    public void onState() {
        activity.runOnUiThread(activity::refreshUi);
    }
}
