/*
 * Wraps a read-only text pane whose content is written by an appender bound to it; the level kept
 * in that appender decides which messages get through. The panel passes level and transfer handler
 * calls on to the appender and the text pane, and clears the text on the event dispatch thread.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.Level;

/**
 * The panel where a program shows its processing log. Messages reach it through its log handler,
 * an appender added to the loggers of the processing; only messages of the chosen level and above
 * are shown, coloured by level.
 */
public class JLogPanel extends JPanel implements JLogPanelInterface {

	private static final long serialVersionUID = 1L;

	private final JTextPane textPane = new JTextPane();
	/**
	 * Created with the text pane, so every message it accepts lands there.
	 */
	private final FpLogHandler logHandler = new FpLogHandler(textPane);

	public JLogPanel() {
		super(new BorderLayout());
		textPane.setEditable(false);
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		// A log4j appender must be started before it accepts events.
		logHandler.start();
	}

	@Override
	public FpLogHandler getLogHandler() {
		return logHandler;
	}

	@Override
	public Level getLevel() {
		return logHandler.getLevel();
	}

	/** Shows the messages of this level and above from now on. */
	public void setLevel(Level level) {
		logHandler.setLevel(level);
	}

	@Override
	public void resetLog() {
		// The text pane is changed only on the event dispatch thread; from other threads the
		// clearing is queued and the caller does not wait for it.
		if (SwingUtilities.isEventDispatchThread()) {
			textPane.setText(""); //$NON-NLS-1$
		} else {
			SwingUtilities.invokeLater(() -> textPane.setText("")); //$NON-NLS-1$
		}
	}

	/** The transfer handler of the log text, which copies the selected text. */
	@Override
	public TransferHandler getTransferHandler() {
		return textPane.getTransferHandler();
	}

	/**
	 * Installs the handler on the log text, where drops on the log arrive. The panel keeps none:
	 * the handler is usually built around the text's own, which only accepts the text as target.
	 */
	@Override
	public void setTransferHandler(TransferHandler handler) {
		textPane.setTransferHandler(handler);
	}
}
