/*
 * Exercises PrinterMonitorServiceImpl through register(), which takes monitor_exe_path and
 * monitor_root and a MonotorListener. A .prninfo file moved into root/data is read as a JSON array
 * of printers and passed to onPrinterEvent; a .jobinfo file is read as one job and passed to
 * onJobEvent. A stale heartbeat in root/.pjiinfo.log makes the service run the program at
 * monitor_exe_path, while a current one does not. After destory() the program is not started
 * again. The tests use a shell script that writes a marker file when it runs.
 */
package com.belnonex.printer.driver_rmonitor.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.printer.driver_rmonitor.bean.JobInfo;
import com.belnonex.printer.driver_rmonitor.bean.PrinterInfo;
import com.belnonex.printer.driver_rmonitor.service.MonotorListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets its own root under target/ (left there, so a program that the loop starts on its
 * last pass writes into a folder that still exists). destory() ends the program loop and the file
 * watcher; the file-delete pool cannot be stopped, and the test JVM ends it when it exits.
 */
class PrinterMonitorServiceImplTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own service, which stop()
	 * ends.
	 */
	private final PrinterMonitorServiceImpl service = new PrinterMonitorServiceImpl();
	private Path root;

	@BeforeEach
	void makeRoot() throws Exception {
		root = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "monitor");
	}

	@AfterEach
	void stop() {
		service.destory();
	}

	@Test
	void printerAndJobFilesDroppedIntoDataReachTheListener() throws Exception {
		BlockingQueue<List<PrinterInfo>> printers = new LinkedBlockingQueue<>();
		BlockingQueue<JobInfo> jobs = new LinkedBlockingQueue<>();
		// "true" exits at once and does nothing, so a start of it cannot touch these files. This
		// test never creates root/data, so register must make it before the first move.
		register("true", printers::add, jobs::add);

		drop("a.prninfo", "[{\"PrinterName\":\"Office\",\"PortName\":\"WSD-1\","
				+ "\"Location\":\"http://10.0.0.5:80/wsd\",\"PrinterStates\":[\"idle\"]}]");
		drop("a.jobinfo", "{\"JobId\":\"7\",\"Copies\":2,\"User\":\"ann\",\"PrinterName\":\"Office\","
				+ "\"SubmittedTime\":\"20240102030405.123\",\"ElapsedTime\":\"12\"}");

		// poll returns null after 10 s, so a missing event fails here with a NullPointerException
		// instead of hanging.
		PrinterInfo printer = printers.poll(10, TimeUnit.SECONDS).get(0);
		assertEquals("Office", printer.getPrinterName());
		assertEquals("NET", printer.getPortType());
		assertEquals("10.0.0.5", printer.getHostAddress());
		assertEquals(List.of("idle"), printer.getPrinterStates());
		JobInfo job = jobs.poll(10, TimeUnit.SECONDS);
		assertEquals("7", job.getJobId());
		assertEquals(2, job.getCopies());
		assertEquals("ann", job.getOsUser());
		assertEquals("Office", job.getPrinterName());
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240102030405"), job.getSubmittedTime());
		assertEquals(12, job.getElapsedTime());
	}

	@Test
	void aStaleHeartbeatStartsTheMonitorProgram() throws Exception {
		// 20000101000000 is far in the past, so the heartbeat is stale.
		Path started = heartbeatAndProgram("20000101000000");
		// Polls up to 50 times 100 ms, about 5 s, for the marker.
		for (int i = 0; i < 50 && !Files.exists(started); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(started));
	}

	@Test
	void afterDestoryAStaleHeartbeatStartsTheProgramNoMore() throws Exception {
		Path started = heartbeatAndProgram("20000101000000");
		for (int i = 0; i < 50 && !Files.exists(started); i++) {
			Thread.sleep(100);
		}
		// Ends the loop and waits for a pass already under way. It then removes the marker and
		// waits 3 s more; a loop still running would write the marker again.
		service.destory();
		Thread.sleep(2500);
		Files.delete(started);
		Thread.sleep(3000);
		assertFalse(Files.exists(started));
	}

	@Test
	void aFreshHeartbeatStartsNothing() throws Exception {
		// The current time in the heartbeat's format, so the heartbeat is fresh.
		Path started = heartbeatAndProgram(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		Thread.sleep(1000);
		assertFalse(Files.exists(started));
	}

	@Test
	void aPrinterFileWithAWrongValueGivesNoPrinters() throws Exception {
		Files.createDirectories(root.resolve("data"));
		// The second element has a number where a string name is expected, and the whole file then
		// gives an empty list, not just the first printer. The file exists before register and the
		// assert does not wait, so it must be read before register returns.
		Files.writeString(root.resolve("data/bad.prninfo"), "[{\"PrinterName\":\"A\"},{\"PrinterName\":7}]");
		List<List<PrinterInfo>> printers = new ArrayList<>();
		register("true", printers::add, job -> {
		});
		assertEquals(List.of(List.of()), printers);
	}

	/** Writes the heartbeat, registers a program that marks that it ran, returns the mark's path. */
	private Path heartbeatAndProgram(String heartbeat) throws Exception {
		Path started = root.resolve("started");
		Path program = root.resolve("program.sh");
		// The script writes to the marker's absolute path, so it does not depend on the folder it
		// is started in.
		Files.writeString(program, "#!/bin/sh\necho ran > " + started + "\n");
		program.toFile().setExecutable(true);
		// Written before register, so the service's first check already sees this time.
		Files.writeString(root.resolve(".pjiinfo.log"), heartbeat);
		register(program.toString(), printers -> {
		}, job -> {
		});
		return started;
	}

	private void register(String program, Consumer<List<PrinterInfo>> onPrinters, Consumer<JobInfo> onJob) {
		Map<String, Object> param = new HashMap<>();
		param.put("monitor_exe_path", program);
		param.put("monitor_root", root.toString());
		service.register(param, new MonotorListener() {
			@Override
			public void onPrinterEvent(List<PrinterInfo> printers) {
				onPrinters.accept(printers);
			}

			@Override
			public void onJobEvent(JobInfo job) {
				onJob.accept(job);
			}
		});
	}

	/** Writes beside data/ and moves the file in, as the monitor program must. */
	private void drop(String name, String json) throws Exception {
		Path tmp = Files.writeString(root.resolve(name), json);
		// ATOMIC_MOVE makes the file appear in data whole, so the service never reads a
		// half-written file.
		Files.move(tmp, root.resolve("data").resolve(name), StandardCopyOption.ATOMIC_MOVE);
	}
}
