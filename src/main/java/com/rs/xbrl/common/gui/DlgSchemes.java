/*
 * Modal list of the schemes the provider offers, reloaded from the provider on every showing so it
 * follows later changes. A double-click on an entry, or OK with an entry chosen, sets the status
 * to OK and hides the dialog; OK with nothing chosen does nothing. The caller checks getStatus
 * before reading getScheme.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Chooses one of the identifier schemes known to the schemes provider.
 */
public class DlgSchemes extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Reset to cancel on every showing; only a double-click or OK with a selection sets OK.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final transient SchemesProvider schemesProvider;
	private final DefaultListModel<Scheme> model = new DefaultListModel<>();
	private final JList<Scheme> list = new JList<>(model);

	public DlgSchemes(Window owner, SchemesProvider schemesProvider) {
		super(owner, Messages.getString("DlgSchemes.title"), ModalityType.APPLICATION_MODAL);
		this.schemesProvider = schemesProvider;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The description comes before the scheme: a description "Company number" with scheme
		// value X shows "Company number - X". Without a description, only the scheme text is
		// shown.
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Scheme s = (Scheme) value;
				String text = String.valueOf(s.getScheme());
				if (s.getDescription() != null && !s.getDescription().isEmpty())
					text = s.getDescription() + " - " + text;
				return super.getListCellRendererComponent(l, text, index, isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The selection check means a double-click while nothing is selected does not
				// close the dialog.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					status = JOptionPane.OK_OPTION;
					setVisible(false);
				}
			}
		});
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(420, 220));
		sp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		DialogButtons.add(this, sp, e -> {
			if (list.getSelectedValue() == null)
				return;
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			status = JOptionPane.CANCEL_OPTION;
			// Clearing and refilling drops the previous selection, so getScheme is null until the
			// user picks again; a null iterator and null entries are skipped.
			model.clear();
			if (schemesProvider != null) {
				for (Iterator<Scheme> it = schemesProvider.getSchemes(); it != null && it.hasNext();) {
					Scheme s = it.next();
					if (s != null)
						model.addElement(s);
				}
			}
		}
		super.setVisible(b);
	}

	/** The scheme chosen, or null. */
	public Scheme getScheme() {
		// A selection can remain after a cancel, so callers check getStatus first.
		return list.getSelectedValue();
	}

	/** 0 (OK) when a scheme was chosen. */
	public int getStatus() {
		return status;
	}
}
