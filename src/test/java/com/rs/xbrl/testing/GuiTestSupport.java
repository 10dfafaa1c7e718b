/*
 * Helpers that let a test thread find Swing components, wait for dialogs or conditions, and act on
 * the event thread. The waiting helpers poll from the test thread with short sleeps and a fixed
 * number of rounds, and fail with AssertionError when the rounds run out. Reads and writes of
 * components go through onEdt so they happen on the event thread. Both dialog waits call
 * waitForModalLoops before handing a dialog back, so it is never closed before the thread that
 * opened it has entered its modal wait.
 */
package com.rs.xbrl.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.SupportsXBRLReportEdition;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds the windows and components that a test drives. */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/**
	 * Walks the tree depth first and adds each match before descending into it, so results follow
	 * the child order and a matching container comes before its own matching children. The root
	 * itself is never tested. Runs on the calling thread.
	 */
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
		// 200 rounds of 50 ms give the ten seconds. Window.getWindows also lists hidden and
		// disposed windows, which isShowing filters out.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) {
					waitForModalLoops();
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog appeared");
	}

	/** Waits for the file dialog and answers it with the file, as a user choosing it does. */
	public static void chooseFile(File file) throws Exception {
		// Polls the same way as waitForDialog: 200 rounds of 50 ms.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) {
					waitForModalLoops();
					// the native (GTK) dialog is still being built when it first shows; closing it then can crash it
					Thread.sleep(300);
					FileDialog fd = (FileDialog) w;
					onEdt(() -> {
						// The directory gets a trailing separator and the file name is set apart.
						// Hiding the dialog ends its modal show, after which the code that opened
						// it reads the chosen directory and file.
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

	/**
	 * A modal dialog that a thread other than the event thread shows is visible before that thread
	 * waits for it to close; closing it in between leaves the thread waiting for good. Waits until
	 * every such thread waits.
	 */
	private static void waitForModalLoops() throws InterruptedException {
		// A thread counts while its stack holds Dialog.show and it is not yet WAITING inside
		// WaitDispatchSupport. The event thread is left out because it keeps dispatching rather
		// than blocking. Polls at most 100 rounds of 20 ms, about two seconds, then returns
		// without failing.
		for (int i = 0; i < 100 && Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> !e.getKey().getName().startsWith("AWT-EventQueue")
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("java.awt.Dialog") && f.getMethodName().equals("show"))
				&& !(e.getKey().getState() == Thread.State.WAITING
						&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport")))); i++)
			Thread.sleep(20);
	}

	/** Waits up to fifteen seconds until the condition, read on the event thread, holds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			// A one-slot array carries the result out of the lambda, which cannot assign a local.
			// invokeAndWait returns only after the write, so it is visible here. 300 rounds of 50
			// ms give the fifteen seconds.
			boolean[] ok = new boolean[1];
			onEdt(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met");
	}

	public static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run. invokeAndWait throws an Error when called from the event thread
		// itself, and wraps an exception from r in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	/** Shows the role of the report in the view mode, as the pane's combo and mode buttons do (on the event thread); the view. */
	public static SupportsXBRLReportEdition showView(InstanceDocumentPane pane, String role, int mode) {
		JComboBox<?> roles = (JComboBox<?>) pane.getViewComboBox();
		// Every item whose toString equals the role gets selected, so the last match wins. When
		// none matches, the selection stays as it was and the mode is still set.
		for (int i = 0; i < roles.getItemCount(); i++)
			if (role.equals(roles.getItemAt(i).toString()))
				roles.setSelectedIndex(i);
		pane.setViewMode(mode);
		// Read after setViewMode, so it returns the panel of the new mode.
		return pane.getViewModePanel();
	}
}
