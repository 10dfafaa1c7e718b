package com.rs.xbrl.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds the windows and components that a test drives. */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** Waits up to ten seconds for a visible dialog that matches. */
	public static JDialog waitForDialog(Predicate<JDialog> match) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog appeared");
	}

	/** Waits for the file dialog and answers it with the file, as a user choosing it does. */
	public static void chooseFile(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) {
					FileDialog fd = (FileDialog) w;
					onEdt(() -> {
						fd.setDirectory(file.getParent() + File.separator);
						fd.setFile(file.getName());
						fd.setVisible(false);
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file dialog appeared");
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
