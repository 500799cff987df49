package y2;

import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.httphelper.HttpClientHelper;

import org.json.JSONObject;

/**
 * Asks the server for a WeChat pay order and keeps it on the payer; this version opens no WeChat
 * payment from the answer, so the answer ends in the error. WeChat's own result reaches WechatPayer.
 */
public class WechatTask implements Runnable {
    private final WechatPayer payer;
    private final String productId;
    private final String orderId;
    private final String sessionToken;
    private final String source;

    public WechatTask(WechatPayer payer, String productId, String orderId, String sessionToken, String source) {
        this.payer = payer;
        this.productId = productId;
        this.orderId = orderId;
        this.sessionToken = sessionToken;
        this.source = source;
    }

    @Override
    public void run() {
        String message = "网络异常";
        payer.productId = productId;
        payer.orderId = orderId;
        try {
            JSONObject request = new JSONObject().put("token", sessionToken).put("product_id", productId)
                    .put("order_id", orderId).put("source", source).put("method", "wechat");
            String answer = HttpClientHelper.submitPosJson(MyApplication.getInstance().hostAddress + "pay.php", request.toString());
            if (answer != null) {
                JSONObject json = new JSONObject(answer);
                JSONObject data = json.optJSONObject("data");
                message = data != null ? data.optString("msg", "未支付") : json.optString("msg", "未支付");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        payer.callback.onError(message);
    }
}
