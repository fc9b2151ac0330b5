/*
 * Static helpers for files: gzip and zip detection and extraction, rename-or-copy, SHA-512
 * checksums, channel-based stream copying with console progress marks, and polling loops that wait
 * for a file to appear, open or stop growing. Stream copies go through channelCopyStream into
 * channelCopy. Most methods print exceptions rather than throw them, so callers see false, null or
 * a silent return; the gunzip methods rethrow as UncheckedIOException.
 */
package com.belnonex.webprinter.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtils {

	// 验证文件是否是压缩文件
	public static Boolean isGzipped(File file) throws IOException {
		Boolean isGZIP = false;
		// GZIPInputStream reads the gzip header in its constructor and throws on anything else.
		// That, a missing file or a read error all land in the empty catch and give false, and so
		// does a valid gzip with no content, since read then returns -1.
		try (InputStream is = new GZIPInputStream(new FileInputStream(file))) {
			// Read some bytes from input stream
			byte[] buffer = new byte[128];
			int len = is.read(buffer);
			if (len > 0) {
				isGZIP = true;
			}
		} catch (IOException e) {
		}

		return isGZIP;
	}

	public static void delteFile(File file) {
		boolean deleted = file.delete();

		if (!deleted) {
			file.deleteOnExit();
		}
	}

	public static InputStream openStream(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}

		// Up to 600 attempts 100 ms apart, about a minute, while the file exists but cannot be
		// opened. Other failures are rethrown as IOException, and after the last attempt null is
		// returned, as for a missing file.
		for (int i = 0; i < 600; i++) {
			try {
				FileInputStream is = new FileInputStream(file);
				return is;
			} catch (FileNotFoundException fnfe) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				if (IOException.class.isInstance(e)) {
					IOException ioe = (IOException) e;
					throw ioe;
				} else {
					throw new IOException(e);
				}
			}

		}

		return null;
	}

	public static boolean isZip(File srcFile) {
		try (ZipFile zipFile = new ZipFile(srcFile)) {

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				entries.nextElement();
			}

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	public static void unzip(File srcFile, File destDir) {
		try (ZipFile zipFile = new ZipFile(srcFile)) {
			// The trailing separator keeps a sibling such as /out2 from passing the prefix test
			// for /out. Example: with destDir /out, entry "../x" resolves to /x, fails the test
			// and is skipped.
			String destPath = destDir.getCanonicalPath() + File.separator;

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File targetFile = new File(destDir, entry.getName());

				// skip entries that would land outside the target directory
				if (!targetFile.getCanonicalPath().startsWith(destPath)) {
					continue;
				}

				if (entry.isDirectory()) {
					targetFile.mkdirs();
				} else {
					targetFile.getParentFile().mkdirs();
					// Each entry is copied byte by byte through buffered streams; an error on one
					// entry is printed and the loop goes on with the next.
					try (InputStream is = new BufferedInputStream(
							zipFile.getInputStream(entry));
							OutputStream os = new BufferedOutputStream(
									new FileOutputStream(targetFile));) {
						int i = -1;
						while ((i = is.read()) != -1) {
							os.write(i);
						}

						os.flush();
					} catch (IOException e) {
						System.err.println(e);
					}
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copy(InputStream source, OutputStream target)
			throws IOException {
		channelCopyStream(source, target);
	}

	public static void renameOrCopy(File source, File target) {
		// When rename fails, the content is copied instead and the source file is left in place.
		boolean renamed = source.renameTo(target);

		if (renamed) {
			return;
		}

		try {
			copy(source, target);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copy(File source, File target) throws IOException {
		Files.copy(Paths.get(source.toURI()), Paths.get(target.toURI()), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean ifSecured(String fileName) {

        // The index must be greater than 0: "a.pdf.$secure$" gives true, while a name starting
        // with ".$secure$" gives 0 and false.
        if (fileName.lastIndexOf(".$secure$") > 0) {
            return true;
        }
        else {
            return false;
        }
	}


	private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] byteArray = new byte[1024];
			int bytesCount = 0;

			while ((bytesCount = fis.read(byteArray)) != -1) {
				digest.update(byteArray, 0, bytesCount);
			}
		}

		byte[] bytes = digest.digest();

		// Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
			// byte 0x0a becomes "10a", then "0a".
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		// return complete hash
		return sb.toString();
	}

	public static String checkSumBySha512(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest shaDigest = MessageDigest.getInstance("SHA-512");
		String sha512Checksum = getFileChecksum(shaDigest, file);

		return sha512Checksum;
	}


	/**
	 * The stream is not closed
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void channelCopyStream(InputStream is, OutputStream os)
			throws IOException {
		channelCopyStream(is, os, 8 * 1024);
	}

	public static void channelCopyStream(InputStream is, OutputStream os, int bufferSize)
			throws IOException {
		ReadableByteChannel isc = Channels.newChannel(is);
		WritableByteChannel osc = Channels.newChannel(os);
		channelCopy(isc, osc, bufferSize);
		// Flushes but closes neither stream; the caller owns both.
		os.flush();
	}

	public static void channelCopy(ReadableByteChannel src,
			WritableByteChannel dest, int bufferSize) throws IOException {

		ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

		int cnt = 0;
		System.out.println("^");
		// flip exposes what was just read, the inner loop writes until the buffer is drained, and
		// clear readies it for the next read. cnt counts write calls, not bytes, so one "="
		// appears per ten writes.
		while (src.read(buffer) != -1) {
			buffer.flip();

			while (buffer.hasRemaining()) {
				dest.write(buffer);
				
				if (cnt % 10 == 0) {
					System.out.print("=");
				}
				cnt++;
			}

			buffer.clear();

		}
		System.out.println("$");
	}

	// 等待文件出现，并等到文件大小不再变化
	public static boolean waitForFile(File target, int timeout) {
		long start = System.currentTimeMillis();
		File file = new File(target.getPath());

		// Checks for the file every 500 ms. The timeout is in milliseconds, measured from start,
		// and covers both this loop and the size loop below.
		while (!file.exists()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			file = new File(target.getPath());

			if (System.currentTimeMillis() - start > timeout) {
				return false;
			}
		}

		long lastSize = 0;

		while (true) {
			long size = file.length();

			// Stable means two consecutive readings 500 ms apart that are equal and nonzero.
			// Example: sizes 0, 100, 200, 200 give true on the fourth reading, while a file that
			// stays empty ends in false at the timeout. Interrupts are printed and polling
			// continues.
			if (size != 0 && lastSize != 0 && size == lastSize) {
				System.out.println("Size stable");

				System.out.println("Got " + target);
				return true;
			} else {
				System.out.println("Size changing to " + size);
				lastSize = size;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (System.currentTimeMillis() - start > timeout) {
					return false;
				}
			}
		}
	}

	public static boolean waitForFile(File target) {
		int timeout = 5 * 60 * 1000; // default 5 minutes

		return waitForFile(target, timeout);
	}

	/**
	 * Same 500 ms existence poll and five-minute limit as waitForFile, without waiting for the
	 * size to settle.
	 */
	public static boolean waitForExist(File target) {
		int timeout = 5 * 60 * 1000; // default 5 minutes

		long start = System.currentTimeMillis();
		File file = new File(target.getPath());

		while (!file.exists()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			file = new File(target.getPath());

			if (System.currentTimeMillis() - start > timeout) {
				return false;
			}
		}

		return true;
	}

	public static void gunzip(File src, File dst) {
		try (InputStream is = new GZIPInputStream(new FileInputStream(src));
				OutputStream os = new FileOutputStream(dst)) {
			channelCopyStream(is, os);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	public static TmpFile gunzip(TmpFile tmpfile) {
		// The caller owns the returned TmpFile; the input tmpfile is only read.
		TmpFile raw = TmpFile.createTmpFile(false, ".tmp");

		try (BufferedInputStream is = new BufferedInputStream(
						new GZIPInputStream(tmpfile.createInputStream()));
				OutputStream os = new BufferedOutputStream(
						raw.createOutputStream())
		) {
			channelCopyStream(is, os);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}

		return raw;
	}

	public static void waitforReadable(File file) {
		// Uses openStream's retry loop to block until the file can be opened, for up to about a
		// minute, then discards the stream. A missing file returns at once.
		try (InputStream testis = openStream(file)) {

			if (testis != null) {
				testis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
