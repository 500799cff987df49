package p2;

import com.dralario.camerascanner.activity.ImageScanActivity;

import org.json.JSONObject;

/** Brings RecognitionService's quota answer to ImageScanActivity on the UI thread. */
public class QuotaCallback {
    private final ImageScanActivity activity;
    private final int code;

    public QuotaCallback(ImageScanActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    public void onQuota(final JSONObject quota) {
        activity.runOnUiThread(() -> activity.applyQuota(quota));
    }

    public void onError(final String message) {
        activity.runOnUiThread(() -> activity.showError(message));
    }
}
