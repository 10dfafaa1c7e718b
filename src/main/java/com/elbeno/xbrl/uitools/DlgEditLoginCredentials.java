/*
 * Modal dialog that lists the credentials held by a PasswordsVaultConfigurationManager in a
 * four-column table and lets the user delete them one row at a time. The table stays empty until
 * setPasswordVault is called. That call copies each credential's values into the row's columns and
 * puts one shared delete button into column 3 of every row. Before the button is shown as an
 * editor, the cell editor stamps the edited row onto it. Its listener reads that row to get host
 * and protocol, deletes the entry from the vault, then clears the table and reloads it from the
 * vault.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.util.PasswordsVaultConfigurationManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The purpose of this tool is to view, delete credentials that were 
 * saved by the program.
 *
 */
public class DlgEditLoginCredentials extends JDialog {

	private static final long serialVersionUID = 5886147271279733031L;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JPanel jPanel = null;
	private JButton closeBtn = null;
	private transient PasswordsVaultConfigurationManager pwdVaultManager;
	/**
	 * One button object serves every row's delete cell; its row field, set by the cell editor,
	 * decides which entry a click removes.
	 */
	private JRowButton btnDelete = null;

	/**
	 * Creates the dialog owned by the given dialog
	 */
	public DlgEditLoginCredentials(Dialog owner) {
		super(owner, true);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(owner)); 
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setTitle(Messages.getString("DlgEditLoginCredentials.this.title")); 
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJScrollPane(), gridBagConstraints);
			jContentPane.add(getJPanel(), gridBagConstraints1);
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
			jTable = new JTable();
			jTable.setModel(new LoginCredentialsTableModel());
			
			
			// The renderer is registered for JButton.class, and JTable looks up renderers along
			// the superclass chain, so column 3 (declared as JRowButton) uses it too and the
			// stored button paints itself.
			jTable.setDefaultRenderer(JButton.class, new JTableButtonRenderer(jTable.getDefaultRenderer(JButton.class)));
			
			//Editor for the delete button column
			jTable.getColumnModel().getColumn(3).setCellEditor(new TableButtonCellEditor());
			
			jTable.addMouseListener(new JTableButtonMouseListener(jTable));
			jTable.addMouseMotionListener(new MouseMotionListener() { 
				public void mouseDragged(MouseEvent e) {
				}
				public void mouseMoved(MouseEvent e) {
					// Moving with a modifier key held ends any edit in progress. A plain move over
					// model column 3 starts editing that cell, which places the real button under
					// the pointer so the next click reaches it. The view column is converted first
					// so the check holds if columns are reordered.
					if ( e.isAltDown() || e.isAltGraphDown() || e.isControlDown() || e.isShiftDown()) {
						if ( getJTable().isEditing() ) 
							    getJTable().getCellEditor().stopCellEditing();
					} else {
						int row = getJTable().rowAtPoint(e.getPoint());
						int col = getJTable().columnAtPoint(e.getPoint());
						int colM = getJTable().convertColumnIndexToModel(col);
						if ( colM == 3) {
							getJTable().editCellAt(row, col);
						}
					}
				}
			});
			
		}
		return jTable;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getCloseBtn(), new GridBagConstraints());
		}
		return jPanel;
	}

	/**
	 * This method initializes closeBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseBtn() {
		if (closeBtn == null) {
			closeBtn = new JButton();
			closeBtn.setText(Messages.getString("DlgEditLoginCredentials.closeBtn.text")); 
			closeBtn.addActionListener(e -> {
			  dispose();
			});
		}
		return closeBtn;
	}

	/**
	 * Sets the PasswordVaultManager and populates the
	 * table contents.
	 * @param manager the manager to use.
	 */
	public void setPasswordVault(PasswordsVaultConfigurationManager manager) {
		this.pwdVaultManager = manager;
		// The manager must not be null. Each element is read as a Collection whose values fill
		// columns 0, 1, 2 in order. setRowCount first sizes the model to exactly one row per
		// credential.
		Collection credentials = manager.getCredentials();
		LoginCredentialsTableModel dtm = (LoginCredentialsTableModel)((JTable)getJTable()).getModel();
		dtm.setRowCount(credentials.size());

		int rowNo = 0;
		Iterator iter = credentials.iterator();
		while ( iter.hasNext()) {
			Collection rowValue = (Collection)iter.next();
			Iterator iterRow = rowValue.iterator();
			int colNo = 0;
			while( iterRow.hasNext() ) {
				Object val = iterRow.next();
				dtm.setValueAt(val, rowNo, colNo);
				colNo += 1;
			}
			
			// Column 3 is set after the values, so it holds the shared button even if a credential
			// had a fourth value.
			dtm.setValueAt(getDeleteBtn(), rowNo, 3);
			rowNo += 1;
		}
	}
	
	/**
	 * Creates the delete button.
	 */
	private JButton getDeleteBtn() {
		
		// The button and its listener are created once, so repeated reloads do not stack extra
		// listeners.
		if (this.btnDelete == null) {
			btnDelete = new JRowButton();
			btnDelete.setText("Delete");
			btnDelete.addActionListener(new ActionListener() {
				private static final long serialVersionUID = 923847562095L;
				public void actionPerformed(ActionEvent e) {
					if ( e.getSource() instanceof JRowButton) {
						JRowButton source = (JRowButton) e.getSource();
						// The row comes from the cell editor. For example, after editing row 2,
						// host is read from (2,0) and protocol from (2,1).
						int rowM = source.getRow();
						LoginCredentialsTableModel dtm = (LoginCredentialsTableModel)((JTable)getJTable()).getModel();
						String host = (String) dtm.getValueAt(rowM, 0);
						String protocol = (String) dtm.getValueAt(rowM, 1);
						pwdVaultManager.delPassword(host,protocol);
						// The table is rebuilt from the vault rather than one row being removed,
						// so the remaining rows and their indexes match the vault again.
						dtm.removeAll();
						setPasswordVault(pwdVaultManager);
					}
					
				}
			});
		}
		return btnDelete;
	}
	
	  /**
	   * Forwards every mouse event on the table to a button stored in the cell under the pointer,
	   * so a button cell can react as if it were a live component.
	   */
	  class JTableButtonMouseListener implements MouseListener {
		  private JTable innerTable;
		  
		  public JTableButtonMouseListener(JTable table) {
			  innerTable = table;
		  }
		  private void forwardEventToButton(MouseEvent e)  {
			    TableColumnModel columnModel = innerTable.getColumnModel();
			    int column = columnModel.getColumnIndexAtX(e.getX());
			    // The row is found by dividing y by a single row height, which assumes every row
			    // is the same height. For example, y=45 with height 16 gives row 2.
			    int row    = e.getY() / innerTable.getRowHeight();
			    Object value;
			    JButton button;
			    // Points outside the rows or columns are ignored, and so are cells whose value is
			    // not a button.
			    if(row >= innerTable.getRowCount() || row < 0 || column >= innerTable.getColumnCount() || column < 0)
			      return;
			    value = innerTable.getValueAt(row, column);
			    if(!(value instanceof JButton))
			      return;
			    button = (JButton)value;
			    
			    // The event is converted into the button's own coordinate space before it is
			    // dispatched.
			    MouseEvent buttonEvent = (MouseEvent)SwingUtilities.convertMouseEvent(innerTable, e, button);
			    button.dispatchEvent(buttonEvent);
			    // Repaint so the pressed/released button is rendered properly.
			    innerTable.repaint();
			  }

			  public void mouseClicked(MouseEvent e)   { forwardEventToButton(e); }
			  public void mouseEntered(MouseEvent e)   { forwardEventToButton(e); }
			  public void mouseExited(MouseEvent e)    { forwardEventToButton(e); }
			  public void mousePressed(MouseEvent e)   { forwardEventToButton(e); }
			  public void mouseReleased(MouseEvent e)  { forwardEventToButton(e); }
	  }
	  
	  /**
	   * A button that remembers the table row it currently stands for, so one instance can be
	   * reused across rows.
	   */
	  private class JRowButton extends JButton {
		private static final long serialVersionUID = 568653L;
		
		private int row;

		
		public void setRow(int row)  {
			this.row = row;
		}
		
		public int getRow() {
			return row;
		}
		
	  }
	  
	  /**
	   * Any cell value that is a Component is drawn as itself; other values go to the wrapped
	   * default renderer.
	   */
	  private class JTableButtonRenderer implements TableCellRenderer {
	    
	    private TableCellRenderer defaultRenderer;
	    
	    public JTableButtonRenderer(TableCellRenderer renderer) {
	      defaultRenderer = renderer;
	    }
	    public Component getTableCellRendererComponent(JTable table,
	    		Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    	    if(value instanceof Component) {
	    	        return (Component)value;
	    	    }
	    	    return defaultRenderer.getTableCellRendererComponent(table, value,
	    	                isSelected, hasFocus, row, column);
	    }
	  }

	    
	  /**
	   * The table model for the credentials table.
	   *
	   */
	  public static class LoginCredentialsTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 235246671L;
		  
		/**
		 * getColumnClass indexes this array directly, so only column indexes 0 to 3 are valid.
		 */
		private static final Class[] classes = new Class[] {
			String.class,       //Host
			String.class,       //Protocol
			String.class,       //User
			JRowButton.class,   //Button
			};
	  
		  public LoginCredentialsTableModel() {
		    super(getTitles(), 0);
		  }
		  
		  public Class getColumnClass(int i) {
			  return classes[i];
		  }
		  
		  //Only allow editing on the button.
		  public boolean isCellEditable(int row, int col) {
			// Only the button column can be edited, so the cell editor is used only there.
			return (col == 3);
		  }

	      /**
	       * Titles for the table
	       */
	      private static String[] getTitles() {
		      return new String[] {
		              Messages.getString("DlgEditLoginCredentials.table.host"), //Host
		              Messages.getString("DlgEditLoginCredentials.table.protocol"), //Protocol
		              Messages.getString("DlgEditLoginCredentials.table.user"), //User
		              Messages.getString("DlgEditLoginCredentials.table.delete")  //Button
	              };
	      }
	      
	      /**
	       * Drops all rows while keeping the column titles and classes.
	       */
	      public void removeAll() {
		    this.setRowCount(0);

	      }
	  }
	  
	  /**
	   * Makes the cell's own button the live editor component. JRowButton values are given the row
	   * being edited, and non-component values get no editor component (null).
	   */
	  public class TableButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = 1458578L;

		@Override
		public Object getCellEditorValue() {
			// Returns the same shared button, so when editing stops column 3 still holds it.
			return getDeleteBtn();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			if (value instanceof Component) {
				if (value instanceof JRowButton) {
					JRowButton btn = (JRowButton) value;
					btn.setRow(row);
				}
				return (Component) value;
			}

			return null;
		}
	  }

}
