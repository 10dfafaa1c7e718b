/*
 * Shows a graph of XBRL fragments (concepts and resources) joined by relationship edges in a JUNG
 * viewer, next to three checkbox tables that list the documents, extended-link roles and arcroles
 * of the edges in the graph. Fragments are added by dropping them on the viewer. A right-click
 * menu on a vertex removes it, or shows or hides its outgoing or incoming relationships, filtered
 * by the linkbase toggle buttons. The graph is an OcultableGraph over a ClearableSparseMultigraph:
 * each added edge fires an event that adds rows to the tables, and unticking a row puts its key in
 * a hidden set that getEdges consults on the next repaint. Picking an edge selects its rows in the
 * tables, and after each structural change adjustVisualizationViewerSize moves vertices to
 * non-negative coordinates and resizes the viewer so the scroll pane can reach all of them.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.LabelLinkbase;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.SortedCollection;
import com.rs.xbrl.common.gui.dnd.XBRLConceptDataFlavor;
import com.rs.xbrl.common.gui.dnd.XBRLResourceDataFlavor;
import com.rs.xbrl.common.gui.jung.RSpublicPickingGraphMousePlugin;
import com.rs.xbrl.common.gui.jung.SVG2IconTransformer;
import com.rs.xbrl.common.gui.jung.SVG2ShapeTransformer;
import com.rs.xbrl.common.gui.jung.StaticLayout2;
import com.rs.xbrl.common.gui.jung.XBRLRelationshipEdgeLabelTransformer;
import com.rs.xbrl.common.gui.jung.XBRLRelationshipToToolTip;
import com.rs.xbrl.common.gui.jung.XMLFragmentToToolTip;
import com.rs.xbrl.common.gui.jung.XMLFragmentVertexLabelTransformer;

import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.TreeLayout;
import edu.uci.ics.jung.graph.DelegateTree;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.ObservableGraph;
import edu.uci.ics.jung.graph.SparseMultigraph;
import edu.uci.ics.jung.graph.event.GraphEvent;
import edu.uci.ics.jung.graph.util.EdgeType;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.AbstractModalGraphMouse;
import edu.uci.ics.jung.visualization.control.AbstractPopupGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.layout.ObservableCachingLayout;
import edu.uci.ics.jung.visualization.renderers.Renderer;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.xml.namespace.QName;

/**
 * Every child component is built lazily by its getter on first call, so the getters can be called
 * in any order. The only ordering need is that p is set before the first getter runs.
 */
public class TablePane extends javax.swing.JPanel implements TabbedPane
{

	private static final long serialVersionUID = -3764709493738208112L;

	/**
	 * Properties key under which the graph/table divider position is stored in the provider's
	 * properties. It is read once when the split pane is built, with 325 as the default, and
	 * rewritten on every divider move.
	 */
	public static final String TABLE_PANE_DIVIDERLOCATION_PROPERTY = "table.pane.dividerlocation.position";
	private JPanel jPanel = null;
	private JToggleButton btnTrans = null;
	private JToggleButton btnPick = null;
	private JScrollPane jScrollPane = null;
	private ButtonGroup btnGrpTransPick = null;
	private VisualizationViewer<XMLFragment, XBRLRelationship> vv = null;
	private JPanel relationshipFilter = null;
	private JToggleButton btnPresentation = null;
	private JToggleButton btnCalculation = null;
	private JToggleButton btnLabel = null;
	private JToggleButton btnDefinition = null;
	private JToggleButton btnGeneric = null;
	private JToggleButton btnReferences = null;
	private JPanel jPanel1 = null;
	/**
	 * Provider shared by the listeners: it supplies the persisted properties, the DTS panel that
	 * vertex clicks select in, and the context that the tooltip and URI-wrapper constructors
	 * receive.
	 */
	private transient PaneDataProvider p;
	private JToggleButton btnOther = null;
	private JButton btnClear = null;
	/**
	 * A nominal vertex size of 130 by 75. It is the margin added when vertices are shifted out of
	 * negative space, the padding added to the viewer's preferred size, and the sibling and level
	 * spacing given to TreeLayout.
	 */
	private Dimension iconSize = new Dimension(130, 75);
	private JSplitPane jSplitPane = null;
	private JPanel jPanel2 = null;
	private JTableSelURI tblFiles = null;
	private JLabel lblFiles = null;
	private JLabel lblExtendedLinks = null;
	private JTableSelURI tblExtendedLinks = null;
	private JLabel lblArcroles = null;
	private JTableSelURI tblArcroles = null;
	private JScrollPane filesScroll = null;
	private JScrollPane extendedScroll = null;
	private JScrollPane arcrolesScroll = null;
	/**
	 * Layout that holds vertex positions under the caching layout. clear() empties it so that
	 * stale positions do not survive a reset.
	 */
	private transient StaticLayout2<XMLFragment, XBRLRelationship> staticLayout = null;
	private JSplitPane splitPane1;
	private JSplitPane splitPane;
	private JPanel panel1 = null;
	private JPanel panel2 = null;
	private JPanel panel3 = null;


	/**
	 * Stores the provider before initialize runs, because building the split pane reads the
	 * divider property from it and building the viewer passes it to the edge tooltip transformer.
	 */
	public TablePane(PaneDataProvider p)
	{
		super();
		this.p = p;
		initialize();
	}


	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		setLayout(new BorderLayout());
		setToolTipText(Messages.getString("TablePane.this.toolTipText")); //$NON-NLS-1$
		setSize(new Dimension(647, 372));
		// Adding the split pane builds the whole centre hierarchy: scroll pane, viewer and tables.
		// By the time the bottom bar is built and btnPick is selected, vv therefore already
		// exists.
		add(getJSplitPane(), java.awt.BorderLayout.CENTER);
		add(getJPanel(), java.awt.BorderLayout.SOUTH);
		// Revalidates the graph scroll pane whenever the whole pane is resized, so the scrollbars
		// follow the new viewport size.
		this.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent evt)
			{
				getJScrollPane().validate();
			}
		});
	}


	@Override
	public void refresh()
	{
		// Empties tables, filters and graph, then repaints the now-empty viewer.
		clear();
		vv.repaint();
	}


	/**
	 * Resets everything the graph has accumulated. The tables are emptied directly because
	 * OcultableGraph.clear empties the delegate graph without going through the observable graph's
	 * remove methods, so no EDGE_REMOVED events reach the listener that normally keeps the tables
	 * in step.
	 */
	private void clear()
	{
		getTblArcroles().clear();
		getTblExtendedLinks().clear();
		getTblFiles().clear();
		if (staticLayout != null)
			staticLayout.clear();
		// The cast holds because getVisualizationServer builds the layout chain on an
		// OcultableGraph. The caching layout hands back that graph.
		Layout<XMLFragment, XBRLRelationship> graphLayout = vv.getGraphLayout();
		((OcultableGraph)graphLayout.getGraph()).clear();
		// Picked edges and vertices are cleared too, so no pick state points at fragments that are
		// no longer drawn.
		vv.getRenderContext().getPickedEdgeState().clear();
		vv.getRenderContext().getPickedVertexState().clear();
		// With no vertices left, min and max fall back to 0, so the preferred size shrinks to
		// iconSize (130 x 75).
		adjustVisualizationViewerSize();
	}


	@Override
	public Icon getIcon()
	{
		return GUIIcons.getIcon("blackboard", 16, 16);
	}


	/**
	 * Printing is not supported. canPrint reports false and this does nothing.
	 */
	@Override
	public void print()
	{
	}


	@Override
	public boolean canPrint()
	{
		return false;
	}


	/**
	 * This method initializes jPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel()
	{
		// Bottom bar on one GridBag row: mode buttons in column 0, linkbase filter panel in column
		// 2, Clear button in column 3.
		if (jPanel == null)
		{
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getRelationshipFilter(), gridBagConstraints2);
			jPanel.add(getJPanel1(), gridBagConstraints);
			jPanel.add(getBtnClear(), gridBagConstraints1);
		}
		return jPanel;
	}


	/**
	 * This method initializes btnTrans
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnTrans()
	{
		if (btnTrans == null)
		{
			btnTrans = new JToggleButton();
			btnTrans.setText(Messages.getString("TablePane.btnTrans.text")); //$NON-NLS-1$
			// Both mode buttons share one ButtonGroup, so exactly one of picking and transforming
			// is selected at a time.
			getBtnGrpTransPick().add(btnTrans);
			btnTrans.addItemListener(e ->
			{
				// Re-issues the toggle event with the TRANSFORMING mode constant as its item and
				// passes it to the graph mouse's own mode listener. This switches the JUNG mouse
				// mode exactly as its built-in mode menu would, keeping the original source, id
				// and state change.
				ItemEvent ie = new ItemEvent(e.getItemSelectable(), e.getID(), ModalGraphMouse.Mode.TRANSFORMING, e.getStateChange());
				((AbstractModalGraphMouse)getVisualizationServer().getGraphMouse()).getModeListener().itemStateChanged(ie);
			});
		}
		return btnTrans;
	}


	private ButtonGroup getBtnGrpTransPick()
	{
		if (btnGrpTransPick == null)
		{
			btnGrpTransPick = new ButtonGroup();
		}

		return btnGrpTransPick;
	}


	/**
	 * This method initializes btnPick
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnPick()
	{
		if (btnPick == null)
		{
			btnPick = new JToggleButton();
			btnPick.setText(Messages.getString("TablePane.btnPick.text")); //$NON-NLS-1$
			getBtnGrpTransPick().add(btnPick);
			btnPick.addItemListener(e ->
			{
				ItemEvent ie = new ItemEvent(e.getItemSelectable(), e.getID(), ModalGraphMouse.Mode.PICKING, e.getStateChange());
				((AbstractModalGraphMouse)getVisualizationServer().getGraphMouse()).getModeListener().itemStateChanged(ie);
			});
			// Selecting here fires the item listener at once, so the viewer starts in picking
			// mode. The call reaches vv, which initialize has already created by this point.
			btnPick.setSelected(true);
		}
		return btnPick;
	}


	/**
	 * This method initializes jScrollPane
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		// Scroll pane whose viewport shows the viewer. The viewer's own preferred size, set by
		// adjustVisualizationViewerSize, decides how far the pane can scroll.
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getVisualizationServer());
			jScrollPane.getViewport().addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent evt)
				{
					// Grows the viewport bounds so they start at the origin while keeping the far
					// edges. For example, viewport bounds (10, 5, 300, 200) become (0, 0, 310,
					// 205). The viewer then covers the whole visible area even before its
					// preferred size catches up.
					Rectangle bounds = jScrollPane.getViewport().getBounds();
					bounds.height = bounds.height + bounds.y;
					bounds.y = 0;
					bounds.width = bounds.width + bounds.x;
					bounds.x = 0;
					getVisualizationServer().setBounds(bounds);
				}
			});
		}

		return jScrollPane;
	}


	/**
	 * This method initializes the vv (VisualizationViewer)
	 * 
	 * @return VisualizationViewer
	 */
	private VisualizationViewer<XMLFragment, XBRLRelationship> getVisualizationServer()
	{
		// Builds the rendering chain once: ClearableSparseMultigraph, wrapped by OcultableGraph
		// (events plus hiding), laid out by StaticLayout2, cached by ObservableCachingLayout,
		// drawn by VisualizationViewer. The picking, release, resize and graph listeners are all
		// attached here, so the tables and sizing react to the graph from the start.
		if (vv == null)
		{
			ClearableSparseMultigraph<XMLFragment, XBRLRelationship> clearableGraph = new ClearableSparseMultigraph<XMLFragment, XBRLRelationship>();
			OcultableGraph graph = new OcultableGraph(clearableGraph);
			staticLayout = new StaticLayout2<XMLFragment, XBRLRelationship>(graph);
			ObservableCachingLayout<XMLFragment, XBRLRelationship> l = new ObservableCachingLayout<XMLFragment, XBRLRelationship>(staticLayout)
			{

				// setLocation(vertex, null) is how removal code drops a vertex position. This
				// override deletes the cached entry instead of storing null, then passes the same
				// value on to the static layout.
				@Override
				public void setLocation(XMLFragment new_name, Point2D l)
				{
					if (l == null)
						locationMap.remove(new_name);
					else
						locationMap.put(new_name, l);
					super.setLocation(new_name, l);
				}

			};
			vv = new VisualizationViewer<XMLFragment, XBRLRelationship>(l);
			// Drops of concepts or resources onto the viewer become new vertices; see
			// ReceiveConceptsResourcesTransferHandler.
			vv.setTransferHandler(new ReceiveConceptsResourcesTransferHandler(vv));
			vv.setBackground(new Color(255, 255, 255));
			// Vertex shapes and icons come from SVG transformers, and labels are drawn centred on
			// the vertex.
			vv.getRenderContext().setVertexShapeTransformer(new SVG2ShapeTransformer());
			vv.getRenderContext().setVertexIconTransformer(new SVG2IconTransformer());
			vv.getRenderContext().setVertexLabelTransformer(new XMLFragmentVertexLabelTransformer(vv.getFont()));
			vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);
			vv.setVertexToolTipTransformer(new XMLFragmentToToolTip());
			vv.getRenderContext().setEdgeLabelTransformer(new XBRLRelationshipEdgeLabelTransformer());
			vv.getRenderContext().getEdgeLabelRenderer().setRotateEdgeLabels(true);
			vv.setEdgeToolTipTransformer(new XBRLRelationshipToToolTip(p));

			// Default modal mouse whose picking plugin is replaced after the standard plugins
			// load. The setMode calls from the toggle buttons then pick with
			// RSpublicPickingGraphMousePlugin.
			DefaultModalGraphMouse mouse = new DefaultModalGraphMouse<Integer, Number>()
			{

				@Override
				protected void loadPlugins()
				{
					super.loadPlugins();
					pickingPlugin = new RSpublicPickingGraphMousePlugin<Integer, Number>();
				}

			};
			vv.setGraphMouse(mouse);
			// Tells a click on a vertex from a drag. A left press records the vertex and point,
			// and the release selects that fragment in the DTS panel only if it is the same vertex
			// and the pointer moved less than 3 pixels.
			vv.addGraphMouseListener(new GraphMouseListener<XMLFragment>()
			{

				private XMLFragment lastPressed = null;
				private Point pressedPoint = null;


				@Override
				public void graphClicked(XMLFragment v, MouseEvent e)
				{

				}


				@Override
				public void graphPressed(XMLFragment v, MouseEvent e)
				{
					if (e.getButton() == MouseEvent.BUTTON1)
					{
						this.lastPressed = v;
						// Any non-left press clears the record, so a right-click popup never also
						// selects the vertex in the DTS panel.
						pressedPoint = e.getPoint();
					}
					else
					{
						lastPressed = null;
						pressedPoint = null;
					}
				}


				@Override
				public void graphReleased(XMLFragment v, MouseEvent e)
				{
					//Check if a mouse drag as been done. In this case, ommit the select in the treeview
					Point eventPoint = e.getPoint();
					// Distance from press to release. For a press at (100, 100): release at (101,
					// 102) gives about 2.24, which counts as a click; release at (104, 100) gives
					// 4, which counts as a drag and selects nothing.
					double r = pressedPoint == null ? 0 : pressedPoint.distance(eventPoint);
					if (lastPressed == v && r < 3)
					{
						// Only concepts and resources are selectable in the DTS panel; other
						// fragment kinds are ignored.
						if (v instanceof XMLElementDefinition)
							p.getDTSPanel().selectElement((XMLElementDefinition)v, false);
						else if (v instanceof XBRLResource)
							p.getDTSPanel().selectResource((XBRLResource)v, false);
					}
					// The record is cleared after every release, so a later release without a
					// fresh press cannot match.
					this.lastPressed = null;
					pressedPoint = null;

				}

			});

			// Recomputes the viewer size after mouse gestures on the background or vertices. A
			// press arms bCanChangeMoved, the first move or wheel event turns it into bWasMoved,
			// and the release resizes if either flag is set and then disarms both.
			MouseAdapter viewerMouseListener = new MouseAdapter()
			{
				private boolean bWasMoved = false;
				private boolean bCanChangeMoved = false;


				@Override
				public void mouseReleased(MouseEvent e)
				{
					// A press always sets bCanChangeMoved and a move only swaps it for bWasMoved,
					// so the release that follows any press on the viewer runs
					// adjustVisualizationViewerSize.
					if (bWasMoved || bCanChangeMoved)
					{
						bWasMoved = false;
						adjustVisualizationViewerSize();
					}
					bCanChangeMoved = false;
				}


				@Override
				public void mouseClicked(MouseEvent e)
				{
				}


				@Override
				public void mouseWheelMoved(MouseWheelEvent e)
				{
					if (bCanChangeMoved)
					{
						bCanChangeMoved = false;
						bWasMoved = true;
					}
				}


				@Override
				public void mouseMoved(MouseEvent e)
				{
					if (bCanChangeMoved)
					{
						bCanChangeMoved = false;
						bWasMoved = true;
					}
				}


				@Override
				public void mousePressed(MouseEvent e)
				{
					bWasMoved = false;
					bCanChangeMoved = true;
				}


			};

			// Registered both for motion and for button events, so the same flags see the moves as
			// well as the presses and releases.
			vv.addMouseMotionListener(viewerMouseListener);
			vv.addMouseListener(viewerMouseListener);

			// Mirrors edge picking into the tables. When a relationship becomes picked, each table
			// selects the row whose URI equals the key OcultableGraph filters on for that table,
			// or clears its selection if no row matches (findURI returned negative). Any other
			// change, such as an unpick, clears all three selections.
			vv.getRenderContext().getPickedEdgeState().addItemListener(e ->
			{
				if (e.getItem() instanceof XBRLRelationship && e.getStateChange() == ItemEvent.SELECTED)
				{
					XBRLRelationship edge = (XBRLRelationship)e.getItem();
					// Arcrole rows are keyed by the arcrole's role-and-arcrole URI, the same
					// string used by the hiddenArcoles filter.
					int i = getTblArcroles().findURI(edge.getArcroleType().getRoleAndArcroleURI());
					if (i >= 0)
						getTblArcroles().setRowSelectionInterval(i, i);
					else
						getTblArcroles().clearSelection();
					// Extended-link rows are keyed by the parent extended link's role URI.
					i = getTblExtendedLinks().findURI(edge.getParentXBRL().getRoleType().getRoleAndArcroleURI());
					if (i >= 0)
						getTblExtendedLinks().setRowSelectionInterval(i, i);
					else
						getTblExtendedLinks().clearSelection();
					// File rows are keyed by the containing document URI as a string.
					i = getTblFiles().findURI(edge.getContainerDocumentURI().toString());
					if (i >= 0)
						getTblFiles().setRowSelectionInterval(i, i);
					else
						getTblFiles().clearSelection();
				}
				else
				{
					getTblArcroles().clearSelection();
					getTblExtendedLinks().clearSelection();
					getTblFiles().clearSelection();
				}
			});

			mouse.add(new PopupGraphMousePlugIn());
			vv.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent evt)
				{
					getJScrollPane().validate();
				}
			});
			// Keeps the three tables in step with the graph. Each EDGE_ADDED adds one row to every
			// table, with the tick set from the current filter state, so a key that is already
			// hidden shows up unticked. Each EDGE_REMOVED removes the matching rows, built with a
			// TRUE tick.
			graph.addGraphEventListener(e ->
			{
				if (e.getType() == GraphEvent.Type.EDGE_ADDED)
				{
					@SuppressWarnings("unchecked")
					XBRLRelationship edge = ((GraphEvent.Edge<XMLFragment, XBRLRelationship>)e).getEdge();
					URI containerDocumentURI = edge.getContainerDocumentURI();
					IntelligentURIWrapper wup = new IntelligentURIWrapper(containerDocumentURI);
					((SelectableTableModel)getTblFiles().getModel()).addRow(new Object[] {Boolean.valueOf(graph.isPassFilterFileUri(wup.getUri())), wup});
					wup = new IntelligentURIWrapper(edge.getParentXBRL().getRoleType(), p);
					((SelectableTableModel)getTblExtendedLinks().getModel()).addRow(new Object[] {Boolean.valueOf(graph.isPassExtendedLinks(wup.getUri())), wup});
					wup = new IntelligentURIWrapper(edge.getArcroleType(), p);
					((SelectableTableModel)getTblArcroles().getModel()).addRow(new Object[] {Boolean.valueOf(graph.isPassArcrole(wup.getUri())), wup});
				}
				else if (e.getType() == GraphEvent.Type.EDGE_REMOVED)
				{
					@SuppressWarnings("unchecked")
					XBRLRelationship edge = ((GraphEvent.Edge<XMLFragment, XBRLRelationship>)e).getEdge();
					URI containerDocumentURI = edge.getContainerDocumentURI();
					// Removals are skipped when the edge has no parent extended link or no arcrole
					// type, so edges without those parts touch only the tables they can be matched
					// in.
					if (edge.getParentXBRL() != null)
						((SelectableTableModel)getTblFiles().getModel()).removeRow(new Object[] {Boolean.TRUE, new IntelligentURIWrapper(containerDocumentURI)});
					if (edge.getParentXBRL() != null)
						((SelectableTableModel)getTblExtendedLinks().getModel()).removeRow(new Object[] {Boolean.TRUE, new IntelligentURIWrapper(edge.getParentXBRL().getRoleType(), p)});
					if (edge.getArcroleType() != null)
						((SelectableTableModel)getTblArcroles().getModel()).removeRow(new Object[] {Boolean.TRUE, new IntelligentURIWrapper(edge.getArcroleType(), p)});
				}
			});
			// First sizing while the graph is still empty, giving a preferred size of 130 x 75.
			adjustVisualizationViewerSize();
		}
		return vv;
	}


	/**
	 * Keeps all vertices in positive space and sizes the viewer to their bounding box. It first
	 * shifts every vertex right or down until no coordinate is negative, then sets the preferred
	 * size to the box plus one icon. If that no longer fits in the visible rectangle, it moves the
	 * top-left vertex to a fixed corner offset. The scroll pane is revalidated whenever a size or
	 * position changed.
	 */
	private void adjustVisualizationViewerSize()
	{
		int shiftY;
		int shiftX;
		boolean bFound;
		Point min, max;

		Layout<XMLFragment, XBRLRelationship> v = vv.getGraphLayout();

		//Find out upper left point in the picture, if x,y < 0, all the pictures must be shifted

		shiftX = shiftY = 0;

		// Repeats until a pass finds no negative minimum. Each shift places the smallest
		// coordinate one icon width or height in from the edge. For example, min.x of -40 gives
		// shiftX = 40 + 130 = 170, moving that vertex to x = 130.
		do
		{

			min = new Point();
			min.x = Integer.MAX_VALUE;
			min.y = Integer.MAX_VALUE;

			max = new Point();
			max.x = Integer.MIN_VALUE;
			max.y = Integer.MIN_VALUE;

			// Positions are truncated to int for the bounds. The <= and >= tests update the
			// extremes on ties as well.
			for (XMLFragment vert : v.getGraph().getVertices())
			{
				Point2D p;
				p = v.transform(vert);
				if (p.getX() <= min.x)
					min.x = (int)p.getX();
				if (p.getY() <= min.y)
					min.y = (int)p.getY();
				if (p.getX() >= max.x)
					max.x = (int)p.getX();
				if (p.getY() >= max.y)
					max.y = (int)p.getY();
			}

			bFound = false;

			if (min.x < 0)
			{
				shiftX = -min.x + iconSize.width;
				bFound = true;
			}

			if (min.y < 0)
			{
				shiftY = -min.y + iconSize.height;
				bFound = true;
			}

			if (bFound)
				for (XMLFragment vert : v.getGraph().getVertices())
				{
					Point2D p = v.transform(vert);
					// Every vertex is moved by the same offset so relative positions are kept.
					// shiftX or shiftY stays 0 on an axis with no negative coordinate.
					v.setLocation(vert, new Point2D.Double(p.getX() + shiftX, p.getY() + shiftY));
				}

		}
		while (bFound);

		// An empty graph leaves the sentinels untouched. Resetting them to 0 makes the size below
		// exactly iconSize instead of overflowing.
		if (min.x == Integer.MAX_VALUE)
			min.x = 0;
		if (min.y == Integer.MAX_VALUE)
			min.y = 0;
		if (max.x == Integer.MIN_VALUE)
			max.x = 0;
		if (max.y == Integer.MIN_VALUE)
			max.y = 0;

		// Size covering all vertex positions plus one icon. Positions spanning x 130..530 and y
		// 75..375 give 400 + 130 by 300 + 75 = 530 x 375.
		Dimension idSize = new Dimension(max.x - min.x + iconSize.width, max.y - min.y + iconSize.height);
		Dimension preferredSize = vv.getPreferredSize();
		boolean bChanged = false;

		try
		{
			if (idSize.height != preferredSize.height || idSize.width != preferredSize.width)
			{
				vv.setPreferredSize(idSize);
				bChanged = true;
			}
			// Para que aparezca normalmente el primero si el tamaño del panel no se llena
			Rectangle visibleRect = vv.getVisibleRect();
			// When the whole box fits inside the visible area, measured to its far edges, vertices
			// keep their positions. The return skips the repaint at the end, but the finally block
			// still revalidates if the preferred size changed.
			if (idSize.width <= visibleRect.width + visibleRect.x && idSize.height <= visibleRect.height + visibleRect.y)
				return;
			// Target centre for the top-left vertex: 5 pixels plus half an icon, which is (70, 42)
			// for a 130 x 75 icon (75 / 2 is 37 in integer division).
			int initialX = 5 + iconSize.width / 2;
			int initialY = 5 + iconSize.height / 2;
			int deltaX = initialX - min.x;
			int deltaY = initialY - min.y;
			if (deltaY == 0 && deltaX == 0)
				return;
			// Moves every vertex by the same delta so that min lands on that target and the
			// drawing starts at the top-left of the scrollable area.
			for (XMLFragment vert : v.getGraph().getVertices())
			{
				Point2D p;
				p = v.transform(vert);
				p.setLocation(p.getX() + deltaX, p.getY() + deltaY);
				v.setLocation(vert, p);
			}
			bChanged = true;
		}
		finally
		{
			// Validation runs even on an early return, so a new preferred size always reaches the
			// scroll pane.
			if ((bChanged))
				getJScrollPane().validate();
		}

		vv.repaint();
	}


	/**
	 * This method initializes relationshipFilter
	 * 
	 * @return JPanel
	 */
	private JPanel getRelationshipFilter()
	{
		// Seven linkbase toggles, all initially selected, laid out left to right on one row. Their
		// state is read only while RIterator.advance walks a vertex's relationships for the popup
		// menu. Toggling them changes which relationships later menus offer, not the edges already
		// drawn.
		if (relationshipFilter == null)
		{
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 6;
			gridBagConstraints13.gridy = 0;
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 4;
			gridBagConstraints32.gridy = 0;
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 5;
			gridBagConstraints23.gridy = 0;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 3;
			gridBagConstraints22.gridy = 0;
			relationshipFilter = new JPanel();
			relationshipFilter.setLayout(new GridBagLayout());
			relationshipFilter.setBorder(BorderFactory.createTitledBorder(new SoftBevelBorder(BevelBorder.LOWERED),
					Messages.getString("TablePane.RelationshipsFilter"), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, new Font("SansSerif", Font.BOLD, 12),
					new Color(59, 59, 59)));
			// The first three use default constraints, so GridBag places each after the previous
			// one. The explicit columns continue the row with Definition, References, Generic and
			// Other.
			relationshipFilter.add(getBtnPresentation(), new GridBagConstraints());
			relationshipFilter.add(getBtnCalculation(), new GridBagConstraints());
			relationshipFilter.add(getBtnLabel(), new GridBagConstraints());
			relationshipFilter.add(getBtnDefinition(), gridBagConstraints22);
			relationshipFilter.add(getBtnGeneric(), gridBagConstraints23);
			relationshipFilter.add(getBtnReferences(), gridBagConstraints32);
			relationshipFilter.add(getBtnOther(), gridBagConstraints13);
		}
		return relationshipFilter;
	}


	/**
	 * This method initializes btnPresentation
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnPresentation()
	{
		if (btnPresentation == null)
		{
			btnPresentation = new JToggleButton();
			btnPresentation.setText(Messages.getString("TablePane.btnPresentation.text")); //$NON-NLS-1$
			btnPresentation.setToolTipText(Messages.getString("TablePane.btnPresentation.toolTipText")); //$NON-NLS-1$
			// Presentation relationships are offered by default. Every other toggle below also
			// starts selected, so a fresh pane offers all linkbase kinds.
			btnPresentation.setSelected(true);
			btnPresentation.setFont(new Font("SansSerif", Font.PLAIN, 8));
		}
		return btnPresentation;
	}


	/**
	 * This method initializes btnCalculation
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnCalculation()
	{
		if (btnCalculation == null)
		{
			btnCalculation = new JToggleButton();
			btnCalculation.setText(Messages.getString("TablePane.btnCalculation.text")); //$NON-NLS-1$
			btnCalculation.setToolTipText(Messages.getString("TablePane.btnCalculation.toolTipText")); //$NON-NLS-1$
			btnCalculation.setSelected(true);
			btnCalculation.setFont(new Font("SansSerif", Font.PLAIN, 8));
		}
		return btnCalculation;
	}


	/**
	 * This method initializes btnLabel
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnLabel()
	{
		if (btnLabel == null)
		{
			btnLabel = new JToggleButton();
			btnLabel.setToolTipText(Messages.getString("TablePane.btnLabel.toolTipText")); //$NON-NLS-1$
			btnLabel.setFont(new Font("SansSerif", Font.PLAIN, 8));
			btnLabel.setSelected(true);
			btnLabel.setText(Messages.getString("TablePane.btnLabel.text")); //$NON-NLS-1$
		}
		return btnLabel;
	}


	/**
	 * This method initializes btnDefinition
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnDefinition()
	{
		if (btnDefinition == null)
		{
			btnDefinition = new JToggleButton();
			btnDefinition.setText(Messages.getString("TablePane.btnDefinition.text")); //$NON-NLS-1$
			btnDefinition.setToolTipText(Messages.getString("TablePane.btnDefinition.toolTipText")); //$NON-NLS-1$
			btnDefinition.setSelected(true);
			btnDefinition.setFont(new Font("SansSerif", Font.PLAIN, 8));
		}
		return btnDefinition;
	}


	/**
	 * This method initializes btnGeneric
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnGeneric()
	{
		if (btnGeneric == null)
		{
			btnGeneric = new JToggleButton();
			btnGeneric.setText(Messages.getString("TablePane.btnGeneric.text")); //$NON-NLS-1$
			btnGeneric.setToolTipText(Messages.getString("TablePane.btnGeneric.toolTipText")); //$NON-NLS-1$
			btnGeneric.setSelected(true);
			btnGeneric.setFont(new Font("SansSerif", Font.PLAIN, 8));
		}
		return btnGeneric;
	}


	/**
	 * This method initializes btnReferences
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnReferences()
	{
		if (btnReferences == null)
		{
			btnReferences = new JToggleButton();
			btnReferences.setToolTipText(Messages.getString("TablePane.btnReferences.toolTipText")); //$NON-NLS-1$
			btnReferences.setFont(new Font("SansSerif", Font.PLAIN, 8));
			btnReferences.setSelected(true);
			btnReferences.setText(Messages.getString("TablePane.btnReferences.text")); //$NON-NLS-1$
		}
		return btnReferences;
	}


	/**
	 * This method initializes jPanel1
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel1()
	{
		// Mode toggles stacked in one column: Pick on row 0 above Trans on row 1.
		if (jPanel1 == null)
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getBtnPick(), gridBagConstraints1);
			jPanel1.add(getBtnTrans(), gridBagConstraints);
		}
		return jPanel1;
	}


	/**
	 * This method initializes btnOther
	 * 
	 * @return JToggleButton
	 */
	private JToggleButton getBtnOther()
	{
		if (btnOther == null)
		{
			btnOther = new JToggleButton();
			btnOther.setText(Messages.getString("TablePane.btnOther.text")); //$NON-NLS-1$
			btnOther.setToolTipText(Messages.getString("TablePane.btnOther.toolTipText")); //$NON-NLS-1$
			btnOther.setSelected(true);
			btnOther.setFont(new Font("SansSerif", Font.PLAIN, 8));
		}
		return btnOther;
	}


	/**
	 * This method initializes btnClear
	 * 
	 * @return JButton
	 */
	private JButton getBtnClear()
	{
		if (btnClear == null)
		{
			btnClear = new JButton();
			btnClear.setText(Messages.getString("TablePane.btnClear.text")); //$NON-NLS-1$
			btnClear.setToolTipText(Messages.getString("TablePane.btnClear.toolTipText")); //$NON-NLS-1$
			// Besides clearing the graph and tables, moves the viewer back to the origin, sizes it
			// to the viewport's visible extent, and resets the layout transformer to identity. Any
			// pan or zoom done in transforming mode is dropped, so the next dropped fragment lands
			// where the pointer is.
			btnClear.addActionListener(e ->
			{
				clear();
				vv.setLocation(0, 0);
				Dimension extentSize = getJScrollPane().getViewport().getExtentSize();
				vv.setSize(extentSize);
				vv.repaint();
				MutableTransformer layoutTransformer = vv.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.LAYOUT);
				layoutTransformer.setToIdentity();
			});
		}
		return btnClear;
	}


	/**
	 * This method initializes jSplitPane
	 * 
	 * @return JSplitPane
	 */
	private JSplitPane getJSplitPane()
	{
		// Graph scroll pane on the left and the tables on the right. A resize weight of 1.0 gives
		// all extra width to the graph.
		if (jSplitPane == null)
		{
			jSplitPane = new JSplitPane();
			jSplitPane.setLeftComponent(getJScrollPane());
			jSplitPane.setRightComponent(getJPanel2());
			jSplitPane.setResizeWeight(1.0D);
			jSplitPane.setOneTouchExpandable(true);
			// The stored divider position must parse as an int; Integer.valueOf throws
			// NumberFormatException otherwise.
			String property = p.getProperties().getProperty(TABLE_PANE_DIVIDERLOCATION_PROPERTY, "325");
			jSplitPane.setDividerLocation(Integer.valueOf(property));

			// Writes the new divider position back on every move, so the provider's properties
			// always hold the last position.
			jSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent evt) ->
			{
				p.getProperties().setProperty(TABLE_PANE_DIVIDERLOCATION_PROPERTY, String.valueOf(evt.getNewValue()));
			});
		}
		return jSplitPane;
	}


	/**
	 * This method initializes jPanel2
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel2()
	{
		// Single GridBag cell with weights 1.0 that stretches the table split pane over all of the
		// right side.
		if (jPanel2 == null)
		{
			jPanel2 = new JPanel();
			GridBagLayout ll = new GridBagLayout();
			ll.columnWeights = new double[] {1.0};
			ll.rowWeights = new double[] {1.0};
			jPanel2.setLayout(ll);
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			jPanel2.add(getSplitPane(), c);
		}
		return jPanel2;
	}


	/**
	 * This method initializes filesScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getFilesScroll()
	{
		if (filesScroll == null)
		{
			filesScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			filesScroll.setViewportView(getTblFiles());
		}
		return filesScroll;
	}


	/**
	 * This method initializes arcrolesScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getArcrolesScroll()
	{
		if (arcrolesScroll == null)
		{
			arcrolesScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			arcrolesScroll.setViewportView(getTblArcroles());
		}
		return arcrolesScroll;
	}


	/**
	 * This method initializes lblFiles
	 * 
	 * @return JLabel
	 */
	private JLabel getLblFiles()
	{
		if (lblFiles == null)
		{
			lblFiles = new JLabel(Messages.getString("TablePane.lblFiles.text"));
		}
		return lblFiles;
	}


	/**
	 * This method initializes extendedScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getExtendedScroll()
	{
		if (extendedScroll == null)
		{
			extendedScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			extendedScroll.setViewportView(getTblExtendedLinks());
		}
		return extendedScroll;
	}


	/**
	 * This method initializes lblExtendedLinks
	 * 
	 * @return JLabel
	 */
	private JLabel getLblExtendedLinks()
	{
		if (lblExtendedLinks == null)
		{
			lblExtendedLinks = new JLabel(Messages.getString("TablePane.lblExtendedLinks.text"));
		}
		return lblExtendedLinks;
	}


	/**
	 * This method initializes tblFiles
	 * 
	 * @return JTableSelURI
	 */
	private JTableSelURI getTblFiles()
	{
		if (tblFiles == null)
		{
			// Files table: a narrow Show checkbox column (max 30 pixels) and a document URI
			// column, single-row selection only.
			tblFiles = new JTableSelURI(new String[] {Messages.getString("TablePane.Show"), Messages.getString("TablePane.FileURL")});
			tblFiles.setAutoCreateColumnsFromModel(true);
			tblFiles.setColumnSelectionAllowed(false);
			tblFiles.setRowSelectionAllowed(true);
			tblFiles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			tblFiles.setShowVerticalLines(false);
			tblFiles.setShowHorizontalLines(true);
			tblFiles.setTableHeader(new JTableHeader(tblFiles.getColumnModel()));
			tblFiles.getColumnModel().getColumn(0).setMaxWidth(30);
			// Applies a changed Show tick to the graph. When the Boolean editor stops, the row the
			// table reports as last edited is read back, and its wrapper's URI is removed from or
			// added to the hidden file set.
			tblFiles.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener()
			{

				@Override
				public void editingStopped(ChangeEvent e)
				{
					int row = getTblFiles().getLastEditedRow();
					// A negative row means no tracked edit. Resetting before acting keeps a later
					// editingStopped without a new edit from applying the same row twice.
					if (row >= 0)
					{
						getTblFiles().resetLastEditedRow();
						IntelligentURIWrapper wuri = (IntelligentURIWrapper)getTblFiles().getModel().getValueAt(row, 1);
						Boolean value = (Boolean)getTblFiles().getModel().getValueAt(row, 0);
						OcultableGraph graph = (OcultableGraph)getVisualizationServer().getGraphLayout().getGraph();
						// true means shown: the URI is removed from the hidden set. false adds it,
						// hiding every edge whose containing document has that URI.
						if (value)
							graph.addShowFileURI(wuri.getUri());
						else
							graph.addHideFileURI(wuri.getUri());
					}
				}


				@Override
				public void editingCanceled(ChangeEvent e)
				{
				}

			});
		}
		return tblFiles;
	}


	/**
	 * This method initializes tblExtendedLinks
	 * 
	 * @return JTableSelURI
	 */
	private JTableSelURI getTblExtendedLinks()
	{
		if (tblExtendedLinks == null)
		{
			// Extended-links table, built like the files table. Its column 1 holds role wrappers
			// whose URI is the extended link's role.
			tblExtendedLinks = new JTableSelURI(new String[] {Messages.getString("TablePane.Show"), Messages.getString("TablePane.ExtendedLink")});
			tblExtendedLinks.setAutoCreateColumnsFromModel(true);
			tblExtendedLinks.setColumnSelectionAllowed(false);
			tblExtendedLinks.setRowSelectionAllowed(true);
			tblExtendedLinks.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			tblExtendedLinks.setShowVerticalLines(false);
			tblExtendedLinks.setShowHorizontalLines(true);
			tblExtendedLinks.setTableHeader(new JTableHeader(tblExtendedLinks.getColumnModel()));
			tblExtendedLinks.getColumnModel().getColumn(0).setMaxWidth(30);
			tblExtendedLinks.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener()
			{

				@Override
				public void editingStopped(ChangeEvent e)
				{
					// Same edit handling as the files table, applied to the hidden extended-link
					// roles.
					int row = getTblExtendedLinks().getLastEditedRow();
					if (row >= 0)
					{
						getTblExtendedLinks().resetLastEditedRow();
						IntelligentURIWrapper wuri = (IntelligentURIWrapper)getTblExtendedLinks().getModel().getValueAt(row, 1);
						Boolean value = (Boolean)getTblExtendedLinks().getModel().getValueAt(row, 0);
						OcultableGraph graph = (OcultableGraph)getVisualizationServer().getGraphLayout().getGraph();
						if (value)
							graph.addShowExtendedLink(wuri.getUri());
						else
							graph.addHideExtendedLink(wuri.getUri());
					}
				}


				@Override
				public void editingCanceled(ChangeEvent e)
				{
				}

			});
		}
		return tblExtendedLinks;
	}


	/**
	 * This method initializes tblArcroles
	 * 
	 * @return JTableSelURI
	 */
	private JTableSelURI getTblArcroles()
	{
		if (tblArcroles == null)
		{
			// Arcroles table, built like the files table. Its column 1 holds arcrole wrappers.
			tblArcroles = new JTableSelURI(new String[] {Messages.getString("TablePane.Show"), Messages.getString("TablePane.ArcRole")});
			tblArcroles.setAutoCreateColumnsFromModel(true);
			tblArcroles.setColumnSelectionAllowed(false);
			tblArcroles.setRowSelectionAllowed(true);
			tblArcroles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			tblArcroles.setShowVerticalLines(false);
			tblArcroles.setShowHorizontalLines(true);
			tblArcroles.setTableHeader(new JTableHeader(tblArcroles.getColumnModel()));
			tblArcroles.getColumnModel().getColumn(0).setMaxWidth(30);
			tblArcroles.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener()
			{

				@Override
				public void editingStopped(ChangeEvent e)
				{
					// Same edit handling as the files table, applied to the hidden arcroles.
					int row = getTblArcroles().getLastEditedRow();
					if (row >= 0)
					{
						getTblArcroles().resetLastEditedRow();
						IntelligentURIWrapper wuri = (IntelligentURIWrapper)getTblArcroles().getModel().getValueAt(row, 1);
						Boolean value = (Boolean)getTblArcroles().getModel().getValueAt(row, 0);
						OcultableGraph graph = (OcultableGraph)getVisualizationServer().getGraphLayout().getGraph();
						if (value)
							graph.addShowArcrole(wuri.getUri());
						else
							graph.addHideArcrole(wuri.getUri());
					}
				}


				@Override
				public void editingCanceled(ChangeEvent e)
				{
				}

			});
		}
		return tblArcroles;
	}


	/**
	 * Inner vertical split with files on top and extended links below. The divider starts 95
	 * pixels down and is 3 pixels thick.
	 */
	private JSplitPane getSplitPane1()
	{
		if (splitPane1 == null)
		{
			splitPane1 = new JSplitPane();
			splitPane1.setDividerSize(3);
			splitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane1.setLeftComponent(getPanel2());
			splitPane1.setRightComponent(getPanel3());
			splitPane1.setDividerLocation(95);
		}
		return splitPane1;
	}


	/**
	 * Outer vertical split: the files/extended-links split above, the arcroles panel below,
	 * divider at 200 pixels.
	 */
	private JSplitPane getSplitPane()
	{
		if (splitPane == null)
		{
			splitPane = new JSplitPane();
			splitPane.setDividerSize(3);
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setLeftComponent(getSplitPane1());
			splitPane.setRightComponent(getPanel1());
			splitPane.setDividerLocation(200);
		}
		return splitPane;
	}


	/**
	 * This method initializes panel1
	 * 
	 * @return JPanel
	 */
	private JPanel getPanel1()
	{
		// Arcroles label pinned top-left on row 0, with the table's scroll pane filling all
		// remaining space on row 1.
		if (panel1 == null)
		{
			GridBagConstraints c1;
			panel1 = new JPanel();
			GridBagLayout l2 = new GridBagLayout();
			l2.rowWeights = new double[] {0.0, 0.0};
			l2.columnWeights = new double[] {1.0};
			panel1.setLayout(l2);
			c1 = new GridBagConstraints();
			c1.anchor = GridBagConstraints.NORTHWEST;
			c1.gridx = 0;
			c1.gridy = 0;
			panel1.add(getLblArcroles(), c1);
			c1 = new GridBagConstraints();
			c1.weighty = 1.0D;
			c1.weightx = 1.0D;
			c1.fill = GridBagConstraints.BOTH;
			c1.gridx = 0;
			c1.gridy = 1;
			panel1.add(getArcrolesScroll(), c1);
		}
		return panel1;
	}


	/**
	 * This method initializes panel2
	 * 
	 * @return JPanel
	 */
	private JPanel getPanel2()
	{
		// Files label stretched across row 0, with the files scroll pane filling row 1.
		if (panel2 == null)
		{
			GridBagConstraints c3;
			panel2 = new JPanel();
			GridBagLayout l = new GridBagLayout();
			l.columnWeights = new double[] {1.0};
			panel2.setLayout(l);
			c3 = new GridBagConstraints();
			c3.anchor = GridBagConstraints.NORTHEAST;
			c3.fill = GridBagConstraints.HORIZONTAL;
			c3.gridx = 0;
			c3.gridy = 0;
			panel2.add(getLblFiles(), c3);
			c3 = new GridBagConstraints();
			c3.fill = GridBagConstraints.BOTH;
			c3.weighty = 1;
			c3.weightx = 1.0D;
			c3.anchor = GridBagConstraints.NORTHWEST;
			c3.gridx = 0;
			c3.gridy = 1;
			panel2.add(getFilesScroll(), c3);
		}
		return panel2;
	}


	/**
	 * This method initializes panel3
	 * 
	 * @return JPanel
	 */
	private JPanel getPanel3()
	{
		// Extended-links label on row 0, with its scroll pane filling row 1.
		if (panel3 == null)
		{
			GridBagConstraints c2;
			panel3 = new JPanel();
			GridBagLayout l1 = new GridBagLayout();
			l1.columnWeights = new double[] {1.0};
			panel3.setLayout(l1);
			c2 = new GridBagConstraints();
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.gridx = 0;
			c2.gridy = 0;
			panel3.add(getLblExtendedLinks(), c2);
			c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.BOTH;
			c2.weighty = 1.0D;
			c2.weightx = 1.0D;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.gridx = 0;
			c2.gridy = 1;
			panel3.add(getExtendedScroll(), c2);
		}
		return panel3;
	}


	/**
	 * This method initializes lblArcroles
	 * 
	 * @return JLabel
	 */
	private JLabel getLblArcroles()
	{
		if (lblArcroles == null)
		{
			lblArcroles = new JLabel(Messages.getString("TablePane.lblArcroles.text"));
		}
		return lblArcroles;
	}

	/**
	 * Right-click menu for vertices, added to the modal graph mouse so it works in both picking
	 * and transforming modes. The menu is built afresh for each popup, and its actions capture the
	 * clicked vertex and the filtered relationship iterators made at that moment.
	 */
	class PopupGraphMousePlugIn extends AbstractPopupGraphMousePlugin implements MouseListener
	{

		/**
		 * create an instance with default modifier values:
		 * <ul>
		 * <li>menu popup: BUTTON3_MASK (right mouse button)
		 * </ul>
		 */
		public PopupGraphMousePlugIn()
		{
			// BUTTON3_MASK limits the popup to the right mouse button.
			this(MouseEvent.BUTTON3_MASK);
		}


		/**
		 * create an instance with overridden modifier values
		 * 
		 * @param modifiers
		 *        for popup menu
		 */
		private PopupGraphMousePlugIn(int modifiers)
		{
			super(modifiers);
		}


		@SuppressWarnings("unchecked")
		@Override
		protected void handlePopup(MouseEvent e)
		{

			final VisualizationViewer myVv = (VisualizationViewer)e.getSource();
			Point2D p = e.getPoint();

			// Clicks on empty space or on an edge find no vertex, and no menu is shown.
			GraphElementAccessor<XMLFragment, XBRLRelationship> pickSupport = myVv.getPickSupport();
			if (pickSupport != null)
			{
				final XMLFragment v = pickSupport.getVertex(myVv.getGraphLayout(), p.getX(), p.getY());
				if (v != null)
				{
					JPopupMenu menu = new JPopupMenu();
					menu.add(new JMenuItem(new AbstractAction(Messages.getString("TablePane.Popup.Remove"))
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							Layout<XMLFragment, XBRLRelationship> layout = myVv.getGraphLayout();
							Graph<XMLFragment, XBRLRelationship> graph = layout.getGraph();
							// If the clicked vertex is part of the current pick, Remove acts on
							// the whole picked set; otherwise only the clicked vertex goes.
							// Removing a vertex also removes its edges, and those removals fire
							// EDGE_REMOVED for the tables.
							if (myVv.getPickedVertexState().getPicked().contains(v))
							{
								// All picked vertices.
								for (XMLFragment vertex : (Set<XMLFragment>)myVv.getPickedVertexState().getPicked())
								{
									graph.removeVertex(vertex);
									// A null location drops the cached position through the
									// overridden setLocation.
									layout.setLocation(vertex, null);
								}
							}
							else
							{
								// Just the vertex the pop up menu was invoked on.
								graph.removeVertex(v);
								layout.setLocation(v, null);
							}
							adjustVisualizationViewerSize();
						}
					}));
					// Relationships starting at v, in OrderComparator2 order. RMode.TO makes
					// next() return each relationship's target.
					Iterator<XBRLRelationship> iter = v.getFromRelationships(XBRLRelationship.OrderComparator2).iterator();
					RIterator iterRfrom = getFilteredRelationshipsIterator(iter, RMode.TO);
					// Show and Hide outgoing appear only if at least one relationship passes the
					// toggle filter. Both actions use this single-pass iterator, so whichever runs
					// first consumes it.
					if (iterRfrom.hasNext())
					{
						menu.add(new JMenuItem(new AbstractAction(Messages.getString("TablePane.Popup.ShowOutgoingRels"))
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								Layout<XMLFragment, XBRLRelationship> layout = myVv.getGraphLayout();
								Graph<XMLFragment, XBRLRelationship> graph = layout.getGraph();
								// Collects the filtered relationships into a one-level tree rooted
								// at v. A target already in the tree gets no second child node,
								// but its relationship is still kept in edges so the edge itself
								// is added.
								DelegateTree<XMLFragment, XBRLRelationship> tree = new DelegateTree<XMLFragment, XBRLRelationship>();
								tree.addVertex(v);
								List<XBRLRelationship> edges = new LinkedList<XBRLRelationship>();
								while (iterRfrom.hasNext())
								{
									XMLFragment vertex = iterRfrom.next();
									XBRLRelationship edge = iterRfrom.getRelationship();
									if (!tree.containsEdge(edge))
									{
										edges.add(edge);
										if (!tree.containsVertex(vertex))
										{
											tree.addChild(edge, v, vertex);
										}
									}
								}

								// TreeLayout spaces the children by the icon size. The delta moves
								// the tree so its root falls exactly on v's current position, and
								// each child lands relative to v.
								Layout<XMLFragment, XBRLRelationship> treeLayout = new TreeLayout<XMLFragment, XBRLRelationship>(tree, iconSize.width, iconSize.height);
								Point2D toWorkPoint = layout.transform(v);
								Point2D treePoint = treeLayout.transform(v);
								double deltaX = toWorkPoint.getX() - treePoint.getX();
								double deltaY = toWorkPoint.getY() - treePoint.getY();
								SortedCollection<Point2D> usedPoints = new SortedCollection<Point2D>(new Comparator<Point2D>()
								{

									@Override
									public int compare(Point2D o1, Point2D o2)
									{
										return Double.compare(o1.getX(), o2.getX());
									}


								});
								LinkedList<XMLFragment> vertexes = new LinkedList<XMLFragment>();
								for (XBRLRelationship edge : edges)
								{
									// Only relationships not yet drawn are added. A target already
									// in the graph keeps its position and only gains the new edge
									// from v.
									if (!graph.containsEdge(edge))
									{
										XMLFragment target = edge.getTo();
										if (!graph.containsVertex(target))
										{
											graph.addVertex(target);
											Point2D p = treeLayout.transform(target);
											Point2D pp = new Point2D.Double(p.getX() + deltaX, p.getY() + deltaY);
											layout.setLocation(target, pp);
											vertexes.add(target);
											usedPoints.add(pp);
										}
										graph.addEdge(edge, v, target, EdgeType.DIRECTED);
									}
								}
								// Hands the collected positions back to the new vertices in the
								// order those vertices were added, taking the points in the
								// iteration order of usedPoints, whose comparator orders by x. The
								// new children end up laid out in relationship order along the
								// row.
								Iterator<Point2D> it = usedPoints.iterator();
								for (XMLFragment vert : vertexes)
								{
									Point2D p2 = it.next();
									layout.setLocation(vert, p2);
								}
								adjustVisualizationViewerSize();
							}
						}));
						menu.add(new JMenuItem(new AbstractAction(Messages.getString("TablePane.Popup.HideOutgoingRels"))
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								Layout<XMLFragment, XBRLRelationship> layout = myVv.getGraphLayout();
								Graph<XMLFragment, XBRLRelationship> graph = layout.getGraph();
								// Removes each filtered target of v, and everything reachable from
								// it, while v itself stays.
								while (iterRfrom.hasNext())
								{
									removeTo(iterRfrom.next(), graph, layout);
								}
								adjustVisualizationViewerSize();
							}


							// Depth-first removal: first every vertex reached by an out-edge of
							// the current graph, then the vertex itself and its cached position.
							// Vertices already gone are skipped by the containsVertex test.
							private void removeTo(XMLFragment vertex, Graph<XMLFragment, XBRLRelationship> graph, Layout<XMLFragment, XBRLRelationship> layout)
							{
								if (graph.containsVertex(vertex))
								{
									// The out-edges are copied first because removing vertices
									// during recursion changes the graph's edge collections.
									LinkedList<XBRLRelationship> temp = new LinkedList<XBRLRelationship>(graph.getOutEdges(vertex));
									for (XBRLRelationship edge : temp)
									{
										XMLFragment target = edge.getTo();
										removeTo(target, graph, layout);
									}
									graph.removeVertex(vertex);
									layout.setLocation(vertex, null);
								}
							}
						}));
					}
					// Relationships ending at v. RMode.FROM makes next() return each
					// relationship's source, for the incoming menu entry.
					iter = v.getToRelationships(XBRLRelationship.OrderComparator2).iterator();
					final RIterator iterRto = getFilteredRelationshipsIterator(iter, RMode.FROM);
					if (iterRto.hasNext())
					{
						menu.add(new JMenuItem(new AbstractAction(Messages.getString("TablePane.Popup.ShowIncomingRels"))
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								Layout<XMLFragment, XBRLRelationship> layout = myVv.getGraphLayout();
								Graph<XMLFragment, XBRLRelationship> graph = layout.getGraph();
								// Builds the same one-level tree as for outgoing relationships,
								// with the sources as children of v.
								DelegateTree<XMLFragment, XBRLRelationship> tree = new DelegateTree<XMLFragment, XBRLRelationship>();
								tree.addVertex(v);
								List<XBRLRelationship> edges = new LinkedList<XBRLRelationship>();
								while (iterRto.hasNext())
								{
									XMLFragment vertex = iterRto.next();
									XBRLRelationship edge = iterRto.getRelationship();
									if (!tree.containsEdge(edge))
									{
										edges.add(edge);
										if (!tree.containsVertex(vertex))
										{
											tree.addChild(edge, v, vertex);
										}
									}
								}

								Layout<XMLFragment, XBRLRelationship> treeLayout = new TreeLayout<XMLFragment, XBRLRelationship>(tree, iconSize.width, iconSize.height);
								Point2D toWorkPoint = layout.transform(v);
								Point2D treePoint = treeLayout.transform(v);
								double deltaX = toWorkPoint.getX() - treePoint.getX();
								double deltaY = toWorkPoint.getY() - treePoint.getY();
								// middleY[0] holds the root's tree y and middleY[1] the y of the
								// child level. The gap between them is used to move children above
								// v instead of below it.
								Double middleY[] = new Double[2];
								middleY[0] = treePoint.getY();
								SortedCollection<Point2D> usedPoints = new SortedCollection<Point2D>(new Comparator<Point2D>()
								{

									@Override
									public int compare(Point2D o1, Point2D o2)
									{
										return Double.compare(o1.getX(), o2.getX());
									}


								});
								LinkedList<XMLFragment> vertexes = new LinkedList<XMLFragment>();
								for (XBRLRelationship edge : edges)
								{
									if (!graph.containsEdge(edge))
									{
										XMLFragment source = edge.getFrom();
										if (!graph.containsVertex(source))
										{
											graph.addVertex(source);
											Point2D p = treeLayout.transform(source);
											// For example, root at tree y 40 and a child at 115:
											// with v at layout y vy, deltaY is vy - 40, so the
											// child starts at 115 + vy - 40. Subtracting 2 * 75
											// then gives vy - 75, one level above v.
											if (p.getY() != middleY[0].doubleValue())
												middleY[1] = p.getY();
											Point2D point = new Point2D.Double(p.getX() + deltaX, p.getY() + deltaY);
											if (middleY[1] != null)
											{
												// Mirror the tree so the sources appear above the vertex
												point.setLocation(point.getX(), point.getY() - 2d * (middleY[1].doubleValue() - middleY[0].doubleValue()));
											}
											layout.setLocation(source, point);
											vertexes.add(source);
											usedPoints.add(point);
										}
										// The edge runs from the source to v, matching the
										// relationship's direction.
										graph.addEdge(edge, source, v, EdgeType.DIRECTED);
									}
								}
								// Same reordering as for outgoing relationships: the new sources
								// take the collected points in the collection's iteration order.
								Iterator<Point2D> it = usedPoints.iterator();
								for (XMLFragment vert : vertexes)
								{
									Point2D p2 = it.next();
									layout.setLocation(vert, p2);
								}

								adjustVisualizationViewerSize();
							}
						}));
					}
					// Copy action for the clicked vertex. It is given as a supplier so the vertex
					// is read when the action runs.
					menu.add(new JMenuItem(new CopyHREFAction(() -> v)));
					// Shows the menu at the click point in viewer coordinates.
					menu.show(myVv, (int)p.getX(), (int)p.getY());
				}
			}

		}


		/**
		 * Wraps a relationship iterator so it yields only relationships allowed by the linkbase
		 * toggles, returning the endpoint chosen by arcEndPoint.
		 */
		private RIterator getFilteredRelationshipsIterator(Iterator<XBRLRelationship> iter, RMode arcEndPoint)
		{
			return new RIterator(iter, arcEndPoint);
		}


		/**
		 * Look-ahead iterator: the constructor and each next() call advance to the next passing
		 * relationship, so hasNext is a stored flag. next() returns an endpoint of the
		 * relationship found by the previous advance, and getRelationship returns that same
		 * relationship until next() is called again.
		 */
		class RIterator implements Iterator<XMLFragment>
		{

			/**
			 * Result of the last advance(): whether curRelationship holds a relationship not yet
			 * returned.
			 */
			private boolean bHasNext = false;

			private XBRLRelationship curRelationship = null;

			private XBRLRelationship preRelationship = null;

			private Iterator<XBRLRelationship> iter;

			private RMode arcEndPoint;


			public RIterator(Iterator<XBRLRelationship> iter, RMode arcEndPoint)
			{
				this.arcEndPoint = arcEndPoint;
				this.iter = iter;
				// Advancing in the constructor lets hasNext be answered before any next() call,
				// which the popup needs to decide whether to offer the menu entries.
				bHasNext = advance();
			}


			/**
			 * Pulls relationships until one comes from a linkbase whose toggle is selected. For
			 * example, with only Calculation selected and relationships [presentation,
			 * calculation], the first is skipped and the second returned. Toggle state is read on
			 * every call, so changes made while the menu is open affect the relationships still to
			 * come.
			 */
			private boolean advance()
			{
				while (iter.hasNext())
				{
					curRelationship = iter.next();
					// bFound records whether any toggle is selected at all. With every toggle off,
					// the loop ends after the first relationship and the iterator is empty.
					boolean bFound = false;
					if (getBtnPresentation().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(PresentationLinkbase.lbType))
							return true;
					}
					if (getBtnCalculation().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(CalculationLinkbase.lbType))
							return true;
					}
					if (getBtnLabel().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(LabelLinkbase.lbType))
							return true;
					}
					if (getBtnDefinition().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(DefinitionLinkbase.lbType))
							return true;
					}
					if (getBtnReferences().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(ReferenceLinkbase.lbType))
							return true;
					}
					if (getBtnGeneric().isSelected())
					{
						bFound = true;
						if (curRelationship.getParentXBRL().getNodeName().equals(GenericLinkbase.lbType))
							return true;
					}
					// Other matches any linkbase that is none of the six standard types, so
					// selecting it alone yields only non-standard relationships.
					if (getBtnOther().isSelected())
					{
						bFound = true;
						if (!isStandardLb(curRelationship.getParentXBRL().getNodeName()))
							return true;
					}
					if (!bFound)
						break;
				}
				return false;
			}


			/**
			 * True for the six linkbase element names that have their own toggle button.
			 */
			private boolean isStandardLb(QName nodeName)
			{
				return PresentationLinkbase.lbType.equals(nodeName) || CalculationLinkbase.lbType.equals(nodeName) || LabelLinkbase.lbType.equals(nodeName)
						|| DefinitionLinkbase.lbType.equals(nodeName) || ReferenceLinkbase.lbType.equals(nodeName) || GenericLinkbase.lbType.equals(nodeName);
			}


			@Override
			public boolean hasNext()
			{
				return bHasNext;
			}


			/**
			 * Relationship behind the element last returned by next(). It is null before the first
			 * next().
			 */
			public XBRLRelationship getRelationship()
			{
				return preRelationship;
			}


			@Override
			public XMLFragment next()
			{
				if (bHasNext)
				{
					// The found relationship is saved before advancing, because advance()
					// overwrites curRelationship with the following one.
					preRelationship = curRelationship;
					bHasNext = advance();
					if (arcEndPoint == RMode.FROM)
						return preRelationship.getFrom();
					else if (arcEndPoint == RMode.TO)
						return preRelationship.getTo();
					else
						return null;
				}
				else
					throw new NoSuchElementException();
			}


			@Override
			public void remove()
			{
				// Removing is not supported; the iterator only reads the relationships it wraps.
				throw new UnsupportedOperationException("RIterator remove");
			}

		}

	}

	/**
	 * Which end of a relationship RIterator.next returns: FROM gives the source, TO the target.
	 */
	private enum RMode
	{
		FROM, TO
	}

	/**
	 * Accepts dropped concepts or resources and places each as a vertex at the drop point.
	 */
	private static class ReceiveConceptsResourcesTransferHandler extends TransferHandler
	{

		private static final long serialVersionUID = 3764709493738208113L;

		private VisualizationViewer<XMLFragment, XBRLRelationship> v;


		public ReceiveConceptsResourcesTransferHandler(VisualizationViewer<XMLFragment, XBRLRelationship> v)
		{
			this.v = v;
		}


		@Override
		public boolean canImport(TransferSupport support)
		{
			// Either flavor is enough; other drops are rejected.
			return support.isDataFlavorSupported(XBRLConceptDataFlavor.Instance) || support.isDataFlavorSupported(XBRLResourceDataFlavor.Instance);
		}


		@Override
		public boolean importData(TransferSupport support)
		{
			if (!canImport(support))
			{
				return false;
			}

			XBRLResource res = null;
			XMLElementDefinition con = null;
			try
			{
				if (support.getTransferable().isDataFlavorSupported(XBRLConceptDataFlavor.Instance))
					con = (XMLElementDefinition)support.getTransferable().getTransferData(XBRLConceptDataFlavor.Instance);
				if (support.getTransferable().isDataFlavorSupported(XBRLResourceDataFlavor.Instance))
					res = (XBRLResource)support.getTransferable().getTransferData(XBRLResourceDataFlavor.Instance);
				// When a transferable offers both flavors, the resource is used.
				XMLFragment t = res == null ? con : res;
				if (t == null)
					return false;
				Layout<XMLFragment, XBRLRelationship> layout = v.getGraphLayout();
				Graph<XMLFragment, XBRLRelationship> graph = layout.getGraph();
				// If the fragment is already shown, addVertex leaves the graph unchanged and only
				// its location moves to the drop point.
				graph.addVertex(t);
				Point p = support.getDropLocation().getDropPoint();
				// The drop point is in screen space. Inverting the LAYOUT transformer converts it
				// to layout coordinates, so the vertex lands under the pointer even after panning
				// or zooming.
				Point2D pp = v.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.LAYOUT).inverseTransform(p);
				layout.setLocation(t, pp);
				v.validate();
				v.repaint();
				return true;

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedFlavorException e)
			{
			}
			return false;
		}

	}

	/**
	 * Observable graph that hides edges by document, extended-link role or arcrole. Only getEdges
	 * and getEdgeCount apply the filters; every other query is inherited from ObservableGraph. The
	 * show and hide methods update a hidden set and repaint the viewer, so the renderer picks up
	 * the change on its next pass over getEdges.
	 */
	@SuppressWarnings("unchecked")
	public class OcultableGraph extends ObservableGraph<XMLFragment, XBRLRelationship>
	{

		private static final long serialVersionUID = 186403465998877220L;

		/**
		 * Hidden containing-document URIs as strings, matched against
		 * getContainerDocumentURI().toString().
		 */
		private HashSet<String> hiddenFileURLs = new HashSet<String>();

		/**
		 * Hidden arcrole URIs, matched against the arcrole type's role-and-arcrole URI.
		 */
		private HashSet<String> hiddenArcoles = new HashSet<String>();

		/**
		 * Hidden extended-link role URIs, matched against the parent extended link's role type
		 * URI.
		 */
		private HashSet<String> hiddenExtendedLinks = new HashSet<String>();


		public OcultableGraph(Graph<XMLFragment, XBRLRelationship> delegate)
		{
			super(delegate);
		}


		/**
		 * Counts the filtered edges, so the count always agrees with getEdges. It builds a new
		 * list on each call.
		 */
		public int getEdgeCount()
		{
			return this.getEdges().size();
		}


		@Override
		public Collection<XBRLRelationship> getEdges()
		{
			// Returns a new list of the delegate's edges that pass the filters, in the delegate's
			// order.
			Collection<XBRLRelationship> retValue = new LinkedList<XBRLRelationship>();
			for (XBRLRelationship edge : (Collection<XBRLRelationship>)delegate.getEdges())
				if (this.passFilters(edge))
					retValue.add(edge);
			return retValue;
		}


		/**
		 * An edge passes only if it is not dead and none of its three keys is hidden. The isEmpty
		 * checks skip the key lookups while a set is empty.
		 */
		private boolean passFilters(XBRLRelationship edge)
		{
			if (edge.isDead())
				return false;
			if (!hiddenArcoles.isEmpty() && hiddenArcoles.contains(edge.getArcroleType().getRoleAndArcroleURI()))
				return false;
			if (!hiddenExtendedLinks.isEmpty() && hiddenExtendedLinks.contains(edge.getParentXBRL().getRoleType().getRoleAndArcroleURI()))
				return false;
			if (!hiddenFileURLs.isEmpty() && hiddenFileURLs.contains(edge.getContainerDocumentURI().toString()))
				return false;
			return true;
		}


		public void addHideArcrole(String roleURI)
		{
			hiddenArcoles.add(roleURI);
			// Repaints the viewer so that getEdges is read again with the new hidden set.
			getVisualizationServer().repaint();
		}


		public void addShowArcrole(String roleURI)
		{
			hiddenArcoles.remove(roleURI);
			getVisualizationServer().repaint();
		}


		public void addHideFileURI(String docURI)
		{
			hiddenFileURLs.add(docURI);
			getVisualizationServer().repaint();
		}


		public void addShowFileURI(String docURI)
		{
			hiddenFileURLs.remove(docURI);
			getVisualizationServer().repaint();
		}


		public void addHideExtendedLink(String roleURI)
		{
			hiddenExtendedLinks.add(roleURI);
			getVisualizationServer().repaint();
		}


		public void addShowExtendedLink(String roleURI)
		{
			hiddenExtendedLinks.remove(roleURI);
			getVisualizationServer().repaint();
		}


		/**
		 * Removes all hidden keys and empties the delegate directly, so no removal events are
		 * fired; TablePane.clear empties the tables itself.
		 */
		public void clear()
		{
			hiddenArcoles.clear();
			hiddenExtendedLinks.clear();
			hiddenFileURLs.clear();
			ClearableSparseMultigraph<XMLFragment, XBRLRelationship> d = (ClearableSparseMultigraph<XMLFragment, XBRLRelationship>)this.delegate;
			d.clear();
		}


		/**
		 * Used to set the initial Show tick of a new files-table row: true unless the URI is
		 * hidden.
		 */
		public boolean isPassFilterFileUri(String uri)
		{
			return !hiddenFileURLs.contains(uri);
		}


		public boolean isPassExtendedLinks(String uri)
		{
			return !hiddenExtendedLinks.contains(uri);
		}


		public boolean isPassArcrole(String uri)
		{
			return !hiddenArcoles.contains(uri);
		}

	}

	/**
	 * SparseMultigraph that can be emptied in one step. Its neighbour and incident-edge queries
	 * return an empty set for an absent vertex and list each result only once.
	 */
	private static class ClearableSparseMultigraph<T1, T2> extends SparseMultigraph<T1, T2>
	{

		private static final long serialVersionUID = 3287702944283622440L;


		/**
		 * Empties the protected vertex, edge and directed-edge maps of the base class. It goes
		 * straight to the maps and fires no events of its own.
		 */
		public void clear()
		{
			vertices.clear();
			edges.clear();
			directedEdges.clear();
		}


		/**
		 * Union of predecessors and successors. The HashSet keeps a vertex that is both only once.
		 */
		public Collection<T1> getNeighbors(T1 vertex)
		{
			Collection<T1> retValue = new HashSet<T1>();
			if (!containsVertex(vertex))
			{
				return retValue;
			}
			Collection<T1> temp = getPredecessors(vertex);
			retValue.addAll(temp);
			temp = getSuccessors(vertex);
			retValue.addAll(temp);
			return retValue;
		}


		/**
		 * Union of in-edges and out-edges. The HashSet keeps an edge that appears in both
		 * collections only once.
		 */
		public Collection<T2> getIncidentEdges(T1 vertex)
		{
			Collection<T2> retValue = new HashSet<T2>();
			if (!containsVertex(vertex))
			{
				return retValue;
			}
			Collection<T2> temp = getInEdges(vertex);
			retValue.addAll(temp);
			temp = getOutEdges(vertex);
			retValue.addAll(temp);
			return retValue;
		}

	}

}
