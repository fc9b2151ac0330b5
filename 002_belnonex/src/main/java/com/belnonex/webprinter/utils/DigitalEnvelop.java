package com.belnonex.webprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encryption of messages and files: AES over text under a shared password, AES over streams and
 * files under this program's own file key, and RSA key pairs for devices.
 */
public class DigitalEnvelop {

	private static final DigitalEnvelop instance = new DigitalEnvelop();

	/**
	 * The key of the streams and files that this program encrypts for itself.
	 */
	private static final String FILE_KEY = "wp.envelop.file.v1";

	public static DigitalEnvelop getInstance() {
		return instance;
	}

	/**
	 * Encrypts text under a password, e.g. a WDR message under the endpoint's password.
	 */
	public String aesenc(String s, String key) {
		return AESUtil.getInstance().encrypt(s, key);
	}

	public String aesdec(String s, String key) {
		return AESUtil.getInstance().decrypt(s, key);
	}

	public Cipher aesenc_cipher() {
		return fileCipher(Cipher.ENCRYPT_MODE);
	}

	public Cipher aesdec_cipher() {
		return fileCipher(Cipher.DECRYPT_MODE);
	}

	/**
	 * AES in CBC mode under the file key; its IV is fixed, so what one cipher encrypts the other
	 * decrypts, as a stream.
	 */
	private Cipher fileCipher(int mode) {
		try {
			byte[] iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(FILE_KEY.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, AESUtil.secretKey(FILE_KEY), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the file encrypted with aesenc_cipher to "name.enc" beside it and returns that file;
	 * aesdec_cipher reads it back.
	 */
	public File enc_file(File file) {
		File enc = new File(file.getParentFile(), file.getName() + ".enc");
		try (InputStream in = new FileInputStream(file);
				OutputStream out = new CipherOutputStream(new FileOutputStream(enc), aesenc_cipher())) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot encrypt " + file, e);
		}
		return enc;
	}

	/**
	 * A new RSA key pair, both keys Base64 encoded.
	 */
	public static StringKeyPair genKeyPair() {
		try {
			return DigitalRSAEnvelop.createKeypair();
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
