/*
 * Swing window for adding a partner's shared printer by entering its share code and verification
 * code. getInstance hands out one window at a time; the constructor sizes and centres it, then
 * initForm builds the form and buttons. When the confirm button is pressed, both fields must be
 * non-empty. It then looks up the share code through endpointDeviceSource and asks the user to
 * confirm the first matching device. Once confirmed, it adds that device with the entered key and
 * refreshes the main window's table before closing. Closing the window clears the shared instance,
 * so the next getInstance call builds a fresh window.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.device.api.v1_0_0.EndpointDeviceSource;
import com.belnonex.webprinter.device.model.v1_0_0.QueryShareCodeResult;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.utils.IconUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class AddShareCodeWindow extends JFrame {

	private static final long serialVersionUID = 2863713266911574875L;

	/**
	 * Single live window, reset to null by the windowClosed listener once the window is disposed.
	 */
	private static AddShareCodeWindow instance = null;

	/**
	 * Synchronized so callers on different threads cannot each create a window when instance is
	 * still null.
	 */
	public synchronized static AddShareCodeWindow getInstance() {
		if (instance == null) {
			instance = new AddShareCodeWindow();
		}
		return instance;
	}

	/**
	 * Width and height feed both setSize and the panel width derived in initForm (width minus 40,
	 * giving 370).
	 */
	private int windowWidth = 410;
	private int windowHeight = 320;
	private EndpointDeviceSource endpointDeviceSource;

	private AddShareCodeWindow() {

		this.endpointDeviceSource = BeanContext.newInstance(EndpointDeviceSource.class);

		// 窗体大小
		this.setSize(windowWidth, windowHeight);
		// 窗体置顶
		this.setAlwaysOnTop(true);
		// 窗体正常状态
		this.setExtendedState(JFrame.NORMAL);
		// 窗体Logo
		try {
			this.setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
		} catch (Exception | Error e) {
			e.printStackTrace();
		}

		// 获取屏幕尺寸
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// 计算窗体左上角坐标
		Double left = (screen.getWidth() - this.getWidth()) / 2;
		// Centres horizontally and lifts the window above vertical centre: on a 1920x1080 screen,
		// left = (1920-410)/2 = 755 and top = (1080-320)/2*0.8 = 304.
		Double top = (screen.getHeight() - this.getHeight()) / 2 * 0.8;

		this.setAutoRequestFocus(true);

		// 窗体大小不允许更改
		this.setResizable(false);

		// 窗体标题
		this.setTitle("共享码添加设备");

		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				// Runs after dispose, whether from the title-bar close (DISPOSE_ON_CLOSE) or the
				// buttons, so a closed window is never handed out again.
				instance = null;
			}

		});

		// 关闭窗体时，不终止进程
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// 设置窗体位置
		this.setLocation(left.intValue(), top.intValue());

		// 窗体布局属性
		MigLayout mainPageLayout = new MigLayout("", "", "");
		this.setLayout(mainPageLayout);

		// 初始化表单
		this.initForm();
	}

	private void initForm() {

		// The frame's final layout is set here: mainPanel fills the centre and bottomPanel sits at
		// the south edge.
		this.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);
		MigLayout shareCodeLayout = new MigLayout("", "", "");
		mainPanel.setLayout(shareCodeLayout);

		mainPanel.setBounds(0, 0, windowWidth - 40, windowHeight - 40);

		// 面板宽
		int panelWidth = windowWidth - 40;

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.ORANGE);
		JLabel descriptionLabel = new JLabel("添加小伙伴云共享打印机，免装驱动，1分钟实现打印机共享", SwingConstants.CENTER);
		descriptionLabel.setFont(new Font("", Font.BOLD, 12));
		headerPanel.add(descriptionLabel, BorderLayout.CENTER);
		mainPanel.add(headerPanel, "wrap,gaptop 10,align center");

		// 共享码
		JTextField codeTxt = new JTextField();

		// 验证码
		JTextField keyTxt = new JTextField();

		// 中间面板
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout());
		inputPanel.setBackground(Color.WHITE);
		inputPanel.setPreferredSize(new Dimension(panelWidth, 16));

		// 表单面板
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new MigLayout("", "", ""));
		centerPanel.setBackground(Color.WHITE);
		// The form sits on the west of inputPanel, leaving the centre for the picture added below.
		inputPanel.add(centerPanel, BorderLayout.WEST);
		mainPanel.add(inputPanel, "wrap,gaptop 10,align center");

		// 打印机共享码标签
		JLabel codeLabel = new JLabel("伙伴打印机共享码", SwingConstants.LEFT);
		codeLabel.setFont(new Font("", Font.BOLD, 12));
		centerPanel.add(codeLabel, "wrap,gaptop 10,align left");
		// 打印机共享码输入框
		codeTxt.setPreferredSize(new Dimension(150, 16));
		codeTxt.grabFocus();
		centerPanel.add(codeTxt, "wrap,gaptop 10,align left");

		// 验证码标签
		JLabel keyLabel = new JLabel("验证码", SwingConstants.LEFT);
		keyLabel.setFont(new Font("", Font.BOLD, 12));
		centerPanel.add(keyLabel, "wrap,gaptop 10,align left");
		// 验证码输入框
		keyTxt.setPreferredSize(new Dimension(150, 16));
		centerPanel.add(keyTxt, "wrap,gaptop 10,align left");

		JLabel lblPicture = new JLabel();
		lblPicture.setIcon(IconUtil.getInstance().getIcon("icons/pic-share.jpg"));
		inputPanel.add(lblPicture, BorderLayout.CENTER);

		this.add(mainPanel, BorderLayout.CENTER);

		// 底部面板
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(Color.WHITE);
		this.add(bottomPanel, BorderLayout.SOUTH);
		// 关闭按钮
		JButton closeBtn = new JButton("关闭");
		closeBtn.addActionListener(e -> {
			AddShareCodeWindow.this.dispose();
		});
		bottomPanel.add(closeBtn);
		// 确定按钮
		JButton confirmBtn = new JButton("确定");
		bottomPanel.add(confirmBtn);
		confirmBtn.addActionListener(e -> {
			String shareCode = codeTxt.getText();
			// StringUtils.isEmpty catches null and "", but text made only of spaces passes this
			// check.
			if (StringUtils.isEmpty(shareCode)) {
				JOptionPane.showMessageDialog(mainPanel, "请输入共享码");
				codeTxt.grabFocus();
				return;
			}
			String shareKey = keyTxt.getText();
			if (StringUtils.isEmpty(shareKey)) {
				JOptionPane.showMessageDialog(mainPanel, "请输入验证码");
				keyTxt.grabFocus();
				return;
			}
			// Only the share code is sent in this lookup; the verification code is first used in
			// addShareDevice.
			List<QueryShareCodeResult> resultList = this.endpointDeviceSource.queryShareCode(shareCode);
			// A null or empty result means the code matched nothing, and the window stays open for
			// another try.
			if (resultList == null || resultList.isEmpty()) {
				JOptionPane.showMessageDialog(mainPanel, "共享码错误");
				return;
			}

			// When several devices match, only the first is offered to the user.
			QueryShareCodeResult result = resultList.get(0);
			int choose = JOptionPane.showConfirmDialog(mainPanel,
					new StringBuilder("确定连接设备").append(result.getDeviceName()).append("？").toString(), "连接共享设备",
					JOptionPane.YES_NO_OPTION);
			if (choose == JOptionPane.YES_OPTION) {
				// 添加设备
				try {
					this.endpointDeviceSource.addShareDevice(result.getControlSn(), result.getDeviceName(),
							result.getDeviceType(), shareKey, shareCode);
					// Refreshes the main table before this window is disposed, so the new device
					// is listed right away.
					MainWindow.getInstance().reloadTable(true);
					JOptionPane.showMessageDialog(mainPanel, "添加设备成功", "操作成功", JOptionPane.INFORMATION_MESSAGE);
					AddShareCodeWindow.this.dispose();
				} catch (Exception ee) {
					JOptionPane.showMessageDialog(mainPanel,
							new StringBuilder("添加设备失败：").append(ee.getMessage()).toString(), "操作失败",
							JOptionPane.ERROR_MESSAGE);
					ee.printStackTrace();
				}
			}
		});
	}

}
