package com.dralario.camerascanner.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Util {

	private static final String NO_MAC = "00:00:00:00:00:00";

	/**
	 * This phone's Wi-Fi MAC address, read from its network interface.
	 */
	public static String getMac(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (address == null || address.length != 6 || ni.isLoopback()) {
					continue;
				}
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					if (mac.length() > 0) {
						mac.append(':');
					}
					mac.append(String.format("%02x", b));
				}
				if (ni.getName().startsWith("wlan") || !NO_MAC.equals(mac.toString())) {
					return mac.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NO_MAC;
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("zh");
	}

	/**
	 * Opens the app's page in the market; once it opened, the "has_market" flag is stored.
	 */
	public static void gotoMarket(Context context, SharedPreferences.Editor editor) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			editor.putBoolean("has_market", true);
			editor.commit();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
		}
	}

	public static String getWifiRouteIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		return Formatter.formatIpAddress(dhcpInfo == null ? 0 : dhcpInfo.gateway);
	}

	/**
	 * The bytes of a probe written as hex digits.
	 */
	public static byte[] toBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * IP to MAC of the neighbours this phone has talked to: `ip neighbor`, then /proc/net/arp.
	 * Entries still INCOMPLETE or FAILED have no MAC and are left out.
	 */
	public static Map<String, String> getIpMacMap() {
		Map<String, String> map = new HashMap<>();
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"ip", "neighbor"});
			readNeighbours(new InputStreamReader(process.getInputStream()), map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			readNeighbours(new FileReader("/proc/net/arp"), map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	private static void readNeighbours(Reader source, Map<String, String> map) throws Exception {
		BufferedReader reader = new BufferedReader(source);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.contains("INCOMPLETE") || line.contains("FAILED")) {
				continue;
			}
			String[] parts = line.trim().split("\\s+");
			for (String part : parts) {
				if (part.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}") && !NO_MAC.equals(part)
						&& !map.containsKey(parts[0])) {
					map.put(parts[0], part.toLowerCase());
				}
			}
		}
		reader.close();
	}

	public static boolean isIpTouchable(String ip) {
		try {
			return InetAddress.getByName(ip).isReachable(1000);
		} catch (Exception e) {
			return false;
		}
	}
}
