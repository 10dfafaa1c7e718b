/*
 * Prints a throwable to standard error and, when a display exists, shows it in a modal dialog with
 * its message and full stack trace; every showMessage overload ends in the private show. The
 * dialog is built and run on the event dispatch thread, and a caller on another thread waits until
 * the user closes it. Two placement helpers compute positions from an owner or, lacking one, from
 * the screen's usable area.
 */
package com.elbeno.xbrl.gui.basic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows an exception to the user: its message, and its stack trace in a scrollable area. Also
 * places dialogs relative to the window they belong to.
 */
public class ExceptionDialog {

	private ExceptionDialog() {
	}

	public static void showMessage(Throwable e) {
		showMessage(e, null);
	}

	public static void showMessage(Throwable e, Point location) {
		showMessage(e, location, JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessage(Throwable e, Point location, int messageType) {
		// There is no parent, so without a location the dialog is centred on the screen.
		show(null, e, "Error", messageType, location);
	}

	public static void showMessage(Component parent, Throwable e, String title, int messageType) {
		show(parent, e, title, messageType, null);
	}

	private static void show(final Component parent, final Throwable e, final String title, final int messageType, final Point location) {
		e.printStackTrace();
		// Without a display no Swing component can be shown, so only the printed trace remains.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		Runnable r = () -> {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			JTextArea details = new JTextArea(trace.toString(), 12, 60);
			details.setEditable(false);
			details.setCaretPosition(0);
			// A throwable without a message is shown by its class name instead of an empty line.
			String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
			JOptionPane pane = new JOptionPane(new Object[] { message, new JScrollPane(details) }, messageType);
			javax.swing.JDialog dialog = pane.createDialog(parent, title);
			if (location != null) {
				dialog.setLocation(location);
			}
			dialog.setVisible(true);
			dialog.dispose();
		};
		// invokeAndWait cannot be called from the event dispatch thread itself, so there the
		// dialog runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Where a dialog opened over the given component goes: a little inside its top-left corner, or
	 * near the centre of the screen when there is no visible owner.
	 */
	public static Point relativePosition(Component parent) {
		if (parent != null && parent.isShowing()) {
			Point p = parent.getLocationOnScreen();
			// For example, a parent at (100, 200) gives (150, 250).
			return new Point(p.x + 50, p.y + 50);
		}
		if (GraphicsEnvironment.isHeadless()) {
			return new Point(0, 0);
		}
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// A usable area of 1920 by 1040 at the origin gives (480, 260).
		return new Point(screen.x + screen.width / 4, screen.y + screen.height / 4);
	}

	/** Centres the window over its owner. */
	public static void centerWithin(Window window, Window owner) {
		Rectangle r = owner != null && owner.isShowing() ? owner.getBounds()
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension d = window.getSize();
		// An owner at (100, 100) sized 800 by 600 and a 400 by 300 window give (300, 250); a
		// window larger than its owner gets a smaller x or y than the owner's.
		window.setLocation(r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 2);
	}
}
