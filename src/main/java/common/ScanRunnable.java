package common;

import android.view.View;

import com.dralario.camerascanner.activity.BluetoothScanActivity;

/** Code 0 ends the Bluetooth scan; code 2 redraws the device list after a name update. */
public class ScanRunnable implements Runnable {
    private final BluetoothScanActivity activity;
    private final int code;

    public ScanRunnable(BluetoothScanActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 2) {
            activity.deviceAdapter.notifyDataSetChanged();
            return;
        }
        activity.scanning = false;
        try {
            if (activity.leScanner != null) {
                activity.leScanner.stopScan(activity.leScanCallback);
            }
            activity.bluetoothAdapter.cancelDiscovery();
        } catch (SecurityException ignored) {
        }
        activity.scanLine.stopAnimator();
        activity.scanLine.setVisibility(View.GONE);
        activity.statusText.setText("扫描完成，共发现" + activity.devices.size() + "个蓝牙设备");
        activity.scanButton.setEnabled(true);
        activity.scanButton.setText("一键探测");
    }
}
