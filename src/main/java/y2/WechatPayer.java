package y2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import p2.PayCallback;
import service.RecognitionService;

/**
 * WeChat pay for PaymentActivity: the WeChat API, a worker for the order request, and the
 * receiver for the result WXPayEntryActivity broadcasts.
 */
public class WechatPayer {
    public final Context context;
    public final IWXAPI api;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public PayCallback callback;
    public BroadcastReceiver receiver;
    /** The order WechatTask asked the server for, to be confirmed after WeChat's answer. */
    public String productId;
    public String orderId;

    public WechatPayer(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, RecognitionService.getInstance(context).getWxAppId(), true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // WeChat's own result is not proof of payment: a success is confirmed with the server
                int errCode = intent.getIntExtra("err_code", -1);
                if (callback == null) {
                    return;
                }
                if (errCode == 0) {
                    PayCallback paid = callback;
                    executor.execute(() -> paid.onPaid(productId, orderId));
                } else {
                    callback.onError(errCode == -2 ? "已取消" : "未确认到账");
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter("com.dralario.camerascanner.WECHAT_PAY_RESULT"),
                Context.RECEIVER_NOT_EXPORTED);
    }
}
