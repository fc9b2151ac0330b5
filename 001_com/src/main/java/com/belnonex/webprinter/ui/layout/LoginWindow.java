/*
 * Singleton login frame that learns which login platforms are enabled and adds one tab per
 * recognised platform; each tab then shows either its login form or its bound user. The platform
 * list is the configured dedicated platform if set; otherwise it comes from a server request whose
 * callback fills a list and releases a lock taken before returning. refreshState reads the stored
 * platform users on the event dispatch thread and hands them to every tab. Closing the frame halts
 * the VM, and the skip button hides this frame and shows the main window.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.ui.tabs.DingdingLoginTab;
import com.belnonex.webprinter.ui.tabs.FeishuLoginTab;
import com.belnonex.webprinter.ui.tabs.LdapLoginTab;
import com.belnonex.webprinter.ui.tabs.LocalLoginTab;
import com.belnonex.webprinter.ui.tabs.WeixinLoginTab;
import com.belnonex.webprinter.ui.tabs.WeixinWorkLoginTab;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.lite.RequestLoginPlatformCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 登陆窗口.
 *
 */
public class LoginWindow extends JFrame {

	private static final long serialVersionUID = 4070704615253538610L;

	private static LoginWindow instance = null;

	private List<ILoginTab> tabs;

	@SuppressWarnings("serial")
	private LoginWindow() {
		setSize(320, 440);
		setAlwaysOnTop(true);
		setExtendedState(JFrame.NORMAL);

		try {
			setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
		} catch (Exception | Error e) {
			e.printStackTrace();
		}

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Double left = (screen.getWidth() - getWidth()) / 2;
		// Centered horizontally and raised vertically, e.g. a 1080-high screen gives top = (1080 -
		// 440) / 2 * 0.8 = 256.
		Double top = ((screen.getHeight() - getHeight()) / 2) * 0.8;

		setAutoRequestFocus(true);
		setResizable(false);
		setTitle("登录云打印");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				instance = null;
				// halt ends the VM immediately without running shutdown hooks.
				Runtime.getRuntime().halt(0);
			}
		});

		// Disposing on close is what fires windowClosed and therefore the halt above.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLocation(left.intValue(), top.intValue());

		final MigLayout l = new MigLayout("", "", "");
		setLayout(l);

		setExitOnClose(true);

		// Tabs must exist before refreshState, which iterates them; this call may block while the
		// platform list is fetched.
		refreshTabs();

		refreshState();

		repaint();

		addSkipButton();

	}

	private void addSkipButton() {
		JButton button = new JButton("进入设备管理器");
		// Lands below the tabs because refreshTabs replaced the MigLayout with a BorderLayout.
		add(BorderLayout.SOUTH, button);

		button.addActionListener(e -> {
			setVisible(false);

			MainWindow.getInstance().setVisible(true);

		});

	}

	private void refreshTabs() {
		this.tabs = new ArrayList<>();

		List<String> platformCodes = queryLoginPlatformCodes();

		getContentPane().setBackground(Color.WHITE);

		BorderLayout layout = new BorderLayout();
		// Replaces the MigLayout set in the constructor.
		setLayout(layout);

		JTabbedPane tabbar = new JTabbedPane();
		tabbar.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		getContentPane().add(BorderLayout.CENTER, tabbar);

		// Some tabs cover two codes each; unknown codes add no tab, and an empty list leaves the
		// tab bar empty.
		if (platformCodes.contains("ZIM")) {
			WeixinLoginTab tab = new WeixinLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}

		if (platformCodes.contains("LOCAL")) {
			LocalLoginTab tab = new LocalLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}

		if (platformCodes.contains("LDAP")) {
			LdapLoginTab tab = new LdapLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}

		if (platformCodes.contains("FEISHU") || platformCodes.contains("THIRDFEISHU")) {
			FeishuLoginTab tab = new FeishuLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}

		if (platformCodes.contains("DINGDING") || platformCodes.contains("DINGDINGSELF")) {
			DingdingLoginTab tab = new DingdingLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}

		if (platformCodes.contains("THIRDWEIXINWORK") || platformCodes.contains("WEIXINWORK")) {
			WeixinWorkLoginTab tab = new WeixinWorkLoginTab();
			tab.attachTo(tabbar);
			this.tabs.add(tab);
		}
	}

	private List<String> queryLoginPlatformCodes() {
		String dedicatedPlatform = GlobalEnvironment.getInstance().get("webprinter.dedicated.platform");
		// A configured dedicated platform skips the server request and yields a one-element list.
		if (!StringUtils.isEmpty(dedicatedPlatform)) {
			return Arrays.asList(dedicatedPlatform);
		}

		RequestLoginPlatformCommand command = new RequestLoginPlatformCommand();
		WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

		WdrMessage<RequestLoginPlatformCommand> request = WdrMessage.newRequest();
		request.setBody(command);

		AsyncLock lock = AsyncLock.newLock();

		final List<String> list = new ArrayList<>();

		wdrClientService.sendToEndpoint(request, new WdrResponseCallback() {
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				// A missing platformCodes entry leaves the list empty.
				List<String> platformCodes = (List<String>) response.getBody().getData().get("platformCodes");
				if (platformCodes != null) {
					list.addAll(platformCodes);
				}

				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				// Unlocking on error too lets the caller continue, returning an empty list.
				lock.unlock();

				reason.printStackTrace();
			}
		});

		// Pairs with the unlock in both callback paths before the filled list is returned.
		lock.lock();
		return list;

	}

	public void setExitOnClose(boolean exitOnClose) {
	}

	/**
	 * Null until getInstance has built a frame, and again after the frame is closed.
	 */
	public final static synchronized LoginWindow getCurrentInstance() {
		return instance;
	}

	public final static synchronized LoginWindow getInstance() {
		if (instance == null) {
			instance = new LoginWindow();
		}
		return instance;
	}

	public void refreshState() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				PlatformClientDataService platformClientDataService = BeanContext
						.newInstance(PlatformClientDataService.class);
				List<PlatformUser> users = platformClientDataService.list();
				// Each tab picks the user matching its own platform codes.
				for (ILoginTab tab : tabs) {
					tab.refreshState(users);
				}

				// A visible frame is hidden and reshown to redisplay the changed tab content; a
				// hidden frame stays hidden.
				boolean oldVisible = isVisible();
				if (oldVisible) {
					setVisible(false);
					setVisible(true);
				}
			}
		});
	}

}
