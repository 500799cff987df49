/*
 * Handles sign-in callbacks from the WeChat Open SDK. The activity builds an IWXAPI with the app
 * id from RecognitionService and passes each incoming intent to handleIntent, which calls back
 * onResp. An authorisation response becomes an in-app broadcast that carries either the code or an
 * error text, and the activity finishes after any response.
 */
package com.dralario.camerascanner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import service.RecognitionService;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, RecognitionService.getInstance(this).getWxAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled by the reused
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent result = new Intent("com.dralario.camerascanner.WECHAT_LOGIN_RESULT");
            // Restricting the broadcast to this package keeps the code within the app's own
            // receivers.
            result.setPackage(getPackageName());
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                result.putExtra("code", code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result.putExtra("error", "cancel");
            } else {
                // Other errors put the number in the text; for example, errCode −4 gives 授权失败(-4).
                result.putExtra("error", "授权失败(" + resp.errCode + ")");
            }
            sendBroadcast(result);
        }
        // This runs for every response type, so even a non-auth response, which sends nothing,
        // closes the screen.
        finish();
    }
}
