/*
 * Handles the REMOTE_BIND_CLIENT_AND_PUSER command. The user in the command is saved, and the
 * login window, if open, is kept from exiting the program on close and is refreshed. The switch to
 * the main window is queued on the Swing event thread. The success reply goes out before a
 * background thread calls reconnect three seconds later.
 */
package com.belnonex.webprinter.wdr.listeners;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.LoginWindow;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.wdr.api.AbstractWdrEventListener;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrMessageEvent;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.RemoteBindClientWithUserCommand;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class RemoteBindClientWithUserListener extends AbstractWdrEventListener {
    private PlatformClientDataService platformClientDataService = BeanContext.newInstance(PlatformClientDataService.class);
    private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

    @Override
    public void onWdrEvent(WdrMessageEvent wdrEvent) {
        // The cast relies on supports() having matched this command, so the event data is a
        // RemoteBindClientWithUserCommand.
        RemoteBindClientWithUserCommand command = (RemoteBindClientWithUserCommand) wdrEvent.getData();

        // save user
        platformClientDataService.save(command.getPlatformUser());

        // Declared final so the anonymous Runnable below can capture it; it may be null when no
        // login window exists.
        final LoginWindow window = LoginWindow.getCurrentInstance();
        if (window != null) {
            window.setExitOnClose(false);
            window.refreshState();
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                try {
                    // The 800 ms pause runs on the event dispatch thread itself, before the login
                    // window is hidden and the main window is brought to the front.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (window != null) {
                    window.setVisible(false);
                }
                MainWindow.getInstance().setVisible(true);
                MainWindow.toFront(MainWindow.getInstance());
            }

        });

        WdrMessage<ResponseCommand> response = WdrMessage.newResponse(wdrEvent.getMsgId());
        response.getBody().getData().put("success", true);
        wdrEvent.reply(response, null);

        // A plain thread, so the 3 s wait and the reconnect do not block the caller; the reply
        // above is therefore always sent first.
        new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                wdrClientService.reconnect();
            }

        }.start();

    }

    @Override
    public boolean supports(WdrMessageEvent wdrEvent, String command) {
        return "REMOTE_BIND_CLIENT_AND_PUSER".equals(command);
    }

    @Override
    public List<String> supportedCommands() {
        return Arrays.asList("REMOTE_BIND_CLIENT_AND_PUSER");
    }
}
