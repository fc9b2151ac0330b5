/*
 * Runs the desktop tray icon for the print service and issues short-lived console tickets. init
 * sets the look and feel and creates a gray tray icon. It then builds the icon's menu, adds the
 * icon to the tray (which starts an 800 ms gray/colour blink) and starts a delayed screen-lock
 * prevention thread. When a SystemReadyEvent arrives, on stops the blink and shows the coloured
 * icon, only the first time. Opening the console puts a random ticket into ticketCache and into
 * the admin URL, and validate accepts any cached ticket as the super user; destroy cancels the
 * screen-lock timer.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.framework.mvc.api.Principal;
import com.belnonex.osgi.util.v1_0_0.BundleUtil;
import com.belnonex.repository.watcher.event.v1_0_0.SystemReadyEvent;
import com.belnonex.webprinter.auth.api.v1_0_0.AuthenticationProvider;
import com.belnonex.webprinter.auth.api.v1_0_0.DefaultPrincipal;
import com.belnonex.webprinter.desktop.api.v1_0_0.ConsoleWindow;
import com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray;
import com.belnonex.webprinter.desktop.api.v1_0_0.MessageBox;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.IconUtil;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.SW;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.XTimiCache;
import com.belnonex.webprinter.utils.OSUtil;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.osgi.framework.BundleContext;

@OsgiService
@EventFilter(SystemReadyEvent.class)
public class DesktopTrayImpl implements DesktopTray, BeanLifeCycle, AuthenticationProvider, EventListener{

	@OsgiWired
	private Log logger;

	@OsgiWired
	private BundleContext bundleContext;

	@OsgiWired
	private MessageBox mbox;

	@Override
	public void destroy() {
		disablePreventScreenLock();
	}

	private TrayIcon trayIcon = null;

	@Override
	public void init() {

		initUI();

		// The icon is created only once, so a later init call reuses the existing instance.
		if (trayIcon == null) {
			trayIcon = new TrayIcon(IconUtil.getInstance().getTitleIconGray().getImage());
			trayIcon.setImageAutoSize(true);
		}

		SW.invokeLater(new Runnable() {
			@Override
			public void run() {
				final PopupMenu popupMenu = new PopupMenu();
				final MenuItem menuItem1 = new MenuItem("控制台(调试)");
				menuItem1.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						String ticket = generateTicket();

						// Builds the same loopback admin URL as openConsole, but always opens it
						// in the default browser and never in a ConsoleWindow.
						final String url = new StringBuilder().append("http://127.0.0.1:").append("39899").append("/admin").append("?_tgt_=").append(ticket).toString();

						try {
							Desktop.getDesktop().browse(new URI(url));
						} catch (IOException | URISyntaxException ee) {
							ee.printStackTrace();
						}
					}

				});

				popupMenu.add(menuItem1);



				final MenuItem menuItem = new MenuItem("控制台");
				menuItem.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						openConsole();
					}

				});

				popupMenu.add(menuItem);

				final MenuItem menuItem2 = new MenuItem("退出");
				menuItem2.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Force termination if System.exit hangs in shutdown hooks
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									logger.error("",e);
								}
								// halt ends the VM without running shutdown hooks, so it only
								// takes effect if System.exit is still blocked after one second.
								Runtime.getRuntime().halt(0);
							}
						}.start();
						System.exit(0);
					}
				});
				popupMenu.add(menuItem2);

				trayIcon.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Only a left-button double click opens the console; every other click is
						// ignored by this listener.
						if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
							openConsole();
						}
					}

				});

				trayIcon.setPopupMenu(popupMenu);
				trayIcon.setImageAutoSize(true);
				trayIcon.setToolTip("示例打印");

				// Runs after the menu, listeners and tooltip are set, so the icon enters the tray
				// fully configured.
				addToSystemTray();

				// Screen-lock prevention begins after 5 s plus 60 s in the thread below, and the first key
				// toggle comes 50 s later, about 115 s in total.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							logger.error("",e1);
						}
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							 e.printStackTrace();
						}
						setPreventScreenLock(true);
					}
				}.start();
			}
		});
		// Removes the icon from the system tray when the JVM shuts down normally.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				SystemTray.getSystemTray().remove(trayIcon);
			}
		});
	}

	private Timer blinkTimer = new Timer();

	/**
	 * Each tick flips gray before applying it, and gray starts true. So the first tick shows the
	 * coloured icon, the tick 800 ms later shows the gray one, and so on.
	 */
	private TimerTask blinkTask = new TimerTask() {

		private boolean gray=true;

		@Override
		public void run() {
			gray=!gray;
			applyIconGray(gray);
		}
	};

	private void applyIconGray(boolean gray) {

		final ImageIcon titleIcon=IconUtil.getInstance().getTitleIcon();
		final ImageIcon titleIconGray=IconUtil.getInstance().getTitleIconGray();


		trayIcon.setImage(gray?titleIconGray.getImage():titleIcon.getImage());
	}

	private void startBlink(){
		Date now = new Date();
		// The start time is now, so the first toggle is immediate, then one every 800 ms at a
		// fixed rate.
		blinkTimer.scheduleAtFixedRate(blinkTask, now, 800);

	}

	private void stopBlink(){
		// A cancelled Timer accepts no new tasks, so blinking cannot be started again on this
		// blinkTimer instance.
		blinkTimer.cancel();
		blinkTimer.purge();
	}

	private void initUI() {

		// The Windows look and feel is set only on Windows; if setting it fails, the error is
		// logged and the current look and feel remains.
		if (OSUtil.isWindows()) {
			SW.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					final String lookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
					try {
						UIManager.setLookAndFeel(lookAndFeel);
					} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
						logger.error("",e);
					}
				}
			});
		}
	}

	public void openConsole() {
		final String ticket = generateTicket();
		final String url = new StringBuilder().append("http://127.0.0.1:").append("39899").append("/admin").append("?_tgt_=").append(ticket).toString();
		ConsoleWindow w = BundleUtil.getCachedService(bundleContext, ConsoleWindow.class, null);
		// The ConsoleWindow service is used only when one is registered and the OS is not Linux;
		// otherwise the URL goes to the default browser.
		if (null != w && !OSUtil.isLinux()) {
			w.openConsole(url);
		} else {
			try {
				Desktop.getDesktop().browse(new URI(url));

			} catch (IOException | URISyntaxException e) {
				 e.printStackTrace();
			}
		}

	}

	private String generateTicket() {
		// A random UUID without its hyphens gives a 32-character hex ticket; the cached value 1 is
		// only a presence marker that validate checks.
		String ticket = UUID.randomUUID().toString().replaceAll("-", "");
		ticketCache.put(ticket, 1);
		return ticket;
	}

	public void addToSystemTray() {
		SW.invokeAndWait(new Runnable() {
			@Override
			public void run() {

				// getTrayIcons lists only icons this application added, so the icon is added, and
				// blinking started, only while none of ours is in the tray.
				if (SystemTray.getSystemTray().getTrayIcons().length == 0) {
					try {
						SystemTray.getSystemTray().add(trayIcon);
					} catch (AWTException e1) {
						logger.error("",e1);
					}
					startBlink();
				}
			}
		});
	}

	@Override
	public void trayInfo(String message) {
		logger.info(new StringBuilder().append("Tray:\t").append(message).toString());
		trayIcon.displayMessage("消息", message, TrayIcon.MessageType.INFO);
	}

	@Override
	public void trayError(String message) {
		logger.error(new StringBuilder().append("Tray:\t").append(message).toString());
		// Errors go to the MessageBox when it reports itself available, otherwise to a tray
		// balloon; trayInfo always uses the balloon.
		if (mbox.available()) {
			MessageBox.Message msg = new MessageBox.Message();
			msg.setContent(message);
			msg.setLevel(MessageBox.LEVEL.ERROR);
			mbox.addMessage(msg);
		} else {
			trayIcon.displayMessage("错误", message, TrayIcon.MessageType.ERROR);
		}

	}

	@Override
	public void trayWarn(String message) {
		logger.warn(new StringBuilder().append("Tray:\t").append(message).toString());
		if (mbox.available()) {
			MessageBox.Message msg = new MessageBox.Message();
			msg.setContent(message);
			msg.setLevel(MessageBox.LEVEL.WARN);
			mbox.addMessage(msg);
		} else {
			trayIcon.displayMessage("警告", message, TrayIcon.MessageType.WARNING);
		}

	}

	/**
	 * Tickets are cached with a TTL setting of 30 000 ms; validate only reads entries and never
	 * removes them.
	 */
	private XTimiCache<String, Integer> ticketCache = new XTimiCache<String, Integer>().setCacheTTL(30 * 1000);

	@Override
	public Principal validate(String ticket) {
		Integer i = ticketCache.get(ticket);

		if (null == i) {
			return null;
		}

		DefaultPrincipal p = new DefaultPrincipal();
		SuperUser su = new SuperUser();
		p.setUserId(su.getUserId());
		p.setUser(su);

		return p;
	}

	private boolean loaded = false;

	public void on(Event event) {

		if (SystemReadyEvent.class.isInstance(event)) {
			// Makes the ready handling (stop the blink, show the coloured icon, show the notice)
			// run at most once, even if SystemReadyEvent is delivered again.
			if (loaded) {
				return;
			}

			stopBlink();
			applyIconGray(false);

			loaded = true;
			final String quietMode = System.getProperty("strato.bootstrap.quiet");
			// The ready notice is skipped only when the strato.bootstrap.quiet system property is
			// exactly "true".
			if (!"true".equals(quietMode)) {
				trayInfo("示例打印已准备好接收任务");
			}
		}

	}
	private Robot _robot;

	private Timer _timer = null;

	/**
	 * Created lazily and reset to null by disablePreventScreenLock, so each enable after a disable
	 * gets a fresh Timer in place of the cancelled one.
	 */
	private synchronized Timer getTimer() {
		if (_timer == null) {
			_timer = new Timer();
		}
		return _timer;
	}

	/**
	 * Returns null if Robot creation throws AWTException, which always happens in a headless
	 * environment; callers check for null and skip their work.
	 */
	private synchronized Robot getRobot() {
		if (_robot == null) {
			try {
				_robot = new Robot();
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
		return _robot;
	}

	@Override
	public void setPreventScreenLock(boolean prevent) {
		// Disabling first cancels any running timer, so repeated true calls never leave two
		// key-toggling schedules running.
		if (prevent) {
			disablePreventScreenLock();
			enablePreventScreenLock();
		} else {
			disablePreventScreenLock();
		}
	}

	private void disablePreventScreenLock() {
		_robot = null;
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
		}
		_timer = null;
	}

	private void enablePreventScreenLock() {
		Robot r = getRobot();
		if (r == null) {
			return;
		}
		Timer t = getTimer();
		int interval = 50000;
		// A new wrapper TimerTask is scheduled on each enable because a TimerTask can be scheduled
		// only once; robotTask itself is only ever run, never scheduled. The first run comes after
		// 50 s, then one every 50 s.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				robotTask.run();
			}
		}, interval, interval);
	}

	// Toggles Scroll Lock twice so the system sees input without changing its state
	private TimerTask robotTask = new TimerTask() {

		@Override
		public void run()

		{
			Robot r = getRobot();
			if (r == null) {
				return;
			}
			// waitForIdle lets pending input events finish before the toggles start; the 800 ms
			// delay separates the two Scroll Lock presses.
			r.waitForIdle();
			r.keyPress(KeyEvent.VK_SCROLL_LOCK);
			r.keyRelease(KeyEvent.VK_SCROLL_LOCK);
			r.delay(800);
			r.keyPress(KeyEvent.VK_SCROLL_LOCK);
			r.keyRelease(KeyEvent.VK_SCROLL_LOCK);

		}
	};

	@Override
	public boolean isPreventScreenLock() {
		return true;
	}
}
