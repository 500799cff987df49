/*
 * Scans for nearby Wi-Fi access points once location permission is held. onCreate sets up the
 * result list with ResultAdapter mode 0. It then either scans at once or requests
 * ACCESS_FINE_LOCATION with request code 1111, leaving the follow-up to ActionHandler code 2.
 * startScan resets the results and the scanning UI, registers a ScanReceiver for scan-results
 * broadcasts and asks WifiManager to scan. stopScanning only restores the idle state of the
 * button.
 */
package com.dralario.camerascanner.activity;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.TorchClickListener;
import common.ScanReceiver;
import common.ResultAdapter;

public class ApScanActivity extends BaseActivity {

    public RecyclerView resultList;
    public ScanLineView scanLine;
    public TextView statusText;
    public TextView hintText;
    public TextView scanButton;
    public ResultAdapter resultAdapter;

    public WifiManager wifiManager;
    public ScanReceiver scanReceiver;

    public final ArrayList results = new ArrayList<>();
    public final ActionHandler permissionCallback = new ActionHandler(2, this);

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean scanning = false;
    public static final int NO_FLAGS = 0;
    public long scanStartTime = 0;

    /**
     * Both arrays hold the same single permission. permissions is the array that gets requested,
     * and locationPermissions is the one that is checked and passed as the list to wait for.
     */
    public final String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_scan);
        setTitleBar("AP热点探测");

        resultList = findViewById(R.id.recycler_results);
        scanLine = findViewById(R.id.scan_line);
        statusText = findViewById(R.id.scan_status);
        hintText = findViewById(R.id.permission_hint);
        scanButton = findViewById(R.id.scan_button);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ResultAdapter(this, 0);
        resultList.setAdapter(resultAdapter);

        // It is taken from the application context so the WifiManager is not tied to this
        // activity's lifetime.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanButton.setOnClickListener(new TorchClickListener(this, 0));

        if (checkPermissions(locationPermissions)) {
            startScan();
        } else {
            myCheckPermissions(permissions, permissionCallback, 1111, false, Arrays.asList(locationPermissions), true);
        }
    }

    public final void startScan() {
        scanning = true;
        scanStartTime = System.currentTimeMillis();
        // The list and the adapter are both cleared so that a repeat scan starts from an empty
        // list.
        results.clear();
        resultAdapter.reset();
        statusText.setText("正在扫描WiFi热点...");
        statusText.setTextColor(0xFFFFFFFF);
        hintText.setText("");
        scanLine.setVisibility(View.VISIBLE);
        scanLine.start();
        scanButton.setEnabled(false);
        scanButton.setText("探测中...");

        // The receiver is created and registered on the first call, before the Wi-Fi check, so it
        // is registered even when the method returns early; later calls reuse it.
        if (scanReceiver == null) {
            scanReceiver = new ScanReceiver(0, this);
            registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        // With Wi-Fi off, the UI is put back to idle and no scan is requested, so scanning stays
        // false.
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(this, "请先开启WiFi", Toast.LENGTH_SHORT).show();
            scanning = false;
            scanLine.stopAnimator();
            scanLine.setVisibility(View.GONE);
            scanButton.setEnabled(true);
            scanButton.setText("一键探测");
            return;
        }

        wifiManager.startScan();
    }

    public final void stopScanning() {
        // Only the flag and the button are restored here, and the scan line is left as it is.
        scanning = false;
        scanButton.setEnabled(true);
        scanButton.setText("一键探测");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
        // any exception is ignored.
        try {
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
            }
        } catch (Exception ignored) {
        }
        if (scanLine != null) {
            scanLine.stopAnimator();
        }
    }
}
