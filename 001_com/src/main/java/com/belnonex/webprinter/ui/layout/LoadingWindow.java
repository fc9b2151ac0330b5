/*
 * Always-on-top splash window, centered on screen, that shows an animated loading icon and a
 * cancel label. Only one instance is kept; building it shows the window at once and starts a
 * thread that loads two icon frames and schedules a timer to swap them. Clicking cancel clears the
 * saved server address and exits with status 1. close hides the window, stops the timer, disposes
 * it and drops the instance, so the next getInstance builds a fresh window.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.utils.IconUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class LoadingWindow extends JWindow implements Runnable {

	private static final long serialVersionUID = -5587337058663080235L;

	private static LoadingWindow instance = null;

	public static LoadingWindow getInstance() {
		// Not synchronized; the first call also makes the window visible, since the constructor
		// shows it.
		if (instance == null) {
			instance = new LoadingWindow();
		}
		return instance;
	}

	@SuppressWarnings("serial")
	private int windowWidth = 234;
	private int windowHeight = 60;

	private JLabel iconLabel = null;

	@SuppressWarnings("serial")
	private LoadingWindow() {
		setSize(windowWidth, windowHeight);
		setAlwaysOnTop(true);

		final MigLayout l = new MigLayout("", "", "");
		setLayout(l);

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		setAutoRequestFocus(true);

		try {
			this.iconLabel = new JLabel(IconUtil.getInstance().getIcon("icons/loading0.png"));
			add(this.iconLabel, "wrap,gaptop 5,align center");

			{
				final JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(new JLabel("正在连接服务器", JLabel.CENTER), BorderLayout.CENTER);
				JLabel exit = new JLabel(" 取消", JLabel.LEFT);
				exit.setForeground(Color.BLUE);
				exit.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						ServerAddressWin.clearServerIp();
						System.exit(1);
					}
				});
				panel.add(exit, BorderLayout.EAST);

				add(panel, "wrap,gaptop 5,align center");
			}

			// Centers the window, e.g. a 1920-wide screen gives x = (1920 - 234) / 2 = 843.
			setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
			setVisible(true);
			setAutoRequestFocus(true);
			toFront();
			requestFocus();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Frame loading and timer setup run on a separate thread, after the window is already
		// visible.
		new Thread(this).start();
	}

	private int state = 0;
	private Timer timer = new Timer();
	private List<ImageIcon> loadingIcons = null;

	@Override
	public void run() {
		this.loadingIcons = new ArrayList<>();

		// Two frames, loading0 and loading1. After 300 ms the timer alternates the icon between them
		// every 300 ms, setting it on the event dispatch thread.
		for (int i = 0; i < 2; i++) {
			ImageIcon icon = IconUtil.getInstance().getIcon("icons/loading" + i + ".png");
			loadingIcons.add(icon);
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// state starts at 0, so the first tick shows loading1; loading0 was already set by
				// the constructor.
				state = (state + 1) % 2;
				final ImageIcon icon = loadingIcons.get(state);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						iconLabel.setIcon(icon);
					}
				});
			}
		}, 300, 300);
	}

	public void close() {
		setVisible(false);
		// Cancelling stops the timer thread, so no icon updates reach the disposed window.
		this.timer.cancel();
		dispose();
		instance = null;
	}
}
