package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.OpenTableRowKeyMember;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.formula.FContext;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.rstable.RSTableActionException;
import com.elbeno.xbrl.om.rstable.RSTableManager;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTFact;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.OpenExplicitDimensionEditor;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.CardLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.xml.namespace.QName;

import net.sf.saxon.s9api.XdmValue;

/**
 * The Form View rendering pane.
 * 
 * <p>Once set the renderer for the form view, this component listens to the changes of the table set
 *    and of the dimension selections and updates its content accordingly.
 * 
 */
@SuppressWarnings("serial")
public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition,
                                                                 HasDimensionsTableHeaderItem,
                                                                 InstanceExplorerListener,
                                                                 HasInstanceDocumentPane,
                                                                 HasDimensionsPaneDataProvider,
                                                                 HandleInstantMode,
                                                                 TablePanel,
                                                                 OpenAspectValueResolver,
                                                                 HasCellFocusEvents,
                                                                 MemberVisibilityListener {
                                                                        
    /** Name of the key value column. */
    public final static QName key=new QName("key");
    /** Name of the name value column. */
    public final static QName name=new QName("name");
    
    /** The table under process. */
    private transient Table tb;
    
    /** Contains the factUse of a cell.
     * 
     * <p>Each cell is based on a specific aspect node. 
     * 
     * <p>Each point of the cube is associated with a final fact (or fact inheritance deduction) 
     * that contains the value of the fact.
     * 
     * <p>From the former it is easy to identify the specific aspect node that has an assigned value. 
     * Then the FactUse object is located that has the assigned value.
     * 
     * <p>Then a XBRLFactUse is created that will contain the XBRLFact and 
     * the FactUse object. Empty cells are stored using a null as the value.
     */
    static class FormTableDataModel extends DefaultTableModel
                                 implements TableFocusPolicy.FocusableTableModel,
                                            LockableCellTable.ILockableCellModel,
                                            IRSTableTableModel
                                            {

        /** The parent component */
        private FormViewPanel parent;
                
        /** The used Table layout. */
        private transient Table tb; 
        
        /** Manage the actions on the Table cells */
        private transient RSTableManager tbManager;
        
        /** Used to keep track of the last cell which recorded a set for the table.
         * 
         * <p>This is used to focus set the focus to the edited cell.
         */
        private int lastSetRow=-1;
        private int lastSetCol=-1;
        
        /** Maintains the information related if a cell is editable or not. */
        private transient HashMap<RowAndCol, Boolean> isEditable=new HashMap<>();  
        
        /** Maintains the information related with the instant mode */
        private transient HashMap<RowAndCol, HandleDateStep.InstantMode> theInstantMode=new HashMap<>();
        
        /** [dimensional validity] Maintain the dimensional validity of the result cache.
         * 
         * <p>The string contains the dimensional validity of a cell.
         */
        private transient HashMap<RowAndCol, String> isDimensionallyValid=new HashMap<>();
        
        /** Maintains the cache values of the table */
        private transient Map<RowAndCol, Object> cacheCellValues=new ConcurrentHashMap<>();
        
        /** Contains an entry for each key currently being computed */
        private transient Map<RowAndCol, RowAndCol> computingKeys=new ConcurrentHashMap<>();
        
        /** Computes the data asynchronically
         *
         */
        private transient DataGrabber dataGrabber=null;
        
        /** Is not null if the last touched/locked cell is a cell that have just been unlocked */
        private RowAndCol lockedUnlocked=null;

        /**
         * Manage a cell update.
         */
        @Override 
        public void setValueAt(Object aValue, int row, int column) {
                        
            // Recorded before any early return, so even an edit made with no parent or no DTS
            // marks this cell as the last one set; getLastSetRow and getLastSetCol hand these to
            // the focus policy.
            lastSetCol=column;
            lastSetRow=row;
            // Any edit clears the lock/unlock marker left by setLockUnlock.
            lockedUnlocked=null;
                        
            // not attached to a panel
            if (parent==null) return;
            
            // no DTS loaded: clear and return
            DTSContainer dts=parent.getDimensionsPaneDataProvider().getDTS();
            if (dts==null) {
                clear();
                return;
            }
            
            // A non-blank fact item is an update. A null or blank item goes to the removal branch.
            // A QName or XMLFragmentMember is a new open dimension value.
            if ((aValue instanceof XBRLFactItem) && !((XBRLFactItem)aValue).isBlank()) {
                // update of the fact value
                InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 200, (XBRLFactItem)aValue, null, null));
            }
            else if (aValue==null || ((aValue instanceof XBRLFactItem) && ((XBRLFactItem)aValue).isBlank())) {
                // A null value has no fact behind it, so nothing is removed. For a blank item, the
                // event is sent only when the item was really in its parent list.
                if (aValue!=null) {
                    XBRLFactsList factsList = ((XBRLFactItem)aValue).getParentXBRLFactsList();
                    if (factsList!=null) {
                        if (factsList.remove((XBRLFactItem)aValue)) {
                            // removal of the fact
                            InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 201, (XBRLFactItem)aValue, null, factsList));
                        }
                    }
                }
            }
            else if (aValue instanceof QName || aValue instanceof XMLFragmentMember) {
                // Open key editing applies only when the row header has exactly one member, an
                // OpenTableRowKeyMember, and the column header has exactly one LineTitleMember
                // whose line title is open. In any other case nothing is changed except the cache
                // entry cleared at the end.
                Collection aRow = parent.getRowsHeader().getMembersAt(row);
                if (aRow.size()==1) {
                    Member firstMember = (Member)aRow.iterator().next();
                    if (firstMember instanceof OpenTableRowKeyMember) {
                        OpenTableRowKeyMember openTableRowKey = (OpenTableRowKeyMember)firstMember;
                        Collection aCol = parent.getColumnsHeader().getMembersAt(column);
                        if (aCol.size()==1) {
                            Member firstColumnMember = (Member)aCol.iterator().next();
                            if (firstColumnMember instanceof LineTitleMember) {
                                LineTitleMember ltMember = ((LineTitleMember)firstColumnMember);
                                LineTitle lineTitle = ltMember.getMember();
                                if (lineTitle.isOpen()) {
                                    DimensionAndValueListWithKey key = lineTitle.getvDimAndValuesWithKeys();
                                    // The copy is used only to build the candidate key for the
                                    // duplicate check. The current row key's table is not written
                                    // here.
                                    Map htClone = new HashMap<>(((OpenTableRowKeyMember)firstMember).getHashTable());
                                    boolean dimensionFound=false;
                                    // check if the dimension is one of the row keys
                                    for (DimensionAndValueListWithKey aKey : parent.openTableKeyExplorer.getKeys()) {
                                        if (aKey.getDimension().equals(key.getDimension())) {
                                            dimensionFound=true;
                                            htClone.remove(aKey.getDimension());
                                            // For a dimension type other than EXPLICIT or TYPED,
                                            // the dimension stays removed from the candidate key.
                                            switch (key.getdType()) {
                                                case EXPLICIT:
                                                    htClone.put(key.getDimension(), aValue);
                                                    break;
                                                case TYPED:
                                                    // For a typed dimension the value must be an
                                                    // XMLFragmentMember. Its member, not the wrapper, is
                                                    // what the key stores.
                                                    htClone.put(key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                    break;
                                            }
                                        }
                                    }
                                    if (dimensionFound) {
                                        // check for any duplicates
                                        OpenTableRowKeyMember newRowKey = new OpenTableRowKeyMember(htClone);
                                        // An unchanged value builds a key equal to the current
                                        // one, and a row is not a duplicate of itself.
                                        if (!newRowKey.equals(openTableRowKey)) {
                                            List hmFacts = parent.openTableKeyExplorer.getRowFactValues(newRowKey);
                                            // A key counts as taken only if it already has facts.
                                            // The early return skips the cache removal at the end,
                                            // so the cell keeps its cached value.
                                            if (hmFacts!=null && !hmFacts.isEmpty()) {
                                                 JOptionPane.showMessageDialog(parent, "A change in that value will generate a duplicate row key.", "Duplicate row key", JOptionPane.WARNING_MESSAGE);
                                                 return;
                                            }
                                        }
                                    }
                                    // Every fact of the row that carries this dimension gets its
                                    // context rewritten with the new value.
                                    List rowFacts = parent.openTableKeyExplorer.getRowFactValues(openTableRowKey);
                                    for (XBRLFactItem af : (List<XBRLFactItem>)rowFacts) {
                                        try {
                                            FContext cxt = null;
                                            XDTFact xdtFact = new XDTFact(af, parent.dp.getXDTProc(), false);
                                            // Facts of the row that lack this dimension are left
                                            // as they are.
                                            if (xdtFact.getDimensionValue(key.getDimension())!=null) {
                                                XMLFragment newExplicitFragment = null;
                                                // The preferred container decides where the new
                                                // dimension value goes: 3 is the segment and 4 the
                                                // scenario. For any other value the context is left
                                                // unchanged, but the update event below is still
                                                // sent.
                                                int prefCont = xdtFact.getDimensionPreferredContainer(key.getDimension());
                                                switch (key.getdType()) {
                                                    case EXPLICIT:
                                                        newExplicitFragment = XDTProcessor.getExplicitDimFragment(dts, key.getDimension(), ((QName)aValue));
                                                        break;
                                                    case TYPED:
                                                        newExplicitFragment = XDTProcessor.getTypedDimFragment(dts, key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                        break;
                                                }
                                                cxt = new FContext(af.getElementDefinition(), af.getContext());
                                                cxt.setDimension(key.getDimension(), newExplicitFragment, prefCont);
                                                cxt.getXBRLContext(prefCont);
                                                XBRLContext tContext = af.getContext();
                                                switch (prefCont) {
                                                    case 3: // segment
                                                        tContext.getEntity().setSegment((XBRLSegment)cxt.getXBRLContext(3));
                                                        break;
                                                    case 4: // scenario
                                                        tContext.setScenario((XBRLScenario)cxt.getXBRLContext(4));
                                                        break;
                                                }
                                                // update of the fact context
                                                InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 400, af, null, tContext));                                                    
                                                // Fired once for each updated fact, always for the
                                                // row just edited.
                                                fireTableRowsUpdated(lastSetRow, lastSetRow); // try to keep the active cell active
                                            }
                                        }
                                        catch (LicenseVerificationException e) {
                                        }
                                    }
                                    // A row with no facts has no context to carry the value. When
                                    // the column dimension is not a row key, the value is kept as
                                    // an extra dimension on the row key itself.
                                    if (rowFacts.isEmpty() && !dimensionFound) {
                                        // Add a dimension value
                                        switch (key.getdType()) {
                                            case EXPLICIT:
                                                openTableRowKey.getExtraDimensions().put(key.getDimension(), aValue);
                                                break;
                                            case TYPED:
                                                openTableRowKey.getExtraDimensions().put(key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                break;
                                        }
                                        fireTableRowsUpdated(lastSetRow, lastSetRow); // try to keep the active cell active
                                    }                                        
                                }                                
                            }                            
                        }
                    }
                }
            }            
            
            // Reached on every path except no parent, no DTS and the duplicate warning. Dropping
            // the cached value makes the next getValueAt recompute this cell.
            cacheCellValues.remove(new RowAndCol(row, column));
        }
            
        // Return the name of the primary item of a point.
        private QName explorePrimaryItemOnLineTitle(LineTitle lt) {
            
            // Walks up the parents until a line title names a primary item. Returns null when none
            // does, or when a parent is neither a LineTitleMember nor a LineTitle.
            QName primaryItem=lt.getPrimaryItem();
            if (primaryItem!=null) return primaryItem;
            
            TreeMember p=lt.getParent();
            if (p instanceof LineTitleMember) {
                primaryItem=explorePrimaryItemOnLineTitle(((LineTitleMember)p).getMember());
                if (primaryItem!=null) return primaryItem;
            }
            else if (p instanceof LineTitle) {
                primaryItem=explorePrimaryItemOnLineTitle((LineTitle)p);
                if (primaryItem!=null) return primaryItem;
            }
            
            return null;
            
        }
        
        /**
         * Checks whether the current cell is editable.
         * 
         * @param   aRow
         *          The current row (base 0).
         * @param   aCol
         *          The current column (base 0).
         *          
         * @return  <em>True</em> if the cell is editable.
         */
        @Override
        public boolean isCellEditable(int aRow, int aCol) {
            
            // Open tables outside table layout show an extra last row and last column. In the last
            // row only column 0 is editable. The last row is tested first, so its last cell is
            // editable only when the table has a single column.
            if (!tb.isTableLayout() && tb.isOpen()) {
                // the last row is just for adding new rows to the table, so all of the enabled
                // cells should be available to allow generate an input.
                if (aRow==getRowCount()-1) return aCol==0; 
                if (aCol==getColumnCount()-1) return true;
            }
            
            // Editability is recorded as a side effect of computing the cell. On a miss,
            // getValueAt is called and the map is read again. If it is still unknown, the cell is
            // not editable.
            RowAndCol rc = new RowAndCol(aRow, aCol);
            Boolean b = isEditable.get(rc);
            if (b==null) {
                getValueAt(aRow, aCol);
                b = isEditable.get(rc);
            }
            
            if (b!=null && b) {
                // The table manager works in table coordinates and on the current z level, so the
                // UI indexes are transformed first. Without a manager no cell is disabled.
                Boolean b1 = tbManager == null ? false : tbManager.isDisabled(parent.getRowsHeader().transformUIRowToTblRow(aRow), parent.getColumnsHeader().transformUIColumnToTblColumn(aCol), parent.getZLevelValue());
                if (b1!=null && b1) b=false; // disabled by the table manager
            }

            return b==null ? false : b;
        }
        
        /**
         * Returns the table currently set in the panel.
         * 
         * @return  The table currently set in the panel.
         */
        public Table getTable() {
            return tb;
        }
        
        /**
         * Sets the table in the panel.
         * 
         * @param   xt
         *          The table.
         * 
         */
        public void setTable(Table xt) {
            // The counter stays raised for the whole swap and is lowered in finally, so it returns
            // to its earlier value even if the swap throws. Nested calls stack.
            parent.storeDimensionPositionsEnabled++;
            try {
                // Must run while tb is still the old table. It ends the old manager's action and
                // drops every cache keyed by the old table's cells.
                clear();
                tb=xt;
                // Only open tables keep a key explorer. One explorer is reused across successive
                // open tables and dropped for a table that is not open.
                if (xt!=null && xt.isOpen()) {
                    if (parent.openTableKeyExplorer==null) {
                        parent.openTableKeyExplorer = new OpenTableInstanceExplorer(parent);
                    }
                    parent.openTableKeyExplorer.setTable(xt);
                }
                else {
                    parent.openTableKeyExplorer=null;
                }
                parent.getRowsHeader().setDomain(tb==null ? null : tb.getYAxis());
                parent.getColumnsHeader().setDomain(tb==null ? null : tb.getXAxis(), false);
                if (parent.isTableLayout()) {
                    ((CardLayout)parent.getZAxisCardPanel().getLayout()).show(parent.getZAxisCardPanel(), "newFlexZAxis");
                }
                else {
                    ((CardLayout)parent.getZAxisCardPanel().getLayout()).show(parent.getZAxisCardPanel(), "oldDateAndCompanyOnly");
                }
                parent.setTableZAxis(tb==null ? false : !tb.getZAxis().isEmpty());
                // Fired after both headers have their new domains, so the columns are rebuilt from
                // the new axes.
                fireTableStructureChanged();
                // The table manager is started only when the parent processes table actions and
                // the table uses the table layout.
                if (parent.processTableAction && tb!=null && tb.isTableLayout()) {
                    fireTableInit(); // init the table manager
                }
            }
            finally {
                parent.storeDimensionPositionsEnabled--;
            }
        }
        
        /**
         * Returns the column class.
         * 
         * <p>Normally, the column class of a column should be the same for all
         *    the elements of a column and it should be a standard object. For our
         *    table, instead, it could be that the user sets different methods of
         *    visualization for different cells in the same column. We decide to
         *    let the class out of the ordinary: this will permit to the different
         *    views to use the most appropriate visualization for what it is shown
         *    in a cell.
         * 
         * @return  The editor class of an open dimension column, otherwise XBRLFactUse;
         *          null if no table is set.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (tb==null) return null;
            
            if (!tb.isOpen()) return XBRLFactUse.class;
            
            // The first open LineTitleMember with key information decides the editor class. A
            // column without one falls back to XBRLFactUse.
            Collection columnMembers = parent.getColumnsHeader().getMembersAt(columnIndex);
            for (Object columnMember : columnMembers){
                if (columnMember instanceof LineTitleMember) {
                    LineTitle columnTitle = ((LineTitleMember)columnMember).getMember();
                    if (columnTitle.isOpen()) {
                        DimensionAndValueListWithKey keyAndDimension = columnTitle.getvDimAndValuesWithKeys();
                        if (keyAndDimension != null) {
                            switch (keyAndDimension.getdType()) {
                                case EXPLICIT:
                                    return OpenExplicitDimensionEditor.class;
                                case TYPED:
                                    return OpenTypedDimensionEditor.class;
                            }
                        }
                    }
                }
            }
            return XBRLFactUse.class;
        }
        
        /**
         * Clear the table model.
         */
        public void clear() {
            // The manager's action is ended before the reference is dropped.
            if (tbManager!=null) {
                tbManager.endTableAction();
                tbManager=null;
            }
            clearZDependants();
            // The column model is cleared only when it is a DimJTableColumnModel.
            TableColumnModel tcm = parent.getJTableData().getColumnModel();
            if (tcm instanceof DimJTableColumnModel) {
                ((DimJTableColumnModel)tcm).clear();
            }
        }
        
        /**
         * Clears the internal table model. Call this method if any of the cells of the table model have
         * been affected by a change in the z-axis value or in the set of facts.
         * The method clears the cached results.
         */
        public void clearZDependants() {
            // All of these maps are keyed by UI cell, so a change of z value or of facts makes
            // every entry stale. The background grabber is stopped and released along with them.
            isEditable.clear();
            theInstantMode.clear();
            isDimensionallyValid.clear();
            cacheCellValues.clear();
            computingKeys.clear();
            if (dataGrabber!=null) {
                dataGrabber.terminate();
                dataGrabber=null;
            }
            resetLastCellSet();
        }
        
        /**
         * Return the Tool Tip Text installed on a cell.
         * 
         * @param   row The row of the cell (UI world)
         * @param   col The column of the cell (UI world)
         * 
         * @return  null if there is no tool tip text set for the cell or the string
         *          to show in the table.
         */
        public String getToolTipTextAt(int row, int col) {
            // Only table-layout tables carry cell comments, and only data rows map to a layout
            // cell. Header rows get null.
            if (tb==null || !tb.isTableLayout()) return null;
            if (!parent.getRowsHeader().isTableDataRow(row)) return null; // not a data row
            return tb.getTableLayout().getCellAt(parent.getRowsHeader().transformUIRowToTblRow(row),parent.getColumnsHeader().transformUIColumnToTblColumn(col)).getCellComments();
        }
        
        /**
         * @return  -1 if the set has never been initialized, the last row set
         */
        @Override
        public int getLastSetRow() {
            return lastSetRow;
        }
        
        /**
         * @return  -1 if the set has never been initialized, the last column set
         */
        @Override
        public int getLastSetCol() {
            return lastSetCol;
        }
        
        /**
         * Resets the last cell set.
         */
        @Override
        public void resetLastCellSet() {
            lastSetRow=-1;
            lastSetCol=-1;
        }

        /**
         * Set the "Lock/Unlock" flag.
         * 
         * @param row
         * @param col
         */
        @Override
        public void setLockUnlock(int row, int col) {
            lockedUnlocked = new RowAndCol(row,col);
            // Dropping the cached value before firing makes the redraw recompute the cell instead
            // of showing the old value.
            cacheCellValues.remove(lockedUnlocked); // remove the cached value if any
            fireTableCellUpdated(row, col); // redraw
        }

        /**
         * Reset the "Lock/Unlock" flag.
         * 
         * @param row
         * @param col
         */
        @Override
        public void resetLock(int row, int col) {
            lockedUnlocked = null;
            cacheCellValues.remove(new RowAndCol(row,col)); // remove the cached value if any
            fireTableCellUpdated(row, col); // redraw
        }
        
        /**
         * Removes from the cache values the cache value associated with (row,col)
         * @param row
         * @param col 
         */
        void resetCache(int row, int col) {
            cacheCellValues.remove(new RowAndCol(row,col));
        }            

        /**
         * Create a fact
         * 
         * @param row
         * @param col
         * @param newValue the value
         * 
         * @return the created fact
         * 
         * @throws com.elbeno.xbrl.om.rstable.RSTableActionException
         */
        public XBRLFactItem createFactAt(int row, int col, XdmValue newValue) throws RSTableActionException {

            // Row and column arrive in table coordinates. The cache and getValueAt use UI indexes,
            // so they are converted first.
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));            
            XBRLFactItem retVal=null;
            
            Object cell = getValueAt(RAC.getRow(), RAC.getCol());
            if (cell instanceof XBRLFactUse) {
                XBRLFactUse xfu = (XBRLFactUse)cell;
                // An empty cell is refused unless its reason is exactly "Disabled cell", so
                // disabled cells can still receive a fact.
                if (xfu.isEmpty() && !"Disabled cell".equals(xfu.getEmptyReason()))
                    throw new RSTableActionException("Trying to create a fact in the cell '" + new RowAndCol(row-1, col-1) + "' that is: " + xfu.getEmptyReason());
                
                XBRLFact f = xfu.getFact();
                if (f!=null) {
                    if (f instanceof XBRLFactItem) {
                        XBRLFactItem fi = (XBRLFactItem)f;
                        // The value is written only when it differs from the current one.
                        if (!XMLFragment.s_equal2(fi.getValue().getUnderlyingValue(), newValue.getUnderlyingValue())) 
                            fi.setValue(newValue);
                    }
                    else
                        throw new RSTableActionException("Trying to create or modify a tuple fact in the cell '" + new RowAndCol(row-1, col-1) + "' don't really know how to continue!");
                }
                else {
                    // New facts are built by the cell editor. If the editor is not an
                    // ICreateFacts, no fact is created and null is returned.
                    TableCellEditor cellEditor = parent.getJTableData().getCellEditorResolver().getCellEditor(RAC.getRow(), RAC.getCol(), xfu);
                    if (cellEditor instanceof ICreateFacts) {
                        retVal = ((ICreateFacts)cellEditor).createFact(xfu);
                        // The value is set before the fact is added and bound to the cell.
                        retVal.setValue(newValue);
                        ((ICreateFacts)cellEditor).addFact(retVal);
                        ((XBRLFactUse)cell).setFact(retVal);
                    }
                }                
            }
            
            return retVal;
        }
        
        /**
         * Delete a fact
         * 
         * @param row
         * @param col
         * 
         * @return true if a fact has been deleted
         * 
         * @throws com.elbeno.xbrl.om.rstable.RSTableActionException
         */
        public boolean deleteFactAt(int row, int col) throws RSTableActionException {

            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
            
            boolean factDeleted=false;
            
            Object cell = getValueAt(RAC.getRow(), RAC.getCol());
            if (cell instanceof XBRLFactUse) {
                XBRLFactUse xfu = (XBRLFactUse)cell;
                // An empty cell reports no deletion. When a fact is present, it is unbound from
                // the cell and true is returned even if the editor cannot delete it.
                if (!xfu.isEmpty()) {

                    XBRLFact f = xfu.getFact();
                    if (f!=null) {
                        factDeleted=true;
                        TableCellEditor cellEditor = parent.getJTableData().getCellEditorResolver().getCellEditor(RAC.getRow(), RAC.getCol(), xfu);
                        if (cellEditor instanceof ICreateFacts) {
                            ((ICreateFacts)cellEditor).delFact(f);
                        }
                        ((XBRLFactUse)cell).setFact(null);
                    }
                }                
            }
            
            return factDeleted;
        }
        
        /** 
         * Remove the cache value in order to force a re-computation
         * @param row
         * @param col
         */
        public void disableFactAt(int row, int col) {
            // Disabling or enabling only drops the cached value. The next getValueAt recomputes
            // the cell's state.
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
            cacheCellValues.remove(RAC);  // turn off and force disabled cell recalculation
        }
        
        /**
         * Remove the cache value in order to force a re-computation
         * @param row
         * @param col
         */
        public void enableFactAt(int row, int col) {
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));            
            cacheCellValues.remove(RAC);
        }
        
        /**
         * Notifies the update of a cell given in table coordinates.
         * @param row
         * @param col
         */
        public void fireFormTableCellUpdated(int row, int col) {
            // Converts from table to UI coordinates, since table listeners work on UI indexes.
            fireTableCellUpdated(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
        }
        
        /**
         * Notifies a data change; on the "init" event the report is validated in automatic validation mode.
         */
        public void fireTableDataChangedOnEvent(String event, int firstEditedRow, int firstTableRow, int lastTableRow){
            
            // Validation runs only for the "init" event, and only when the data provider supports
            // validation and is in automatic validation mode.
            if ("init".equals(event)) {
                // when processing rows for the first time, validate the report
                // in automatic validation mode
                InstancePaneDataProvider dp = parent.getInstancePaneDataProvider();
                HasXBRLValidation hv = (dp instanceof HasXBRLValidation) ? (HasXBRLValidation)dp : null;
                if (hv!=null && hv.isAutomaticValidationMode()) {
                    hv.validateXBRL();
                }
            }
            
            fireTableDataChanged();
            
        }
        
        /**
         * Init the table manager
         */
        public void fireTableInit() {
            if (tbManager!=null) tbManager.endTableAction();
            // Without the enable flag or a table, no new manager is built.
            if (!parent.bEnableTableManager) return;
            if (tb==null) return;
            tbManager = new RSTableManager(this, tb.getTableLayout(), parent.getInstancePaneDataProvider().getXBRLInstance(), parent.getInstancePaneDataProvider().getEditorSource(), parent);
            XBRLValidationReport report = tbManager.initTableAction();
            // Errors from initialising the manager are shown only if the data provider can handle
            // errors. Otherwise they are dropped.
            if (!report.isEmpty()) {
                InstancePaneDataProvider dp = parent.getInstancePaneDataProvider();
                if (dp instanceof HasErrorsHandler) {
                    ((HasErrorsHandler)dp).showErrors(report);
                }
            }
        }

        /**
         * Scans every UI cell for cached values whose use item has the same QName as the given
         * fact.
         */
        public void removeChachedValues(XBRLFact f) {
            int r = this.getRowCount();
            int c = this.getColumnCount();
            final List<RowAndCol> toBeRemoved = new LinkedList<>();
            for (int i=0; i<r; i++) {
                for (int j=0; j<c; j++) {
                    cacheCellValues.computeIfPresent(new RowAndCol(i, j), (RowAndCol rac, Object cv) -> {
                        if (cv instanceof XBRLFactUse) {
                            FactUse u = ((XBRLFactUse)cv).getUse();
                            if (u!=null) {
                                XMLElementDefinition item = u.getItem();
                                if (item!=null) {
                                    if (f.getNodeName().equals(item.getQName())) {
                                        toBeRemoved.add(rac);
                                    }
                                }
                            }
                        }
                        return null;
                    });
                }
            }
            for (RowAndCol RAC : toBeRemoved) {
                cacheCellValues.remove(RAC);
            }
        }
        
    }
    
}
