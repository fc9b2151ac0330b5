/*
 * Runs the operation-manager routes end to end: two stub SNMP printers start on their own loopback
 * addresses, system properties point the platform's SNMP port, discovery list and database name at
 * them, then the tray manager and kernel start and an admin signs in through the login service.
 * Each test drives a route through get, post or upload, unwraps the JSON answer with data or
 * message, and checks the effect with direct JDBC queries through rows and row on the same
 * database. Static state is shared by all tests: the cookie-holding client, the database, the temp
 * directory and both printer stubs, so startPlatform must run before any helper. Tests create rows
 * under distinct name or id prefixes and then select by those prefixes.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.osgi.util.v1_0_0.BundleUtil;
import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray;
import com.belnonex.webprinter.desktop.api.v1_0_0.PlatformLoginService;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.DesktopTrayImpl;
import com.belnonex.webprinter.opm.impl.v1_0_0.OpmDeviceDiscoveryServiceImpl;
import com.belnonex.webprinter.plugin.spi.v1_0_0.IPlugin;
import com.belnonex.webprinter.plugin.spi.v1_0_0.ISettingConfig;
import com.belnonex.webprinter.run.PlatformTestSupport;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OctetString;

import stubs.snmp.SnmpPrinter;

/**
 * OPM's routes under /admin/opm as the kernel stand-in serves them on 127.0.0.1:39899, signed in,
 * against a database of their own on MariaDB and two SNMP printers on 127.0.0.2 and 127.0.0.3.
 */
public class OpmRoutesTest {

	/**
	 * The millisecond suffix gives each run a database name of its own. dropDatabase removes it
	 * again.
	 */
	static final String DB = "opm_test_" + System.currentTimeMillis();

	/**
	 * The server URL carries no database, so dropDatabase can drop DB through it. rows appends DB
	 * to it for every query, signing in as root with an empty password.
	 */
	static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";

	static final String HP = "127.0.0.2", KYOCERA = "127.0.0.3";

	/**
	 * Both stubs answer this OID with the counter 18342. Tests use it as the meter OID in printer
	 * JSON and expect meter-check to return it with a leading dot.
	 */
	static final String PAGE_COUNTER = "1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.5.0";

	/**
	 * The cookie manager keeps the session cookie that the sign-in request in startPlatform
	 * receives, so every later request through this client is signed in. The last check uses a
	 * fresh client without it to get 401.
	 */
	static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Created in startPlatform and stopped in dropDatabase; the first stub's port is reused for
	 * the second.
	 */
	static SnmpPrinter hp, kyocera;

	/**
	 * Started before the kernel and destroyed in dropDatabase.
	 */
	static Process trayManager;

	/**
	 * A temporary directory created in startPlatform; write and xls put every spreadsheet here.
	 */
	static Path dir;

	@BeforeAll
	static void startPlatform() throws Exception {
		// The second stub is given the first one's port, so both answer on one port number at
		// different addresses. That port goes into SnmpUdpServer.PORT_SETTING, so the platform
		// sends its SNMP queries there.
		hp = new SnmpPrinter(HP, 0, printer("HP", "LaserJet Pro M404dn", "PHBQC12345"));
		kyocera = new SnmpPrinter(KYOCERA, hp.port(), printer("Kyocera", "ECOSYS P2040dn", "VCF9X00123"));
		System.setProperty(SnmpUdpServer.PORT_SETTING, String.valueOf(hp.port()));
		// The discovery list is the two addresses joined by a comma;
		// deviceDiscoveryAndClientInterfaces runs one pass over the second address.
		System.setProperty(SnmpUtils.DISCOVERY_SETTING, HP + "," + KYOCERA);
		// All three properties are set before startKernel, and the schema checks in the first test
		// show the platform building its tables in this database.
		System.setProperty("uniman.db.name", DB);
		dir = Files.createTempDirectory("opm");
		trayManager = PlatformTestSupport.startTrayManager();
		PlatformTestSupport.startKernel();
		// up once the host answers and the tray, whose notices the discovery pass gives, has its icon
		Field trayIcon = DesktopTrayImpl.class.getDeclaredField("trayIcon");
		trayIcon.setAccessible(true);
		// Polls at most 300 times at 100 ms, about 30 seconds, until the tray service exists, its
		// private trayIcon field is set and /admin answers. status gives -1 while the connection
		// is refused. On timeout the loop just ends, and the sign-in assertion below reports the
		// failure.
		for (int i = 0; i < 300 && (tray() == null || trayIcon.get(tray()) == null || status("/admin") < 0); i++) {
			Thread.sleep(100);
		}
		// Registers the admin user under the key "opm-test". The request with _tgt_=opm-test then
		// signs the shared client in, and its 200 confirms the session before any test runs.
		PlatformLoginService login = BundleUtil.getCachedService(null, PlatformLoginService.class, "(id=PlatformLoginImpl)");
		PlatformUser admin = new PlatformUser();
		admin.setEnName("opm-admin");
		login.set("opm-test", admin);
		assertEquals(200, status("/admin?_tgt_=opm-test"));
	}

	/**
	 * Returns the DesktopTray service, or null while it is not yet registered; the start-up poll
	 * calls it on each pass.
	 */
	static Object tray() {
		return BundleUtil.getCachedService(null, DesktopTray.class, null);
	}

	@AfterAll
	static void dropDatabase() throws Exception {
		// JUnit runs this after all tests whatever their outcome. It connects without a database
		// so the drop works even though DB is the target.
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS `" + DB + "`");
		}
		hp.stop();
		kyocera.stop();
		trayManager.destroy();
	}

	/**
	 * Builds the OID-to-value table a stub answers from. Only the maker, model and serial differ
	 * between the two printers; the hardware address bytes and both counters (18342) are the same.
	 * Values mix String, int, OctetString and Counter32 so the stub answers each OID with a
	 * matching type. One model string is "maker model"; another is a key:value;…; string.
	 */
	static Map<String, Object> printer(String maker, String model, String serial) {
		Map<String, Object> values = new TreeMap<>();
		values.put("1.3.6.1.2.1.1.1.0", maker + " network printer");
		values.put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString("a0:b3:cc:2b:4c:5d"));
		values.put("1.3.6.1.2.1.25.3.2.1.3.1", maker + " " + model);
		values.put("1.3.6.1.2.1.25.3.5.1.1.1", 3);
		values.put("1.3.6.1.2.1.43.5.1.1.17.1", serial);
		values.put("1.3.6.1.2.1.43.10.2.1.4.1.1", new Counter32(18342));
		values.put("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1", "MFG:" + maker + ";MDL:" + model + ";CLS:PRINTER;");
		values.put(PAGE_COUNTER, new Counter32(18342));
		return values;
	}

	// --- the user's side: HTTP with the signed-in session, spreadsheets, the rows in MariaDB ---

	static int status(String path) {
		// Any IOException or interrupt becomes -1, a value no HTTP status can take.
		// startPlatform's poll relies on it to mean "not up yet".
		try {
			return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:39899" + path)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
		} catch (IOException | InterruptedException e) {
			return -1;
		}
	}

	/**
	 * Every get, post, upload and template download goes through here. A non-200 status fails the
	 * test at once, with the body text as the failure message, before any JSON is parsed.
	 */
	static byte[] send(HttpRequest.Builder request) throws Exception {
		HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
		return response.body();
	}

	static URI uri(String path) {
		return URI.create("http://127.0.0.1:39899/admin/opm" + path);
	}

	/**
	 * Decodes the body as UTF-8 so the Chinese names and messages in answers compare equal to the
	 * literals in the tests.
	 */
	static JsonElement json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
	}

	/** GETs the route (its query in the path) and answers the JSON body. */
	static JsonObject get(String path) throws Exception {
		return json(send(HttpRequest.newBuilder(uri(path)))).getAsJsonObject();
	}

	/** POSTs the form (names and values in turn) to the route. */
	static JsonObject post(String path, String... form) throws Exception {
		// Pairs are read two at a time, so form must have an even length. Names go in as given and
		// only values are URL-encoded. For example, post(p, "groupIds", "ops, front-desk") sends
		// groupIds=ops%2C+front-desk.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		return json(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())))).getAsJsonObject();
	}

	/** The data of a successful answer. */
	static JsonElement data(JsonObject answer) {
		// Fails with the whole answer as the message when success is false, then returns the data
		// member. Routes that succeed are checked only through this.
		assertTrue(answer.get("success").getAsBoolean(), answer.toString());
		return answer.get("data");
	}

	/**
	 * The opposite of data: asserts that success is false and returns the error text. The
	 * error-path tests compare that text with the exact Chinese message.
	 */
	static String message(JsonObject answer) {
		assertFalse(answer.get("success").getAsBoolean(), answer.toString());
		return answer.get("message").getAsString();
	}

	/** Uploads the file as the form's field "file". */
	static JsonObject upload(String path, Path file) throws Exception {
		// Builds a one-part multipart body by hand with the fixed boundary b14. The part is always
		// labelled application/vnd.ms-excel, even for the .xlsx and .csv uploads. The route's
		// refusal of the .csv therefore comes from the file name or content, not from this header.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b14\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(Files.readAllBytes(file));
		body.write("\r\n--b14--\r\n".getBytes(StandardCharsets.UTF_8));
		return json(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=b14").POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())))).getAsJsonObject();
	}

	/** A spreadsheet of the rows, the first sheet; "" leaves a cell out. */
	static Path xls(String name, String[]... rows) throws IOException {
		try (Workbook workbook = new HSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					if (!rows[r][c].isEmpty()) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			return write(workbook, name);
		}
	}

	/**
	 * Overwrites any earlier file of the same name in dir. The returned path is what upload reads.
	 */
	static Path write(Workbook workbook, String name) throws IOException {
		Path file = dir.resolve(name);
		try (OutputStream out = Files.newOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	/**
	 * Runs any statement with positional parameters. execute returns false for INSERT, so inserts
	 * come back as an empty list; that is how the tests seed tables through this method. Keys are
	 * column labels, so an alias such as "AS effect_time" becomes the key. A new connection per
	 * call, in JDBC's default auto-commit mode, makes seeded rows visible to the platform at once.
	 */
	static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(SERVER + DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (!ps.execute()) {
				return rows;
			}
			try (ResultSet rs = ps.getResultSet()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/**
	 * Asserts exactly one row and prints all rows found on failure. A second or a missing match
	 * fails here rather than at a later field check.
	 */
	static Map<String, Object> row(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = rows(sql, params);
		assertEquals(1, rows.size(), rows.toString());
		return rows.get(0);
	}

	/** A client's report of a USB printer, as the client interfaces table keeps it. */
	static void reportUsbPrinter(String id, String clientSn, String serial, String model) throws Exception {
		// Seeds a client-interface row as a client report would: the model is both printer_name
		// and model_name, the system name is "PC-" plus the client serial, and the port is USB001
		// with a fixed client IP.
		rows("INSERT INTO t_opm_client_intf (client_intf_id, client_sn, printer_name, port_type, port_name, intf_serial, model_name, client_ip, client_sys_name, intf_type, created_time, updated_time)"
				+ " VALUES (?, ?, ?, 'USB', 'USB001', ?, ?, '10.1.1.7', ?, 'USB', NOW(), NOW())", id, clientSn, model, serial, model, "PC-" + clientSn);
	}

	// --- the jobs ---

	@Test
	public void thePluginItsSchemaSettingsAndData() throws Exception {
		// the schema on the new database: MySQL 8's collation mapped, the statements after the
		// failing ones run (enabled_time is the last one)
		Map<String, Object> printerTable = row("SELECT table_collation FROM information_schema.tables WHERE table_schema = ? AND table_name = 't_opm_printer'", DB);
		assertEquals("utf8mb4_uca1400_ai_ci", printerTable.get("table_collation"));
		// The database holds exactly 21 tables after start-up, so a table that was not created, or
		// an extra one, fails here.
		assertEquals(21, rows("SELECT table_name FROM information_schema.tables WHERE table_schema = ?", DB).size());
		assertEquals(1, rows("SELECT column_name FROM information_schema.columns WHERE table_schema = ? AND table_name = 't_opm_printer' AND column_name = 'enabled_time'", DB).size());

		// the console: the plugin, its settings pages and its menu entry, refused by the licence
		HttpResponse<String> console = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:39899/admin")).build(), HttpResponse.BodyHandlers.ofString());
		assertTrue(console.body().contains("Plugin operation-manager\tnot licensed\n"), console.body());
		assertTrue(console.body().contains("\t设备管理\t/admin/opm/device-manage\tnot licensed\n"), console.body());
		assertTrue(console.body().contains("运营管理\t/admin/opm\tnot licensed\n"), console.body());
		// A route of the unlicensed plugin answers 403 even for the signed-in admin.
		assertEquals(403, status("/admin/opm/statistics"));

		// each settings page of the plugin is refused like it
		IPlugin plugin = BundleUtil.getCachedService(null, IPlugin.class, "(id=OperationManagerPlugin)");
		List<Integer> statuses = new ArrayList<>();
		// Collects the status of every settings page URL the plugin declares. The expected list
		// has four 403s, so a fifth page or an allowed one fails.
		for (ISettingConfig setting : plugin.settings()) {
			statuses.add(status(setting.getUrl()));
		}
		assertEquals(List.of(403, 403, 403, 403), statuses);

		// the plugin's data, through its route and through the console's data by id
		assertEquals(11, data(get("/getBaseData?dataId=supplyType")).getAsJsonArray().size());
		// The console's generic data route answers a bare JSON array with no success wrapper, so
		// it is parsed directly instead of through data. Entry 1 must have the value NET.
		JsonArray portTypes = json(send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:39899/admin/data?provider=opm&dataId=portType")))).getAsJsonArray();
		assertEquals("NET", portTypes.get(1).getAsJsonObject().get("value").getAsString());
	}

	@Test
	public void deviceDiscoveryAndClientInterfaces() throws Exception {
		// the discovery loop, behind its licence check: one pass over the printer that answered
		OpmDeviceDiscoveryServiceImpl discovery = BundleUtil.getCachedService(null, OpmDeviceDiscoveryServiceImpl.class, null);
		Method process = OpmDeviceDiscoveryServiceImpl.class.getDeclaredMethod("processPrinterIP", String.class);
		process.setAccessible(true);
		assertEquals(true, process.invoke(discovery, KYOCERA));
		Map<String, Object> found = row("SELECT * FROM t_opm_client_intf WHERE ip_address = ?", KYOCERA);
		assertEquals("VCF9X00123", found.get("intf_serial"));
		assertEquals("ECOSYS P2040dn", found.get("model_name"));
		// Two USB reports feed later steps: usb-disc-1 is ignored, restored and linked, and
		// USB-DISC-2 goes through the USB template.
		reportUsbPrinter("usb-disc-1", "SN-DISC-A", "USB-DISC-1", "Brother HL-1110");
		reportUsbPrinter("usb-disc-2", "SN-DISC-B", "USB-DISC-2", "Canon LBP2900");

		assertEquals(1, data(get("/device-discover/page?ipAddress=" + KYOCERA)).getAsJsonObject().get("totalRow").getAsInt());
		// Ignoring hides the interface from the default page, includeIgnored=1 shows it again, and
		// unignore restores it to the default view.
		data(post("/device-discover/ignore-device", "clientIntfId", "usb-disc-1"));
		assertEquals(0, data(get("/device-discover/page?intfSerial=USB-DISC-1")).getAsJsonObject().get("totalRow").getAsInt());
		assertEquals(1, data(get("/device-discover/page?intfSerial=USB-DISC-1&includeIgnored=1")).getAsJsonObject().get("totalRow").getAsInt());
		data(post("/device-discover/unignore-device", "clientIntfId", "usb-disc-1"));
		assertEquals(1, data(get("/device-discover/page?intfSerial=USB-DISC-1")).getAsJsonObject().get("totalRow").getAsInt());

		// a printer from the discovered network interface; the USB one linked to it
		data(post("/device-discover/create-device", "clientIntfId", found.get("client_intf_id").toString(), "printerName", "DISC 网络打印机", "location", "三楼", "modelName", "ECOSYS P2040dn"));
		Map<String, Object> printer = row("SELECT * FROM t_opm_printer WHERE printer_name = 'DISC 网络打印机'");
		assertEquals("NET", printer.get("printer_type"));
		assertEquals("VCF9X00123", printer.get("intf_serial"));
		assertTrue(printer.get("printer_json").toString().contains("\"meterMethod\":\"SNMP\""));
		assertEquals(0, data(get("/device-discover/page?ipAddress=" + KYOCERA)).getAsJsonObject().get("totalRow").getAsInt());
		JsonArray search = data(get("/device-discover/search-devices?keyword=DISC")).getAsJsonArray();
		assertEquals(printer.get("printer_id"), search.get(0).getAsJsonObject().get("printerId").getAsString());
		// Linking the USB interface to the new printer gives it two t_opm_intf rows, the network
		// one and the USB one. The USB row copies port_type and port_name from the client report.
		data(post("/device-discover/link-device", "clientIntfId", "usb-disc-1", "deviceId", printer.get("printer_id").toString()));
		assertEquals(2, rows("SELECT * FROM t_opm_intf WHERE printer_id = ?", printer.get("printer_id")).size());
		assertEquals(row("SELECT port_type, port_name FROM t_opm_client_intf WHERE client_intf_id = 'usb-disc-1'"),
				row("SELECT port_type, port_name FROM t_opm_intf WHERE client_intf_id = 'usb-disc-1'"));

		// the USB template with the discovered USB printer, filled in and sent back
		try (Workbook template = new HSSFWorkbook(new ByteArrayInputStream(send(HttpRequest.newBuilder(uri("/device-discover/usb-template/download?intfSerial=USB-DISC-2")))))) {
			Row usb = template.getSheetAt(0).getRow(1);
			assertEquals("USB-DISC-2", usb.getCell(0).getStringCellValue());
			assertEquals("Canon LBP2900", usb.getCell(4).getStringCellValue());
			usb.getCell(5).setCellValue("DISC USB 打印机");
			usb.getCell(6).setCellValue("财务室");
			usb.getCell(7).setCellValue("1200");
			usb.getCell(9).setCellValue("2026-01-05 09:30:00");
			JsonObject created = data(upload("/device-discover/usb-batch-create", write(template, "usb.xls"))).getAsJsonObject();
			assertEquals(1, created.get("successCount").getAsInt(), created.toString());
		}
		// The batch create puts the printer online (status 1) and records the mono reading from
		// column 7 as origin_mono 1200 in the meter table.
		Map<String, Object> usbPrinter = row("SELECT * FROM t_opm_printer WHERE intf_serial = 'USB-DISC-2'");
		assertEquals("DISC USB 打印机", usbPrinter.get("printer_name"));
		assertEquals(1, ((Number) usbPrinter.get("online_status")).intValue());
		assertEquals(1200, row("SELECT origin_mono FROM t_webprinter_opm_meter WHERE printer_id = ?", usbPrinter.get("printer_id")).get("origin_mono"));
	}

	@Test
	public void printerManagement() throws Exception {
		// Notify groups must already exist: group "ops" comes first and the second group's name is
		// compared with a fixed Chinese name.
		JsonArray groups = data(get("/device-manage/notify-groups")).getAsJsonArray();
		assertEquals("ops", groups.get(0).getAsJsonObject().get("groupId").getAsString());
		assertEquals("前台", groups.get(1).getAsJsonObject().get("groupName").getAsString());

		// Printer JSON that turns on monitoring and SNMP metering with PAGE_COUNTER as the mono
		// total OID. The groups value "ops, front-desk" gives two relation rows, so the space
		// after the comma is trimmed.
		String meterByOid = "{\"isMonitor\":true,\"isMeter\":true,\"meterMethod\":\"SNMP\",\"meterConfig\":[{\"type\":\"monoTotalOid\",\"oid\":\"" + PAGE_COUNTER + "\"}]}";
		data(post("/device-manage/create", "printerName", "MGMT 前台", "placeLocation", "一楼", "ipAddress", HP, "json", meterByOid, "groupIds", "ops, front-desk"));
		Map<String, Object> printer = row("SELECT * FROM t_opm_printer WHERE printer_name = 'MGMT 前台'");
		String id = printer.get("printer_id").toString();
		// Serial and make are not in the form; they come from the stub at that address, which
		// shows that create queries the printer over SNMP.
		assertEquals("PHBQC12345", printer.get("intf_serial"));
		assertEquals("HP", printer.get("make_name"));
		assertEquals(HP, row("SELECT port_name FROM t_opm_intf WHERE printer_id = ?", id).get("port_name"));
		assertEquals(2, rows("SELECT * FROM t_opm_printer_notify_group_relation WHERE printer_id = ?", id).size());
		assertEquals("手动新增", row("SELECT remark FROM t_opm_printer_status_history WHERE printer_id = ?", id).get("remark"));

		// The update replaces the group set, so only front-desk remains afterwards.
		data(post("/device-manage/update", "printerId", id, "printerName", "MGMT 大厅", "placeLocation", "大厅", "ipAddress", HP, "intfSerial", "PHBQC12345", "json", meterByOid, "groupIds", "front-desk", "enabledTime", "2026-12-01"));
		assertEquals("大厅", row("SELECT place_location FROM t_opm_printer WHERE printer_id = ?", id).get("place_location"));
		assertEquals("[\"front-desk\"]", data(get("/device-manage/printer-notify-groups?printerId=" + id)).toString());

		// Going online takes a meter reading. The answer's meterId matches the printer's single
		// meter row, and the second online-history entry shows status 1 with the stub's counter
		// 18342.
		JsonObject online = data(post("/device-manage/change-online-status", "printerId", id, "onlineStatus", "1", "remark", "启用", "statusTime", "2026-12-17 09:00:00")).getAsJsonObject();
		// the history keeps the reading taken for this change
		assertEquals(row("SELECT meter_id FROM t_webprinter_opm_meter WHERE printer_id = ?", id).get("meter_id"), online.get("meterId").getAsString());
		JsonObject latest = data(get("/device-manage/online-history?printerId=" + id)).getAsJsonArray().get(1).getAsJsonObject();
		assertEquals(1, latest.get("onlineStatus").getAsInt());
		assertEquals(18342, latest.get("mono").getAsInt());
		JsonObject page = data(get("/device-manage/page?printerName=MGMT")).getAsJsonObject();
		assertEquals(1, page.get("totalRow").getAsInt());
		assertEquals(1, page.get("resultList").getAsJsonArray().get(0).getAsJsonObject().get("onlineStatus").getAsInt());

		// the import template, and an import written on it
		try (Workbook template = new HSSFWorkbook(new ByteArrayInputStream(send(HttpRequest.newBuilder(uri("/device-manage/download-template")))))) {
			assertEquals("是否上线", template.getSheetAt(0).getRow(0).getCell(3).getStringCellValue());
		}
		// The first imported row has an address and is marked offline; the second leaves address
		// and online state blank. Both are imported, and the first gets its serial from the stub
		// over SNMP.
		JsonObject imported = data(upload("/device-manage/batch-import", xls("import.xls", new String[] { "打印机名称", "安放地点", "IP地址", "是否上线" },
				new String[] { "MGMT 导入一", "二楼", HP, "否" }, new String[] { "MGMT 导入二", "仓库", "", "" }))).getAsJsonObject();
		assertEquals(2, imported.get("successCount").getAsInt(), imported.toString());
		assertEquals("PHBQC12345", row("SELECT i.intf_serial FROM t_opm_intf i JOIN t_opm_printer p ON p.printer_id = i.printer_id WHERE p.printer_name = 'MGMT 导入一'").get("intf_serial"));

		List<Map<String, Object>> importedRows = rows("SELECT printer_id FROM t_opm_printer WHERE printer_name LIKE 'MGMT 导入%'");
		// Batch delete takes comma-joined ids and delete takes one. Afterwards no MGMT printer is
		// left, and the managed printer's interface rows are gone too.
		data(post("/device-manage/batch-delete", "printerIds", importedRows.get(0).get("printer_id") + "," + importedRows.get(1).get("printer_id")));
		data(post("/device-manage/delete", "printerId", id));
		assertEquals(0, rows("SELECT * FROM t_opm_printer WHERE printer_name LIKE 'MGMT %'").size());
		assertEquals(0, rows("SELECT * FROM t_opm_intf WHERE printer_id = ?", id).size());
	}

	@Test
	public void meterTemplatesAndSnmpProbing() throws Exception {
		// get-snmp-info returns brand and model separately from the stub's answers. meter-check
		// searches for an OID whose value equals 18342 and returns PAGE_COUNTER with a leading
		// dot.
		JsonObject info = data(get("/device-manage/get-snmp-info?ipAddress=" + HP)).getAsJsonObject();
		assertEquals("HP", info.get("brand").getAsString());
		assertEquals("LaserJet Pro M404dn", info.get("model").getAsString());
		assertEquals("." + PAGE_COUNTER, data(get("/device-manage/meter-check?ip=" + HP + "&checkValue=18342")).getAsString());

		String model = "LaserJet%20Pro%20M404dn";
		// The template is saved with brand "HP" and looked up with "hp" and a lower-cased model,
		// and both lookups find it. The stored row holds both values in lower case, which is why
		// lookups ignore case.
		assertFalse(data(get("/device-manage/check-meter-template?brand=HP&model=" + model)).getAsJsonObject().get("exists").getAsBoolean());
		String config = "[{\"type\":\"monoTotalOid\",\"oid\":\"." + PAGE_COUNTER + "\"}]";
		data(post("/device-manage/save-meter-template", "brand", "HP", "model", "LaserJet Pro M404dn", "meterConfigJson", config));
		assertTrue(data(get("/device-manage/check-meter-template?brand=hp&model=" + model)).getAsJsonObject().get("exists").getAsBoolean());
		assertEquals(config, data(get("/device-manage/load-meter-template?brand=HP&model=" + model.toLowerCase())).getAsJsonObject().get("meterConfigJson").getAsString());
		assertEquals("hp", row("SELECT brand FROM t_opm_meter_template WHERE model = 'laserjet pro m404dn' AND template_type = 'SNMP'").get("brand"));
	}

	@Test
	public void alarmRules() throws Exception {
		// Seeds a printer and an alarm dictionary entry directly; both lists must show them in
		// camel-case JSON.
		rows("INSERT INTO t_opm_printer (printer_id, printer_name, place_location) VALUES ('rule-p', 'RULE 打印机', '四楼')");
		rows("INSERT INTO t_opm_alarm_dict (alert_code, alert_name, alert_en_desc) VALUES ('snmp.1104', '墨粉不足', 'markerTonerAlmostEmpty')");
		assertTrue(data(get("/alarm-rule/alarm-dict-list")).toString().contains("\"alertCode\":\"snmp.1104\""));
		assertTrue(data(get("/alarm-rule/printer-list")).toString().contains("\"printerId\":\"rule-p\""));

		// One save for rule-p with two alarm keys still gives exactly one rule row with weight
		// 200. A save with printerIds "ALL" stores a null printer_id.
		data(post("/alarm-rule/save", "printerIds", "rule-p", "alarmItemKeys", "snmp.1104,snmp.8", "allowFlag", "0", "effectTime", "2026-12-17T08:00:00", "remark", "RULE 不提醒", "ruleWeight", "200"));
		data(post("/alarm-rule/save", "printerIds", "ALL", "allowFlag", "1", "remark", "RULE 全部"));
		Map<String, Object> rule = row("SELECT * FROM t_opm_alarm_rule WHERE printer_id = 'rule-p'");
		assertEquals(200, rule.get("rule_weight"));
		assertTrue(row("SELECT * FROM t_opm_alarm_rule WHERE remark = 'RULE 全部'").get("printer_id") == null);

		JsonArray found = data(get("/alarm-rule/page?printerName=RULE&allowFlag=0")).getAsJsonObject().get("resultList").getAsJsonArray();
		assertEquals(1, found.size());
		assertEquals("RULE 打印机", found.get(0).getAsJsonObject().get("printerName").getAsString());
		// Deleting only sets is_valid to 0 and the row stays, yet the page filtered by the alarm
		// key then finds no rule.
		data(post("/alarm-rule/delete", "ruleId", rule.get("rule_id").toString()));
		assertEquals(0, ((Number) row("SELECT is_valid FROM t_opm_alarm_rule WHERE printer_id = 'rule-p'").get("is_valid")).intValue());
		assertEquals(0, data(get("/alarm-rule/page?alarmItemKey=snmp.1104")).getAsJsonObject().get("totalRow").getAsInt());

		// a browser's datetime-local value, without seconds
		data(post("/alarm-rule/save", "printerIds", "rule-p", "allowFlag", "0", "effectTime", "2026-12-17T08:00", "remark", "RULE 到分钟"));
		// CAST to CHAR compares the stored value as text, which shows the minute-only input was
		// stored with ":00" seconds.
		assertEquals("2026-12-17 08:00:00", row("SELECT CAST(effect_time AS CHAR) AS effect_time FROM t_opm_alarm_rule WHERE remark = 'RULE 到分钟'").get("effect_time"));
	}

	@Test
	public void terminals() throws Exception {
		// Two clients are seeded, SN-TERM-B updated a day earlier, and a USB printer is reported
		// for SN-TERM-A.
		rows("INSERT INTO t_endpoint_connected_client (sn, ip, client_name, os, os_user, cur_version, driver_installed, updated_date) VALUES"
				+ " ('SN-TERM-A', '10.1.1.8', 'PC-TERM-A', 'Windows 10', 'wang', '7.1.0', '1', NOW()), ('SN-TERM-B', '10.1.1.9', 'PC-TERM-B', 'Windows 11', 'li', '7.0.9', '0', NOW() - INTERVAL 1 DAY)");
		reportUsbPrinter("usb-term", "SN-TERM-A", "USB-TERM", "Epson L3150");
		// The newer monitor row holds two alarm codes, and the older one holds a code that the
		// answer must not show.
		rows("INSERT INTO t_opm_client_intf_monitor (monitor_id, client_intf_id, alarm_level, monitor_json, created_time) VALUES ('m-term', 'usb-term', 'FAULT', '[\"LowToner\",\"Jammed\"]', NOW())");
		// an older report's alarm, since gone
		rows("INSERT INTO t_opm_client_intf_monitor (monitor_id, client_intf_id, alarm_level, monitor_json, created_time) VALUES ('m-term-old', 'usb-term', 'FAULT', '[\"Offline\"]', NOW() - INTERVAL 1 DAY)");

		JsonArray clients = data(get("/client-manage/page?size=50")).getAsJsonObject().get("resultList").getAsJsonArray();
		assertTrue(clients.toString().contains("\"sn\":\"SN-TERM-B\",\"name\":\"PC-TERM-B\""), clients.toString());
		assertEquals(0, clients.get(0).getAsJsonObject().get("status").getAsInt());
		// Only the newest monitor row counts. Each code gets its own level and description, so
		// LowToner comes out as WARNING although the row's level is FAULT.
		JsonObject printer = data(get("/client-manage/printers?clientSn=SN-TERM-A")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("[{\"code\":\"LowToner\",\"level\":\"WARNING\",\"desc\":\"低碳粉\"},{\"code\":\"Jammed\",\"level\":\"FAULT\",\"desc\":\"卡纸\"}]",
				printer.get("alarmItems").toString());
		// Deleting by client serial removes the t_endpoint_connected_client row itself.
		data(post("/client-manage/delete", "clientSn", "SN-TERM-B"));
		assertEquals(0, rows("SELECT * FROM t_endpoint_connected_client WHERE sn = 'SN-TERM-B'").size());
	}

	// --- the rules and error paths the jobs rest on ---

	@Test
	public void importsSkipDuplicatesAndBlanksAndKeepABadAddressOffline() throws Exception {
		// Of three USB rows, only the first counts. The second repeats its serial and the third
		// has none, so totalCount is 1. The unreadable colour reading "many" is reported as an
		// error for row 1 and ignored, and the row is still created.
		reportUsbPrinter("usb-r-1", "SN-R", "USB-R-1", "Brother HL-1110");
		String[] head = { "USB序列号", "电脑名称", "电脑IP", "发现时间", "打印机型号", "打印机名称", "安装地点", "黑白初始读数", "彩色初始读数", "上线时间" };
		JsonObject usb = data(upload("/device-discover/usb-batch-create", xls("usb-rules.xls", head,
				new String[] { "USB-R-1", "PC-R", "", "", "Brother HL-1110", "R 一", "", "100", "many", "" },
				new String[] { "USB-R-1", "PC-R", "", "", "Brother HL-1110", "R 重复", "", "", "", "" },
				new String[] { "", "PC-R", "", "", "Brother HL-1110", "R 无序列号", "", "", "", "" }))).getAsJsonObject();
		assertEquals(1, usb.get("totalCount").getAsInt(), usb.toString());
		assertEquals("[\"第1行彩色印量格式错误，已忽略：many\"]", usb.get("errorMessages").toString());
		assertEquals("R 一", row("SELECT printer_name FROM t_opm_printer WHERE intf_serial = 'USB-R-1'").get("printer_name"));

		JsonObject imported = data(upload("/device-manage/batch-import", xls("bad-address.xls", new String[] { "打印机名称", "安放地点", "IP地址", "是否上线" },
				new String[] { "R 坏地址", "五楼", "300.1.2.3", "是" }))).getAsJsonObject();
		assertEquals(1, imported.get("successCount").getAsInt());
		Map<String, Object> bad = row("SELECT * FROM t_opm_printer WHERE printer_name = 'R 坏地址'");
		assertEquals(0, ((Number) bad.get("online_status")).intValue());
		assertNotNull(bad.get("offline_time"));
		assertEquals(0, rows("SELECT * FROM t_opm_intf WHERE printer_id = ?", bad.get("printer_id")).size());
		assertEquals(0, rows("SELECT * FROM t_opm_printer_status_history WHERE printer_id = ?", bad.get("printer_id")).size());

		// an import saved as .xlsx
		try (Workbook xlsx = new XSSFWorkbook()) {
			Sheet sheet = xlsx.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("打印机名称");
			sheet.createRow(1).createCell(0).setCellValue("R xlsx");
			JsonObject fromXlsx = data(upload("/device-manage/batch-import", write(xlsx, "printers.xlsx"))).getAsJsonObject();
			assertEquals(1, fromXlsx.get("successCount").getAsInt(), fromXlsx.toString());
		}
		assertEquals(1, rows("SELECT * FROM t_opm_printer WHERE printer_name = 'R xlsx'").size());

		// A sheet with only a header row is refused as having no valid data, and a .csv file is
		// refused as not an Excel file.
		assertEquals("Excel文件中没有有效数据", message(upload("/device-manage/batch-import", xls("empty.xls", new String[] { "打印机名称" }))));
		assertEquals("请上传Excel文件（.xls或.xlsx格式）", message(upload("/device-manage/batch-import", Files.writeString(dir.resolve("printers.csv"), "a,b"))));
	}

	@Test
	public void theControllersRefuseMissingOrWrongParameters() throws Exception {
		// Each call leaves out or spoils one parameter and checks the exact error text. An
		// onlineStatus of 2 is outside the accepted values, a list of only blanks and commas
		// counts as empty, and a non-numeric weight is refused.
		assertEquals("参数不完整", message(post("/device-manage/change-online-status", "printerId", "x")));
		assertEquals("上线状态参数错误", message(post("/device-manage/change-online-status", "printerId", "x", "onlineStatus", "2")));
		assertEquals("请选择要删除的设备", message(post("/device-manage/batch-delete", "printerIds", " , ")));
		assertEquals("打印机ID不能为空", message(get("/device-manage/printer-notify-groups")));
		assertEquals("IP地址不能为空", message(get("/device-manage/get-snmp-info")));
		assertEquals("型号不能为空", message(post("/device-manage/save-meter-template", "brand", "HP", "meterConfigJson", "[]")));
		assertEquals("抄表设置不能为空", message(post("/device-manage/save-meter-template", "model", "M404")));
		assertEquals("是否通知不能为空", message(post("/alarm-rule/save", "printerIds", "ALL")));
		assertEquals("规则权重格式错误", message(post("/alarm-rule/save", "allowFlag", "1", "ruleWeight", "heavy")));
		assertEquals("规则ID不能为空", message(post("/alarm-rule/delete")));
		assertEquals("客户端SN不能为空", message(get("/client-manage/printers")));
		// Unknown interface and device ids make linking fail, with the inner message after the
		// prefix.
		assertEquals("关联失败: 关联设备失败", message(post("/device-discover/link-device", "clientIntfId", "nothing", "deviceId", "nothing")));

		// going online needs a meter reading: a printer without an address stays offline
		rows("INSERT INTO t_opm_printer (printer_id, printer_name, printer_json, online_status) VALUES ('r-p', 'R 无地址', '{\"isMeter\":true}', 0)");
		assertEquals("上线失败，原因是抄表失败", message(post("/device-manage/change-online-status", "printerId", "r-p", "onlineStatus", "1")));
		assertEquals(0, ((Number) row("SELECT online_status FROM t_opm_printer WHERE printer_id = 'r-p'").get("online_status")).intValue());
		// A fresh client carries no session cookie, so the same route answers 401.
		assertEquals(401, HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri("/device-manage/page")).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
	}
}
