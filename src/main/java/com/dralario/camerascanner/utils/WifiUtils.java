package com.dralario.camerascanner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi state as the device scan needs it.
 */
public class WifiUtils {
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;

	public WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Whether the phone is joined to an access point.
	 */
	public boolean isWifiConnect() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null && info.getNetworkId() != -1 && info.getIpAddress() != 0;
	}

	/**
	 * Whether the active network is Wi-Fi and connected.
	 */
	public boolean isWifiConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public void WifiStartScan() {
		wifiManager.startScan();
	}

	public WifiInfo getConnectedInfo() {
		return wifiManager.getConnectionInfo();
	}

	public String getConnectedBSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getBSSID();
	}
}
