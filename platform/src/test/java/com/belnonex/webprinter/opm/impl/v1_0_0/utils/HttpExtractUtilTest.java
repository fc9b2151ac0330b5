/*
 * Starts a local info page from the stubs package with three label/value items and points the info
 * URL system property at it. It then captures System.out while HttpExtractUtil.main runs. main
 * must print each pair as label=value on its own line, in page order.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.epson.EpsonInfoPage;

public class HttpExtractUtilTest {

	@Test
	public void mainPrintsTheNameValuePairsOfThePageAtTheSettingsAddress() throws Exception {
		Map<String, String> items = new LinkedHashMap<>();
		items.put("Serial Number :", "X4ZR000417");
		items.put("Total Number of B&W Pages :", "12907");
		items.put("Total Number of Color Pages :", "5435");
		EpsonInfoPage page = new EpsonInfoPage(0, items);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setProperty("opm.epson.info.url", page.url());
		try {
			// The finally block puts back stdout, clears the property and stops the page even if
			// main throws.
			System.setOut(new PrintStream(out, true, "UTF-8"));
			HttpExtractUtil.main(new String[0]);
		} finally {
			System.setOut(stdout);
			System.clearProperty("opm.epson.info.url");
			page.stop();
		}
		// Logging may print a start-up line of its own before the pairs.
		String n = System.lineSeparator();
		String pairs = "Serial Number :=X4ZR000417" + n + "Total Number of B&W Pages :=12907" + n
				+ "Total Number of Color Pages :=5435" + n;
		String printed = out.toString(StandardCharsets.UTF_8);
		// Prefixing a line separator lets endsWith match the pairs as whole lines, whether or not
		// a log line came first.
		assertTrue((n + printed).endsWith(n + pairs), printed);
	}
}
