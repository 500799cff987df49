package common;

import android.hardware.Camera;
import android.view.View;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.ApScanActivity;
import com.dralario.camerascanner.activity.BluetoothScanActivity;
import com.dralario.camerascanner.activity.LensDetectActivity;
import com.dralario.camerascanner.activity.PaySuccessActivity;

/**
 * Click on a screen's main button: 0 ApScan and 1 Bluetooth scan again, 2 switches the lens
 * check's torch, 3 leaves PaySuccess for the main screen.
 */
public class TorchClickListener implements View.OnClickListener {
    private final Object activity;
    private final int code;

    public TorchClickListener(Object activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 0:
                ApScanActivity ap = (ApScanActivity) activity;
                if (!ap.scanning) {
                    ap.startScan();
                }
                break;
            case 1:
                BluetoothScanActivity bt = (BluetoothScanActivity) activity;
                if (!bt.scanning) {
                    bt.checkBluetoothAndScan();
                }
                break;
            case 2:
                LensDetectActivity lens = (LensDetectActivity) activity;
                if (lens.camera != null) {
                    Camera.Parameters params = lens.camera.getParameters();
                    lens.torchOn = !lens.torchOn;
                    params.setFlashMode(lens.torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    lens.camera.setParameters(params);
                    lens.torchButton.setImageResource(lens.torchOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight_off);
                }
                break;
            case 3:
                ((PaySuccessActivity) activity).onBackPressed();
                break;
        }
    }
}
