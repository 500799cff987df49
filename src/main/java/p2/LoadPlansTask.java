package p2;

import com.dralario.camerascanner.activity.PaymentActivity;

/** Fills PaymentActivity's plan list on the UI thread. */
public class LoadPlansTask implements Runnable {
    private final PaymentActivity activity;
    private final int code;

    public LoadPlansTask(PaymentActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        activity.runOnUiThread(activity::loadPlans);
    }
}
