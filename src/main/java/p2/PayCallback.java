package p2;

import android.widget.Toast;

import com.dralario.camerascanner.activity.PaymentActivity;

/** The end of a payment (code 1 Alipay, 2 WeChat): closes the progress dialog and tells why it failed. */
public class PayCallback {
    private final PaymentActivity activity;
    private final int code;

    public PayCallback(PaymentActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    public void onError(final String message) {
        activity.runOnUiThread(() -> {
            PaymentActivity.dismissProgress(activity);
            Toast.makeText(activity, (code == 1 ? "支付宝" : "微信") + "支付未完成：" + message, Toast.LENGTH_SHORT).show();
        });
    }
}
