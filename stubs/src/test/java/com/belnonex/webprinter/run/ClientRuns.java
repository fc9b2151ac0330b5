package com.belnonex.webprinter.run;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;

import stubs.endpoint.EndpointData;
import stubs.endpoint.EndpointStandIn;

/**
 * The client's launchers run as a user starts them, from client/target/bin, each in its own process
 * and home, against the endpoint stand-in started in the test's JVM on 127.0.0.1:39899.
 */
final class ClientRuns {

	static final Path BIN = Paths.get("../client/target/bin").toAbsolutePath().normalize();

	static EndpointStandIn endpoint;

	static Server server;

	static void startEndpoint() throws Exception {
		endpoint = new EndpointStandIn(EndpointData.load(null), Files.createTempDirectory("endpoint-files"));
		server = endpoint.start("127.0.0.1");
	}

	static void stopEndpoint() throws Exception {
		server.stop();
	}

	/** Gives this JVM a new home and client/target/bin as its working folder, as a launcher there has. */
	static Path homeOfThisJvm() throws IOException {
		Path home = Files.createTempDirectory("home");
		System.setProperty("user.home", home.toString());
		Files.createDirectories(BIN);
		System.setProperty("user.dir", BIN.toString());
		return home;
	}

	/** Saves the endpoint's address in the home, as the address window does. */
	static void saveAddress(Path home) throws IOException {
		Files.createDirectories(home.resolve(".webprinterlite"));
		Files.writeString(home.resolve(".webprinterlite/liteserver.txt"), "127.0.0.1");
	}

	/** Starts run.MAIN with this home and these -D settings; its output goes to MAIN.log in the home. */
	static Process launch(String main, Path home, String... settings) throws IOException {
		Files.createDirectories(BIN);
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Duser.home=" + home));
		command.addAll(Arrays.asList(settings));
		command.addAll(Arrays.asList("-cp", "../client-1.0.0.jar" + File.pathSeparator + "../lib/*", "com.belnonex.webprinter.run." + main));
		return new ProcessBuilder(command).directory(BIN.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve(main + ".log").toFile()).start();
	}

	static String output(Path home, String main) throws IOException {
		return Files.readString(home.resolve(main + ".log"));
	}

	/** The serial number the client made on its first start in this home. */
	static String sn(Path home) throws Exception {
		File file = home.resolve("AppData/Local/.wp5sn").toFile();
		await("the client's identity", () -> file.length() > 0, 30);
		Properties identity = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			identity.load(in);
		}
		return identity.getProperty("sn");
	}

	/** Whether the stand-in has had this command from the client. */
	static boolean received(String sn, String command) {
		return endpoint.received(sn).stream().anyMatch(c -> c.getCmd().equals(command));
	}

	static void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited " + seconds + " s for " + what);
			}
			Thread.sleep(200);
		}
	}
}
