/*
 * Edits one fact's footnote in a non-modal dialog. OK hands the trimmed text to the registered
 * action through runOnClose and then disposes the window. The done flag is shared by all three
 * exits: OK, Cancel and the close box each set it, so once any of them has run, runOnClose does
 * nothing. Register the action with onEditionEnd and fill the text with setText before showing the
 * window.
 */
package com.rs.xbrl.instance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A small window where the footnote of a fact is written. OK ends the edit with the text written
 * (an empty text removes the footnote); Cancel or closing the window ends it without a change.
 * The action given to {@link #onEditionEnd} runs at most once.
 */
public class FootnoteWindow extends JDialog {

	private static final long serialVersionUID = -4193573040312373690L;

	/** What happens with the text when the edit ends. */
	public interface OnFootnoteWindowClose {

		void executeAction(String text);
	}

	private final JTextArea text = new JTextArea(5, 30);

	private OnFootnoteWindowClose onClose = null;

	private boolean done = false;

	public FootnoteWindow(Window owner) {
		super(owner, Messages.getString("FootnoteWindow.title"), ModalityType.MODELESS); //$NON-NLS-1$
		// The window is disposed on close; the windowClosing handler below marks the edit done
		// first, so a later runOnClose cannot fire the action.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JButton ok = new JButton(Messages.getString("FootnoteWindow.ok")); //$NON-NLS-1$
		ok.addActionListener(e -> {
			runOnClose();
			dispose();
		});
		JButton cancel = new JButton(Messages.getString("FootnoteWindow.cancel")); //$NON-NLS-1$
		cancel.addActionListener(e -> {
			// Setting done before disposing keeps a later runOnClose call from committing the
			// cancelled text.
			done = true;
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				done = true;
			}
		});
		setMinimumSize(new Dimension(260, 140));
		pack();
	}

	/** The text shown for editing. */
	public void setText(String t) {
		text.setText(t);
		// Puts the caret back at the start, so a long footnote opens at its beginning.
		text.setCaretPosition(0);
	}

	public String getText() {
		return text.getText();
	}

	/** The action run with the text when the edit ends with OK. */
	public void onEditionEnd(OnFootnoteWindowClose action) {
		this.onClose = action;
	}

	/** Ends the edit with the text written, as OK does; later calls do nothing. */
	public void runOnClose() {
		if (done)
			return;
		done = true;
		if (onClose != null)
			onClose.executeAction(text.getText().trim());
	}
}
