/*
 * Stores Java-serialized objects as files under a ".fcache" subdirectory, one file per key, each
 * file starting with a lifetime in milliseconds. Two lazily created singletons differ only in the
 * base directory they take from DirectoryUtils. put writes the lifetime and then the object; get
 * compares that lifetime with the file's modification time and returns null once it has passed.
 * All public instance methods are synchronized on the instance, so calls on one cache run one at a
 * time.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.digest.DigestUtils;

public class FileCache {

	private static FileCache transientInstance = null;
	private static FileCache persistInstance = null;

	private boolean persist;

	private FileCache(boolean persist) {
		super();
		this.persist = persist;
		initCacheDir();
	}

	public final static synchronized FileCache getTransientInstance() {
		if (transientInstance == null) {
			transientInstance = new FileCache(false);
		}

		return transientInstance;
	}

	public final static synchronized FileCache getPersistInstance() {
		if (persistInstance == null) {
			persistInstance = new FileCache(true);
		}

		return persistInstance;
	}

	private File cacheDir;

	private void initCacheDir() {
		File tdir = null;

		if (persist) {
			tdir = DirectoryUtils.getInstance().getTmpDir();
		} else {
			tdir = DirectoryUtils.getInstance().getTransientDir();
		}

		// 缓存文件放在临时目录下单独的子目录中
		cacheDir = new File(tdir, ".fcache");

		mkdirs(cacheDir);
	}

	private void mkdirs(File dir) {
		cacheDir.mkdirs();

		String os = System.getProperty("os.name");

		if (os != null && os.toLowerCase().indexOf("linux") != -1) {
			Exec.execWithCallback(
					"mkdir -p " + dir.getPath(),
					Exec.DUMP_CALLBACK);
		}
	}

	/**
	 * Subdirectories are handed to DirectoryUtils.clearDir, and a plain file that cannot be
	 * deleted now is scheduled for deletion at JVM exit. initCacheDir then runs again so the
	 * directory exists for later puts.
	 */
	public synchronized void clear() {
		File files[] = cacheDir.listFiles();
		boolean deleted = false;
		for (File file : files) {
			if (file.isDirectory()) {
				DirectoryUtils.getInstance().clearDir(file);
			} else {
				deleted = file.delete();

				if (!deleted) {
					file.deleteOnExit();
				}
			}
		}

		initCacheDir();
	}

	
	private synchronized File getCacheFile(String key) {
		// Hashing gives every key a fixed 32-hex-character name, so any key string maps to a
		// single file directly inside cacheDir.
		String md5 = DigestUtils.md5Hex(key);

		final String filename = md5 + ".fc";

		File f = new File(cacheDir, filename);
		
		File pdir = f.getParentFile();
		
		if (!pdir.exists()) {
			mkdirs(pdir);
		}
		
		return f;
	}

	public synchronized Object get(String key) {
		File cachefile = getCacheFile(key);

		if (!cachefile.exists()) {
			return null;
		}

		final long lastModified = cachefile.lastModified();

		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(cachefile)));

			final long millies = ois.readLong();

			final long now = System.currentTimeMillis();

			// Example: put with millies 60000, and a get 90000 ms after the file was written sees
			// 90000 > 60000 and returns null. The expired file stays on disk until it is
			// overwritten, removed or cleared.
			if (now - lastModified > millies) {
				return null;
			}

			Object o = ois.readObject();

			return o;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Reached after any exception, which is only printed, so null means missing, expired,
		// unreadable or a stored null alike.
		return null;
	}

	public synchronized void put(String key, Object value, final long millies) {
		File cachefile = getCacheFile(key);

		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(cachefile)));

			oos.writeLong(millies);
			oos.writeObject(value);

			oos.flush();

		} catch (Exception e) {
			// Failures are printed and not thrown, so a caller cannot tell whether the entry was
			// written.
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public synchronized void remove(String key) {

        File f = getCacheFile(key);
		
		if (f.exists()) {
			f.delete();
		}
	}

}
