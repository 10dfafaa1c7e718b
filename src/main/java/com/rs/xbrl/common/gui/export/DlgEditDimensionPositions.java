/*
 * Builds a modal dialog where the dimensions of one role are laid out on three axis panels: X as
 * the scroll pane's column header, Y as its row header, and Z above it. setEditingRole stores a
 * clone of the role and calls update, which rebuilds one PanelDimension per
 * DimensionAndMemberPair. Each PanelDimension is registered as a drag source that this dialog
 * starts as a move through the panel's transfer handler. Firing ShowDropTargets turns every axis
 * panel orange or back to the look-and-feel background. The caller reads getStatus and
 * getEditingRole after the modal dialog closes.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.uitools.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All child components are built by lazy getters that create a component on first call and return
 * the same instance afterwards. Listeners added inside those getters are therefore registered
 * exactly once.
 */
public class DlgEditDimensionPositions extends JDialog implements DragGestureListener {
	private static final Logger log = LogManager.getLogger(DlgEditDimensionPositions.class);

	/**
	 * Result codes returned by getStatus; OK is set only by the OK button, and any other way of
	 * closing leaves CANCEL.
	 */
	public static final int OK = 0;
	public static final int CANCEL = -1;

	/**
	 * Starts as CANCEL so that closing the window without pressing a button reports a cancel.
	 */
	private int status = CANCEL;

	/**
	 * Property name fired by setShowDropTargets; the X, Y and Z panel getters each register a
	 * listener for it on this dialog.
	 */
	public static final String ShowDropTargetsProperty = "ShowDropTargets";

	private static final long serialVersionUID = 4623721128251501636L;

	private JTextPane txtInstructions;
	private JScrollPane scrollPane;
	private JPanelAxis pnlX;
	private JPanelAxis pnlY;
	private JPanel pnlCenter;
	private JPanel pnlColumnHeaderWrapper;
	private JPanel pnlRowHeaderWrapper;
	private JPanelAxis pnlZ;
	private JLabel lblXAxis;
	private JLabel lblYAxis;
	private JLabel lblZAxis;
	private PanelDataBigCell panelDataBigCell;
	private JPanel pnlBottom;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel pnlCommonFiltersWrapper;

	/**
	 * Working copy of the role being edited, filled by setEditingRole and read by update and
	 * getEditingRole; it stays null until setEditingRole succeeds.
	 */
	private RoleRepresentationParameters editingRoleInternal = null;
	private JPanel panelTopLabelAndRole;
	private JLabel lblRole;
	private JLabel lblTable;
	private JTextField txtRole;
	private JTextField txtTable;

	/**
	 * Create the dialog.
	 */
	public DlgEditDimensionPositions(JDialog parent) {
		// The second argument makes the dialog modal, so the caller blocks until OK or Cancel
		// disposes it.
		super(parent, true);
		initialize(parent);
	}

	private void initialize(JDialog parent) {
		// The title is the parent's title, then ": ", then the localized dialog title.
		setTitle(parent.getTitle() + ": " + Messages.getString("DlgEditDimensionPositions.this.title")); //$NON-NLS-1$ //$NON-NLS-2$
		// Places the 900 by 512 dialog at a position derived from the parent window.
		UIUtils.setDlgBounds(this, ExceptionDialog.relativePosition(parent), 900, 512);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(getCenterPanel(), BorderLayout.CENTER);
		getContentPane().add(getPnlBottom(), BorderLayout.SOUTH);
		getContentPane().add(getPanelTopLabelAndRole(), BorderLayout.NORTH);
	}

	public int getStatus() {
		return status;
	}

	private JPanel getCenterPanel() {
		if (pnlCenter == null) {
			pnlCenter = new JPanel();
			pnlCenter.setLayout(new BorderLayout(0, 0));
			pnlCenter.add(getScrollPane(), BorderLayout.CENTER);
			pnlCenter.add(getPnlCommonFiltersWrapper(), BorderLayout.NORTH);
		}
		return pnlCenter;
	}

	private JTextPane getTxtInstructions() {
		if (txtInstructions == null) {
			txtInstructions = new JTextPane();
			txtInstructions.setEditable(false);
			// Being non-opaque with a fully transparent background lets the instruction text blend
			// into the panel behind it, so it reads as a label.
			txtInstructions.setOpaque(false);
			txtInstructions.setBackground(new Color(0, 0, 0, 0));
			txtInstructions.setText(Messages.getString("DlgEditDimensionPositions.lblNewLabel.text")); //$NON-NLS-1$
		}
		return txtInstructions;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// The X panel rides in the column header and the Y panel in the row header, so both
			// stay aligned with the data view when it scrolls.
			scrollPane.setColumnHeaderView(getPnlColumnHeaderWrapper());
			scrollPane.setRowHeaderView(getPnlRowHeaderWrapper());
			scrollPane.setViewportView(getPanelDataBigCell());
		}
		return scrollPane;
	}

	private JPanel getPnlX() {
		if (pnlX == null) {
			pnlX = new JPanelAxis(1, 2);
			// The cast assumes JPanelAxis starts with a FlowLayout; zero gaps and left alignment
			// pack the dimension panels edge to edge from the left.
			FlowLayout flowLayout = (FlowLayout) pnlX.getLayout();
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			pnlX.setBorder(new LineBorder(new Color(0, 0, 0), 0));
			pnlX.setMinimumSize(new Dimension(10, 20));
			pnlX.setBackground(UIManager.getColor("background")); //$NON-NLS-1$
			pnlX.setTransferHandler(new DragAndDropDimensionsTransferHandler(this, null));
			// Every PanelDimension placed here, including ones moved in by drag and drop, gets
			// setPanelLeft; components of other types are left alone.
			pnlX.addContainerListener(new ContainerListener() {

				@Override
				public void componentAdded(ContainerEvent e) {
					Component child = e.getChild();
					if (child instanceof PanelDimension)
						((PanelDimension) child).setPanelLeft();
				}

				@Override
				public void componentRemoved(ContainerEvent e) {
				}
			});
			// Registered once, inside the lazy-init block, so repeated getPnlX calls do not stack
			// up duplicate listeners.
			this.addPropertyChangeListener(ShowDropTargetsProperty, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pce) {
					// The new value is read through toString, so both a Boolean and the strings
					// "true" or "false" switch the highlight; any other value counts as false.
					if (Boolean.parseBoolean(pce.getNewValue().toString()))
						pnlX.setBackground(Color.ORANGE);
					else
						pnlX.setBackground(UIManager.getColor("background"));
				}
			});
		}
		return pnlX;
	}

	private JPanel getPnlColumnHeaderWrapper() {
		if (pnlColumnHeaderWrapper == null) {
			pnlColumnHeaderWrapper = new JPanel();
			GridBagLayout gbl_pnlColumnHeaderWrapper = new GridBagLayout();
			// Weights {0, 1} keep the axis label at its natural width and give all extra
			// horizontal space to the X panel.
			gbl_pnlColumnHeaderWrapper.columnWeights = new double[] { 0.0, 1.0 };
			gbl_pnlColumnHeaderWrapper.rowWeights = new double[] { 0.0 };
			pnlColumnHeaderWrapper.setLayout(gbl_pnlColumnHeaderWrapper);
			GridBagConstraints gbc_lblXAxis = new GridBagConstraints();
			gbc_lblXAxis.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblXAxis.insets = new Insets(0, 0, 0, 5);
			gbc_lblXAxis.gridx = 0;
			gbc_lblXAxis.gridy = 0;
			pnlColumnHeaderWrapper.add(getXAxisLabel(), gbc_lblXAxis);
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 0;
			pnlColumnHeaderWrapper.add(getPnlX(), gbc_scrollPane);
		}
		return pnlColumnHeaderWrapper;
	}

	private JLabel getXAxisLabel() {
		if (lblXAxis == null) {
			lblXAxis = new JLabel();
			lblXAxis.setText(Messages.getString("DlgEditDimensionPositions.lblXAxis.text")); //$NON-NLS-1$
		}
		return lblXAxis;
	}

	private JLabel getYAxisLabel() {
		if (lblYAxis == null) {
			lblYAxis = new JLabel();
			lblYAxis.setText(Messages.getString("DlgEditDimensionPositions.lblYAxis.text")); //$NON-NLS-1$
		}
		return lblYAxis;
	}

	private JPanel getPnlY() {
		if (pnlY == null) {
			pnlY = new JPanelAxis(1, 3);
			pnlY.setPreferredSize(new Dimension(250, 10));
			pnlY.setBorder(new LineBorder(new Color(0, 0, 0), 0));
			pnlY.setMinimumSize(new Dimension(250, 10));
			pnlY.setBackground(UIManager.getColor("background")); //$NON-NLS-1$
			// Replaces the default layout with a vertical BoxLayout, so Y dimensions stack top to
			// bottom in the row header; the 250 pixel minimum and preferred widths fix that
			// header's width.
			pnlY.setLayout(new BoxLayout(pnlY, BoxLayout.Y_AXIS));
			pnlY.setTransferHandler(new DragAndDropDimensionsTransferHandler(this, null));
			// Children added here get setPanelTop rather than setPanelLeft, which distinguishes
			// row dimensions from the X and Z panels.
			pnlY.addContainerListener(new ContainerListener() {

				@Override
				public void componentAdded(ContainerEvent e) {
					Component child = e.getChild();
					if (child instanceof PanelDimension)
						((PanelDimension) child).setPanelTop();
				}

				@Override
				public void componentRemoved(ContainerEvent e) {
				}
			});
			this.addPropertyChangeListener(ShowDropTargetsProperty, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pce) {
					if (Boolean.parseBoolean(pce.getNewValue().toString()))
						pnlY.setBackground(Color.ORANGE);
					else
						pnlY.setBackground(UIManager.getColor("background"));
				}
			});
		}
		return pnlY;
	}

	private JPanel getPnlRowHeaderWrapper() {
		if (pnlRowHeaderWrapper == null) {
			pnlRowHeaderWrapper = new JPanel();
			GridBagLayout gbl_pnlRowHeaderWrapper = new GridBagLayout();
			gbl_pnlRowHeaderWrapper.columnWeights = new double[] { 0.0 };
			// The label row has weight 0 and the Y panel row weight 1, so the Y panel takes all
			// leftover height below the label.
			gbl_pnlRowHeaderWrapper.rowWeights = new double[] { 0.0, 1.0 };
			pnlRowHeaderWrapper.setLayout(gbl_pnlRowHeaderWrapper);
			GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
			gbc_scrollPane_1.anchor = GridBagConstraints.NORTHWEST;
			gbc_scrollPane_1.insets = new Insets(0, 5, 5, 0);
			gbc_scrollPane_1.gridx = 0;
			gbc_scrollPane_1.gridy = 0;
			pnlRowHeaderWrapper.add(getYAxisLabel(), gbc_scrollPane_1);
			GridBagConstraints gbc_scrollPane_2 = new GridBagConstraints();
			gbc_scrollPane_2.insets = new Insets(0, 5, 0, 0);
			gbc_scrollPane_2.fill = GridBagConstraints.BOTH;
			gbc_scrollPane_2.gridx = 0;
			gbc_scrollPane_2.gridy = 1;
			pnlRowHeaderWrapper.add(getPnlY(), gbc_scrollPane_2);
		}
		return pnlRowHeaderWrapper;
	}

	private PanelDataBigCell getPanelDataBigCell() {
		if (panelDataBigCell == null) {
			// The data view placed in the scroll pane's viewport; the axis panels scroll with it.
			panelDataBigCell = new PanelDataBigCell();
		}
		return panelDataBigCell;
	}

	private JPanel getPnlBottom() {
		if (pnlBottom == null) {
			pnlBottom = new JPanel();
			FlowLayout fl_pnlBottom = (FlowLayout) pnlBottom.getLayout();
			fl_pnlBottom.setVgap(0);
			fl_pnlBottom.setAlignment(FlowLayout.RIGHT);
			pnlBottom.add(getBtnOk());
			pnlBottom.add(getBtnCancel());
		}
		return pnlBottom;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text")); //$NON-NLS-1$
			btnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Records OK before dispose so that getStatus reports it once the modal call
					// returns to the caller.
					status = OK;
					dispose();
				}
			});
			// Copies Cancel's preferred size so both buttons are the same size; calling
			// getBtnCancel here creates Cancel first if it is not built yet.
			btnOk.setPreferredSize(getBtnCancel().getPreferredSize());
		}
		return btnOk;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text_1")); //$NON-NLS-1$
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Setting CANCEL again matters if the dialog is reused after an earlier OK.
					status = CANCEL;
					dispose();
				}
			});
		}
		return btnCancel;
	}

	private JPanel getPnlCommonFiltersWrapper() {
		if (pnlCommonFiltersWrapper == null) {
			pnlCommonFiltersWrapper = new JPanel();
			GridBagLayout gbl_pnlCommonFiltersWrapper = new GridBagLayout();
			// As in the column header, the Z label keeps its width and the Z panel takes the rest
			// of the row.
			gbl_pnlCommonFiltersWrapper.columnWeights = new double[] { 0.0, 1.0 };
			gbl_pnlCommonFiltersWrapper.rowWeights = new double[] { 0.0 };
			pnlCommonFiltersWrapper.setLayout(gbl_pnlCommonFiltersWrapper);
			GridBagConstraints gbc_lblZAxis = new GridBagConstraints();
			gbc_lblZAxis.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblZAxis.insets = new Insets(0, 5, 0, 5);
			gbc_lblZAxis.gridx = 0;
			gbc_lblZAxis.gridy = 0;
			pnlCommonFiltersWrapper.add(getLblZAxis(), gbc_lblZAxis);
			GridBagConstraints gbc_scrollPane_3 = new GridBagConstraints();
			gbc_scrollPane_3.insets = new Insets(0, 0, 0, 3);
			gbc_scrollPane_3.fill = GridBagConstraints.BOTH;
			gbc_scrollPane_3.gridx = 1;
			gbc_scrollPane_3.gridy = 0;
			pnlCommonFiltersWrapper.add(getPnlZ(), gbc_scrollPane_3);
		}
		return pnlCommonFiltersWrapper;
	}

	private JLabel getLblZAxis() {
		if (lblZAxis == null) {
			lblZAxis = new JLabel(Messages.getString("DlgEditDimensionPositions.lblZAxis_1.text")); //$NON-NLS-1$
		}
		return lblZAxis;
	}

	private JPanel getPnlZ() {
		if (pnlZ == null) {
			// Holds dimensions shared by the whole table; it uses the same left-aligned FlowLayout
			// setup and setPanelLeft handling as the X panel.
			pnlZ = new JPanelAxis(0, 1);
			FlowLayout flowLayout = (FlowLayout) pnlZ.getLayout();
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			pnlZ.setBorder(new LineBorder(new Color(0, 0, 0), 0));
			pnlZ.setBackground(UIManager.getColor("background")); //$NON-NLS-1$
			pnlZ.setTransferHandler(new DragAndDropDimensionsTransferHandler(this, null));
			pnlZ.addContainerListener(new ContainerListener() {

				@Override
				public void componentAdded(ContainerEvent e) {
					Component child = e.getChild();
					if (child instanceof PanelDimension)
						((PanelDimension) child).setPanelLeft();
				}

				@Override
				public void componentRemoved(ContainerEvent e) {
				}
			});
			this.addPropertyChangeListener(ShowDropTargetsProperty, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent pce) {
					if (Boolean.parseBoolean(pce.getNewValue().toString()))
						pnlZ.setBackground(Color.ORANGE);
					else
						pnlZ.setBackground(UIManager.getColor("background"));
				}
			});
		}
		return pnlZ;
	}

	/**
	 * Must be called before the dialog is shown, because update reads the stored role and would
	 * fail while it is still null.
	 */
	public void setEditingRole(RoleRepresentationParameters role, String wsName) {
		try {
			// Edits go to the clone, so the caller's role object stays unchanged unless the caller
			// takes the result from getEditingRole.
			this.editingRoleInternal = role.clone();
			getTxtRole().setText(role.getRole().getRepresentativeText());
			getTxtTable().setText(wsName);
			// update is reached only after the clone succeeded; on CloneNotSupportedException the
			// fields and panels keep their previous contents and only a log entry is written.
			update();
		} catch (CloneNotSupportedException e) {
			log.fatal(e);
		}
	}

	/**
	 * Rebuilds all three axis panels from editingRoleInternal, so after any change to that role a
	 * call to update brings the screen back in line; each list's order becomes the on-screen
	 * order.
	 */
	public void update() {
		// Clearing first keeps dimensions from being duplicated when update runs more than once.
		getPnlX().removeAll();
		getPnlY().removeAll();
		getPnlZ().removeAll();

		for (DimensionAndMemberPair dimension : editingRoleInternal.getX()) {
			PanelDimension newPanelDimension = new PanelDimension(this);
			newPanelDimension.setDimension(dimension);
			// Makes the new panel a drag source with this dialog as listener; moving is the only
			// action requested.
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(newPanelDimension,
					DnDConstants.ACTION_MOVE, this);
			getPnlX().add(newPanelDimension);
		}

		for (DimensionAndMemberPair dimension : editingRoleInternal.getY()) {
			PanelDimension newPanelDimension = new PanelDimension(this);
			newPanelDimension.setDimension(dimension);
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(newPanelDimension,
					DnDConstants.ACTION_MOVE, this);
			getPnlY().add(newPanelDimension);
		}

		for (DimensionAndMemberPair dimension : editingRoleInternal.getZ()) {
			PanelDimension newPanelDimension = new PanelDimension(this);
			newPanelDimension.setDimension(dimension);
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(newPanelDimension,
					DnDConstants.ACTION_MOVE, this);
			getPnlZ().add(newPanelDimension);
		}

		// The wrappers are revalidated and repainted explicitly because their children were
		// swapped after they were already laid out.
		getPnlColumnHeaderWrapper().validate();
		getPnlColumnHeaderWrapper().repaint();
		getPnlRowHeaderWrapper().validate();
		getPnlRowHeaderWrapper().repaint();
		getPnlCommonFiltersWrapper().validate();
		getPnlCommonFiltersWrapper().repaint();

	}

	/**
	 * The component is always a PanelDimension, because update registers recognizers only on
	 * PanelDimension instances; the drag is handed to that panel's transfer handler as a move.
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		((PanelDimension) dge.getComponent()).getTransferHandler().exportAsDrag((PanelDimension) dge.getComponent(),
				dge.getTriggerEvent(), DnDConstants.ACTION_MOVE);

	}

	public void setShowDropTargets(boolean flag) {
		// Passing !flag as the old value means old and new always differ, so the event is never
		// suppressed; for example, true sends false to true and the listeners turn all three axis
		// panels orange.
		firePropertyChange(ShowDropTargetsProperty, !flag, flag);
	}

	private JPanel getPanelTopLabelAndRole() {
		if (panelTopLabelAndRole == null) {
			panelTopLabelAndRole = new JPanel();
			GridBagLayout gbl_panelTopLabelAndRole = new GridBagLayout();
			gbl_panelTopLabelAndRole.columnWeights = new double[] { 0.0, 1.0 };
			gbl_panelTopLabelAndRole.rowWeights = new double[] { 0.0, 0.0 };
			panelTopLabelAndRole.setLayout(gbl_panelTopLabelAndRole);
			GridBagConstraints gbc_txtInstructions = new GridBagConstraints();
			// The instructions span both columns in row 0; rows 1 and 2 pair a right-aligned label
			// with a text field that fills the remaining width.
			gbc_txtInstructions.gridwidth = 2;
			gbc_txtInstructions.insets = new Insets(0, 0, 5, 5);
			gbc_txtInstructions.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtInstructions.gridx = 0;
			gbc_txtInstructions.gridy = 0;
			panelTopLabelAndRole.add(getTxtInstructions(), gbc_txtInstructions);
			GridBagConstraints gbc_lblRole = new GridBagConstraints();
			gbc_lblRole.anchor = GridBagConstraints.EAST;
			gbc_lblRole.insets = new Insets(0, 5, 5, 5);
			gbc_lblRole.gridx = 0;
			gbc_lblRole.gridy = 1;
			panelTopLabelAndRole.add(getLblRole(), gbc_lblRole);
			GridBagConstraints gbc_txtRole = new GridBagConstraints();
			gbc_txtRole.insets = new Insets(0, 0, 5, 5);
			gbc_txtRole.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtRole.gridx = 1;
			gbc_txtRole.gridy = 1;
			panelTopLabelAndRole.add(getTxtRole(), gbc_txtRole);
			GridBagConstraints gbc_lblTable = new GridBagConstraints();
			gbc_lblTable.anchor = GridBagConstraints.EAST;
			gbc_lblTable.insets = new Insets(0, 5, 5, 5);
			gbc_lblTable.gridx = 0;
			gbc_lblTable.gridy = 2;
			panelTopLabelAndRole.add(getLblTable(), gbc_lblTable);
			GridBagConstraints gbc_txtTable = new GridBagConstraints();
			gbc_txtTable.insets = new Insets(0, 0, 5, 5);
			gbc_txtTable.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtTable.gridx = 1;
			gbc_txtTable.gridy = 2;
			panelTopLabelAndRole.add(getTxtTable(), gbc_txtTable);
		}
		return panelTopLabelAndRole;
	}

	private JLabel getLblRole() {
		if (lblRole == null) {
			lblRole = new JLabel(Messages.getString("DlgEditDimensionPositions.lblNewLabel_1.text")); //$NON-NLS-1$
		}
		return lblRole;
	}

	private JTextField getTxtRole() {
		if (txtRole == null) {
			txtRole = new JTextField();
			// Disabled and not editable, so the user cannot change it; setting the disabled text
			// color to the normal text color keeps the value readable.
			txtRole.setDisabledTextColor(UIManager.getColor("text"));
			txtRole.setEnabled(false);
			txtRole.setBackground(UIManager.getColor("background"));
			txtRole.setEditable(false);
			txtRole.setText(Messages.getString("DlgEditDimensionPositions.textField.text")); //$NON-NLS-1$
			txtRole.setColumns(10);
		}
		return txtRole;
	}

	private JLabel getLblTable() {
		if (lblTable == null) {
			lblTable = new JLabel(Messages.getString("DlgEditDimensionPositions.lblNewLabel_2.text")); //$NON-NLS-1$
		}
		return lblTable;
	}

	private JTextField getTxtTable() {
		if (txtTable == null) {
			txtTable = new JTextField();
			txtTable.setDisabledTextColor(UIManager.getColor("text"));
			txtTable.setEnabled(false);
			txtTable.setBackground(UIManager.getColor("background"));
			txtTable.setEditable(false);
			// Placeholder text that setEditingRole overwrites with the table name it is given.
			txtTable.setText(Messages.getString("DlgEditDimensionPositions.textField.text")); //$NON-NLS-1$
			txtTable.setColumns(10);
		}
		return txtTable;
	}

	/**
	 * @return the editingRole
	 */
	public RoleRepresentationParameters getEditingRole() {
		// Returns the working copy made by setEditingRole with any changes, not the object the
		// caller passed in; it is null if no role was set.
		return editingRoleInternal;
	}
}
