/*
 * Part of the stand-in for the platform host (the host is not part of this product): its MessageBox
 * service, a small window that lists the messages handed to it, the newest last. It is available
 * whenever the program has a display.
 */
package stubs.platform;

import com.belnonex.webprinter.desktop.api.v1_0_0.MessageBox;

import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MessageWindow implements MessageBox {

	private final DefaultListModel<String> lines = new DefaultListModel<String>();

	private JFrame frame;

	@Override
	public boolean available() {
		return !GraphicsEnvironment.isHeadless();
	}

	@Override
	public void addMessage(Message message) {
		SwingUtilities.invokeLater(() -> {
			if (frame == null) {
				frame = new JFrame("Messages");
				frame.add(new JScrollPane(new JList<String>(lines)));
				frame.setSize(360, 160);
				frame.setAlwaysOnTop(true);
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
			lines.addElement(message.getLevel() + ": " + message.getContent());
			frame.setVisible(true);
		});
	}
}
