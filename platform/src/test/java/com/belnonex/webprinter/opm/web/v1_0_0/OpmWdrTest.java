/*
 * Drives the platform's WDR side end to end: setup adds a CUPS queue pointing at a socket printer,
 * links the monitor program into the working folder, starts the platform through OpmRoutesTest and
 * connects one WdrClientImpl to the local endpoint. The tests then check three paths: the
 * platform's own inspection writing the queue into t_opm_client_intf, reports sent through ask
 * landing in their tables and answering with empty data, and a failing batch coming back as an
 * error that leaves no rows. Teardown disconnects the client, removes the queue and the link, and
 * drops the database.
 */
package com.belnonex.webprinter.opm.web.v1_0_0;

import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.data;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.get;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.row;
import static com.belnonex.webprinter.opm.web.v1_0_0.OpmRoutesTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.utils.UrlUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.impl.WdrClientImpl;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientIntfCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientJobCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.cmd.BatchCreateClientMeterCommand;
import com.google.gson.JsonElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.platform.Services;
import stubs.platform.WdrSide;

/**
 * The platform's WDR side and its printer inspection in the platform that OpmRoutesTest
 * starts: the driver monitor, with the monitor program's stand-in in the launcher's folder, reports
 * a CUPS queue of this machine; a client of the WDR side sends its reports.
 */
public class OpmWdrTest {

	/**
	 * CUPS queue name created in startPlatform and removed in stop; the inspection test finds the
	 * reported interface by this printer_name.
	 */
	static final String QUEUE = "opm-inspect";

	/** The monitor program, in the launcher's folder (the tests' working folder). */
	static final Path MONITOR = Paths.get("PrinterJobInterceptor.exe");

	/**
	 * Single client shared by every test through ask; it is connected once in startPlatform and
	 * disconnected in stop.
	 */
	static WdrClientImpl client;

	@BeforeAll
	static void startPlatform() throws Exception {
		// lpadmin -p names the queue, -E enables it and -v sets its device URI; asserting exit
		// code 0 makes setup fail at once when CUPS cannot add the queue.
		assertEquals(0, new ProcessBuilder("lpadmin", "-p", QUEUE, "-E", "-v", "socket://" + OpmRoutesTest.HP + ":9100").inheritIO().start().waitFor());
		// Files.createSymbolicLink throws if the path already exists, so a link left by an earlier
		// run is deleted first.
		Files.deleteIfExists(MONITOR);
		// A relative link target is resolved against the link's own folder, here the working
		// folder. Both the queue and this link are in place before the platform starts.
		Files.createSymbolicLink(MONITOR, Paths.get("../../../stubs/monitor-program/PrinterJobInterceptor.sh"));
		OpmRoutesTest.startPlatform();
		WdrEndpoint endpoint = new WdrEndpoint();
		endpoint.setUri(UrlUtil.getLocalUri("127.0.0.1"));
		endpoint.setPassword("");
		client = new WdrClientImpl();
		client.setEndpoint(endpoint);
		client.setAutoReconnect(false);
		// With auto-reconnect off, this call is the client's only connect before the tests use it.
		client.reconnectEndpoint();
	}

	@AfterAll
	static void stop() throws Exception {
		// The client disconnects before the database is dropped.
		client.disconnect();
		new ProcessBuilder("lpadmin", "-x", QUEUE).inheritIO().start().waitFor();
		Files.deleteIfExists(MONITOR);
		OpmRoutesTest.dropDatabase();
	}

	/** Sends the command as the client and answers the WDR side's response. */
	static ResponseCommand ask(Command command) throws Exception {
		// Turns the callback into a blocking answer: onSuccess completes the future with the
		// response body, and onError completes it exceptionally, so get throws an
		// ExecutionException whose cause is the reported error.
		CompletableFuture<ResponseCommand> answer = new CompletableFuture<>();
		WdrMessage<Command> request = WdrMessage.newRequest();
		request.setBody(command);
		client.send(null, request, new WdrResponseCallback() {
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				answer.complete(response.getBody());
			}

			@Override
			public void onError(Throwable reason) {
				answer.completeExceptionally(reason);
			}
		});
		// Waits at most 10 seconds; with no response by then get throws a TimeoutException.
		return answer.get(10, TimeUnit.SECONDS);
	}

	/** The rows of the query, once there are some (within 20 s). */
	static List<Map<String, Object>> await(String sql, Object... params) throws Exception {
		// Polls every 100 ms, up to 200 more times (about 20 s), while the query returns nothing.
		// If nothing ever appears it returns the empty list, and a caller's get(0) then throws
		// IndexOutOfBoundsException.
		List<Map<String, Object>> rows = rows(sql, params);
		for (int i = 0; i < 200 && rows.isEmpty(); i++) {
			Thread.sleep(100);
			rows = rows(sql, params);
		}
		return rows;
	}

	@Test
	public void theInspectionReportsThisMachinesPrintersToTheUniman() throws Exception {
		// The platform's own client reports under this machine's serial; the same serial keys the
		// received commands and the terminal list below.
		String sn = WebprinterIdentity.get().getSn();
		// The inspection runs on its own after the platform starts, so the row is awaited rather
		// than read once.
		Map<String, Object> reported = await("SELECT * FROM t_opm_client_intf WHERE printer_name = ?", QUEUE).get(0);
		// The port name is the URI given to lpadmin, and the IP is its host, so this expects
		// OpmRoutesTest.HP to be 127.0.0.2.
		assertEquals(List.of(sn, "NET", "socket://127.0.0.2:9100", "127.0.0.2", "PHBQC12345", "LaserJet Pro M404dn"), List.of(reported.get("client_sn"),
				reported.get("port_type"), reported.get("port_name"), reported.get("ip_address"), reported.get("intf_serial"), reported.get("model_name")));
		// Command names the WDR side received from this machine's serial, in arrival order.
		List<String> sent = Services.get(WdrSide.class, null).getEndpoint().received(sn).stream().map(Command::getCmd).collect(Collectors.toList());
		assertTrue(sent.indexOf("CLIENT_INQUIRY_UNIMAN") < sent.indexOf("BATCH_CREATE_CLIENT_INTF"), sent.toString());
		// the platform's client, connected to its WDR side, is an online terminal
		boolean online = false;
		// Fetches up to 50 terminals; online becomes true only if one entry has this serial and
		// status 1.
		for (JsonElement terminal : data(get("/client-manage/page?size=50")).getAsJsonObject().get("resultList").getAsJsonArray()) {
			online |= terminal.getAsJsonObject().get("sn").getAsString().equals(sn) && terminal.getAsJsonObject().get("status").getAsInt() == 1;
		}
		assertTrue(online);
	}

	@Test
	public void aClientsReportsReachTheirHandlersAndAreAnswered() throws Exception {
		// Seeds a printer and an interface with serial USB-WDR so the client interface reported
		// below, which has the same serial, resolves to p-usb.
		rows("INSERT INTO t_opm_printer (printer_id, printer_name, printer_type, created_time) VALUES ('p-usb', '财务 USB', 'USB', NOW())");
		rows("INSERT INTO t_opm_intf (intf_id, printer_id, intf_serial, intf_type) VALUES ('i-usb', 'p-usb', 'USB-WDR', 'USB')");
		Date now = new Date();
		OpmClientIntf intf = new OpmClientIntf();
		intf.setClientIntfId("ci-wdr");
		intf.setClientSn("SN-WDR");
		intf.setPrinterName("财务打印机");
		intf.setPortType("USB");
		intf.setIntfType("USB");
		intf.setPortName("USB001");
		intf.setIntfSerial("USB-WDR");
		// Jammed is the status that, per the next assertions, gives the monitor row FAULT and the
		// alarm item CLIENT_Jammed at level 2.
		intf.setPrinterStatus(List.of("Jammed"));
		intf.setCreatedTime(now);
		intf.setUpdatedTime(now);
		BatchCreateClientIntfCommand intfs = new BatchCreateClientIntfCommand();
		intfs.setClientIntfList(List.of(intf));
		// An empty data map is the answer to a batch that was saved.
		assertEquals(Map.of(), ask(intfs).getData());
		assertEquals("USB-WDR", row("SELECT intf_serial FROM t_opm_client_intf WHERE client_intf_id = 'ci-wdr'").get("intf_serial"));
		// The monitor row is already written when the answer arrives. The alarm item below is
		// polled with await because it follows through the event container.
		assertEquals("FAULT", row("SELECT alarm_level FROM t_opm_client_intf_monitor WHERE client_intf_id = 'ci-wdr'").get("alarm_level"));
		// the report's alarm event, through the in-VM event container, raises the printer's alarm
		assertEquals("2", await("SELECT level_code FROM t_opm_printer_alarm_item WHERE printer_id = 'p-usb' AND alarm_item_key = 'CLIENT_Jammed'").get(0).get("level_code"));

		OpmClientJob job = new OpmClientJob();
		job.setClientJobId("job-wdr");
		job.setClientSn("SN-WDR");
		job.setPrinterName("财务打印机");
		job.setJobId("7");
		job.setJobName("report.pdf");
		job.setTotalPages(3);
		job.setPrintedPages(3);
		job.setCopies(1);
		job.setJobStatus("printed");
		job.setPaperSize("A4");
		BatchCreateClientJobCommand jobs = new BatchCreateClientJobCommand();
		jobs.setClientJobList(List.of(job));
		assertEquals(Map.of(), ask(jobs).getData());
		// The job carries no printer id. It gets p-usb through the interface reported above with
		// the same client serial and printer name, so this check depends on that earlier report.
		assertEquals("p-usb", row("SELECT printer_id FROM t_opm_client_job WHERE client_job_id = 'job-wdr'").get("printer_id"));
		// one report holding a new job twice, while printing and once printed
		OpmClientJob printing = new OpmClientJob(), printed = new OpmClientJob();
		printing.setClientJobId("job-wdr-twice");
		printing.setJobStatus("printing");
		printing.setPrintedPages(1);
		printed.setClientJobId("job-wdr-twice");
		printed.setJobStatus("printed");
		printed.setPrintedPages(3);
		// Reuses the job command with two entries for one id; the assertions expect the later,
		// printed entry (3 pages) to be the stored one.
		jobs.setClientJobList(List.of(printing, printed));
		assertEquals(Map.of(), ask(jobs).getData());
		Map<String, Object> twice = row("SELECT job_status, printed_pages FROM t_opm_client_job WHERE client_job_id = 'job-wdr-twice'");
		assertEquals(List.of("printed", 3), List.of(twice.get("job_status"), twice.get("printed_pages")));

		OpmClientMeter meter = new OpmClientMeter();
		meter.setClientSn("SN-WDR");
		meter.setDeviceName("财务打印机");
		meter.setPrinterSerial("USB-WDR");
		meter.setMonoCnt(1200);
		meter.setColorCnt(0);
		BatchCreateClientMeterCommand meters = new BatchCreateClientMeterCommand();
		meters.setClientMeterList(List.of(meter));
		assertEquals(Map.of(), ask(meters).getData());
		// The meter row is found by the printer serial USB-WDR that the report carried.
		assertEquals(1200, row("SELECT mono_cnt FROM t_opm_client_meter WHERE printer_serial = 'USB-WDR'").get("mono_cnt"));
	}

	@Test
	public void aReportThatFailsIsAnsweredWithTheError() throws Exception {
		OpmClientMeter meter = new OpmClientMeter();
		// The same meter object is put in the list twice, so the batch holds two entries with one
		// id. The WDR side answers this batch with an error.
		meter.setClientMeterId("twice");
		meter.setPrinterSerial("USB-TWICE");
		BatchCreateClientMeterCommand meters = new BatchCreateClientMeterCommand();
		meters.setClientMeterList(List.of(meter, meter));
		// The error reaches the test through ask's onError path as the cause of the
		// ExecutionException.
		ExecutionException failed = assertThrows(ExecutionException.class, () -> ask(meters));
		assertEquals("批量保存客户端抄表数据失败", failed.getCause().getMessage());
		// The batch as a whole saves nothing when one entry fails.
		assertEquals(0, rows("SELECT * FROM t_opm_client_meter WHERE printer_serial = 'USB-TWICE'").size());
	}
}
