/*
 * Keeps a helper executable running and turns the files it writes into listener callbacks.
 * register starts a launcher thread that checks a heartbeat file under the root every 2 s and runs
 * the executable when the heartbeat is stale. It then hands any existing .jobinfo and .prninfo
 * files in root/data to the listener and starts a watcher thread for new files. Each handled file
 * is parsed with Gson, passed to the listener, then deleted on a pool thread. destory ends the
 * launcher loop through the jobProcess field and closes the watch service, which ends the watcher
 * thread.
 */
package com.belnonex.printer.driver_rmonitor.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.printer.driver_rmonitor.bean.JobInfo;
import com.belnonex.printer.driver_rmonitor.bean.PrinterInfo;
import com.belnonex.printer.driver_rmonitor.service.MonotorListener;
import com.belnonex.printer.driver_rmonitor.service.PrinterMonitorService;
import com.belnonex.printer.driver_rmonitor.util.Exec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/***
 * 事件监听实现
 ****/

public class PrinterMonitorServiceImpl implements PrinterMonitorService {
	private static final Logger logger = LogManager.getLogger(Exec.class);

	// 文件监听服务
	private WatchService watchService = null;

	// 文件监听线程
	private Thread fileMonitorProcess = null;

	// 文件删除任务
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Set by register and read by the launcher thread through checkJobProcesses; the heartbeat
	 * file and the data folder both sit under it.
	 */
	private String root;

	// The launcher thread runs while it is the current one, so destory or a new register ends it.
	private volatile Thread jobProcess = null;

	/**
	 * Listener callbacks run on two threads: the caller's thread for leftover files and the
	 * watcher thread for new ones. Throws RuntimeException when root/data exists but is not a
	 * folder, and by then the launcher thread has already started.
	 */
	@Override
	public void register(Map<String, Object> param, MonotorListener monitorEvent) {
		this.root = (String) param.get("monitor_root");
		String monitoreExe = (String) param.get("monitor_exe_path");
		// 监控进程不在运行时启动它
		jobProcess = new Thread() {
			public void run() {
				// The loop compares the field with this thread, so setting jobProcess to null or
				// to a newer thread ends it after the current pass and its sleep.
				while (jobProcess == this) {
					String command = monitoreExe + " \"" + root + "\"";
					try {
						// The executable runs only when the heartbeat file is missing, unreadable
						// or more than 3 seconds old.
						if (!checkJobProcesses()) {
							Exec.exec(command, 60);
						}
					} catch (Throwable ex) {
						logger.error("", ex);
					} finally {
						try {
							// The pause also follows a launch or a failure, so the heartbeat is
							// rechecked 2 s after each pass, plus whatever time Exec.exec took.
							Thread.sleep(1000 * 2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		jobProcess.start();

		// 启动文件监听器
		String jobRoot = root + File.separator + "data";
		File fdir = new File(jobRoot);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		if (!fdir.isDirectory()) {
			String error = "Folder " + jobRoot + " not directory";
			throw new RuntimeException(error);
		}
		// Keeps only .jobinfo and .prninfo names, case ignored; other files already in the folder
		// are neither read nor deleted here.
		final File[] files = fdir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String filename = pathname.getName();
				boolean isJobInfo = StringUtils.endsWithIgnoreCase(filename, ".jobinfo");
				if (isJobInfo)
					return true;
				return StringUtils.endsWithIgnoreCase(filename, ".prninfo");
			}
		});
		// Leftover files are delivered on the calling thread before the watch is registered, and
		// each is queued for deletion after its callback.
		if (files.length > 0) {
			for (File file : files) {
				try {
					if (StringUtils.endsWithIgnoreCase(file.getName(), ".jobinfo")) {
						JobInfo job = getJob(file);
						monitorEvent.onJobEvent(job);
					} else if (StringUtils.endsWithIgnoreCase(file.getName(), ".prninfo")) {
						List<PrinterInfo> printers = getPrinters(file);
						monitorEvent.onPrinterEvent(printers);
					}
					deleteFile(file);
				} catch (Exception e) {
					// If the listener throws, deleteFile is skipped for that file, so it stays in
					// the folder and the remaining files are still processed.
					logger.error("File " + file.getAbsolutePath() + "  read failed ", e);
				}
			}
		}

		try {
			watchService = FileSystems.getDefault().newWatchService();
			Path path = Paths.get(fdir.getAbsolutePath());
			// Only creation is watched, so later writes to the same file raise no new event; the
			// read retries in getJob and getPrinters give a half-written file time to finish.
			path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

			fileMonitorProcess = new Thread() {
				public void run() {
					while (true) {
						try {
							// take blocks until events arrive; after destory closes the service it
							// throws ClosedWatchServiceException and the thread returns.
							WatchKey signalledKey = watchService.take();

							List<WatchEvent<?>> list = signalledKey.pollEvents();
							for (WatchEvent<?> e : list) {
								if (e.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
									// The event context is a name relative to the watched folder,
									// so it is resolved against fdir.
									Path context = (Path) e.context();
									String fileName = context.toFile().getName();
									File file = new File(fdir, fileName);
									System.out.println("Get file ==> " + file.getAbsolutePath());

									if (StringUtils.endsWithIgnoreCase(fileName, ".jobinfo")) {
										JobInfo job = getJob(file);
										monitorEvent.onJobEvent(job);
									} else if (StringUtils.endsWithIgnoreCase(file.getName(), ".prninfo")) {
										List<PrinterInfo> printers = getPrinters(file);
										monitorEvent.onPrinterEvent(printers);
									}
									// Unlike the startup scan, every created entry is queued for
									// deletion here, including names with neither suffix.
									deleteFile(file);
								}
							}
							// reset re-arms the key; without it the folder would deliver no
							// further events.
							signalledKey.reset();
						} catch (ClosedWatchServiceException e) {
							return;
						} catch (Exception | Error e) {
							logger.error("error polling", e);
							e.printStackTrace();
						}
					}
				};
			};
			fileMonitorProcess.start();
		} catch (IOException e) {
			logger.error("Watch file  failed ", e);
		}

	}

	/**
	 * Reads a JSON array of objects, with up to 3 tries 2 s apart; each failure clears the partial
	 * list, so the result is complete or, after three failures, empty. An empty array returns an
	 * empty list at once.
	 */
	private List<PrinterInfo> getPrinters(File file) {
		List<PrinterInfo> result = new ArrayList<PrinterInfo>();
		// 打印机信息
		// 解析文件
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Map>>() {
		}.getType();
		for (int i = 0; i < 3; i++) {
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));) {
				List<Map> printerDatas = gson.fromJson(reader, listType);
				if (printerDatas == null || printerDatas.size() == 0) {
					return result;
				}
				for (Map data : printerDatas) {
					String tmp;
					PrinterInfo printer = new PrinterInfo();
					// The entry is added before its fields are filled, so a cast failure partway
					// through leaves a partial entry that the catch then clears.
					result.add(printer);
					tmp = (String) data.get("PrinterName");
					printer.setPrinterName(tmp);
					tmp = (String) data.get("DriverName");
					printer.setDriverName(tmp);
					tmp = (String) data.get("HostAddress");
					printer.setHostAddress(tmp);
					tmp = (String) data.get("PortName");
					printer.setPortName(tmp);
					tmp = (String) data.get("PortType");
					// Example: PortName WSD-1234 with no PortType gives NET, while USB001 with no
					// PortType keeps the empty value.
					if (StringUtils.isEmpty(tmp)) {
						if (StringUtils.startsWithIgnoreCase(printer.getPortName(), "WSD")) {
							tmp = "NET";
						}
					}
					printer.setPortType(tmp);

					tmp = (String) data.get("DetectedDetailJson");
					printer.setDetectedDetailJson(tmp);

					tmp = (String) data.get("Location");
					printer.setLocation(tmp);

					if (StringUtils.isNotEmpty(tmp)) {
						if (StringUtils.startsWithIgnoreCase(printer.getPortName(), "WSD")) {
							try {
								URL url = new URL(tmp);
								if (StringUtils.isEmpty(printer.getHostAddress())) {
									printer.setHostAddress(url.getHost());
								}
							} catch (Exception ex) {
								logger.warn("Location " + tmp + " get host failed :" + ex.getMessage());
							}
						}
					}
					List<String> printerStates = (List<String>) data.get("PrinterStates");
					printer.setPrinterStates(printerStates);
				}
				// A full parse ends the retries.
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				result.clear();
				try {
					Thread.sleep(1000 * 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Parses a JSON object into JobInfo, with up to 3 reads 1 s apart. Fields set during a failed
	 * try are not cleared, and after three failures the partly filled or empty JobInfo is still
	 * returned.
	 */
	private JobInfo getJob(File jobfile) {
		JobInfo job = new JobInfo();
		Gson gson = new Gson();
		// 作业信息
		for (int i = 0; i < 3; i++) {
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(jobfile), StandardCharsets.UTF_8));) {
				// With a raw Map, Gson turns JSON numbers into Double, hence the Number casts;
				// intValue truncates, so Copies 2.9 gives 2.
				Map<String, Object> data = gson.fromJson(reader, Map.class);
				job.setJobId(((String) data.get("JobId")));
				job.setColor(((String) data.get("Color")));
				// A missing Copies defaults to 1; missing paper sizes and page counts default to
				// 0.
				Number ntmp = (Number) (data.get("Copies"));
				if (ntmp == null)
					ntmp = 1;
				job.setCopies(ntmp.intValue());
				job.setJobName(((String) data.get("JobName")));
				job.setJobStatus(((String) data.get("JobStatus")));
				job.setOrientation((((String) data.get("Landscape"))));
				job.setOsUser((((String) data.get("User"))));
				ntmp = (Number) (data.get("PaperHeight"));
				if (ntmp == null)
					ntmp = 0;
				job.setPaperHeight(ntmp.intValue());
				ntmp = (Number) (data.get("PaperWidth"));
				if (ntmp == null)
					ntmp = 0;
				job.setPaperWidth(ntmp.intValue());
				ntmp = (Number) (data.get("PrintedPages"));
				if (ntmp == null)
					ntmp = 0;
				job.setPrintedPages(ntmp.intValue());
				ntmp = (Number) (data.get("TotalPages"));
				if (ntmp == null)
					ntmp = 0;
				job.setTotalPages(ntmp.intValue());
				job.setPrinterName(((String) data.get("PrinterName")));
				job.setSide(((String) data.get("Side")));
				job.setPaperSize(((String) data.get("PaperSize")));
				String tmp;
				tmp = (String) data.get("SubmittedTime");

				try {
					if (StringUtils.isNotEmpty(tmp)) {
						// A fraction after the first dot is dropped, so text shaped
						// yyyyMMddHHmmss.fff keeps only its yyyyMMddHHmmss part for parsing.
						int n = tmp.indexOf(".");
						if (n >= 0) {
							tmp = tmp.substring(0, n);
						}
						Date submitedTime = DateUtils.parseDate(tmp, new String[] { "yyyyMMddHHmmss" });
						job.setSubmittedTime(submitedTime);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error("Job submitedtime converted failed , " + tmp, ex);
				}
				try {
					tmp = (String) data.get("ElapsedTime");
					if (StringUtils.isNotEmpty(tmp)) {
						// Text that is not an integer, such as 12.5, becomes 0; a JSON number here
						// fails the String cast above and is caught below.
						Integer elapsedTime = NumberUtils.toInt(tmp, 0);
						job.setElapsedTime(elapsedTime);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error("Job ElapsedTime converted failed ," + tmp, ex);
				}

				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					Thread.sleep(1000 * 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return job;
	}

	/**
	 * True only if the first line of root/.pjiinfo.log parses as yyyyMMddHHmmss and is under 3
	 * seconds old; a stamp 2 s old gives true and one 5 s old gives false. A missing file, an
	 * empty line or a parse error gives false.
	 */
	private boolean checkJobProcesses() {
		String home = this.root;
		// Uses / as the separator, which File also accepts on Windows.
		String inspectProcessPath = home + "/.pjiinfo.log";
		File inspectProcessFile = new File(inspectProcessPath);
		if (!inspectProcessFile.exists()) {
			logger.info("Process file " + inspectProcessPath + " not exists!");
			return false;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(inspectProcessFile), StandardCharsets.UTF_8));) {
			String line = reader.readLine();
			if (StringUtils.isEmpty(line)) {
				logger.info("Process file " + inspectProcessPath + " read data empty!");
				return false;
			}
			logger.info("Process file " + inspectProcessPath + " read data " + line);
			Date lastAliveTime = DateUtils.parseDate(line, new String[] { "yyyyMMddHHmmss" });
			long aliveTime = System.currentTimeMillis() - lastAliveTime.getTime();
			return (aliveTime < 1000 * 3);
		} catch (Exception ex) {
			logger.warn("", ex);
		}
		return false;
	}

	/******
	 * 销毁监听
	 ******/
	@Override
	public void destory() {
		// The launcher thread ends after its current pass.
		jobProcess = null;
		// destory before register leaves watchService null, hence the check; closing the service
		// ends the watcher thread's take loop.
		if (watchService != null) {
			try {
				watchService.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues the deletion on the pool so the caller is not blocked; it makes up to 3 attempts 3 s
	 * apart, and deleteIfExists counts an already missing file as done. After three failures the
	 * file stays and is not retried.
	 */
	private void deleteFile(final File file) {
		// 异步处理文件删除
		executorService.submit(new Runnable() {
			public void run() {
				Path path = Paths.get(file.getAbsolutePath());
				for (int i = 0; i < 3; i++) {
					try {
						Files.deleteIfExists(path);
						break;
					} catch (IOException e) {
						logger.warn("", e);
						try {
							Thread.sleep(1000 * 3);
						} catch (InterruptedException ie) {
							logger.warn("" + ie.getMessage());
						}
					}
				}
			}
		});
	}
}
