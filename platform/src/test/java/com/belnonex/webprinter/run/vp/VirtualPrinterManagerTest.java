/*
 * Runs VirtualPrinterManager's main in a separate JVM with --uninstall and records which Windows
 * printing scripts it calls. A cscript shell script placed first on PATH appends its arguments to
 * a log file, and a CUPS queue named like a product printer is added for the run and removed
 * afterwards. One run without a Windows folder must call nothing; one with dir.windows pointing at
 * a temporary folder must delete the printer and then the port.
 */
package com.belnonex.webprinter.run.vp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.run.PlatformTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VirtualPrinterManager's main as the Windows installer runs it. Here a cscript on PATH records the
 * Windows scripts it is asked to run, and a CUPS queue stands for one of the product's printers.
 */
public class VirtualPrinterManagerTest {

	@TempDir
	Path tmp;

	/**
	 * A null windir starts the JVM without the dir.windows property; the exit code is returned
	 * after waiting at most 60 seconds.
	 */
	int run(String windir, String command) throws Exception {
		ProcessBuilder vpm = windir == null ? PlatformTestSupport.java(VirtualPrinterManager.class.getName(), command)
				: PlatformTestSupport.java("-Ddir.windows=" + windir, VirtualPrinterManager.class.getName(), command);
		// Putting tmp/bin before the inherited PATH makes the recording cscript the one found.
		vpm.environment().put("PATH", tmp.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
		Process process = vpm.redirectOutput(tmp.resolve("vpm.log").toFile()).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return process.exitValue();
	}

	@Test
	public void uninstallRemovesTheProductsPrintersAndPortThroughTheWindowsScripts() throws Exception {
		Path calls = tmp.resolve("cscript.log");
		Files.createDirectories(tmp.resolve("bin"));
		// The script appends one line per call with all its arguments, so the log keeps the order
		// of calls.
		Files.write(tmp.resolve("bin/cscript"), ("#!/bin/sh\necho \"$@\" >> " + calls + "\n").getBytes());
		tmp.resolve("bin/cscript").toFile().setExecutable(true);
		File scripts = tmp.resolve("win/System32/Printing_Admin_Scripts/zh-CN").toFile();
		scripts.mkdirs();
		// The queue gives uninstall a product printer to find, which it deletes through
		// prnmngr.vbs.
		assertEquals(0, new ProcessBuilder("lpadmin", "-p", "OfficeWebPrinterCloud", "-E", "-v", "socket://127.0.0.1:9").inheritIO().start().waitFor());
		try {
			// Linux has no script folder: nothing runs
			assertEquals(0, run(null, "--uninstall"));
			assertFalse(Files.exists(calls));

			assertEquals(0, run(tmp.resolve("win").toString(), "--uninstall"));
			List<String> lines = Files.readAllLines(calls);
			assertTrue(lines.contains("\"" + scripts + "/prnmngr.vbs\" -d -p \"OfficeWebPrinterCloud\""), lines.toString());
			// The port removal is the last recorded call, after the printer deletions.
			assertEquals("\"" + scripts + "/prnport.vbs\" -d -r \"WebPrinterCloud_LPR\"", lines.get(lines.size() - 1));
		} finally {
			// Removes the queue even when an assertion fails.
			new ProcessBuilder("lpadmin", "-x", "OfficeWebPrinterCloud").inheritIO().start().waitFor();
		}
	}
}
