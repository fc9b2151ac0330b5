/*
 * A borderless window that shows a base64-encoded image centred on the screen under a wait cursor,
 * and disposes itself later on the Swing event thread.
 */
package com.belnonex.webprinter.run;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Base64;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {

	private static final long serialVersionUID = 2877497987358917193L;
	private String base64;
	
	public SplashScreen(String splashbase64) {
		this.base64 = splashbase64;
	}

    public void showup() {
        Container container   = getContentPane();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
        	// If decoding or image handling throws, the catch below only prints the error and the
        	// window is never shown.
        	byte[] bytes = Base64.getDecoder().decode(this.base64);
            container.add(new JLabel(new ImageIcon(bytes)), BorderLayout.CENTER);
            
            Dimension screen = getToolkit().getScreenSize();
            pack();
            // Centres the packed window, so a 1920-wide screen and a 400-wide image give x = 760.
            setLocation((screen.width - getSize().width) / 2,
                        (screen.height - getSize().height) / 2);
            setVisible(true);
            setAutoRequestFocus(true);
            toFront();
            requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void hidein() {
    	// dispose is queued on the event dispatch thread instead of running on the caller's
    	// thread.
    	EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				dispose();
			}
    	});
    }
}
