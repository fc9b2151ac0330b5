/*
 * Fetches HTTP resources into memory, into a file or into a stream. readBytes and the
 * single-threaded downloads go through _connect, which applies the NetworkConfig's headers and
 * timeouts, retries failed attempts and follows 301 and 302 redirects. readBytes and
 * downloadMultiThreaded first pass the URL through _checkLinuxURLAndGet. downloadMultiThreaded
 * instead splits a known content length into byte ranges, one DownloadWithRange task per
 * configured thread. Each task writes its own region of the same file and retries on its own, and
 * the caller checks every task's finished flag at the end.
 */
package com.belnonex.webprinter.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadUtils {

	private static Log logger = LogFactory.getLog(DownloadUtils.class);

	/**
	 * Half a MiB (524288 bytes), the buffer size of each BufferedInputStream wrapped around a
	 * response body.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024 / 2;

	// When offline on Linux, https links are fetched over plain http instead
	private static URL _checkLinuxURLAndGet(URL target) {
		if (EnvUtils.isOnline()) {
			return target;
		} else {
			if (OSUtil.isLinux()) {
				String protocal = target.getProtocol();
				if (StringUtils.equalsIgnoreCase(protocal, "https")) {
					String link = target.toString();
					link = "http" + link.substring(5);
					try {
						URL newUrl = new URL(link);
						return newUrl;
					} catch (MalformedURLException e) {
						logger.error("Convert url failed", e);
						return null;
					}
				} else {
					return target;
				}
			} else {
				return target;
			}
		}
	}

	/**
	 * Reads the whole body into memory one byte at a time through the buffered stream. The
	 * connection is disconnected even when reading fails. A null from connect, meaning every
	 * attempt failed or there were too many redirects, becomes an IOException.
	 */
	public static byte[] readBytes(URL target, NetworkConfig config) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		URL newURL = _checkLinuxURLAndGet(target);
		HttpURLConnection connection = connect(newURL, config);
		if (connection == null) {
			throw new IOException("Unable to connect to " + newURL);
		}
		try {
			connection.connect();
			try (InputStream stream = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE)) {
				int nextByte = -1;
				int totalSize = 0;
				while ((nextByte = stream.read()) != -1) {
					os.write(nextByte);
					totalSize++;
					// Progress marks: one "=" per 2048 bytes, then the total in whole KiB by
					// integer division, so 5000 bytes logs "4k".
					if (totalSize % 2048 == 0) {
						logger.info("=");
					}
				}
				os.flush();
				logger.info(totalSize / 1024 + "k");
			}
		} finally {
			connection.disconnect();
		}
		return os.toByteArray();
	}

	/**
	 * Settings shared by the download methods. The defaults are two threads, a 10 s connect and
	 * 120 s read timeout in milliseconds, and five attempts. A null header map sends no extra
	 * headers.
	 */
	public static class NetworkConfig {
		private int downloadThreadNum = 2;
		private int connectTimeout = 10 * 1000;
		private int readTimeout = 120 * 1000;
		private int retry = 5;

		private Map<String, String> headers;

		public int getRetry() {
			return retry;
		}

		public void setRetry(int retry) {
			this.retry = retry;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, String> headers) {
			this.headers = headers;
		}

		public int getDownloadThreadNum() {
			return downloadThreadNum;
		}

		public void setDownloadThreadNum(int downloadThreadNum) {
			this.downloadThreadNum = downloadThreadNum;
		}

		public int getConnectTimeout() {
			return connectTimeout;
		}

		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		public int getReadTimeout() {
			return readTimeout;
		}

		public void setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
		}
	}

	/**
	 * Delegates to downloadSingleThreaded, so the URL is used as given, without the offline
	 * https-to-http rewrite.
	 */
	public static void download(URL target, File localPath, NetworkConfig config) throws IOException {
		DownloadUtils.downloadSingleThreaded(target, localPath, config);
	}

	public static void downloadMultiThreaded(URL target, File localPath, long contentLength, NetworkConfig config)
			throws IOException {

		URL newURL = _checkLinuxURLAndGet(target);

		logger.info("Downloading " + newURL);

		// Starts from an empty file so the ranges written below leave no bytes of an older file
		// behind.
		if (localPath.exists()) {
			localPath.delete();
		}
		localPath.createNewFile();
		long len = contentLength;
		int poolLength = config.getDownloadThreadNum();
		ExecutorService executor = Executors.newFixedThreadPool(poolLength);
		List<DownloadWithRange> downloads = new ArrayList<DownloadWithRange>();
		for (int i = 0; i < poolLength; i++) {
			// Ranges split len evenly, and the last one's end is set to len itself, so len 1000
			// over two threads gives 0-499 and 500-1000.
			long start = i * len / poolLength;
			long end = (i + 1) * len / poolLength - 1;
			if (i == poolLength - 1) {
				end = len;
			}
			DownloadWithRange download = new DownloadWithRange(newURL, localPath, start, end);
			downloads.add(download);
			executor.execute(download);
		}
		// shutdown lets the queued tasks run to their end. The loop then waits in 30-second
		// rounds, logging each round, and an interrupt stops the waiting early.
		executor.shutdown();
		try {
			while (!executor.awaitTermination(30000, TimeUnit.MILLISECONDS)) {
				logger.info("Waiting for download to finish");
			}
		} catch (InterruptedException e) {
			logger.error("", e);
		}
		// Any range whose task never set finished, because it used up its attempts or was still
		// running after an interrupt, makes the whole download fail.
		for (DownloadWithRange download : downloads) {
			if (!download.isFinished()) {
				throw new IOException("Download incomplete: " + newURL);
			}
		}

	}

	/**
	 * Downloads one byte range into its place in the shared file. start moves forward as bytes are
	 * written, so a retry asks only for what is still missing.
	 */
	public static class DownloadWithRange implements Runnable {

		private long start;
		private long end;
		private URL url;
		private boolean finished = false;
		private File localPath;

		public boolean isFinished() {
			return finished;
		}

		public DownloadWithRange(URL url, File localPath, long start, long end) {
			try {
				// Re-parses the URL from its text, so each task holds its own URL object.
				this.url = new URL(url.toString());
			} catch (MalformedURLException e) {
				logger.error("", e);
			}
			this.start = start;
			this.end = end;
			this.localPath = localPath;
		}

		@Override
		public void run() {
			// 20 allows up to 21 attempts, counting down to 0; at -1 doDownload returns with
			// finished still false.
			doDownload(20);
		}

		private void doDownload(int retry) {
			if (retry < 0) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			InputStream in = null;
			try {
				conn = reconnect();
				if (conn == null) {
					finished = false;
					return;
				}
				// The Range header and the seek both use the current start, so after a partial
				// read the next attempt resumes at the first byte not yet written.
				conn.setRequestProperty("Range", "bytes=" + this.start + "-" + end);
				// "rwd" makes each write of the file's content reach the storage device
				// synchronously.
				out = new RandomAccessFile(localPath, "rwd");
				out.seek(this.start);
				conn.connect();
				in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
				int count = -1;
				byte[] buffer = new byte[1024 * 8];
				while ((count = in.read(buffer)) != -1) {
					this.start += count;
					out.write(buffer, 0, count);
				}
				finished = true;
			} catch (IOException ioe) {
				logger.error("", ioe);
				logger.info("...RETRYING");
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				this.doDownload(retry - 1);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * Opens a new GET connection with a 2-second read timeout, trying up to ten times. It
		 * returns null when every attempt threw.
		 */
		public HttpURLConnection reconnect() {
			HttpURLConnection conn = null;
			IOException lastException = null;
			for (int i = 0; i < 10; i++) {
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(2000);
					conn.setRequestMethod("GET");
				} catch (IOException e) {
					lastException = e;
				}
				if (conn != null) {
					return conn;
				}
			}
			if (lastException != null) {
				logger.error("", lastException);
			}
			return null;
		}
	}

	/**
	 * The file is opened, truncating it, and is closed even when the download fails.
	 */
	public static void downloadSingleThreaded(URL target, File localPath, NetworkConfig config) throws IOException {
		logger.info("Downloading " + target);
		try (OutputStream out = new FileOutputStream(localPath)) {
			downloadSingleThreaded(target, out, config);
		}
	}

	/**
	 * Hands the buffered body to FileUtils.copy with out. out is not closed here, so closing it
	 * stays with the caller.
	 */
	public static void downloadSingleThreaded(URL target, OutputStream out, NetworkConfig config) throws IOException {
		logger.info("Downloading " + target);
		HttpURLConnection connection = connect(target, config);
		if (connection == null) {
			throw new IOException("Unable to connect to " + target);
		}
		connection.connect();
		try (InputStream stream = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE)) {
			FileUtils.copy(stream, out);
		}
		connection.disconnect();
	}

	/**
	 * Starts the redirect budget at 3. Each redirect passes one less, and a redirect met at -1
	 * returns null, so at most four redirects are followed.
	 */
	public static HttpURLConnection connect(URL target, NetworkConfig config) throws IOException {
		return _connect(target, config, 3);
	}

	public static HttpURLConnection _connect(URL target, NetworkConfig config, int maxFollowRedirects)
			throws IOException {
		// A retry count of 0 still makes one attempt, while a negative count makes none and
		// returns null.
		int retry = config.getRetry();
		if (retry == 0) {
			retry = 1;
		}
		HttpURLConnection conn = null;
		for (int i = 0; i < retry; i++) {
			try {
				conn = (HttpURLConnection) target.openConnection();
				Map<String, String> headers = config.getHeaders();
				if (headers != null) {
					Set<Map.Entry<String, String>> set = headers.entrySet();
					for (Entry<String, String> entry : set) {
						String key = entry.getKey();
						String value = entry.getValue();
						if ("Authorization".equalsIgnoreCase(key)) {
							// Authorization values are held encrypted with SelfCipher and
							// decrypted only as they are set on the request. The map keeps the
							// encrypted value, which a redirected request decrypts again.
							value = SelfCipher.dec(value);
						}
						conn.setRequestProperty(key, value);
					}
				}
				conn.setConnectTimeout(config.getConnectTimeout());
				conn.setReadTimeout(config.getReadTimeout());
				conn.connect();
				// getResponseCode sends the request and reads the status. Any status other than
				// 301 and 302, errors included, returns the open connection to the caller.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					if (maxFollowRedirects >= 0) {
						// Location may be relative; new URL(target, newUrl) resolves it against
						// the current URL.
						String newUrl = conn.getHeaderField("Location");
						String cookies = conn.getHeaderField("Set-Cookie");
						conn.disconnect();
						// The redirected request gets a fresh config with the same timeouts,
						// thread count and retry count. The header map is copied before a
						// Set-Cookie value is added as Cookie, so the caller's map is left
						// unchanged.
						NetworkConfig newConfig = new NetworkConfig();
						newConfig.setConnectTimeout(config.getConnectTimeout());
						newConfig.setDownloadThreadNum(config.getDownloadThreadNum());
						newConfig.setReadTimeout(config.getReadTimeout());
						newConfig.setRetry(config.getRetry());
						if (cookies != null) {
							if (headers == null) {
								headers = new HashMap<String, String>();
							} else {
								headers = new HashMap<String, String>(headers);
							}
							headers.put("Cookie", cookies);
						}
						newConfig.setHeaders(headers);
						return _connect(new URL(target, newUrl), newConfig, maxFollowRedirects - 1);
					} else {
						return null;
					}
				} else {
					return conn;
				}
			} catch (IOException e) {
				logger.error(e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					logger.error("", e1);
				}
			}
		}
		// null once every attempt has failed; readBytes and downloadSingleThreaded turn it into an
		// IOException.
		return null;
	}
}
