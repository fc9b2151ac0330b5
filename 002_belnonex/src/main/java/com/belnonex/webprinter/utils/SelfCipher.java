package com.belnonex.webprinter.utils;

import java.security.SecureRandom;

/**
 * Encryption under this program's own key: the WDR frames on the wire and the secrets it stores.
 */
public class SelfCipher {

	private static final String KEY = "wp.self.cipher.v1";

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom random = new SecureRandom();

	public static String enc(String s) {
		return AESUtil.getInstance().encrypt(s, KEY);
	}

	/**
	 * Throws IllegalArgumentException for text that enc did not make.
	 */
	public static String dec(String s) {
		return AESUtil.getInstance().decrypt(s, KEY);
	}

	/**
	 * Null and empty text stay as they are.
	 */
	public static String encIfNonEmpty(String s) {
		return s == null || s.isEmpty() ? s : enc(s);
	}

	public static String decIfNonEmpty(String s) {
		return s == null || s.isEmpty() ? s : dec(s);
	}

	/**
	 * A random text of letters and digits, e.g. a fresh key.
	 */
	public static String rnd(int length) {
		StringBuilder buf = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			buf.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return buf.toString();
	}
}
