package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.ClientRuns.await;
import static com.belnonex.webprinter.run.ClientRuns.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.ServerAddressWin;
import com.belnonex.webprinter.utils.WebprinterIdentity;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The address window in this JVM: WinAppRun in the installed layout (client/target), its address window
 * filled and clicked as a user does, the client logging in to the endpoint stand-in.
 */
public class AddressWindowTest {

	static Path saved;

	@BeforeAll
	public static void startTheEndpointInATemporaryHome() throws Exception {
		Path home = ClientRuns.homeOfThisJvm();
		saved = home.resolve(".webprinterlite/liteserver.txt");
		ClientRuns.startEndpoint();
	}

	@AfterAll
	public static void stopTheEndpoint() throws Exception {
		ClientRuns.stopEndpoint();
	}

	@Test
	public void theTypedAddressIsSavedAndTheClientLogsInToTheLoginWindow() throws Exception {
		Files.deleteIfExists(saved);
		WinAppRun.main(new String[0]);
		ServerAddressWin window = CacWindows.shown(ServerAddressWin.class, 30);
		SwingUtilities.invokeAndWait(() -> {
			find(window, JComboBox.class, null).getEditor().setItem("127.0.0.1");
			find(window, JButton.class, "连接").doClick();
		});
		assertEquals("127.0.0.1", Files.readString(saved));
		await("the login window", () -> LoginWindow.getCurrentInstance() != null && LoginWindow.getCurrentInstance().isShowing(), 60);
		assertFalse(window.isVisible());
		assertTrue(received(WebprinterIdentity.get().getSn(), "LOGIN"));
	}

	@Test
	public void anEmptyAddressIsRefused() throws Exception {
		Files.deleteIfExists(saved);
		Thread connect = new Thread(() -> {
		});
		ServerAddressWin.createAndShowGUI(connect);
		ServerAddressWin window = CacWindows.shown(ServerAddressWin.class, 30);
		// The warning is modal: the click waits for it on its own thread.
		new Thread(find(window, JButton.class, "连接")::doClick).start();
		JDialog warning = CacWindows.shown(JDialog.class, 30);
		assertEquals("提示", warning.getTitle());
		assertTrue(window.isVisible());
		assertEquals("", Files.readString(saved));
		assertEquals(Thread.State.NEW, connect.getState());
		warning.dispose();
		window.dispose();
	}


	/** The first component of the type (a button: with this text) in the container. */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T inner = find((Container) c, type, text);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}
