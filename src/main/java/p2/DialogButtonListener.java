package p2;

import android.app.Dialog;
import android.view.View;

import com.dralario.camerascanner.activity.ImageScanActivity;
import com.dralario.camerascanner.activity.PaymentActivity;

/** ImageScanActivity's dialog buttons: 0 open the VIP purchase, 1 close the guide for good. */
public class DialogButtonListener implements View.OnClickListener {
    private final ImageScanActivity activity;
    private final Dialog dialog;
    private final int code;

    public DialogButtonListener(ImageScanActivity activity, Dialog dialog, int code) {
        this.activity = activity;
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (code == 0) {
            activity.startActivity(PaymentActivity.createIntent(activity, "image_recognition_quota_dialog_cta"));
        } else {
            activity.prefsEditor.putBoolean("image_scan_guide_shown", true).apply();
        }
    }
}
