package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.ClientRuns.await;
import static com.belnonex.webprinter.run.ClientRuns.launch;
import static com.belnonex.webprinter.run.ClientRuns.output;
import static com.belnonex.webprinter.run.ClientRuns.received;
import static com.belnonex.webprinter.run.ClientRuns.sn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.HeartbeatCommond;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's launchers started as processes against the endpoint stand-in: the lock, the next
 * start, Sync and the loading window.
 */
public class ClientStartTest {

	@BeforeAll
	public static void startTheEndpoint() throws Exception {
		ClientRuns.startEndpoint();
	}

	@AfterAll
	public static void stopTheEndpoint() throws Exception {
		ClientRuns.stopEndpoint();
	}

	@Test
	public void aSecondStartExitsOnTheLock(@TempDir Path home) throws Exception {
		Process first = launch("WinAppRun", home);
		try {
			// The first start shows the address window, then prints Done.
			await("the first start's window", () -> outputHas(home, "WinAppRun", "Done"), 30);
			Process second = launch("EclipseAppRun", home);
			assertTrue(second.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, second.exitValue());
			assertFalse(output(home, "EclipseAppRun").contains("Done"));
			assertTrue(first.isAlive());
		} finally {
			first.destroyForcibly().waitFor();
		}
	}

	@Test
	public void theNextStartSkipsTheAddressWindowLogsInAndOpensTheLoginWindow(@TempDir Path home) throws Exception {
		ClientRuns.saveAddress(home);
		Process client = launch("WinAppRun", home);
		try {
			String sn = sn(home);
			// Nobody types an address: the saved one is used. The login window asks for its tabs.
			await("the client's login window", () -> received(sn, "REQ_SUPPORTED_LOGIN_PLATFORM"), 60);
			assertTrue(ClientRuns.endpoint.received(sn).stream().anyMatch(c -> c.getCmd().equals("LOGIN")));
			// The logged-in client keeps its connection alive: a heartbeat follows the login.
			await("the heartbeat", () -> received(sn, HeartbeatCommond.COMMAND), 10);
			assertTrue(client.isAlive());
		} finally {
			client.destroyForcibly().waitFor();
		}
	}

	@Test
	public void syncConnectsRefreshesInstallsAndExitsZero(@TempDir Path home) throws Exception {
		Process sync = launch("Sync", home, "-Dwebprinter.lite.serverip=127.0.0.1");
		try {
			assertTrue(sync.waitFor(90, TimeUnit.SECONDS));
			assertEquals(0, sync.exitValue());
			String sn = sn(home);
			assertTrue(ClientRuns.endpoint.received(sn).stream().anyMatch(c -> c.getCmd().equals("QUERY_DEVICE_LITE_TOKEN")));
		} finally {
			sync.destroyForcibly().waitFor();
		}
	}

	/**
	 * At an address where nothing listens the loading window stays; its cancel forgets the address
	 * and ends the client with 1.
	 */
	@Test
	public void atAnAddressWhereNothingListensTheLoadingWindowStaysUntilCancelled(@TempDir Path home) throws Exception {
		Path saved = home.resolve(".webprinterlite/liteserver.txt");
		Files.createDirectories(saved.getParent());
		Files.writeString(saved, "127.0.0.2");
		Process client = launch("WinAppRun", home);
		try {
			// The loading window is 234 x 60 in the middle of the screen; its cancel is the blue text.
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			Rectangle window = new Rectangle((screen.width - 234) / 2, (screen.height - 60) / 2, 234, 60);
			Robot robot = new Robot();
			int[] cancel = new int[2];
			await("the loading window's cancel", () -> blue(robot.createScreenCapture(window), cancel), 30);
			Thread.sleep(5000);
			assertTrue(client.isAlive());
			assertTrue(blue(robot.createScreenCapture(window), cancel));
			robot.mouseMove(window.x + cancel[0], window.y + cancel[1]);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			assertTrue(client.waitFor(20, TimeUnit.SECONDS));
			assertEquals(1, client.exitValue());
			assertFalse(Files.exists(saved));
		} finally {
			client.destroyForcibly().waitFor();
		}
	}

	/** Finds the middle of the pure blue pixels, if any. */
	private static boolean blue(BufferedImage image, int[] middle) {
		int n = 0, x = 0, y = 0;
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				if ((image.getRGB(i, j) & 0xffffff) == 0x0000ff) {
					n++;
					x += i;
					y += j;
				}
			}
		}
		if (n > 0) {
			middle[0] = x / n;
			middle[1] = y / n;
		}
		return n > 0;
	}

	private static boolean outputHas(Path home, String main, String text) {
		try {
			return output(home, main).contains(text);
		} catch (Exception e) {
			return false;
		}
	}
}
