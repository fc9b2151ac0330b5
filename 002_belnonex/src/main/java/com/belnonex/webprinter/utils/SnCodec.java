/*
 * Obscures serial numbers by rotating their characters through a 62-character alphabet and wraps
 * the result as prefix_body_check. The prefix carries the rotation in hex, and the check holds the
 * first and last two raw characters. decode reverses the rotation, isValidSn requires the decoded
 * value to be alphanumeric, and extractName and extractControlSn apply that test to the text after
 * the last hyphen of a name.
 */
package com.belnonex.webprinter.utils;

import java.util.regex.Pattern;

public class SnCodec {

	public final static String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public final static String ALG_NAME = "aG1";

	public final static String JOINT_CHAR = "_";

	private static Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");

	public static boolean isValidSn(String sn) {
		sn = decode(sn);
		return pattern.matcher(sn).matches();
	}

	/**
	 * Shifts each alphabet character forward by pos with wrap-around and copies other characters
	 * unchanged; a negative pos is first raised by 62 until it is non-negative, which lets decode
	 * undo encode.
	 */
	private static final String rollstring(String s, int pos) {
		while (pos < 0) {
			pos += CHARS.length();
		}
		StringBuffer buf = new StringBuffer();
		int charsLen = CHARS.length();
		char[] charArray = CHARS.toCharArray();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			int oldPos = CHARS.indexOf(c);
			if (oldPos == -1) {
				buf.append(c);
			} else {
				int newPos = (oldPos + pos) % charsLen;
				char newC = charArray[newPos];
				buf.append(newC);
			}

		}
		return buf.toString();
	}

	public static boolean isEncoded(String s) {
		String[] parts = s.split(JOINT_CHAR);
		// Any string that splits into three parts counts as encoded, whatever the parts contain;
		// String.split drops trailing empty parts, so "a_b_c_" also qualifies.
		if (parts.length == 3) {
			return true;
		} else {
			return false;
		}
	}

	public static String encode(String raw) {
		if (isEncoded(raw)) {
			return raw;
		}
		// Strings shorter than four characters are returned unchanged, since the rotation and the
		// check need the last four.
		if(raw.length()<4){
			return raw;
		}
		String lastchars = raw.substring(raw.length() - 4);
		int n = 1;
		for (char c : lastchars.toCharArray()) {
			n *= c;
		}
		// Example: "ABCD" gives 65*66*67*68 = 19545240, and 19545240 % 64 = 24, so the prefix is
		// aG118, the body rotates to YZab and the check is ABCD, producing aG118_YZab_ABCD.
		int pos = n % 64;
		String sPos = Integer.toHexString(pos);
		String prefix = ALG_NAME + sPos;
		String encPart = rollstring(raw, pos);
		String verify = getVerify(raw);
		return prefix + JOINT_CHAR + encPart + JOINT_CHAR + verify;
	}

	private static String getVerify(String s) {
		return s.substring(0, 2) + s.substring(s.length() - 2);
	}

	public static String decode(String enc) {
		if (!isEncoded(enc)) {
			return enc;
		}
		if(enc.length()<4){
			return enc;
		}
		String[] parts = enc.split(JOINT_CHAR);
		String prefix = parts[0];
		String encPart = parts[1];
		String verify = parts[2];
		String sPos = prefix.substring(ALG_NAME.length());
		int pos = Integer.valueOf(sPos, 16);
		String raw = rollstring(encPart, -pos);
		String verify2 = getVerify(raw);
		// A check mismatch is only reported on standard error; the decoded text is still returned.
		if (!verify.equals(verify2)) {
			System.err.println("校验不匹配");
		}
		return raw;

	}

	/**
	 * Example: "printer-abc123" yields "printer" because abc123 is alphanumeric; with no hyphen or
	 * an invalid suffix, the whole name comes back.
	 */
	public static String extractName(String localName) {
		int index = localName.lastIndexOf("-");
		String deviceName = null;
		if (index == -1) {
			deviceName = localName;
		} else {
			String controlSn = localName.substring(index + 1);
			if (isValidSn(controlSn)) {
				deviceName = localName.substring(0, index);
			} else {
				deviceName = localName;
			}
		}
		return deviceName;
	}

	public static String extractControlSn(String localName) {
		int index = localName.lastIndexOf("-");
		if (index == -1) {
			return null;
		}
		String controlSn = localName.substring(index + 1);
		if (!isValidSn(controlSn)) {
			return null;
		}
		return controlSn;
		
	}

}
