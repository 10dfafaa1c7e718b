/*
 * Builds and wires the Swing table behind a form view of an XBRL report: a lazily created column
 * header, the data table with its model, renderers and editors, and two read-only date pickers.
 * The column header fires "CreateValueEvent" and "DeleteValueEvent". The handlers register new
 * typed dimension values, or add explicit members to or drop them from htDimEliminatedMember, and
 * then queue a full redraw through showForm. The redraw only recomputes because
 * lastTableOrRelationship was set to null first. getJTableData calls getColumnsHeader while
 * building its column model, so the header always exists once the table does.
 */
package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.rstable.RSTableActionException;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.ExplicitDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.TypedDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.OpenCellHeader;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.elbeno.xbrl.uitools.CellRendererResolver;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.TimeUtils;
import com.michaelbaranov.microba.calendar.DatePicker;
import com.rs.xbrl.common.gui.autotyped.AutoTypedAlgorithmInterface;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.JButtonCellRenderer;
import com.rs.xbrl.instance.OpenExplicitDimensionEditor;
import com.rs.xbrl.instance.OpenExplicitDimensionValueCellRenderer;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;
import com.rs.xbrl.instance.OpenTypedDimensionValueCellRenderer;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem,
InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, 
HandleInstantMode, 
TablePanel, 
OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener
{
	/**
	 * Used only to warn when the aspect behind a clicked open cell cannot be resolved.
	 */
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);
	
	public static final QName dimension = new QName("dimension"); 
	public static final QName name = new QName("name");

	/**
	 * Date and time pattern pieces; getNewDTF reads only the first entry, so the pickers show a
	 * date without a time.
	 */
	private static final String[] dtf = {"yyyy-MMM-dd", " HH:mm"};

	private DimJTable jViewTable = null;
	private JDimColumns pColumnsHeaders = null;
	private JDimRows pRowsHeaders = null;
	/**
	 * Transient fields are skipped by Java serialization; hf and dOptions are handed to the
	 * renderers and editors created in getJTableData.
	 */
	private transient HasUnitConverter hf;
	private transient DimensionsPaneDataProvider dp;
	/**
	 * Supplies the table layout used both to resolve the aspect on a header cell and to redraw the
	 * form.
	 */
	private transient Table tb = null;
	private transient HasDateOptions dOptions;

	private DatePicker dStart = null;
	private DatePicker dEnd = null;

	/**
	 * Last table or relationship shown; the event handlers set it to null just before showForm so
	 * the same layout is not treated as already displayed.
	 */
	private transient Object lastTableOrRelationship = null;

	/**
	 * Created once, on first call; later calls return the same header with its listeners already
	 * attached.
	 */
	public JDimColumns getColumnsHeader() {
		if (pColumnsHeaders == null) { // Identifies the columns (names & numbers)
			pColumnsHeaders = new JDimColumns(this.getInstancePaneDataProvider());
			pColumnsHeaders.setPrefColumnWidth(this.getInstancePaneDataProvider().getDefaultCellWidth());
			// All four size hints are pinned to 0x0 so the header component requests no space of
			// its own.
			java.awt.Dimension d = new java.awt.Dimension(0, 0);
			pColumnsHeaders.setPreferredSize(d);
			pColumnsHeaders.setSize(d);
			pColumnsHeaders.setMaximumSize(d);
			pColumnsHeaders.setMinimumSize(d);

			// When the user resize a column we need to repaint everything
			pColumnsHeaders.addPropertyChangeListener("ColumnWidthChangedEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Copies the header's new widths into the data table's column model and
					// revalidates, so cells stay aligned under their headers.
					TableColumnModel tcm = getJTableData().getColumnModel();
					pColumnsHeaders.updateTableColumnModel(tcm);
					getJTableData().invalidate(); //not sure if all this is required...
					getJTableData().validate();
				}
			});

			pColumnsHeaders.addPropertyChangeListener("CreateValueEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("CreateValueEvent".equals(evt.getPropertyName())) {
						// Any open editor is committed, or cancelled if the commit fails, before
						// the layout is rebuilt so no edit is left pointing at stale cells.
						if (! stopEditing()) {
							cancelEditing();
						}
						Object eventValue = evt.getNewValue();
						if (eventValue instanceof OpenCellHeader) {
							OpenCellHeader openCellHeader = (OpenCellHeader)eventValue;
							
							//1. find (if possible) the dimension we are working on
							Aspect aspectOnCell = null;
							// The dimension is found only when the structural node, its base and
							// its definition node are all present and that node is an aspect node
							// with the dimension flag; otherwise dim stays null and the warning
							// branch below is taken.
							XBRLStructuralNode tableStructuralNode = openCellHeader.getTableStructuralNode();
							QName dim = null;
							if (tableStructuralNode != null) {
								XBRLDefinitionNodeUse base = tableStructuralNode.getBase();
								if (base != null) {
									XBRLDefinitionNode dfn = base.getDefinitionNode();
									if (dfn instanceof XBRLAspectNode) {
										XBRLAspectNode an = (XBRLAspectNode)dfn;
										long aspects = an.getAspects();
										// 0x20: the node carries a dimension aspect
										if ((aspects & 0x20) == 0x20) {
											dim = an.getDimension();
										}
									}
								}
							}
							if (dim != null) {
								aspectOnCell = tb.getTableLayout().getAspectOnCell(dim, openCellHeader);
							}
							
							//2. is it typed or explicit ?
							if (aspectOnCell instanceof TypedDimensionAspectNode) {
								QName d = ((TypedDimensionAspectNode)aspectOnCell).getDimension();
								//3a. find a generator & use it
								AutoTypedAlgorithmInterface ai = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(d);
								if (ai.equals(AutoTypedDimensionToAlgorithmMap.getDefault())) {
									//i.e. not overloaded
									ai = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(((TypedDimensionAspectNode)aspectOnCell).
											getAspectNode().getContainer(), d);
								}
								XMLFragmentMember[] newValues = ai.getNewValues(getInstancePaneDataProvider(), d);
								// A null result from the generator means nothing is added and no
								// redraw is queued.
								if (newValues != null) {
									EditorSource editorSource = getInstancePaneDataProvider().getEditorSource();
									// New values are stored only when the editor source is an
									// EditorSourceImpl, but the redraw is queued either way.
									if (editorSource instanceof EditorSourceImpl) {
										for (XMLFragmentMember xmlFragment : newValues) {
											PackStringAndFragment psaf = new PackStringAndFragment(xmlFragment.getMember());
											((EditorSourceImpl)editorSource).addTypedDimensionMemberValue(d, psaf);
										}
									}
									//3. refresh the screen
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											//we have to "trick" to screen so it decides to recompute everything
											lastTableOrRelationship = null;
											showForm(tb.getTableLayout());
										}
									}); 
								}
							}
							else if (aspectOnCell instanceof ExplicitDimensionAspectNode) {
								QName d = ((ExplicitDimensionAspectNode)aspectOnCell).getDimension();
								MemberGroup mg = htDimEliminatedMember.get(d);
								if (mg != null) {
									htDimEliminatedMember.remove(d);
									//3. refresh the screen
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											//we have to "trick" to screen so it decides to recompute everything
											lastTableOrRelationship = null;
											showForm(tb.getTableLayout());
										}
									}); 
								}
							}
							else {
								log.warn("Use click on an open cell for wich the aspect could not be found!");
							}
						}
					}
				}
			});
			
			pColumnsHeaders.addPropertyChangeListener("DeleteValueEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("DeleteValueEvent".equals(evt.getPropertyName())) {
						if (! stopEditing()) {
							cancelEditing();
						}
						Object eventValue = evt.getNewValue();
						if (eventValue instanceof CellHeader) {
							CellHeader cellHeader = (CellHeader)eventValue;
							
							//0. we delete everything on the colum
							int colTbl = cellHeader.getColNumber();
							int rows = getJTableData().getRowCount();
							TableModel m = getJTableData().getModel();
							for (int rowTbl = 1; rowTbl <= rows; rowTbl++) {
								try {
									if (((FormViewPanel.FormTableDataModel)m).deleteFactAt(rowTbl, colTbl)) {
										fireFocusLost(pRowsHeaders.transformTblRowToUIRow(rowTbl), 
												pColumnsHeaders.transformTblColumnToUIColumn(colTbl));
									}
								} catch (RSTableActionException e) {
								}
							}
							
							
							//2. find (if possible) the dimension we are working on
							Aspect aspectOnCell = null;
							
							XBRLStructuralNode tableStructuralNode = cellHeader.getTableStructuralNode();
							QName dim = null;
							Object oMember = null;
							if (tableStructuralNode != null) {
								XBRLDefinitionNodeUse base = tableStructuralNode.getBase();
								if (base != null) {
									XBRLDefinitionNode dfn = base.getDefinitionNode();
									if (dfn instanceof XBRLAspectNode) {
										XBRLAspectNode an = (XBRLAspectNode)dfn;
										long aspects = an.getAspects();
										// 0x20: the node carries a dimension aspect
										if ((aspects & 0x20) == 0x20) {
											dim = an.getDimension();
											// Resolves which member this header stands for: a
											// QName pair yields a member QName, a fragment pair
											// yields a fragment. A validation failure leaves
											// oMember null, so no elimination is recorded.
											try {
												Object member = an.
														getDimensionAspectResolver().
														getMember(FormViewPanel.this.tb.getTableLayout().getStructuralTable(), 
														new CellHeader[] {cellHeader});
												if (member instanceof DimensionAndMemberQNamesPair) {
													oMember = ((DimensionAndMemberQNamesPair)member).getMember();
												} else if (member instanceof DimensionAndFragmentMemberPair) {
													oMember = ((DimensionAndFragmentMemberPair)member).getMember();
												}
											} catch (XTValidationException e) {
											}
										}
									}
								}
							}
							if (dim != null) {
								aspectOnCell = tb.getTableLayout().getAspectOnCell(dim, cellHeader);
							}
							
							//3. record the member as eliminated for its dimension
							if (aspectOnCell instanceof DimensionAspectNode && oMember != null) {
								QName d = ((DimensionAspectNode)aspectOnCell).getDimension();
								MemberGroup mg = htDimEliminatedMember.get(d);
								if (mg == null) {
									mg = new MemberGroup((Member <?>[])null);
									htDimEliminatedMember.put(d, mg);
								}
								mg.add(FormViewPanel.prepareValue(getDimensionsPaneDataProvider(), oMember, null));
							}
							//4. refresh the screen
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									//still a trick...
									HashMap htDimSelectedMember_save = new HashMap<>(htDimSelectedMember);
									htDimSelectedMember.clear();
									try {
										//we have to "trick" to screen so it decides to recompute everything
										lastTableOrRelationship = null;
										showForm(tb.getTableLayout());
									} finally {
										htDimSelectedMember = htDimSelectedMember_save;
									}
								}
							}); 
						}
					}
				}
			});
		}
		return pColumnsHeaders;
	}


	@Override
	public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
		return dp;
	}

	/**
	 * Created once. This builds the model, then the column model tied to the header, the renderer
	 * and editor resolvers, selection rules and listeners, in that order.
	 */
	public DimJTable getJTableData() {
		if (jViewTable == null) {
			jViewTable = new DimJTable(this) {
				private static final long serialVersionUID = -3036158530799762236L;

				public Class<?> getColumnClass(int row, int col) {
					return super.getColumnClass(row, col);
				}

				// A detail tooltip is shown only when the application supports cell details, that
				// option is selected and Ctrl is held; otherwise the default tooltip is used.
				public String getToolTipText(MouseEvent event) {
					Object application = AppContext.getApplication();
					if (! (application instanceof HasShowTableCellDetails)) return super.getToolTipText(event);
					if (! ((HasShowTableCellDetails)application).isShowTableCellDetailsSelected()) return super.getToolTipText(event);
					if (! event.isControlDown()) return super.getToolTipText(event);
					String display = null;
					Point point = event.getPoint();
					int uiRow = this.rowAtPoint(point);
					int uiColumn = this.columnAtPoint(point);

					// The model's text is escaped by textToHTML and wrapped in HTML. Any runtime
					// failure, such as a point outside every cell, falls back to the default
					// tooltip.
					try {
						display = ((FormTableDataModel) getModel()).getToolTipTextAt(uiRow, uiColumn);
					} catch (RuntimeException e) {
						display = null;
					}
					return display == null ? super.getToolTipText(event) : "<html><body><p>"
							+ TextTools.textToHTML(display) + "</p></body></html>";
				}
			};
			FormViewPanel.FormTableDataModel fctDataModel = new FormTableDataModel(this);
			jViewTable.setModel(fctDataModel);
			jViewTable.setColumnModel(new DimJTableColumnModel(getColumnsHeader(), getInstancePaneDataProvider()));
			jViewTable.setAutoCreateColumnsFromModel(true);
			// No Swing header is used; the JDimColumns component acts as the header instead.
			jViewTable.setTableHeader(null);
			jViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// One renderer of each kind is created per table and shared by all cells. The choice
			// depends on the cell value's type, and anything unmatched, null included, gets the
			// concept renderer.
			jViewTable.setCellRendererResolver(
					new CellRendererResolver() {
						private XBRLConceptCellRenderer conceptsCellRenderer = new XBRLConceptCellRenderer(hf, 
								hasInstanceDocumentPane, FormViewPanel.this);
						private OpenTypedDimensionValueCellRenderer openTypedCellRenderer = new OpenTypedDimensionValueCellRenderer(FormViewPanel.this,
								FormViewPanel.this);
						private OpenExplicitDimensionValueCellRenderer openExplicitCellRenderer = new OpenExplicitDimensionValueCellRenderer(FormViewPanel.this);
						private JButtonCellRenderer fjButtonCellRenderer = new JButtonCellRenderer();
						
						@Override
						public TableCellRenderer getCellRenderer(int row, int column, Object valueAt) {
							if (valueAt instanceof XBRLFactUse) {
								return conceptsCellRenderer;
							} else if (valueAt instanceof OpenTypedDimensionEditor) { 
								return openTypedCellRenderer;
							} else if (valueAt instanceof OpenExplicitDimensionEditor) { 
								return openExplicitCellRenderer;
							} else if (valueAt instanceof Action) {
								return fjButtonCellRenderer;
							}
							return conceptsCellRenderer;
						}

						// Only the concept renderer holds state that clear resets.
						@Override
						public void clear() {
							conceptsCellRenderer.clear();
						}
					}
			);

            InstancePaneDataProvider ipdp = getInstancePaneDataProvider();
            // Capabilities the provider lacks are passed to the editor resolver as null.
            HasXBRLValidation hasXBRLValidation = ipdp instanceof HasXBRLValidation ? (HasXBRLValidation)ipdp : null;
            HasErrorsHandler hasErrorsHandler = ipdp instanceof HasErrorsHandler ? (HasErrorsHandler)ipdp : null;
			jViewTable.setCellEditorResolver(new FormsConceptCellEditorResolver(
					jViewTable, hasXBRLValidation, hasErrorsHandler, FormViewPanel.this, FormViewPanel.this,
					hf, dOptions));

			// Cell selection is turned off, and the modes are set so at most one row and one
			// column can be selected.
			jViewTable.setColumnSelectionAllowed(false);
			jViewTable.setRowSelectionAllowed(false);
			jViewTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jViewTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			
			// JTable fires "tableCellEditor" when editing starts, with the editor as new value,
			// and when it stops, with null.
			jViewTable.addPropertyChangeListener("tableCellEditor", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object eventValue = evt.getNewValue();
					// Starting to edit a concept cell shows its fact's concept in the concepts,
					// DTS, dimensional-space and references panes; a null fact item is ignored.
					if (eventValue instanceof XBRLConceptCellEditor) {
						XBRLFactItem item = ((XBRLConceptCellEditor)eventValue).getFactItem();
						if (item instanceof XBRLFactItem) {
							getInstancePaneDataProvider().getConceptsPanel().setItem(((XBRLFactItem)item).getElementDefinition());
							getInstancePaneDataProvider().getDTSPanel().
							selectElement(((XBRLFactItem)item).getElementDefinition(), false);
							getInstancePaneDataProvider().getXBRLFactDimensionalSpaceEditor().setFact((XBRLFactItem)item);
							ReferencesPane referencesPane = getInstancePaneDataProvider().getReferencesPane();
							if (referencesPane != null) {
							    referencesPane.update(((XBRLFactItem)item).getElementDefinition());
							}
						}
					}
					else {
						// editing ended: drop the cached value of the edited cell
						((FormTableDataModel)jViewTable.getModel()).resetCache(
								jViewTable.getEditingRow(), 
								jViewTable.getEditingColumn());
						// After editing, the references pane falls back to the DTS panel's
						// selected element, or to none when there is no DTS panel.
						ReferencesPane referencesPane = getInstancePaneDataProvider().getReferencesPane();
						if (referencesPane != null) {
						    InstancePaneDataProvider instancePaneDataProvider = getInstancePaneDataProvider();
						    ConceptResourceInstanceListInterface dtsPanel = instancePaneDataProvider.getDTSPanel();
						    if (dtsPanel != null) {
						    	referencesPane.update(dtsPanel.getSelectedElement());
						    }
						    else {
						    	referencesPane.update((XMLElementDefinition)null);
						    }
						}
					}
				}
			});

			// Focus handling, which also receives the document pane's view combo box, and
			// lockable-cell behaviour attach to the finished table last.
			TableFocusPolicy.make(jViewTable, this, this.getInstanceDocumentPane().getViewComboBox());

			LockableCellTable.make(jViewTable);
		}
		return jViewTable;
	}


	/**
	 * Asks the editor resolver which editor would handle this cell and fact use, builds the table
	 * first if needed, and returns null when that editor cannot create facts.
	 */
	@Override
	public ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use) {
		TableCellEditor cellEditor = getJTableData().getCellEditorResolver().getCellEditor(row, column, use);
		if (cellEditor instanceof ICreateFacts) {
			return (ICreateFacts)cellEditor;
		}
		return null;
	}
	
	/**
	 * Both pickers are created disabled. They use a date-only pattern in the no-time-zone zone, do
	 * not keep the time of day and have no "none" button.
	 */
	private DatePicker getDStart() {
		if (dStart == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(getNewDTF());
			sdf.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dStart = new DatePicker();
			dStart.setEnabled(false);
			dStart.setDateFormat(sdf);
			dStart.setKeepTime(false);
			dStart.setShowNoneButton(false);
		}
		return dStart;
	}

	/**
	 * Same configuration as the start picker, held in its own field.
	 */
	private DatePicker getDEnd() {
		if (dEnd == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(getNewDTF());
			sdf.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dEnd = new DatePicker();
			dEnd.setEnabled(false);
			dEnd.setDateFormat(sdf);
			dEnd.setKeepTime(false);
			dEnd.setShowNoneButton(false);
		}
		return dEnd;
	}
	
	/**
	 * Returns only the first pattern, so picker dates read as year, abbreviated month and day.
	 */
	private String getNewDTF() {
		StringBuilder dt = new StringBuilder();
		dt.append(dtf[0]);
		return dt.toString();
	}
}
