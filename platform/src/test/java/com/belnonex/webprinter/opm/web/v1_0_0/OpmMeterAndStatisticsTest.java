/*
 * Tests OPM's meter reading and its statistics against the shared platform, with an Epson info
 * page stub added on EPSON. The setup starts the stub, then the platform, stops the meter
 * service's own timers and saves an HP meter template so the SNMP collector knows which OID holds
 * the mono total. The helpers put printers, status history and meter history straight into the
 * database, or report client counters and jobs through the client and job services. The tests then
 * run the passes themselves, through the routes, the service or reflection, and read back the
 * current reading in t_webprinter_opm_meter or the rows in t_opm_meter_statistics. All tests share
 * one database that is dropped only after the class, so each uses its own printer ids and names;
 * the page query for "METER" counts 5 only because no other test uses that name.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.HP;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.PAGE_COUNTER;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.data;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.get;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.message;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.post;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.row;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.osgi.util.v1_0_0.BundleUtil;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmClientService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmJobService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmStatisticsService;
import com.belnonex.webprinter.opm.impl.v1_0_0.OpmMeterServiceImpl;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.epson.EpsonInfoPage;

/**
 * OPM's meter reading (its routes, the hourly pass, the statistics pass, the collectors) and its
 * statistics, on the platform that OpmRoutesTest starts (own database, SNMP printers on 127.0.0.2
 * and 127.0.0.3), with an Epson printer's page on 127.0.0.4 at the HTTPS port.
 */
public class OpmMeterAndStatisticsTest {

	/**
	 * NOBODY is an address where no stub in this class answers, so SNMP and the Epson page both
	 * fail there and the collector must fall back.
	 */
	static final String EPSON = "127.0.0.4", NOBODY = "127.0.0.9";

	/**
	 * Switches reading on with SNMP; the Epson printer carries it too and is still read over HTTP,
	 * because the collectors are tried in turn.
	 */
	static final String SNMP_JSON = "{\"isMeter\":true,\"meterMethod\":\"SNMP\"}";

	/**
	 * Kept so that stop() can shut the page down.
	 */
	static EpsonInfoPage epson;

	@BeforeAll
	static void startPlatform() throws Exception {
		// The LinkedHashMap keeps the labels in page order; the B&W and colour totals add up to
		// the total, 12907 + 5435 = 18342.
		Map<String, String> items = new LinkedHashMap<>();
		items.put("Serial Number :", "X4ZR000417");
		items.put("Total Number of Pages :", "18342");
		items.put("Total Number of B&W Pages :", "12907");
		items.put("Total Number of Color Pages :", "5435");
		// Port 443 is where the HTTP collector looks for the Epson page.
		epson = new EpsonInfoPage(EPSON, 443, items);
		// The stub is started before the platform, so the page is already there when the platform
		// comes up.
		OpmRoutesTest.startPlatform();
		// the tests run the meter and statistics passes themselves, as their timers do
		((OpmMeterServiceImpl) service(OpmMeterService.class)).destroy();
		// Maps this HP model's mono total to the PAGE_COUNTER OID, given with a leading dot;
		// meter-snmp's reading of 18342 comes through this template.
		data(post("/device-manage/save-meter-template", "brand", "HP", "model", "LaserJet Pro M404dn", "meterConfigJson",
				"[{\"type\":\"monoTotalOid\",\"oid\":\"." + PAGE_COUNTER + "\"}]"));
	}

	@AfterAll
	static void stop() throws Exception {
		// The database is dropped before the stub stops; the other tests in the package start
		// their own platform from the same OpmRoutesTest.
		OpmRoutesTest.dropDatabase();
		epson.stop();
	}

	static <T> T service(Class<T> type) {
		// Looks up the platform's service of the type through the bundle cache, with no filter.
		return BundleUtil.getCachedService(null, type, null);
	}

	static void printer(String id, String name, String ip, String serial, String json, int online) throws Exception {
		// intf_serial is the printer serial that client meter reports are matched by, and online 0
		// keeps a printer out of the hourly pass.
		rows("INSERT INTO t_opm_printer (printer_id, printer_name, ip_address, intf_serial, printer_json, online_status) VALUES (?, ?, ?, ?, ?, ?)", id, name, ip, serial, json, online);
	}

	static void status(String printerId, int online, String time) throws Exception {
		// The history id joins printer and time, so each status of one printer needs its own time.
		rows("INSERT INTO t_opm_printer_status_history (history_id, printer_id, online_status, status_time) VALUES (?, ?, ?, ?)", printerId + time, printerId, online, time);
	}

	static void meter(String printerId, int mono, int color, String time) throws Exception {
		// Each reading is written as SNMP and only its adjusted counts are set; meter_id is again
		// printer plus time.
		rows("INSERT INTO t_webprinter_opm_meter_history (meter_id, printer_id, meter_time, adjust_mono, adjust_color, meter_source, created_time, updated_time) VALUES (?, ?, ?, ?, ?, 'SNMP', NOW(), NOW())",
				printerId + time, printerId, time, mono, color);
	}

	/** A client's report of the counters of the printer with the serial, through the handler's service. */
	static void clientMeter(String serial, int mono, int color) {
		OpmClientMeter meter = new OpmClientMeter();
		// The client SN is derived from the serial, so clientMeter("CN-R", ...) reports as client
		// SN-CN-R on the printer whose intf_serial is CN-R.
		meter.setClientSn("SN-" + serial);
		meter.setPrinterSerial(serial);
		meter.setMonoCnt(mono);
		meter.setColorCnt(color);
		service(OpmClientService.class).batchCreateClientMeters(List.of(meter));
	}

	/** A client's report of a job on its USB printer, through the handler's service. */
	static void job(String clientSn, String id, int pages, int copies, String duplex, String color, int width, int height) {
		OpmClientJob job = new OpmClientJob();
		job.setClientJobId(id);
		job.setClientSn(clientSn);
		// The printer name must match the printer_name of the client interface row that usbPrinter
		// writes, or the job counts for no printer.
		job.setPrinterName("Brother HL-1110");
		job.setPrintedPages(pages);
		job.setTotalPages(pages);
		job.setCopies(copies);
		job.setDuplex(duplex);
		job.setColor(color);
		// 2100 × 2970 is counted as A4 and 2970 × 4200 as A3, as the detail keys in meterReading
		// show.
		job.setPaperWidth(width);
		job.setPaperHeight(height);
		service(OpmJobService.class).batchCreateJobs(List.of(job));
	}

	/** A USB printer counted from its jobs, with the interface that its client reported. */
	static void usbPrinter(String id, String name, String clientSn) throws Exception {
		// No address and a serial of USB-id, so only the COUNTER method can read this printer.
		printer(id, name, null, "USB-" + id, "{\"isMeter\":true,\"meterMethod\":\"COUNTER\"}", 1);
		// Links the client SN and its printer name to the interface serial, and the next row links
		// that serial to the printer, so the jobs reach the printer through both.
		rows("INSERT INTO t_opm_client_intf (client_intf_id, client_sn, printer_name, intf_serial, intf_type) VALUES (?, ?, 'Brother HL-1110', ?, 'USB')", "ci-" + id, clientSn, "USB-" + id);
		rows("INSERT INTO t_opm_intf (intf_id, printer_id, intf_serial, intf_type) VALUES (?, ?, ?, 'USB')", "i-" + id, id, "USB-" + id);
	}

	/** The rows as text, most counted first; rows of the same count, which the query leaves in no set order, by their text. */
	static String byCount(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		// Sorts on the negated count, so the highest comes first, then on the row's text; with
		// counts 2, 1, 1 the two 1-rows come out in alphabetical order.
		sorted.sort(Comparator.comparing((Map<String, Object> row) -> -((Number) row.get("count")).intValue()).thenComparing(Object::toString));
		return sorted.toString();
	}

	static Map<String, Object> current(String printerId) throws Exception {
		// The printer's current reading; the history rows live in t_webprinter_opm_meter_history.
		return row("SELECT * FROM t_webprinter_opm_meter WHERE printer_id = ?", printerId);
	}

	// --- the jobs ---

	@Test
	public void meterReading() throws Exception {
		// four printers online, one a collector each; one offline
		printer("meter-snmp", "METER 前台激光", HP, null, SNMP_JSON, 1);
		printer("meter-epson", "METER 财务喷墨", EPSON, null, SNMP_JSON, 1);
		printer("meter-sdk", "METER 设计部彩色", null, "CN-METER", "{\"isMeter\":true,\"meterMethod\":\"CLIENTSDK\"}", 1);
		usbPrinter("meter-usb", "METER 人事打印机", "SN-METER");
		printer("meter-off", "METER 停用", HP, null, SNMP_JSON, 0);
		// Online since yesterday noon, so the printer is online all of today, which the statistics
		// check at the end relies on.
		status("meter-snmp", 1, LocalDate.now().minusDays(1) + " 12:00:00");
		clientMeter("CN-METER", 4260, 1315);
		// j1 is 3 pages × 2 copies, one-sided, mono A4 = 6 mono; j2 is 4 pages × 1 copy, duplex,
		// colour A3 = 4 colour, since a duplex page counts as a page.
		job("SN-METER", "meter-j1", 3, 2, "one-side", "Monochrome", 2100, 2970);
		job("SN-METER", "meter-j2", 4, 1, "duplex", "Color", 2970, 4200);

		// the hourly pass, as its timer runs it
		Method pass = OpmMeterServiceImpl.class.getDeclaredMethod("collectMeterData");
		pass.setAccessible(true);
		pass.invoke(service(OpmMeterService.class));
		assertEquals(18342, current("meter-snmp").get("adjust_mono"));
		assertEquals("SNMP", current("meter-snmp").get("meter_source"));
		Map<String, Object> epsonMeter = current("meter-epson");
		assertEquals("HTTP", epsonMeter.get("meter_source"));
		assertEquals(List.of(12907, 5435), List.of(epsonMeter.get("origin_mono"), epsonMeter.get("origin_color")));
		// origin_json keeps the page's values under the collector's own Chinese key for the B&W
		// total.
		assertTrue(epsonMeter.get("origin_json").toString().contains("\"黑白总页数\":\"12907\""), epsonMeter.toString());
		assertEquals(List.of(4260, 1315, "CLIENTSDK"), List.of(current("meter-sdk").get("adjust_mono"), current("meter-sdk").get("adjust_color"), current("meter-sdk").get("meter_source")));
		Map<String, Object> counted = current("meter-usb");
		assertEquals(List.of(6, 4, "COUNTER"), List.of(counted.get("adjust_mono"), counted.get("adjust_color"), counted.get("meter_source")));
		assertEquals(JsonParser.parseString("{\"A4_单面_黑白\":6,\"A3_双面_彩色\":4}"), JsonParser.parseString(counted.get("origin_json").toString()));
		// The offline printer is skipped by the pass and gets no reading at all.
		assertEquals(0, rows("SELECT * FROM t_webprinter_opm_meter WHERE printer_id = 'meter-off'").size());

		// the routes: the list, a manual reading and the printer's history, one printer read again
		JsonObject page = data(get("/device-meter/page?printerName=METER&size=10")).getAsJsonObject();
		// The list counts printers, not readings: all five METER printers, including meter-off,
		// which has no reading.
		assertEquals(5, page.get("totalRow").getAsInt());
		data(post("/device-meter/manual-meter", "printerId", "meter-snmp", "mono", "18400", "remark", "人工抄表"));
		JsonObject history = data(get("/device-meter/history?printerId=meter-snmp")).getAsJsonObject();
		// The manual reading becomes the newest history entry, first in the list.
		assertEquals("MANUAL", history.get("resultList").getAsJsonArray().get(0).getAsJsonObject().get("meterSource").getAsString());
		assertEquals(18400, history.get("resultList").getAsJsonArray().get(0).getAsJsonObject().get("adjustMono").getAsInt());
		// Waits over a second so that the next job falls after the last count's time; the count
		// then adds only that job: 6 + 5 = 11.
		Thread.sleep(1100);
		job("SN-METER", "meter-j3", 5, 1, null, "Monochrome", 2100, 2970);
		data(post("/device-meter/trigger-collect", "printerId", "meter-usb"));
		assertEquals(11, current("meter-usb").get("adjust_mono"));

		// adjusting the counted reading, by its values and by its details
		String meterId = current("meter-usb").get("meter_id").toString();
		// A plain adjustment writes the values onto the reading's existing history row, found by
		// the same meter_id.
		data(post("/device-meter/adjust", "meterId", meterId, "adjustMono", "12", "adjustColor", "4", "adjustRemark", "补记"));
		assertEquals(12, row("SELECT adjust_mono FROM t_webprinter_opm_meter_history WHERE meter_id = ?", meterId).get("adjust_mono"));
		// Adjusting by detail sums the detail values by colour, giving 13 mono and 5 colour.
		data(post("/device-meter/adjust-by-detail", "meterId", meterId, "originJson", "{\"A4_单面_黑白\":13,\"A3_双面_彩色\":5}", "adjustRemark", "按明细"));
		assertEquals(List.of(13, 5), List.of(current("meter-usb").get("adjust_mono"), current("meter-usb").get("adjust_color")));

		// the statistics pass: today's pages of the printer that was online all day
		data(get("/device-meter/trigger-calculate-statistics"));
		Map<String, Object> today = row("SELECT * FROM t_opm_meter_statistics WHERE printer_id = 'meter-snmp' AND stat_date = CURDATE()");
		assertEquals(58, today.get("total_pages"));
		// Eight rows, one for each day the pass covers, as
		// pagesCountWhileOnlineAndPastDaysAreOnlyFilledIn also finds.
		assertEquals(8, rows("SELECT * FROM t_opm_meter_statistics WHERE printer_id = 'meter-snmp'").size());
	}

	@Test
	public void statistics() throws Exception {
		// Columns: id, status, device name, control SN, connect SN, user, name, department, time;
		// t6 on the 12th falls outside the range, so five tasks count.
		String[][] tasks = {
				{ "stat-t1", "FINISHED", "统计激光", "PHB-STAT", "SN-STAT-A", "zhangsan", "张三", "it", "2025-03-10 09:00:00" },
				{ "stat-t2", "ERROR", "统计激光", "PHB-STAT", "SN-STAT-A", "zhangsan", "张三", "it", "2025-03-10 10:00:00" },
				{ "stat-t3", "ERROR", "统计喷墨", "X4Z-STAT", "SN-STAT-B", "lisi", "李四", "finance", "2025-03-11 11:00:00" },
				{ "stat-t4", "SUBMITTED", "统计喷墨", "X4Z-STAT", "SN-STAT-C", null, null, null, "2025-03-11 12:00:00" },
				{ "stat-t5", "CANCELED", "统计激光", "PHB-STAT", "SN-STAT-C", "wangwu", "王五", "hr", "2025-03-11 13:00:00" },
				{ "stat-t6", "FINISHED", "统计激光", "PHB-STAT", "SN-STAT-A", "zhangsan", "张三", "it", "2025-03-12 09:00:00" } };
		for (String[] t : tasks) {
			// t[5] fills both open_id and en_name.
			rows("INSERT INTO t_webprinter_report_task (task_id, task_name, task_status, task_from, device_name, device_type, control_sn, connect_sn, connect_os_name, orig_sys_ip, platform_code, open_id, en_name, name, dept_id, created_time)"
					+ " VALUES (?, 'a.docx', ?, 'CLIENT', ?, 'NET', ?, ?, 'Windows 10', '10.9.9.9', 'LOCAL', ?, ?, ?, ?, ?)", t[0], t[1], t[2], t[3], t[4], t[5], t[5], t[6], t[7], t[8]);
		}
		// SN-STAT-A installs twice, yet the install count is 2 and Windows 10 counts once, so
		// installs are counted by client SN.
		rows("INSERT INTO t_opm_client_intf (client_intf_id, client_sn, client_sys_os, created_time) VALUES ('stat-c1', 'SN-STAT-A', 'Windows 10', '2025-03-10 08:00:00'),"
				+ " ('stat-c2', 'SN-STAT-A', 'Windows 10', '2025-03-10 08:01:00'), ('stat-c3', 'SN-STAT-B', 'Windows 11', '2025-03-11 08:00:00')");
		printer("stat-a", "统计甲", null, null, null, 1);
		printer("stat-b", "统计乙", null, null, null, 1);
		// stat-a has an open level-2 jam and a solved toner alarm; stat-b has only an open level-1
		// alarm.
		rows("INSERT INTO t_opm_printer_alarm_item (printer_id, alarm_item_key, level_code, alarm_desc, create_time, solve_status) VALUES ('stat-a', 'snmp.8', '2', '卡纸', NOW(), 0),"
				+ " ('stat-a', 'snmp.1104', '2', '墨粉不足', NOW(), 1), ('stat-b', 'snmp.1104', '1', '墨粉不足', NOW(), 0)");
		// The supply monitor lists the lower lowest_value first: stat-b (1) before stat-a (2).
		rows("INSERT INTO t_opm_printer_monitor (printer_id, monitor_json, lowest_value) VALUES ('stat-a', '[\"a\"]', 2), ('stat-b', '[\"b\"]', 1)");
		status("stat-a", 1, "2025-03-09 12:00:00");
		meter("stat-a", 1000, 200, "2025-03-10 08:00:00");
		meter("stat-a", 1100, 230, "2025-03-10 18:00:00");
		// The meter totals and hot printers come from these rows: stat-a 100 + 30 = 130, stat-b
		// 50.
		rows("INSERT INTO t_opm_meter_statistics (statistics_id, printer_id, printer_name, stat_date, total_mono, total_color, total_pages) VALUES"
				+ " ('stat-m1', 'stat-a', '统计甲', '2025-03-10', 100, 30, 130), ('stat-m2', 'stat-b', '统计乙', '2025-03-11', 50, 0, 50)");

		// each of the 16 routes' calls, behind the licence (the statistics page answers 403)
		OpmStatisticsService statistics = service(OpmStatisticsService.class);
		// The range covers the 10th and the 11th whole.
		String start = "2025-03-10 00:00:00", end = "2025-03-11 23:59:59";
		assertEquals("[{count=1, status=CANCELED}, {count=2, status=ERROR}, {count=1, status=FINISHED}, {count=1, status=SUBMITTED}]",
				statistics.getTodayTaskStatistics(start, end).toString());
		assertEquals(2, statistics.getClientInstallCount(start, end));
		assertEquals("[{os=Windows 10, count=1}, {os=Windows 11, count=1}]", byCount(statistics.getTodayClientInstallByOs(start, end)));
		// PHB-STAT has t1, t2 and t5 = 3 and X4Z-STAT has t3 and t4 = 2; the "X4Z" filter leaves
		// one.
		assertEquals("[{count=3, controlSn=PHB-STAT, deviceName=统计激光}, {count=2, controlSn=X4Z-STAT, deviceName=统计喷墨}]", statistics.getHotPrinters(start, end, null).toString());
		assertEquals(1, statistics.getHotPrinters(start, end, "X4Z").size());
		// zhangsan has t1 and t2; t4 has no user and is left out.
		assertEquals("[{name=张三, count=2, userId=zhangsan, platformCode=LOCAL}, {name=李四, count=1, userId=lisi, platformCode=LOCAL}, {name=王五, count=1, userId=wangwu, platformCode=LOCAL}]",
				byCount(statistics.getHotUsers(start, end)));
		// the department's name from the platform's directory; none for a department it lacks
		assertEquals("[{deptName=信息部, deptId=it, count=2, platformCode=LOCAL}, {deptId=hr, count=1, platformCode=LOCAL}, {deptName=财务部, deptId=finance, count=1, platformCode=LOCAL}]",
				byCount(statistics.getHotDepartments(start, end)));
		List<Map<String, Object>> recent = statistics.getRecentTasks(start, end, "统计", 2);
		// Newest first, at most 2: t5 (13:00), then t4 (12:00).
		assertEquals(List.of("stat-t5", "stat-t4"), List.of(recent.get(0).get("taskId"), recent.get(1).get("taskId")));
		// Only ERROR tasks count as failures: t2 for zhangsan and t3 for lisi; the canceled t5
		// does not.
		assertEquals("[{name=张三, count=1, userId=zhangsan, platformCode=LOCAL}, {name=李四, count=1, userId=lisi, platformCode=LOCAL}]", byCount(statistics.getFailedUsers(start, end)));
		assertEquals("[{count=1, connectSn=SN-STAT-A}, {count=1, connectSn=SN-STAT-B}]", byCount(statistics.getFailedClients(start, end)));
		assertEquals(2, statistics.getFailedPrinters(start, end, "STAT").size());
		// by day, without the submitted and canceled tasks
		assertEquals("[{date=2025-03-10, count=1, status=ERROR}, {date=2025-03-10, count=1, status=FINISHED}, {date=2025-03-11, count=1, status=ERROR}]",
				statistics.getDailyTaskStatistics(start, end).toString());
		// Newest day first; the 10th counts once despite SN-STAT-A's two rows.
		assertEquals("[{date=2025-03-11, count=1}, {date=2025-03-10, count=1}]", statistics.getDailyClientInstallStatistics(start, end).toString());
		// the highest unsolved alarm of each printer
		List<Map<String, Object>> alarms = statistics.getAlarmMonitor("统计");
		// stat-a's solved toner alarm is ignored, so its highest open alarm is the level-2 jam.
		assertEquals(List.of("stat-a", "2", "卡纸", "stat-b"), List.of(alarms.get(0).get("printerId"), alarms.get(0).get("highestLevel"), alarms.get(0).get("alarmDesc"), alarms.get(1).get("printerId")));
		// a printer whose lowest open alarm key is not at its highest level
		printer("stat-c", "监控丙", null, null, null, 1);
		// snmp.1104 sorts before snmp.8 as text but has the lower level, so the level-2 alarm must
		// still be picked.
		rows("INSERT INTO t_opm_printer_alarm_item (printer_id, alarm_item_key, level_code, alarm_desc, create_time, solve_status) VALUES ('stat-c', 'snmp.1104', '1', '墨粉不足', NOW(), 0),"
				+ " ('stat-c', 'snmp.8', '2', '卡纸', NOW(), 0)");
		List<Map<String, Object>> mixed = statistics.getAlarmMonitor("监控丙");
		assertTrue(mixed.stream().anyMatch(a -> "stat-c".equals(a.get("printerId")) && "2".equals(a.get("highestLevel"))), mixed.toString());
		List<Map<String, Object>> supplies = statistics.getSupplyMonitor();
		assertEquals(List.of("stat-b", "stat-a"), List.of(supplies.get(0).get("printerId"), supplies.get(1).get("printerId")));
		assertEquals("{totalMono=100, totalColor=30}", statistics.getTotalMeterStatistics(start, end, "统计").toString());
		List<Map<String, Object>> hot = statistics.getHotPrintersByMeter("2025-03-10", "2025-03-11", 10, "统计");
		assertEquals(List.of("stat-a", 130, "stat-b", 50), List.of(hot.get(0).get("printerId"), hot.get(0).get("totalPages"), hot.get(1).get("printerId"), hot.get(1).get("totalPages")));
	}

	// --- the rules the jobs rest on ---

	@Test
	public void theCollectorsGoInTheirOrderAndFallBack() throws Exception {
		OpmMeterService meters = service(OpmMeterService.class);
		// Reported as client SN-CN-R with 300 mono and 20 colour, for any printer with interface
		// serial CN-R.
		clientMeter("CN-R", 300, 20);
		// SNMP first, though the client reports the printer's counters
		printer("r-snmp", "R SNMP", HP, "CN-R", SNMP_JSON, 1);
		assertTrue(meters.triggerMeterDataByPrinterId("r-snmp"));
		assertEquals("SNMP", current("r-snmp").get("meter_source"));
		// no SNMP answer and no Epson page: the client's counters
		printer("r-sdk", "R SDK", NOBODY, "CN-R", SNMP_JSON, 1);
		assertTrue(meters.triggerMeterDataByPrinterId("r-sdk"));
		assertEquals(List.of("CLIENTSDK", 300), List.of(current("r-sdk").get("meter_source"), current("r-sdk").get("adjust_mono")));
		// a printer counted from its jobs is only counted, though it answers SNMP
		printer("r-counter", "R 计数", HP, null, "{\"isMeter\":true,\"meterMethod\":\"COUNTER\"}", 1);
		assertTrue(meters.triggerMeterDataByPrinterId("r-counter"));
		// No jobs have been reported for this printer, so its count is 0 and SNMP is not tried.
		assertEquals(List.of("COUNTER", 0), List.of(current("r-counter").get("meter_source"), current("r-counter").get("adjust_mono")));
		// nothing to read it by; reading switched off; no such printer
		printer("r-none", "R 无", null, null, SNMP_JSON, 1);
		printer("r-off", "R 关", HP, null, "{\"isMeter\":false}", 1);
		// r-none has neither an address nor a serial, r-off has reading switched off and r-missing
		// has no row; each returns false and writes no reading.
		assertFalse(meters.triggerMeterDataByPrinterId("r-none"));
		assertFalse(meters.triggerMeterDataByPrinterId("r-off"));
		assertFalse(meters.triggerMeterDataByPrinterId("r-missing"));
		assertEquals(0, rows("SELECT * FROM t_webprinter_opm_meter WHERE printer_id IN ('r-none', 'r-off')").size());
	}

	@Test
	public void readingsAreAdjustedOnlyWhenCountedAndTheNextCountAddsToTheAdjustment() throws Exception {
		OpmMeterService meters = service(OpmMeterService.class);
		usbPrinter("a-usb", "A 计数", "SN-A");
		// 2 pages × 1 copy, mono A4: a count of 2.
		job("SN-A", "a-j1", 2, 1, null, "Monochrome", 2100, 2970);
		meters.triggerMeterDataByPrinterId("a-usb");
		String counted = current("a-usb").get("meter_id").toString();
		printer("a-snmp", "A SNMP", HP, null, SNMP_JSON, 1);
		meters.triggerMeterDataByPrinterId("a-snmp");
		String read = current("a-snmp").get("meter_id").toString();

		// The SNMP reading cannot be adjusted, by value or by detail.
		assertEquals("调整失败: 调整抄表数据失败: 只支持客户端计数（COUNTER）的抄表记录进行调整", message(post("/device-meter/adjust", "meterId", read, "adjustMono", "1", "adjustRemark", "x")));
		assertEquals("调整失败: 按详情调整失败: 只支持客户端计数（COUNTER）的抄表记录进行详情调整", message(post("/device-meter/adjust-by-detail", "meterId", read, "originJson", "{}", "adjustRemark", "x")));
		assertEquals("调整失败: 调整抄表数据失败: 抄表记录不存在", message(post("/device-meter/adjust", "meterId", "nothing", "adjustRemark", "x")));
		// A missing remark is rejected by the route before the service runs, hence no "调整失败"
		// prefix.
		assertEquals("调整原因不能为空", message(post("/device-meter/adjust", "meterId", counted, "adjustMono", "1")));
		assertEquals("调整失败: 抄表详情JSON格式错误，应为键值对且值为数字", message(post("/device-meter/adjust-by-detail", "meterId", counted, "originJson", "{\"A4_单面_黑白\":\"two\"}", "adjustRemark", "x")));
		assertEquals("印量数据格式错误", message(post("/device-meter/manual-meter", "printerId", "a-usb", "mono", "many")));

		// Sets the counted reading to 50 mono and 7 colour.
		data(post("/device-meter/adjust", "meterId", counted, "adjustMono", "50", "adjustColor", "7", "adjustRemark", "更正"));
		// the next count adds the new jobs to the adjusted reading and its details
		Thread.sleep(1100);
		// 1 page × 3 copies, duplex, colour A4 adds 3 colour: 7 + 3 = 10, and mono stays 50.
		job("SN-A", "a-j2", 1, 3, "duplex", "Color", 2100, 2970);
		meters.triggerMeterDataByPrinterId("a-usb");
		Map<String, Object> next = current("a-usb");
		assertEquals(List.of(50, 10), List.of(next.get("adjust_mono"), next.get("adjust_color")));
		assertTrue(next.get("origin_json").toString().contains("\"A4_双面_彩色\":3"), next.toString());
		// Two history rows, one for each count; the adjustment rewrote the first one instead of
		// adding a row.
		assertEquals(2, rows("SELECT * FROM t_webprinter_opm_meter_history WHERE printer_id = 'a-usb'").size());
	}

	@Test
	public void pagesCountWhileOnlineAndPastDaysAreOnlyFilledIn() throws Exception {
		OpmMeterService meters = service(OpmMeterService.class);
		// online from 08:00 to 12:00: the rises between its readings; a counter reset adds nothing;
		// the readings while offline do not count
		printer("p-day", "P 日", null, null, null, 0);
		status("p-day", 1, "2025-01-10 08:00:00");
		meter("p-day", 100, 0, "2025-01-10 08:30:00");
		meter("p-day", 130, 0, "2025-01-10 09:00:00");
		meter("p-day", 5, 0, "2025-01-10 10:00:00");
		meter("p-day", 20, 1, "2025-01-10 11:00:00");
		status("p-day", 0, "2025-01-10 12:00:00");
		meter("p-day", 50, 1, "2025-01-10 13:00:00");
		meter("p-day", 80, 1, "2025-01-10 14:00:00");
		// Online readings 100 → 130 add 30, 130 → 5 is a reset and adds 0, 5 → 20 adds 15 and 0 →
		// 1 colour; the 13:00 and 14:00 readings after going offline are skipped, so mono is 45
		// and colour is 1.
		Map<String, Object> day = meters.calculateMeterByPrinterId("p-day", "2025-01-10 00:00:00", "2025-01-10 23:59:59");
		assertEquals(List.of(45, 1, 0, 0, 3), List.of(day.get("totalMono"), day.get("totalColor"), day.get("startOnlineStatus"), day.get("endOnlineStatus"), day.get("periodCount")));
		// A start without a time and an empty end are rejected with an error entry, not an
		// exception.
		assertEquals("时间参数无效", meters.calculateMeterByPrinterId("p-day", "2025-01-10", "").get("error"));

		// the pass keeps yesterday's row and writes today's again
		String yesterday = LocalDate.now().minusDays(1).toString();
		printer("p-pass", "P 补", null, null, null, 1);
		// Prefills 9 pages for yesterday and for today, though the printer has no readings.
		rows("INSERT INTO t_opm_meter_statistics (statistics_id, printer_id, stat_date, total_mono, total_color, total_pages) VALUES ('p-y', 'p-pass', ?, 9, 0, 9), ('p-t', 'p-pass', CURDATE(), 9, 0, 9)", yesterday);
		meters.triggerCalculateMeterStatistics();
		assertEquals(9, row("SELECT total_pages FROM t_opm_meter_statistics WHERE statistics_id = 'p-y'").get("total_pages"));
		// Today is recalculated from no readings to 0, while yesterday keeps its 9; the pass fills
		// in the other days, for 8 rows in all.
		assertEquals(0, row("SELECT total_pages FROM t_opm_meter_statistics WHERE statistics_id = 'p-t'").get("total_pages"));
		assertEquals(8, rows("SELECT * FROM t_opm_meter_statistics WHERE printer_id = 'p-pass'").size());
	}
}
