/*
 * Lets the user load a photo, shows it, and runs an online recognition on a copy of it in a
 * background thread, while showing a daily usage quota. onCreate binds the views and attaches a
 * ScanClickListener to each of five controls. It then asks RecognitionService for the quota
 * through a QuotaCallback and shows a guide dialog until a preference flag is set. Picked or
 * captured images return through onActivityResult into loadImage, which replaces sourceBitmap and
 * enables recognition. startRecognition disables the buttons, and updateRecognizeButton restores
 * them. The activity owns sourceBitmap and previewBitmap and recycles each when it is replaced and
 * in onDestroy.
 */
package com.dralario.camerascanner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;

import callback.ActionHandler;

import java.io.InputStream;

import org.json.JSONObject;

import p2.DialogButtonListener;
import p2.DialogDismissListener;
import p2.QuotaCallback;
import p2.RecognitionRunnable;
import p2.ScanClickListener;

import com.dralario.camerascanner.report.ErrorReporter;

import service.RecognitionService;

public class ImageScanActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    public ImageView sourceView;
    public ImageView previewView;
    public View emptyView;
    public ImageButton cameraButton;
    public LinearLayout hintLayout;
    public TextView tipText1;
    public TextView resultView;
    public TextView tipText2;
    public TextView statusText;
    public Button recognizeButton;

    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;
    public Uri pendingUri;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public RecognitionService scanService;
    public boolean recognizing = false;
    /**
     * Blocks overlapping quota requests. Only showError clears it, so after applyQuota has run,
     * later fetchQuota calls return at once.
     */
    public boolean requestingQuota = false;
    public boolean quotaLoaded = false;
    public boolean isVip = false;
    public int dailyLimit = 0;
    /**
     * Starts at -1. applyQuota always stores a value of at least 0, so -1 means no quota has been
     * applied yet.
     */
    public int remainCount = -1;
    public int usedCount = 0;
    public int freeLimit = 0;
    public int vipLimit = 0;
    public String providerName = "第三方识别服务";

    /**
     * These request codes are matched in onActivityResult: 3001 reads the image URI from the
     * result intent, while 3002 reads pendingUri.
     */
    public static final int REQ_PICK_IMAGE = 3001;
    public static final int REQ_CAPTURE_IMAGE = 3002;

    public final ActionHandler actionHandler = new ActionHandler(5, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scan);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.page_bg));

        // The same preferences hold the image_scan_guide_shown flag checked at the end of
        // onCreate.
        prefs = getSharedPreferences("my_config", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        scanService = RecognitionService.getInstance(this);

        sourceView = findViewById(R.id.source_view);
        previewView = findViewById(R.id.preview_view);
        emptyView = findViewById(R.id.empty_view);
        cameraButton = findViewById(R.id.btn_camera);
        hintLayout = findViewById(R.id.hint_layout);
        tipText1 = findViewById(R.id.tip_text_1);
        resultView = findViewById(R.id.result_view);
        // Lets a long recognition result scroll inside its own TextView.
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipText2 = findViewById(R.id.tip_text_2);
        statusText = findViewById(R.id.status_text);
        recognizeButton = findViewById(R.id.btn_recognize);

        // Each listener gets this activity and a distinct integer code, 0 to 4, one per control.
        findViewById(R.id.btn_back).setOnClickListener(new ScanClickListener(this, 0));
        findViewById(R.id.btn_guide).setOnClickListener(new ScanClickListener(this, 1));
        emptyView.setOnClickListener(new ScanClickListener(this, 2));
        cameraButton.setOnClickListener(new ScanClickListener(this, 3));
        recognizeButton.setOnClickListener(new ScanClickListener(this, 4));

        // The quota request goes out first. The guide dialog appears only while the flag is false
        // or absent.
        fetchQuota();
        if (!prefs.getBoolean("image_scan_guide_shown", false)) {
            showGuideDialog();
        }
    }

    public final void fetchQuota() {
        if (requestingQuota) return;
        requestingQuota = true;
        statusText.setText("正在获取识别次数...");
        // With no service, showError clears requestingQuota, so a later fetchQuota call can try
        // again.
        if (scanService == null) {
            showError("识别次数暂时无法获取");
        } else {
            scanService.queryQuota(new QuotaCallback(this, 0));
        }
    }

    /**
     * Fallback defaults depend on fields set earlier in the method, so the order matters. Example:
     * is_vip false, free 5, vip 20, remain 3, with no daily_limit or used: dailyLimit becomes
     * freeLimit 5, and usedCount becomes max(0, 5-3) = 2. Every number is clamped to at least 0.
     */
    public final void applyQuota(JSONObject json) {
        quotaLoaded = true;
        String providerName = json.optString("provider_name", "");
        if (providerName != null) {
            providerName = providerName.trim();
        } else {
            providerName = "";
        }
        // The AI provider label is shown under the generic service name
        if ("第三方AI服务".equals(providerName)) {
            providerName = "第三方识别服务";
        }
        // A blank name after trimming falls back to the generic label.
        this.providerName = providerName.isEmpty() ? "第三方识别服务" : providerName;
        isVip = json.optBoolean("is_vip", false);
        freeLimit = Math.max(0, json.optInt("free_daily_limit", 0));
        vipLimit = Math.max(0, json.optInt("vip_daily_limit", 0));
        dailyLimit = Math.max(0, json.optInt("daily_limit", isVip ? vipLimit : freeLimit));
        remainCount = Math.max(0, json.optInt("remain", 0));
        usedCount = Math.max(0, json.optInt("used", Math.max(0, dailyLimit - remainCount)));

        // Only the two limits and the used count are shown; dailyLimit and remainCount are stored
        // but not part of this text.
        statusText.setText("免费用户每日" + freeLimit + "次，VIP用户每日" + vipLimit + "次，已使用" + usedCount + "次");
        statusText.setVisibility(View.VISIBLE);
    }

    public final void showError(String message) {
        // Clearing both flags marks the quota as unknown and allows fetchQuota to run again.
        requestingQuota = false;
        quotaLoaded = false;
        statusText.setText(message);
    }

    public final void showSourceImage(Bitmap bitmap) {
        emptyView.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        // Drops the preview of any earlier image so it is not shown beside the new source.
        clearPreview();
        sourceView.setImageBitmap(bitmap);
        sourceView.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(1.0f);
        recognizeButton.setEnabled(true);
        recognizeButton.setAlpha(1.0f);
    }

    public final void clearPreview() {
        // The view lets go of the drawable before the bitmap is recycled below, so it never draws
        // a recycled bitmap.
        if (previewView != null) {
            previewView.setImageDrawable(null);
            previewView.setVisibility(View.GONE);
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    public final void updateRecognizeButton() {
        recognizing = false;
        // Recognition stays disabled and dimmed to half alpha until a usable source bitmap exists.
        boolean hasImage = (sourceBitmap != null && !sourceBitmap.isRecycled());
        recognizeButton.setEnabled(hasImage);
        recognizeButton.setAlpha(hasImage ? 1.0f : 0.5f);
        recognizeButton.setText("开始联网识别");
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(1.0f);
    }

    /**
     * Requires sourceBitmap to be non-null and not recycled, because it is copied at once.
     */
    public final void startRecognition(boolean useGridRecognition) {
        recognizing = true;
        clearPreview();
        hintLayout.setVisibility(View.GONE);
        recognizeButton.setEnabled(false);
        recognizeButton.setText("识别中...");
        cameraButton.setEnabled(false);
        cameraButton.setAlpha(0.5f);

        // The worker thread gets its own immutable copy, so loadImage or onDestroy can recycle
        // sourceBitmap while recognition is still running.
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), false);
        new Thread(new RecognitionRunnable(this, bitmap, useGridRecognition, 0)).start();
    }

    public final void loadImage(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                inputStream.close();
            }
            // A failed decode keeps the current image, since the old bitmap is recycled only after
            // a new one exists.
            if (bitmap == null) {
                Toast.makeText(this, "图片读取失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = bitmap;
            showSourceImage(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            ErrorReporter.report();
        }
    }

    public final void showLimitDialog(String message) {
        // A null or blank message falls back to a fixed text saying online recognition has been
        // restricted.
        if (message == null || message.trim().isEmpty()) {
            message = "因检测到您提交了违规图片，您的摄像头联网识别资格已被限制，如有疑问请联系客服。";
        }
        new AlertDialog.Builder(this)
            .setTitle("摄像头联网识别资格已限制")
            .setMessage(message)
            .setPositiveButton("我知道了", null)
            .show();
    }

    public final void showGuideDialog() {
        Dialog dialog = new Dialog(this, R.style.UpgradeDialogTheme);
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is 90% of the screen width. The transparent window background leaves only the
        // layout's own drawing visible.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.btn_got_it).setOnClickListener(new DialogButtonListener(this, dialog, 1));
        dialog.show();
    }

    public final void showUpgradeDialog(boolean isVip) {
        Dialog dialog = new Dialog(this, R.style.UpgradeDialogTheme);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView upgradeText = dialog.findViewById(R.id.upgrade_text);
        LinearLayout vipBanner = dialog.findViewById(R.id.vip_banner);
        TextView vipBannerText = dialog.findViewById(R.id.vip_banner_text);
        Button vipBtn = dialog.findViewById(R.id.btn_vip);

        // VIP users see only their own limit. Other users also get the VIP banner and a button
        // whose DialogButtonListener gets code 0.
        if (isVip) {
            upgradeText.setText("联网识别需调用第三方识别服务，运营成本较高，VIP用户每日最多" + vipLimit + "次，明日零时重置。");
        } else {
            upgradeText.setText("联网识别需调用第三方识别服务，运营成本较高，免费用户每日最多" + freeLimit + "次，明日零时重置。");
            vipBanner.setVisibility(View.VISIBLE);
            vipBannerText.setText("升级VIP · 每日享" + vipLimit + "次联网识别");
            vipBtn.setVisibility(View.VISIBLE);
            vipBtn.setText("开通VIP · 每日" + vipLimit + "次");
            vipBtn.setOnClickListener(new DialogButtonListener(this, dialog, 0));
        }

        dialog.findViewById(R.id.btn_close).setOnClickListener(new DialogDismissListener(dialog, 0));
        dialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. The capture result is read from pendingUri
        // rather than the returned intent, so it must be set before that request.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQ_PICK_IMAGE && data != null) {
            Uri uri = data.getData();
            if (uri != null) loadImage(uri);
        } else if (requestCode == REQ_CAPTURE_IMAGE && pendingUri != null) {
            loadImage(pendingUri);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases both bitmaps' pixel memory. A running recognition keeps working on its own
        // copy.
        clearPreview();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }
}
