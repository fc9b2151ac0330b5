package com.belnonex.webprinter.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/**
 * Runs a command and hands its output, line by line, to a callback.
 */
public class Exec {

	public interface ExecCallback {
		void onStdout(String line);

		void onStderr(String line);

		void onStart(Process p);
	}

	/**
	 * Prints the command's output to this program's stdout and stderr.
	 */
	public static final ExecCallback DUMP_CALLBACK = new ExecCallback() {
		@Override
		public void onStdout(String line) {
			System.out.println(line);
		}

		@Override
		public void onStderr(String line) {
			System.err.println(line);
		}

		@Override
		public void onStart(Process p) {
		}
	};

	/**
	 * Starts the command (split on white space, as Runtime.exec does) and returns at once; two
	 * threads read its stdout and stderr in the system's charset. Wait on the returned process for
	 * its end.
	 */
	public static Process execWithCallback(String command, final ExecCallback callback) {
		final Process p;
		try {
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot run " + command, e);
		}
		callback.onStart(p);
		pump(p.getInputStream(), callback, true);
		pump(p.getErrorStream(), callback, false);
		return p;
	}

	private static void pump(final InputStream is, final ExecCallback callback, final boolean stdout) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
					String line;
					while ((line = r.readLine()) != null) {
						if (stdout) {
							callback.onStdout(line);
						} else {
							callback.onStderr(line);
						}
					}
				} catch (IOException e) {
					callback.onStderr(e.toString());
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
