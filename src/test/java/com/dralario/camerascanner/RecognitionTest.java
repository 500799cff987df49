package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dralario.camerascanner.activity.AccountActivity;
import com.dralario.camerascanner.activity.ImageScanActivity;
import com.dralario.camerascanner.activity.PaySuccessActivity;
import com.dralario.camerascanner.activity.PaymentActivity;
import com.dralario.camerascanner.wxapi.WXEntryActivity;
import com.dralario.camerascanner.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import i1.AlipayPayer;
import service.RecognitionService;
import stubserver.StubServer;
import y2.WechatPayer;

/** Photo recognition, account and purchase against the stub server (free quota 3 a day). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    /** Set by a test: the stub's pay page confirms orders. */
    private boolean paying;

    @Before
    public void setUp() throws Exception {
        // each test is a fresh install: the session singleton of an earlier test is dropped
        Field instance = RecognitionService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new StubServer(new File("stubs/data"), folder.newFolder("store")) {
            @Override
            protected boolean paid(JsonObject request) {
                return paying;
            }
        };
        server.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 30, 40));
        for (int[] spot : new int[][]{{10, 10}, {11, 10}, {50, 30}}) {
            bitmap.setPixel(spot[0], spot[1], Color.WHITE);
        }
        File file = folder.newFile("room.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void recognize(ImageScanActivity scan, String used) throws InterruptedException {
        scan.recognizeButton.performClick();
        waitFor("the stub's answer", () -> !scan.recognizing && scan.statusText.getText().toString().endsWith(used));
    }

    @Test
    public void imageScanShowsStubResultCountsQuotaAndBlocksWhenUsedUp() throws Exception {
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        waitFor("the quota", () -> scan.quotaLoaded);
        assertEquals("免费用户每日3次，VIP用户每日20次，已使用0次", scan.statusText.getText().toString());

        scan.emptyView.performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        assertTrue(scan.recognizeButton.isEnabled());

        recognize(scan, "已使用1次");
        assertTrue(scan.resultView.getText().toString(), scan.resultView.getText().toString().startsWith("发现2处疑似镜头反光点"));
        recognize(scan, "已使用2次");
        recognize(scan, "已使用3次");
        assertEquals(0, scan.remainCount);

        // the used-up quota blocks the next scan and offers VIP instead
        scan.recognizeButton.performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("联网识别需调用第三方识别服务，运营成本较高，免费用户每日最多3次，明日零时重置。",
                ((TextView) upgrade.findViewById(R.id.upgrade_text)).getText().toString());
        assertTrue(!scan.recognizing);

        // the VIP offer leads a free user with no uses left to payment (which ends unpaid)
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, PaymentActivity.createIntent(scan,
                "image_recognition_quota_dialog_cta")).setup().get();
        waitFor("the plans", () -> payment.planContainer.getChildCount() == 4);
        payment.payButton.performClick();
        waitFor("Alipay's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("支付宝支付未完成：未支付", ShadowToast.getTextOfLatestToast());

        // the page shows the session's last count at once and the server's after its own sync
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor("the day's count", () -> text(account, R.id.usage_text).equals("0次"));
        assertEquals("普通用户", text(account, R.id.membership_type));
        assertEquals("用户", text(account, R.id.nickname_text));

        // signing out keeps the install's quota
        AccountActivity.resetAccount(account);
        account.refreshUi();
        waitFor("the new session", () -> text(account, R.id.sync_status).equals("已同步"));
        assertEquals("0次", text(account, R.id.usage_text));
    }

    private static void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountShowsTodaysFreeQuotaAndSignInNeedsWechat() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor("the session", () -> text(account, R.id.sync_status).equals("已同步"));
        assertEquals("3次", text(account, R.id.usage_text));
        assertEquals("微信登录", text(account, R.id.login_button));
        account.findViewById(R.id.relogin_button).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat's part is played by its answer to WXEntryActivity
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("微信登录", text(account, R.id.login_button));
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("授权失败(-4)", ShadowToast.getTextOfLatestToast());
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        waitFor("the sign-in", () -> text(account, R.id.login_button).equals("退出登录"));
        assertTrue(text(account, R.id.nickname_text), text(account, R.id.nickname_text).startsWith("微信用户"));
        assertEquals("普通用户", text(account, R.id.membership_type));

        account.findViewById(R.id.relogin_button).performClick();
        waitFor("the sign-out", () -> text(account, R.id.login_button).equals("微信登录")
                && text(account, R.id.sync_status).equals("已同步"));
        assertEquals("用户", text(account, R.id.nickname_text));
    }

    @Test
    public void paymentListsPlansAndEveryPurchaseEndsUnpaid() throws Exception {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "settings_member_card_cta"))
                .setup().get();
        waitFor("the plans", () -> payment.planContainer.getChildCount() == 4);
        assertEquals("开通尊享会员", payment.membershipTitle.getText().toString());
        assertEquals("立即支付 ¥25.00", payment.payButton.getText().toString());

        payment.payButton.performClick();
        waitFor("Alipay's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("支付宝支付未完成：未支付", ShadowToast.getTextOfLatestToast());
        assertTrue(!payment.progressDialog.isShowing());

        payment.wechatOption.performClick();
        payment.payButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信支付未完成：请先安装微信", ShadowToast.getTextOfLatestToast());

        // paid by the payer and confirmed by the server's pay page: the success page opens
        paying = true;
        AlipayPayer paid = new AlipayPayer() {
            @Override
            public String pay(String productId, String orderId, String sessionToken) {
                return "paid";
            }
        };
        paid.executor = payment.alipayPayer.executor;
        paid.mainHandler = payment.alipayPayer.mainHandler;
        payment.alipayPayer = paid;
        payment.alipayOption.performClick();
        payment.payButton.performClick();
        waitFor("the success page", () -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        // WeChat's part: installed, it keeps the order sent and answers WXPayEntryActivity
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : true);
        Field api = WechatPayer.class.getField("api");
        api.setAccessible(true);
        api.set(payment.wechatPayer, wechat);
        payment.wechatOption.performClick();
        payment.payButton.performClick();
        waitFor("the order sent to WeChat", () -> !sent.isEmpty());
        JsonObject orders = JsonParser.parseString(new String(Files.readAllBytes(new File(folder.getRoot(), "store/store.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("orders");
        String prepayId = ((PayReq) sent.get(0)).prepayId;
        assertEquals(String.valueOf(payment.userSession.userId), orders.getAsJsonObject(prepayId).get("order_id").getAsString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.progressDialog.isShowing());
        PayResp paidResp = new PayResp();
        paidResp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paidResp);
        waitFor("the success page", () -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }
}
