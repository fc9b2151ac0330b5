/*
 * Base for a login tab that swaps the content of one container between a lazily built login form
 * and a panel showing the bound user. attachTo must run before any refresh, because it creates the
 * container that refreshState clears and refills. refreshState picks the first user whose platform
 * code is among the tab's supported codes. With no match it shows the form; with a match it shows
 * the state panel with the user's name. The state panel's unbind button deletes stored client data
 * for every supported code and refreshes with null, and any null or empty user list triggers a
 * delayed reconnect.
 */
package com.belnonex.webprinter.ui.layout;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractLoginTab implements ILoginTab {

	/**
	 * Built once on first request and then reused; the synchronized getter keeps two callers from
	 * building two forms.
	 */
	private JComponent loginBody = null;

	private JComponent stateBody = null;
	private JLabel nameLabel;
	private JPanel container;

	public abstract JComponent _getFormBody();

	@Override
	public synchronized JComponent getFormBody() {
		if (loginBody == null) {
			loginBody = _getFormBody();
		}
		return loginBody;
	}

	@Override
	public synchronized JComponent getStateBody() {
		if (stateBody == null) {
			stateBody = _getStateBody();
		}
		return stateBody;
	}

	@SuppressWarnings("serial")
	public JComponent _getStateBody() {

		final JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);

		final MigLayout l = new MigLayout("", "", "");
		panel.setLayout(l);
		panel.setBounds(0, 0, 280, 400);

		final int width = 300;

		{
			final JPanel col = new JPanel();
			col.setLayout(new BorderLayout());
			col.setBackground(Color.WHITE);
			col.setPreferredSize(new Dimension(width, 16));

			final JLabel label = new JLabel("已绑定用户", JLabel.CENTER);
			label.setFont(new Font("", Font.BOLD, 16));
			label.setPreferredSize(new Dimension(width, 16));
			col.add(label, BorderLayout.CENTER);

			final JLabel nameLabel = new JLabel();
			nameLabel.setPreferredSize(new Dimension(200, 16));
			col.add(nameLabel, BorderLayout.EAST);
			panel.add(col, "wrap,gaptop 10,align center");

			// Until the state body has been built this field stays null, which is why refreshState
			// checks it before setting text.
			this.nameLabel = nameLabel;

		}

		{
			final JPanel col = new JPanel();
			col.setLayout(new BorderLayout());
			col.setBackground(Color.WHITE);
			col.setPreferredSize(new Dimension(width, 16));

			final JButton button = new JButton("解绑");
			button.setSize(60, 16);
			button.setBackground(Color.GRAY);

			col.add(button, BorderLayout.CENTER);
			panel.add(col, "wrap,gaptop 10,align center");
			
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					SwingUtilities.invokeLater(new Runnable(){

						@Override
						public void run() {
							// Runs later on the event dispatch thread; only a YES answer unbinds,
							// and closing the dialog counts as no.
							int choose=JOptionPane.showConfirmDialog(panel, "是否解绑当前用户?", "解绑用户确认", JOptionPane.YES_NO_OPTION);
							if(choose==JOptionPane.YES_OPTION) {
								PlatformClientDataService platformClientDataService = BeanContext
										.newInstance(PlatformClientDataService.class);
								// Deletes the stored data for each code this tab supports, not
								// just the code of the user shown.
								for (String platformCode : getSupportedPlatformCodes()) {
									platformClientDataService.delete(platformCode);
								}
								
								// Passing null shows the login form again and, through the null
								// check below, also schedules a reconnect.
								refreshState(null);
							}
							
						}
					});
					
				}
			});
		}

		return panel;
	}

	@Override
	public final void refreshState(List<PlatformUser> users) {
		refreshState(users, getSupportedPlatformCodes());

		// One-second pause on a new thread, then reconnect; an interrupted sleep is only printed
		// and the reconnect still runs.
		if (users == null || users.isEmpty()) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
					wdrClientService.reconnect();
				};
			}.start();
		}
	}

	public void refreshState(List<PlatformUser> users, final List<String> platformCodes) {
		final PlatformUser user = getUser(users, platformCodes);
		// Runs on the caller's thread before the queued rebuild; a NullPointerException results if
		// attachTo has not created the container.
		container.removeAll();

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				container.setLayout(new BorderLayout());

				if (user == null) {

					final JComponent formBody = getFormBody();
					container.add(BorderLayout.CENTER, formBody);
					formBody.repaint();
				} else {
					// The state body is built first: it makes the name label.
					container.add(BorderLayout.CENTER, getStateBody());
					if (nameLabel != null) {
						nameLabel.setText(user.getName());
						nameLabel.setVisible(true);
						
						System.out.println(nameLabel.getText());
					}
				}

				container.repaint();
			}
		});

	}

	/**
	 * Returns the first match in list order: users [A on LOCAL, B on LDAP] with codes [LDAP] gives
	 * B; null, empty or no match gives null.
	 */
	private PlatformUser getUser(List<PlatformUser> users, List<String> platformCodes) {
		if (users != null && !users.isEmpty()) {
			for (PlatformUser user : users) {
				if (platformCodes.contains(user.getPlatformCode()))
					return user;

			}
		}
		return null;
	}

	@Override
	public void attachTo(JTabbedPane tabbar) {
		container = new JPanel();
		container.setLayout(new BorderLayout());

		// Title and icon come from the subclass; the container starts empty until refreshState
		// fills it.
		tabbar.addTab(getTitle(), getIcon(), container);
	}

}
