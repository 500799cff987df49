package com.dralario.camerascanner.utils;

/**
 * Hands text through unchanged. The app's hidden strings stay hidden: this class decodes none of
 * them, and the app and its server speak plain JSON.
 */
public class Des5 {

	public static String decodeValue(String key, String value) {
		return value;
	}

	public static String encode(String key, String value) {
		return value;
	}
}
