/*
 * Starts a tray manager process and the kernel through PlatformTestSupport, waits until /admin
 * answers, and takes the DesktopTrayImpl from BundleUtil's service cache. The tests then drive the
 * running platform from outside: the tray icon and its menu are read from the AWT SystemTray,
 * /admin is called with tickets or login codes, and warnings are read back from the visible
 * Messages window. A ticket comes from the tray's private generateTicket, called by reflection.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.osgi.util.v1_0_0.BundleUtil;
import com.belnonex.webprinter.auth.api.v1_0_0.AuthenticationProvider;
import com.belnonex.webprinter.auth.api.v1_0_0.MultiPlatformUser;
import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray;
import com.belnonex.webprinter.desktop.api.v1_0_0.PlatformLoginService;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.IconUtil;
import com.belnonex.webprinter.framework.mvc.api.Principal;
import com.belnonex.webprinter.run.PlatformTestSupport;
import com.belnonex.webprinter.run.PlatformTestSupport.Answer;

import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The platform's services as the kernel stand-in creates, wires and starts them, on a desktop with a
 * system tray.
 */
public class PlatformServicesTest {

	/**
	 * The tray manager runs in its own process; stopTrayManager destroys it after all tests.
	 */
	static Process trayManager;

	static DesktopTrayImpl tray;

	@BeforeAll
	static void startPlatform() throws Exception {
		trayManager = PlatformTestSupport.startTrayManager();
		PlatformTestSupport.startKernel();
		// up once the host answers
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			try {
				PlatformTestSupport.get("/admin");
				break;
			} catch (IOException e) {
				// not yet
			}
		}
		// The cast to the implementation is needed because ticket() calls one of its private
		// methods.
		tray = (DesktopTrayImpl) BundleUtil.getCachedService(null, DesktopTray.class, null);
	}

	@AfterAll
	static void stopTrayManager() {
		trayManager.destroy();
	}

	/** The ticket that the tray's console menu puts into the URL it opens. */
	static String ticket() throws Exception {
		// getDeclaredMethod finds the private method, and setAccessible lets invoke call it from
		// this class.
		Method generateTicket = DesktopTrayImpl.class.getDeclaredMethod("generateTicket");
		generateTicket.setAccessible(true);
		return (String) generateTicket.invoke(tray);
	}

	@Test
	public void trayTurnsReadyAndItsConsoleTicketSignsInTheSuperUser() throws Exception {
		Image ready = IconUtil.getInstance().getTitleIcon().getImage();
		TrayIcon icon = null;
		// ready: the colored icon, no longer blinking (the blink changes it every 800 ms)
		for (long steadySince = System.currentTimeMillis(), end = steadySince + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
			icon = icons.length == 1 ? icons[0] : null;
			// != compares identity: the icon must hold the very Image object from IconUtil, as
			// assertSame below also requires.
			if (icon == null || icon.getImage() != ready) {
				steadySince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - steadySince > 2000) {
				break;
			}
		}
		assertNotNull(icon);
		assertSame(ready, icon.getImage());
		assertEquals("示例打印", icon.getToolTip());
		assertEquals(3, icon.getPopupMenu().getItemCount());

		Answer console = PlatformTestSupport.get("/admin?_tgt_=" + ticket());
		assertEquals(200, console.status());
		assertTrue(console.body().contains("Signed in: SuperUser"), console.body());

		// a warning goes to the host's message box
		tray.trayWarn("Printer offline");
		// The message box fills later, so this polls for up to 5 s.
		for (int i = 0; i < 50 && !messages().contains("WARN: Printer offline"); i++) {
			Thread.sleep(100);
		}
		assertTrue(messages().contains("WARN: Printer offline"), messages());
	}

	static String messages() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && "Messages".equals(frame.getTitle())) {
				// Expects the Messages frame's first content component to be a scroll pane around
				// a JList; any other layout throws ClassCastException.
				JList<?> list = (JList<?>) ((JScrollPane) ((JFrame) frame).getContentPane().getComponent(0)).getViewport().getView();
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < list.getModel().getSize(); i++) {
					text.append(list.getModel().getElementAt(i)).append('\n');
				}
				return text.toString();
			}
		}
		// Empty text when no visible Messages frame exists, so the polling above keeps waiting.
		return "";
	}

	@Test
	public void platformLoginValidatesACodeIntoThePrincipalOfItsUser() throws Exception {
		// The filter picks the login service registered with id PlatformLoginImpl.
		PlatformLoginService login = BundleUtil.getCachedService(null, PlatformLoginService.class, "(id=PlatformLoginImpl)");
		PlatformUser user = new PlatformUser();
		user.setEnName("zhangsan");
		user.setName("张三");
		// Makes code-1 a valid ticket for this user.
		login.set("code-1", user);

		Answer console = PlatformTestSupport.get("/admin?_tgt_=code-1");
		assertEquals(200, console.status());
		// The console shows the name given by setEnName, while getUserName below gives the one
		// given by setName.
		assertTrue(console.body().contains("Signed in: zhangsan"), console.body());
		// The login service also implements AuthenticationProvider; validate turns the code into a
		// Principal whose user lists the platform users.
		Principal principal = ((AuthenticationProvider) login).validate("code-1");
		MultiPlatformUser signedIn = (MultiPlatformUser) principal.getUser();
		assertEquals("张三", signedIn.getUserName());
		assertEquals(Arrays.asList(user), signedIn.getPlatformUsers());

		login.remove("code-1");
		// After remove, the code is refused.
		assertEquals(401, PlatformTestSupport.get("/admin?_tgt_=code-1").status());
	}

	@Test
	public void anUnknownTicketIsRefusedAndATicketExpiresAfter30Seconds() throws Exception {
		// A 32-hex-character value that was never issued is refused.
		assertEquals(401, PlatformTestSupport.get("/admin?_tgt_=0123456789abcdef0123456789abcdef").status());
		String ticket = ticket();
		assertEquals(200, PlatformTestSupport.get("/admin?_tgt_=" + ticket).status());
		// 31 s is just past the 30 s lifetime, so the same ticket is now refused.
		Thread.sleep(31000);
		assertEquals(401, PlatformTestSupport.get("/admin?_tgt_=" + ticket).status());
	}
}
