/*
 * Stand-in for the platform's local upgrade service (the maker's, not part of this product). The
 * platform's launcher (011 run.WinAppRun) finds the marker ~/.webprinter7/upgrade.upg, asks this
 * service at http://localhost:39901/_upgnew/<the marker's path, URL-encoded> to apply it, and then
 * waits for lib/boot.jar and lib/kernel.v1_0_0.jar. Here an upgrade package is a zip whose entries
 * are paths under the install folder (e.g. lib/boot.jar): the service writes them there and answers
 * the list of files it wrote.
 *
 * Usage: UpgradeService INSTALL_DIR   (Ctrl-C stops it)
 */
package stubs.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpgradeService {

	public static final int PORT = 39901;

	private static final String PATH = "/_upgnew/";

	private final File installDir;

	private final HttpServer server;

	public UpgradeService(File installDir) throws IOException {
		this.installDir = installDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext(PATH, this::upgrade);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void upgrade(HttpExchange exchange) throws IOException {
		String upg = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()), "UTF-8");
		StringBuilder answer = new StringBuilder();
		int status = 200;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(upg))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (entry.isDirectory()) {
					continue;
				}
				File target = new File(installDir, entry.getName());
				target.getParentFile().mkdirs();
				Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				answer.append("Upgraded ").append(entry.getName()).append('\n');
			}
		} catch (IOException e) {
			status = 500;
			answer.append("Upgrade failed: ").append(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new UpgradeService(new File(args[0]));
		System.out.println("Upgrade service on http://localhost:" + PORT + PATH + " for " + new File(args[0]).getAbsolutePath());
	}
}
