/*
 * Each time it fires, the action loads the licence through the platform's verifier. It formats the
 * Name and Company features, the production or evaluation kind and the days left into an
 * information message. A LicenseVerificationException from any of these calls opens
 * LicenseErrorDialog with the exception and the check instead. Other exceptions are not caught
 * here.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.Platform;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.lic.LicenseVerifier;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows the licence installed: who it is for, whether it is a production licence and how many
 * days are left. When no licence can be read, the licence error dialog tells why and, with a
 * check given, lets the user try again.
 */
public class LicenseAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient because actions are serializable; after deserialization, owner and check would be
	 * null.
	 */
	private final transient Frame owner;
	private final transient LicenseErrorDialog.LicenseCheck check;

	public LicenseAction(Frame owner, LicenseErrorDialog.LicenseCheck check) {
		super(Messages.getString("LicenseAction.text"));
		putValue(SHORT_DESCRIPTION, Messages.getString("LicenseAction.toolTipText"));
		this.owner = owner;
		this.check = check;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			LicenseVerifier verifier = Platform.getVerifier();
			verifier.loadLicense();
			String text = String.format(Messages.getString("LicenseAction.info"), verifier.getFeature("Name"),
					verifier.getFeature("Company"),
					verifier.isProductionLicense() ? Messages.getString("LicenseAction.production")
							: Messages.getString("LicenseAction.evaluation"),
					verifier.daysLeft());
			JOptionPane.showMessageDialog(owner, text, Messages.getString("LicenseAction.title"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (LicenseVerificationException ex) {
			new LicenseErrorDialog(owner, ex, check).setVisible(true);
		}
	}
}
