package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.ClientRuns.await;
import static com.belnonex.webprinter.run.ClientRuns.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.AddShareCodeWindow;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.utils.RandomCipher;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.PingCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.QueryClientInfoCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform.RequestOauth2TicketCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindClientWithUserCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindQrodeScannedCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteUnbindClientWithUserCommand;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client's windows in this JVM: WinAppRun started with a saved address, its windows used as a user uses
 * them, against the endpoint stand-in and this machine's CUPS. The jobs follow one another in one
 * client, as a user would take them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ClientJobsTest {

	/** The print queues the stand-in's devices make (their aliases, as the install names them). */
	static final List<String> QUEUES = List.of("Front_desk", "Finance", "Roaming", "Studio_share");

	static String sn;

	static Path home;

	@BeforeAll
	public static void startTheClientAtTheEndpoint() throws Exception {
		home = ClientRuns.homeOfThisJvm();
		ClientRuns.saveAddress(home);
		ClientRuns.startEndpoint();
		WinAppRun.main(new String[0]);
		sn = WebprinterIdentity.get().getSn();
		await("the login window", () -> LoginWindow.getCurrentInstance() != null && LoginWindow.getCurrentInstance().isShowing(), 60);
		settle();
	}

	@AfterAll
	public static void removeTheQueuesAndStopTheEndpoint() throws Exception {
		for (String queue : QUEUES) {
			new ProcessBuilder("/usr/sbin/lpadmin", "-x", queue).start().waitFor(10, TimeUnit.SECONDS);
		}
		ClientRuns.stopEndpoint();
	}

	@Test
	@Order(1)
	public void theLoginWindowsTabsShowQrCodesLogInBindAndUnbind() throws Exception {
		JTabbedPane tabs = find(LoginWindow.getCurrentInstance(), JTabbedPane.class, t -> true);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		// The stand-in's platform codes, in the window's order.
		assertEquals(List.of("微信", "本地账号", "LDAP账号", "飞书", "钉钉", "企业微信"), titles);

		// The QR code binds this client: its URL carries the client's sn.
		JLabel qr = find(tab(tabs, "微信"), JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 235);
		BufferedImage image = (BufferedImage) ((ImageIcon) qr.getIcon()).getImage();
		// The image holds the code alone: read as such, as the finder misses about one code in a hundred.
		String url = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertTrue(url.contains("/_app/?packageId=bind&_gw="), url);
		assertEquals(sn, RandomCipher.dec(url.substring(url.indexOf("_gw=") + 4)).get("cid"));

		logIn(tab(tabs, "LDAP账号"), "bob", "bob-pw");
		await("bob bound", () -> boundUsers().contains("bob(LDAP)"), 20);
		await("bob shown", () -> find(tab(tabs, "LDAP账号"), JLabel.class, l -> "bob".equals(l.getText())) != null, 10);
		int logins = logins();
		click(find(tab(tabs, "LDAP账号"), JButton.class, b -> "解绑".equals(b.getText())));
		answer("是否解绑当前用户?", JOptionPane.YES_OPTION);
		await("bob unbound", () -> boundUsers().isEmpty(), 20);
		await("the LDAP form again", () -> find(tab(tabs, "LDAP账号"), JPasswordField.class, f -> true) != null, 10);
		await("the reconnect", () -> logins() > logins, 20);
		settle();

		logIn(tab(tabs, "本地账号"), "alice", "alice-pw");
		await("alice bound", () -> boundUsers().equals(List.of("alice(LOCAL)")), 20);
		await("alice shown", () -> find(tab(tabs, "本地账号"), JLabel.class, l -> "alice".equals(l.getText())) != null, 10);
	}

	@Test
	@Order(2)
	public void theMainWindowListsTheBoundUsersDevicesAndFiltersThem() throws Exception {
		click(find(LoginWindow.getCurrentInstance(), JButton.class, b -> "进入设备管理器".equals(b.getText())));
		await("the main window", () -> MainWindow.getCurrentInstance() != null && MainWindow.getCurrentInstance().isShowing(), 20);
		MainWindow main = MainWindow.getCurrentInstance();
		refresh();
		// The devices for every client and those of alice.
		assertEquals(List.of("Front desk", "Finance", "Roaming"), rows());
		await("the users and the server", () -> label(main, "绑定用户：").contains("alice(本地账号)")
				&& label(main, "连接服务器：").equals("连接服务器：127.0.0.1"), 10);

		JTextField filter = find(main, JTextField.class, f -> f.getClass() == JTextField.class);
		onEdt(() -> filter.setText("FIN"));
		assertEquals(List.of("Finance"), rows());
		onEdt(() -> filter.setText(""));

		click(find(main, JCheckBox.class, c -> "全选".equals(c.getText())));
		assertEquals(List.of(true, true, true), selected());
		click(find(main, JCheckBox.class, c -> "全选".equals(c.getText())));
		assertEquals(List.of(false, false, false), selected());
	}

	@Test
	@Order(3)
	public void theSelectedDevicesAreInstalledUpdatedAndRemovedInCups() throws Exception {
		install("Front desk", "Finance", "Roaming");
		String queues = lpstat("-v");
		assertTrue(queues.contains("device for Front_desk: lpd://127.0.0.1:39915/q-front-desk"), queues);
		assertTrue(queues.contains("device for Finance: lpd://127.0.0.1:39915/q-finance"), queues);
		assertTrue(queues.contains("device for Roaming: lpd://127.0.0.1:39915/q-roaming"), queues);
		assertTrue(lpstat("-d").contains("destination: Roaming"));

		// A queue pointing elsewhere is updated; an installed one no longer selected is removed.
		run("/usr/sbin/lpadmin", "-p", "Front_desk", "-v", "lpd://127.0.0.2:39915/q-front-desk");
		install("Front desk", "Roaming");
		queues = lpstat("-v");
		assertTrue(queues.contains("device for Front_desk: lpd://127.0.0.1:39915/q-front-desk"), queues);
		assertFalse(queues.contains("Finance"), queues);

		refresh();
		JCheckBox notInstalled = find(MainWindow.getCurrentInstance(), JCheckBox.class, c -> "仅未安装".equals(c.getText()));
		click(notInstalled);
		assertEquals(List.of("Finance"), rows());
		click(notInstalled);

		// The ticks are saved: Sync, started in a copy of this home, keeps exactly these queues.
		Path copy = Files.createTempDirectory("home");
		FileUtils.copyDirectory(home.toFile(), copy.toFile());
		Process sync = ClientRuns.launch("Sync", copy, "-Dwebprinter.lite.serverip=127.0.0.1");
		assertTrue(sync.waitFor(90, TimeUnit.SECONDS));
		queues = lpstat("-v");
		assertTrue(queues.contains("Front_desk") && queues.contains("Roaming") && !queues.contains("Finance"), queues);
	}

	@Test
	@Order(4)
	public void aShareCodeAndItsKeyAddTheSharedDeviceUnderItsAlias() throws Exception {
		AddShareCodeWindow window = openShareCodeWindow();
		typeShareCode(window, "246810", "1357");
		answer("确定连接设备studio？", JOptionPane.YES_OPTION);
		answer("添加设备成功", JOptionPane.OK_OPTION);
		await("the window closed", () -> !window.isShowing(), 10);
		await("the shared device", () -> rows().contains("Studio share"), 20);
		assertEquals(Map.of("studio", "Studio share"), ClientRuns.endpoint.aliases(sn));
	}

	@Test
	@Order(5)
	public void deletingASharedDeviceCancelsItsShareAndItsQueueGoes() throws Exception {
		install("Front desk", "Roaming", "Studio share");
		assertTrue(lpstat("-v").contains("device for Studio_share: lpd://127.0.0.1:39915/q-studio"));

		JTable table = table();
		Rectangle cell = table.getCellRect(rows().indexOf("Studio share"), 1, true);
		SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
		JMenuItem delete = awaitShowing(JMenuItem.class, i -> "删除".equals(i.getText()));
		SwingUtilities.invokeLater(delete::doClick);
		answer("确定要删除‘studio’吗？", JOptionPane.YES_OPTION);
		await("the shared device gone", () -> !rows().contains("Studio share"), 20);
		assertTrue(ClientRuns.endpoint.sharedWith(sn).isEmpty());
		await("the controlling side told", () -> received(sn, "CANCEL_DEVICE_ON_SHARE_CONTROL"), 10);

		install("Front desk", "Roaming");
		assertFalse(lpstat("-v").contains("Studio_share"));
	}

	@Test
	@Order(6)
	public void theMenusAskForATicketAndOfferTheNewVersion() throws Exception {
		MainWindow main = MainWindow.getCurrentInstance();
		// The stand-in's newest version, 1.0.1, is newer than the client's.
		awaitShowing(JMenu.class, m -> "↑升级到新版本".equals(m.getText()));
		assertTrue(find(main, JMenuItem.class, i -> "安装共享端/服务器".equals(i.getText())) != null);

		JMenu scan = find(main, JMenu.class, m -> "扫描收件箱".equals(m.getText()));
		SwingUtilities.invokeLater(() -> scan.dispatchEvent(new MouseEvent(scan, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
				MouseEvent.BUTTON1)));
		await("the ticket request", () -> received(sn, RequestOauth2TicketCommand.COMMAND), 10);
		RequestOauth2TicketCommand request = (RequestOauth2TicketCommand) ClientRuns.endpoint.received(sn).stream()
				.filter(c -> c.getCmd().equals(RequestOauth2TicketCommand.COMMAND)).findFirst().get();
		assertEquals("local-alice", request.getPlatformUser().getOpenId());
	}

	@Test
	@Order(7)
	public void theServersPushesReachTheirListenersAndTheirAnswersComeBack() throws Exception {
		assertEquals(Boolean.TRUE, push(new PingCommand()).getData().get("success"));
		ClientInfo info = (ClientInfo) push(new QueryClientInfoCommand()).getData().get("clientInfo");
		assertEquals(sn, info.getSn());

		int loginsBeforeBind = logins();
		RemoteBindQrodeScannedCommand scanned = new RemoteBindQrodeScannedCommand();
		scanned.setPlatformUser(user("carol"));
		scanned.setBound(true);
		assertEquals(sn, ((ClientInfo) push(scanned).getData().get("clientInfo")).getSn());
		await("carol bound", () -> boundUsers().contains("carol(ZIM)"), 10);
		await("the reconnect", () -> logins() > loginsBeforeBind, 20);
		settle();

		int loginsBeforeUnbind = logins();
		RemoteUnbindClientWithUserCommand unbind = new RemoteUnbindClientWithUserCommand();
		unbind.setPlatformUser(user("carol"));
		assertEquals(Boolean.TRUE, push(unbind).getData().get("success"));
		await("carol unbound", () -> !boundUsers().contains("carol(ZIM)"), 10);
		await("the reconnect", () -> logins() > loginsBeforeUnbind, 20);
		settle();

		RemoteBindClientWithUserCommand bind = new RemoteBindClientWithUserCommand();
		bind.setPlatformUser(user("dave"));
		assertEquals(Boolean.TRUE, push(bind).getData().get("success"));
		await("dave bound", () -> boundUsers().contains("dave(FEISHU)"), 10);
	}

	/** A wrong password binds no one; the share-code window refuses an empty field, an unknown code and a wrong key. */
	@Test
	@Order(8)
	public void theErrorsOfTheLoginAndTheShareCodeWindow() throws Exception {
		settle();
		List<String> before = boundUsers();
		JTabbedPane tabs = find(LoginWindow.getCurrentInstance(), JTabbedPane.class, t -> true);
		int tries = count("REQUEST_LOCAL_LOGIN");
		logIn(tab(tabs, "LDAP账号"), "bob", "alice-pw");
		await("the login refused", () -> count("REQUEST_LOCAL_LOGIN") > tries, 10);
		answer("登录失败", JOptionPane.OK_OPTION);
		Thread.sleep(1000);
		assertEquals(before, boundUsers());
		assertTrue(find(tab(tabs, "LDAP账号"), JPasswordField.class, f -> true) != null);

		AddShareCodeWindow window = openShareCodeWindow();
		typeShareCode(window, "", "1357");
		answer("请输入共享码", JOptionPane.OK_OPTION);
		typeShareCode(window, "246810", "");
		answer("请输入验证码", JOptionPane.OK_OPTION);
		typeShareCode(window, "999999", "1357");
		answer("共享码错误", JOptionPane.OK_OPTION);
		typeShareCode(window, "246810", "0000");
		answer("确定连接设备studio？", JOptionPane.YES_OPTION);
		answer("添加设备失败：验证失败", JOptionPane.OK_OPTION);
		assertTrue(window.isShowing());
		assertTrue(ClientRuns.endpoint.sharedWith(sn).isEmpty());
		onEdt(window::dispose);
	}

	private static void logIn(Container tab, String user, String password) throws Exception {
		onEdt(() -> {
			find(tab, JTextField.class, f -> f.getClass() == JTextField.class).setText(user);
			find(tab, JPasswordField.class, f -> true).setText(password);
		});
		click(find(tab, JButton.class, b -> "登录".equals(b.getText())));
	}

	private static AddShareCodeWindow openShareCodeWindow() throws Exception {
		click(find(MainWindow.getCurrentInstance(), JButton.class, b -> "+共享码".equals(b.getText())));
		return awaitShowing(AddShareCodeWindow.class, w -> true);
	}

	/** Types the code and the key into the share-code window and presses OK (later: it opens dialogs). */
	private static void typeShareCode(AddShareCodeWindow window, String code, String key) throws Exception {
		onEdt(() -> {
			List<JTextField> fields = findAll(window, JTextField.class);
			fields.get(0).setText(code);
			fields.get(1).setText(key);
		});
		JButton ok = find(window, JButton.class, b -> "确定".equals(b.getText()));
		SwingUtilities.invokeLater(ok::doClick);
	}

	/** Answers the message box showing this message with the value. */
	private static void answer(String message, int value) throws Exception {
		JOptionPane pane = awaitShowing(JOptionPane.class, p -> message.equals(String.valueOf(p.getMessage())));
		onEdt(() -> pane.setValue(value));
	}

	private static ResponseCommand push(Command command) throws Exception {
		return ClientRuns.endpoint.push(command).get(sn).get(20, TimeUnit.SECONDS);
	}

	private static PlatformUser user(String name) {
		return ClientRuns.endpoint.getData().user(name).toPlatformUser();
	}

	/** Selects exactly these rows of the table, as the user ticks them. */
	private static void select(String... names) throws Exception {
		List<String> rows = rows();
		List<Boolean> selected = selected();
		JTable table = table();
		onEdt(() -> {
			for (int i = 0; i < rows.size(); i++) {
				if (selected.get(i) != List.of(names).contains(rows.get(i))) {
					table.getModel().setValueAt(Boolean.TRUE, table.convertRowIndexToModel(i), 0);
				}
			}
		});
	}

	/** Installs exactly these devices, as the user refreshes the table, ticks them and installs. */
	private static void install(String... names) throws Exception {
		refresh();
		select(names);
		click(find(MainWindow.getCurrentInstance(), JButton.class, b -> "安装选中的打印机".equals(b.getText())));
		installed();
	}

	/** Waits until the install button says it is done. */
	private static void installed() throws Exception {
		await("the install", () -> find(MainWindow.getCurrentInstance(), JButton.class, b -> "完 成".equals(b.getText().trim())) != null, 60);
	}

	/** Refreshes the table, once no install or refresh runs. */
	private static void refresh() throws Exception {
		await("no install running", () -> find(MainWindow.getCurrentInstance(), JButton.class, b -> "正在安装...".equals(b.getText().trim())) == null, 60);
		await("the refresh button", () -> refreshButton() != null, 30);
		JTable before = table();
		click(refreshButton());
		await("the new table", () -> table() != before && refreshButton() != null, 30);
	}

	private static JButton refreshButton() {
		return find(MainWindow.getCurrentInstance(), JButton.class, b -> "刷新设备".equals(b.getText()) && b.isEnabled());
	}

	private static JTable table() {
		return find(MainWindow.getCurrentInstance(), JTable.class, t -> true);
	}

	/** The names that the table shows, in its order. */
	private static List<String> rows() {
		return column(1);
	}

	private static List<Boolean> selected() {
		return column(0);
	}

	/** A column's values as the table shows them. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> column(int column) {
		List<T> values = new ArrayList<>();
		try {
			onEdt(() -> {
				JTable table = table();
				for (int i = 0; table != null && i < table.getRowCount(); i++) {
					values.add((T) table.getValueAt(i, column));
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static String label(Container in, String prefix) {
		JLabel label = find(in, JLabel.class, l -> l.getText() != null && l.getText().startsWith(prefix));
		return label == null ? "" : label.getText();
	}

	/** The bound users, as name(platform code). */
	private static List<String> boundUsers() {
		List<String> users = new ArrayList<>();
		for (PlatformUser user : BeanContext.newInstance(PlatformClientDataService.class).list()) {
			users.add(user.getName() + "(" + user.getPlatformCode() + ")");
		}
		users.sort(null);
		return users;
	}

	private static int logins() {
		return count("LOGIN");
	}

	private static int count(String command) {
		return (int) ClientRuns.endpoint.received(sn).stream().filter(c -> c.getCmd().equals(command)).count();
	}

	/** Waits until the client has not logged in again for 3 s (a bind or an unbind reconnects it, once per tab). */
	private static void settle() throws Exception {
		int[] last = { -1 };
		long[] since = { 0 };
		await("the client settled", () -> {
			int n = logins();
			if (n != last[0]) {
				last[0] = n;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 3000;
		}, 60);
	}

	private static String lpstat(String option) throws Exception {
		return run("lpstat", option);
	}

	private static String run(String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("LC_ALL", "C");
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor(20, TimeUnit.SECONDS);
		return output;
	}

	private static Container tab(JTabbedPane tabs, String title) {
		return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
	}

	private static void click(AbstractButton button) throws Exception {
		onEdt(button::doClick);
	}

	private static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	private static <T extends Component> T awaitShowing(Class<T> type, Predicate<T> test) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		await("a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				T t = window.isShowing() ? find(window, type, c -> c.isShowing() && test.test(c)) : null;
				if (t != null) {
					found.set(t);
					return true;
				}
			}
			return false;
		}, 30);
		return found.get();
	}

	/** The container itself or the first component inside it of the type that passes the test, or null. */
	static <T extends Component> T find(Component in, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(in, type);
		return all.stream().filter(test).findFirst().orElse(null);
	}

	static <T extends Component> List<T> findAll(Component in, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(in)) {
			found.add(type.cast(in));
		}
		if (in instanceof Container) {
			for (Component c : ((Container) in).getComponents()) {
				found.addAll(findAll(c, type));
			}
		}
		if (in instanceof JMenu) {
			for (Component c : ((JMenu) in).getMenuComponents()) {
				found.addAll(findAll(c, type));
			}
		}
		return found;
	}
}
