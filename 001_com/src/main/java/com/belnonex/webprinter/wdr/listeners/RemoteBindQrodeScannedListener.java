/*
 * Handles the REMOTE_BIND_QRCODE_SCANNED command, whose bound flag picks the path. When bound, the
 * platform user is stored unless a stored user with the same platform code already has the same
 * openId. The login window is then hidden and the main window shown on the Swing thread, and
 * reconnect runs 3 s later on a new thread. When not bound, only the login window is refreshed.
 * Either way the reply carries this machine's hostname, OS name, OS user and client SN.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindQrodeScannedCommand;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class RemoteBindQrodeScannedListener extends AbstractWdrEventListener {
	private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	
	@Override
	public void onWdrEvent(WdrMessageEvent wdrEvent) {
		RemoteBindQrodeScannedCommand command = (RemoteBindQrodeScannedCommand) wdrEvent.getData();
		PlatformUser platformUser = command.getPlatformUser();
		boolean bound = command.isBound();
		
		if (bound) {
			PlatformUser dbUser = this.platformClientDataService.get(platformUser.getPlatformCode());
			// Example: the stored user for the code has openId X and the command carries X, so
			// nothing is saved; a missing stored user, or a stored openId Y, leads to a save.
			if ((dbUser == null) || (!platformUser.getOpenId().equals(dbUser.getOpenId()))) {
				this.platformClientDataService.save(platformUser);
			}
			
			// The 800 ms sleep happens on the event dispatch thread before the windows swap.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						Thread.sleep(800L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LoginWindow.getInstance().setVisible(false);
					MainWindow.getInstance().setVisible(true);
					MainWindow.toFront(MainWindow.getInstance());
				}
			});
		} else {
			LoginWindow window = LoginWindow.getCurrentInstance();
			if (window != null) {
				window.setExitOnClose(false);
				window.refreshState();
			}
		}
		
		// The reply is sent on both paths, and before the delayed reconnect starts.
		WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
		String hostname = OSUtil.getHostname();
		String osname = OSUtil.getOSName();
		ClientInfo ci = new ClientInfo();
		ci.setName(hostname);
		ci.setOs(osname);
		ci.setOsUser(OSUtil.getOSUserName());
		// The same identity SN that LoopConnectEndpoint puts on the endpoints it builds.
		ci.setSn(WebprinterIdentity.get().getSn());
		response.getBody().getData().put("clientInfo", ci);
		wdrEvent.reply(response, null);

		if (bound) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					wdrClientService.reconnect();
				}
			}.start();
		}
	}

	public boolean supports(WdrMessageEvent wdrEvent, String command) {
		return "REMOTE_BIND_QRCODE_SCANNED".equals(command);
	}

	public List<String> supportedCommands() {
		return Arrays.asList(new String[] { "REMOTE_BIND_QRCODE_SCANNED" });
	}
}
