/*
 * An entity dimension panel whose domain button opens the application's company dialog to add an
 * entity. The button's icon follows the mouse. A confirmed dialog produces an IdentifierMember for
 * the typed identifier and scheme, and that member is fired as a FORM_UPDATE_REQUIRED property
 * change for the listening view to handle.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.IdentifierMember;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

/**
 * The panel of the entity dimension: besides choosing an entity of the report, the user can add a
 * new entity (asked with the entity dialog of the application); the new member is announced with
 * {@link DimensionPanel#FORM_UPDATE_REQUIRED}.
 */
public class DimensionPanelIdentifier extends DimensionPanel {

	private static final long serialVersionUID = 1L;

	private final transient InstanceDocumentPane pane;

	public DimensionPanelIdentifier(Dimension<?> dimension, JTable table, InstanceDocumentPane pane,
			TablePanel parent) {
		super(dimension, table, parent);
		this.pane = pane;
	}

	@Override
	protected boolean hasDomain() {
		// Always true for this panel, whatever its dimension.
		return true;
	}

	@Override
	protected String domainToolTip() {
		return Messages.getString("DimensionPanelIdentifier.AddNewEntity");
	}

	@Override
	protected MouseListener domainActionListener() {
		return new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// The roll-over icon appears only while the button is enabled; leaving the button
				// restores the normal icon in every case.
				if (getBtnDomain().isEnabled())
					getBtnDomain().setIcon(DimensionPanel.getPlusRollOverIcon());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				getBtnDomain().setIcon(DimensionPanel.getPlusNormalIcon());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left click on an enabled button acts, and nothing happens when the panel
				// has no pane to get the dialog from.
				if (!getBtnDomain().isEnabled() || e.getButton() != MouseEvent.BUTTON1 || pane == null)
					return;
				DlgEditCompany dlg = pane.getInstancePaneDataProvider().getDlgEditCompany();
				// The dialog comes from the data provider and may already hold earlier input, so
				// the identifier is emptied first. The scheme is set only when a default scheme
				// exists; otherwise it keeps whatever the dialog held.
				dlg.setIdentifier("");
				if (pane.getInstancePaneDataProvider().getSchemesProvider() != null
						&& pane.getInstancePaneDataProvider().getSchemesProvider().getDefaultScheme() != null)
					dlg.setScheme(String.valueOf(
							pane.getInstancePaneDataProvider().getSchemesProvider().getDefaultScheme().getScheme()));
				dlg.setVisible(true);
				// Only status 0 builds the new member; any other status leaves everything
				// unchanged.
				if (dlg.getStatus() == 0) {
					CompanyKey company = new CompanyKey(dlg.getIdentifier(), dlg.getScheme());
					// The old value is null and the new value is a fresh member, so the two always
					// differ and the event is always delivered.
					firePropertyChange(FORM_UPDATE_REQUIRED, null, new IdentifierMember(company, getDimension(true)));
				}
			}
		};
	}
}
