/*
 * Connects the label handling of its superclass to the application's dialogs. setLoadedDTS feeds a
 * DTS that is already loaded through the same resource and concept calls the superclass receives.
 * showConfigureDialog lets the user pick one of the label roles the superclass lists.
 * showNewLangsAddedMessage reports the languages the provider holds. The provider given at
 * construction is shared with the superclass and also gives the parent frame of every dialog; when
 * it is null the dialogs have no parent and no languages are listed.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * The labels provider of an application: the labels of the DTS indexed for search, in the
 * languages of the application, with the label role the user chose.
 */
public class LabelsProviderImpl extends LabelsProviderLucene implements LabelsProviderUI {

	/**
	 * May be null; every use checks it and falls back to a dialog without a parent frame.
	 */
	private final PaneDataProvider provider;

	public LabelsProviderImpl(PaneDataProvider provider) {
		super(provider);
		this.provider = provider;
	}

	/**
	 * Makes a DTS that was loaded before it came here the current one and indexes its resources
	 * and concepts, as the DTS events that GuiApplication.registerEvents hands on index a DTS while
	 * it loads; for a program that registers no such events.
	 */
	public void setLoadedDTS(DTSContainer dts) {
		// setDTS is called before the null check, so a null argument still reaches it.
		setDTS(dts);
		if (dts == null)
			return;
		// Resources go in first and concepts second, and each batch is bracketed by its own start
		// and end call.
		resourceStart();
		for (XBRLResource r : dts.getResources())
			addResource(r);
		resourceEnd();
		conceptStart();
		for (XMLElementDefinition d : dts.getConcepts())
			addConcept(d);
		conceptEnd();
	}

	/**
	 * Asks for the label role to show; returns 0 (OK) when the user chose one, the dialog's other
	 * answers otherwise.
	 */
	@Override
	public int showConfigureDialog() {
		// Every label role the superclass lists is wrapped. With no roles at all, an information
		// message is shown and CANCEL_OPTION (2) is returned without asking.
		List<XBRLRoleTypeWrapper> roles = new ArrayList<>();
		for (Iterator<XBRLRoleType> it = getLabelRoles(); it.hasNext();)
			roles.add(new XBRLRoleTypeWrapper(it.next(), provider));
		if (roles.isEmpty()) {
			JOptionPane.showMessageDialog(provider == null ? null : provider.getFrameForDialogs(),
					Messages.getString("LabelsProviderImpl.noRoles"), Messages.getString("LabelsProviderImpl.title"),
					JOptionPane.INFORMATION_MESSAGE);
			return JOptionPane.CANCEL_OPTION;
		}
		JComboBox<XBRLRoleTypeWrapper> cmb = new JComboBox<>(roles.toArray(new XBRLRoleTypeWrapper[0]));
		cmb.setRenderer(new RoleComboBoxCellRendererExtended());
		// On a non-editable combo box, setSelectedItem only picks an item equal to its argument.
		// If no wrapper equals the current role, the first role stays selected.
		if (getLabelRole() != null)
			cmb.setSelectedItem(new XBRLRoleTypeWrapper(getLabelRole(), provider));
		int ret = JOptionPane.showConfirmDialog(provider == null ? null : provider.getFrameForDialogs(),
				new Object[] { Messages.getString("LabelsProviderImpl.chooseRole"), cmb },
				Messages.getString("LabelsProviderImpl.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// The role changes only on OK. Cancel or closing the dialog (CLOSED_OPTION, -1) leaves it
		// unchanged, and that answer is still returned.
		if (ret == JOptionPane.OK_OPTION && cmb.getSelectedItem() != null)
			setLabelRole(((XBRLRoleTypeWrapper) cmb.getSelectedItem()).getRole());
		return ret;
	}

	/** Tells the user that labels in the languages just added are shown from now on. */
	@Override
	public void showNewLangsAddedMessage() {
		// Joins the languages with commas, so en and fr give "en, fr". Without a provider the
		// message gets an empty list.
		StringBuilder langs = new StringBuilder();
		if (provider != null) {
			for (Iterator<String> it = provider.getLangs(); it.hasNext();) {
				if (langs.length() > 0)
					langs.append(", ");
				langs.append(it.next());
			}
		}
		JOptionPane.showMessageDialog(provider == null ? null : provider.getFrameForDialogs(),
				String.format(Messages.getString("LabelsProviderImpl.newLangs"), langs),
				Messages.getString("LabelsProviderImpl.title"), JOptionPane.INFORMATION_MESSAGE);
	}
}
