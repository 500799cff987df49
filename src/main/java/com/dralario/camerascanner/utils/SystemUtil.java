package com.dralario.camerascanner.utils;

import android.os.Build;

/**
 * Facts about this phone, shown for the phone's own entry in the device list.
 */
public class SystemUtil {

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
