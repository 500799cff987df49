package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralario.camerascanner.activity.ApScanActivity;
import com.dralario.camerascanner.activity.BluetoothScanActivity;
import com.dralario.camerascanner.activity.LensDetectActivity;
import com.dralario.camerascanner.activity.MagneticActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static ScanResult accessPoint(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    @Test
    public void apScanListsTheAccessPointsOfTheScan() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> found = new ArrayList<>();
        found.add(accessPoint("HiddenCam_5G", "aa:bb:cc:00:00:01", -40));
        found.add(accessPoint("", "aa:bb:cc:00:00:02", -70));
        shadowOf(wifi).setScanResults(found);

        // the shadow's startScan broadcasts the results
        ApScanActivity ap = Robolectric.buildActivity(ApScanActivity.class).setup().get();
        idle();

        List<String> rows = rows(ap.resultList);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("HiddenCam_5G\naa:bb:cc:00:00:01"));
        assertTrue(rows.get(1), rows.get(1).startsWith("(隐藏网络)"));
        assertEquals("扫描完成，共发现2个WiFi热点", ap.statusText.getText().toString());
        assertEquals("一键探测", ap.scanButton.getText().toString());

        // scanning again keeps the one results receiver
        ap.scanButton.performClick();
        idle();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
        assertEquals(2, rows(ap.resultList).size());
    }

    @Test
    public void apScanWithWifiOffRequestsNoScan() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ApScanActivity ap = Robolectric.buildActivity(ApScanActivity.class).setup().get();
        assertTrue(!ap.scanning && ap.scanButton.isEnabled());
    }

    private static Intent found(BluetoothDevice device, short rssi) {
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
    }

    @Test
    public void bluetoothScanListsFoundDevicesOnceAndNamesThemByVendor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothScanActivity bt = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        assertTrue(bt.scanning);

        BluetoothDevice pi = adapter.getRemoteDevice("DC:A6:32:01:02:03");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(found(pi, (short) -60));
        app.sendBroadcast(found(other, (short) -80));
        app.sendBroadcast(found(pi, (short) -50));
        idle();
        List<String> rows = rows(bt.deviceList);
        assertEquals(2, rows.size());
        assertEquals("Raspberry Pi 设备\nDC:A6:32:01:02:03  -60 dBm", rows.get(0));
        assertEquals("未知设备\n00:11:22:33:44:55  -80 dBm", rows.get(1));

        // a later hit with a real name replaces the placeholder
        shadowOf(pi).setName("Doorbell");
        app.sendBroadcast(found(pi, (short) -55));
        idle();
        assertEquals("Doorbell\nDC:A6:32:01:02:03  -55 dBm", rows(bt.deviceList).get(0));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        assertEquals("扫描完成，共发现2个蓝牙设备", bt.statusText.getText().toString());
    }

    @Test
    public void bluetoothScanWithoutBluetoothSaysSo() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothScanActivity bt = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        bt.scanButton.performClick();
        assertEquals("该设备不支持蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(!bt.scanning && bt.scanButton.isEnabled());
    }

    @Test
    public void magneticShowsFieldStrengthOnGaugeAndBands() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(magnetic);
        MagneticActivity activity = Robolectric.buildActivity(MagneticActivity.class).setup().get();

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{30f, 40f, 0f}).build());
        assertEquals("50.0", activity.valueText.getText().toString());
        assertEquals(50f, activity.gaugeView.value, 0.01f);
        assertEquals("正常", activity.statusText.getText().toString());

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{0f, 150f, 0f}).build());
        assertEquals("⚠️ 异常偏高", activity.statusText.getText().toString());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{0f, 20f, 0f}).build());
        assertEquals("最大值: 150.0 μT", activity.maxValueText.getText().toString());
    }

    @Test
    public void lensDetectOpensCameraPreviewWithTorchAndReleasesOnPause() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        org.robolectric.android.controller.ActivityController<LensDetectActivity> controller =
                Robolectric.buildActivity(LensDetectActivity.class).setup();
        LensDetectActivity lens = controller.get();
        assertEquals(View.GONE, lens.torchButton.getVisibility());

        lens.findViewById(R.id.trigger_btn).performClick();
        assertNotNull(lens.camera);
        assertTrue(lens.torchOn);
        assertEquals("torch", lens.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, lens.previewSurface.getVisibility());
        assertEquals(View.VISIBLE, lens.torchButton.getVisibility());

        lens.torchButton.performClick();
        assertEquals("off", lens.camera.getParameters().getFlashMode());

        controller.pause();
        assertEquals(null, lens.camera);
        assertEquals(View.GONE, lens.torchButton.getVisibility());
    }
}
