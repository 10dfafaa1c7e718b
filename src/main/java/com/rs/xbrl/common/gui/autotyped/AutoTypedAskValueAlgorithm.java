/*
 * Asks the user in an input dialog for the value of a typed dimension and makes one member from
 * the trimmed answer.
 */
package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

/**
 * The default algorithm: asks the user for the value.
 */
public class AutoTypedAskValueAlgorithm extends AutoTypedAlgorithmBase {

	@Override
	public XMLFragmentMember[] getNewValues(InstancePaneDataProvider provider, QName dimension) {
		String value = JOptionPane.showInputDialog(provider.getFrameForDialogs(),
				String.format(Messages.getString("AutoTypedAskValueAlgorithm.question"), dimension.getLocalPart()), //$NON-NLS-1$
				Messages.getString("AutoTypedAskValueAlgorithm.title"), JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
		// Cancel gives null, and a blank answer is treated the same way, so no member is made.
		if (value == null || value.trim().isEmpty())
			return null;
		XMLFragmentMember m = makeMember(provider.getDTS(), dimension, value.trim());
		return m == null ? null : new XMLFragmentMember[] { m };
	}
}
