package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.rstable.RSTableActionException;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.ExplicitDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.TypedDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.OpenCellHeader;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.rs.xbrl.common.gui.autotyped.AutoTypedAlgorithmInterface;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel implements 
		SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);
	public static final QName dimension = new QName("dimension");
	public static final QName name = new QName("name");
	private JScrollPane jScrollPane = null;
	private JDimColumns pColumnsHeaders = null;
	private JDimRows pRowsHeaders = null;
	private JLabel jLabel = null;
	private transient Table tb = null;
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<>();
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<>();
	private transient Object lastTableOrRelationship = null;

	/**
	 * Builds a slice from the selected members and asks the table layout which z level it matches.
	 * A selection is skipped unless both its dimension and its member map to a table object.
	 */
	private int getZLevelValue() {
		AxisSlice axSlice = new AxisSlice("__foo", false);
		Iterator<Entry<Dimension<?>, Member<?>>> it = htDimSelectedMember.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Dimension<?>, Member<?>> entry = it.next();
			Object dimOnCell = htTableObjectByKey.get(entry.getKey());
			Object memberOnCell = htTableObjectByMember.get(entry.getValue());
			if (dimOnCell != null && memberOnCell != null) {
				// A QName dimension with a QName member goes into the slice as one pair object,
				// not the bare member.
				if (memberOnCell instanceof QName && dimOnCell instanceof QName) {
					memberOnCell = new DimensionAndMemberQNamesPair((QName) dimOnCell, (QName) memberOnCell);
				}
				// A QName dimension with an XML fragment member is wrapped as a pair too. Any
				// other pairing goes in unwrapped.
				if (memberOnCell instanceof XMLFragment && dimOnCell instanceof QName) {
					memberOnCell = new DimensionAndFragmentMemberPair((QName) dimOnCell, (XMLFragment) memberOnCell);
				}
				axSlice.put(dimOnCell, memberOnCell);
			}
		}
		return tb.getTableLayout().getZLevel(axSlice);
	}

	/**
	 * Wraps a raw aspect value as a member of dim. Returns null for any type not listed. For
	 * periods, src must also implement HasBoySupport, or the cast throws.
	 */
	public static Member<?> prepareValue(DimensionsPaneDataProvider src, Object memberQName, Dimension<?> dim) {
		if (memberQName instanceof XBRLPeriod) {
			return new PeriodMember((XBRLPeriod) memberQName, (HasBoySupport) src, (Dimension) dim);
		} else if (memberQName instanceof XBRLEntity) {
			return new IdentifierMember(new CompanyKey(((XBRLEntity) memberQName)), (Dimension) dim);
		} else if (memberQName instanceof CompanyKey) {
			return new IdentifierMember(((CompanyKey) memberQName), (Dimension) dim);
		} else if (memberQName instanceof QName) {
			return new MemberQName(((QName) memberQName), (Dimension) dim);
		} else if (memberQName instanceof XMLFragment) {
			return new XMLFragmentMember(((XMLFragment) memberQName), (Dimension) dim, (String) null);
		}
		return null;
	}

	/**
	 * True as soon as one element is an Aspect. An empty set gives false.
	 */
	private boolean checkSetHasAspect(Set<?> htCells) {
		Iterator<?> it = htCells.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Aspect) {
				return true;
			}
		}
		return false;
	}

	private void initialize() {
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new java.awt.Insets(0, 0, 5, 0);
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		GridBagConstraints g1 = new GridBagConstraints();
		g1.insets = new java.awt.Insets(0, 0, 5, 0);
		g1.fill = GridBagConstraints.BOTH;
		g1.gridx = 0;
		g1.gridy = 1;
		GridBagLayout g2 = new GridBagLayout();
		// Only the third row gets spare vertical height, so the panel added at gridy 2 grows with
		// the window while the top rows keep their preferred height.
		g2.rowWeights = new double[] { 0.0, 0.0, 1.0 };
		g2.columnWeights = new double[] { 1.0 };
		this.setLayout(g2);
		this.setSize(new java.awt.Dimension(571, 215));
		this.add(getPnlTop(), g);
		this.add(getZAxisCardPanel(), g1);
		GridBagConstraints g3 = new GridBagConstraints();
		g3.fill = GridBagConstraints.BOTH;
		g3.gridx = 0;
		g3.gridy = 2;
		this.add(getPanel(), g3);
	}

	private JLabel getMessageLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setOpaque(true);
			jLabel.setBackground(java.awt.Color.YELLOW);
			jLabel.setText(Messages.getString("FormViewPanel.jLabel.text"));
			jLabel.setMinimumSize(new java.awt.Dimension(300, 40));
		}
		return jLabel;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setAutoscrolls(true);
			jScrollPane.setViewportView(getJTableData());
			jScrollPane.setColumnHeaderView(getColumnsHeader());
			// SIMPLE_SCROLL_MODE repaints the whole header view on each scroll instead of copying
			// pixels, so the header stays in step with the data table.
			jScrollPane.getColumnHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			jScrollPane.setRowHeaderView(getRowsHeader());
			jScrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Both headers are drawn by hand, so every scroll-bar move repaints both of them.
			jScrollPane.getHorizontalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
					getColumnsHeader().repaint();
					getRowsHeader().repaint();
				}
			});
			jScrollPane.getVerticalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
					getRowsHeader().repaint();
					getColumnsHeader().repaint();
				}
			});
			jScrollPane.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent e) {
					// getSize() here is the size of this panel, not the scroll pane. The row
					// header is capped at half of it: a width of 571 gives 285.
					int length = getSize().width;
					int halfLength = length / 2;
					getRowsHeader().setMaxWidth(halfLength);
				}
			});
		}
		return jScrollPane;
	}

	public JDimRows getRowsHeader() {
		if (pRowsHeaders == null) {
			pRowsHeaders = new JDimRows(getInstancePaneDataProvider());
			// Header cells use the data table's row height so header rows line up with data rows.
			int cellHeight = getJTableData().getRowHeight();
			pRowsHeaders.setCellHeight(cellHeight);
			// All four sizes start at zero. The real size is expected to be set once headers are
			// laid out.
			java.awt.Dimension d = new java.awt.Dimension(0, 0);
			pRowsHeaders.setPreferredSize(d);
			pRowsHeaders.setSize(d);
			pRowsHeaders.setMaximumSize(d);
			pRowsHeaders.setMinimumSize(d);
			pRowsHeaders.addPropertyChangeListener("CreateValueEvent", evt -> {
				if ("CreateValueEvent".equals(evt.getPropertyName())) {
					// Any edit in progress is committed first, or dropped if it cannot be
					// committed, before the open cell adds values.
					if (!stopEditing()) {
						cancelEditing();
					}
					Object o = evt.getNewValue();
					if (o instanceof OpenCellHeader) {
						OpenCellHeader oc = (OpenCellHeader) o;
						XBRLStructuralNode sn = oc.getTableStructuralNode();
						QName dim = null;
						if (sn != null) {
							XBRLDefinitionNodeUse nu = sn.getBase();
							if (nu != null) {
								XBRLDefinitionNode dn = nu.getDefinitionNode();
								if (dn instanceof XBRLAspectNode) {
									// 0x20 marks the dimension aspect
									if ((((XBRLAspectNode) dn).getAspects() & 0x20) == 0x20) {
										dim = ((XBRLAspectNode) dn).getDimension();
									}
								}
							}

						}
						Aspect a = null;
						if (dim != null) {
							a = tb.getTableLayout().getAspectOnCell(dim, oc);
						}
						if (a instanceof TypedDimensionAspectNode) {
							QName dimQName = ((TypedDimensionAspectNode) a).getDimension();
							AutoTypedAlgorithmInterface algo = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(dimQName);
							// If the dimension has only the default algorithm, the one taken from
							// the DTS is used instead.
							if (algo.equals(AutoTypedDimensionToAlgorithmMap.getDefault())) {
								algo = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(((TypedDimensionAspectNode) a).getAspectNode().getContainer(), dimQName);
							}

							XMLFragmentMember fragments[] = algo.getNewValues(getInstancePaneDataProvider(), dimQName);
							// A null result adds nothing and leaves the form as it is.
							if (fragments != null) {
								EditorSource edSrc = getInstancePaneDataProvider().getEditorSource();
								if (edSrc instanceof EditorSourceImpl) {
									for (XMLFragmentMember fragment : fragments) {
										PackStringAndFragment pack = new PackStringAndFragment(fragment.getMember());
										((EditorSourceImpl) edSrc).addTypedDimensionMemberValue(dimQName, pack);
									}
								}
								// The form is rebuilt after this event returns, with
								// lastTableOrRelationship reset first.
								SwingUtilities.invokeLater(() -> {
									lastTableOrRelationship = null;
									showForm(tb.getTableLayout());
								});
							}
						} else if (a instanceof ExplicitDimensionAspectNode) {
							QName dimQName = ((ExplicitDimensionAspectNode) a).getDimension();
							// For an explicit dimension, dropping its eliminated group brings the
							// hidden members back. Nothing is re-rendered if no member was
							// eliminated.
							MemberGroup mg = htDimEliminatedMember.get(dimQName);
							if (mg != null) {
								htDimEliminatedMember.remove(dimQName);
								SwingUtilities.invokeLater(() -> {
									lastTableOrRelationship = null;
									showForm(tb.getTableLayout());
								});
							}
						} else {
							log.warn("Use click on an open cell for wich the aspect could not be found!");
						}
					}
				}
			});
			pRowsHeaders.addPropertyChangeListener("DeleteValueEvent", evt -> {
				if ("DeleteValueEvent".equals(evt.getPropertyName())) {
					if (!stopEditing()) {
						cancelEditing();
					}
					Object o = evt.getNewValue();
					if (o instanceof CellHeader) {
						CellHeader ch = (CellHeader) o;
						// The header's column number is used as the table row to delete.
						int row = ch.getColNumber();
						int colCount = getJTableData().getColumnCount();
						TableModel tm = getJTableData().getModel();
						// for all column that are impacted
						for (int i = 1; i <= colCount; i++) {
							// A failed delete on one column is ignored and the loop goes on.
							// Focus-lost fires only for cells whose fact was removed.
							try {
								boolean res = ((FormTableDataModel) tm).deleteFactAt(row, i);
								if (res) {
									fireFocusLost(pRowsHeaders.transformTblRowToUIRow(row), pColumnsHeaders.transformTblColumnToUIColumn(i));
								}
							} catch (RSTableActionException rsE) {
							}
						}
						XBRLStructuralNode sn = ch.getTableStructuralNode();
						QName dim = null;
						Object member = null;
						if (sn != null) {
							XBRLDefinitionNodeUse nu = sn.getBase();
							if (nu != null) {
								XBRLDefinitionNode dn = nu.getDefinitionNode();
								if (dn instanceof XBRLAspectNode) {
									// 0x20 marks the dimension aspect
									if ((((XBRLAspectNode) dn).getAspects() & 0x20) == 0x20) {
										dim = ((XBRLAspectNode) dn).getDimension();
										try {
											Object m = ((XBRLAspectNode) dn).getDimensionAspectResolver().getMember(
													tb.getTableLayout().getStructuralTable(), new CellHeader[] { ch });
											// Only QName or fragment pairs give a member. An
											// unresolved member leaves member null, so nothing is
											// eliminated.
											if (m instanceof DimensionAndMemberQNamesPair) {
												member = ((DimensionAndMemberQNamesPair) m).getMember();
											} else if (m instanceof DimensionAndFragmentMemberPair) {
												member = ((DimensionAndFragmentMemberPair) m).getMember();
											}
										} catch (XTValidationException errorNoResolved) {
										}
									}
								}
							}
						}
						Aspect a = null;
						if (dim != null) {
							a = tb.getTableLayout().getAspectOnCell(dim, ch);
						}
						if (a instanceof DimensionAspectNode && member != null) {
							QName dimQName = ((DimensionAspectNode) a).getDimension();
							MemberGroup mg = htDimEliminatedMember.get(dimQName);
							// The eliminated group for a dimension is created on first use.
							if (mg == null) {
								mg = new MemberGroup(null);
								htDimEliminatedMember.put(dimQName, mg);
							}
							// The value is wrapped with a null dimension.
							mg.add(prepareValue(getDimensionsPaneDataProvider(), member, null));
						}
						// we call a show table
						SwingUtilities.invokeLater(() -> {
							// The selection is cleared only for this rebuild. The copy is put back
							// in finally even if showForm throws. The field then refers to the
							// copy, not the original map.
							HashMap<Dimension<?>, Member<?>> hSelection = new HashMap<>(htDimSelectedMember);
							htDimSelectedMember.clear();
							try {
								// We want to get the selection cleared
								lastTableOrRelationship = null;
								showForm(tb.getTableLayout());
							} finally {
								htDimSelectedMember = hSelection;
							}

						});
					}
				}
			});
		}
		return pRowsHeaders;
	}

}
