package y2;

import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

import service.RecognitionService;

/**
 * Asks the server for a WeChat pay order, keeps it on the payer and hands it to WeChat as a PayReq;
 * WeChat's own result reaches WechatPayer. An answer without an order, a network failure or a
 * request WeChat refuses ends in the callback's error.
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
                if (data != null && data.has("prepayid")) {
                    PayReq order = new PayReq();
                    order.appId = RecognitionService.getInstance(payer.context).getWxAppId();
                    order.partnerId = data.getString("partnerid");
                    order.prepayId = data.getString("prepayid");
                    order.packageValue = data.getString("package");
                    order.nonceStr = data.getString("noncestr");
                    order.timeStamp = data.getString("timestamp");
                    order.sign = data.getString("sign");
                    if (payer.api.sendReq(order)) {
                        return;
                    }
                    message = "无法打开微信支付";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        payer.callback.onError(message);
    }
}
