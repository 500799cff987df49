/*
 * Membership purchase screen: loads plans, lets the user pick a plan and a payment method, then
 * starts an Alipay or WeChat payment on a background executor. onCreate wires the views and both
 * payers, then either shows an unavailable message or submits LoadPlansTask to the single-thread
 * worker. showPlans rebuilds the plan rows and picks a default, and selectPlan sets
 * selectedProductId and the button price. startPayment checks the selection, method availability
 * and quota, shows a progress dialog and hands off to a task carrying a PayCallback;
 * dismissProgress is the static hook that closes that dialog. onDestroy cancels the pulse
 * animation, unregisters the WeChat receiver, cancels pendingTask and shuts down the executors.
 */
package com.dralario.camerascanner.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.security.NativeCore;

import g.AnimatorEndListener;

import i1.AlipayPayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import p2.AgreementSpan;
import p2.LoadPlansTask;
import p2.PayCallback;
import p2.Plan;

import service.RecognitionService;

import y2.AlipayTask;
import y2.PendingTask;
import y2.WechatPayer;
import y2.WechatTask;

public class PaymentActivity extends BaseActivity {


    public TextView membershipTitle, membershipSubtitle;
    public LinearLayout planContainer;
    public ProgressBar loadingBar;
    public Button payButton;
    public ImageView wechatRadio, alipayRadio;
    public LinearLayout alipayOption, wechatOption;
    public View methodHint;


    /**
     * Single background thread, so plan-loading tasks submitted here run one at a time off the
     * main thread.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public RecognitionService userSession;
    public AlipayPayer alipayPayer;
    public WechatPayer wechatPayer;
    public PendingTask pendingTask; // 当前挂起的异步任务，销毁时取消

    public AnimatorSet pulseAnimator;
    public int payMethod = 0; // 0=支付宝, 1=微信
    /**
     * Null until selectPlan runs with a valid index; startPayment refuses to continue while it is
     * null.
     */
    public String selectedProductId;
    /**
     * plans and planViews are parallel lists filled in the same order by showPlans, so row i shows
     * plans[i]; selectPlan relies on this.
     */
    public final ArrayList<Plan> plans = new ArrayList<>();
    public final ArrayList<View> planViews = new ArrayList<>();
    /**
     * Read by updateMethodVisibility to hide options and by startPayment to refuse a disabled
     * method.
     */
    public boolean alipayEnabled = true; // 支付宝是否可用
    public boolean wechatEnabled = true;  // 微信是否可用
    /**
     * Replaced in onCreate by the sanitized intent extra and passed to both payment tasks.
     */
    public String purchaseSource = "unknown";

    public ProgressDialog progressDialog;

    /**
     * Static so code holding the activity can close the dialog; it does nothing when the dialog
     * was never created or is already hidden.
     */
    public static void dismissProgress(PaymentActivity a) {
        if (a.progressDialog != null && a.progressDialog.isShowing()) a.progressDialog.dismiss();
    }

    /**
     * The source is sanitized before being stored, and onCreate sanitizes it again when reading.
     */
    public static Intent createIntent(Context context, String source) {
        return new Intent(context, PaymentActivity.class)
                .putExtra("purchase_source", sanitizeSource(source));
    }

    /**
     * Allow-list: anything but one of the eight exact tags, including null, becomes "unknown"; for
     * example "settings" alone maps to "unknown".
     */
    public static String sanitizeSource(String source) {
        if ("settings_member_card_cta".equals(source)
                || "lan_scan_locked_results_cta".equals(source)
                || "lan_scan_quota_dialog_cta".equals(source)
                || "tool_ap_vip_dialog_cta".equals(source)
                || "tool_bluetooth_vip_dialog_cta".equals(source)
                || "image_recognition_quota_dialog_cta".equals(source)
                || "infrared_recognition_quota_dialog_cta".equals(source)
                || "infrared_recognition_quota_hint_cta".equals(source)) {
            return source;
        }
        return "unknown";
    }

    /**
     * Shows only enabled methods, shows the hint only when both are enabled, then selects Alipay
     * if enabled, otherwise WeChat; if neither is enabled, payMethod is left unchanged.
     */
    public final void updateMethodVisibility() {
        alipayOption.setVisibility(alipayEnabled ? View.VISIBLE : View.GONE);
        wechatOption.setVisibility(wechatEnabled ? View.VISIBLE : View.GONE);
        if (methodHint != null) {
            methodHint.setVisibility((alipayEnabled && wechatEnabled) ? View.VISIBLE : View.GONE);
        }
        // 默认选中第一个可用的方式
        if (alipayEnabled) {
            selectPayMethod(0);
        } else if (wechatEnabled) {
            selectPayMethod(1);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        purchaseSource = sanitizeSource(getIntent().getStringExtra("purchase_source"));
        userSession = RecognitionService.getInstance(this);
        AlipayPayer payer = new AlipayPayer();
        // The payer's fields are set by hand: its own single-thread executor, a Handler on the
        // main looper, and this activity.
        payer.executor = Executors.newSingleThreadExecutor();
        payer.mainHandler = new Handler(Looper.getMainLooper());
        payer.activity = this;
        alipayPayer = payer;
        wechatPayer = new WechatPayer(this);

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // 标题
        membershipTitle = findViewById(R.id.tv_membership_title);
        membershipSubtitle = findViewById(R.id.tv_membership_subtitle);

        // 套餐区
        planContainer = findViewById(R.id.plan_container);
        loadingBar = findViewById(R.id.loading_bar);

        // 支付方式
        payButton = findViewById(R.id.btn_pay);
        alipayRadio = findViewById(R.id.rb_alipay);
        wechatRadio = findViewById(R.id.rb_wechat);
        alipayOption = findViewById(R.id.ll_alipay_option);
        wechatOption = findViewById(R.id.ll_wechat_option);
        methodHint = findViewById(R.id.tv_method_hint);

        alipayOption.setOnClickListener(v -> selectPayMethod(0));
        wechatOption.setOnClickListener(v -> selectPayMethod(1));
        payButton.setOnClickListener(v -> startPayment());

        // 协议链接
        TextView agreementText = findViewById(R.id.tv_agreement);
        SpannableString agreement = new SpannableString("点击支付即表示您已阅读并同意《会员服务协议》");
        // The string has 22 characters, so the span from 14 to 22 covers the bracketed agreement
        // title through to the end and makes it clickable.
        agreement.setSpan(new AgreementSpan(0, this), 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(agreement);
        // LinkMovementMethod is needed for taps on the span to reach it; highlight color 0 removes
        // the tap highlight.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(0);

        // 支付按钮脉冲动画
        pulseAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(payButton, "scaleX", 1f, 1.03f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(payButton, "scaleY", 1f, 1.03f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(payButton, "alpha", 1f, 0.85f, 1f);
        pulseAnimator.playTogether(scaleX, scaleY, alpha);
        // One pass of the set lasts 2000 ms, with each property going from 1 to its peak and back;
        // AnimatorEndListener is attached to the set's lifecycle events.
        pulseAnimator.setDuration(2000);
        pulseAnimator.addListener(new AnimatorEndListener(6, this));
        pulseAnimator.start();

        // 更新会员文案
        updateMemberText();

        // 支付功能是否不可用
        if (userSession.paymentUnavailable) {
            planContainer.setVisibility(View.GONE);
            alipayOption.setVisibility(View.GONE);
            wechatOption.setVisibility(View.GONE);
            if (methodHint != null) methodHint.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            TextView msg = new TextView(this);
            msg.setText("支付异常：无法购买");
            msg.setTextColor(0xFF999999);
            msg.setTextSize(15);
            msg.setGravity(Gravity.CENTER);
            msg.setPadding(0, 120, 0, 0);
            // 替换 planContainer 位置显示错误信息
            planContainer.setVisibility(View.GONE);
            ((ViewGroup) planContainer.getParent()).addView(msg,
                    ((ViewGroup) planContainer.getParent()).indexOfChild(planContainer));
        } else {
            // 加载套餐
            loadingBar.setVisibility(View.VISIBLE);
            planContainer.removeAllViews();
            worker.execute(new LoadPlansTask(this, 0));
        }
    }


    /** 启动支付流程（校验参数 → 额度检查 → 调用支付宝/微信支付） */
    public final void startPayment() {
        // Checks run in order (plan chosen, method enabled, quota) and each failure returns before
        // any dialog or payment task starts.
        if (selectedProductId == null) {
            Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payMethod == 0 && !alipayEnabled) {
            Toast.makeText(this, "支付宝支付暂未开通", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payMethod == 1 && !wechatEnabled) {
            Toast.makeText(this, "微信支付暂未开通", Toast.LENGTH_SHORT).show();
            return;
        }

        // 额度不足 → 弹窗提示
        if (userSession.quotaLimited && !userSession.hasQuota()) {
            Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
            dialog.setContentView(R.layout.dialog_quota_exhausted);
            dialog.setCancelable(true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Recharge closes the dialog and also finishes this screen; cancel only closes the
            // dialog.
            dialog.findViewById(R.id.btn_quota_recharge).setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
            dialog.findViewById(R.id.btn_quota_cancel).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
            return;
        }

        // The order id handed to either task is the session's userId as text.
        String orderId = String.valueOf(userSession.userId);

        // 显示支付进度对话框
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("支付处理中...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        if (payMethod == 0) {
            // Alipay runs on alipayPayer's own executor, not on worker, with a PayCallback built
            // with 1.
            String sessionToken = userSession.getSessionToken();
            ((ExecutorService) alipayPayer.executor).execute(new AlipayTask(alipayPayer, selectedProductId, orderId,
                    sessionToken, purchaseSource, new PayCallback(this, 1)));
        } else {
            String sessionToken = userSession.getSessionToken();
            // The callback is stored on wechatPayer before the install check, so it is in place
            // for both paths; without WeChat installed, onError is called at once and no task is
            // started.
            PayCallback callback = wechatPayer.callback = new PayCallback(this, 2);
            if (!wechatPayer.api.isWXAppInstalled()) {
                callback.onError("请先安装微信");
            } else {
                wechatPayer.executor.execute(new WechatTask(wechatPayer, selectedProductId, orderId,
                        sessionToken, purchaseSource));
            }
        }
    }

    public final void updateMemberText() {
        if (NativeCore.isMemberVip()) {
            membershipTitle.setText("尊享会员");
            // For example remainingDays 30 shows "剩余30天 · 无限探测".
            membershipSubtitle.setText("剩余" + userSession.remainingDays + "天 · 无限探测");
        } else {
            membershipTitle.setText("开通尊享会员");
            membershipSubtitle.setText("无限探测 · 专属特权");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // 注销微信支付 BroadcastReceiver
        if (wechatPayer != null && wechatPayer.receiver != null) {
            // unregisterReceiver throws if the receiver is not registered; any exception is
            // swallowed and the field is cleared either way, so a second pass skips this block.
            try { wechatPayer.context.unregisterReceiver(wechatPayer.receiver); } catch (Exception ignored) {}
            wechatPayer.receiver = null;
        }

        if (pendingTask != null) pendingTask.cancel();
        // the three payment threads end once their queued tasks are done
        worker.shutdown();
        if (alipayPayer != null) ((ExecutorService) alipayPayer.executor).shutdown();
        if (wechatPayer != null) wechatPayer.executor.shutdown();
    }

    /** 选择支付方式（0=支付宝 / 1=微信） */
    public final void selectPayMethod(int method) {
        // Any value other than 0 is treated as WeChat; the chosen radio gets the green image, the
        // other ic_radio_checked, and both stay fully opaque.
        payMethod = method;
        if (method == 0) {
            alipayRadio.setImageResource(R.mipmap.radio_selected_green);
            alipayRadio.setAlpha(1f);
            wechatRadio.setImageResource(R.mipmap.ic_radio_checked);
            wechatRadio.setAlpha(1f);
        } else {
            wechatRadio.setImageResource(R.mipmap.radio_selected_green);
            wechatRadio.setAlpha(1f);
            alipayRadio.setImageResource(R.mipmap.ic_radio_checked);
            alipayRadio.setAlpha(1f);
        }
    }

    public final void selectPlan(int index) {
        // An out-of-range index, including the -1 that showPlans passes for an empty list, leaves
        // the selection and button text unchanged.
        if (index < 0 || index >= plans.size()) return;
        selectedProductId = plans.get(index).id;

        // Every row is restyled, so exactly one row shows the selected dot and gold text after the
        // call.
        for (int i = 0; i < planViews.size(); i++) {
            View pv = planViews.get(i);
            View dot = pv.findViewById(R.id.view_dot);
            TextView price = pv.findViewById(R.id.tv_price);
            TextView title = pv.findViewById(R.id.tv_plan_title);
            TextView watermark = pv.findViewById(R.id.tv_plan_watermark);

            if (i == index) {
                dot.setBackgroundResource(R.drawable.bg_dot_selected);
                price.setTextColor(0xFFC49428);
                title.setTextColor(0xFFC49428);
                // Alpha 0x10 keeps the selected watermark a faint gold, while other rows use an
                // even lighter black at 0x06.
                watermark.setTextColor(0x10C49428);
            } else {
                dot.setBackgroundResource(R.drawable.bg_dot_empty);
                price.setTextColor(0xFF999999);
                title.setTextColor(0xFF1A1A1A);
                watermark.setTextColor(0x06000000);
            }
        }

        // 更新按钮金额
        Plan p = plans.get(index);
        // For example selecting the quarterly plan shows "立即支付 ¥25.00".
        payButton.setText("立即支付 ¥" + p.price);
    }

    public final void loadPlans() {
        ArrayList<Plan> plans = new ArrayList<>();
        // Four fixed plans are built in place, with ids, titles, price, optional original price
        // and optional badge, and then handed to showPlans.
        plans.add(new Plan("vip_month", "VIP月卡", "无限探测", "9.90", "15.00", null));
        plans.add(new Plan("vip_quarter", "VIP季卡", "无限探测", "25.00", "45.00", "推荐"));
        plans.add(new Plan("vip_year", "VIP年卡", "无限探测", "68.00", "120.00", "超值"));
        plans.add(new Plan("remove_ads", "永久去广告", "一次购买永久有效", "18.00", null, null));
        showPlans(plans);
    }

    /**
     * Clears both lists and all rows first, so calling it again replaces the rows instead of
     * adding duplicates.
     */
    public final void showPlans(List<Plan> plans) {
        loadingBar.setVisibility(View.GONE);
        this.plans.clear();
        this.plans.addAll(plans);
        planViews.clear();
        planContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < plans.size(); i++) {
            Plan plan = plans.get(i);
            View itemView = inflater.inflate(R.layout.item_plan, planContainer, false);

            TextView tvTitle = itemView.findViewById(R.id.tv_plan_title);
            TextView tvSubtitle = itemView.findViewById(R.id.tv_plan_subtitle);
            TextView tvPrice = itemView.findViewById(R.id.tv_price);
            TextView tvOriginal = itemView.findViewById(R.id.tv_original_price);
            TextView tvBadge = itemView.findViewById(R.id.tv_plan_badge);

            tvTitle.setText(plan.title);
            tvSubtitle.setText(plan.subtitle);
            tvPrice.setText("¥" + plan.price);

            // Original price and badge show only when non-null, not the literal text "null", and
            // not empty; for example remove_ads has no original price, so it gets no
            // strikethrough.
            if (plan.originalPrice != null && !"null".equals(plan.originalPrice) && !plan.originalPrice.isEmpty()) {
                tvOriginal.setText("¥" + plan.originalPrice);
                tvOriginal.setPaintFlags(tvOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginal.setVisibility(View.VISIBLE);
            }
            if (plan.badge != null && !"null".equals(plan.badge) && !plan.badge.isEmpty()) {
                tvBadge.setText(plan.badge);
                tvBadge.setVisibility(View.VISIBLE);
            }

            // The loop index is copied into a final local so each row's lambda selects its own
            // plan.
            final int index = i;
            itemView.setOnClickListener(v -> selectPlan(index));

            planContainer.addView(itemView);
            planViews.add(itemView);
        }


        // The default is the first plan with id vip_quarter, otherwise index 0; with the list from
        // loadPlans this is index 1.
        int defaultIndex = 0;
        for (int i = 0; i < plans.size(); i++) {
            if ("vip_quarter".equals(plans.get(i).id)) {
                defaultIndex = i;
                break;
            }
        }
        // An empty list passes -1, which selectPlan ignores, so selectedProductId keeps its
        // previous value.
        selectPlan(plans.isEmpty() ? -1 : defaultIndex);
    }

}
