/*
 * Builds and drives the single device-manager window: a menu bar, a status box showing bound users
 * and the server host, and a table of printers the user can tick and install. Opening or
 * refreshing posts work to the event thread, which starts a QueryThread; that thread asks the
 * local client for the device list over WdrClientService, filters it, restores ticks saved in
 * ConfigService, builds a new JTable and swaps it in on the event thread. The selections map,
 * deviceInfos, table and rowSorter are shared by the filter, the select-all box and the install
 * path. installState moves from ready to installing to finished, and installing runs the callback
 * the table model supplies, through InstallThread. Network calls are asynchronous, and several
 * methods wait on an AsyncLock until a callback answers.
 */
package com.belnonex.webprinter.ui.layout;

import cac.CacBootstrap;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.device.api.v1_0_0.EndpointDeviceSource;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.QueryDeviceLiteTokenCommand;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceInfo;
import com.belnonex.webprinter.device.model.v1_0_0.EndpointDeviceInfo;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.NativePrinterService;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgrFactory;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.nativ.NativePrinterServiceFactory;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.platform.api.PlatformConstants;
import com.belnonex.webprinter.run.Bootstrap;
import com.belnonex.webprinter.upgrade.api.v1_0_0.UpgradeInfo;
import com.belnonex.webprinter.upgrade.api.v1_0_0.cmd.InquiryLastVersionCommand;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform.RequestOauth2TicketCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 设备管理器主界面
 */
public class MainWindow extends JFrame{

	private static final long serialVersionUID = -7843215994246623068L;
	/**
	 * Singleton slot, cleared by the windowClosed handler so the next getInstance call builds a
	 * fresh window.
	 */
	private static MainWindow instance = null;
	
	/**
	 * 返回当前窗口实例（可能为空）
	 * @return
	 */
	public static synchronized MainWindow getCurrentInstance(){
		return instance;
	}
	/**
	 * 获取单例实例（若不存在则创建）
	 * @return
	 */
	public static synchronized MainWindow getInstance(){
		// Both accessors lock on the class, so two threads cannot each build a window; the lock
		// guards creation only, not later use of the instance.
		if(instance == null){
			instance = new MainWindow();
		}
		return instance;
	}
	
	/**
	 * Shows the frame and pins it above other windows, then a helper thread unpins it on the event
	 * thread about two seconds later.
	 */
	public static void toFront(final JFrame frame){
    	frame.setVisible(true);
    	frame.setAlwaysOnTop(true);
		frame.requestFocus();
		new Thread(){
			public void run(){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(() -> frame.setAlwaysOnTop(false));
			}
		}.start();
	}
	
	private ConfigService configService = BeanContext.newInstance(ConfigService.class);
	private JPanel tableContainer;
	private JButton syncButton;
	private JCheckBox selectAllCheckbox;
	private JTable table;
	private JTextField searcher;
	private JCheckBox statusChecker;
	/**
	 * Names of printers already present on this machine. Each QueryThread replaces the list from
	 * PrnMgr, and the row filter reads it while 仅未安装 is ticked.
	 */
	private List<String> installedPrinters = new ArrayList<String>();
	private JLabel userLabel;
	private JLabel networkLabel;
	private JMenu scanMenu;
	/**
	 * Set true once a QueryThread has posted a device table; windowActivated waits on it before
	 * auto-selecting the roaming printer. Nothing shown sets it back to false.
	 */
	private AtomicBoolean ifRetreivedDevice = new AtomicBoolean(false);
	private MainWindow(){
		// The window is 432 by 480 pixels. initUI places children by absolute bounds, so these
		// sizes and the panel bounds there must change together.
		this.setSize(432, 510-30);
		this.setAlwaysOnTop(true);
		this.setExtendedState(JFrame.NORMAL);
		try{
			Image icon = IconUtil.getInstance().getTitleIcon().getImage();
			this.setIconImage(icon);
		}catch(Exception | Error e){
			e.printStackTrace();
		}
		
		// Centres the window horizontally and uses 80% of the vertical centre offset. Example: a
		// 1920x1080 screen and a 432x480 window give left (1920-432)/2 = 744 and top
		// (1080-480)/2*0.8 = 240.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Double left = (screen.getWidth() - this.getWidth()) / 2;
		Double top =  (screen.getHeight() - this.getHeight()) / 2 * 0.8 ;
		this.setAutoRequestFocus(true);
		this.setResizable(false);
		this.setTitle("设备管理器");
		this.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosed(WindowEvent e) {
				// Clears the singleton first so getInstance will not return a disposed frame.
				instance = null;
				if(exitOnClose){
					// halt stops the JVM at once without running shutdown hooks, unlike
					// System.exit.
					Runtime.getRuntime().halt(0);
				}
				
			}
			
		});
		// DISPOSE_ON_CLOSE is what makes windowClosed fire, and that handler clears the singleton
		// and may halt.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setLocation(left.intValue(), top.intValue());
		MigLayout layout = new MigLayout("", "", "");
		this.setLayout(layout);
		this.setExitOnClose(true);
		initUI();
		// Keeps the new window on top for about five seconds, then drops the flag on the event
		// thread.
		new Thread(){
			public void run(){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						setAlwaysOnTop(false);
					}
				});
			}
		}.start();
	}
	
	private void initUI(){
		// With a null layout, every child is placed by its own setBounds call; this replaces the
		// MigLayout set in the constructor.
		this.getContentPane().setLayout(null);
		final JMenuBar menubar = new JMenuBar();
		menubar.setBounds(0,0,420,30);
		menubar.setBackground(Color.WHITE);
		
		JMenu toolMenu = new JMenu();
		toolMenu.setText("工具");
		{
			JMenuItem toolItem = new JMenuItem();
			toolItem.setText("批量打印工具(CAC)");
			// Hides this window first, then starts the CAC tool with the sorting callback. The
			// renaming item below leaves the window visible.
			toolItem.addActionListener(e->{
				SwingUtilities.invokeLater(() -> MainWindow.this.setVisible(false));
				CacBootstrap bootstrap = new CacBootstrap();
				try {
					bootstrap.startup(CacBootstrap.SORTING_UI_CALLBACK);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			});
			toolMenu.add(toolItem);
		}
		{
			JMenuItem renameItem = new JMenuItem();
			renameItem.setText("重命名工具(CAC)");
			renameItem.addActionListener(e->{
				CacBootstrap bootstrap = new CacBootstrap();
				try {
					bootstrap.startup(CacBootstrap.RENAMING_UI_CALLBACK);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			});
			toolMenu.add(renameItem);
		}
		menubar.add(toolMenu);
		{
			JMenu scanMenuItem = new JMenu();
			scanMenuItem.setText("扫描收件箱");
			scanMenuItem.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
					// Asks the server for an OAuth2 ticket for the first bound user and opens the
					// scan inbox page with it. An empty user list makes get(0) throw
					// IndexOutOfBoundsException. The menu is visible when cac.enabled is "true",
					// or when reloadTable finds bound users.
					final RequestOauth2TicketCommand command = new RequestOauth2TicketCommand();
					final List<PlatformUser> users = platformClientService.list();
					PlatformUser user = users.get(0);
					command.setPlatformUser(user);
					final WdrMessage<Command> request = WdrMessage.newRequest();
					request.setBody(command);
					wdrClientService.sendToEndpoint(request, new WdrResponseCallback(){
						@Override
						public void onSuccess(WdrMessage<ResponseCommand> response) {
							@SuppressWarnings("unchecked")
							String ticket = (String) response.getBody().getData().get("ticket");
							WdrEndpoint ep = wdrClientService.getWdrClient().getEndpoint();
							String host = ep.getUri().getHost();
							String domain = EnvUtils.getDomain();
							String context = "/platform";
							// By default this is plain HTTP to the connected host on port 39899
							// with the /platform context. When the host matches
							// EnvUtils.getDomain, ignoring case, the HTTPS base URL and the
							// /online context are used instead.
							String baseurl = "http://" + host + ":" + 39899;
							if(StringUtils.equalsIgnoreCase(host, domain)){
								baseurl = EnvUtils.getHttpsBaseUrl();
								context = "/online";
							}
							
							String clientUrl = baseurl + "/client/scanweb/";
							try {
								clientUrl = URLEncoder.encode(clientUrl, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							String url = baseurl + context + "/oauth/returnurl?clientUrl=" + clientUrl + "&ticket=" + ticket;
							browse(url);
						}

						@Override
						public void onError(Throwable reason) {
							reason.printStackTrace();
						}
						
					});
				}

			});
			String cacEnabled = GlobalEnvironment.getInstance().get("cac.enabled", "false");
			scanMenuItem.setVisible("true".equals(cacEnabled));
			scanMenu = scanMenuItem;
			menubar.add(scanMenuItem);
		}
		
		JMenu exitMenu = new JMenu();
		exitMenu.setText("退出");
		exitMenu.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				int chosen = JOptionPane.showConfirmDialog(MainWindow.this, "退出程序吗？", "退出", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// In a YES_NO dialog, OK_OPTION and YES_OPTION share the value 0, so Yes ends the
				// process with status -1.
				if(chosen == JOptionPane.OK_OPTION){
					System.exit(-1);
				}
			}
		});
		menubar.add(exitMenu);
		
		//非私有化客户端时，显示共享打印机相关的提示信息
		if(!EnvUtils.isPrivateClient()){
			JMenu sharePrinterMenu = new JMenu();
			sharePrinterMenu.setText("如何共享打印机？");
			{
				JMenuItem shareItem = new JMenuItem("安装共享端/服务器");
				sharePrinterMenu.add(shareItem);
				shareItem.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						browse("http://d.vendor.example");
					}
					
				});
				JMenuItem taobaoItem = new JMenuItem("购买智能打印云盒");
				sharePrinterMenu.add(taobaoItem);
				taobaoItem.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						browse("https://item.taobao.com/item.htm?id=692971254370");
					}
					
				});
			}
			menubar.add(sharePrinterMenu);
		}
		
		// The menu is created here but added to the menu bar only when checkVersion's callback
		// fires, on the event thread.
		final JMenu upgradeMenu = new JMenu();
		upgradeMenu.setText("↑升级到新版本");
		upgradeMenu.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// Opens the site, sleeps 500 ms, then ends the process with status 2, all on the
				// event thread.
				browse("http://www.vendor.example");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				System.exit(2);
				
			}
		});
		upgradeMenu.setForeground(Color.BLUE);
		// checkVersion blocks on an AsyncLock until the server answers, so it runs on its own
		// thread rather than the event thread.
		new Thread(){
			@Override
			public void run(){
				checkVersion(new Runnable(){
					@Override
					public void run() {
						SwingUtilities.invokeLater(() -> {
							menubar.add(upgradeMenu);
							menubar.revalidate();
							menubar.repaint();
						});
					}
					
				});
			}
		}.start();
		
		
		this.add(menubar);
		this.getContentPane().setBackground(Color.WHITE);
		{
			JPanel statusPanel = new JPanel();
			statusPanel.setLayout(new MigLayout("", "", ""));
			// These are absolute bounds: the status box spans y 30 to 130 under the 30-pixel menu
			// bar, and the device box starts at y 132.
			statusPanel.setBounds(2, 30, 420, 100);
			statusPanel.setBackground(Color.WHITE);
			statusPanel.setBorder(BorderFactory.createTitledBorder("终端状态"));
			this.add(statusPanel);
			//用户
			{
				JPanel user = new JPanel();
				user.setBounds(0, 30, 420, 50);
				user.setBackground(Color.WHITE);
				user.setLayout(new GridLayout(1, 2));
				{
					JLabel label = new JLabel();
					label.setIcon(IconUtil.getInstance().getIcon("icons/icon-user.png"));
					user.add(label);
					this.userLabel = label;
				}
				{
					JLabel edit = new JLabel();
					edit.setIcon(IconUtil.getInstance().getIcon("icons/icon-edit.png"));
					edit.setBackground(Color.WHITE);
					edit.setSize(20, 20);
					edit.setText("");
					edit.setForeground(Color.BLUE);
					edit.addMouseListener(new MouseAdapter(){
						@Override
						public void mouseClicked(MouseEvent e) {
							// Hides this window and shows the login window after refreshState;
							// this is the path for changing the bound user.
							MainWindow.this.setVisible(false);
							LoginWindow win = LoginWindow.getInstance();
							win.refreshState();
							win.setVisible(true);
						}
					});
					user.add(edit);
					
				}
				statusPanel.add(user,"wrap,gaptop 2,align left");
			}
			//服务器信息
			{
				JPanel serverInfo = new JPanel();
				serverInfo.setBounds(0, 0, 420, 50);
				serverInfo.setBackground(Color.WHITE);
				serverInfo.setLayout(new GridLayout());
				{
					JLabel label = new JLabel();
					label.setIcon(IconUtil.getInstance().getIcon("icons/icon-network.png"));
					serverInfo.add(label);
					this.networkLabel = label;
				}
				
				statusPanel.add(serverInfo,"wrap,gaptop 10,align left");
			}
			
			// Fills the user and server labels once now; the window listeners below repeat this on
			// activation and on focus changes.
			refreshUserAndNetworkInfo();
		}
		{
			JPanel devicePanel = new JPanel();
			devicePanel.setLayout(new MigLayout("", "", ""));
			devicePanel.setBounds(2, 132, 420, 310);
			devicePanel.setBackground(Color.WHITE);
			
			devicePanel.setBorder(BorderFactory.createTitledBorder("设备信息"));
			this.add(devicePanel);

			//刷新按钮 + 过滤框
			{
				final JPanel topPanel = new JPanel();
				topPanel.setBackground(Color.WHITE);
				topPanel.setLayout(new BorderLayout());
				
				final JPanel leftPanel = new JPanel();
				leftPanel.setLayout(new BorderLayout());
				{
					final JButton button = new JButton(TEXT_INSTALL);
					this.syncButton = button;
					leftPanel.add(BorderLayout.WEST,button);
					// Passes forceReload true into the query command, while the startup load at
					// the end of initUI passes false.
					button.addActionListener(e -> reloadTable(true));
				}
				
				//添加共享码
				{
					JButton addShareCodeBtn = new JButton("+共享码");
					leftPanel.add(BorderLayout.CENTER, addShareCodeBtn);
					addShareCodeBtn.addActionListener(e -> {
						AddShareCodeWindow win = AddShareCodeWindow.getInstance();
						win.setVisible(true);
					});
				}				
				topPanel.add(BorderLayout.WEST,leftPanel);

				
				final JPanel rightPanel = new JPanel();
				rightPanel.setBackground(Color.WHITE);
				rightPanel.setLayout(new GridLayout(1, 3));
				{
					final JLabel label = new JLabel("筛选",SwingConstants.RIGHT);
					label.setPreferredSize(new Dimension(30,16));
					label.setBackground(Color.WHITE);
					rightPanel.add(label);
				}
				{
					final JTextField textField = new JTextField();
					textField.setPreferredSize(new Dimension(60,16));
					rightPanel.add(textField);
					this.searcher = textField;
					// Every text change installs a new filter so the sorter re-runs it; the filter
					// reads the field text each time it is asked.
					this.searcher.getDocument().addDocumentListener(new DocumentListener(){
						@Override
						public void removeUpdate(DocumentEvent e) {
							filter(e);
						}
						@Override
						public void insertUpdate(DocumentEvent e) {
							filter(e);
						}
						@Override
						public void changedUpdate(DocumentEvent e) {
							filter(e);
						}
						
						private void filter(DocumentEvent e){
							rowSorter.setRowFilter(newFilter());
							table.repaint();
						}
					
					});
				}
				{
					final JCheckBox checkBox = new JCheckBox("仅未安装");
					// Re-applies the filter so that installed printers are hidden or shown again
					// as the box changes.
					checkBox.addActionListener(e -> {
						rowSorter.setRowFilter(newFilter());
						table.repaint();
					});
					this.statusChecker = checkBox;
					checkBox.setBackground(Color.WHITE);
					rightPanel.add(checkBox);
				}
				topPanel.add(BorderLayout.EAST,rightPanel);
				devicePanel.add(topPanel,"wrap,gaptop 2,align left");
			}
			{
				JPanel tablePanel = new JPanel();
				tablePanel.setLayout(new BorderLayout());
				this.tableContainer = tablePanel;
				devicePanel.add(tablePanel,"wrap,gaptop 2,align left");
			}
			//全选 + 安装按钮
			{
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.setBackground(Color.WHITE);
				{
					JCheckBox checkbox = new JCheckBox();
					checkbox.setText("全选");
					checkbox.setBackground(Color.WHITE);
					// Marks every row of deviceInfos, persists the choice, then re-filters and
					// redraws so the checkbox column and the install button agree.
					checkbox.addActionListener(e->{
						checkAll(checkbox.isSelected());
						//保存复选框状态
						saveSelections();
						rowSorter.setRowFilter(newFilter());
						table.repaint();
						refreshInstallButton();
					});
					
					this.selectAllCheckbox = checkbox;
					panel.add(BorderLayout.WEST,checkbox);
					
					JButton installButton = new JButton(getInstallButtonLabel());
					// One button takes three roles by installState: in ready it starts an install,
					// in installing it ignores clicks, and in finished it ends the process with
					// status 0.
					installButton.addActionListener(e->{
						if(MainWindow.this.installState == INSTALL_STATE_READY){
							_installDevice();
						}else if(MainWindow.this.installState == INSTALL_STATE_ING){
							//安装中不响应点击
						}else{
							System.exit(0);
						}
						
					});
					this.installButton = installButton;
					panel.add(BorderLayout.CENTER,installButton);
					
				}
				this.footPanel = panel;
				devicePanel.add(panel,"wrap,gaptop 2,align left");
			}
		}

		
		this.addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e) {
				
			}
			@Override
			public void windowActivated(WindowEvent e) {
				refreshUserAndNetworkInfo();
				
				// Waits off the event thread for the first device query. It makes up to 21 sleeps
				// of 300 ms (about 6.3 s) while i counts from 0 to 20, and it stops early if
				// interrupted.
				new Thread(() -> {
				int i = 0;
				while(!ifRetreivedDevice.get()){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e2) {
						break;
					}
					
					if(i >= 20){
						break;
					}
					i++;
				}
				
				SwingUtilities.invokeLater(() -> {
				//每次窗口激活，默认勾选漫游打印机项
				if(installState == INSTALL_STATE_READY && ifRetreivedDevice.get()){
					_selectedRoamingDevice(true);
					if(selections != null && selections.size() <= 5){
						_installDevice();
					}
				}
				});
				}).start();
			}
			@Override
			public void windowGainedFocus(WindowEvent e) {
			}
		});
		// Refreshes the status labels both when focus arrives and when it leaves.
		this.addWindowFocusListener(new WindowFocusListener(){
			@Override
			public void windowLostFocus(WindowEvent e) {
				refreshUserAndNetworkInfo();
			}
			@Override
			public void windowGainedFocus(WindowEvent e) {
				refreshUserAndNetworkInfo();
			}
		
		});
		// The first load uses forceReload false. The table area stays empty and the footer hidden
		// until QueryThread posts its result.
		this.reloadTable(false);
	}
	
	/**
	 * This is the default roaming printer name; QueryThread replaces it when the reply carries a
	 * value under this same key.
	 */
	private String roamingName = "打印漫游，先打后取";
	/**
	 * Ticks or unticks the first row whose device name equals roamingName, then persists and
	 * refreshes the view. With no match, selections are unchanged but the save and refresh still
	 * happen. It needs deviceInfos, table and rowSorter from a finished QueryThread.
	 */
	private void _selectedRoamingDevice(boolean selected){
		int len = this.deviceInfos.size();
		for (int i = 0; i < len; i++) {
			DeviceInfo device = this.deviceInfos.get(i);
			if(StringUtils.equals(device.getName(), roamingName)){
				this.selections.put(i, selected);
				break;
			}
		}
		//保存复选框状态
		saveSelections();
		rowSorter.setRowFilter(newFilter());
		table.repaint();
		refreshInstallButton();
	}
	
	/**
	 * Saves the ticks, switches to the installing state so the button is disabled and relabelled,
	 * then runs the current installCallback on a new InstallThread.
	 */
	private void _installDevice(){
		saveSelections();
		MainWindow.this.installState = INSTALL_STATE_ING;
		MainWindow.this.installButton.setText(getInstallButtonLabel());
		MainWindow.this.installButton.setEnabled(getInstallButtonEnabled());
		if(installThread != null){
			installThread.terminate();
		}
		installThread = new InstallThread();
		installThread.start();
	}
	
	/**
	 * This is the blocking form of the ticket request: the caller's thread waits on the lock until
	 * either callback unlocks it. It returns null when the request fails.
	 */
	protected String requestOauth2Ticket(){
		final RequestOauth2TicketCommand command = new RequestOauth2TicketCommand();
		final List<PlatformUser> users = platformClientService.list();
		PlatformUser user = users.get(0);
		command.setPlatformUser(user);
		final WdrMessage<Command> request = WdrMessage.newRequest();
		request.setBody(command);
		final AtomicReference<String> ref = new AtomicReference<String>();
		final AsyncLock lock = AsyncLock.newLock();
		
		wdrClientService.sendToEndpoint(request, new WdrResponseCallback(){
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				@SuppressWarnings("unchecked")
				String ticket = (String) response.getBody().getData().get("ticket");
				ref.set(ticket);
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				lock.unlock();
			}
			
		});
		lock.lock();
		return ref.get();
	}
	
	/**
	 * Outside Linux, the desktop browser is used. On Linux, the paths below are tried in order and
	 * the first existing one is launched with --incognito and the URL; the search stops there even
	 * if exec throws. Only when none of them exists does it fall back to Desktop.browse.
	 */
	protected void browse(String url){
		if(!OSUtil.isLinux()){
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
			boolean done = false;
			if(OSUtil.isLinux()){
				List<String> browsers = Arrays.asList("/usr/bin/firefox","/usr/bin/qaxbrowser-safe-stable","/usr/bin/qaxbrowser-safe","/usr/bin/browser");
				for (String path : browsers) {
					File exec = new File(path);
					if(!exec.exists()){
						continue;
					}
					try {
						Runtime.getRuntime().exec(new String[]{path, "--incognito", url});
					} catch (IOException e) {
						e.printStackTrace();
					}
					done = true;
					break;
				}
			}
			if(!done){
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}
	}
	
	private PlatformClientDataService platformClientService = BeanContext.newInstance(PlatformClientDataService.class);
	
	/**
	 * Device rows currently shown. Index i here is row i of the table model and key i in
	 * selections. The field is null until the first QueryThread finishes.
	 */
	private List<DeviceInfo> deviceInfos;
	private JButton installButton;
	private JPanel footPanel;
	private static final String TEXT_INSTALL = "刷新设备";
	private static final String TEXT_SHARE_CODE_ADD = "+共享码";
	private static final String TEXT_ING = "正在更新…";
	
	/**
	 * Sends this client's version, OS details, serial number and bound users, then blocks until
	 * the reply. callback runs on this thread whenever the reply carries a non-null UpgradeInfo;
	 * an error or a null value leaves it unrun.
	 */
	protected void checkVersion(Runnable callback){
		final String myVerisionStr = GlobalEnvironment.getInstance().get("mainframe.version");
		final InquiryLastVersionCommand cmd = new InquiryLastVersionCommand();
		cmd.setClientVersion(myVerisionStr);
		cmd.setOsArch(OSUtil.getStandardOsArch());
		cmd.setOsName(OSUtil.getStandardOsName());
		cmd.setOsVendor(OSUtil.getStandardOsVendor());
		cmd.setSn(WebprinterIdentity.get().getSn());
		cmd.setCustomerName("lite");
		List<PlatformUser> users = this.platformClientService.list();
		cmd.setUsers(users);
		final WdrMessage<InquiryLastVersionCommand> request = WdrMessage.newRequest();
		request.setBody(cmd);
		
		final AtomicReference<UpgradeInfo> atomicUpgrade = new AtomicReference<UpgradeInfo>();
		final AtomicBoolean success = new AtomicBoolean();
		final AsyncLock lock = AsyncLock.newLock(); 
		this.wdrClientService.sendToEndpoint(request, new WdrResponseCallback(){
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				ResponseCommand body = response.getBody();
				Map<String, Object> data = body.getData();
				UpgradeInfo upgradeInfo = (UpgradeInfo) data.get("version");
				atomicUpgrade.set(upgradeInfo);
				success.set(Boolean.TRUE);
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				success.set(Boolean.FALSE);
				lock.unlock();
			}
			
		});
		lock.lock();
		if(success.get()){
			final UpgradeInfo upgradeInfo = atomicUpgrade.get();
			String newVersion = null;
			if(upgradeInfo != null){
				newVersion = upgradeInfo.getNewVersion(); //先不做判断，不管是否是最新版本都显示
				System.out.println("Retrieve newest version : " + newVersion);
				if(callback != null){
					callback.run();
				}
			}else{
				System.out.println("Retrieve newest version is emtpy , current version :  " + myVerisionStr);
			}
		}
	}
	
	/**
	 * Rebuilds both status labels from the bound users and the connected endpoint. Example: users
	 * u1 and u2 on platforms shown as P1 and P2 produce 绑定用户：   u1(P1)   u2(P2). A host equal to
	 * the configured domain, ignoring case, is shown as a fixed name instead of the host.
	 */
	public void refreshUserAndNetworkInfo(){
		StringBuffer buf = new StringBuffer();
		PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
		List<PlatformUser> users = platformClientDataService.list();
		if(users != null){
			for (PlatformUser user : users) {
				String platformName = PlatformConstants.translatePlatformName(user.getPlatformCode());
				buf.append("   " + user.getName() + "(" + platformName + ")");	
			}
		}
		
		userLabel.setText("绑定用户：" + buf.toString());
		
		WdrEndpoint ep = wdrClientService.getWdrClient().getEndpoint();
		String host = ep.getUri().getHost();
		String domain = EnvUtils.getDomain();
		String hostname = host;
		if(StringUtils.equalsIgnoreCase(host, domain)){
			hostname = "示例云";
		}
		networkLabel.setText("连接服务器：" + hostname);
	}

	/**
	 * 获取过滤条件
	 * @return
	 */
	private RowFilter<TableModel,Integer> newFilter(){
				// The returned filter reads the search text and the checkbox on every include
				// call. A row passes when the lower-cased column 1 text contains the trimmed,
				// lower-cased search; an empty search matches every row, since indexOf("") is 0.
				RowFilter<TableModel,Integer> rowFilter = new RowFilter<TableModel,Integer>(){
					@Override
					public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
						String search = searcher.getText().trim().toLowerCase();
						String alias = entry.getStringValue(1).toLowerCase();
						boolean contains = alias.indexOf(search) != -1;
						
						boolean installed = false;
						if(statusChecker.isSelected()){
							// Installed rows are hidden only while "仅未安装" is checked. The lookup
							// uses the row's queue name, made as the install makes it.
							installed = installedPrinters.contains(DeviceInfoTableModel.queueName(entry.getStringValue(1)));
						}
						
						if(contains && !installed){
							return true;
						}else{
							return false;
						}
					}
				};
				return rowFilter;
	}
	
	private void checkAll(boolean selected){
		// Writes a value for every row index, so deviceInfos must already be loaded.
		int len = deviceInfos.size();
		for (int i = 0; i < len; i++) {
			selections.put(i,selected);
		}
	}
	
	/**
	 * 重新更新表格
	 * @param forceReload
	 */
	public void reloadTable(boolean forceReload){
		// Runs on the event thread. It shows the scan menu if any user is bound, hides the footer,
		// and disables the sync button with TEXT_ING. It then starts a QueryThread, which restores
		// the button and the footer when it posts the new table.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				if(MainWindow.this.scanMenu != null){
					//关联有用户时显示“扫描收件箱”菜单项
					List<PlatformUser> users = MainWindow.this.platformClientService.list();
					if(users != null && !users.isEmpty()){
						MainWindow.this.scanMenu.setVisible(true);
					}
				}
				
				//隐藏安装按钮（仅查询设备结果后才显示）
				if(footPanel != null){
					footPanel.setVisible(false);
				}
				syncButton.setEnabled(false);
				syncButton.setText(TEXT_ING);
				QueryThread t = new QueryThread(forceReload);
				t.start();
			}
			
		});
	}	
	
	/**
	 * Maps a row index to its ticked flag and is handed to each DeviceInfoTableModel; a missing
	 * key counts as unticked.
	 */
	private Map<Integer,Boolean> selections = new HashMap<Integer,Boolean>();
	/**
	 * Install lifecycle: READY until _installDevice sets ING, FINISHED when the install callback
	 * completes, and READY again when a QueryThread rebuilds the table.
	 */
	public static final int INSTALL_STATE_READY = 0;
	public static final int INSTALL_STATE_ING = 1;
	public static final int INSTALL_STATE_FINISHED = 2;
	private int installState = INSTALL_STATE_READY;
	/**
	 * 缓存的当前选中设备列表
	 */
	private String SELECTIONS_CONFIG_KEY = "lite_selected_devices";
	
	
	/**
	 * Sorter of the current table, replaced on each reload; filter changes go through it.
	 */
	public TableRowSorter<TableModel> rowSorter;
	/**
	 * 将当前选中的设备列表保存到配置
	 */
	private void saveSelections(){
		// Stores the ticked rows as name-controlSn keys, one per line. Example: ticked devices A
		// on X1 and B on Y2 give A-X1 and B-Y2 on two lines; with none ticked, an empty string is
		// stored.
		List<Integer> rows = getSelectedRows();
		StringBuffer buf = new StringBuffer();
		for (Integer row : rows) {
			DeviceInfo di = deviceInfos.get(row);
			String key = di.getName() + "-" + di.getControlSn();
			buf.append(key).append("\n");
		}
		configService.set(SELECTIONS_CONFIG_KEY, buf.toString().trim(),true);
	}
	
	/**
	 * 加载缓存的当前选中设备列表
	 * @return
	 */
	private List<String> loadSelections(){
		// Reverses saveSelections: it splits on newlines and drops empty lines. A missing value
		// yields an empty list.
		List<String> list = new ArrayList<String>();
		String s = configService.get(SELECTIONS_CONFIG_KEY, true);
		if(s != null){
			for (String line : s.split("\n")) {
				if(!StringUtils.isEmpty(line)){
					list.add(line);
				}
			}
			return list;
		}else{
			return list;
		}
	}
	
	/**
	 * 更新安装按钮
	 */
	public void refreshInstallButton(){
		// Syncs the button with installState, then ticks select-all only if every loaded row is
		// ticked. With zero rows the loop never clears all, so the box shows as ticked.
		installButton.setEnabled(getInstallButtonEnabled());
		installButton.setText(getInstallButtonLabel());
		if(deviceInfos != null){
			boolean all = true;
			int len = deviceInfos.size();
			for (int i = 0; i < len; i++) {
				Boolean sel = selections.get(i);
				if(sel == null){
					sel = false;
				}
				all = all && sel; 
			}
			selectAllCheckbox.setSelected(all);
		}
	}
	
	/**
	 * 安装按钮的文字
	 */
	private String getInstallButtonLabel(){
		if(installState == INSTALL_STATE_READY){
			return "安装选中的打印机";
		}else if(installState == INSTALL_STATE_ING){
			return "     正在安装...     ";
		}else{
			return "         完 成         ";
		}
	}
	
	/**
	 * 安装按钮是否可用
	 */
	private boolean getInstallButtonEnabled(){
		// In the ready state the button is enabled only when at least one row is ticked. It stays
		// enabled when finished so the exit click works.
		if(installState == INSTALL_STATE_ING){
			return false;
		}else if(installState == INSTALL_STATE_FINISHED){
			return true;
		}else{
			List<Integer> rows = getSelectedRows();
			return !rows.isEmpty();
		}
	}
	
	
	private EndpointDeviceSource endpointDeviceSource = BeanContext.newInstance(EndpointDeviceSource.class);
	/**
	 * Fetches devices from the local client on its own thread, builds a new table, and hands
	 * everything to the event thread in one posted task.
	 */
	private class QueryThread extends Thread{
		
		private boolean forceReload;
		public QueryThread(boolean forceReload){
			this.forceReload = forceReload;
		}
		
		public void run(){
			// Blocks until the reply. The result is null on error, and the table is then built
			// empty.
			Map<String,Object> data = queryDevices();
			EndpointDeviceInfo edi = null;
			String roamingPrinterAsDefault  = null;
			Boolean enablePhantom = null;
			if(data != null){
				edi = (EndpointDeviceInfo) data.get("result");
				roamingPrinterAsDefault = (String) data.get("ROAMING_PRINTER_AS_DEFAULT");
				enablePhantom = (Boolean) data.get("enablePhantom");
			}
			if(enablePhantom == null){
				enablePhantom = false;
			}
			// The reply may rename the roaming printer under this key; the same key supplies the
			// default-printer name used after install.
			if(data != null && data.containsKey("打印漫游，先打后取")){
				MainWindow.this.roamingName = (String) data.get("打印漫游，先打后取");
			}
			
			final List<DeviceInfo> dis = new ArrayList<DeviceInfo>();
			
			if(edi != null){
				String mySn = WebprinterIdentity.get().getSn();
				//独享虚拟打印机
				if(edi.getAddDeviceList() != null){
					for (DeviceInfo d : edi.getAddDeviceList()) {
						// Own devices are skipped when status is 0 or hidden is true; a null
						// status or a null hidden flag keeps the device.
						if(d.getStatus() != null && d.getStatus() == 0){
							continue;
						}
						if(d.getHidden() != null && d.getHidden()){
							continue;
						}
						dis.add(d);
					}
				}
				//共享虚拟打印机
				if(edi.getShareDeviceList() != null){
					for (DeviceInfo di : edi.getShareDeviceList()) {
						// Shared devices controlled by this client's own serial number are left
						// out, along with those with status 0 and hidden ones.
						if(mySn.equals(di.getControlSn())){
							continue;
						}
						if(di.getStatus() != null && di.getStatus() == 0){
							continue;
						}
						if(di.getHidden() != null && di.getHidden()){
							continue;
						}
						dis.add(di);
					}
				}
				//设备别名
				List<DeviceInfo> aliases = edi.getDeviceAlias();
				Map<String,DeviceInfo> aliasMap = new HashMap<String,DeviceInfo>();
				if(aliases != null){
					for (DeviceInfo alias : aliases) {
						String key = alias.getName() + "-" + alias.getControlSn();
						aliasMap.put(key, alias);
					}
				}
				
			}
			
			// Holds the tick state per new row index. It is built here and copied into selections
			// on the event thread, so a device keeps its tick across reloads when its
			// name-controlSn key was saved.
			final Map<Integer,Boolean> restored = new HashMap<Integer,Boolean>();
			//初始化所有行选中状态为本地缓存的选中状态
			List<String> selectedList = loadSelections();
			int len = dis.size();
			for (int i = 0; i < len; i++) {
				DeviceInfo di = dis.get(i);
				String sAlias = di.getAlias();
				if(StringUtils.isEmpty(sAlias)){
					sAlias = DeviceInfo.getUniquePrinterAlias(di.getControlSn(), di.getName());
				}
				String localName = di.getName() + "-" + di.getControlSn();
				boolean selected = selectedList.contains(localName);
				restored.put(i, selected);
			}
			PrnMgrFactory prnmgrFactory = BeanContext.newInstance(PrnMgrFactory.class);
			final PrnMgr prnMgr = prnmgrFactory.getPrnMgr();
			// Assigned on this worker thread; the row filter reads it on the event thread.
			installedPrinters = prnMgr.listZimPrinters();
			
			final DeviceInfoTableModel tableModel = new DeviceInfoTableModel(dis,selections);
		
			final JTable t = new JTable(tableModel);
			t.setEnabled(true);
			t.setRowSelectionAllowed(false);
			t.setCellSelectionEnabled(false);
			
			// The sorter starts with the current filter, so a reload keeps the search text and the
			// 仅未安装 choice.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(t.getModel());
			sorter.setRowFilter(newFilter());
			t.setRowSorter(sorter);
			
			final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
			centerRenderer.setHorizontalAlignment(JLabel.CENTER);
			JCheckBox checkBoxEditor = new JCheckBox();
			checkBoxEditor.setHorizontalAlignment(JLabel.CENTER);
			DefaultCellEditor editor = new DefaultCellEditor(checkBoxEditor);
			
			TableColumnModel columnModel = t.getColumnModel();
			// Column 0 edits through a centred checkbox; column 1 is widened to 280, and columns 1
			// and 2 are centred.
			columnModel.getColumn(0).setCellEditor(editor);
			columnModel.getColumn(1).setCellEditor(null);
			columnModel.getColumn(2).setCellEditor(null);
			columnModel.getColumn(1).setPreferredWidth(280);
			columnModel.getColumn(1).setCellRenderer(centerRenderer);  
			columnModel.getColumn(2).setCellRenderer(centerRenderer);
			
			t.setBackground(Color.WHITE);

			t.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e){
                    if(SwingUtilities.isRightMouseButton(e)){
                        //第1步，获取鼠标右键点击的行：
                    	int row = MainWindow.this.table.rowAtPoint(e.getPoint());
                        //第2步，选中该行：
						MainWindow.this.table.setRowSelectionInterval(row,row);
                    	// The clicked view row is converted to a model index because sorting and
                    	// filtering make the two differ, and dis holds the model order.
                    	DeviceInfo di = dis.get(MainWindow.this.table.convertRowIndexToModel(row));
                    	Boolean deletable = di.getDeletable();
                    	if(deletable == null){
                    		deletable = false;
                    	}
                    	// Only devices whose deletable flag is true get the 删除 menu; null counts
                    	// as false.
                    	if(deletable){
                        	//第3步，创建弹出菜单：
	                        final JPopupMenu menu = new JPopupMenu();
	                        menu.setVisible(true);
	                        
	                        final JMenuItem item = new JMenuItem("删除");
	                        item.addActionListener(new ActionListener(){
								@Override
								public void actionPerformed(ActionEvent e) {
									int chosen = JOptionPane.showConfirmDialog(MainWindow.this, "确定要删除‘" + di.getName() + "’吗？","删除设备",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
									if(chosen == JOptionPane.OK_OPTION){
										// Cancels the share for this device, then forces a full
										// reload so the removed row disappears.
										endpointDeviceSource.cancelShareDevice(di.getName(),di.getType().getType(),di.getControlSn());
										MainWindow.this.reloadTable(true);
									}
								}} );
							menu.add(item);
	                        
	                        //第4步，显示弹出式菜单：
	                        menu.show(e.getComponent(),e.getX(),e.getY());
                    	}
                    }
                }
            });
			JScrollPane scrollPane = new JScrollPane(t);
			scrollPane.setBackground(Color.WHITE);
			// Each reload returns the install state to ready, even after a finished install.
			MainWindow.this.installState = INSTALL_STATE_READY;
			final boolean doSetRoamingAsDefault = "1".equals(roamingPrinterAsDefault);
			// The table model supplies the install work. The Runnable passed here marks the state
			// finished, and it makes the roaming printer the default when
			// ROAMING_PRINTER_AS_DEFAULT is "1". It then refreshes the button on the event thread.
			MainWindow.this.installCallback = tableModel.getInstallCallback(enablePhantom,new Runnable(){
				@Override
				public void run() {
					MainWindow.this.installState = INSTALL_STATE_FINISHED;
					if(doSetRoamingAsDefault){
						NativePrinterService nps = NativePrinterServiceFactory.get();
						String defaultPrinter = (String) data.get("打印漫游，先打后取");
						nps.setDefaultPrinter(defaultPrinter);
					}
					SwingUtilities.invokeLater(() -> refreshInstallButton());
					// In silent mode the process exits with status 0 after one second; the finally
					// block exits even if the sleep is interrupted.
					if(Bootstrap.isSilentMode()){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							System.exit(0);
						}
					}
					
				}
			});
			// All shared fields are swapped together in one event-thread task, so the filter,
			// select-all and install paths never see a new table with old selections.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					System.out.println(11);
					MainWindow.this.deviceInfos = dis;
					// The rows of the previous list go: an index past the new list must not stay selected.
					selections.clear();
					selections.putAll(restored);
					MainWindow.this.table = t;
					MainWindow.this.rowSorter = sorter;
					tableContainer.removeAll();
					tableContainer.add(BorderLayout.CENTER,scrollPane);
					
					syncButton.setEnabled(true);
					syncButton.setText(TEXT_INSTALL);
					
					refreshInstallButton();
					footPanel.setVisible(true);
					
				}
				
			});
			
			// This is set when the swap has been posted, not when it has run. A windowActivated
			// task posted after this point runs behind the swap.
			MainWindow.this.ifRetreivedDevice.set(true);
		}
		
		/**
		 * Sends the client serial, bound users, OS name.arch, host name, OS user and forceReload
		 * to this client's own endpoint, then waits on the lock. It returns the reply data, or
		 * null when onError fires.
		 */
		private Map<String,Object> queryDevices(){
			PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
			List<PlatformUser> users = platformClientDataService.list();
			String mySn = WebprinterIdentity.get().getSn();
			
			QueryDeviceLiteTokenCommand command = new QueryDeviceLiteTokenCommand();
			command.setClientSn(mySn);
			command.setPlatformUsers(users);
			String sysOs = OSUtil.getStandardOsName() + "." + OSUtil.getStandardOsArch();
			String sysName = OSUtil.getHostname();
			String sysUser = OSUtil.getOSUserName();
			command.setSysName(sysName);
			command.setSysOs(sysOs);
			command.setSysUser(sysUser);
			command.setForceReload(this.forceReload);
			WdrMessage<QueryDeviceLiteTokenCommand> request = WdrMessage.newRequest();
			request.setBody(command);
			AsyncLock lock = AsyncLock.newLock();
			final AtomicReference<Map<String,Object>> ref = new AtomicReference<Map<String,Object>>();
			wdrClientService.sendToClient(mySn, request, new WdrResponseCallback(){
				@Override
				public void onSuccess(WdrMessage<ResponseCommand> response) {
					Map<String, Object> data = response.getBody().getData();
					ref.set(data);
					lock.unlock();
				}
				@Override
				public void onError(Throwable reason) {
					reason.printStackTrace();
					lock.unlock();
				}
			});
			lock.lock();
			Map<String,Object> data = ref.get();
			return data;
		}
	}
	
	/**
	 * 指定位置是否选中
	 * @param row
	 * @return
	 */
	protected Boolean isSelected(int row){
		// Missing entries read as false.
		Boolean b = selections.get(row);
		if(b == null){
			b = false;
		}
		return b;
	}
	
	
	/**
	 * Collects the keys whose value is true, in HashMap iteration order; the indexes point into
	 * deviceInfos.
	 */
	public List<Integer> getSelectedRows(){
		List<Integer> list = new ArrayList<Integer>();
		for (Map.Entry<Integer,Boolean> entry : selections.entrySet()) {
			int row = entry.getKey();
			Boolean selected = entry.getValue();
			if(selected == null){
				selected = false;
			}
			if(selected){
				list.add(row);
			}
		}
		return list;
	}
	
	
	/**
	 * 安装线程（当前选中的设备进行安装）
	 */
	private InstallThread installThread = null;
	/**
	 * Runs the current installCallback off the event thread; nothing runs if no table has been
	 * loaded yet.
	 */
	private class InstallThread extends Thread{
		public InstallThread(){
			
		}
		public void run(){
			if(installCallback != null){
				installCallback.run();
			}
	
		}
		
		public void terminate(){
			
		}
	}
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	
	/**
	 * 根据是否选中输出的标签
	 * @param selected
	 * @return
	 */
	public String getSelectLabel(boolean selected){
		return selected ? "√" : "";
	}
	
	
	/**
	 * Set by each QueryThread from its table model and read by InstallThread.
	 */
	private Runnable installCallback;
	public Runnable getInstallCallback(){
		return installCallback;
	}
	
	/**
	 * When true, closing the window halts the JVM; when false, closing only disposes this frame.
	 */
	private boolean exitOnClose = true;
	public void setExitOnClose(boolean exitOnClose){
		this.exitOnClose = exitOnClose;
	}
}
