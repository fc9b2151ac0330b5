package com.belnonex.webprinter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ClientUtilsTest {

	@Test
	public void framesAndSecretsRoundTripUnderTheirKeysOnly() {
		String frame = "{\"t\":\"lx2k\",\"v\":\"9f\",\"e\":0,\"s\":\"rO0ABXNy 打印\"}";
		String once = SelfCipher.enc(frame);
		assertNotEquals(once, SelfCipher.enc(frame));
		assertEquals(frame, SelfCipher.dec(once));
		assertThrows(IllegalArgumentException.class, () -> SelfCipher.dec("not a frame"));
		assertNull(SelfCipher.encIfNonEmpty(null));
		assertEquals("", SelfCipher.decIfNonEmpty(""));

		String body = DigitalEnvelop.getInstance().aesenc(frame, "endpoint-password");
		assertEquals(frame, DigitalEnvelop.getInstance().aesdec(body, "endpoint-password"));
		assertThrows(IllegalArgumentException.class, () -> DigitalEnvelop.getInstance().aesdec(body, "another"));
		assertThrows(IllegalArgumentException.class, () -> SelfCipher.dec(body));
	}

	@Test
	public void anAckWaitTimesOutUnlessUnlockedBeforeOrWhileWaiting() throws Exception {
		assertTrue(AsyncLock.newLock().lock(50));

		AsyncLock early = AsyncLock.newLock();
		early.unlock();
		assertFalse(early.lock(50));

		AsyncLock late = AsyncLock.newLock();
		new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			late.unlock();
		}).start();
		assertFalse(late.lock(3000));
	}

	@Test
	public void theIdentityIsMadeOnceAndKept(@TempDir File dir) {
		File serial = new File(dir, ".wp5sn");
		WebprinterIdentity first = WebprinterIdentity.load(serial);
		WebprinterIdentity again = WebprinterIdentity.load(serial);
		assertEquals(first.getSn(), again.getSn());
		assertEquals(first.getKey(), again.getKey());
		assertNotEquals(first.getSn(), WebprinterIdentity.load(new File(dir, "other")).getSn());
	}
}
