/*
 * Supplies the login tab for the "LOCAL" platform: a white form with a username row, a password
 * row and a login button. Each click sends a RequestLocalLoginCommand through WdrClientService and
 * handles the answer asynchronously in a WdrResponseCallback. A response carrying a "userInfo"
 * PlatformUser is saved through PlatformClientDataService, and then the current LoginWindow, if
 * one exists, is refreshed. On an error the stack trace is printed and an error dialog is shown,
 * with the form left unchanged.
 */
package com.belnonex.webprinter.ui.tabs;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.AbstractLoginTab;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestLocalLoginCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class LocalLoginTab extends AbstractLoginTab {

	@Override
	public String getTitle() {
		return "本地账号";
	}
	@Override
	public Icon getIcon() {
		return IconUtil.getInstance().getWorking1Icon();
	}
	
	/**
	 * Builds three rows, each a BorderLayout panel 400 wide and 16 tall. MigLayout's "wrap" puts
	 * each row on its own line, centred and 10 pixels below the previous one.
	 */
	@Override
	public JComponent _getFormBody() {
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);

		MigLayout layout = new MigLayout("","","");
		panel.setLayout(layout);

		panel.setBounds(0, 0, 280, 400);
		int width = this.getWidth();

		// Declared final so the button listener can capture these fields and read their contents
		// at click time, not at build time.
		final JTextField usernameText  = new JTextField();
		final JPasswordField passwordText   = new JPasswordField();

		JPanel col = new JPanel();
		col.setLayout(new BorderLayout());
		col.setBackground(Color.WHITE);
		col.setPreferredSize(new Dimension(width, 16));

		JLabel label = new JLabel("用户名/工号", SwingConstants.CENTER);
		label.setFont(new Font("", Font.BOLD, 16));
		label.setPreferredSize(new Dimension(width, 16));
		col.add(label, BorderLayout.CENTER);
		// The input keeps a fixed 200-pixel width at the row's east edge, and the centred label
		// takes the remaining width.
		usernameText.setPreferredSize(new Dimension(200, 16));
		col.add(usernameText, BorderLayout.EAST);

		panel.add(col,"wrap,gaptop 10,align center");
		usernameText.grabFocus();

		col = new JPanel();
		col.setLayout(new BorderLayout());
		col.setBackground(Color.WHITE);
		col.setPreferredSize(new Dimension(width, 16));

		label = new JLabel("登录密码", SwingConstants.CENTER);
		label.setFont(new Font("", Font.BOLD, 16));
		label.setPreferredSize(new Dimension(width, 16));
		col.add(label, BorderLayout.CENTER);
		passwordText.setPreferredSize(new Dimension(200, 16));
		col.add(passwordText, BorderLayout.EAST);

		panel.add(col,"wrap,gaptop 10,align center");
		
		col = new JPanel();
		col.setLayout(new BorderLayout());
		col.setBackground(Color.WHITE);
		col.setPreferredSize(new Dimension(width, 16));
		JButton button = new JButton("登录");
		// BorderLayout stretches a CENTER component to the row's bounds, so the button's size
		// comes from its 400x16 row rather than from this call.
		button.setSize(60, 16);
		
		// Every click builds a fresh command from the current field contents and looks up
		// WdrClientService from BeanContext again; the listener returns before any response
		// arrives.
		button.addActionListener(e->{
			RequestLocalLoginCommand command = new RequestLocalLoginCommand();
			command.setUsername(usernameText.getText());
			command.setPassword(new String(passwordText.getPassword()));
			WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
			WdrMessage<Command> request = WdrMessage.newRequest();
			request.setBody(command);
			wdrClientService.sendToEndpoint(request, new WdrResponseCallback() {
				@Override
				public void onSuccess(WdrMessage<ResponseCommand> respone) {
					// A missing "userInfo" entry gives null, so nothing happens and no message is
					// shown; a value of any other type throws ClassCastException here.
					PlatformUser userInfo = (PlatformUser)respone.getBody().getData().get("userInfo");
					if(userInfo != null) {
						//这里需要保存一下服务端返回的userInfo
						PlatformClientDataService service = BeanContext.newInstance(PlatformClientDataService.class);
						service.save(userInfo);
						
						
						LoginWindow loginWindow = LoginWindow.getCurrentInstance();
						// With no current LoginWindow the user is still saved, but no window state
						// changes.
						if(loginWindow != null) {
							loginWindow.setExitOnClose(false);
							loginWindow.refreshState();
						}
						
						
					}
					
				}
				@Override
				public void onError(Throwable reason) {
						// Failures are printed and reported to the user; the form is left as it was.
						reason.printStackTrace();						
						// invokeLater moves the dialog onto the Swing event thread, because the
						// callback may run on another thread; the panel is the dialog's parent.
						SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(panel, "登录失败", "登录", JOptionPane.ERROR_MESSAGE));
				}
			});
			
		});
		col.add(button, BorderLayout.CENTER);
		
		 panel.add(col,"wrap,gaptop 10,align center");
		 
		
		return panel;
		
	}

	/**
	 * Fixed value used as the preferred width of every row and label.
	 */
	private int getWidth() {
		return 400;
	}

	@Override
	public List<String> getSupportedPlatformCodes() {
		// Limits this tab to the "LOCAL" platform code.
		return Arrays.asList(new String[] {
			"LOCAL"
		});
	}

}
