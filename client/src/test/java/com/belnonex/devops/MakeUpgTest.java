/*
 * Checks the build step that turns lib/.lite.jar into dist/lite/lite.upg. MakeUpg.main gets the
 * output folder as its only argument and finds the jar in the lib folder two levels above it. The
 * .upg must decrypt with the DigitalEnvelop AES cipher back to the jar's bytes, and
 * lite.upg.checksum must hold the file's SHA-512.
 */
package com.belnonex.devops;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.CipherInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belnonex.webprinter.utils.DigitalEnvelop;

public class MakeUpgTest {

	@Test
	public void theJarIsEncryptedIntoLiteUpgWithItsChecksum(@TempDir File root) throws Exception {
		byte[] jar = new byte[20000];
		// A fixed seed gives the same 20000 bytes on each run, so a failure can be repeated.
		new Random(7).nextBytes(jar);
		File lib = new File(root, "lib");
		lib.mkdirs();
		Files.write(new File(lib, ".lite.jar").toPath(), jar);
		File basedir = new File(root, "dist/lite");
		basedir.mkdirs();

		MakeUpg.main(new String[] { basedir.getPath() });

		File upg = new File(basedir, "lite.upg");
		byte[] digest = MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(upg.toPath()));
		// %0128x pads the unsigned digest to 128 hex digits (64 bytes times 2), so a digest with
		// leading zero bytes still matches.
		assertEquals(String.format("%0128x", new BigInteger(1, digest)),
				Files.readString(new File(basedir, "lite.upg.checksum").toPath()));
		try (InputStream in = new CipherInputStream(Files.newInputStream(upg.toPath()),
				DigitalEnvelop.getInstance().aesdec_cipher())) {
			assertArrayEquals(jar, in.readAllBytes());
		}
	}
}
