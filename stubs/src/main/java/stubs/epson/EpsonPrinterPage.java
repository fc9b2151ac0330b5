/*
 * Stand-in for an Epson printer's printer information page (its web page over HTTPS); it is not part
 * of the product. It serves /PRESENTATION/ADVANCED/INFO_PRTINFO/TOP on one address of this machine,
 * rendered on each request from what the printer holds: the title (its model); a fieldset "Printer
 * Status" whose div holds the status text, with the class of its level ("warn", "error"; none when
 * the printer is available); the ink section, one item a cartridge (a div with an image whose height
 * is half the level in percent, a div with its name: BK, C, M, Y; the maintenance box's has the class
 * "mbicn"); a fieldset of "dt span" names and "dd div" values (serial number, MAC address). Its
 * certificate is made as EpsonInfoPage's. OPM reads the page of a printer's address at the HTTPS
 * port, 443.
 *
 * Usage: EpsonPrinterPage [PORT [ADDRESS]]   (443 and 127.0.0.1 if none); Ctrl-C stops it.
 */
package stubs.epson;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

public class EpsonPrinterPage {

	public static final String PATH = "/PRESENTATION/ADVANCED/INFO_PRTINFO/TOP";

	/** The name of the maintenance box among the inks. */
	public static final String MAINTENANCE_BOX = "MB";

	private final String model;

	private final Map<String, String> items;

	private final Map<String, Integer> inks = new LinkedHashMap<>();

	private volatile String status = "Available.";

	private volatile String level = "";

	private final HttpsServer server;

	/**
	 * Serves the page on the address and port (0: any free port) for a printer of the model, with
	 * these name/value items.
	 */
	public EpsonPrinterPage(String address, int port, String model, Map<String, String> items) throws IOException, GeneralSecurityException, InterruptedException {
		this.model = model;
		this.items = items;
		server = EpsonInfoPage.serve(address, port, PATH, this::page);
	}

	/** Sets the level in percent of the ink of the name (MAINTENANCE_BOX: how full the box is). */
	public synchronized void ink(String name, int percent) {
		inks.put(name, percent);
	}

	/** Sets the printer's status: its text and level ("warn", "error"; "" when it is available). */
	public void status(String text, String level) {
		this.status = text;
		this.level = level;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void page(HttpExchange exchange) throws IOException {
		StringBuilder html = new StringBuilder()
				.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(EpsonInfoPage.escape(model)).append("</title></head>\n<body>\n")
				.append("<fieldset><legend>Printer Status</legend><div").append(level.isEmpty() ? "" : " class=\"" + level + "\"").append(">")
				.append(EpsonInfoPage.escape(status)).append("</div></fieldset>\n<ul class=\"inksection\">\n");
		for (Map.Entry<String, Integer> ink : inks.entrySet()) {
			html.append("<li><div><img src=\"ink.png\" height=\"").append(ink.getValue() / 2).append("\"></div><div")
					.append(MAINTENANCE_BOX.equals(ink.getKey()) ? " class=\"mbicn\"" : "").append(">").append(EpsonInfoPage.escape(ink.getKey())).append("</div></li>\n");
		}
		html.append("</ul>\n<fieldset><legend>Printer Information</legend>\n<dl>\n");
		EpsonInfoPage.items(html, items);
		EpsonInfoPage.send(exchange, html.append("</dl></fieldset></body></html>\n"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		Map<String, String> items = new LinkedHashMap<>();
		items.put("Serial Number :", "X4ZR000417");
		items.put("Network MAC Address :", "64:EB:8C:1A:2B:3C");
		EpsonPrinterPage page = new EpsonPrinterPage(args.length > 1 ? args[1] : "127.0.0.1", port, "EPSON L6270 Series", items);
		page.ink("BK", 64);
		page.ink("C", 38);
		page.ink("M", 12);
		page.ink("Y", 80);
		page.ink(MAINTENANCE_BOX, 20);
		page.status("Ink is low.", "warn");
		System.out.println("Epson printer information page stand-in: https://" + page.server.getAddress().getAddress().getHostAddress() + ":"
				+ page.server.getAddress().getPort() + PATH);
	}
}
