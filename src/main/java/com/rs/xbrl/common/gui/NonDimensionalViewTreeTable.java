/*
 * Displays instance facts as a Swing tree-table without dimensions. The left tree column draws
 * concept rows with type icons, bold text for net, total or abstract rows, and red text for
 * negated rows when the data provider honours negated labels. The other columns use
 * XBRLConceptCellRenderer and are edited through a ConceptCellEditorResolver. Clicking or
 * selecting a concept row pushes that concept to the provider's concepts and DTS panels. Popup
 * triggers open a row node's context menu on cells, or a hide-column menu on header columns after
 * the first, which records the column period in the model.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.InstanceExplorerAbstract;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.JTreeTable;
import com.rs.xbrl.instance.ItemFactRowTreeNode;
import com.rs.xbrl.instance.ItemInTupleFactRowTreeNode;
import com.rs.xbrl.instance.TupleFactRowTreeNode;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class NonDimensionalViewTreeTable.
 */
public class NonDimensionalViewTreeTable extends JTreeTable implements HasInstanceDocumentPane {


	private static final long serialVersionUID = 7410295935186428949L;
	private static final Logger log = LogManager.getLogger(NonDimensionalViewTreeTable.class);
	private InstanceDocumentPane documentPane;
	private InstancePaneDataProvider dataProvider;

	/**
	 * Field initializers run after the super constructor returns, so this cast sees the
	 * InstanceTableTreeModel built in the constructor's super call.
	 */
	private InstanceTableTreeModel model = (InstanceTableTreeModel)getTreeTableModel();

	/**
	 * Delegates to the document pane, so it throws if no pane was supplied; cell popups only open
	 * while this returns true.
	 */
	public boolean isEditable() {
		return getInstanceDocumentPane().isEditable();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
	 */
	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// Takes the model off the static InstanceExplorerAbstract listener list for the length of
		// the super call; the finally block puts it back even if starting the editor throws.
		InstanceExplorerAbstract.removeInstanceExplorerListener(model);
		try {
			return super.editCellAt(row, column, e);
		} finally {
			InstanceExplorerAbstract.addInstanceExplorerListener(model);
		}
	}

	/**
	 * Gets the instance pane data provider.
	 *
	 * @return the instance pane data provider
	 */
	private InstancePaneDataProvider getInstancePaneDataProvider() {
		return dataProvider;
	}

	/* (non-Javadoc)
	 * @see com.rs.xbrl.common.gui.HasInstanceDocumentPane#getInstanceDocumentPane()
	 */
	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		return documentPane;
	}

	/**
	 * Draws the tree column; colours, font weight and icon come from the row node's type and flags
	 * rather than from Swing's default tree look.
	 */
	private class PresentationNodeRenderer extends DefaultTreeCellRenderer {
		
		private static final long serialVersionUID = 2701654502742080086L;
		private Font defaultFont = null;

		private PresentationNodeRenderer() {
			setOpaque(true);
		}

		@Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Icon icon = null;
			Component c = this;
			Color backgroundColor = null, foregroundColor = null;
			if (sel) {
				backgroundColor = getSelectionBackground();
				foregroundColor = getSelectionForeground();
			} else {
				// Unselected rows alternate colours: row 3 is odd, so it gets
				// Table.alternateRowColor, while row 2 keeps the tree background; UIManager
				// returns null when the look and feel defines no such key.
				backgroundColor = row % 2 == 0 ? tree.getBackground() : UIManager.getColor("Table.alternateRowColor");
				foregroundColor = tree.getForeground();
			}
			
			boolean negated = false;
			boolean bold = false;
			// The three node types are checked in this order; any other value keeps a null icon, a
			// plain font, default colours and its original value for the label.
			if(value instanceof ItemFactRowTreeNode) {
				icon = IconsHandler.getIcon((XMLElementDefinition) ((XBRLTreeNode)((ItemFactRowTreeNode)value).getUserObject()).getNode());
				negated = ((ItemFactRowTreeNode)value).isNegated();
				bold = (((ItemFactRowTreeNode)value).isNet() || ((ItemFactRowTreeNode)value).isTotal() || ((ItemFactRowTreeNode)value).isAbstract());
				value = ((ItemFactRowTreeNode)value).toString();
			} else if(value instanceof TupleFactRowTreeNode) {
				icon = IconsHandler.getIcon((XBRLTuple) ((XBRLTreeNode)((TupleFactRowTreeNode)value).getUserObject()).getNode());
				negated = ((TupleFactRowTreeNode)value).isNegated();
				bold = (((TupleFactRowTreeNode)value).isNet() || ((TupleFactRowTreeNode)value).isTotal() || ((TupleFactRowTreeNode)value).isAbstract());
				value = ((TupleFactRowTreeNode)value).toString();
			} else if(value instanceof ItemInTupleFactRowTreeNode) {
				icon = IconsHandler.getIcon((XBRLItem) ((XBRLTreeNode)((ItemInTupleFactRowTreeNode)value).getUserObject()).getNode());
				negated = ((ItemInTupleFactRowTreeNode)value).isNegated();
				bold = (((ItemInTupleFactRowTreeNode)value).isNet() || ((ItemInTupleFactRowTreeNode)value).isTotal() || ((ItemInTupleFactRowTreeNode)value).isAbstract());
				value = ((ItemInTupleFactRowTreeNode)value).toString();
			}
			// Red is used only when the node is negated and the provider also honours negated
			// labels; the selection colour is replaced in that case too.
			if(negated && dataProvider.isNegatedLabelsHonored()) {
				foregroundColor = Color.RED;
			}
			// Both weights are derived from the cached default font, so repeated calls never stack
			// bold on an already bold font.
			if(bold) {
				if(getDefaultFont()!=null)
					setFont(getDefaultFont().deriveFont(Font.BOLD));
			}
			else {
				if(getDefaultFont()!=null)
					setFont(getDefaultFont().deriveFont(Font.PLAIN));
			}
			// Passes false for the selected flag so the superclass applies no selection styling;
			// the icon and colours set after the call then override whatever it chose, including
			// the default leaf or folder icon.
			c = super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
			setIcon(icon);
			setBackground(backgroundColor);
			setForeground(foregroundColor);
			return c;
		}
		
		/**
		 * Caches the renderer's first font, falling back to Label.font, so later bold or plain
		 * fonts always derive from that same base.
		 */
		private Font getDefaultFont() {
			if(defaultFont==null) {
				defaultFont = getFont();
				if(defaultFont==null)
					defaultFont = UIManager.getFont("Label.font");	
			}
			return defaultFont;
		}
	}

	/**
	 * Instantiates a new non dimensional view tree table.
	 *
	 * @param documentPane the document pane
	 * @param dimensionsPanel the dimensions panel
	 * @param pDataProvider the instance pane data provider
	 * @param ddataProvider the dimensions pane data provider
	 * @param unitConverter the unit converter
	 * @param unitProvider the unit provider
	 * @param optionsPanel the date options
	 */
	@SuppressWarnings("serial")
	public NonDimensionalViewTreeTable(InstanceDocumentPane documentPane, NonDimensionalViewPanel dimensionsPanel, 
			InstancePaneDataProvider pDataProvider, 
			DimensionsPaneDataProvider ddataProvider, 
			HasUnitConverter unitConverter, 
			DefaultUnitProviderInterface unitProvider, 
			HasDateOptions optionsPanel) {
		// The model is built here and also read back by the model field and by the header popup
		// through the tree.
		super(new InstanceTableTreeModel(documentPane, dimensionsPanel, pDataProvider, ddataProvider, unitProvider));
		this.documentPane = documentPane;
		this.dataProvider = pDataProvider;
		setBackground(Color.WHITE);
		setAutoCreateColumnsFromModel(true);
		getTree().setRootVisible(false);
		getTree().setShowsRootHandles(false);
		getTree().setCellRenderer(new PresentationNodeRenderer());
		getTree().setSelectionModel(null);
		getTree().setEditable(false);	
		XBRLConceptCellRenderer renderer = new XBRLConceptCellRenderer(unitConverter, documentPane, dimensionsPanel);
		setDefaultRenderer(XBRLFactUse.class, renderer);

		InstancePaneDataProvider dProvider = getInstancePaneDataProvider();
		// The editor resolver gets validation and error handling only when the provider implements
		// those interfaces; otherwise it receives null for each.
		HasXBRLValidation xbrlValidation = dProvider instanceof HasXBRLValidation ? (HasXBRLValidation)dProvider : null;
		HasErrorsHandler errorsHandler = dProvider instanceof HasErrorsHandler ? (HasErrorsHandler)dProvider : null;

		setCellEditorResolver(new ConceptCellEditorResolver(this, xbrlValidation, errorsHandler, this, dimensionsPanel, unitConverter, optionsPanel));
		setFocusCycleRoot(true);
		// Rows and columns use the same single-selection model type, and row selection is then
		// switched off.
		setSelectionModel(new TableSelectionModel());
		getColumnModel().setSelectionModel(new TableSelectionModel());
		setRowSelectionAllowed(false);
		// A click in column 0 finds the tree path under the pointer and sends that concept to the
		// provider's panels; clicks off a row, or on nodes whose user object is not an
		// XBRLTreeNode, do nothing.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e){
				Point p = new Point(e.getX(), e.getY());
				int col = columnAtPoint(p);			
				if(col==0) {
					TreePath path = getTree().getPathForLocation(e.getX(), e.getY());
					if(path==null)
						return;
					Object value = path.getLastPathComponent ();
					if(value instanceof DefaultMutableTreeNode) {
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
						if(!(treeNode.getUserObject() instanceof XBRLTreeNode))
							return;
						XBRLTreeNode xbrlNode = (XBRLTreeNode)treeNode.getUserObject();
						XMLElementDefinition item = (XMLElementDefinition)xbrlNode.getNode();
						ConceptDataPanelInterface conceptsPanel = getInstancePaneDataProvider().getConceptsPanel();
						if(conceptsPanel!=null)
							conceptsPanel.setItem(item);
						ConceptResourceInstanceListInterface dtsPanel = getInstancePaneDataProvider().getDTSPanel();
						if(dtsPanel!=null)
							dtsPanel.selectElement(item, false);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				// Both press and release are checked because platforms differ on which one is the
				// popup trigger.
				if (e.isPopupTrigger() && isEnabled() && isEditable()) {
					Point p = new Point(e.getX(), e.getY());
					int col = NonDimensionalViewTreeTable.this.columnAtPoint(p);
					int row  = NonDimensionalViewTreeTable.this.rowAtPoint(p);
					if(col<0 || row<0)
						return;
					// The view column's name leads to its TableColumn, whose model index is then
					// checked against the row and column counts before any value is read.
					String colIdentifier = NonDimensionalViewTreeTable.this.getColumnName(col);
					int modelIndex = NonDimensionalViewTreeTable.this.getColumn(colIdentifier).getModelIndex();
					if(row>=NonDimensionalViewTreeTable.this.getRowCount() || modelIndex>=NonDimensionalViewTreeTable.this.getColumnCount())
						return;
					// A pending edit is committed if it validates, or discarded otherwise, before
					// the menu opens.
					cancelCellEditing();
					try {
						Object value = NonDimensionalViewTreeTable.this.getValueAt(row, modelIndex);
						// The menu comes from the node value in that cell; values of other types
						// show nothing, and an out-of-bounds read is logged instead of being
						// thrown.
						if(value instanceof TupleFactRowTreeNode)
							((TupleFactRowTreeNode)value).getContextsMenu().show(e.getComponent(), e.getX(), e.getY());
						else if(value instanceof ItemInTupleFactRowTreeNode) 
							((ItemInTupleFactRowTreeNode)value).getContextsMenu().show(e.getComponent(), e.getX(), e.getY());
						else if(value instanceof ItemFactRowTreeNode)
							((ItemFactRowTreeNode)value).getContextsMenu().show(e.getComponent(), e.getX(), e.getY());   
					} catch (ArrayIndexOutOfBoundsException exception) {
						log.error(exception);
					}
				}
			}

			// stopCellEditing tries to commit the edit; only if it refuses is the edit cancelled.
			private void cancelCellEditing() {
				javax.swing.CellEditor cellEditor = NonDimensionalViewTreeTable.this.getCellEditor();
				if(cellEditor!=null) {
					if (cellEditor != null && !cellEditor.stopCellEditing()) {
						cellEditor.cancelCellEditing();
					}
				}
			}

		});

		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger() && isEnabled()) {
					Point p = new Point(e.getX(), e.getY());
					int col = getTableHeader().columnAtPoint(p);
					// col > 0 skips both the tree column (0) and a point outside any column (-1).
					if(col>0) {//do not delete first column
						cancelCellEditing();
						InstanceTableTreeModel m = (InstanceTableTreeModel)getTree().getModel();
						// The view index is mapped to the model index before asking the model for
						// the period, and the period is captured as final for the menu action.
						final ColumnPeriod columnPeriod = m.getColumnPeriod(NonDimensionalViewTreeTable.this.convertColumnIndexToModel(col));
						JPopupMenu popup = new JPopupMenu();
						JMenuItem item = new JMenuItem(Messages.getString("NonDimensionalViewTreeTable.hideColumn.text"));
						popup.add(item);
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent event) {
								InstanceTableTreeModel m = (InstanceTableTreeModel)getTree().getModel();
								// Hiding goes through the model with the period captured when the
								// menu was built, not the column's current position.
								m.addHideColumn(columnPeriod);
							}
						});
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}

			private void cancelCellEditing() {
				javax.swing.CellEditor cellEditor = NonDimensionalViewTreeTable.this.getCellEditor();
				if(cellEditor!=null) {
					if (cellEditor != null && !cellEditor.stopCellEditing()) {
						cellEditor.cancelCellEditing();
					}
				}
			}

		});
		getTree().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent treeSelectionListener) {
				// Only the new lead path counts; a deselection that leaves no lead returns early.
				TreePath path = treeSelectionListener.getNewLeadSelectionPath(); 
				if(path==null)
					return;
				Object value = path.getLastPathComponent ();
				if(value instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
					if(!(treeNode.getUserObject() instanceof XBRLTreeNode))
						return;
					XBRLTreeNode xbrlNode = (XBRLTreeNode)treeNode.getUserObject();
					XMLElementDefinition item = (XMLElementDefinition)xbrlNode.getNode();
					ConceptDataPanelInterface conceptsPanel = getInstancePaneDataProvider().getConceptsPanel();
					if(conceptsPanel!=null)
						conceptsPanel.setItem(item);
					ConceptResourceInstanceListInterface dtsPanel = getInstancePaneDataProvider().getDTSPanel();
					if(dtsPanel!=null)
						dtsPanel.selectElement(item, false);
				}
			}
		});
		// Focus handling and cell locking are installed last, after the renderers, editor and
		// listeners are in place.
		TableFocusPolicy.make(this, dimensionsPanel, getInstanceDocumentPane().getViewComboBox());
		LockableCellTable.make(this);
	}

	/**
	 * Single-selection model that reports index0 from the most recent setSelectionInterval as the
	 * lead; for example setSelectionInterval(4, 4) makes the lead 4, and it starts at 0 before any
	 * selection.
	 */
	private class TableSelectionModel extends DefaultListSelectionModel {

		private static final long serialVersionUID = -1644076097410837309L;
		int index = 0;

		public TableSelectionModel() {
			setSelectionMode(SINGLE_SELECTION);
		}

		@Override
		public int getLeadSelectionIndex() {
			return index;
		}

		@Override
		public void setSelectionInterval(int index0, int index1) {
			index = index0;
			super.setSelectionInterval(index0, index1);
		}

	}

	/**
	 * Only a null instance has an effect here: it clears the fact renderer installed in the
	 * constructor, if one is still registered; a non-null instance is ignored.
	 */
	public void setInstance(XBRLInstance instance) {
		if(instance==null) {
			XBRLConceptCellRenderer renderer = (XBRLConceptCellRenderer) getDefaultRenderer(XBRLFactUse.class);
			if(renderer!=null)
				renderer.clear();		
		}
	}

}
