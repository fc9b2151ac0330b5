package com.belnonex.webprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * This installation's identity: its serial number, by which endpoints know the client, and its key,
 * which signs its frames and opens its local databases. Both are made on the first start and kept
 * in the serial file (UserDirs.getSerialFile), so they stay the same across starts.
 */
public class WebprinterIdentity {

	private static WebprinterIdentity instance;

	private final String sn;
	private final String key;

	private WebprinterIdentity(String sn, String key) {
		this.sn = sn;
		this.key = key;
	}

	public static synchronized WebprinterIdentity get() {
		if (instance == null) {
			instance = load(UserDirs.getInstance().getSerialFile());
		}
		return instance;
	}

	static WebprinterIdentity load(File file) {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream is = new FileInputStream(file)) {
				p.load(is);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
		}
		String sn = p.getProperty("sn");
		String key = p.getProperty("key");
		if (sn == null || key == null) {
			sn = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			key = SelfCipher.rnd(32);
			p.setProperty("sn", sn);
			p.setProperty("key", key);
			try (OutputStream os = new FileOutputStream(file)) {
				p.store(os, null);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write " + file, e);
			}
		}
		return new WebprinterIdentity(sn, key);
	}

	public String getSn() {
		return sn;
	}

	public String getKey() {
		return key;
	}
}
