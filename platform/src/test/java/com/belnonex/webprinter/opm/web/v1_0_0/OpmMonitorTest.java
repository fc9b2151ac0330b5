/*
 * Tests OPM's printer monitoring: the monitor pass, alarms and their notices, and maintenance
 * records, on the shared platform with extra stubs. The setup starts an SMTP server that collects
 * every mail into a shared list, Epson pages on ALL and WEB, IPP endpoints on ALL, WEB and IPP,
 * then the platform, and finally an SNMP printer on ALL. Each test makes printers by route or by
 * row and runs the pass, by reflection or through the trigger-collect route. It then checks the
 * monitor, alarm and notification tables, the mails and the platform messages sent to the WDR
 * side. The mail list and the database are shared by all tests, so the checks filter by printer
 * name or id.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.data;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.get;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.post;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.row;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.osgi.util.v1_0_0.BundleUtil;
import com.belnonex.webprinter.device.monitor.client.impl.v1_0_0.collectors.IppCollectUtilsTest;
import com.belnonex.webprinter.opm.impl.v1_0_0.OpmPrinterMonitorServiceImpl;
import com.belnonex.webprinter.task.model.v1_0_0.cmd.OnlineSendMessageCommand;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import stubs.epson.EpsonPrinterPage;
import stubs.platform.Services;
import stubs.platform.WdrSide;
import stubs.snmp.SnmpPrinter;

/**
 * OPM's monitoring in the platform that OpmRoutesTest starts: the monitor pass against its SNMP
 * printers (HP on 127.0.0.2, Kyocera on 127.0.0.3), Epson printer pages and IPP printers on other
 * addresses, the alarm notices through the platform's WDR side and an SMTP server on 127.0.0.1.
 */
public class OpmMonitorTest {

	/**
	 * GONE has nothing listening until the port-probe test opens port 9100 there.
	 */
	static final String HP = OpmRoutesTest.HP, KYOCERA = OpmRoutesTest.KYOCERA, ALL = "127.0.0.4", WEB = "127.0.0.5", IPP = "127.0.0.6",
			GONE = "127.0.0.7";

	/** A printer that answers SNMP, its web page and IPP. */
	static SnmpPrinter all;

	/**
	 * Synchronized because the SMTP server delivers on its own threads while the tests read the
	 * list.
	 */
	static final List<MimeMessage> mails = Collections.synchronizedList(new ArrayList<>());

	static SMTPServer smtp;

	static final List<EpsonPrinterPage> pages = new ArrayList<>();

	static final List<HttpServer> ippPrinters = new ArrayList<>();

	@BeforeAll
	static void startPlatform() throws Exception {
		// Port 0 takes a free port on loopback, and every recipient is accepted.
		smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).simpleMessageListener(new SimpleMessageListener() {
			@Override
			public boolean accept(String from, String recipient) {
				return true;
			}

			@Override
			public void deliver(String from, String recipient, InputStream data) throws IOException {
				try {
					// Each mail is parsed into a MimeMessage; a parse failure is wrapped because
					// deliver may throw only IOException.
					mails.add(new MimeMessage(Session.getInstance(new Properties()), data));
				} catch (MessagingException e) {
					throw new IOException(e);
				}
			}
		}).build();
		smtp.start();
		// Set before the platform starts so that its mail sender uses the server's port.
		System.setProperty("email.smtp.port", String.valueOf(smtp.getPortAllocated()));
		for (String address : new String[] { ALL, WEB }) {
			EpsonPrinterPage page = new EpsonPrinterPage(address, 443, "EPSON L6270 Series", Map.of("Serial Number :", "X4ZR000417"));
			page.ink("BK", 64);
			// The maintenance box shows up later in the monitor data as ink.MB.
			page.ink(EpsonPrinterPage.MAINTENANCE_BOX, 20);
			pages.add(page);
		}
		// Only WEB's page (index 1) reports low ink as a warning, which becomes p-web's "Printer
		// Status" alarm at level 1.
		pages.get(1).status("Ink is low.", "warn");
		for (String address : new String[] { ALL, WEB, IPP }) {
			HttpServer printer = HttpServer.create(new InetSocketAddress(address, 631), 0);
			printer.createContext("/ipp/print", exchange -> {
				// The request body is read to its end before the answer is sent.
				exchange.getRequestBody().readAllBytes();
				// The door-open, media-empty and toner-low alarms found for the IPP printer come
				// from this answer.
				byte[] body = IppCollectUtilsTest.answer(0);
				exchange.getResponseHeaders().set("Content-Type", "application/ipp");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			printer.start();
			ippPrinters.add(printer);
		}
		OpmRoutesTest.startPlatform();
		// Started after the platform, on the HP stub's port, so that ALL answers SNMP, its web
		// page and IPP alike.
		all = new SnmpPrinter(ALL, OpmRoutesTest.hp.port(), snmpPrinter("HP", "LaserJet Pro M404dn", "PHBQC55555", 70));
	}

	@AfterAll
	static void stop() throws Exception {
		OpmRoutesTest.dropDatabase();
		smtp.stop();
		pages.forEach(EpsonPrinterPage::stop);
		ippPrinters.forEach(printer -> printer.stop(0));
		all.stop();
	}

	/** An SNMP printer's values: its black toner's level (of 100) and alerts (code, severity: 3 critical, 4 warning, text). */
	static Map<String, Object> snmpPrinter(String maker, String model, String serial, int toner, Object... alerts) {
		Map<String, Object> values = OpmRoutesTest.printer(maker, model, serial);
		// Printer MIB marker supply 1.1, which the pass reports as supply.1.1: a consumed supply
		// of toner with a maximum capacity of 100 and a level equal to toner, so the level reads
		// as a percentage.
		values.put("1.3.6.1.2.1.43.11.1.1.3.1.1", 1);
		values.put("1.3.6.1.2.1.43.11.1.1.4.1.1", 3);
		values.put("1.3.6.1.2.1.43.11.1.1.5.1.1", 3);
		values.put("1.3.6.1.2.1.43.11.1.1.6.1.1", "Black Cartridge");
		values.put("1.3.6.1.2.1.43.11.1.1.8.1.1", 100);
		values.put("1.3.6.1.2.1.43.11.1.1.9.1.1", toner);
		values.put("1.3.6.1.2.1.43.12.1.1.4.1.1", "black");
		// Each triple fills one alert-table row .1.n with n = i/3 + 1: severity, training level 3,
		// code and description; (1104, 4, "Black cartridge low") becomes row .1.1.
		for (int i = 0; i < alerts.length; i += 3) {
			String index = ".1." + (i / 3 + 1);
			values.put("1.3.6.1.2.1.43.18.1.1.2" + index, alerts[i + 1]);
			values.put("1.3.6.1.2.1.43.18.1.1.3" + index, 3);
			values.put("1.3.6.1.2.1.43.18.1.1.7" + index, alerts[i]);
			values.put("1.3.6.1.2.1.43.18.1.1.8" + index, alerts[i + 2]);
		}
		return values;
	}

	/** The monitor pass over every printer, called as its timer calls it. */
	static void pass() throws Exception {
		// The pass is not public, so it is made accessible and invoked on the service instance.
		Method pass = OpmPrinterMonitorServiceImpl.class.getDeclaredMethod("queryAndDetectedPrinter");
		pass.setAccessible(true);
		pass.invoke(BundleUtil.getCachedService(null, OpmPrinterMonitorServiceImpl.class, null));
	}

	/** A network printer of the type (NET, or null as a printer made on the console is) at the address. */
	static String printer(String id, String name, String address, String type) throws Exception {
		// Only the name, address and type vary; model and maker are fixed.
		rows("INSERT INTO t_opm_printer (printer_id, printer_name, ip_address, printer_type, model_name, make_name, enabled_time, created_time)"
				+ " VALUES (?, ?, ?, ?, 'model', 'maker', NOW(), NOW())", id, name, address, type);
		return id;
	}

	/** The mails about the printer: subject, recipient, text. */
	static List<String> mails(String printerName) {
		// Streaming a synchronized list needs its lock held, or a delivery could change the list
		// mid-stream.
		synchronized (mails) {
			return mails.stream().map(mail -> {
				try {
					// Subject, first recipient and trimmed body, joined by " | ", so a whole mail
					// compares as one string.
					return mail.getSubject() + " | " + mail.getAllRecipients()[0] + " | " + mail.getContent().toString().trim();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).filter(mail -> mail.contains(printerName)).collect(Collectors.toList());
		}
	}

	/** The deviceFullStatus of the messages for the platform's users about the printer that reached the WDR side, once there are as many as expected. */
	static List<String> platformMessages(String printerName, int expected) throws InterruptedException {
		List<String> messages = new ArrayList<>();
		// Polls up to 100 times at 100 ms, about 10 s, because the messages arrive asynchronously;
		// after that it returns the short list so the assertion shows what did arrive.
		for (int i = 0; i < 100 && messages.size() < expected; i++) {
			Thread.sleep(100);
			messages = Services.get(WdrSide.class, null).getEndpoint().received(WebprinterIdentity.get().getSn()).stream()
					.filter(command -> command instanceof OnlineSendMessageCommand).map(command -> (OnlineSendMessageCommand) command)
					.filter(message -> "MONITOR_ALARM".equals(message.getPurpose()) && printerName.equals(message.getDatas().get("deviceName"))
							&& "zhangsan".equals(message.getPlatformUsers().get(0).getUserId()))
					.map(message -> message.getDatas().get("deviceFullStatus")).sorted().collect(Collectors.toList());
		}
		return messages;
	}

	static String alarms(String printerId) throws Exception {
		// Ordered by key as text, so "1104" comes before "8"; a solved alarm gets " solved", as in
		// "1104=2 solved, 8=1 solved".
		return rows("SELECT alarm_item_key, level_code, solve_status FROM t_opm_printer_alarm_item WHERE printer_id = ? ORDER BY alarm_item_key, create_time", printerId)
				.stream().map(r -> r.get("alarm_item_key") + "=" + r.get("level_code") + (((Number) r.get("solve_status")).intValue() == 1 ? " solved" : ""))
				.collect(Collectors.joining(", "));
	}

	@Test
	public void monitoringAlarmsNoticesAndMaintenance() throws Exception {
		// Toner at 12 with alert 1104 at severity 4, a warning.
		OpmRoutesTest.hp.serve(snmpPrinter("HP", "LaserJet Pro M404dn", "PHBQC12345", 12, 1104, 4, "Black cartridge low"));
		data(post("/device-manage/create", "printerName", "前台激光", "ipAddress", HP, "groupIds", "ops"));
		String printerId = row("SELECT printer_id FROM t_opm_printer WHERE printer_name = '前台激光'").get("printer_id").toString();

		// the pass: status and alarms through SNMP, the alarm raised and told to the ops group
		pass();
		JsonObject device = data(get("/device-monitor/page?keyword=前台激光")).getAsJsonObject().get("resultList").getAsJsonArray().get(0).getAsJsonObject();
		// Severity 4 becomes alarm level 1.
		assertEquals("1", device.get("alarmLevel").getAsString());
		assertEquals("supply.1.1", device.get("indicationItems").getAsJsonArray().get(0).getAsJsonObject().get("code").getAsString());
		assertEquals("1104", device.get("alermItems").getAsJsonArray().get(0).getAsJsonObject().get("code").getAsString());
		JsonObject history = data(get("/device-monitor/alarm-history/page?deviceInfo=前台激光&solveStatus=0")).getAsJsonObject();
		assertEquals("Black cartridge low", history.get("resultList").getAsJsonArray().get(0).getAsJsonObject().get("alarmDesc").getAsString());
		// lowest_value is the lowest supply level, here the toner's 12.
		assertEquals(12, row("SELECT lowest_value FROM t_opm_printer_monitor WHERE printer_id = ?", printerId).get("lowest_value"));
		assertEquals("markerTonerAlmostEmpty", row("SELECT alert_name FROM t_opm_alarm_dict WHERE alert_code = 'snmp.1104'").get("alert_name"));
		// One notification row for the platform message and one for the mail to the ops group's
		// user.
		assertEquals(List.of("zhangsan", "zhangsan@example.com"),
				rows("SELECT user_id FROM t_opm_printer_alarm_notification WHERE printer_id = ? ORDER BY user_id", printerId).stream().map(r -> r.get("user_id")).collect(Collectors.toList()));
		assertEquals(List.of("打印机告警: 前台激光 | zhangsan@example.com | Black cartridge low"), mails("前台激光"));
		assertEquals(List.of("告警产生: Black cartridge low"), platformMessages("前台激光", 1));

		// the next pass (the console's collect): the toner replaced, the alert gone
		OpmRoutesTest.hp.serve(snmpPrinter("HP", "LaserJet Pro M404dn", "PHBQC12345", 98));
		assertEquals("指定打印机采集成功", data(post("/device-monitor/trigger-collect", "printerId", printerId)).getAsString());
		// The alert is gone, so its alarm is marked solved at its old level.
		assertEquals("1104=1 solved", alarms(printerId));
		assertEquals("打印机告警解决: 前台激光 | zhangsan@example.com | 告警已解决", mails("前台激光").get(1));
		// Toner rising from 12 to 98 is recorded as a replacement.
		assertEquals("REPLACE", data(get("/device-monitor/maintain/latest?printerId=" + printerId)).getAsJsonObject().get("supply.1.1").getAsJsonObject().get("maintain_type").getAsString());

		// maintenance records and accessory types
		data(post("/device-monitor/maintain/save", "printerId", printerId, "monitorItemKey", "supply.1.1", "maintainType", "REPAIR", "maintainTime", "1765000000000", "maintainMemo", "清洁硒鼓"));
		JsonObject maintained = data(get("/device-monitor/maintain/history/page?printerId=" + printerId)).getAsJsonObject();
		// Two records: the automatic replacement and this repair; the test takes index 1 as the
		// repair.
		assertEquals(2, maintained.get("totalRow").getAsInt());
		String repair = maintained.get("resultList").getAsJsonArray().get(1).getAsJsonObject().get("maintain_id").getAsString();
		data(post("/device-monitor/maintain/delete", "maintainId", repair));
		assertEquals(1, data(get("/device-monitor/maintain/history/page?printerId=" + printerId)).getAsJsonObject().get("totalRow").getAsInt());
		data(post("/device-monitor/accessory-type/save", "printerId", printerId, "monitorItemKey", "supply.1.1", "accessoryTypeCode", "CF259A", "accessoryTypeName", "59A 黑色"));
		// The second type is bound to the printer, so it is the one returned, while both are
		// stored under the model.
		data(post("/device-monitor/accessory-type/save", "printerId", printerId, "monitorItemKey", "supply.1.1", "accessoryTypeCode", "CF259X", "accessoryTypeName", "59X 高容", "bindToPrinter", "true"));
		JsonObject accessory = data(get("/device-monitor/accessory-type/get?printerId=" + printerId)).getAsJsonObject().get("supply.1.1").getAsJsonObject();
		assertEquals("CF259X", accessory.get("accessory_type_code").getAsString());
		assertEquals(2, rows("SELECT * FROM t_opm_printer_accessory_type WHERE printer_model = 'LaserJet Pro M404dn'").size());
	}

	// --- the rules and branches the monitor pass rests on ---

	@Test
	public void statusFromSnmpThenTheWebPageThenIppAndThePortProbe() throws Exception {
		String snmp = printer("p-snmp", "snmp", ALL, "NET"), web = printer("p-web", "web", WEB, "NET"), ipp = printer("p-ipp", "ipp", IPP, "NET"),
				gone = printer("p-gone", "gone", GONE, "NET");
		// Only p-web is in the ops group, so only its alarm produces notification rows.
		rows("INSERT INTO t_opm_printer_notify_group_relation (printer_id, group_id, is_valid) VALUES (?, 'ops', 1)", web);
		pass();
		// SNMP before the Epson page before IPP, each where the ones before it do not answer
		assertTrue(row("SELECT monitor_json FROM t_opm_printer_monitor WHERE printer_id = ?", snmp).get("monitor_json").toString().contains("\"code\":\"supply.1.1\""));
		Map<String, Object> fromWeb = row("SELECT monitor_json, detect_type, warning_cnt FROM t_opm_printer_monitor WHERE printer_id = ?", web);
		assertTrue(fromWeb.get("monitor_json").toString().contains("\"code\":\"ink.MB\",\"name\":\"废墨仓\",\"supplyClass\":1"), fromWeb.toString());
		// With no SNMP answer, the Epson page is read (HTTP), and its low-ink status counts as one
		// warning.
		assertEquals(List.of("HTTP", 1), List.of(fromWeb.get("detect_type"), fromWeb.get("warning_cnt")));
		assertEquals("Printer Status=1", alarms(web));
		// Two rows for the one alarm: the platform message and the mail.
		assertEquals(List.of("Printer Status", "Printer Status"), rows("SELECT alarm_item_key FROM t_opm_printer_alarm_notification WHERE printer_id = ?", web)
				.stream().map(r -> r.get("alarm_item_key")).collect(Collectors.toList()));
		Map<String, Object> fromIpp = row("SELECT monitor_json, detect_type FROM t_opm_printer_monitor WHERE printer_id = ?", ipp);
		assertTrue(fromIpp.get("monitor_json").toString().contains("\"code\":\"marker.1\""), fromIpp.toString());
		assertEquals("IPP", fromIpp.get("detect_type"));
		assertEquals("door-open=2, media-empty=2, toner-low=1", alarms(ipp));
		// no port of the printer's answers: no status, and the one alarm that it is offline
		Map<String, Object> offline = row("SELECT monitor_json, detect_type, critical_cnt FROM t_opm_printer_monitor WHERE printer_id = ?", gone);
		assertNull(offline.get("monitor_json"));
		// When no port answers, the status is empty and a single critical PORT_UNREACHABLE alarm
		// is raised.
		assertEquals(List.of("PORT_CHECK", 1), List.of(offline.get("detect_type"), offline.get("critical_cnt")));
		assertEquals("PORT_UNREACHABLE=2", alarms(gone));
		// a port answers again: the alarm is solved
		try (ServerSocket raw = new ServerSocket(9100, 1, InetAddress.getByName(GONE))) {
			pass();
		}
		assertEquals("PORT_UNREACHABLE=2 solved", alarms(gone));
	}

	@Test
	public void alarmsAreComparedWithThePreviousPass() throws Exception {
		// A null type, as a printer made on the console has.
		String printerId = printer("p-copy", "复印间", KYOCERA, null);
		rows("INSERT INTO t_opm_printer_notify_group_relation (printer_id, group_id, is_valid) VALUES (?, 'ops', 1)", printerId);
		String collect = "/device-monitor/trigger-collect";
		// Toner at 40 with 1104 as a warning, level 1.
		OpmRoutesTest.kyocera.serve(snmpPrinter("Kyocera", "ECOSYS P2040dn", "VCF9X00123", 40, 1104, 4, "Toner low"));
		data(post(collect, "printerId", printerId));
		assertEquals("1104=1", alarms(printerId));

		// a level changes (no notice), a new alarm comes (a notice)
		OpmRoutesTest.kyocera.serve(snmpPrinter("Kyocera", "ECOSYS P2040dn", "VCF9X00123", 40, 1104, 3, "Toner low", 8, 4, "Door open"));
		data(post(collect, "printerId", printerId));
		assertEquals("1104=2, 8=1", alarms(printerId));
		Map<String, Object> monitor = row("SELECT warning_cnt, critical_cnt FROM t_opm_printer_monitor WHERE printer_id = ?", printerId);
		assertEquals(List.of(1, 1), List.of(monitor.get("warning_cnt"), monitor.get("critical_cnt")));
		// The printer's alarm level is the highest open one, 2.
		assertEquals("2", data(get("/device-monitor/page?keyword=复印间")).getAsJsonObject().get("resultList").getAsJsonArray().get(0).getAsJsonObject().get("alarmLevel").getAsString());

		// both gone: solved and told once, however often the pass finds them gone
		OpmRoutesTest.kyocera.serve(snmpPrinter("Kyocera", "ECOSYS P2040dn", "VCF9X00123", 40));
		data(post(collect, "printerId", printerId));
		// Two passes without alerts solve each alarm once; the second pass sends nothing new.
		data(post(collect, "printerId", printerId));
		assertEquals("1104=2 solved, 8=1 solved", alarms(printerId));
		// Four messages, sorted: two raised and two solved; the level change sent none.
		assertEquals(List.of("告警产生: Door open", "告警产生: Toner low", "告警解决: 告警已解决", "告警解决: 告警已解决"), platformMessages("复印间", 4));
		assertEquals(4, mails("复印间").size());
		// Eight rows: four notices, each sent as a platform message and a mail.
		assertEquals(8, rows("SELECT * FROM t_opm_printer_alarm_notification WHERE printer_id = ?", printerId).size());
	}
}
