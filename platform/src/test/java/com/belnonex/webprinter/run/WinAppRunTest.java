/*
 * Builds an install folder in a temporary directory and launches WinAppRun from its bin folder in
 * a separate JVM. The install gets the platform's conf files, a demo plugin in external/, a
 * waiting upgrade zip in the user home and an upgrade service, and a tray manager is started
 * first. Setup waits until the log shows the platform ready. The tests then read that log and the
 * files the launcher left behind, and check that a second start defers to the running platform.
 */
package com.belnonex.webprinter.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.upgrade.UpgradeService;

/**
 * The launcher as a user starts it, from the bin folder of an install (with the platform's conf/),
 * with an upgrade waiting and a plugin in external/.
 */
public class WinAppRunTest {

	@TempDir
	static Path tmp;

	static File root;

	static File home;

	static File marker;

	static File log;

	static UpgradeService upgrades;

	static Process trayManager;

	static Process platform;

	@BeforeAll
	static void launch() throws Exception {
		root = tmp.resolve("install").toFile();
		home = tmp.resolve("home").toFile();
		new File(root, "bin").mkdirs();
		new File(root, "conf").mkdirs();
		for (File conf : KernelFileSystem.WINAPP.getConfDir().listFiles()) {
			Files.copy(conf.toPath(), new File(root, "conf/" + conf.getName()).toPath());
		}
		new File(root, "external/demo").mkdirs();
		Files.write(new File(root, "external/demo/demo.sjar").toPath(), "plugin".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "external/demo/readme.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		// Upgrade zip under the redirected user home; its entries are lib/boot.jar and
		// lib/kernel.v1_0_0.jar, each holding its own path as text.
		marker = new File(home, ".webprinter7/upgrade.upg");
		marker.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(marker))) {
			for (String jar : new String[] { "lib/boot.jar", "lib/kernel.v1_0_0.jar" }) {
				zip.putNextEntry(new ZipEntry(jar));
				zip.write(jar.getBytes(StandardCharsets.UTF_8));
			}
		}
		upgrades = new UpgradeService(root);
		// The tray manager is started before the platform, and startTrayManager waits for the
		// system tray to appear.
		trayManager = PlatformTestSupport.startTrayManager();
		log = tmp.resolve("platform.log").toFile();
		platform = start().redirectOutput(log).start();
		// Polls every 100 ms for up to 600 rounds (60 s). It stops early when the log has the
		// ready line or the process has exited, so a failed launch is reported by the test's
		// assertions rather than a long hang.
		for (int i = 0; i < 600 && !read(log).contains("Platform ready") && platform.isAlive(); i++) {
			Thread.sleep(100);
		}
	}

	static ProcessBuilder start() {
		// Setting user.home places .webprinter7 under the test's home, and the working folder is
		// bin, as when a user starts the launcher there.
		return PlatformTestSupport.java("-Duser.home=" + home, "-Djava.io.tmpdir=" + tmp, WinAppRun.class.getName()).directory(new File(root, "bin"));
	}

	static String read(File file) throws IOException {
		// Returns an empty text while the file does not yet exist, so polling can start before the
		// process has written anything.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	@AfterAll
	static void stop() throws InterruptedException {
		// Destroys the platform and waits up to 10 s before stopping the upgrade service and the
		// tray manager.
		platform.destroy();
		platform.waitFor(10, TimeUnit.SECONDS);
		upgrades.stop();
		trayManager.destroy();
	}

	@Test
	public void launcherAppliesTheUpgradeDeploysThePluginsAndStartsTheKernel() throws Exception {
		String out = read(log);
		assertTrue(out.contains("Upgraded lib/boot.jar"), out);
		assertTrue(out.contains("Got " + new File(root, "lib/kernel.v1_0_0.jar")), out);
		// The marker is removed once the launcher has applied the upgrade.
		assertFalse(marker.exists());
		assertEquals("plugin", read(new File(home, ".webprinter7/plugins/demo/demo.sjar")));
		// Only demo.sjar is deployed into plugins; the readme stays behind.
		assertFalse(new File(home, ".webprinter7/plugins/demo/readme.txt").exists());
		// log4j as conf/log4j.properties says, then the kernel's HTTP side
		assertTrue(out.contains(" INFO  [main] Kernel - Platform ready on http://127.0.0.1:39899"), out);
		// A 401 shows the kernel's HTTP side is answering on the port from the ready line.
		assertEquals(401, PlatformTestSupport.get("/admin").status());
	}

	@Test
	public void aSecondStartAsksTheRunningPlatformForTheConsoleAndExitsWith2() throws Exception {
		// Same home and folder as the running platform, so this start finds it.
		Process second = start().redirectOutput(tmp.resolve("second.log").toFile()).start();
		assertTrue(second.waitFor(30, TimeUnit.SECONDS));
		assertEquals(2, second.exitValue());
		// The first platform's log records the console request made by the second start.
		assertTrue(read(log).contains("HttpHost - Console requested"), read(log));
	}
}
