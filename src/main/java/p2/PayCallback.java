package p2;

import android.content.Intent;
import android.widget.Toast;

import com.dralario.camerascanner.activity.PaySuccessActivity;
import com.dralario.camerascanner.activity.PaymentActivity;

/**
 * The end of a payment (code 1 Alipay, 2 WeChat): closes the progress dialog and tells why it
 * failed, or, once the server confirms a paid order, opens PaySuccessActivity.
 */
public class PayCallback {
    private final PaymentActivity activity;
    private final int code;

    public PayCallback(PaymentActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    /** The payer says paid: the server's pay page must confirm it. Runs off the UI thread. */
    public void onPaid(String productId, String orderId) {
        if (activity.userSession.confirmPayment(productId, orderId, code == 1 ? "alipay" : "wechat")) {
            activity.runOnUiThread(() -> {
                PaymentActivity.dismissProgress(activity);
                activity.startActivity(new Intent(activity, PaySuccessActivity.class));
            });
        } else {
            onError("未确认到账");
        }
    }

    public void onError(final String message) {
        activity.runOnUiThread(() -> {
            PaymentActivity.dismissProgress(activity);
            Toast.makeText(activity, (code == 1 ? "支付宝" : "微信") + "支付未完成：" + message, Toast.LENGTH_SHORT).show();
        });
    }
}
