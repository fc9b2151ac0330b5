package com.belnonex.webprinter.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class Sha {

	/**
	 * The SHA-256 digest of the text's UTF-8 bytes as 64 lower-case hex digits.
	 */
	public static String enc(String s) {
		return DigestUtils.sha256Hex(s);
	}
}
