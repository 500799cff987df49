/*
 * Handles WeChat payment callbacks with the same setup as the sign-in entry: each intent goes to
 * the SDK's handleIntent. A pay response is forwarded as an in-app broadcast holding the raw
 * errCode, and the activity finishes after any response.
 */
package com.dralario.camerascanner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import service.RecognitionService;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // Updating the stored intent first keeps getIntent consistent with the payment result now
        // being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
        // not used
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("com.dralario.camerascanner.WECHAT_PAY_RESULT");
            result.setPackage(getPackageName());
            // The errCode is passed on unchanged, so receivers must tell success, cancel and
            // failure apart themselves.
            result.putExtra("err_code", resp.errCode);
            sendBroadcast(result);
        }
        // Non-pay responses send no broadcast but still close the screen.
        finish();
    }
}
