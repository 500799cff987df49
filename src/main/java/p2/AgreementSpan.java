package p2;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.activity.PaymentActivity;
import com.dralario.camerascanner.activity.WebViewActivity;

/** The membership agreement link under the pay button: opens the agreement page. */
public class AgreementSpan extends ClickableSpan {
    private final int code;
    private final PaymentActivity activity;

    public AgreementSpan(int code, PaymentActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", "会员服务协议");
        intent.putExtra("url", MyApplication.getInstance().hostAddress + "protocol.html");
        activity.startActivity(intent);
    }
}
