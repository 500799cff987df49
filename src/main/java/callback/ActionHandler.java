package callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralario.camerascanner.activity.ApScanActivity;
import com.dralario.camerascanner.activity.BluetoothScanActivity;
import com.dralario.camerascanner.activity.LensDetectActivity;

/**
 * The message PermissionChecker sends once the asked permissions are held: it starts what the
 * screen asked them for (code 2 ApScan, 3 Bluetooth, 6 LensDetect).
 */
public class ActionHandler extends Handler {
    private final int code;
    private final Object activity;

    public ActionHandler(int code, Object activity) {
        super(Looper.getMainLooper());
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (code) {
            case 2:
                ((ApScanActivity) activity).startScan();
                break;
            case 3:
                ((BluetoothScanActivity) activity).checkBluetoothAndScan();
                break;
            case 6:
                ((LensDetectActivity) activity).startTorch();
                break;
        }
    }
}
