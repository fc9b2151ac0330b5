package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.ClientRuns.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The CAC tools' windows used as a user uses them: components found by what they show, labels
 * clicked, the folder chooser answered, the message dialogs read.
 */
final class CacWindows {

	/** The showing window of this type, once there is one. */
	static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		return shown(type, 60);
	}

	/** The showing window of this type, waiting at most the given seconds for one. */
	static <T extends Window> T shown(Class<T> type, int seconds) throws InterruptedException {
		AtomicReference<T> found = new AtomicReference<>();
		await("a showing " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					found.set(type.cast(window));
				}
			}
			return found.get() != null;
		}, seconds);
		return found.get();
	}

	/** The components of the type in the container, in their order, that pass the test. */
	static <T extends Component> List<T> all(Container container, Class<T> type, Predicate<T> test) {
		List<T> list = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				list.add(type.cast(component));
			}
			if (component instanceof Container) {
				list.addAll(all((Container) component, type, test));
			}
		}
		return list;
	}

	static JLabel label(Container container, String text) {
		return all(container, JLabel.class, label -> text.equals(label.getText())).get(0);
	}

	static JButton button(Container container, String text) {
		return all(container, JButton.class, button -> text.equals(button.getText())).get(0);
	}

	/** Clicks the label (its mouse listener may open a modal dialog, so the click is not waited for). */
	static void click(JLabel label) {
		SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	/** Clicks the window's folder icon and picks the folder in the chooser that opens. */
	static void chooseFolder(Window window, File folder) throws Exception {
		// Waits for the icon label as the other steps wait for theirs: one CI run found none at once.
		await("the folder icon", () -> !all(window, JLabel.class, label -> label.getIcon() != null && label.isShowing()).isEmpty(), 60);
		click(all(window, JLabel.class, label -> label.getIcon() != null && label.isShowing()).get(0));
		JFileChooser chooser = all(shown(JDialog.class), JFileChooser.class, c -> true).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
	}

	/** The title and message of the message dialog that shows, which is then answered with OK. */
	static String[] answerMessage() throws Exception {
		JDialog dialog = shown(JDialog.class);
		JOptionPane pane = all(dialog, JOptionPane.class, p -> true).get(0);
		String[] shown = { dialog.getTitle(), String.valueOf(pane.getMessage()) };
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return shown;
	}

	/** Waits until a label of the window shows the text. */
	static void awaitLabel(Window window, String text) throws InterruptedException {
		await("\"" + text + "\"", () -> !all(window, JLabel.class, label -> text.equals(label.getText())).isEmpty(), 60);
	}
}
