/*
 * Each run of the action loads the owner's current proxy properties into the shared settings
 * dialog and shows it.
 */
package com.elbeno.xbrl.uitools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that opens the proxy settings dialog of the program, filled with the current
 * settings.
 */
public class ProxySettingsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept out of the action's serialized form.
	 */
	private final transient HasProxyGUI owner;

	public ProxySettingsAction(HasProxyGUI owner) {
		super(Messages.getString("ProxySettingsAction.text")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("ProxySettingsAction.toolTipText")); //$NON-NLS-1$
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DlgProxySettings dlg = owner.getDlgProxySettings();
		// Filled again each time, so values edited and then cancelled earlier are not shown.
		dlg.setProxyProperties(owner.getProxyConfigurationManager().getProxyProperties());
		dlg.setVisible(true);
	}
}
