package p2;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.dralario.camerascanner.activity.ImageScanActivity;

/** ImageScanActivity's controls: 0 back, 1 guide, 2 pick a picture, 3 take one, 4 recognize. */
public class ScanClickListener implements View.OnClickListener {
    private final ImageScanActivity activity;
    private final int code;

    public ScanClickListener(ImageScanActivity activity, int code) {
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
                activity.showGuideDialog();
                break;
            case 2:
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ImageScanActivity.REQ_PICK_IMAGE);
                break;
            case 3:
                activity.pendingUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingUri), ImageScanActivity.REQ_CAPTURE_IMAGE);
                break;
            case 4:
                if (activity.recognizing || activity.sourceBitmap == null || activity.sourceBitmap.isRecycled()) {
                    break;
                }
                if (!activity.quotaLoaded) {
                    activity.fetchQuota();
                } else if (activity.remainCount <= 0) {
                    activity.showUpgradeDialog(activity.isVip);
                } else {
                    activity.startRecognition(false);
                }
                break;
        }
    }
}
