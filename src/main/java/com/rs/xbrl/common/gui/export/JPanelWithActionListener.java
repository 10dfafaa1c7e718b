/*
 * Hosts a single button that fills a table cell. As an editor, a click runs the action and then
 * has it write its value back. As a renderer there is no action, and the click does nothing.
 */
package com.rs.xbrl.common.gui.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A table cell holding one button, used as renderer and as editor of the options and periods
 * columns of the export dialog. In an editor the button runs the action and then lets it write
 * its value back; the action also keeps the value the cell is edited with.
 */
public class JPanelWithActionListener extends JPanel {

	private static final long serialVersionUID = 2919364963617998245L;

	/**
	 * The work done by the button of an editor cell, with the value of the cell being edited.
	 */
	public interface ActionListenerWithValue extends ActionListener {

		Object getEditorValue();

		void setEditorValue(Object value);

		/** Writes the value back to the table after the action ran. */
		void updateValue();
	}

	protected JButton btnOptions;
	/** The foreground the panel was created with. */
	protected Color defaultForeground;
	/**
	 * Null for a renderer; every use below checks for it.
	 */
	private ActionListenerWithValue action;

	/**
	 * @param action the editor's action, or null for a renderer
	 */
	public JPanelWithActionListener(String text, ActionListenerWithValue action) {
		super(new BorderLayout());
		this.action = action;
		defaultForeground = getForeground();
		btnOptions = new JButton(text);
		// A margin of 0 above and below and 2 pixels left and right keeps the button close to the
		// cell's size.
		btnOptions.setMargin(new Insets(0, 2, 0, 2));
		// Not focusable, so a click does not take keyboard focus away from the table.
		btnOptions.setFocusable(false);
		btnOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (JPanelWithActionListener.this.action != null) {
					JPanelWithActionListener.this.action.actionPerformed(e);
					// Runs only after actionPerformed, so the value written back is the one the
					// action has just set.
					JPanelWithActionListener.this.action.updateValue();
				}
			}
		});
		add(btnOptions, BorderLayout.CENTER);
	}

	/** The value of the cell, as kept by the action; null without an action. */
	public Object getEditorValue() {
		return action == null ? null : action.getEditorValue();
	}

	public void setEditorValue(Object value) {
		// On a renderer the value is dropped, since there is no action to hold it.
		if (action != null)
			action.setEditorValue(value);
	}
}
