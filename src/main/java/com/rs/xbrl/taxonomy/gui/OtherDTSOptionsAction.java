/*
 * Wraps the application's other DTS options dialog as a Swing action with a localised name and
 * tooltip.
 */
package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the dialog of the other DTS options (such as adding the 2006 reference schema to new
 * DTSs) of the application.
 */
public class OtherDTSOptionsAction extends AbstractAction {

	private static final long serialVersionUID = 5907367121934620961L;

	private final HasOtherDTSOptionsGUI options;

	public OtherDTSOptionsAction(HasOtherDTSOptionsGUI options) {
		super(Messages.getString("OtherDTSOptionsAction.text")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("OtherDTSOptionsAction.toolTipText")); //$NON-NLS-1$
		this.options = options;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is fetched from the options owner each time the action runs, so the owner
		// decides whether it is created again or reused. The options object must not be null by
		// then.
		options.getDlgOtherDTSOptions().setVisible(true);
	}
}
