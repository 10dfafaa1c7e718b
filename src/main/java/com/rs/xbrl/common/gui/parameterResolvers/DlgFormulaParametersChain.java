/*
 * Shows a modal Swing dialog for editing an ordered chain of formula-parameter resolver handlers
 * kept by a ConfigurationFileHandler. While it is being built, it reads every "RS/XBRLADDINS.MF"
 * manifest on the system class path, instantiates the resolvers named under FPParameterResolvers
 * and offers them in a combo box. The add, up, down and delete buttons do not change table rows
 * themselves: they call the configuration handler, and eventHandler copies each reported change
 * into the ConfigurationFileTableModel. setConfHandler must be called before the dialog is used,
 * because it fills the table and registers the listener that the window-closed handler later
 * removes.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler.Handler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Implements ConfigurationFileEventsHandler so the configuration handler can call eventHandler
 * whenever its chain changes.
 */
public class DlgFormulaParametersChain extends JDialog implements ConfigurationFileEventsHandler {

	private static final long serialVersionUID = 5048904913445933688L;
	private JPanel jContentPane = null;
	/**
	 * Filled once by searchCandidateClasses, in manifest order and then token order, before the
	 * combo box copies it.
	 */
	private Vector<GUIFPParameterResolver> vResolvers = new Vector<GUIFPParameterResolver>();
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JComboBox<GUIFPParameterResolverWrapper> jComboBox = null;
	private JButton jButton = null;
	/**
	 * Stays null until setConfHandler is called, and every button action and the window-closed
	 * listener dereference it, so it must be set before the dialog is shown.
	 */
	private ConfigurationFileHandler confHandler = null;
	private JPanel jPanel1 = null;
	private JButton jButton1 = null;
	private JButton jButton2 = null;
	private JButton jButton3 = null;
	private JPanel jPanel2 = null;
	private JButton jButton5 = null;
	private JButton jButton7 = null;
	private JButton jButton8 = null;
	private JButton jButton6 = null;

	/**
	 * The Frame owner gets modality through the super call, while the Window constructor below
	 * sets it with setModal; both place the dialog relative to the owner after the layout is
	 * built.
	 */
	public DlgFormulaParametersChain(Frame owner) {
		super(owner, true);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(owner));
	}

	public DlgFormulaParametersChain(Window owner) {
		super(owner);
		setModal(true);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Must run before getJContentPane, because getJComboBox copies vResolvers only when it
		// first creates the combo box, so resolvers added later would never appear.
		searchCandidateClasses();
		this.setSize(528, 279);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle(Messages.getString("DlgFormulaParametersChain.Window.text")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		// Unregisters the dialog on close, pairing with the addConfigurationEventsListener call in
		// setConfHandler, so a disposed dialog receives no more change events; dispose from the
		// Cancel button also reaches this.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent e) {
				confHandler.removeConfigurationEventsListener(getInstance());
			}
		});
	}

	/**
	 * Copies the handler's existing entries into the table in getHandlers order and only then
	 * subscribes to events. Each call appends rows to whatever the table already holds.
	 */
	public void setConfHandler(ConfigurationFileHandler confHandler) {
		this.confHandler = confHandler;
		ConfigurationFileTableModel model = (ConfigurationFileTableModel) getJTable().getModel();
		for (Handler h : confHandler.getHandlers())
			model.addHandler(h);
		this.confHandler.addConfigurationEventsListener(this);
	}

	private void searchCandidateClasses() {
		try {
			// getSystemResources returns every matching resource on the system class path, so
			// several add-in jars can each contribute resolvers.
			Enumeration<URL> headers = ClassLoader.getSystemResources("RS/XBRLADDINS.MF"); //$NON-NLS-1$
			while (headers.hasMoreElements()) {
				URL url = headers.nextElement();
				// Redirects are resolved and the connection configured before the stream is parsed
				// as a manifest.
				url = URITools.getURLAfterRedirects(url);
				URLConnection urlConnection = url.openConnection();
				URITools.configureURLConnection(urlConnection);
				Manifest mf = new Manifest(urlConnection.getInputStream());
				// A manifest without this attribute is skipped. The value is split on commas only,
				// so "X,,Y" yields the two tokens "X" and "Y", and surrounding spaces stay part of
				// each token.
				String resolvers = mf.getMainAttributes().getValue("FPParameterResolvers"); //$NON-NLS-1$
				if (resolvers == null)
					continue;
				StringTokenizer st = new StringTokenizer(resolvers, ","); //$NON-NLS-1$
				while (st.hasMoreTokens()) {
					GUIFPParameterResolver resolver = Handler.createFPParameterResolver(st.nextToken());
					vResolvers.add(resolver);
				}
			}
		} catch (IOException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getInstance()));
		} catch (ClassNotFoundException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getInstance()));
		} catch (InstantiationException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getInstance()));
		} catch (IllegalAccessException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getInstance()));
		}
	}

	/**
	 * Lets the anonymous listeners refer to the dialog, since inside them "this" is the listener
	 * object.
	 */
	private DlgFormulaParametersChain getInstance() {
		return this;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lays the content out in three grid rows. Row 0 holds the resolver selector across both
		// columns. Row 1 holds the table, which takes all extra space through its weights, with
		// the button column beside it. Row 2 holds the bottom button bar.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 0);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel(), gridBagConstraints1);
			jContentPane.add(getJScrollPane(), gridBagConstraints);
			jContentPane.add(getJPanel1(), gridBagConstraints5);
			jContentPane.add(getJPanel2(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			// Maximum widths per column: Order and Valid are capped at 50 pixels and Name and Type
			// are unbounded. The array length must match the four column names of
			// ConfigurationFileTableModel, or the loop indexes past its end.
			int maxsW[] = { 50, Integer.MAX_VALUE, Integer.MAX_VALUE, 50 };
			jTable = new JTable();
			jTable.setModel(new ConfigurationFileTableModel());
			for (int i = 0; i < jTable.getColumnModel().getColumnCount(); i++)
				jTable.getColumnModel().getColumn(i).setMaxWidth(maxsW[i]);
			// Single selection guarantees that getSelectedRow names the only row that the up,
			// down, delete and configure actions work on.
			jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent arg0) {
					// Intermediate events during a drag are ignored, so the buttons are refreshed
					// only once the selection settles.
					if (arg0.getValueIsAdjusting())
						return;
					updateButtons();
				}
			});

			// Rows added, removed or moved by eventHandler may leave the selection index
			// unchanged, so model events refresh the buttons as well.
			jTable.getModel().addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent arg0) {
					updateButtons();
				}
			});
		}
		return jTable;
	}

	/**
	 * Up needs a selected row other than the first, Down needs one other than the last, and Delete
	 * and Configure need any selection. For example, with three rows and row 0 selected, Up is off
	 * and Down is on; with row 2 selected it is the other way round; with a single row both are
	 * off.
	 */
	private void updateButtons() {
		if (getJTable().getSelectedRow() <= 0 || getJTable().getRowCount() == 1)
			getJButton1().setEnabled(false);
		else
			getJButton1().setEnabled(true);
		if (getJTable().getSelectedRow() < 0 || getJTable().getSelectedRow() == jTable.getRowCount() - 1
				|| getJTable().getRowCount() == 1)
			getJButton2().setEnabled(false);
		else
			getJButton2().setEnabled(true);
		if (getJTable().getRowCount() == 0 || getJTable().getSelectedRow() < 0) {
			getJButton3().setEnabled(false);
			getJButton8().setEnabled(false);
		} else {
			getJButton3().setEnabled(true);
			getJButton8().setEnabled(true);
		}
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.gridx = 1;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("DlgFormulaParametersChain.jLabel.text")); //$NON-NLS-1$
			jLabel.setToolTipText(Messages.getString("DlgFormulaParametersChain.jLabel.toolTipText")); //$NON-NLS-1$
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// The label goes first, the combo box stretches in column 1, and the add button sits
			// in column 2.
			jPanel.add(jLabel, new GridBagConstraints());
			jPanel.add(getJComboBox(), gridBagConstraints3);
			jPanel.add(getJButton(), gridBagConstraints2);
		}
		return jPanel;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<GUIFPParameterResolverWrapper> getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox<GUIFPParameterResolverWrapper>();
			// Each resolver is wrapped so the combo box shows its getName text.
			for (GUIFPParameterResolver rs : vResolvers) {
				((DefaultComboBoxModel<GUIFPParameterResolverWrapper>) jComboBox.getModel())
						.addElement(new GUIFPParameterResolverWrapper(rs));
			}
		}
		return jComboBox;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText(Messages.getString("DlgFormulaParametersChain.jAddButton.text")); //$NON-NLS-1$
			jButton.setToolTipText(Messages.getString("DlgFormulaParametersChain.jAddButton.toolTipText")); //$NON-NLS-1$
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The name prompt returns null on cancel, which quits silently. An empty name
					// is rejected with an error. A missing combo selection also quits silently.
					// Otherwise a Handler pairing the name with the chosen resolver is offered to
					// the configuration handler, and this method adds no table row itself.
					String resp = JOptionPane.showInputDialog(getInstance(),
							Messages.getString("DlgFormulaParametersChain.showInputDialog.text")); //$NON-NLS-1$
					if (resp == null)
						return;
					if (resp.isEmpty()) {
						JOptionPane.showMessageDialog(getInstance(),
								Messages.getString("DlgFormulaParametersChain.showMessageDialogEmpty.text"), "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					GUIFPParameterResolverWrapper wrapper = (GUIFPParameterResolverWrapper) getJComboBox()
							.getSelectedItem();
					if (wrapper == null)
						return;
					Handler h = new Handler(resp, wrapper.getGUIFPParameterResolver());
					// A false result from addHandler is reported to the user as a duplicate.
					if (!confHandler.addHandler(h)) {
						JOptionPane.showMessageDialog(getInstance(),
								Messages.getString("DlgFormulaParametersChain.showMessageDialogDuplicate.text"),
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 2;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJButton1(), gridBagConstraints4);
			jPanel1.add(getJButton2(), gridBagConstraints);
			jPanel1.add(getJButton3(), gridBagConstraints13);
			jPanel1.add(getJButton8(), gridBagConstraints8);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText(Messages.getString("DlgFormulaParametersChain.jUpButton.text")); //$NON-NLS-1$
			jButton1.setToolTipText(Messages.getString("DlgFormulaParametersChain.jUpButton.toolTipText")); //$NON-NLS-1$
			jButton1.setEnabled(false);
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The handler is read from the selected row before upHandler reorders
					// anything. The selection is then moved to row - 1 so it follows the moved
					// entry and the buttons update for its new place.
					int row = getJTable().getSelectedRow();
					Handler h = ((ConfigurationFileTableModel) getJTable().getModel()).getHandler(row);
					confHandler.upHandler(h);
					getJTable().getSelectionModel().setSelectionInterval(row - 1, row - 1);
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText(Messages.getString("DlgFormulaParametersChain.jDownButton.text")); //$NON-NLS-1$
			jButton2.setToolTipText(Messages.getString("DlgFormulaParametersChain.jDownButton.toolTipText")); //$NON-NLS-1$
			jButton2.setEnabled(false);
			jButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Mirrors the Up action, with the selection following the entry to row + 1.
					int row = getJTable().getSelectedRow();
					Handler h = ((ConfigurationFileTableModel) getJTable().getModel()).getHandler(row);
					confHandler.downHandler(h);
					getJTable().getSelectionModel().setSelectionInterval(row + 1, row + 1);
				}
			});
		}
		return jButton2;
	}

	/**
	 * This method initializes jButton3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText(Messages.getString("DlgFormulaParametersChain.jDelButton.text")); //$NON-NLS-1$
			jButton3.setToolTipText(Messages.getString("DlgFormulaParametersChain.jDelButton.toolTipText")); //$NON-NLS-1$
			jButton3.setEnabled(false);
			jButton3.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the selected handler is removed; no new selection is made here.
					int row = getJTable().getSelectedRow();
					Handler h = ((ConfigurationFileTableModel) getJTable().getModel()).getHandler(row);
					confHandler.delHandler(h);
				}
			});
		}
		return jButton3;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 0;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// The gridx values, not the order of the add calls, set the bar order: reset in column
			// 0, save in column 1, cancel in column 2.
			jPanel2.add(getJButton5(), gridBagConstraints7);
			jPanel2.add(getJButton7(), gridBagConstraints11);
			jPanel2.add(getJButton6(), gridBagConstraints10);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jButton5
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton5() {
		if (jButton5 == null) {
			jButton5 = new JButton();
			jButton5.setText(Messages.getString("DlgFormulaParametersChain.jSaveButton.text")); //$NON-NLS-1$
			jButton5.setToolTipText(Messages.getString("DlgFormulaParametersChain.jSaveButton.toolTipText")); //$NON-NLS-1$
			jButton5.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The confirmation appears only if save returns without a
						// ConfigurationFileHandlerException; otherwise the exception dialog is
						// shown instead.
						confHandler.save();
						JOptionPane.showMessageDialog(getInstance(), "File saved!", "Information",
								JOptionPane.INFORMATION_MESSAGE);
					} catch (ConfigurationFileHandlerException e1) {
						ExceptionDialog.showMessage(e1, ExceptionDialog.relativePosition(getInstance()));
					}
				}
			});
		}
		return jButton5;
	}

	/**
	 * This method initializes jButton7
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton7() {
		if (jButton7 == null) {
			jButton7 = new JButton();
			jButton7.setText(Messages.getString("DlgFormulaParametersChain.jCancelButton.text")); //$NON-NLS-1$
			jButton7.setToolTipText(Messages.getString("DlgFormulaParametersChain.jCancelButton.toolTipText")); //$NON-NLS-1$
			jButton7.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only closes the dialog. dispose fires windowClosed, which detaches the
					// dialog from the handler, and any unsaved changes remain in the handler
					// object.
					dispose();
				}
			});
		}
		return jButton7;
	}

	/**
	 * This method initializes jButton6
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton6() {
		if (jButton6 == null) {
			jButton6 = new JButton();
			jButton6.setText(Messages.getString("DlgFormulaParametersChain.jResetButton.text")); //$NON-NLS-1$
			jButton6.setToolTipText(Messages.getString("DlgFormulaParametersChain.jResetButton.toolTipText")); //$NON-NLS-1$
			jButton6.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// Reset is delegated to the handler, and a
						// ConfigurationFileHandlerException is shown in an exception dialog.
						confHandler.reset();
					} catch (ConfigurationFileHandlerException e1) {
						ExceptionDialog.showMessage(e1, ExceptionDialog.relativePosition(getInstance()));
					}
				}
			});
		}
		return jButton6;
	}

	
	/**
	 * Exists so the combo box renders each resolver by getName instead of by the resolver's own
	 * toString.
	 */
	public static class GUIFPParameterResolverWrapper {
		private GUIFPParameterResolver resolver = null;
		public GUIFPParameterResolverWrapper(GUIFPParameterResolver resolver) {
			this.resolver = resolver;
		}
		public String toString() {
			return resolver.getName();
		}
		public GUIFPParameterResolver getGUIFPParameterResolver() {
			return resolver;
		}
	}

	/**
	 * Each row stores one Handler object as the raw value of its first cell, and the remaining
	 * cells of that row are padded with nulls by DefaultTableModel. getValueAt computes all four
	 * displayed columns from that stored Handler.
	 */
	public static class ConfigurationFileTableModel extends DefaultTableModel {

		private static final String[] colNames = { "Order", "Name", "Type", "Valid" };

		private JButton btn = null;

		public ConfigurationFileTableModel() {
			super(colNames, 0);
			btn = new JButton("Click here...");
		}

		public Component getButton() {
			return btn;
		}

		private static final long serialVersionUID = 94587645976L;

		public void addHandler(Handler h) {
			Object rowData[] = { h };
			super.addRow(rowData);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Handler h = getHandler(row);
			Object resp = null;
			switch (column) {
			case 0:
				// The Order column is computed from the position, so row 0 shows 1 and the numbers
				// follow automatically after any move or deletion.
				resp = (row + 1);
				break;
			case 1:
				resp = h.getName();
				break;
			case 2:
				resp = h.getType();
				break;
			case 3:
				resp = h.isValid() ? "Yes" : "No";
				break;
			}
			return resp;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Reads through super.getValueAt because the overridden getValueAt would return the row
		 * number, not the Handler, for column 0.
		 */
		public Handler getHandler(int row) {
			return (Handler) super.getValueAt(row, 0);
		}

		public void delHandler(Handler h) {
			int row = findRow(h);
			if (row >= 0)
				super.removeRow(row);
		}

		/**
		 * Scans the rows in order, compares with Handler.equals, and returns the index of the
		 * first match or -1 when nothing matches.
		 */
		private int findRow(Handler h) {
			int row = 0;
			for (Object obj : dataVector) {
				if (obj instanceof Vector<?>) {
					Vector<?> v = (Vector<?>) obj;
					for (Object objh : v)
						if (objh instanceof Handler && ((Handler) objh).equals(h))
							return row;
				}
				row++;
			}
			return -1;
		}

		/**
		 * Removes the row and reinserts it one place higher; a handler at row 2 ends up at row 1.
		 * The handler must be present and not in row 0, because insertRow rejects a negative
		 * index; updateButtons keeps the Up button disabled on the first row.
		 */
		public void upHandler(Handler h) {
			int row = findRow(h);
			delHandler(h);
			Object rowData[] = { h };
			insertRow(row - 1, rowData);
		}

		/**
		 * Removes the row and reinserts it at its old index + 1 in the shortened list. For
		 * example, with three rows a handler at row 0 moves to row 1. For the last row, that index
		 * exceeds the remaining size and insertRow rejects it; updateButtons disables Down there.
		 */
		public void downHandler(Handler h) {
			int row = findRow(h);
			delHandler(h);
			Object rowData[] = { h };
			insertRow(row + 1, rowData);
		}
	}

	/**
	 * This method initializes jButton8
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton8() {
		if (jButton8 == null) {
			jButton8 = new JButton();
			jButton8.setText(Messages.getString("DlgFormulaParametersChain.jConfButton.text")); //$NON-NLS-1$
			jButton8.setToolTipText(Messages.getString("DlgFormulaParametersChain.jConfButton.toolTipText")); //$NON-NLS-1$
			jButton8.setEnabled(false);
			jButton8.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Opens the driver's configuration with this dialog as parent. Afterwards the
					// Valid cell (column 3) is refreshed, since isValid may now report
					// differently.
					int row = getJTable().getSelectedRow();
					Handler h = ((ConfigurationFileTableModel) getJTable().getModel()).getHandler(row);
					h.getDriver().doConfigure(getInstance());
					((ConfigurationFileTableModel) getJTable().getModel()).fireTableCellUpdated(row, 3);

				}
			});
		}
		return jButton8;
	}

	@Override
	public void eventHandler(ConfigurationFileEvent event) {
		// Copies each reported change into the table model, whose row events in turn refresh the
		// buttons; event types not listed here are ignored.
		switch (event.getType()) {
		case NEWHANDLER:
			((ConfigurationFileTableModel) getJTable().getModel()).addHandler((Handler) event.getParam());
			break;
		case DELHANDLER:
			((ConfigurationFileTableModel) getJTable().getModel()).delHandler((Handler) event.getParam());
			break;
		case UPHANDLER:
			((ConfigurationFileTableModel) getJTable().getModel()).upHandler((Handler) event.getParam());
			break;
		case DOWNHANDLER:
			((ConfigurationFileTableModel) getJTable().getModel()).downHandler((Handler) event.getParam());
			break;
		}

	}

}
