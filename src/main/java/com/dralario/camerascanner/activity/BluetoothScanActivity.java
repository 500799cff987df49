/*
 * Finds nearby Bluetooth devices by running a BLE scan and classic discovery side by side and
 * merging their hits into one list. onCreate picks the permission set for the platform level, then
 * either checks that Bluetooth is on or requests permissions with code 1111 and ActionHandler code
 * 3. If Bluetooth is off, the system enable dialog opens with request code 301, and
 * onActivityResult starts the scan once the user approves. startScan clears the collections,
 * starts both scans and schedules a stop on the main-thread handler. addDevice removes duplicate
 * hits by address, names unnamed devices from the OUI_VENDORS prefix table and sends list updates
 * to the UI thread.
 */
package com.dralario.camerascanner.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.view.ScanLineView;

import callback.ActionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.UiTask;
import common.TorchClickListener;
import common.ScanReceiver;
import common.ResultAdapter;
import common.ScanRunnable;
import common.LeScanListener;
import common.ScanDevice;

import com.dralario.camerascanner.report.ErrorReporter;

public class BluetoothScanActivity extends BaseActivity {

    public RecyclerView deviceList;
    public ScanLineView scanLine;
    public TextView statusText;
    public TextView hintText;
    public TextView scanButton;
    public ResultAdapter deviceAdapter;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;
    public ScanReceiver discoveryReceiver;

    public final ArrayList<ScanDevice> devices = new ArrayList<>();
    public final ActionHandler permissionCallback = new ActionHandler(3, this);

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public boolean scanning = false;
    public long scanStartTime = 0;

    public String[] scanPermissions;
    public String[] checkPermissions;

    public static final HashMap<String, String> OUI_VENDORS = new HashMap<>();

    public final ArrayList<ScanDevice> foundDevices = new ArrayList<>();
    public final HashSet<String> seenAddresses = new HashSet<>();
    public final LeScanListener leScanCallback = new LeScanListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);
        setTitleBar("蓝牙探测");

        // From API 31 (S), Bluetooth scanning needs the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // runtime permissions, while older levels need only fine location. In each branch the
        // requested array and the checked array hold the same entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scanPermissions = new String[] {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION

            };
            checkPermissions = new String[] {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            scanPermissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            checkPermissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        deviceList = findViewById(R.id.recycler_devices);
        scanLine = findViewById(R.id.scan_line);
        statusText = findViewById(R.id.scan_status);
        hintText = findViewById(R.id.permission_hint);
        scanButton = findViewById(R.id.scan_button);

        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new ResultAdapter(this, 1);
        deviceList.setAdapter(deviceAdapter);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // If the system returns no BluetoothManager, bluetoothAdapter stays null.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        scanButton.setOnClickListener(new TorchClickListener(this, 1));

        if (checkPermissions(checkPermissions)) {
            checkBluetoothAndScan();
        } else {
            myCheckPermissions(scanPermissions, permissionCallback, 1111, false, Arrays.asList(checkPermissions), true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an approved enable request with code 301 starts the scan. A refused dialog leaves
        // the screen idle.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            startScan();
        }
    }

    public final void checkBluetoothAndScan() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 301);
        } else {
            startScan();
        }
    }

    public final void startScan() {
        scanning = true;
        scanStartTime = System.currentTimeMillis();
        // All three collections are cleared together because addDevice uses seenAddresses to
        // decide whether an address is new. If only the list were cleared, devices found again
        // would not be added back.
        devices.clear();
        foundDevices.clear();
        seenAddresses.clear();
        deviceAdapter.reset();
        statusText.setText("正在扫描蓝牙设备...");
        statusText.setTextColor(0xFFFFFFFF);
        hintText.setText("");
        scanLine.setVisibility(View.VISIBLE);
        scanLine.start();
        scanButton.setEnabled(false);
        scanButton.setText("探测中...");

        // The LE scanner is looked up on each scan and can be null, for example when Bluetooth is
        // off. In that case only classic discovery runs.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner != null) {
            try {
                leScanner.startScan(leScanCallback);
            } catch (SecurityException e) {
                ErrorReporter.report();
            }
        }

        try {
            // The receiver for ACTION_FOUND broadcasts is registered on the first scan only, and
            // onDestroy unregisters it.
            if (discoveryReceiver == null) {
                discoveryReceiver = new ScanReceiver(1, this);
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                registerReceiver(discoveryReceiver, filter);
            }
            bluetoothAdapter.startDiscovery();
        } catch (SecurityException e) {
            ErrorReporter.report();
        }

        // Stop scanning automatically after 20 seconds
        handler.postDelayed(new ScanRunnable(this, 0), 20000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including the 20-second stop posted by
        // startScan, so that stop cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (scanLine != null) {
            scanLine.stopAnimator();
        }
        // The scanners are stopped only while the scanning flag is set. Each stop call has its own
        // try block, so a failure in one does not skip the other or the receiver cleanup.
        if (scanning) {
            try {
                if (leScanner != null) {
                    leScanner.stopScan(leScanCallback);
                }
            } catch (Exception ignored) {
            }
            try {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.cancelDiscovery();
                }
            } catch (Exception ignored) {
            }
        }
        try {
            if (discoveryReceiver != null) {
                unregisterReceiver(discoveryReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    static {
        // Keys are the first three octets of a MAC address, upper case and colon-separated, which
        // is the form identifyVendor builds. Several prefixes share the same label.
        OUI_VENDORS.put("00:1A:7D", "Cyber-blue");
        OUI_VENDORS.put("AC:23:3F", "Shenzhen");
        OUI_VENDORS.put("F4:F5:D8", "Google");
        OUI_VENDORS.put("DC:A6:32", "Raspberry Pi");
        OUI_VENDORS.put("B8:27:EB", "Raspberry Pi");
        OUI_VENDORS.put("3C:71:BF", "Espressif");
        OUI_VENDORS.put("24:0A:C4", "Espressif");
        OUI_VENDORS.put("30:AE:A4", "Espressif");
        OUI_VENDORS.put("A4:CF:12", "Espressif");
        OUI_VENDORS.put("CC:50:E3", "Espressif");
        OUI_VENDORS.put("84:CC:A8", "Espressif");
        OUI_VENDORS.put("7C:DF:A1", "Espressif");
        OUI_VENDORS.put("48:3F:DA", "Espressif");
        OUI_VENDORS.put("E0:98:06", "Espressif");
        OUI_VENDORS.put("58:CF:79", "Espressif");
        OUI_VENDORS.put("4C:EB:D6", "Realtek");
        OUI_VENDORS.put("00:E0:4C", "Realtek");
        OUI_VENDORS.put("48:02:2A", "Realtek");
        OUI_VENDORS.put("00:13:EF", "Realtek");
        OUI_VENDORS.put("54:E1:AD", "LGBTQ");
        OUI_VENDORS.put("38:01:95", "Samsung");
        OUI_VENDORS.put("C0:97:27", "Samsung");
        OUI_VENDORS.put("8C:F5:A3", "Samsung");
        OUI_VENDORS.put("FC:A8:9A", "Samsung");
        OUI_VENDORS.put("00:1E:75", "Samsung");
        OUI_VENDORS.put("AC:5F:3E", "Samsung");
        OUI_VENDORS.put("14:7D:DA", "Apple");
        OUI_VENDORS.put("F0:B4:79", "Apple");
        OUI_VENDORS.put("DC:2B:2A", "Apple");
        OUI_VENDORS.put("A4:83:E7", "Apple");
        OUI_VENDORS.put("28:6A:BA", "Apple");
        OUI_VENDORS.put("3C:E0:72", "Apple");
        OUI_VENDORS.put("F8:FF:C2", "Apple");
        OUI_VENDORS.put("60:F8:1D", "Apple");
        OUI_VENDORS.put("78:7E:61", "Apple");
        OUI_VENDORS.put("40:4D:7F", "Apple");
        OUI_VENDORS.put("E4:C6:3D", "Xiaomi");
        OUI_VENDORS.put("64:CC:2E", "Xiaomi");
        OUI_VENDORS.put("28:6C:07", "Xiaomi");
        OUI_VENDORS.put("7C:49:EB", "Xiaomi");
        OUI_VENDORS.put("F8:A4:5F", "Xiaomi");
        OUI_VENDORS.put("34:CE:00", "Xiaomi");
        OUI_VENDORS.put("58:44:98", "Xiaomi");
        OUI_VENDORS.put("AC:C1:EE", "Xiaomi");
        OUI_VENDORS.put("FC:64:BA", "Xiaomi");
        OUI_VENDORS.put("88:C3:97", "Huawei");
        OUI_VENDORS.put("48:46:FB", "Huawei");
        OUI_VENDORS.put("CC:A2:23", "Huawei");
    }

    public static void addDevice(BluetoothScanActivity activity, String name, String address, int rssi) {
        // An address seen before is never added twice, and a later hit for it can only fill in a
        // name.
        if (activity.seenAddresses.contains(address)) {
            // Already listed: only replace a placeholder name with a real one
            if (name != null && !name.isEmpty()) {
                for (int i = 0; i < activity.devices.size(); i++) {
                    ScanDevice d = activity.devices.get(i);
                    // An entry counts as a placeholder when its name contains 未知 or 设备, which
                    // covers both fallback names built below: the vendor label plus 设备, and 未知设备.
                    // Only the first matching entry is updated.
                    if (d.address.equals(address) && (d.name.contains("未知") || d.name.contains("设备"))) {
                        d.name = name;
                        // An RSSI of Short.MIN_VALUE or 0 is treated as absent, so the stored
                        // strength is kept.
                        if (rssi != Short.MIN_VALUE && rssi != 0) {
                            d.rssi = rssi;
                        }
                        // runOnUiThread keeps the view update on the main thread, whichever thread
                        // calls addDevice.
                        activity.runOnUiThread(new ScanRunnable(activity, 2));
                        return;
                    }
                }
            }
            // This is reached when the new name is empty or no placeholder entry exists for the
            // address, and nothing changes.
            return;
        }
        // The address is recorded before the name is worked out, so the next hit for it takes the
        // update path above.
        activity.seenAddresses.add(address);
        String deviceName = name;
        if (deviceName == null || deviceName.isEmpty()) {
            String vendor = identifyVendor(address);
            // For example, an unnamed hit from "dc:a6:32:01:02:03" matches prefix DC:A6:32 and is
            // named with that label plus " 设备". A prefix not in the table gives 未知设备.
            deviceName = vendor != null ? vendor + " 设备" : "未知设备";
        }
        ScanDevice device = new ScanDevice();
        device.name = deviceName;
        device.address = address;
        device.rssi = rssi;
        activity.devices.add(device);
        // The new device is handed to UiTask with code 3 and run on the UI thread.
        activity.runOnUiThread(new UiTask(activity, device, 3));
    }

    private static String identifyVendor(String address) {
        // A null address or one shorter than eight characters gives no vendor. Otherwise the first
        // eight characters are upper-cased, so lower-case addresses still match the table keys.
        if (address != null && address.length() >= 8) {
            String oui = address.substring(0, 8).toUpperCase();
            return OUI_VENDORS.get(oui);
        }
        return null;
    }
}
