package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralario.camerascanner.activity.AccountActivity;
import com.dralario.camerascanner.activity.BluetoothScanActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * Code 0, on a worker thread: fetches the account's avatar and shows it. Code 3, on the UI
 * thread: lists a newly found Bluetooth device.
 */
public class UiTask implements Runnable {
    private final Object activity;
    private final Object value;
    private final int code;

    public UiTask(Object activity, Object value, int code) {
        this.activity = activity;
        this.value = value;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 3) {
            BluetoothScanActivity bt = (BluetoothScanActivity) activity;
            bt.deviceAdapter.add(value);
            bt.statusText.setText("正在扫描，已发现" + bt.devices.size() + "个蓝牙设备");
            return;
        }
        final AccountActivity account = (AccountActivity) activity;
        try (InputStream in = new URL((String) value).openStream()) {
            final Bitmap avatar = BitmapFactory.decodeStream(in);
            if (avatar != null) {
                account.runOnUiThread(() -> account.avatarView.setImageBitmap(avatar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
