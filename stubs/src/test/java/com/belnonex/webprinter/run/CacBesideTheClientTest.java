package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.ClientRuns.await;

import cac.SortingWindow;
import cac.WinCacRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CAC batch print started in this JVM while the client runs in the same home: the client holds
 * the local databases, and the batch window opens all the same.
 */
public class CacBesideTheClientTest {

	@BeforeAll
	public static void startTheEndpoint() throws Exception {
		ClientRuns.startEndpoint();
	}

	@AfterAll
	public static void stopTheEndpoint() throws Exception {
		ClientRuns.stopEndpoint();
	}

	@Test
	public void theBatchWindowOpensWhileTheClientHoldsTheDatabases() throws Exception {
		Path home = ClientRuns.homeOfThisJvm();
		ClientRuns.saveAddress(home);
		System.setProperty("webprinter.lite.serverip", "127.0.0.1");
		Process client = ClientRuns.launch("WinAppRun", home);
		try {
			Path lock = home.resolve(".webprinterlite/data/platform/client/data.lck");
			await("the client's databases", () -> Files.exists(lock), 60);
			WinCacRun.main(new String[0]);
			CacWindows.shown(SortingWindow.class, 90);
		} finally {
			client.destroyForcibly().waitFor();
		}
	}
}
