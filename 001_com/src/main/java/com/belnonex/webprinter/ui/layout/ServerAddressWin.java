/*
 * Lets the user choose the server address for the lite platform, then starts a thread passed in by
 * the caller. createAndShowGUI builds the window, stores it in a static field and calls initUI. If
 * liteserver.txt in the webprinter directory has any line, initUI puts the first line in the
 * system property webprinter.lite.serverip, starts the callback and never shows the window.
 * Otherwise NSD discovery fills the editable combo box through addServer. The connect button then
 * saves the chosen address, stops discovery and starts the callback. clearServerIp deletes the
 * file, so the next start shows the window again.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.run.service.NSDListener;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.utils.NSDDiscovererImpl;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ServerAddressWin extends JFrame implements NSDListener {
	/**
	 * Editable box; the connect handler reads the editor's text, so a typed address works as well
	 * as a listed one.
	 */
	private JComboBox<String> cmb = new JComboBox<>();
	/**
	 * Addresses already inserted, in insertion order, used to drop duplicates; the combo box
	 * itself lists the newest first.
	 */
	private List<String> serverIps = new ArrayList<>();
	private static final long serialVersionUID = 7213976967743254655L;
	/**
	 * Must be set before initUI, because initUI may start it at once when a saved address exists.
	 */
	public Thread callback; // 连接成功后,启动lite平台
	/**
	 * The connect handler hides the window through this static reference, not through the
	 * instance.
	 */
	private static JFrame frame = null;
	private static final String LITESERVER_FILE = "liteserver.txt";

	public ServerAddressWin() {
		// Null layout means children need explicit bounds, as userPanel gets in initUI.
		getContentPane().setLayout(null);
		setTitle("连接服务器");
		setExtendedState(JFrame.NORMAL);
		try {
			setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the JVM, so the callback never runs on that path.
				System.exit(0);
			}
		});
		cmb.setEditable(true);
		setBackground(Color.WHITE);
	}

	public static void createAndShowGUI(Thread callback) {
		final ServerAddressWin frame = new ServerAddressWin();
		// Assigned before initUI, since the connect handler and the final setVisible use this
		// static field.
		ServerAddressWin.frame = frame;
		frame.setSize(250, 175);
		frame.callback = callback;
		frame.initUI();
		frame.setLocationRelativeTo(null);// 设置窗体居中显示
		frame.setResizable(false);
		frame.setAlwaysOnTop(true);
		// Clears always-on-top from a separate thread right after it is set, so the window comes
		// to the front only at first.
		new Thread() {
			public void run() {
				frame.setAlwaysOnTop(false);
			};
		}.start();
		frame.requestFocus();
	}

	@Override
	public synchronized void addServer(String serverIp, boolean discovered) {
		if (serverIps.contains(serverIp)) {
			return;
		}
		cmb.insertItemAt(serverIp, 0);
		serverIps.add(serverIp);
		// 设置选择的项目
		if (discovered) { // 最新的nsd扫描结果
			String ip = (String) cmb.getEditor().getItem();
			if (StringUtils.isEmpty(ip)) {
				System.out.println("111 change to " + serverIp);
				cmb.getEditor().setItem(serverIp);
			}
		}
	}
	
	/**
	 * A missing file is created empty and gives an empty list, so initUI falls through to
	 * discovery. Each line is returned as is.
	 */
	private List<String> readServerIps() {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File file = new File(wpdir, LITESERVER_FILE);
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new ArrayList<>();
		}
		List<String> ips = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				ips.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ips;
	}

	void initUI() {
		List<String> readServerIps = readServerIps();
		// Any saved address skips the window: only the first line is used.
		if(CollectionUtils.isNotEmpty(readServerIps)) {
			String ip = readServerIps.get(0);
			System.setProperty("webprinter.lite.serverip", ip);
			callback.start();
			return;
		}
		// Discovery runs only when no address was saved; the connect thread destroys it.
		NSDDiscovererImpl discover = new NSDDiscovererImpl(this);
		discover.init();
		JButton btnConnected = new JButton("连接");
		btnConnected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final String ip = cmb.getEditor().getItem().toString();
				if (StringUtils.isEmpty(ip)) {
					JOptionPane.showMessageDialog(null, "请输入可连接的服务器地址", "提示",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Hidden before the file is written and the callback started, so the window is
				// gone before the platform starts.
				frame.setVisible(false);
				// Replaces the file's contents with just this address, which becomes the saved
				// address for the next start.
				writeServerIp(ip);
				new Thread() {
					@Override
					public void run() {
						frame.setVisible(false);
						discover.destroy();
						System.setProperty("webprinter.lite.serverip", ip);
						callback.start();
					}
				}.start();
			}
		});
		// The fixed label entry is added through addServer, so it lands at the top and at the end
		// of serverIps.
		addServer("云打印服务器", false);
		// 设置选择的项目
		synchronized (this) {
		// Trace: if discovery added A then B before the label, serverIps is [A, B, label], so
		// index size-2 picks B, the latest discovered address. With only the label, size is 1 and
		// the editor stays as it is.
		if(serverIps.size() > 1) {
			String serverIp = serverIps.get(serverIps.size()-2);
			System.out.println("222 change to " + serverIp);
			cmb.getEditor().setItem(serverIp);
		} else {
			new Thread() {
				@Override
				public void run() {
				}
			}.start();
		}
		}
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.WHITE);
		JPanel userPanel = new JPanel();
		userPanel.setLayout(new MigLayout("", "", ""));
		userPanel.setBounds(5, 5, 225, 125);
		userPanel.setBackground(Color.WHITE);
		userPanel.setBorder(BorderFactory.createTitledBorder("选择云打印服务器"));
		add(userPanel);
		/**
		 * 第一行 服务器地址
		 */
		JPanel row = new JPanel();
		row.setBounds(0, 0, 290, 80);
		row.setLayout(new GridLayout(1, 1));
		row.add(cmb);
		userPanel.add(row, "wrap,gaptop 2,align left");

		JPanel row1 = new JPanel();
		row1.setBounds(5, 15, 290, 80);
		row1.setLayout(new GridLayout(1, 1));
		row1.add(btnConnected);
		userPanel.add(row1, "wrap,gaptop 2,align left");

		// Reached only when no saved address exists, so the window appears only on the discovery
		// path.
		frame.setVisible(true);
	}

	/**
	 * Deleting the file makes the next initUI show the window instead of reusing the address.
	 */
	public static void clearServerIp() {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File file = new File(wpdir, LITESERVER_FILE);
		file.delete();
	}

	/**
	 * Writes one line with no newline, which readServerIps reads back as a one-element list.
	 */
	private void writeServerIp(String newIp) {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File file = new File(wpdir, LITESERVER_FILE);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			bw.write(newIp);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
