package i1;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment SDK, which no registry serves: it opens no payment and always
 * answers unpaid. PaymentActivity sets the fields by hand.
 */
public class AlipayPayer {
    public Object executor;
    public Handler mainHandler;
    public Activity activity;

    /** Result of paying the given order: always the "not paid" status. */
    public String pay(String productId, String orderId, String sessionToken) {
        return "unpaid";
    }
}
