package com.quarolia.plugin;

/**
 * Base64 text of the request header values (standard alphabet, padded, one line).
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
