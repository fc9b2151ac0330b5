package com.belnonex.webprinter.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 over text, in GCM mode, so a text changed or read under another key is refused. The key
 * is any string: its SHA-256 digest gives the key bytes. The result is Base64 of a random 12-byte
 * nonce followed by the cipher text, so the same text encrypts differently each time.
 */
public class AESUtil {

	private static final AESUtil instance = new AESUtil();

	private static final int NONCE = 12;

	private final SecureRandom random = new SecureRandom();

	public static AESUtil getInstance() {
		return instance;
	}

	public String encrypt(String data, String key) {
		try {
			byte[] nonce = new byte[NONCE];
			random.nextBytes(nonce);
			byte[] body = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(data.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(nonce, NONCE + body.length);
			System.arraycopy(body, 0, out, NONCE, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws IllegalArgumentException for text that was not encrypted with this key.
	 */
	public String decrypt(String data, String key) {
		try {
			byte[] in = Base64.getDecoder().decode(data);
			if (in.length <= NONCE) {
				throw new IllegalArgumentException("Not an encrypted text");
			}
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, NONCE));
			return new String(cipher.doFinal(in, NONCE, in.length - NONCE), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not encrypted with this key", e);
		}
	}

	private Cipher cipher(int mode, String key, byte[] nonce) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, secretKey(key), new GCMParameterSpec(128, nonce));
		return cipher;
	}

	/**
	 * The AES-128 key of a string key.
	 */
	static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
