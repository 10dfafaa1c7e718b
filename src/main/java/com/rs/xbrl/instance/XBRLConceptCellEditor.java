/*
 * Implements a Swing table cell editor for XBRL fact cells, where each cell value is an
 * XBRLFactUse. getTableCellEditorComponent finds the cell's fact, or creates a blank numeric or
 * non-numeric fact and tries to prefill it from an autofill expression, then binds the fact to the
 * component supplied by the subclass and records the value it had. stopCellEditing reads the
 * edited value through getCellEditorValue and the subclass's getFactValue, then updates the facts
 * list: it removes blank, dead, invalid or cleared facts and inserts newly created ones. It
 * recalculates and revalidates the instance only when the value actually changed.
 * cancelCellEditing restores the recorded value, or blanks the fact and drops it from its list.
 * The methods share per-session state through activeEditor, lastItem, previousValue, container,
 * position and several flags, so an edit must be opened by getTableCellEditorComponent before it
 * is stopped or cancelled.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasXBRLCalculation;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLSchemaErrorListener;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.autofill.AutoFill;
import com.elbeno.xbrl.om.autofill.AutoFillProcessor;
import com.elbeno.xbrl.om.errors.XBRLRuntimeException;
import com.elbeno.xbrl.om.errors.XBRLValidationExceptionInvalidElementValueException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.evaluator.EvaluatorCommon;
import com.rs.xbrl.common.evaluator.JEvalXBRLVariableResolver;
import com.rs.xbrl.common.evaluator.XPathFunctionEval;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.HasCellFocusEvents;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.RowAndCol;
import com.rs.xbrl.common.gui.TimeLimitExceededException;
import com.saxonica.ee.schema.Facet;
import com.saxonica.ee.schema.PatternFacet;
import com.saxonica.ee.schema.UserSimpleType;
import com.saxonica.ee.validate.ContentValidator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.UnfailingErrorListener;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.ComplexType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.value.StringValue;
import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses provide the editing component and the parser that turns its content into a fact. A
 * ParseException with no message means the cell was cleared; one with a message means the input is
 * invalid.
 */
public abstract class XBRLConceptCellEditor
extends
AbstractCellEditor
implements 
TableCellEditor,
Serializable,
ICreateFacts {

    private static final long serialVersionUID = 4135264500953128708L;
    private static Logger log = LogManager.getLogger(XBRLConceptCellEditor.class);
    protected HasXBRLValidation valtool = null;
    protected HasErrorsHandler errorsHandler = null;
    protected HasFrame hf = null;
    /**
     * Non-null exactly while an edit session is open; stopCellEditing and cancelCellEditing reset
     * it to null.
     */
    private XBRLGFactItem activeEditor = null;
    /**
     * Fact under edit; a newly created fact is not in any facts list until stopCellEditing adds
     * it.
     */
    private XBRLFactItem lastItem = null;
    /**
     * Value the fact held when editing began, or null if it was blank; cancel restores it and stop
     * compares against it to detect a change.
     */
    private XdmValue previousValue = null;
    /**
     * Parent list of a fact created during this session; set only by createItem and
     * createNumericItem, and emptied once stopCellEditing has added the fact.
     */
    private XBRLFactsList container = null;
    /**
     * Sibling index recorded when stopCellEditing removes a fact, so a later add can reinsert at
     * the same place; -1 means append.
     */
    private int position = -1;
    /**
     * Row and column that received focus-gain, kept so the matching focus-lost event names the
     * same cell.
     */
    private RowAndCol editingRC = null;
    protected Border highlightBorder = NoBorder.wb;
    protected InstanceDocumentPane pp = null;
    /**
     * Set when getFactValue rejects the input with a message; stop then ends the session as a
     * cancel, and cancel blanks the fact.
     */
    private boolean bEditIsError = false;
    /**
     * Set when getFactValue throws a ParseException without a message, which stopCellEditing
     * treats as a request to remove the fact.
     */
    private boolean bShallRemoveItem = false;
    /**
     * True only while super.stopCellEditing runs, so a parse failure seen by table listeners at
     * that moment blanks the fact instead of leaving it half-edited.
     */
    private boolean bCellEditorValueShallSetBlank = false;
    /**
     * Makes only the first CommitEvent of a session refresh the error display; reset when a new
     * edit starts.
     */
    private boolean bCommited = false;
    /**
     * Holds the result of validateXBRL; when true, validation runs later and showing errors is
     * left to it.
     */
    private boolean bDelayedValiationLaunched = false;
    /**
     * Filled at the start of stopCellEditing so that calls to getCellEditorValue from table
     * listeners return the same result without parsing again and resetting the flags.
     */
    private Object cachedCellEditorValue = null;

    /**
     * Stores the collaborators and attaches the listeners below to the component returned by
     * getEditorComponent. Nothing is attached if that method returns null.
     */
    protected XBRLConceptCellEditor(
            final JTable table,
            HasFrame hf,
            final HasXBRLValidation valtool,
            final HasErrorsHandler errorsHandler,
            final InstanceDocumentPane pp){
        this.hf = hf;
        this.valtool = valtool;
        this.errorsHandler = errorsHandler;
        this.pp = pp;

        // A context change on the fact can affect the whole instance, so it is revalidated and the
        // pane is refreshed.
        PropertyChangeListener pl = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if ("XBRLContext".equals(evt.getPropertyName())) {
                    XBRLConceptCellEditor.this.getValTool().validateXBRL();
                    if(pp != null){
                        pp.update();
                    }
                }
            }
        };

        // An action from the editor commits the edit, or cancels it when the commit is refused,
        // then sends a synthetic Enter key press to the table so the table handles Enter as it
        // would for a real key press.
        ActionListener al = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isEditorActive()) {
                    if(! stopCellEditing()){
                        cancelCellEditing();
                    }
                }
                table.dispatchEvent(new KeyEvent(
                        table,
                        KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(),
                        0,
                        KeyEvent.VK_ENTER,
                        '\n'));
            }
        };

        // Every event is forwarded to the pane with new value true, marking the instance as
        // modified. Only the first CommitEvent in a session, and only when it carries both an old
        // and a new value, clears the extra error report.
        PropertyChangeListener commitEventListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if(pp != null){
                    pp.firePropertyChange(
                            evt.getPropertyName(),
                            pp.getInstanceModifiedFlag(),
                            true);
                }
                if(bCommited){
                    return;
                }
                if("CommitEvent".equals(evt.getPropertyName())){
                    bCommited = true;
                    if(errorsHandler != null &&
                            evt.getOldValue() != null && evt.getNewValue() != null){
                        errorsHandler.setExtraErrorsReport(null);
                        errorsHandler.showErrors(errorsHandler.getValidationReport());
                    }
                }
            }
        };

        // An Exception carried as the new value becomes an invalid-element-value error on the
        // current fact. It is shown as an extra report alongside the main validation report.
        PropertyChangeListener valEventListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if("Validation".equals(evt.getPropertyName())){
                    if(errorsHandler == null){
                        return;
                    }
                    Object oo = evt.getNewValue();
                    if(oo instanceof Exception){
                        Exception e = (Exception)oo;
                        XBRLValidationReport rep;
                        rep = new XBRLValidationReport(errorsHandler.
                                getValidationReport().getContainer());
                        rep.addException(new XBRLValidationExceptionInvalidElementValueException(
                                lastItem, e.getMessage()));
                        errorsHandler.setExtraErrorsReport(rep);
                        errorsHandler.showErrors(errorsHandler.getValidationReport());
                    }
                }
            }
        };

        // Clearing the editor drops any extra error report that earlier input produced.
        PropertyChangeListener xbrlGFactCalculatorOnClear = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if("Cleared".equals(evt.getPropertyName())){
                    if(errorsHandler == null){
                        return;
                    }
                    errorsHandler.setExtraErrorsReport(null);
                    errorsHandler.showErrors(errorsHandler.getValidationReport());
                }
            }
        };

        // The edit is cancelled first so that stopCellEditing cannot add the fact back, and then
        // the fact carried by the event is removed from its list.
        PropertyChangeListener onDeleteListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if("Delete".equals(evt.getPropertyName())){
                    cancelCellEditing();

                    Object newValue = evt.getNewValue();
                    if(newValue instanceof XBRLFact){
                        XBRLFact fact = (XBRLFact) newValue;
                        delFact(fact);
                    }
                }
            }
        };

        XBRLGFactItem gfi = getEditorComponent();
         if(gfi != null){
            gfi.addPropertyChangeListener("XBRLContext", pl);
            gfi.addActionListener(al);
            gfi.addPropertyChangeListener("CommitEvent", commitEventListener);

            gfi.addPropertyChangeListener("Validation", valEventListener);
            gfi.addPropertyChangeListener("Cleared", xbrlGFactCalculatorOnClear);
            gfi.addPropertyChangeListener("Delete", onDeleteListener);
        }


    }

    /**
     * Returns the fact of the open session; it becomes null after a successful stop or a cancel.
     */
    public XBRLFactItem getFactItem(){
        return lastItem;
    }

    protected void setDimensionsPaneDataProvider(DimensionsPaneDataProvider dimensionsPaneDataProvider){
    }

    protected HasXBRLValidation getValTool(){
        return valtool;
    }

    /**
     * Applies the same numeric or non-numeric choice as when an edit opens, without binding an
     * editor. For example, a numeric non-fraction concept yields an XBRLFactNumeric formatted as
     * the pane specifies, while fractions and non-numeric concepts yield an XBRLFactNonNumeric.
     * The result is null when the element is not an XBRLItem or no new context can be made. The
     * call also records the parent list in container.
     */
    public XBRLFactItem createFact(XBRLFactUse factUse){
        XMLElementDefinition el = factUse.getUse().getItem();
        XBRLFactItem xbrlFactItem = null;
        if(el instanceof XBRLItem){
            XBRLItem item = (XBRLItem) el;
            if(item.isNumeric() && ! item.isFraction()){
                XBRLNumber.ExactitudeMode em = factUse.getInstanceDocumentPane().getFormat(item);
                int formatValue = factUse.getInstanceDocumentPane().getFormatValue(item);
                xbrlFactItem = this.createNumericItem(
                        item,
                        factUse,
                        em,
                        formatValue);
            }else{
                xbrlFactItem = this.createItem(item, factUse);
            }
        }
        return xbrlFactItem;
    }

    /**
     * Returns the component that should be added to the client's
     * <code>Component</code> hierarchy.  If an editor is already active,
     * that editor is returned unchanged.
     *
     * @param   table        the <code>JTable</code> that is asking the
     *                      editor to edit
     * @param   value        the value of the cell to be edited; only
     *                      <code>XBRLFactUse</code> values are edited
     * @param   isSelected   true if the editor content is to be selected
     * @param   row          the row of the cell being edited
     * @param   column       the column of the cell being edited
     * @return  the component for editing
     */
    public Component getTableCellEditorComponent(
            final JTable table, 
            Object value, 
            final boolean isSelected,
            final int row,
            final int column) {

        // While a session is open, the existing component is returned without rebinding, even when
        // the call is for another cell.
        if(activeEditor != null){
            return activeEditor;
        }

        DTSContainer theDts = null;
        try {

            // Per-session state is reset before binding, so flags from the previous edit cannot
            // affect this one.
            bEditIsError = false;
            position = -1;
            container = null;
            bCommited = false;
            this.bDelayedValiationLaunched = false;

            if (value instanceof XBRLFactUse) {

                XBRLFactUse factUse = (XBRLFactUse) value;


                // Empty fact uses are not edited: activeEditor stays null and null is returned.
                if (!factUse.isEmpty()) {
                    lastItem = (XBRLFactItem) factUse.getFact();
                    // The cell has no fact yet, so one is created and attached to the use. It is
                    // placed in a facts list only when stopCellEditing succeeds.
                    if(lastItem == null)
                    {
                        pp = factUse.getInstanceDocumentPane();
                        XBRLItem item = (XBRLItem) factUse.getUse().getItem();

                        if(item != null){

                            theDts = item.getContainer();
                            if(item.isNumeric() && ! item.isFraction()){
                                XBRLNumber.ExactitudeMode em = factUse.getInstanceDocumentPane().getFormat(item);
                                int formatValue = factUse.getInstanceDocumentPane().getFormatValue(item);
                                lastItem = this.createNumericItem(
                                        item,
                                        factUse,
                                        em,
                                        formatValue);
                            }
                            else
                            {
                                lastItem = this.createItem(item, factUse);
                            }
                            factUse.setFact(lastItem);
                        }

                        // No context could be created for the new fact, so there is nothing to
                        // edit.
                        if (lastItem == null) {
                            return null;
                        }
                    }

                    // Numeric facts also get a units provider. The cast requires the component to
                    // be an XBRLGFactCalculator in this case. The last argument passes the inverse
                    // of the use's lock-visible flag.
                    if (lastItem instanceof XBRLFactNumeric){
                        activeEditor = getEditorComponent();
                        XBRLGFactCalculator gmci = (XBRLGFactCalculator) activeEditor;
                        gmci.setUnitsProvider(factUse.getInstanceExplorer());
                        activeEditor.setFact((XBRLFactNumeric) lastItem,
                                (FactUseItem) factUse.getUse(),
                                factUse.getDimensionsPane(),
                                factUse.getHasBoySupport(),
                                hf,
                                factUse.getColorProvider(),
                                factUse.getContextProvider(),
                                ! factUse.isLockVisible());
                    }else if (lastItem instanceof XBRLFactNonNumeric){
                        activeEditor = getEditorComponent();
                        activeEditor.setFact((XBRLFactNonNumeric) lastItem,
                                (FactUseItem) factUse.getUse(),
                                factUse.getDimensionsPane(),
                                factUse.getHasBoySupport(),
                                hf,
                                factUse.getColorProvider(),
                                factUse.getContextProvider(),
                                ! factUse.isLockVisible());
                    }

                    // Panels that track cell focus are told about the edit; the cell is remembered
                    // so the matching focus-lost event names the same cell.
                    if(pp != null && pp.getViewModePanel() instanceof HasCellFocusEvents){
                        editingRC = new RowAndCol(row, column);
                        ((HasCellFocusEvents) pp.getViewModePanel()).fireFocusGain(row, column, lastItem);
                    }

                    // Records the starting value. If reading it throws, the message is reported as
                    // an invalid-value error and the fact is treated as having been blank.
                    try{
                        previousValue = lastItem.isBlank() ? null : lastItem.getValue();
                    }catch(RuntimeException rx){
                        XBRLValidationReport rep = new XBRLValidationReport(
                                errorsHandler.getValidationReport().
                                getContainer());
                        rep.addException(new XBRLValidationExceptionInvalidElementValueException(
                                lastItem, rx.getMessage()));
                        errorsHandler.setExtraErrorsReport(rep);
                        errorsHandler.showErrors(errorsHandler.getValidationReport());
                        previousValue = null;
                    }
                }
            }
            // The editor content is selected when the table asks for a selected cell.
            if (isSelected && activeEditor != null) {
                activeEditor.selectAll();
            }
            // The highlight border is reapplied each time the editor is handed out, and only if it
            // is not already set.
            if(activeEditor != null && activeEditor.getBorder() != highlightBorder){
                activeEditor.setBorder(highlightBorder);
            }
            return activeEditor;
        }catch (TimeLimitExceededException e) {
            // On a time-limit timeout the edit is retried once by calling editCellAt again.
            // Clearing the flag keeps only one retry pending, and the retry sets it again before
            // it runs. If the timeout came before the concept's DTS was known, the edit is
            // dropped.
            if(bAddRefireLater){
                if(theDts == null){
                    return null;
                }
                bAddRefireLater = false;
                final Runnable code = new Runnable() {

                    public void run() {
                        bAddRefireLater = true;
                        table.editCellAt(row, column);
                    }
                };
                // A DTS that has finished loading, successfully or with errors, can be retried on
                // the next event cycle. Otherwise the retry waits for a STATUS_CHANGED event that
                // reports either state, and the listener then removes itself.
                DTSContainer.Status status = theDts.getStatus();
                if(status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR){
                    SwingUtilities.invokeLater(code);
                }
                else
                {
                    // retry the edit once the DTS has finished loading
                    final DTSContainer theDts1 = theDts;
                    theDts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

                        public void propertyChange(PropertyChangeEvent evt) {
                            DTSContainer.Status status1 = theDts1.getStatus();
                            if(status1 == DTSContainer.Status.LOADED || status1 == DTSContainer.Status.ERROR){
                                theDts1.removePropertyChangeListener("STATUS_CHANGED", this);
                                SwingUtilities.invokeLater(code);
                            }
                        }
                    });
                }
            }
        }
        return null;
    }

    /**
     * Guards against scheduling more than one retry after timeouts.
     */
    private boolean bAddRefireLater = true;

    /**
     * Returns true only for a complex type with simple content whose content type is a
     * non-primitive, user-defined atomic type with exactly one local facet, and that facet is a
     * pattern. Facets [pattern] give true; [pattern, maxLength] give count 2 and false; [length]
     * leaves pf null and gives false.
     */
    public static boolean isNonNumericWithPattern(XBRLXSDTypeDefinition x){
        SchemaType xst = x.getXSDType();
        if(xst.isComplexType()){
            ComplexType ct = (ComplexType) xst;
            if(ct.isSimpleContent()){
                SimpleType st = ct.getSimpleContentType();
                if(st.isAtomicType()){
                    AtomicType at = (AtomicType) st;
                    if(at.isSimpleType() && !at.isPrimitiveType()){
                        if(st instanceof UserSimpleType) {
                            UserSimpleType ust = (UserSimpleType) st;
                            List<Facet> facets = ust.getLocalFacetList();
                            PatternFacet pf = null;
                            int count = 0;
                            // count ends equal to the number of facets, and pf keeps the last
                            // pattern facet seen.
                            for(int i = 0; i < facets.size(); i++){
                                count++;
                                Facet f = facets.get(i);
                                if(f instanceof PatternFacet){
                                    pf = (PatternFacet) f;
                                }
                            }
                            if(count == 1 && pf != null){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isEditorActive()
    {
        return activeEditor != null;
    }

    /**
     * Records the use's parent list in container so stopCellEditing can add the new fact there,
     * then builds a non-numeric fact on a fresh context and tries autofill.
     */
    private XBRLFactItem createItem(
            XBRLItem item,
            XBRLFactUse factUse){
        this.container = factUse.getParent();
        XBRLContext context = factUse.getNewContext();
        if(context == null){
            return null;
        }
        XBRLFactNonNumeric factItem = new XBRLFactNonNumeric(
                this.container,
                context,
                item,
                false);
        checkAutoFill(factItem);
        return factItem;
    }

    /**
     * Like createItem, but the numeric fact also takes the use's unit, the pane's format value and
     * its exactitude mode.
     */
    private XBRLFactItem createNumericItem(
            XBRLItem item,
            XBRLFactUse factUse,
            XBRLNumber.ExactitudeMode em,
            int formatValue){
        this.container = factUse.getParent();
        XBRLContext context = factUse.getNewContext();
        if(context == null){
            return null;
        }
        XBRLUnit unit = factUse.getUnit();
        XBRLFactItem factItem = new XBRLFactNumeric(
                this.container,
                context,
                item,
                unit,
                null,
                formatValue,
                em,
                null,
                false);
        // The fact starts blank, so if autofill assigns nothing and the user enters nothing,
        // stopCellEditing removes it instead of adding an empty fact.
        factItem.setBlank(true);
        checkAutoFill(factItem);
        return factItem;
    }

    /**
     * Looks up an autofill expression for the fact's concept and evaluates it with JEval, with
     * XPath functions bound to the instance root node. The unquoted result is checked by the
     * concept's content validator through a temporary error listener and assigned only if no
     * errors or fatal errors were collected. Evaluation errors are logged. Validation failures and
     * runtime exceptions leave the fact unchanged.
     */
    private void checkAutoFill(XBRLFactItem fi){
        if(fi == null){
            return;
        }
        XBRLItem item = fi.getElementDefinition();
        if(item == null){
            return;
        }
        AutoFillProcessor afp = AutoFillProcessor.create(item.getContainer());
        AutoFill af = afp.getAutoFill(item);
        if(af == null){
            return;
        }
        String expr = af.getExpression();

        XBRLInstance instance = fi.getInstance();
        //evaluate expr in the context of fi
        Evaluator e = new Evaluator();
        e.setVariableResolver(new JEvalXBRLVariableResolver());
        XPathFunctionEval fce = new XPathFunctionEval(instance.getInstanceRootNode());
        e.putFunction(fce);

        String v = null;
        try {
            v = e.evaluate(expr);

            v = EvaluatorCommon.unquote(v);

            try{
                ContentValidator cv = item.getContentValidator();
                // Without a validator the value cannot be checked, so it is not assigned.
                if(cv == null){
                    return;
                }
                Configuration c = cv.getConfiguration();
                // Keeps the configuration's current listener so it can be restored in the finally
                // block below.
                UnfailingErrorListener ucl = c.getErrorListener();

                XBRLSchemaErrorListener uc = new XBRLSchemaErrorListener();
                uc.setIgnoreFatalErrors(true);
                c.setErrorListener(uc);
                // The collecting listener is set on both the configuration and the validator's
                // pipeline so reports from either reach it.
                cv.getPipelineConfiguration().setErrorListener(uc);
                try {
                    cv.characters(v, 0, 0);
                    cv.endElement();

                    //assign the value only if the listener collected no errors
                    if(!uc.getErrors().isEmpty())
                    {
                        return;
                    }
                    if(!uc.getFatalErrors().isEmpty())
                    {
                        return;
                    }
                    XdmValue xv = new net.sf.saxon.s9api.XdmAtomicValue(v);
                    fi.setValue(xv);
                } catch (XPathException e1) {
                    return;
                }finally
                {
                    c.setErrorListener(ucl);
                }
            }catch(RuntimeException rx)
            {

            }

        } catch (EvaluationException e1) {
            log.error(e1);
        }

    }

    /**
     * Tells the editor to stop editing and accept any partially edited
     * value as the value of the editor.  The editor returns false if
     * editing was not stopped; this is useful for editors that validate
     * and can not accept invalid entries.
     */
    public boolean stopCellEditing() {
        try {
            if (activeEditor == null) {
                return true;
            }
            // Reads the value once; table listeners notified during super.stopCellEditing get this
            // cached result.
            cachedCellEditorValue = getCellEditorValue();

            try{
                // Captures whether the input was valid before the list updates below run.
                boolean bDoTheRest = !bEditIsError;
                // A dead, blank, invalid or cleared fact is taken out of its list, and its index
                // is kept. For example, when the user empties an existing fact's cell,
                // getFactValue throws without a message, bShallRemoveItem is set, and the fact is
                // removed while its position is recorded.
                if (lastItem != null && (lastItem.isDead() || 
                        lastItem.isBlank() ||
                        bEditIsError || 
                        bShallRemoveItem)) {
                    XBRLFactsList parent = (XBRLFactsList) lastItem.getParentXBRLFactsList();
                    if (parent != null) {
                        position = lastItem.getSiblingPosition();
                        if (position >= 0) {
                            parent.remove(lastItem);
                        }
                    }
                } else if(lastItem != null && !bEditIsError && container != null) {
                    if (position >= 0) {
                        container.add(position, lastItem);
                    } else {
                        container.add(lastItem);
                    }
                    container = null;
                }

                if(bDoTheRest){
                    // activeEditor is cleared before super.stopCellEditing, so listeners that
                    // re-enter this editor see no open session.
                    XBRLGFactItem fToClear = activeEditor;
                    try {
                        activeEditor = null;
                        bCellEditorValueShallSetBlank = true;
                        try {
                            if(pp != null && editingRC != null && pp.getViewModePanel() instanceof HasCellFocusEvents){
                                ((HasCellFocusEvents) pp.getViewModePanel()).fireFocusLost(editingRC.getRow(), editingRC.getCol());
                            }
                            // Fires editingStopped; table listeners read the cached value from
                            // getCellEditorValue.
                            super.stopCellEditing();

                        } finally {

                            bCellEditorValueShallSetBlank = false;
                            // The atomic comparator comes from the fact's DTS, or from the pane's
                            // data provider when the fact gives none.
                            DTSContainer dtsContainer = null;
                            if (lastItem != null) {
                                dtsContainer = lastItem.getContainer();
                            }
                            if (dtsContainer == null && pp != null) {
                                InstancePaneDataProvider ipdp = pp.getInstancePaneDataProvider();
                                if (ipdp != null) {
                                    dtsContainer = ipdp.getDTS();
                                }
                            }
                            
                            if (valtool != null) {
                                XdmValue newValue = lastItem == null ? null : lastItem.getValue();
                                // Blank-to-blank counts as no change; for example, a previous null
                                // and a new empty string give true, so no recalculation is done.
                                boolean bAllIsNew =  spaceAndNull(previousValue, newValue);
                                // Calculation and validation run only when the value differs. A
                                // true result from validateXBRL means validation is deferred, so
                                // errors are not shown yet.
                                if (!bAllIsNew &&
                                        !XMLFragment.equalXdmValues(
                                                previousValue, 
                                                newValue, 
                                                dtsContainer.getAtomicComparator())) {
                                    if (errorsHandler != null) {
                                        errorsHandler.setExtraErrorsReport(null);
                                    }
                                    if(valtool instanceof HasXBRLCalculation){
                                        ((HasXBRLCalculation)valtool).calculateXBRL();
                                    }
                                    if(valtool instanceof HasXBRLValidation){
                                        bDelayedValiationLaunched = valtool.validateXBRL();
                                    }
                                    if (! bDelayedValiationLaunched) {
                                        errorsHandler.showErrors(errorsHandler.getValidationReport());
                                    }
                                }
                                previousValue = null;
                            }
                        }
                        // Clears the fact after a successful stop so a later cancel does not act
                        // on it.
                        lastItem = null;
                    } finally {

                        // The editor component is cleared even if the steps above throw.
                        if(fToClear != null){
                            fToClear.clear();
                        }
                    }
                } else {
                    activeEditor.clear();
                    activeEditor = null;
                    try {
                        super.cancelCellEditing();
                    } catch (Exception x) {
                    }
                    if (errorsHandler != null) {
                        errorsHandler.setExtraErrorsReport(null);
                        errorsHandler.showErrors(errorsHandler.
                                getValidationReport());
                    }
                    bDoTheRest = true;
                    if(pp != null && editingRC != null && pp.getViewModePanel() instanceof HasCellFocusEvents){
                        ((HasCellFocusEvents) pp.getViewModePanel()).fireFocusLost(editingRC.getRow(), editingRC.getCol());
                    }
                }
                return bDoTheRest;
            }finally{
                cachedCellEditorValue = null;
            }
        } catch (TimeLimitExceededException e) {
            // On a timeout the edit is refused; the action listener then cancels it.
            return false;
        }
    }

    /**
     * True only when both values are null or empty strings; ("", null) gives true, and (null, "0")
     * gives false.
     */
    private boolean spaceAndNull(XdmValue previousValue, XdmValue newValue){
        if(previousValue == null || isEmptyStringValue(previousValue)){
            return (newValue == null) || isEmptyStringValue(newValue);
        }
        return false;
    }

    /**
     * Only a StringValue can count as empty; any other atomic value returns false.
     */
    private boolean isEmptyStringValue(XdmValue previousValue){
        Sequence seq = previousValue.getUnderlyingValue();
        if(seq instanceof StringValue){
            StringValue sv = (StringValue) seq;
            return sv.isZeroLength();
        }
        return false;
    }

    /**
     * Tells the editor to cancel editing and not accept any partially
     * edited value.
     */
    public void cancelCellEditing() {
        // After invalid input the fact is blanked rather than restored, and the extra error report
        // is cleared.
        if(bEditIsError){
            if(lastItem != null){
                lastItem.setBlank(true);

            }
            errorsHandler.setExtraErrorsReport(null);
            errorsHandler.showErrors(errorsHandler.getValidationReport());

        }else{
            // Restores the starting value, or blanks the fact if it started blank or the restore
            // throws XBRLRuntimeException.
            if(lastItem != null){
                if(previousValue != null){
                    try{
                        lastItem.setValue(previousValue);
                    }catch(XBRLRuntimeException xr)
                    {
                        lastItem.setBlank(true);
                    }
                }else{
                    lastItem.setBlank(true);
                }
            }
        }
        previousValue = null;
        // Drops the fact from its list if it is now blank or deleted, so a new fact that was never
        // filled does not remain; lastItem is cleared either way.
        cancelWithInterrupts();

        // With no open session, for example after a successful stop, no editingCanceled event is
        // fired.
        if (activeEditor == null) {
            return;
        }
        activeEditor = null;
        editingRC = null;
        container = null;
        super.cancelCellEditing();
    }

    private void cancelWithInterrupts(){
        if(lastItem != null){
            cancelWithInterrupts(lastItem);
            lastItem = null;
        }
    }

    /**
     * Removes a blank or deleted fact from its parent list. If the removal times out, it is
     * retried on a later event cycle, and again after each further timeout.
     */
    private void cancelWithInterrupts(final XBRLFactItem item){
        if(item == null){
            return;
        }
        if(item.isBlank() || item.isDeleted()){
            try{
                XBRLFactsList parent = (XBRLFactsList) item.getParentXBRLFactsList();
                if (parent != null) {
                    parent.remove(item);
                }
            }catch(TimeLimitExceededException tlee){
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        cancelWithInterrupts(item);
                    }
                });
            }
        }
    }

    /**
     * Requests focus on the editing component, if it is present
     *
     * @return true if the focus request was granted; if the editor is
     * not active, return false
     */
    public boolean requestFocus() {
        if (activeEditor != null) {
            return activeEditor.requestFocusInWindow();
        }
        return false;
    }

    /**
     * Returns the value contained in the editor
     *
     * @return the value contained in the editor
     */
    public Object getCellEditorValue() 
    {
        // While stopCellEditing is running, the value it already read is returned, so the flags
        // are not reset.
        if(cachedCellEditorValue != null){
            return cachedCellEditorValue;
        }

        Object toRet = null;
        XBRLFactItem rx;

        // Each parse starts with the error, remove and deferred-validation flags cleared.
        bEditIsError = false;
        bShallRemoveItem = false;
        bDelayedValiationLaunched = false;

        try {
            
            rx = getFactValue();
            toRet = rx;
            
        } catch (ParseException e) {
            // A ParseException without a message means the cell was cleared. One with a message is
            // reported as an invalid-value error on the current fact and marks the edit as failed,
            // but only if there is a current fact.
            rx = null;
            if (e.getMessage() == null) {
                bShallRemoveItem = true;
            } else {
                if (lastItem != null) {
                    XBRLValidationReport rep = new XBRLValidationReport(errorsHandler.
                            getValidationReport().getContainer());
                    rep.addException(new XBRLValidationExceptionInvalidElementValueException(
                            lastItem, e.getMessage()));
                    errorsHandler.setExtraErrorsReport(rep);
                    errorsHandler.showErrors(errorsHandler.getValidationReport());
                    bEditIsError = true;
                }
            }
            
            // During super.stopCellEditing, a failed parse blanks the fact and returns it instead
            // of null.
            if (bCellEditorValueShallSetBlank) {
                if (lastItem != null) {
                    lastItem.setBlank(true);
                    return lastItem;
                }
            }
            
        }
        // After a successful parse in a session that has committed, the extra error report is
        // cleared unless validation was deferred.
        if (!bEditIsError) {
            if (bCommited) {
                if(! bDelayedValiationLaunched){
                    errorsHandler.setExtraErrorsReport(null);
                    errorsHandler.showErrors(errorsHandler.
                            getValidationReport());
                }
            }
        }
        return toRet;
    }
    
    /**
     * Adds the fact to its own parent list; does nothing if it has none.
     */
    public void addFact(XBRLFactItem factItem) {
        XBRLFactsList list = (XBRLFactsList) factItem.getParentXBRLFactsList();
        if(list != null){
            list.add(factItem);
        }
    }
    
    /**
     * Removes the fact only when it has a non-negative sibling position in its parent list.
     */
    public void delFact(XBRLFact fact){
        XBRLFactsList list = (XBRLFactsList) fact.getParentXBRLFactsList();
        if(list != null){
            if (fact.getSiblingPosition()>=0)
            {
            	list.remove(fact);
            }
        }
    }

    /**
     * Parses the editor content into the current fact. A ParseException without a message means
     * the cell was cleared; one with a message means the input is invalid.
     */
    protected abstract XBRLFactItem getFactValue() throws ParseException;

    /**
     * Called during construction and whenever an edit opens; the listeners are attached only to
     * the component returned during construction.
     */
    protected abstract XBRLGFactItem getEditorComponent();
}
