package y2;

import i1.AlipayPayer;
import p2.PayCallback;

/**
 * Pays a plan with Alipay on the payer's executor; "paid" goes to the server for confirmation,
 * anything else ends in the callback's error.
 */
public class AlipayTask implements Runnable {
    private final AlipayPayer payer;
    private final String productId;
    private final String orderId;
    private final String sessionToken;
    private final String source;
    private final PayCallback callback;

    public AlipayTask(AlipayPayer payer, String productId, String orderId, String sessionToken, String source,
                      PayCallback callback) {
        this.payer = payer;
        this.productId = productId;
        this.orderId = orderId;
        this.sessionToken = sessionToken;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = payer.pay(productId, orderId, sessionToken);
        if ("paid".equals(result)) {
            callback.onPaid(productId, orderId);
        } else {
            payer.mainHandler.post(() -> callback.onError("未支付"));
        }
    }
}
