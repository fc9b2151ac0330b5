/*
 * Runs BU's main in a child JVM whose working folder is a temp dir. It checks that main read the
 * PDF file and wrote its Base64 text, and that BU.fromBase64 turns that text back into the same
 * bytes.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BUTest {

	/**
	 * The program as it runs here: its Windows paths are plain file names in the working folder.
	 */
	@Test
	public void mainWritesTheFileAsBase64ThatDecodesBack(@TempDir File dir) throws Exception {
		byte[] pdf = new byte[1000];
		new Random(3).nextBytes(pdf);
		// 0xFF is -1 as a Java byte, so the first Base64 characters come from a byte with its high
		// bit set.
		pdf[0] = (byte) 0xFF;
		Files.write(new File(dir, "D:\\QQData\\100000\\FileRecv\\S211100V47940058.pdf").toPath(), pdf);

		// Uses the test's own java binary and class path, so the child runs the BU class under
		// test; inheritIO passes its output through.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), BU.class.getName()).directory(dir).inheritIO().start();
		// Exit code 0 means main returned without an uncaught exception.
		assertEquals(0, run.waitFor());

		String base64 = Files.readString(new File(dir, "C:\\Users\\devuser.DOMAIN\\Desktop\\pd\\base64.txt").toPath());
		assertEquals(Base64.getEncoder().encodeToString(pdf), base64);
		assertArrayEquals(pdf, BU.fromBase64(base64));
	}
}
