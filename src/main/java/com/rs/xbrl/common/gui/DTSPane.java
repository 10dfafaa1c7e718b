/*
 * Shows the documents of a loaded DTS both as a JUNG graph on the left of a split pane and as a
 * sortable table on the right, kept in step by one number allocator that gives each document an
 * index. refresh() rebuilds that numbering by walking from the DTS roots, passes the DTS to the
 * graph, and then either starts a SwingWorker that computes a Kamada-Kawai layout off the event
 * thread or, at or above the file limit, shows a label instead of the graph. Selecting table rows
 * highlights their vertices, and clicking a vertex selects its row. The Status column, the popup
 * menus and the toolbar buttons hide or show vertices in the shared graph, then reset the layout
 * and repaint.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.gui.jung.DTSEdge;
import com.rs.xbrl.common.gui.jung.DTSGraph;
import com.rs.xbrl.common.gui.jung.MultiHighlightedVertexStrokeTransformer;
import com.rs.xbrl.common.gui.jung.RSpublicPickingGraphMousePlugin;
import com.rs.xbrl.common.gui.jung.XMLDocumentURINumberAllocator;
import com.rs.xbrl.common.gui.jung.XMLDocumentURIVertexLabelToNumber;
import com.rs.xbrl.common.gui.jung.XMLDocumentURIVertexLabelToText;
import com.rs.xbrl.common.gui.jung.XMLDocumentURIVertexPaint;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.algorithms.layout.KKLayout;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.AbstractPopupGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class DTSPane extends JPanel implements TabbedPane {

	private static final long serialVersionUID = 98765458765L;
	/**
	 * Standard schema URIs that the hide button passes to graph.hideURIs in one call; it does not
	 * change the table rows.
	 */
	private static URI[] typicalURIs = new URI[] {
		URI.create("http://www.xbrl.org/2008/boolean-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/concept-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/consistency-assertion.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/dimension-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2006/xbrldi-2006.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2005/xbrldt-2005.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/entity-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/existence-assertion.xsd"), //$NON-NLS-1$
		URI.create("file:xbrl-formula-2007.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/formula.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/general-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/generic-label.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/generic-link.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/generic-reference.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2003/xbrl-instance-2003-12-31.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2003/iso4217-2003-05-16.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2003/xbrl-linkbase-2003-12-31.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2013/match-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/match-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/period-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/relative-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/segment-scenario-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/tuple-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/unit-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/validation.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/value-assertion.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/value-filter.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2008/variable.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2003/xl-2003-12-31.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/2003/xlink-2003-12-31.xsd"), //$NON-NLS-1$
		URI.create("http://www.w3.org/2001/xml.xsd"), //$NON-NLS-1$
		URI.create("http://www.w3.org/2001/XMLSchema.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/dtr/type/nonNumeric-2009-12-16.xsd"), //$NON-NLS-1$
		URI.create("http://www.xbrl.org/dtr/type/numeric-2009-12-16.xsd")}; //$NON-NLS-1$

	/**
	 * Supplies the current DTS and the frame that dialogs are placed against.
	 */
	private transient PaneDataProvider p;
	private JScrollPane jScrollPane = null;
	private JScrollPane jScrollPane1 = null;
	/**
	 * Gives each document a zero-based index. Table row i is the document at index i, and the Ref,
	 * Loads and Loaded-by columns show index plus one.
	 */
	private XMLDocumentURINumberAllocator docNumberAllocator = new XMLDocumentURINumberAllocator();
	private JSplitPane jSplitPane = null;
	private JTable jTable = null;

	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JToggleButton jToggleButton = null;
	private JToggleButton jToggleButton1 = null;
	private JPanel jPanel2 = null;
	/**
	 * Built over the same allocator, so the graph and the table number documents the same way.
	 */
	private DTSGraph graph = new DTSGraph(docNumberAllocator);
	/**
	 * The layout currently shown. A finished worker replaces it, and refresh clears it when there
	 * is no DTS.
	 */
	private transient KKLayout<XMLDocumentURI, DTSEdge> layout = null;
	private VisualizationViewer<XMLDocumentURI, DTSEdge> vv = null;
	/**
	 * -1 means no width has been recorded yet, so the first resize only stores the width and does
	 * not move the divider.
	 */
	private int oldWidth = -1;
	/**
	 * Highlighted vertices are drawn with a 3-pixel stroke and all others with a 1-pixel stroke.
	 */
	private MultiHighlightedVertexStrokeTransformer<XMLDocumentURI> highlightedVertexController = new MultiHighlightedVertexStrokeTransformer<>(new BasicStroke(1), new BasicStroke(3));
	private JButton jButtonShowAll = null;
	private JButton jButtonHideXII = null;
	private JButton jButtonX = null;
	private JButton jButtonHighlightRoots = null;
	private JLabel tooManyFilesLabel = null; 
	/**
	 * At or above this count of taxonomies plus linkbases, refresh shows a label instead of
	 * building the graph.
	 */
	private static int graphFilesLimit = 500;
	/**
	 * The running layout worker, or null when none is running; each SwingWorker can execute only
	 * once.
	 */
	private transient DTSPaneUpdater paneUpdater = null;
	private JToggleButton jButtonSourceFiles;

	/**
	 * Model column indexes. The user can reorder view columns, so view lookups go through
	 * convertColumnIndexToView.
	 */
	private static final class TableCol {
		static final int REF = 0;
		static final int STATUS = 1;
		static final int URI = 2;
		static final int TYPE = 3;
		static final int LOADS = 4;
		static final int LOADED_BY = 5;
	}

	public DTSPane(PaneDataProvider p) {
		super();
		this.p = p;
		// initialize attaches the panel hierarchy first; refresh then puts the graph or the label
		// into the left scroll pane and fills the table.
		initialize();
		refresh();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Fill BOTH with weight 1 on both axes lets the inner panel take all the space of this
		// pane.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.weightx = 1.0;
		this.setLayout(new GridBagLayout());
		this.setToolTipText(Messages.getString("DTSPane.this.toolTipText")); //$NON-NLS-1$
		this.setSize(new Dimension(750, 400));
		this.add(getJPanel(), gridBagConstraints1);

	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getBasicVisualizationServer());
			// Stretches the viewer to cover the viewport from its origin. For example, viewport
			// bounds (5,5,300,200) give viewer bounds (0,0,305,205).
			jScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					Rectangle r = jScrollPane.getViewport().getBounds();
					r.height += r.y;
					r.y = 0;
					r.width += r.x;
					r.x = 0;
					getBasicVisualizationServer().setBounds(r);
				}
			});
		}
		return jScrollPane;
	}

	/**
	 * Only one viewer may be built. On first use the layout is stepped to completion before
	 * returning, so the first paint already has final positions.
	 */
	private synchronized VisualizationViewer<XMLDocumentURI, DTSEdge> getBasicVisualizationServer() {
		if (vv == null) {
			// The layout area is 600x600 and the viewer asks for 620x620, leaving a margin around
			// the drawn graph.
			layout = new KKLayout<>(graph);
			layout.setSize(new Dimension(600, 600));
			vv = new VisualizationViewer<>(layout);
			vv.setPreferredSize(new Dimension(620, 620));
			vv.getRenderContext().setVertexFillPaintTransformer(new XMLDocumentURIVertexPaint());
			// The outline turns red only for the vertex that matches the first selected table row;
			// isSelected decides the match.
			vv.getRenderContext().setVertexDrawPaintTransformer(uri -> {
				if (isSelected(uri))
					return Color.RED;
				return Color.BLACK;
			});
			vv.getRenderContext().setVertexStrokeTransformer(highlightedVertexController);
			// Vertex labels show the allocator number, so they can be read against the table's Ref
			// column.
			XMLDocumentURIVertexLabelToNumber cimx = new XMLDocumentURIVertexLabelToNumber(docNumberAllocator);
			vv.getRenderContext().setVertexLabelTransformer(cimx);
			vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);
			// The picking plugin field is replaced after the default plugins are created, so
			// switching to PICKING mode installs the replacement.
			DefaultModalGraphMouse<XMLDocumentURI, DTSEdge> gm = new DefaultModalGraphMouse<XMLDocumentURI, DTSEdge>() {
				@Override
				protected void loadPlugins() {  
					super.loadPlugins();
					pickingPlugin = new RSpublicPickingGraphMousePlugin<>();
				}
			};
			gm.setMode(ModalGraphMouse.Mode.PICKING);
			vv.setGraphMouse(gm);
			vv.setVertexToolTipTransformer(new XMLDocumentURIVertexLabelToText());
			vv.addGraphMouseListener(new GraphMouseListener<XMLDocumentURI>() {
				@Override
				public void graphClicked(XMLDocumentURI v, MouseEvent e) {
					// Maps the clicked vertex to a view row. With no sort permutation the row is
					// the allocator number n. Otherwise the loop finds the position whose stored
					// index equals n; for example, indexes [2,0,1] and n=0 give row 1.
					int n = docNumberAllocator.getNumberOrAllocate(v);
					int t = n;
					if (((SortableTableModel) getJTable().getModel()).getIndexes() != null)
						for (int i = 0; i < docNumberAllocator.size(); i++)
							if (((SortableTableModel) getJTable().getModel()).getIndexes()[i] == n) {
								t = i;
								break;
							}
					if (t >= 0) {
						// changeSelection scrolls to the row. setRowSelectionInterval then
						// replaces any earlier selection with just that row.
						getJTable().changeSelection(t, t, true, true);
						getJTable().setRowSelectionInterval(t, t);
					}
				}
				@Override
				public void graphPressed(XMLDocumentURI v, MouseEvent e) {}
				@Override
				public void graphReleased(XMLDocumentURI v, MouseEvent e) {}
			});
			gm.add(new PopupGraphMousePlugIn());
			
			while (!layout.done()) 
				layout.step();
		}

		return vv;
	}

	/**
	 * Compares the vertex with the text in the URI column of the first selected row. In
	 * source-file mode it compares surrounding-file strings. Otherwise it parses the text as a
	 * URI; if parsing fails, selectedUri stays null and nothing matches.
	 */
	private boolean isSelected(XMLDocumentURI uri) {
		int selRow = getJTable().getSelectedRow();
		if (selRow >= 0) {
			Object sel = getJTable().getValueAt(selRow, getJTable().convertColumnIndexToView(TableCol.URI));
			if (sel instanceof String) {
				String s = sel.toString();
				if (getJButtonSourceFiles().isSelected()) {
						if (getSurroundingFile(uri).equals(s))
							return true;
				} else {
					URI selectedUri = null;
					try {
						selectedUri = new URI(s);
					} catch (URISyntaxException e) {
					}
					URI u = getEffectiveURI(uri);
					if (u != null && u.equals(selectedUri)) 
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			// The graph goes on the left and the table on the right. The panel's resize listener
			// moves the divider from its starting position of 373.
			jSplitPane = new JSplitPane();
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setLeftComponent(getJScrollPane());
			jSplitPane.setRightComponent(getJScrollPane1());
			jSplitPane.setDividerLocation(373);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			jTable.setShowGrid(false);
			jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable.setRowSelectionAllowed(true);
			// The inner model reads every row from the allocator. The sortable wrapper supplies
			// the index permutation that graphClicked searches.
			jTable.setModel(new SortableTableModel(new AbstractTableModel() {
				private String[] columnNames = {
						Messages.getString("DTSPane.Table.RefColumn"),  //$NON-NLS-1$
						Messages.getString("DTSPane.Table.StatusColumn"),  //$NON-NLS-1$
						Messages.getString("DTSPane.Table.URIColumn"), //$NON-NLS-1$
						Messages.getString("DTSPane.Table.TypeColumn"), //$NON-NLS-1$
						Messages.getString("DTSPane.Table.LoadsColumn"), //$NON-NLS-1$
						Messages.getString("DTSPane.Table.LoadedByColumn") //$NON-NLS-1$
				};
				private Class<?>[] columnTypes = new Class[] {
						Integer.class,
						Boolean.class,
						String.class,
						String.class,
						String.class,
						String.class,
				};
				@Override
				public boolean isCellEditable(int row, int col) {
					return col == TableCol.STATUS; // Status editable
				}
				@Override
				public String getColumnName(int col) {
					return columnNames[col];
				}
				@Override
				public Class<?> getColumnClass(int col) {
					return columnTypes[col];
				}
				@Override
				public int getColumnCount() {
					return columnNames.length;
				}
				@Override
				public int getRowCount() {
					// The row count follows the allocator size, so numbers allocated later appear
					// as new rows after fireTableDataChanged.
					return docNumberAllocator.size();
				}
				@Override
				public Object getValueAt(int row, int col) {
					if (col == TableCol.REF)
						return Integer.valueOf(row) + 1;
					XMLDocumentURI uri = docNumberAllocator.getDocumentForIndex(row);
					if (uri == null)
						return null;
					if (col == TableCol.STATUS) // Status
						return graph.isVisible(getEffectiveURI(uri));
					if (col == TableCol.URI) // URI
						if (getJButtonSourceFiles().isSelected()) {
							return getSurroundingFile(uri);
						}
						else {
							URI u = getEffectiveURI(uri);
							if (u != null)
								return URITools.URItoFileString(u.toString());
							return null;
						}
					if (col == TableCol.TYPE) // type
						return getDocumentType(uri);
					if (col == TableCol.LOADS) // loads
						return getLoads(uri);
					if (col == TableCol.LOADED_BY) // loaded by
						return getLoadedBy(uri);
					return null;
				}
				@Override
				public void setValueAt(Object aValue, int row, int col) {
					// Ticking Status shows the URI in the graph and unticking hides it. The layout
					// is then reset so positions are recomputed for the vertices still visible.
					if (col == TableCol.STATUS) {
						XMLDocumentURI uri = docNumberAllocator.getDocumentForIndex(row);
						if (aValue instanceof Boolean) {
							if (graph != null) 
								if (aValue == Boolean.TRUE)
									graph.showURI(getEffectiveURI(uri));
								else
									graph.hideURI(getEffectiveURI(uri));
							if (vv != null) {
								vv.getGraphLayout().reset();
								vv.repaint();
							}
						}
					}
				}
			}));
			jTable.setShowHorizontalLines(true);
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			// The max and preferred widths are listed in model column order, one per column; the
			// URI column gets the widest preferred width.
			int[] mxVal = {70, 100, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
			int[] prVal = {35, 50, 400, 200, 80, 80};
			SortButtonRenderer renderer = new SortButtonRenderer();
			TableColumnModel tcm = jTable.getColumnModel();
			for (int i = 0; i < jTable.getModel().getColumnCount(); i++) {
				tcm.getColumn(i).setMaxWidth(mxVal[i]);
				tcm.getColumn(i).setPreferredWidth(prVal[i]);
			}

			JTableHeader header = jTable.getTableHeader();
			// The header listener handles clicks on column headers for sorting, drawing them with
			// the sort button renderer.
			header.addMouseListener(new HeaderListener(header, renderer));

			jTable.addMouseListener(new MouseAdapter() {
				// The model row under the last popup trigger. The menu actions read it when they
				// run later.
				private int selectedRow = -1;
				@Override
				public void mousePressed(MouseEvent e) {
					showPopup(e);
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					showPopup(e);
				}

				private void showPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						// rowAtPoint gives -1 outside the rows. With no RowSorter installed, -1
						// passes through unchanged and no menu is shown.
						int viewRow = jTable.rowAtPoint(e.getPoint());
						this.selectedRow = jTable.convertRowIndexToModel(viewRow);
						if (this.selectedRow >= 0)
							createPopupMenu(e).show(e.getComponent(), e.getX(), e.getY());
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
				}
				@Override
				public void mouseEntered(MouseEvent e) {
				}
				@Override
				public void mouseExited(MouseEvent e) {
				}
				private JPopupMenu createPopupMenu(MouseEvent e) {
					JPopupMenu popup = new JPopupMenu();
			
					if (vv != null) {
						popup.add(new JMenuItem(new AbstractAction(Messages.getString("DTSPane.hide")) { //$NON-NLS-1$
							@Override
							public void actionPerformed(ActionEvent e) {
								// The Ref value, not the row number, identifies the document.
								int v = (Integer) jTable.getModel().getValueAt(selectedRow, TableCol.REF);
								// the Ref column shows the document index plus one
								XMLDocumentURI vx = docNumberAllocator.getDocumentForIndex(v - 1);
								((DTSGraph) vv.getGraphLayout().getGraph()).hideURI(getEffectiveURI(vx));
								// Resetting the layout recomputes positions for the remaining
								// vertices before the repaint.
								vv.getGraphLayout().reset();
								vv.repaint();
							}}));
			
						popup.add(new JMenuItem(new AbstractAction(Messages.getString("DTSPane.ShowThisAndRelated")) { //$NON-NLS-1$
							@Override
							public void actionPerformed(ActionEvent e) {
								int v = (Integer) jTable.getModel().getValueAt(selectedRow, TableCol.REF);
								// Shows every vertex first, then hides everything except this
								// vertex and its neighbors. For example, with vertices A, B, C, D
								// where A neighbors only B, choosing A hides C and D.
								XMLDocumentURI vx = docNumberAllocator.getDocumentForIndex(v - 1);
								((DTSGraph) vv.getGraphLayout().getGraph()).showAll();
				
								Collection<XMLDocumentURI> allIds = ((DTSGraph) vv.getGraphLayout().getGraph()).getVertices();
								Collection<XMLDocumentURI> allowed = ((DTSGraph) vv.getGraphLayout().getGraph()).getNeighbors(vx);
								HashSet<XMLDocumentURI> hide = new HashSet<>(allIds);
								hide.remove(vx);
								for (XMLDocumentURI s : allowed) 
									hide.remove(s);
								// hideURIs takes URIs, so each vertex is converted through
								// getEffectiveURI.
								URI[] hideIds = new URI[hide.size()];
								int i = 0;
								for (XMLDocumentURI s : hide) 
									hideIds[i++] = getEffectiveURI(s);
								((DTSGraph) vv.getGraphLayout().getGraph()).hideURIs(hideIds);
								vv.getGraphLayout().reset();
								vv.repaint();
							}}));
					}
			
					popup.add(new JMenuItem(new AbstractAction(Messages.getString("DTSPane.CopyURL")) { //$NON-NLS-1$
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// Copies the URI column text of the row. If the clipboard is
								// unavailable or busy, the exception is swallowed and nothing is
								// copied.
								StringSelection selection = new StringSelection(jTable.getModel().getValueAt(selectedRow, TableCol.URI).toString());
								Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
								clipboard.setContents(selection, null);
							} catch (HeadlessException | IllegalStateException ex) {}}}));
			
					return popup;
				}
			});
			// Acts only once the selection stops adjusting. It rebuilds the highlight set from
			// every selected row's Ref; a row whose Ref cannot be unboxed is skipped through the
			// caught NullPointerException.
			jTable.getSelectionModel().addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting()) {
					highlightedVertexController.clear();
					for (int r : jTable.getSelectedRows()) {
						try {
							int v = (Integer) jTable.getValueAt(r, jTable.convertColumnIndexToView(TableCol.REF));
							XMLDocumentURI vx = docNumberAllocator.getDocumentForIndex(v - 1);
							highlightedVertexController.add(vx);
						} catch (NullPointerException ex) {}
					}
					if (vv != null) 
						vv.repaint();
				}
			});
		}
		return jTable;
	}
	

	
	/**
	 * getDocumentType returns readable descriptive string with 
	 * may vary from something very specific, such as taxonomy type,
	 * (or as generic as xml document)
	 * 
	 * @param uri
	 * @return
	 */
	public static String getDocumentType(XMLDocumentURI uri) {
		// Starts from a generic label. XBRL documents use their DTS type name, or "Not processed"
		// if asking for it throws. A taxonomy also appends the types of the linkbases it embeds,
		// meaning child linkbases whose parent document is this taxonomy. For taxonomy type T with
		// embedded types L1 and L2 the result is T, a space, the localized Embedded word, a space,
		// L1, ", ", L2, with the first letter made upper case.
		StringBuilder sb = new StringBuilder();
		String type = "unknown XML"; //$NON-NLS-1$
		if (uri instanceof XBRLDocument) {
			try {
				type = ((XBRLDocument) uri).getDTSDocumentTypeName();
			} catch (NullPointerException ex) {
				type = "Not processed"; //$NON-NLS-1$
			}
			if (uri instanceof XBRLTaxonomy) {
				Iterator<XMLDocumentURI> chit = uri.getChildren();
				while (chit.hasNext()) {
					XMLDocumentURI churi = chit.next();
					if (churi instanceof XBRLLinkbase && 
						((XBRLLinkbase) churi).getParentDocument() == uri) {
						if (sb.length() == 0) {
							sb.append(' ');
							sb.append(Messages.getString("Embedded")); //$NON-NLS-1$
							sb.append(' ');
						}
						else
							sb.append(", "); //$NON-NLS-1$
						sb.append(getDocumentType(churi));
					}
				}
				type += sb.toString();
			}
		}
		StringBuilder tsb = new StringBuilder(); 
		tsb.append(type.substring(0, 1).toUpperCase());
		tsb.append(type.substring(1));
		return tsb.toString();
	}

	/**
	 * loads returns a comma separated list of integers of
	 * all referenced documents.
	 * 
	 * @param uri
	 * @return
	 */
	public String getLoads(XMLDocumentURI uri) {
		// Lists the children in iteration order as 1-based numbers, allocating a number for any
		// child not yet seen. For example, children with indexes 0 and 4 give "1,5"; a document
		// with no children gives an empty string.
		StringBuilder sb = new StringBuilder();
		Iterator<XMLDocumentURI> chit = uri.getChildren();
		while (chit.hasNext()) {
			XMLDocumentURI churi = chit.next();
			int n = docNumberAllocator.getNumberOrAllocate(churi);
			if (sb.length() > 0)
				sb.append(",");
			sb.append(n + 1);
		}		
		return sb.toString();
	}

	/**
	 * loadedBy returns a comma separated list of referencing
	 * documents or an empty string.
	 * 
	 * @param uri
	 * @return
	 */
	public String getLoadedBy(XMLDocumentURI uri) {
		// Only XBRL documents report parents. Null parents are skipped, and numbers are 1-based as
		// in getLoads.
		StringBuilder sb = new StringBuilder();
		if (uri instanceof XBRLDocument) {
			Iterator<XMLDocumentURI> parentIt = ((XBRLDocument) uri).getParents();
			while (parentIt.hasNext()) {
				uri = parentIt.next();
				if (uri != null) {
					int n = docNumberAllocator.getNumberOrAllocate(uri);
					if (sb.length() > 0)
						sb.append(",");
					sb.append(n + 1);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// The split pane sits in row 0 and takes all the extra space. The toolbar sits in row 1,
		// stretches only horizontally and has 3-pixel insets.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints.weightx = 1.0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridx = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJSplitPane(), gridBagConstraints1);
			jPanel.add(getJPanel1(), gridBagConstraints);
			jPanel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Moves the divider by half of the width change so both sides share the
					// growth. For example, a width going from 800 to 1000 moves the divider from
					// 373 to 473.
					int newWidth = jPanel.getSize().width;
					if (oldWidth >= 0) {
						int dl = getJSplitPane().getDividerLocation();
						getJSplitPane().setDividerLocation(dl + (newWidth - oldWidth)/2);
					}
					oldWidth = newWidth;
				}
			});
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints4.weightx = 1.0D;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJPanel2(), gridBagConstraints4);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jToggleButton	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	private JToggleButton getJToggleButton() {
		// This button and the transforming button are not in a ButtonGroup. They act as a pair
		// because each listener deselects the other.
		if (jToggleButton == null) {
			jToggleButton = new JToggleButton();
			jToggleButton.setText(Messages.getString("DTSPane.jToggleButton.text")); //$NON-NLS-1$
			jToggleButton.setHorizontalAlignment(SwingConstants.CENTER);
			jToggleButton.setSelected(true);
			jToggleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Switching to picking mode lets vertices be selected and dragged rather than
					// the view being panned.
					if (vv != null)
						 ((DefaultModalGraphMouse) vv.getGraphMouse()).setMode(ModalGraphMouse.Mode.PICKING);
					getJToggleButton1().setSelected(false);
				}
			});
		}
		return jToggleButton;
	}

	/**
	 * This method initializes jToggleButton1	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	private JToggleButton getJToggleButton1() {
		if (jToggleButton1 == null) {
			jToggleButton1 = new JToggleButton();
			jToggleButton1.setText(Messages.getString("DTSPane.jToggleButton1.text")); //$NON-NLS-1$
			jToggleButton1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Transforming mode makes drags pan or zoom the view instead of picking
					// vertices.
					if (vv != null)
						((DefaultModalGraphMouse) vv.getGraphMouse()).setMode(ModalGraphMouse.Mode.TRANSFORMING);
					getJToggleButton().setSelected(false);
				}
			});
		}
		return jToggleButton1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(0);
			jPanel2 = new JPanel();
			jPanel2.setLayout(flowLayout);
			jPanel2.add(getJToggleButton(), null);
			jPanel2.add(getJToggleButton1(), null);
			jPanel2.add(getJButtonShowAll(), null);
			jPanel2.add(getJButtonHideXII(), null);
			jPanel2.add(getJButtonX(), null);
			jPanel2.add(getJButtonHighlightRoots(), null);
			jPanel2.add(getJButtonSourceFiles());
		}
		return jPanel2;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getJTable());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jButtonShowAll	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonShowAll() {
		if (jButtonShowAll == null) {
			jButtonShowAll = new JButton();
			jButtonShowAll.setText(Messages.getString("DTSPane.jButtonShowAll.text")); //$NON-NLS-1$
			jButtonShowAll.setToolTipText(Messages.getString("DTSPane.jButtonShowAll.toolTipText")); //$NON-NLS-1$
			jButtonShowAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The table is repainted too, so the Status ticks follow the graph.
					graph.showAll();
					if (vv != null) {
						vv.getGraphLayout().reset();
						vv.repaint();
					}
					getJTable().repaint();
				}
			});
		}
		return jButtonShowAll;
	}

	/**
	 * This method initializes jButtonHideXII	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonHideXII() {
		if (jButtonHideXII == null) {
			jButtonHideXII = new JButton();
			jButtonHideXII.setText(Messages.getString("DTSPane.jButtonHideXII.text")); //$NON-NLS-1$
			jButtonHideXII.setToolTipText(Messages.getString("DTSPane.jButtonHideXII.toolTipText")); //$NON-NLS-1$
			jButtonHideXII.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides all the standard schemas at once; their table rows remain, with Status
					// unticked.
					graph.hideURIs(typicalURIs);
					if (vv != null) {
						vv.getGraphLayout().reset();
						vv.repaint();
					}
					getJTable().repaint();
				}
			});
		}
		return jButtonHideXII;
	}

	/**
	 * This method initializes jButtonX	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonX() {
		if (jButtonX == null) {
			jButtonX = new JButton();
			jButtonX.setText(Messages.getString("DTSPane.jButtonX.text")); //$NON-NLS-1$
			jButtonX.setToolTipText(Messages.getString("DTSPane.jButtonX.toolTipText")); //$NON-NLS-1$
			// Re-runs the whole layout synchronously on the event thread. A NullPointerException
			// during stepping is shown in a dialog instead of propagating.
			jButtonX.addActionListener(e -> {
				try {
					if (layout != null) {
						// Reset positions of vertices
						layout.reset();
						while (!layout.done()) 
							layout.step();
					}
				} catch (NullPointerException npe) {
					ExceptionDialog.showMessage(npe, ExceptionDialog.relativePosition(p.getFrameForDialogs()));
				}
				if (vv != null)
					vv.repaint();
				getJTable().repaint();
			});
		}
		return jButtonX;
	}

	/**
	 * This method initializes jButtonHighlightRoots	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonHighlightRoots() {
		if (jButtonHighlightRoots == null) {
			jButtonHighlightRoots = new JButton();
			jButtonHighlightRoots.setText(Messages.getString("DTSPane.jButtonHighlightRoots.text")); //$NON-NLS-1$
			jButtonHighlightRoots.setToolTipText(Messages.getString("DTSPane.jButtonHighlightRoots.toolTipText")); //$NON-NLS-1$
			jButtonHighlightRoots.addActionListener(e -> {
				// Highlights are cleared first, then the cached document for each root URI is
				// added. With no DTS, the highlights are only cleared.
				DTSContainer dts = p.getDTS();
				highlightedVertexController.clear();
				if (dts != null)
					for (URI u : dts.getRootURIs()) {
						XMLDocumentURI uri = dts.cacheGet(u);
						highlightedVertexController.add(uri);
						if (vv != null)
							vv.repaint();
						getJTable().repaint();
					}
			});
		}
		return jButtonHighlightRoots;
	}
	
	@Override
	public boolean canPrint() {
		// This pane offers no printing, so print() does nothing.
		return false;
	}

	@Override
	public void print() { }

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon("molecule", 16, 16);
	} 

	

	/**
	 * Right-button popup on the graph. A menu appears only when a vertex lies under the pointer.
	 * Its actions work on the viewer that sent the event and also repaint the table so Status
	 * follows.
	 */
	class PopupGraphMousePlugIn extends AbstractPopupGraphMousePlugin implements MouseListener {
		public PopupGraphMousePlugIn() {
			this(MouseEvent.BUTTON3_MASK);
		}
		public PopupGraphMousePlugIn(int modifiers) {
			super(modifiers);
		}
		@Override
		protected void handlePopup(MouseEvent e) {
			@SuppressWarnings("unchecked")
			final VisualizationViewer<XMLDocumentURI,DTSEdge> localVV = (VisualizationViewer<XMLDocumentURI,DTSEdge>) e.getSource();
			// Inside this method, p is the click point and hides the data-provider field of the
			// same name.
			final Point2D p = e.getPoint();
			
			GraphElementAccessor<XMLDocumentURI,DTSEdge> pickSupport = localVV.getPickSupport();
			if(pickSupport != null) {
				final XMLDocumentURI v = pickSupport.getVertex(localVV.getGraphLayout(), p.getX(), p.getY());
				
				if(v != null) {
					JPopupMenu popup = new JPopupMenu();

					popup.add(new JMenuItem(new AbstractAction(Messages.getString("DTSPane.hide")) { //$NON-NLS-1$
						@Override
						public void actionPerformed(ActionEvent e) {
							((DTSGraph) localVV.getGraphLayout().getGraph()).hideURI(getEffectiveURI(v));
							localVV.getGraphLayout().reset();
							localVV.repaint();
							getJTable().repaint();
						}
					}));
					
					popup.add(new JMenuItem(new AbstractAction(Messages.getString("DTSPane.ShowThisAndRelated")) {  //$NON-NLS-1$
						@Override
						public void actionPerformed(ActionEvent e) {
							((DTSGraph) localVV.getGraphLayout().getGraph()).showAll();
							
							Collection<XMLDocumentURI> allIds = ((DTSGraph) localVV.getGraphLayout().getGraph()).getVertices();
							Collection<XMLDocumentURI> allowed = ((DTSGraph) localVV.getGraphLayout().getGraph()).getNeighbors(v);
							HashSet<XMLDocumentURI> hide = new HashSet<>(allIds);
							hide.remove(v);
							for (XMLDocumentURI s : allowed) 
								hide.remove(s);
							URI[] hideIds = new URI[hide.size()];
							int i = 0;
							for (XMLDocumentURI s : hide) {
								hideIds[i++] = getEffectiveURI(s);
							}
							((DTSGraph) localVV.getGraphLayout().getGraph()).hideURIs(hideIds);
							

							localVV.getGraphLayout().reset();
							localVV.repaint();
							getJTable().repaint();
						}
					}));
					

					popup.show(localVV, (int)p.getX(), (int)p.getY());
				} 
			}
		}
	}
	
	/**
	 * Uses the document's own URI when it has one. Otherwise a linkbase falls back to its parent
	 * document's URI, as for a linkbase embedded in a taxonomy, and an instance parses its root
	 * node's system id. A parse failure or any other document type gives null.
	 */
	public static URI getEffectiveURI(XMLDocumentURI uri) {
		URI u = uri.getDocumentURI();
		if (u == null) {
			if (uri instanceof XBRLLinkbase)
				u = ((XBRLLinkbase) uri).getParentDocument().getDocumentURI();
			else if (uri instanceof XBRLInstance)
				try {
					u = new URI(((XBRLInstance) uri).getInstanceRootNode().getSystemId());
				} catch (URISyntaxException e) {
					u = null;
				}
		}
		return u;
	}
	
	/**
	 * getSurroundingFile
	 * 
	 * @param uri
	 * @return URI as string, but embedded linkbases are referenced to their surrounding taxonomy.
	 */
	public static String getSurroundingFile(XMLDocumentURI uri) {
		// Prefers the canonical path of the local file, falling back to the plain path if
		// canonicalising throws IOException. Without a local file it uses the effective URI, or
		// "(null)" when there is none.
		File localFile = uri.getLocalFile();
		if (localFile != null)
			try {
				return URITools.URItoFileString(localFile.getCanonicalPath());
			} catch (IOException e) {
				return localFile.toString();
			}
		else {
			URI u = getEffectiveURI(uri);
			if (u == null)
				return "(null)";
			return URITools.URItoFileString(u.toString());
		}
	}
	
	@Override
	public void refresh() {
		// Cancelling the running worker makes its done() skip installing its layout.
		if (paneUpdater != null) {
			paneUpdater.cancel(true);
			paneUpdater = null;
		}

		
		DTSContainer dts = p.getDTS(); 
		// With no DTS the viewer and layout are dropped, so the next getBasicVisualizationServer
		// call builds a fresh viewer.
		if (dts == null) {
			layout = null;
			vv = null;
		}

		// The numbering is rebuilt before the graph receives the DTS; both share the allocator.
		loadDocumentNumerAllocator(dts);
		graph.setDTS(dts);
		// A null DTS counts as zero documents, so it still takes the graph path with an empty
		// graph.
		int netDocuments = dts == null ? 0 : dts.getNumberOfTaxonomyURIs() + dts.getNumberOfLinkbaseURIs();
		// Below the limit, the worker is started and the viewer is installed; a newly built viewer
		// steps its layout to completion synchronously first. At or above the limit no worker
		// runs, so the table is refreshed here instead.
		if (netDocuments < graphFilesLimit) {
			// Set up a simple layout.
			getPaneUpdater().execute();
			getJScrollPane().setViewportView(getBasicVisualizationServer());
		} else {
			getJScrollPane().setViewportView(getTooManyFileslabel());
			((SortableTableModel) getJTable().getModel()).fireTableDataChanged();
		}
	}

	/**
	 * With one root that is not in the cache, every taxonomy and then every linkbase is walked
	 * with a single shared visited set. In every other case each root is walked with a fresh
	 * visited set; zero roots number nothing.
	 */
	private void loadDocumentNumerAllocator(DTSContainer dts) {
		docNumberAllocator.clear();
		if (dts == null)
			return;
		URI[] roots = dts.getRootURIs();
		if (roots.length != 1 || dts.cacheGet(roots[0]) != null) {
			for (URI r : roots)
				processDocument(dts.cacheGet(r), new HashSet<>(), true);
		} else {
			HashSet<XMLDocumentURI> p = new HashSet<>();
			for (URI u : GeneralIterable.asIterator(dts.getTaxonomyURIs()))
				processDocument(dts.getTaxonomyByURI(u), p, true);
			for (URI u : GeneralIterable.asIterator(dts.getLinkbaseURIs()))
				processDocument(dts.getLinkbaseByURI(u), p, true);
		}
	}

	/**
	 * Depth-first pre-order: a document is numbered before its children. The visited set stops
	 * cycles, and if contains throws NullPointerException the document is treated as already
	 * visited.
	 */
	private void processDocument(XMLDocumentURI uri, HashSet<XMLDocumentURI> processed, boolean processChildren) {
		if (uri == null)
			return;
		boolean contains = false;
		try {
			contains = processed.contains(uri);
		} catch (NullPointerException npe) {
			contains = true;
		}
		if (!contains) {
			processed.add(uri);
			docNumberAllocator.getNumberOrAllocate(uri);
			Iterator<XMLDocumentURI> chit = uri.getChildren();
			while (chit.hasNext()) 
				processDocument(chit.next(), processed, processChildren);
		}
	}

	private Component getTooManyFileslabel() {
		if (tooManyFilesLabel == null)
			tooManyFilesLabel = new JLabel(String.format(Messages.getString("DTSPane.TooManuFilesLabel"), graphFilesLimit)); //$NON-NLS-1$
		return tooManyFilesLabel;
	}
	
	/**
	 * Creates a worker only when none is held. done() clears the field, so each refresh after a
	 * finished run gets a new worker.
	 */
	private DTSPaneUpdater getPaneUpdater() {
		if (paneUpdater == null)
			paneUpdater = new DTSPaneUpdater();
		return paneUpdater;
	}
	
	/**
	 * A SwingWorker runs only once, so done() clears paneUpdater and the next refresh creates a
	 * new worker. The new layout is computed off the event thread; done(), which runs on the event
	 * thread, gives the graph the DTS, installs that layout unless the worker was cancelled, and
	 * refreshes the table and viewports.
	 */
	class DTSPaneUpdater extends SwingWorker<KKLayout<XMLDocumentURI, DTSEdge>, Object> {
		@Override
		protected KKLayout<XMLDocumentURI, DTSEdge> doInBackground() throws Exception {
			// The new layout keeps the old layout's size so the view does not jump. Positions are
			// reset only for graphs of fewer than 200 documents. A NullPointerException while
			// stepping returns the layout as far as it got.
			AbstractLayout<?, ?> oldLayout = layout;
			KKLayout<XMLDocumentURI, DTSEdge> newLayout = new KKLayout<>(graph);
			if (oldLayout != null)
				newLayout.setSize(oldLayout.getSize());

			// Only bring back to origin when graph is small
			try {
				if (docNumberAllocator.size() < 200) 
					newLayout.reset();
				while (!newLayout.done()) 
					newLayout.step();
			} catch (NullPointerException npe) {}
			return newLayout;
		}
		@Override
		protected void done() {
			if (!isCancelled()) {
				DTSContainer dts = p.getDTS();
				graph.setDTS(dts);
				try {
					layout = get();
					// The highlights are cleared along with the layout swap, so they return only
					// after the table selection changes again.
					highlightedVertexController.clear();
					getBasicVisualizationServer().setGraphLayout(layout);
				} catch (InterruptedException | ExecutionException e) {
					// The old layout stays; waitUntilUpdateEnds tells of the failure.
				}
			}
			((SortableTableModel) getJTable().getModel()).fireTableDataChanged();
			getJScrollPane().getViewport().invalidate();
			getJScrollPane1().getViewport().invalidate();
			getBasicVisualizationServer().invalidate();
			getJScrollPane().getViewport().repaint();
			getJScrollPane1().getViewport().repaint();
			getBasicVisualizationServer().repaint();
			DTSPane.this.invalidate();
			DTSPane.this.repaint();
			paneUpdater = null;
		}
	}

	/** Waits until the running worker has laid out the graph; its done() follows on the event thread. */
	public void waitUntilUpdateEnds() {
		// Reads the field once, because done() on the event thread may set it to null meanwhile.
		// get() blocks until the background step ends. An interrupt restores the thread's
		// interrupt flag, and a failure is shown in a dialog.
		DTSPaneUpdater updater = paneUpdater;
		if (updater != null) {
			try {
				updater.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				ExceptionDialog.showMessage(e.getCause(), ExceptionDialog.relativePosition(p.getFrameForDialogs()));
			}
		}
	}
	
	private JToggleButton getJButtonSourceFiles() {
		if (jButtonSourceFiles == null) {
			jButtonSourceFiles = new JToggleButton(Messages.getString("DTSPane.tglbtnNewToggleButton.text")); //$NON-NLS-1$
			jButtonSourceFiles.setToolTipText(Messages.getString("DTSPane.jButtonSourceFiles.toolTipText"));
			// Firing a data change recomputes the URI column in the chosen form. isSelected reads
			// the same toggle, so the red outline follows the same mode.
			jButtonSourceFiles.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((SortableTableModel) getJTable().getModel()).fireTableDataChanged();
				}
			});
		}
		return jButtonSourceFiles;
	}
}
