package common;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.dralario.camerascanner.activity.BluetoothScanActivity;

/** Hands each BLE hit to BluetoothScanActivity.addDevice. */
public class LeScanListener extends ScanCallback {
    private final BluetoothScanActivity activity;

    public LeScanListener(BluetoothScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothScanActivity.addDevice(activity, result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi());
    }
}
