/*
 * Implements the storage contract over HTTP against a server at a configurable base URL. save
 * splits the input into 6 MB parts and POSTs each one to /put2, with the path, part index and last
 * flag in headers, making up to three attempts per part. copy, delete, load and exists send GETs
 * to /copy, /delete, /get and /exists with URL-encoded query parameters. Each of those builds and
 * closes its own HttpClient with a 300 s socket timeout and a 15 s connect timeout. baseUrl and
 * viewUrl come from setters and are resolved through GlobalEnvironment on each call.
 */
package com.belnonex.file.api.v1_0_0.impl;

import com.belnonex.file.api.v1_0_0.FileService;
import com.belnonex.webprinter.framework.async.AsyncUtils;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class RemoteFileService implements FileService {
	private Log log = LogFactory.getLog(getClass());
	private String baseUrl;
	private String viewUrl;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	@Override
	public void save(InputStream input, String targetPath) throws IOException {
		// 6 * 1024 * 1024 is 6,291,456 bytes; this one buffer is reused for every part.
		int partSize = 6 * 1024 * 1024;
		byte[] part = new byte[partSize];

		// Closing the buffered wrapper also closes the caller's stream. An empty input uploads no
		// part at all.
		try (final InputStream bis = new BufferedInputStream(input)) {
			int len = -1, p = 0;
			// IOUtils.read fills the buffer until it is full or the stream ends, so every part but
			// the last is exactly partSize. A 13 MB input gives parts 0 and 1 of 6 MB and part 2
			// of 1 MB with last=true.
			while ((len = IOUtils.read(bis, part)) > 0) {
				// a part is treated as the final one when nothing follows it in the stream
				bis.mark(1);
				// mark, read and reset peek one byte without consuming it, so the next part still
				// starts with that byte.
				boolean last = (bis.read() == -1);
				bis.reset();
				uploadPart(part, len, p, targetPath, last);
				p++;
			}
		}
	}

	/**
	 * Each attempt opens a fresh connection and sends the raw bytes as the body. A worker thread
	 * writes the body and reads the reply, reporting back through success and latch while this
	 * thread waits. A 200 reply ends the loop; after three failures the last error is thrown
	 * wrapped in an IOException.
	 */
	private void uploadPart(byte[] part, int len, int p, String targetPath, boolean last) throws IOException {
		final String url = GlobalEnvironment.getInstance().resolveString(baseUrl) + "/put2";
		final URL u = new URL(url);
		Exception laste = null;

		for (int i = 0; i < 3; i++) {
			final AtomicBoolean success = new AtomicBoolean(false);
			try {

				log.info(i + "Try sending " + targetPath + " part " + p + "(len=" + len + "),last=" + last);
				final HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("POST");
				conn.setAllowUserInteraction(true);

				conn.setConnectTimeout(15000);
				conn.setReadTimeout(300000);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.addRequestProperty("Accept", "text/html");

				conn.addRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Safari/537.36");

				conn.setRequestProperty("path", URLEncoder.encode(targetPath, "UTF-8"));
				conn.setRequestProperty("part", "" + p);
				conn.setRequestProperty("last", "" + last);
				conn.connect();
				// Every path through the reading block counts the latch down once, so the wait
				// ends as soon as the outcome is known.
				CountDownLatch latch = new CountDownLatch(1);
				new Thread() {
					public void run() {
						ByteBuffer buf = ByteBuffer.wrap(part, 0, len);
						try {
							try (OutputStream os = conn.getOutputStream()) {
								WritableByteChannel dest = Channels.newChannel(os);
								while (buf.hasRemaining())
									dest.write(buf);
							}
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}

						try (final InputStream is = conn.getInputStream()) {
							byte[] res = new byte[256];
							while (is.read(res) != -1) {
								System.out.println(new String(res));
							}
							// For statuses of 400 and above getInputStream throws, so those land
							// in the catch with success still false.
							int code = conn.getResponseCode();
							if (code == 200) {
								success.set(true);
								latch.countDown();
							} else {
								success.set(false);
								latch.countDown();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							latch.countDown();
						}
					}
				}.start();
				// The result of await is ignored; a timeout simply leaves success false, so the
				// attempt counts as failed.
				latch.await(300, TimeUnit.SECONDS);
				if (success.get()) {
					// Clearing the error stops the final check from throwing after a successful
					// attempt.
					laste = null;
					break;
				}
				// Each failed attempt overwrites laste, so only the last failure is reported.
				laste = new IOException("upload of " + targetPath + " part " + p + " failed");
			} catch (Exception e) {
				log.error("try upload to " + url + " (" + i + ")", e);
				laste = e;
			}
		}
		if (laste != null) {
			throw new IOException(laste);
		}

	}

	/**
	 * Sends a GET to /copy with both paths, UTF-8 URL-encoded, as src and target. A non-200 status
	 * raises a RuntimeException carrying the reason phrase. Protocol and I/O errors are printed and
	 * rethrown.
	 */
	@Override
	public void copy(String src, String target) throws IOException {
		CloseableHttpClient httpclient = getHttpClient();
		CloseableHttpResponse response = null;
		try {
			String url = GlobalEnvironment.getInstance().resolveString(baseUrl) + "/copy?src="
					+ URLEncoder.encode(src, "UTF-8") + "&target=" + URLEncoder.encode(target, "UTF-8");
			HttpGet get = new HttpGet(url);
			get.setConfig(getRequestConfig());
			response = httpclient.execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				log.error(response.getStatusLine().getReasonPhrase());
				throw new RuntimeException(response.getStatusLine().getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close errors are swallowed so they cannot replace the outcome of the request itself.
			if (response != null)
				try {
					response.close();
				} catch (Exception e) {
				}
			try {
				httpclient.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Protocol and I/O errors are printed but not rethrown here, unlike in copy and load. A
	 * non-200 status still escapes as a RuntimeException, since that is not caught. A null path is
	 * sent as the text "null".
	 */
	@Override
	public void delete(String filepath) {
		CloseableHttpClient httpclient = getHttpClient();
		CloseableHttpResponse response = null;
		try {
			String url = GlobalEnvironment.getInstance().resolveString(baseUrl) + "/delete?path="
					+ (filepath == null ? null : URLEncoder.encode(filepath, "UTF-8"));
			HttpGet get = new HttpGet(url);
			get.setConfig(getRequestConfig());
			response = httpclient.execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				log.error(response.getStatusLine().getReasonPhrase());
				throw new RuntimeException(response.getStatusLine().getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (response != null)
				try {
					response.close();
				} catch (Exception e) {
				}
			try {
				httpclient.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void load(String srcPath, OutputStream output) throws IOException {
		CloseableHttpClient httpclient = getHttpClient();
		CloseableHttpResponse response = null;
		try {

			// The parameter is replaced by its URL-encoded form, so the log and URL carry the
			// encoded path.
			srcPath = URLEncoder.encode(srcPath, "UTF-8");
			String url = GlobalEnvironment.getInstance().resolveString(baseUrl) + "/get?path=" + srcPath;
			HttpGet get = new HttpGet(url);
			get.setConfig(getRequestConfig());
			response = httpclient.execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				log.error(response.getStatusLine().getReasonPhrase());
				throw new RuntimeException(response.getStatusLine().getReasonPhrase());
			}
			InputStream input = response.getEntity().getContent();
			// The body is copied while the response is still open; the finally block closes it
			// only after the copy returns.
			AsyncUtils.channelCopyStream(input, output);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (response != null)
				try {
					response.close();
				} catch (Exception e) {
				}
			try {
				httpclient.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public boolean exists(String path) throws IOException {
		CloseableHttpClient httpclient = getHttpClient();
		CloseableHttpResponse response = null;
		try {
			String url = GlobalEnvironment.getInstance().resolveString(baseUrl) + "/exists?path="
					+ (path == null ? null : URLEncoder.encode(path, "UTF-8"));
			HttpGet get = new HttpGet(url);
			get.setConfig(getRequestConfig());
			response = httpclient.execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				log.error(response.getStatusLine().getReasonPhrase());
				throw new RuntimeException(response.getStatusLine().getReasonPhrase());
			}
			InputStream content = response.getEntity().getContent();
			String result = IOUtils.toString(content);
			// parseBoolean returns true only for "true" in any letter case, so a body such as
			// "true\n" or "yes" reads as false.
			return Boolean.parseBoolean(result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (response != null)
				try {
					response.close();
				} catch (Exception e) {
				}
			try {
				httpclient.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A new client is built per request with a 300,000 ms socket timeout, and the caller must
	 * close it.
	 */
	private CloseableHttpClient getHttpClient() {
		SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(DEFAULT_SO_TIMEOUT).build();
		ConnectionConfig connConfig = ConnectionConfig.DEFAULT;

		CloseableHttpClient httpclient = HttpClients.custom().setDefaultRequestConfig(getRequestConfig())
				.setDefaultSocketConfig(socketConfig).setDefaultConnectionConfig(connConfig).build();

		return httpclient;
	}

	private final int DEFAULT_SO_TIMEOUT = 300 * 1000;
	private final int DEFAULT_CONNECTION_TIMEOUT = 15 * 1000;
	/**
	 * Both timeouts are fixed at their defaults, 300,000 ms for the socket and 15,000 ms for
	 * connecting, and feed getRequestConfig.
	 */
	private Integer socketTimeOut = DEFAULT_SO_TIMEOUT;
	private Integer connectTimeOut = DEFAULT_CONNECTION_TIMEOUT;

	private RequestConfig getRequestConfig() {
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeOut)
				.setConnectTimeout(connectTimeOut).build();
		return requestConfig;
	}

	@Override
	public String getViewUrl(String path) {
		// The path is appended as is, without URL encoding or any root check.
		return GlobalEnvironment.getInstance().resolveString(this.viewUrl) + "/" + path;
	}

}
