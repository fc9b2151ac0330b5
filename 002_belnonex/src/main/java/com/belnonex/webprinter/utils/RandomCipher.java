/*
 * Encrypts a parameter map into a single string and turns it back. enc sorts the map by key,
 * renders it as JSON and AES-encrypts it through DigitalEnvelop, using a key built from KEY plus a
 * fresh snowflake id in base 36; TD then joins that id and the cipher text. dec splits them again,
 * rebuilds the same key and decrypts. deserialize then reads the plain text as JSON and falls back
 * to Base64 Java serialization, limited by isPlainDataClass.
 */
package com.belnonex.webprinter.utils;

import com.google.gson.Gson;
import com.belnonex.webprinter.framework.json.exec.JSONUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RandomCipher {

	private final static String KEY = "_3$%";

	/**
	 * Serializes the sorted parameters to JSON and encrypts them with a key
	 * derived from a fresh snowflake id; the id (base 36) is prepended to the
	 * cipher text.
	 */
	public static String enc(Map<String, Object> params) throws Exception {
		
		// The TreeMap fixes the key order, so equal maps serialize to the same JSON.
		TreeMap<String, Object> treemap = new TreeMap<String,Object>(params);
		String objStr = serialize(treemap);
		System.out.println(":" + objStr);
		// The per-message id is also the key suffix, so dec needs it back unencrypted; it travels
		// as the TD prefix.
		String t = Long.toString(SnowflakeIdWorker.getInstance(1, 1).nextId(), 36);
		String key = KEY + t;
		
		String d = DigitalEnvelop.getInstance().aesenc(objStr, key);
		TD td = new TD();
		td.setD(d);
		td.setT(t);
		return td.marshall();
	}

	public static Map<String, Object> dec(String s) throws Exception {
		TD td = TD.unmarshall(s);
		String key = KEY + td.getT();
		String d = td.getD();
		String objStr = DigitalEnvelop.getInstance().aesdec(d, key);
		Map<String, Object> map = (Map<String, Object>) deserialize(objStr);
		return map;
	}

	public static Object deserialize(String s) {
		try
		{
			// JSON is tried first; any parse failure falls back to the older Base64 object-stream
			// format.
			return deserializeJson(s);
		}catch(Exception e)
		{
			System.err.println("deserize gw:" + e);
			return deserializeOld(s);
		}
	}
	
	public static Object deserializeJson(String s) {
		Gson gson = new Gson();
		return gson.fromJson(s, HashMap.class);
	}

	public static Object deserializeOld(String s) {
		byte[] bytes = Base64.getDecoder().decode(s);
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Each class named in the stream, array types included, must pass isPlainDataClass
				// before it is loaded; otherwise reading stops with InvalidClassException, which
				// is rethrown as a RuntimeException.
				if (!isPlainDataClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "class not permitted");
				}
				return super.resolveClass(desc);
			}
		}) {
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Strips array dimensions from a JVM class name, then accepts primitive arrays or classes
	 * whose package is exactly java.lang, java.util, java.math or java.util.concurrent. Example:
	 * "[I" leaves "I" of length 1, so true; "[Ljava.lang.String;" becomes java.lang.String in
	 * package java.lang, so true; a class in java.util.concurrent.atomic fails the exact match.
	 */
	private static boolean isPlainDataClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array && n.length() == 1) {
			return true;
		}
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		int dot = n.lastIndexOf('.');
		String pkg = dot == -1 ? "" : n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math")
				|| pkg.equals("java.util.concurrent");
	}

	public static String serialize(Object o) {
		try {
			String json = JSONUtils.getInstance().toJSON(o).toString();
			return json;
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	public static class TD {

		private String t;
		private String d;

		public String getT() {
			return t;
		}

		public void setT(String t) {
			this.t = t;
		}

		public String getD() {
			return d;
		}

		public void setD(String d) {
			this.d = d;
		}

		public String marshall() {
			return t + d;
		}

		public static TD unmarshall(String s) {
			// The id takes the first 12 characters; marshall writes no separator, so this split
			// relies on that fixed width.
			int tlen = 12;
			String t = s.substring(0, tlen);
			String d = s.substring(tlen);
			TD td = new TD();
			td.setT(t);
			td.setD(d);
			return td;
		}
	}
}
