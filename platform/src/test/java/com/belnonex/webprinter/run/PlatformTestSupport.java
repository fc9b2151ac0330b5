package com.belnonex.webprinter.run;

import com.belnonex.kernel.Kernel;
import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.awt.SystemTray;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the platform's tests share: a request to the platform's host, a JVM started on the tests'
 * class path, the desktop's tray manager.
 */
public final class PlatformTestSupport {

	public record Answer(int status, String body) {
	}

	private PlatformTestSupport() {
	}

	/**
	 * GETs the path (with its query) from the platform on 127.0.0.1:39899.
	 */
	public static Answer get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:39899" + path).openConnection();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new Answer(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * A JVM on the tests' class path, opened to the client's proxies as the README's start is; the
	 * command is its options, main class and arguments.
	 */
	public static ProcessBuilder java(String... command) {
		List<String> line = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
		line.addAll(Arrays.asList(command));
		return new ProcessBuilder(line).redirectErrorStream(true);
	}

	/**
	 * Starts the kernel stand-in in this JVM, on a daemon thread (it runs until the JVM exits).
	 */
	public static void startKernel() {
		KernelFileSystem.setDefault(KernelFileSystem.WINAPP);
		Thread kernel = new Thread(() -> {
			try {
				new Kernel().startup();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		kernel.setDaemon(true);
		kernel.start();
	}

	/**
	 * Starts a tray manager (trayer) on the display and waits until the system tray is there.
	 */
	public static Process startTrayManager() throws IOException, InterruptedException {
		Process trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "request", "--height", "24").start();
		for (int i = 0; i < 50 && !SystemTray.isSupported(); i++) {
			Thread.sleep(200);
		}
		return trayer;
	}
}
