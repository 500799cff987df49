package common;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;

import com.dralario.camerascanner.activity.ApScanActivity;
import com.dralario.camerascanner.activity.BluetoothScanActivity;

/** Code 0: Wi-Fi scan results for ApScanActivity; code 1: a Bluetooth device found by discovery. */
public class ScanReceiver extends BroadcastReceiver {
    private final int code;
    private final Object activity;

    public ScanReceiver(int code, Object activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (code == 0) {
            ApScanActivity ap = (ApScanActivity) activity;
            if (!ap.scanning) {
                return;
            }
            ap.results.clear();
            ap.resultAdapter.reset();
            for (ScanResult result : ap.wifiManager.getScanResults()) {
                ap.results.add(result);
                ap.resultAdapter.add(result);
            }
            ap.scanLine.stopAnimator();
            ap.scanLine.setVisibility(View.GONE);
            ap.statusText.setText("扫描完成，共发现" + ap.results.size() + "个WiFi热点");
            ap.stopScanning();
        } else {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                BluetoothScanActivity.addDevice((BluetoothScanActivity) activity, device.getName(), device.getAddress(), rssi);
            }
        }
    }
}
