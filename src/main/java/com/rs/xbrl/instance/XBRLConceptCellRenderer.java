/*
 * Renders each cell of a fact table by choosing one shared Swing component for the value in the
 * cell and then styling it. getTableCellRendererComponent first picks row colours. For a non-empty
 * XBRLFactUse it sends numeric facts to the calculator component and non-numeric facts to a
 * component chosen by plug-in value space or item type; tuples go to fixed labels, and missing
 * facts go to click-to-create or locked cells. The application's selected search fact, assertion
 * result or calculation inconsistency can then override the background. The same component
 * instances are reused for every cell, so each call resets the state it depends on.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.DefaultUnitEditorInterface;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.FactUseTuple;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLInconsistencyCalculationMismatch;
import com.elbeno.xbrl.om.errors.XBRLInconsistencyWithContributors;
import com.elbeno.xbrl.om.formula.TraceVariablesBind;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.value.IValueSpaceProvider;
import com.elbeno.xbrl.om.xenum.ExtensibleEnumerationsProcessor;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.TextTools;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.SupportsXBRLReportEdition;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each call returns one of a fixed set of long-lived components, so what a call leaves on a
 * component stays until a later call overwrites it.
 */
public class XBRLConceptCellRenderer implements TableCellRenderer, Serializable {
	
	private static final Logger log = LogManager.getLogger(XBRLConceptCellRenderer.class);
    private static final long serialVersionUID = 4135264500953128708L;
    /**
     * One component per fact kind, built in the constructor and shared by every cell that shows
     * that kind.
     */
    private HasUnitConverter unitHolder;
    private SupportsXBRLReportEdition pane;
    private XBRLGFactNonNumeric factNonNumeric;
    private XBRLGFactCalculator  factCalculator;
    private XBRLGFactBoolean     factBoolean;
    private XBRLGFactBase64Binary factBase64;
    private XBRLGFactExEnum      factExEnum;
    private XBRLGFactQName       factQName;
    
    /**
     * Fixed labels for tuple cells; only tupleLabel is made opaque in the constructor.
     */
    private JLabel 	     tupleLabel  = new JLabel(com.rs.xbrl.instance.Messages.getString("XBRLConceptCellRenderer.Tuple"),JLabel.CENTER);         //$NON-NLS-1$
    private JLabel 	     abstractTupleLabel  = new JLabel(com.rs.xbrl.instance.Messages.getString("XBRLConceptCellRenderer.TupleAbstract"),JLabel.CENTER);         //$NON-NLS-1$
    private EmptyCell    emptyCell   = new EmptyCell();
    /**
     * Created lazily by the getters below; clear() skips them while they are still null.
     */
    private ClickToCreateLabel clickToCreate = null;
    private LockedCell lockedCell = null;
    
    private HasInstanceDocumentPane hidp;

    /**
     * Every delegate gets the same hidp, so all components work against one instance document
     * pane.
     */
    public XBRLConceptCellRenderer(HasUnitConverter unitHolder,HasInstanceDocumentPane hidp,SupportsXBRLReportEdition pane){
    	this.hidp = hidp;
    	this.unitHolder = unitHolder;
    	this.pane = pane;
    	tupleLabel.setOpaque(true);
    	factNonNumeric = new XBRLGFactNonNumeric(hidp);
    	factCalculator = new XBRLGFactCalculator(hidp);
    	factBoolean    = new XBRLGFactBoolean(hidp);
    	factBase64     = new XBRLGFactBase64Binary(hidp);
    	factExEnum     = new XBRLGFactExEnum(hidp);
    	factQName      = new XBRLGFactQName(hidp);
    }
    
	/**
	 * The editable flag is read from the pane once, when the label is first built, and is not
	 * refreshed on later calls.
	 */
	private ClickToCreateLabel getClickToCreateLabel() {
		if ( clickToCreate == null ) {
			clickToCreate = new ClickToCreateLabel(hidp);
			clickToCreate.setEditable(pane.isEditable());
		}
		return clickToCreate;
	}

	/**
	 * Built on first use, like the click-to-create label; its editable flag is also fixed at
	 * creation.
	 */
	private LockedCell getLockedCellLabel() {
		if ( lockedCell == null ) {
			lockedCell = new LockedCell(hidp);
			lockedCell.setEditable(pane.isEditable());
		}
		return lockedCell;
	}
	
	/**
	 * Always returns the shared emptyCell. Only when the pane is editable and the application has
	 * empty-cell details switched on does it set a "..." label and an HTML tooltip holding the
	 * escaped empty reason; getTableCellRendererComponent clears both at the start of every call.
	 */
	private EmptyCell getEmptyCellDetails(XBRLFactUse fact) {
		if ( pane.isEditable()) {
			Object application = AppContext.getApplication();
			if ( application instanceof HasShowEmptyCellDetails ) {
				if ( ((HasShowEmptyCellDetails)application).isShowEmptyCellDetailsSelected() ) {
					String html = "<html><body><p>"+TextTools.textToHTML(fact.getEmptyReason())+"</p></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					emptyCell.setLabel("..."); //$NON-NLS-1$
					emptyCell.setToolTipText(html);
					return emptyCell;
				}
			}
		}
		return emptyCell;
	}	
	
	/**
	 * Passes clear() on to every delegate; the two lazy ones are cleared only if they already
	 * exist.
	 */
	public void clear() {
		factNonNumeric.clear();
		factBase64.clear();
		factBoolean.clear();
		factCalculator.clear();
		factExEnum.clear();
		factQName.clear();
		if ( clickToCreate != null ) {
			clickToCreate.clear();
		}
		if ( lockedCell != null ) {
			lockedCell.clear();
		}
	}
			
	/**
	 * Defaults to emptyCell, so any branch that picks nothing still returns a styled empty cell.
	 */
	public Component getTableCellRendererComponent(JTable table,Object xbrlFactObject,boolean isSel,boolean hasFocus,int row, int column) {
		Color rowBg;
		Color rowFg;
		// Selected cells take the table's selection colours; other rows alternate, with even rows
		// white and odd rows using the look-and-feel alternate colour (row 3 gets the alternate
		// colour).
		if( isSel ) {
			rowBg = table.getSelectionBackground();
			rowFg = table.getSelectionForeground();
		} else {
			if ( ( row % 2 ) == 0 ) {
				rowBg = Color.WHITE;
			} else {
				rowBg = UIManager.getColor ( "Table.alternateRowColor" ); //$NON-NLS-1$
			}							
			rowFg = table.getForeground();
		}
		XBRLFact fact;
		emptyCell.setLabel(null); // we need to clear label incase it was set in "showEmptyCellDetails" before
		emptyCell.setToolTipText(null); // we need to clear label incase it was set in "showEmptyCellDetails" before
		JComponent reportItem = emptyCell;
		if ( xbrlFactObject instanceof XBRLFactUse && ! ((XBRLFactUse) xbrlFactObject).isEmpty() ) {
			fact = ((XBRLFactUse) xbrlFactObject).getFact();
			// A dead fact is treated as absent, so it falls through to the fact == null branch and
			// shows a create or locked cell.
			if ( fact != null && fact.isDead() ) {
				fact = null;
			}
			// Unit conversion runs before scaling, and scaling works on the converted fact;
			// neither runs unless unitHolder implements DefaultUnitEditorInterface.
			if ( fact instanceof XBRLFactNumeric ) {
				if ( ( unitHolder instanceof DefaultUnitEditorInterface ) && ( fact != null ) ) {
					if ( ((DefaultUnitEditorInterface)unitHolder).isConvertUnits() ) {
						fact = unitHolder.getUnitConverter().convertUnit((XBRLFactNumeric)fact, (DefaultUnitEditorInterface)unitHolder, false);
					}
					if ( ((DefaultUnitEditorInterface)unitHolder).isScaleValues() ) {
						fact = unitHolder.getUnitConverter().scaleValue((XBRLFactNumeric)fact, (DefaultUnitEditorInterface)unitHolder);
					}
				}
				reportItem = factCalculator;
				
				((XBRLGFactCalculator)reportItem).setLocked(((XBRLFactUse)xbrlFactObject).isLockLocked());
				((XBRLGFactCalculator)reportItem).setUnitsProvider(((XBRLFactUse)xbrlFactObject).getInstanceExplorer());
				// Any NullPointerException raised while loading the calculator returns a new,
				// unshared EmptyCell marked as an error, with the exception message, and skips all
				// highlighting below.
				try {
					((XBRLGFactCalculator)reportItem).setFact((XBRLFactNumeric)fact,(FactUseItem)((XBRLFactUse) xbrlFactObject).getUse(),((XBRLFactUse) xbrlFactObject).getDimensionsPane(),((XBRLFactUse) xbrlFactObject).getHasBoySupport(),unitHolder,((XBRLFactUse) xbrlFactObject).getColorProvider(),((XBRLFactUse) xbrlFactObject).getContextProvider(),! ((XBRLFactUse) xbrlFactObject).isLockVisible());
				} catch(NullPointerException ex) {
					log.debug("NullPointerException: fix this!"); //$NON-NLS-1$
					return new EmptyCell(true,"Error", ex.getMessage()); //$NON-NLS-1$
				}
			} else if ( fact instanceof XBRLFactNonNumeric ) {
				// Plug-in processors are checked first; the first IValueSpaceProvider that claims
				// the fact's node name routes it to the enumeration component and stops the
				// search.
				boolean found = false;
				DTSContainer nonNumericFactDTS = fact.getContainer();
				if ( nonNumericFactDTS != null ) {
					Iterator<XBRLPlugInProcessor> ip = GeneralIterable.asIterator(nonNumericFactDTS.getProcessors()).iterator();
					while( ip.hasNext() ) {
						XBRLPlugInProcessor pluginProcessor = ip.next();
						if ( pluginProcessor instanceof IValueSpaceProvider ) {
							if ( ((IValueSpaceProvider)pluginProcessor).isValueSpace(fact.getNodeName()) ) {
								reportItem = factExEnum;
								found = true;
								break;
							}
						}
					}
				}
				if ( ! found ) {
					// Type checks run in this order and the first match wins, so a type derived
					// from more than one base gets the earlier component. Date items use the plain
					// non-numeric component, the same as the fallback.
					if ( ((XBRLFactNonNumeric)fact).getElementDefinition().getType().isDerivedFrom(ExtensibleEnumerationsProcessor.enumerationItemType) ) {
						reportItem = factExEnum;
					} else if ( ((XBRLFactNonNumeric)fact).getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.booleanItemType) ) {
						reportItem = factBoolean;
					} else if ( ((XBRLFactNonNumeric)fact).getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.base64BinaryItemType) ) {
						reportItem = factBase64;
					} else if ( ((XBRLFactNonNumeric)fact).getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.dateItemType) ) {
						reportItem = factNonNumeric;
					} else if ( ((XBRLFactNonNumeric)fact).getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.QNameItemType) ) {
						reportItem = factQName;
					} else {
						reportItem = factNonNumeric;
					}
				}

				((XBRLGFactItem)reportItem).setFact((XBRLFactNonNumeric)fact,(FactUseItem)((XBRLFactUse) xbrlFactObject).getUse(),((XBRLFactUse) xbrlFactObject).getDimensionsPane(),((XBRLFactUse) xbrlFactObject).getHasBoySupport(),unitHolder,((XBRLFactUse) xbrlFactObject).getColorProvider(),((XBRLFactUse) xbrlFactObject).getContextProvider(),! ((XBRLFactUse) xbrlFactObject).isLockVisible());
			} else if ( fact instanceof XBRLFactTuple || (xbrlFactObject != null && (((XBRLFactUse) xbrlFactObject).getUse() instanceof FactUseTuple))) {
				// Only a tuple use whose item is abstract gets the abstract label; tuple facts and
				// non-abstract tuple uses get the plain tuple label.
				boolean isAbstractTuple = false;
				if ( xbrlFactObject != null && (((XBRLFactUse) xbrlFactObject).getUse() instanceof FactUseTuple) && ((FactUseTuple) ((XBRLFactUse) xbrlFactObject).getUse()).getItem().isAbstract()) {
					reportItem = abstractTupleLabel;
					isAbstractTuple = true;
				}
				if ( ! isAbstractTuple ) {
					reportItem = tupleLabel;
				}
			} else if ( fact == null ) {
				// Abstract items never get a create cell. A click-to-create label needs three
				// things: the table reports the cell as editable, the lock is not visible, and the
				// item is not auto-calculated while the application's auto-sum is on. If any one
				// fails, a locked cell is shown instead.
				if ( ((XBRLFactUse) xbrlFactObject).getUse().getItem().isAbstract() ) {
					reportItem = emptyCell;
				} else {
					XMLElementDefinition item = ((XBRLFactUse) xbrlFactObject).getUse().getItem();
					if ( pane.getEditableTableComponent().isCellEditable(row, column) && ! ((XBRLFactUse) xbrlFactObject).isLockVisible() && ! ( item instanceof XBRLItem && AutoSumAction.checkAppAutoSum() && isAutoCalculableItem((XBRLItem)item) )) {
						reportItem = getClickToCreateLabel();
						if ( item instanceof XBRLItem ) {
							((ClickToCreateLabel)reportItem).setItem((XBRLItem)item,null,null, null);
						}
					} else {
						reportItem = getLockedCellLabel();
						((LockedCell)reportItem).setLocked(((XBRLFactUse)xbrlFactObject).isLockLocked());
						((LockedCell)reportItem).setItem((XBRLItem)item,null,null, null);
					}
				}
			}
			
			// Highlighting only runs for a non-null fact. The steps run in order: search match,
			// then assertion trace, then calculation mismatch. A later match overwrites the colour
			// set by an earlier one.
			Object app = AppContext.getApplication();
			if ( app instanceof HasErrorsHandler && fact != null ) {
				HasErrorsHandler h = (HasErrorsHandler)app;
				if ( fact instanceof XBRLFact ) {
					XBRLFact f = h.getUserSelectedSearchFact();
					if ( f != null && f.equals(fact) ) {
						rowBg = new Color(159,226,232);
					}
				}
				
				// The fact is highlighted when any traced variable of the selected assertion
				// evaluated to a node equal to the fact's document node. That is red for a failed
				// assertion and green otherwise.
				XBRLAssertionResult assertionResult = h.getUserSelectedAssertionResult();
				if ( assertionResult != null ) {
					TraceVariablesBind traceVariables = assertionResult.getTraceVariables();
					if ( traceVariables != null ) {
						Iterator<TraceVariablesBind.TraceVariable> i = traceVariables.iterator();
						traceLoop:
						while( i.hasNext() ) {
							TraceVariablesBind.TraceVariable tv = i.next();
							XdmValue evaluatedValue = tv.getEvaluatedValue();
							if ( evaluatedValue != null ) {
								Sequence underLyingValue = evaluatedValue.getUnderlyingValue();
								try {
									// Walks the XPath sequence item by item; non-node items are
									// skipped, and break traceLoop leaves both loops at the first
									// match.
									SequenceIterator sequenceIterator = underLyingValue.iterate();
									Item item = null;
									XdmNode source = fact.getDocument();
									while( ( item = sequenceIterator.next() ) != null ) {
										if ( item instanceof NodeInfo ) {
											NodeInfo newNI = (NodeInfo)item;
											if ( source.equals(new XdmNode(newNI)) ) {
												rowBg = assertionResult.isNotOk() ? new Color(255,187,187) : new Color(187,255,187);
												break traceLoop;
									}}}
								} catch (XPathException xpe) {
								}
							}
						}
					}
				}

                // For a selected calculation mismatch, the total fact and every contributor fact
                // are painted red; the contributor search stops at the first match.
                XBRLInconsistency inconsistency = h.getUserSelectedInconsistency();
                if ( inconsistency instanceof XBRLInconsistencyCalculationMismatch ) {
                        XBRLInconsistencyCalculationMismatch total = (XBRLInconsistencyCalculationMismatch)inconsistency;
                        if ( total.getFactTotal().equals(fact) ) {
                                rowBg = new Color(255,187,187);
                        } else {
                                Iterator<XBRLInconsistencyWithContributors.Contributor> i = total.getContributors().iterator();
                                while( i.hasNext() ) {
                                        XBRLInconsistencyWithContributors.Contributor sb = i.next();
                                        if ( sb.getFact().equals(fact) ) {
                                                rowBg = new Color(255,187,187);
                                                break;
                                        }
                                }
                        }
                }
			}
		} else if ( xbrlFactObject instanceof XBRLFactUse && ((XBRLFactUse)xbrlFactObject).isEmpty() ) {
			// Empty uses show the shared empty cell, with details if switched on. They always use
			// the alternating colours, even when selected, and the cell's own foreground.
			reportItem = (JComponent) getEmptyCellDetails((XBRLFactUse)xbrlFactObject);
			if ( ( row % 2 ) == 0 ) {
				rowBg = Color.WHITE;
			} else {
				rowBg = UIManager.getColor ( "Table.alternateRowColor" ); //$NON-NLS-1$
			}
			rowFg = reportItem.getForeground();
		} else if ( xbrlFactObject == null ) {
			if ( ( row % 2 ) == 0 ) {
				rowBg = Color.WHITE;
			} else {
				rowBg = UIManager.getColor ( "Table.alternateRowColor" ); //$NON-NLS-1$
			}
			rowFg = reportItem.getForeground();
		}
		if ( reportItem != null ) {
			// Focused cells get the highlight border, except the empty, locked and tuple
			// components. setBorder is called only when the border differs, which avoids needless
			// Swing property changes on every repaint.
			if ( hasFocus && reportItem != emptyCell && reportItem != lockedCell && reportItem != tupleLabel && reportItem != abstractTupleLabel ) {
				if (reportItem.getBorder() != highlightBorder) reportItem.setBorder(highlightBorder);
			} else {
				if (reportItem.getBorder() != normalBorder) reportItem.setBorder(normalBorder);
			}
			reportItem.setBackground(rowBg);
			reportItem.setForeground(rowFg);
		}
		return (Component) reportItem;
	}

	/**
	 * Both borders start as the same NoBorder.wb instance; the focus check above still chooses
	 * between the two fields.
	 */
	protected transient Border highlightBorder = NoBorder.wb;
	protected transient Border normalBorder    = NoBorder.wb;
	
    /**
     * Returns true when the item is the source of at least one summation-item relationship. The
     * older arcrole is checked first. The newer arcrole is tried only if the first check finds
     * nothing and the DTS reports C11 loaded, and then only the first arcrole type registered for
     * that URI is used. A null item gives false.
     */
    public static boolean isAutoCalculableItem(XBRLItem item) {
            if ( item != null ) {
                DTSContainer dts = item.getContainer();
                boolean haveV2 = item.getFromRelationships(dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item")).hasNext(); //$NON-NLS-1$
                boolean haveV3 = false;
                if ( ! haveV2 && dts.isC11LoadedInDTS() ) {
                        List<XBRLArcroleType> list = dts.getArcroleType("https://xbrl.org/2023/arcrole/summation-item"); //$NON-NLS-1$
                        if ( list.size() > 0 ) {
                                haveV3 = item.getFromRelationships(list.iterator().next()).hasNext();
                        }
                }
                return haveV2 || haveV3;
            }
            return false;
    }
	
	/**
	 * Returns the shared instance, which carries whatever label and tooltip the last render left
	 * on it.
	 */
	public EmptyCell getEmptyCell() {
		return emptyCell;
	}
}
