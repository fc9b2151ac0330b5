/*
 * Holds settings in one Properties object that is read from and written to a DES-encrypted file in
 * the webprinter directory, plus a license value taken from a second encrypted file under a conf
 * directory. init loads both files and destroy writes the current properties back. set can write
 * at once, and get can reload from disk first. Cloud settings come from a request-response
 * exchange through wdrClientService, and the reply is cached in a transient FileCache for ten
 * minutes.
 */
package com.belnonex.webprinter.config.impl;

import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.FileCache;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.QueryConfigCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigServiceImpl implements ConfigService, BeanLifeCycle {

	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Shared in-memory store that load merges into and save serializes; load does not clear it, so
	 * keys absent from the file stay in memory.
	 */
	private Properties properties = new Properties();

	private static final String filename = "config.dat";

	private static String Algorithm = "DES";

	@Override
	public void set(String key, String value, boolean saveNow) {
		// A null value deletes the key, since Properties cannot hold null.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		if (saveNow) {
			save();
		}
	}

	@Override
	public String get(String key, boolean convert) {
		// A false flag reloads from disk before reading; true returns the in-memory value as is.
		if (convert == false) {
			load();
		}
		return properties.getProperty(key);
	}

	private synchronized void load() {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File configFile = new File(wpdir, filename);
		try {

			// Decryption uses the same key bytes as save, so files written by save read back here.
			SecureRandom sr = new SecureRandom();
			DESKeySpec ks = new DESKeySpec(KEY);
			SecretKeyFactory factroy = SecretKeyFactory.getInstance(Algorithm);
			SecretKey sk = factroy.generateSecret(ks);
			Cipher c = Cipher.getInstance(Algorithm);
			c.init(Cipher.DECRYPT_MODE, sk, sr);
			if (configFile.exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new CipherInputStream(new FileInputStream(configFile), c), "UTF-8"));
				// Properties.load adds to the existing entries, overwriting only keys present in
				// the file.
				properties.load(reader);
				reader.close();
			}

			File confDir = getConfDir();
			File fixedConfigFile = new File(confDir, filename);
			if (fixedConfigFile.exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new CipherInputStream(new FileInputStream(fixedConfigFile), c), "UTF-8"));
				Properties tp = new Properties();
				tp.load(reader);
				reader.close();
				// Only the license entry is taken from the fixed file, and it overrides any value
				// from the user file; since it lands in properties, the next save writes it into
				// the user file too.
				String licenseText = tp.getProperty("license.text");
				if (licenseText != null) {
					properties.setProperty("license.text", licenseText);
				}
			}

		} catch (Exception e) {
			// Any failure, such as an unavailable algorithm or an unreadable file, is logged and
			// leaves properties with whatever was loaded before it.
			logger.warn("load", e);
		}
	}

	private File getConfDir() {
		// A sibling of the current directory: a current directory of /opt/wp/bin gives
		// /opt/wp/conf.
		File cdir = DirectoryUtils.getInstance().getCurrentDir().getParentFile();
		return new File(cdir, "conf");
	}

	@Override
	public void destroy() {
		// Writing on shutdown keeps changes made with saveNow false.
		save();
	}

	private synchronized void save() {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File configFile = new File(wpdir, filename);
		OutputStream out = null;
		try {
			SecretKey deskey = new SecretKeySpec(KEY, Algorithm);
			Cipher c = Cipher.getInstance(Algorithm);
			c.init(Cipher.ENCRYPT_MODE, deskey);

			// Properties are first serialized to UTF-8 bytes in memory, then encrypted while
			// streaming to the file in 128-byte chunks.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
			properties.store(osw, "WebPrinter Configuration");
			osw.flush();
			// Flushing before toByteArray makes the writer's buffered characters reach the byte
			// array.
			byte[] data = baos.toByteArray();
			osw.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			CipherInputStream cin = new CipherInputStream(bais, c);
			int i = -1;
			byte[] buffer = new byte[128];

			out = new BufferedOutputStream(new FileOutputStream(configFile));
			while ((i = cin.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}
			out.flush();
			cin.close();

		} catch (Exception e) {
			logger.warn("save", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}
	}

	/**
	 * Key bytes used for both reading and writing; DESKeySpec uses the first eight.
	 */
	private static final byte[] KEY = ("WpLite17").getBytes();
	
	private WdrClientService wdrClientService;
	
	@Override
	public void init() {
		// Loading at startup fills properties before any get with the flag true.
		load();
	}

	private FileCache cache = FileCache.getTransientInstance();
	@Override
	public Map<String, String> getCloudConfig() {
		// Key in the transient FileCache; a failed or timed-out query still returns a non-null
		// empty map, which is then cached for the full 600,000 ms.
		String key = "wp.config.cloud.config";
		Map<String, String> map = (Map<String, String>) cache.get(key);
		if (map == null) {
			map = getCloudConfigNoCache();
			cache.put(key, map, 600 * 1000L);
		}
		return map;
	}


	private Map<String, String> getCloudConfigNoCache() {
		WdrMessage<QueryConfigCommand> request = WdrMessage.newRequest();
		QueryConfigCommand command = new QueryConfigCommand();
		// The group sent in the query comes from the global environment, defaulting to "default".
		String group = GlobalEnvironment.getInstance().get("webprinter.webconfig.group", "default");
		command.setGroup(group);
		request.setBody(command);
		final AsyncLock lock = AsyncLock.newLock();
		// Filled by the callback and final so the anonymous callback can capture it.
		final Map<String, String> map = new HashMap<String, String>();
		wdrClientService.sendToClient("Anyprinter_Cloud", request, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				// Settings are read from the config entry of the reply data; a missing entry
				// leaves the map empty.
				Map<String, String> config = (Map<String, String>) response.getBody().getData().get("config");
				if (config != null) {
					map.putAll(config);
				}
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				// Unlocking on error too ends the wait early instead of running to the limit.
				lock.unlock();
			}
			
		});
		// Blocks until a callback unlocks or the 6000 limit passes, then returns whatever the map
		// holds.
		lock.lock(6000);
		return map;
	}

}
