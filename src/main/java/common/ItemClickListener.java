package common;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dralario.camerascanner.activity.AboutActivity;
import com.dralario.camerascanner.activity.AccountActivity;
import com.dralario.camerascanner.activity.CheckGuideActivity;
import com.dralario.camerascanner.activity.PaymentActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The account page's rows: 0 back, 1 membership purchase, 2 sign out or sign in with WeChat,
 * 3 settings (about page), 4 help (check guide).
 */
public class ItemClickListener implements View.OnClickListener {
    private final AccountActivity activity;
    private final int code;

    public ItemClickListener(AccountActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.startActivity(PaymentActivity.createIntent(activity, "settings_member_card_cta"));
                break;
            case 2:
                if (activity.userSession.isLoggedIn()) {
                    AccountActivity.resetAccount(activity);
                    break;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.userSession.getWxAppId(), true);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    break;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "camerascanner_login";
                api.sendReq(req);
                break;
            case 3:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case 4:
                activity.startActivity(new Intent(activity, CheckGuideActivity.class));
                break;
        }
    }
}
