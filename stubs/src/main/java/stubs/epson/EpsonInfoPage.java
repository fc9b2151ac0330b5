/*
 * Stand-in for an Epson printer's information page (its web page over HTTPS); it is not part of the
 * product. It serves the maintenance information page, /PRESENTATION/ADVANCED/INFO_MENTINFO/TOP, on
 * 127.0.0.1 (or another address of this machine): one fieldset, "Printing Information", whose items
 * are "dt span" (the name) and "dd div" (the value), rendered on each request from the items this
 * printer holds. Its certificate is self-signed, made at start by the JDK's keytool into a temporary
 * keystore. OPM's Epson collector reads the page of a printer's address at the HTTPS port, 443.
 *
 * Usage: EpsonInfoPage [PORT [ADDRESS]]   (8443 and 127.0.0.1 if none); Ctrl-C stops it.
 */
package stubs.epson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EpsonInfoPage {

	public static final String PATH = "/PRESENTATION/ADVANCED/INFO_MENTINFO/TOP";

	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

	private final Map<String, String> items;

	private final HttpsServer server;

	/**
	 * Serves the page on 127.0.0.1 at the port (0: any free port) with these name/value items, in
	 * their order.
	 */
	public EpsonInfoPage(int port, Map<String, String> items) throws IOException, GeneralSecurityException, InterruptedException {
		this("127.0.0.1", port, items);
	}

	/**
	 * Serves the page on the address and port (0: any free port) with these name/value items.
	 */
	public EpsonInfoPage(String address, int port, Map<String, String> items) throws IOException, GeneralSecurityException, InterruptedException {
		this.items = items;
		server = serve(address, port, PATH, this::page);
	}

	/** Serves the page at the path over HTTPS, with a self-signed certificate, on the address and port. */
	static HttpsServer serve(String address, int port, String path, HttpHandler page) throws IOException, GeneralSecurityException, InterruptedException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
		server.createContext(path, page);
		server.start();
		return server;
	}

	public String url() {
		return "https://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void page(HttpExchange exchange) throws IOException {
		StringBuilder html = new StringBuilder()
				.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Maintenance Information</title></head>\n")
				.append("<body><form><fieldset><legend>Printing Information</legend>\n<dl class=\"values\">\n");
		items(html, items);
		send(exchange, html.append("</dl></fieldset></form></body></html>\n"));
	}

	/** Appends the items as "dt span" names and "dd div" values. */
	static void items(StringBuilder html, Map<String, String> items) {
		for (Map.Entry<String, String> item : items.entrySet()) {
			html.append("<dt><span>").append(escape(item.getKey())).append("</span></dt>")
					.append("<dd><div>").append(escape(item.getValue())).append("</div></dd>\n");
		}
	}

	/** Answers the exchange with the page. */
	static void send(HttpExchange exchange, StringBuilder html) throws IOException {
		byte[] body = html.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A TLS context with a new self-signed key for 127.0.0.1, made by keytool.
	 */
	private static SSLContext selfSigned() throws IOException, GeneralSecurityException, InterruptedException {
		File dir = Files.createTempDirectory("epson-page").toFile();
		File store = new File(dir, "page.p12");
		String password = new String(STORE_PASSWORD);
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "page", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", password, "-keypass", password)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make the page's certificate");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, STORE_PASSWORD);
		} finally {
			store.delete();
			dir.delete();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		Map<String, String> items = new LinkedHashMap<>();
		items.put("Serial Number :", "X4ZR000417");
		items.put("First Printing Date :", "2024-03-18");
		items.put("Total Number of Pages :", "18342");
		items.put("Total Number of B&W Pages :", "12907");
		items.put("Total Number of Color Pages :", "5435");
		items.put("Total Number of Duplex Pages :", "3120");
		EpsonInfoPage page = new EpsonInfoPage(args.length > 1 ? args[1] : "127.0.0.1", port, items);
		System.out.println("Epson information page stand-in: " + page.url());
	}
}
