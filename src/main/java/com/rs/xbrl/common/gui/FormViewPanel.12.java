/*
 * Nested helpers of a Swing panel that shows XBRL tables as forms. DataGrabber fills a table
 * model's cells in the background by calling getValueAt on pool threads, and a watcher thread
 * shuts the pools down once every submitted job is done. Table builds the X, Y and Z header lists
 * from one of three sources: breakdown definitions, a computed layout, or linkbase arcs.
 * OpenTableInstanceExplorer reads the open titles of a Table and groups the instance's facts into
 * rows by their key dimension values. The combo box model, list renderer and resize adapter
 * connect these objects to the panel's widgets.
 */
package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.OpenTableRowKeyMember;
import com.elbeno.xbrl.om.XBRLAttribute;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.HasParentChildAttribute;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.OpenCellHeader;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.xdt.XDTFact;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.util.EmptyCollection;
import com.elbeno.xbrl.util.GeneralIterable;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPanelExt;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel
        implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener, HasInstanceDocumentPane,
        HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener
{
    private static final Logger log = LogManager.getLogger(FormViewPanel.class);

    /**
     * Names with no namespace, matched against arc attributes; axisType is read in
     * Table(XBRLResource, DTSBase) to choose the axis list a relationship feeds.
     */
    public static final QName axisType                 = new QName("axisType");
    public static final QName key                      = new QName("key");
    public static final QName name                     = new QName("name");
    /**
     * These carry the rendering namespace and the xr prefix; position is read from each table-axis
     * arc in Table(XBRLResource, DTSBase).
     */
    public static final QName position                 = new QName("http://www.xbrl4.org/2011/rendering", "position", "xr");
    public static final QName title                    = new QName("http://www.xbrl4.org/2011/rendering", "title", "xr");

    /**
     * Swing table model that also implements the focus, cell-lock and RS-table model interfaces;
     * its nested DataGrabber calls its getValueAt on pool threads.
     */
    static class FormTableDataModel extends DefaultTableModel
            implements TableFocusPolicy.FocusableTableModel, LockableCellTable.ILockableCellModel, IRSTableTableModel
    {
        /**
         * Two fixed pools share one future list. Pool A runs the per-cell getValueAt tasks from
         * grab, and pool B runs the jobs handed to postJob. Every method locks this instance.
         * After all futures finish, the watcher calls terminate(), and the next grab or postJob
         * rebuilds both pools.
         */
        private static class DataGrabber
        {
            /**
             * Both pools are created together in initialize() and set to null together in
             * terminate(); a null pool is how isTerminated() recognises the stopped state.
             */
            private ExecutorService executorA = null;
            private ExecutorService executorB = null;

            /**
             * Holds futures from both pools. It is only touched while the monitor is held, and
             * terminate() empties it.
             */
            private final List<Future<?>> futures = new LinkedList<Future<?>>();
            private ThreadGroup     tg      = null;

            /**
             * Sets the size of pool B; pool A gets one thread fewer, but never fewer than one.
             * Example: 4 processors give B 4 threads and A 3; 1 processor gives 1 thread to each.
             */
            int     nThreads;
            /**
             * Ensures at most one watcher thread per generation of pools; terminate() sets it back
             * to false.
             */
            boolean hookInstalled = false;

            DataGrabber()
            {
                int nProcessors = Runtime.getRuntime().availableProcessors();
                nThreads = Math.min(nProcessors > 1 ? nProcessors : 1, Integer.MAX_VALUE);
            }

            /**
             * Only called when isTerminated() is true, from grab or postJob, which already hold
             * the monitor. Each call makes a new thread group, and every pool thread joins that
             * group so terminate() can interrupt them all with one call.
             */
            private void initialize()
            {
                synchronized (this) {
                    tg = new ThreadGroup("RS-XBRL-Table-Thread-Group");
                    // The group's ceiling is set to MAX_PRIORITY, so the MAX_PRIORITY requested by
                    // each thread below is not lowered.
                    tg.setMaxPriority(Thread.MAX_PRIORITY);
                    // a fixed thread pool needs at least one thread
                    executorA = Executors.newFixedThreadPool(Math.max(1, nThreads - 1), new ThreadFactory()
                    {
                        // Counts threads per pool from 1, giving names such as
                        // RS-Table-value-A-accelerator-1, -2 and so on.
                        private int thCount = 1;
    
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread th = new Thread(tg, r, "RS-Table-value-A-accelerator-" + thCount);
                            thCount++;
                            // Daemon threads, so pool threads that stay alive do not keep the JVM
                            // from exiting.
                            th.setDaemon(true);
                            th.setPriority(Thread.MAX_PRIORITY);
                            return th;
                        }
                    });
    
                    executorB = Executors.newFixedThreadPool(nThreads, new ThreadFactory()
                    {
                        private int thCount = 1;
    
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread th = new Thread(tg, r, "RS-Table-value-B-accelerator-" + thCount);
                            thCount++;
                            th.setDaemon(true);
                            th.setPriority(Thread.MAX_PRIORITY);
                            return th;
                        }
                    });
                }
            }

            /**
             * Run on a daemon thread started by installHook(). It polls until every future is
             * done, or until terminate() has already run, and then calls terminate(), which clears
             * all state so the next grab or postJob builds new pools.
             */
            private Runnable checkEnd = () -> {
                // Uses the same monitor as grab and postJob. wait(100) releases it, so new work
                // can be submitted while the watcher polls, and futures added meanwhile are
                // checked on the next pass.
                synchronized (DataGrabber.this) {
                    boolean terminated = isTerminated();
                    while (!terminated) {
                        // Starts as finished, then ANDs in each future's isDone and stops at the
                        // first one still running.
                        terminated = true; 
                        for (Iterator<Future<?>> it = futures.iterator(); it.hasNext(); ) {
                            Future<?> future = it.next();
                            terminated &= future.isDone();
                            if (!terminated) {
                                break;
                            }
                        }
                        try {
                            // This timed wait also runs after a pass that found every future done,
                            // so shutdown comes up to 100 ms after the last job ends.
                            DataGrabber.this.wait(100);
                        }
                        catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    // Runs while the monitor is still held, so no job can be submitted between the
                    // final check and the shutdown.
                    terminate();
                }
            };

            /**
             * shutdownNow drops queued tasks and interrupts running ones. The group is
             * interrupted, each pool gets up to 500 ms to finish, and the group is destroyed only
             * when nothing went wrong. Calling it again when everything is null only clears the
             * state.
             */
            public void terminate()
            {
                synchronized (this) {
                    if (executorA != null) {
                        executorA.shutdownNow();
                    }

                    if (executorB != null) {
                        executorB.shutdownNow();
                    }

                    boolean allOK = true;
                    if (tg != null) {
                        allOK = !tg.isDestroyed();
                        if (allOK) {
                            // Interrupts every thread in the group, which covers the threads of
                            // both pools.
                            tg.interrupt();
                        }
                        if (executorA != null) {
                            try {
                                executorA.awaitTermination(500, TimeUnit.MILLISECONDS);
                            }
                            catch (InterruptedException e) {
                                allOK = false;
                            }
                        }
                        if (executorB != null) {
                            try {
                                executorB.awaitTermination(500, TimeUnit.MILLISECONDS);
                            }
                            catch (InterruptedException e) {
                                allOK = false;
                            }
                        }
                        if (allOK) {
                            try {
                                // destroy() throws IllegalThreadStateException while the group
                                // still has live threads; that case is caught and the group is
                                // simply dropped.
                                tg.destroy();
                            }
                            catch (IllegalThreadStateException e) {
                                // some threads are still running => no destroy
                            }
                        }
                    }

                    // After these resets isTerminated() is true and no watcher is marked, so the
                    // next grab or postJob starts fresh pools and a new watcher.
                    executorA = null;
                    executorB = null;
                    tg = null;
                    hookInstalled = false;
                    futures.clear();
                }
            }

            /**
             * Reads both fields under the monitor; the pools are always created and cleared as a
             * pair, so one null field means both are null.
             */
            private boolean isTerminated()
            {
                synchronized (this) {
                    return executorA == null || executorB == null;
                }
            }

            /**
             * Submits one task per cell to pool A, rows times columns in total; a 10 by 5 model
             * gives 50 futures. Only the side effect of getValueAt matters, because each task
             * returns null. A model with no rows or columns adds no futures.
             */
            public void grab(final FormTableDataModel form)
            {
                synchronized (this) {
                    if (isTerminated()) {
                        initialize();
                    }
                    int lr = form.getRowCount();
                    int lc = form.getColumnCount();
                    for (int row = 0; row < lr; row++) {
                        // Final copies of the loop counters so the anonymous Callable can capture
                        // them.
                        final int theRow = row;
    
                        for (int c = 0; c < lc; c++) {
                            // protect loop values
                            final int theCol = c;
                            futures.add(executorA.submit(new Callable<Void>()
                            {
                                @Override
                                public Void call() throws Exception
                                {
                                    form.getValueAt(theRow, theCol);
                                    return null;
                                }
                            }));
                        }
                    }

                    // Called after the tasks are queued, so the watcher starts with a non-empty
                    // future list.
                    installHook();
                }
            }

            private void installHook()
            {
                synchronized (this) {
                    // With no futures, no watcher starts, so pools built by this call stay up
                    // until later work arrives or terminate() is called.
                    if (!hookInstalled && !futures.isEmpty()) {
                        hookInstalled = true;
                        Thread watcher = new Thread(checkEnd, "RS-Table-value-end-watcher");
                        watcher.setDaemon(true);
                        watcher.start();
                    }
                }
            }

            /**
             * Runs the job on pool B. The Future is kept only for the watcher and is not returned,
             * so the caller cannot read the job's result or exception.
             */
            public <T> void postJob(Callable<T> job)
            {
                synchronized (this) {
                    if (isTerminated()) {
                        initialize();
                    }
                    futures.add(executorB.submit(job));
                    installHook();
                }
            }
        }
    }

    /**
     * Before the items are removed, the layout of each XBRLTableLayout item's structural table is
     * reset. If reflection fails, the exception is swallowed and the items are still removed.
     */
    public class FormsComboBoxModel extends DefaultComboBoxModel<Object>
    {
        private static final long serialVersionUID = 876543456L;

        @Override
        public void removeAllElements()
        {
            try {
                // Reads the private "objects" field of the JDK's DefaultComboBoxModel to reach the
                // items without removing them one by one.
                Field objects = DefaultComboBoxModel.class.getDeclaredField("objects");
                objects.setAccessible(true);
                List<?> l = (List<?>) objects.get(this);
                for (Object object : l) {
                    if (object instanceof XBRLTableLayout) {
                        XBRLTableLayout tbl = (XBRLTableLayout) object;
                        tbl.getStructuralTable().resetLayout();
                    }
                }
            }
            catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            }
            // Runs whether or not the reflective reset succeeded.
            super.removeAllElements();
        }
    }

    /**
     * Replaces each table choice with a readable label before default rendering. A relationship
     * shows the label of its from resource, an XBRLTable shows its own label, and a layout shows
     * the first label of its table definition. Any other value is passed through unchanged.
     */
    public class FormsCellRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 74356256567543L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value instanceof XBRLRelationship) {
                XBRLResource from = (XBRLResource) ((XBRLRelationship) value).getFrom();
                value = getInstancePaneDataProvider().getLabelsProvider().getLabel(from);
            }
            else if (value instanceof XBRLTable) {
                value = getInstancePaneDataProvider().getLabelsProvider().getLabel((XBRLResource) value);
            }
            else if (value instanceof XBRLTableLayout) {
                value = LabelsProviderBasic.getLabels(((XBRLTableLayout) value).getStructuralTable().getTableDefinition()).iterator().next();
            }

            // The default renderer shows the replacement value as text.
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

    }

    /**
     * Each resize of the component it is attached to triggers a new size calculation for the large
     * panel from the stored panel and viewport.
     */
    private class ClsSizeComponentAdapter extends ComponentAdapter
    {
        private JPanel     panel;
        private JViewport          container;
        private JPanelExt largePanel;
        private FormViewPanel dpv;

        ClsSizeComponentAdapter(JPanel panel, JViewport container, JPanelExt largePanel, FormViewPanel dpv)
        {
            this.panel = panel;
            this.container = container;
            this.largePanel = largePanel;
            this.dpv = dpv;
        }

        @Override
        public void componentResized(ComponentEvent e)
        {
            dpv.computeLargePanelNewSize(largePanel, panel, container);
        }
    }

    /**
     * Helps fill open tables, whose rows come from instance facts rather than fixed headers.
     * setTable must run first, because it collects the key dimensions from the table's open titles
     * and groups the item facts into rows by their values for those dimensions.
     */
    static class OpenTableInstanceExplorer
    {
        private FormViewPanel form;
        /**
         * Key dimensions in discovery order: the X axis, then Y, then Z, each walked depth first
         * through the subtitles.
         */
        private List<DimensionAndValueListWithKey> keys = new LinkedList<DimensionAndValueListWithKey>();
        /**
         * Maps each row to its facts. Facts go to the same row when OpenTableRowKeyMember treats
         * their dimension maps as equal. Rows added with addRow start with an empty list.
         */
        private Map<OpenTableRowKeyMember, List<XBRLFactItem>> values = new HashMap<OpenTableRowKeyMember, List<XBRLFactItem>>();
        private List<LineTitle> openColumns = new LinkedList<LineTitle>();
        /**
         * Rows added by addRow that have no fact yet. setTable does not clear this list, so these
         * rows come back as empty rows after a rebuild.
         */
        private List<OpenTableRowKeyMember> privilegeRows = new LinkedList<>();

        OpenTableInstanceExplorer(FormViewPanel form)
        {
            this.form = form;
        }

        /**
         * Returns a new sorted copy of the row keys, ordered by OpenTableRowKeyMember's natural
         * ordering; changing it does not affect the map.
         */
        public List<? extends Member<?>> getRowNumbers()
        {
            LinkedList<OpenTableRowKeyMember> rowNumbers = new LinkedList<OpenTableRowKeyMember>(values.keySet());
            Collections.sort(rowNumbers);
            return rowNumbers;
        }

        public List<DimensionAndValueListWithKey> getKeys()
        {
            return keys;
        }

        /**
         * Returns null for a row that setTable did not produce and addRow did not add.
         */
        public List<XBRLFactItem> getRowFactValues(OpenTableRowKeyMember rowNumber)
        {
            return values.get(rowNumber);
        }

        /**
         * @return the openColumns
         */
        public List<LineTitle> getOpenColumns()
        {
            return openColumns;
        }

        /**
         * The steps run in a fixed order: clear the old state, collect keys from all three axes,
         * group the facts, then add placeholder rows for privileged rows that got no fact.
         */
        public void setTable(Table table)
        {
            // reset
            keys.clear();
            values.clear();
            openColumns.clear();

            // Restarts OpenTableRowKeyMember's counter before this rebuild creates new row keys.
            OpenTableRowKeyMember.resetCounter();

            for (Member<?> member : table.getXAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Member<?> member : table.getYAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Member<?> member : table.getZAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Iterator<?> it = form.getInstancePaneDataProvider().getXBRLInstance().getInstanceRootNode().iterator(); it.hasNext();) {
                // Facts that are not XBRLFactItem are skipped.
                XBRLFact xf = (XBRLFact) it.next();
                if (xf instanceof XBRLFactItem) {
                    XBRLFactItem xfi = (XBRLFactItem) xf;

                    // Each fact's dimensional view comes from the processor registered as
                    // "XBRLDimensions" on that fact's container.
                    XDTProcessor proc = (XDTProcessor) xfi.getContainer().getProcessor("XBRLDimensions");
                    XDTFact xdtf = new XDTFact(xfi, proc, false);
                    Map<QName, Object> dimValues = new HashMap<QName, Object>();
                    boolean nullKey = false;
                    // A fact needs a value for every key dimension. The first missing one sets
                    // nullKey and drops the fact; with keys D1 and D2, a fact that only carries D1
                    // is skipped. With no keys, every item fact gets an empty map.
                    for (DimensionAndValueListWithKey key : keys) {
                        Object dimValue = xdtf.getDimensionValue(key.getDimension());
                        if (dimValue != null) {
                            switch (key.getdType()) {
                                case TYPED:
                                    // Typed dimensions store the first element of the value
                                    // fragment; explicit ones store the value as returned.
                                    dimValue = ((XMLFragment) dimValue).getNthElement(0);
                                    dimValues.put(key.getDimension(), dimValue);
                                    break;
                                case EXPLICIT:
                                    dimValues.put(key.getDimension(), dimValue);
                                    break;
                                // Other dimension types leave the map without that dimension but
                                // do not reject the fact.
                                default:
                            }
                        }
                        else {
                            nullKey = true;
                            break;
                        }
                    }

                    if (!nullKey) {
                        OpenTableRowKeyMember row = new OpenTableRowKeyMember(dimValues);
                        List<XBRLFactItem> vFact = values.get(row);
                        if (vFact == null) {
                            vFact = new LinkedList<XBRLFactItem>();
                            values.put(row, vFact);
                        }
                        vFact.add(xfi);
                        // A fact now fills this row, so it no longer needs an empty placeholder.
                        privilegeRows.remove(row);
                    }
                }
            }

            // Privileged rows still listed here matched no fact, so they enter the map with empty
            // lists.
            for (OpenTableRowKeyMember priRow : privilegeRows) {
                values.put(priRow, new LinkedList<>());
            }
        }

        /**
         * Scans the row's facts in order and returns the first value found: a QName for an
         * explicit dimension, or the first element for a typed one. Returns null when the row is
         * unknown, its list is empty, or no fact carries the dimension.
         */
        public Object getDimensionValue(OpenTableRowKeyMember row, QName dim)
        {
            List<XBRLFactItem> vFact = values.get(row);
            if (vFact == null) {
                return null;
            }

            for (XBRLFactItem xfi : vFact) {
                XDTProcessor proc = (XDTProcessor) xfi.getContainer().getProcessor("XBRLDimensions");
                XDTFact xdtf = new XDTFact(xfi, proc, false);
                Object dimValue = xdtf.getDimensionValue(dim);
                if (dimValue instanceof QName) {
                    return dimValue;
                }
                if (dimValue instanceof XMLFragment) {
                    return ((XMLFragment) dimValue).getNthElement(0);
                }
            }

            return null;
        }

        /**
         * Walks depth first. An open title that has a dimension list always adds its title to
         * openColumns, and its dimension joins keys only if it is marked as a key. Subtitles are
         * visited whether the parent is open or not.
         */
        private void processLtForKeys(LineTitle lt)
        {
            if (lt.isOpen()) {
                DimensionAndValueListWithKey vdv = lt.getvDimAndValuesWithKeys();
                if (vdv != null) {
                    if (vdv.isKey()) {
                        keys.add(vdv);
                    }
                    openColumns.add(lt);
                }
            }

            for (LineTitle lti : lt.getSubTitles()) {
                processLtForKeys(lti);
            }
        }

        /**
         * A new row gets an empty fact list and is marked privileged so setTable keeps it. A row
         * that already has a list is unmarked, so a second addRow for the same row drops it from
         * privilegeRows.
         */
        public void addRow(OpenTableRowKeyMember row)
        {
            List<XBRLFactItem> li = values.get(row);
            if (li == null) {
                values.put(row, new LinkedList<XBRLFactItem>());
                privilegeRows.add(row);
            }
            else {
                privilegeRows.remove(row);
            }
        }
    }

    /**
     * Root of the header tree, with one LineTitle list per axis. Each of the three constructors
     * fills the lists from a different source. getParent returning the object itself marks it as
     * the root.
     */
    public static class Table implements TreeMember
    {
        private XBRLTableLayout  tableLayout  = null;
        List<LineTitle> vXAxis       = new LinkedList<LineTitle>();
        List<LineTitle> vYAxis       = new LinkedList<LineTitle>();
        List<LineTitle> vZAxis       = new LinkedList<LineTitle>();
        /**
         * Only the linkbase-resource constructor fills this list, from unreportable-combination
         * arcs.
         */
        List<FormCell>  hiddenCells  = new LinkedList<FormCell>();

        /**
         * Every breakdown of every axis goes through processMembers into the list that matches the
         * breakdown's own axis; the breakdown's parent-child order sets each title's position.
         */
        public Table(XBRLTable xbrlTable)
        {
            for (Axis tableAxis : (Iterable<Axis>) (Iterable) GeneralIterable.asIterator(xbrlTable.getAxis())) {
                for (XBRLBreakdownUse xbu : (Iterable<XBRLBreakdownUse>) (Iterable) GeneralIterable.asIterator(xbrlTable.getBreakdowns(tableAxis))) {
                    switch (xbu.getAxis()) {
                        case x:
                            processMembers(vXAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        case y:
                            processMembers(vYAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        case z:
                            processMembers(vZAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        default:
                    }
                }
            }
        }

        /**
         * Only axes listed by the layout are processed in the loop. X and Y are still filled
         * afterwards when missing, so both always get at least one title, if only a blank one. Z
         * is filled only when listed. X titles are built with isTitle false, and Y and Z with
         * true.
         */
        public Table(final XBRLTableLayout tableLayout)
        {
            this.tableLayout = tableLayout;

            boolean autoX = true;
            boolean autoY = true;
            for (Axis axis : (Iterable<Axis>) (Iterable) GeneralIterable.asIterator(tableLayout.getAxis())) {
                switch (axis) {
                    case x:
                        autoX = false;
                        processTableLayoutMembers(vXAxis, tableLayout.getTableHeadersRoots(axis), false);
                        break;
                    case y:
                        autoY = false;
                        processTableLayoutMembers(vYAxis, tableLayout.getTableHeadersRoots(axis), true);
                        break;
                    case z:
                        processTableLayoutMembers(vZAxis, tableLayout.getTableHeadersRoots(axis), true);
                        break;
                    default:
                }
            }

            if (autoX) {
                processTableLayoutMembers(vXAxis, tableLayout.getTableHeadersRoots(Axis.x), false);
            }
            if (autoY) {
                processTableLayoutMembers(vYAxis, tableLayout.getTableHeadersRoots(Axis.y), true);
            }
        }

        /**
         * Builds the axes from arcs of the table-axis arcrole, ordered by FormOrderComparator, and
         * the hidden cells from unreportable-combination arcs. When an arcrole type is not found,
         * the index exception is caught and null is passed as the arcrole.
         */
        public Table(XBRLResource tableRoot, DTSBase relDts)
        {
            XBRLArcroleType tableAxisArcrole;
            try {
                tableAxisArcrole = (XBRLArcroleType) tableRoot.getContainer().getArcroleType("http://www.eurofiling.info/arcrole/2010/table-axis").get(0);
            }
            catch (IndexOutOfBoundsException e) {
                tableAxisArcrole = null;
            }
            for (XBRLRelationship axisRel : (Collection<XBRLRelationship>) (Collection) tableRoot.getFromRelationships(tableAxisArcrole, relDts, FormViewPanel.FormOrderComparator)) {
                XBRLAttribute attr = axisRel.getAttribute(FormViewPanel.position);
                String position = null;
                if (attr != null) {
                    position = attr.getStringValue();
                    // An axis arc with position "right" reaches LineTitle as null, the same as an
                    // arc with no position attribute.
                    if ("right".equals(position)) {
                        position = null;
                    }
                }
                // Only the values xAxis, yAxis and zAxis place a member; an arc with another value
                // or no axisType is ignored.
                attr = axisRel.getAttribute(axisType);
                if (attr != null) {
                    String axis = attr.getStringValue();
                    if ("xAxis".equals(axis)) {
                        processMembers(vXAxis, axisRel.getTo(), relDts, position);
                    }
                    else if ("yAxis".equals(axis)) {
                        processMembers(vYAxis, axisRel.getTo(), relDts, position);
                    }
                    else if ("zAxis".equals(axis)) {
                        processMembers(vZAxis, axisRel.getTo(), relDts, position);
                    }
                }
            }

            XBRLArcroleType ucArcrole;
            try {
                ucArcrole = (XBRLArcroleType) tableRoot.getContainer().getArcroleType("http://www.xbrl4.org/arcrole/2011/unreportable-combination").get(0);
            }
            catch (IndexOutOfBoundsException e) {
                ucArcrole = null;
            }
            for (XBRLRelationship ucRel : (Collection<XBRLRelationship>) (Collection) tableRoot.getFromRelationships(ucArcrole, relDts, FormViewPanel.FormOrderComparator)) {
                XMLFragment member = ucRel.getTo();
                if (member instanceof XBRLResource) {
                    try {
                        // A target that FormCell rejects is logged and left out of hiddenCells,
                        // and the loop goes on.
                        FormCell ruc = new FormCell(this, (XBRLResource) member);
                        hiddenCells.add(ruc);
                    }
                    catch (FormCellException e) {
                        log.error(e);
                    }
                }
            }
        }

        /**
         * axisIsEmpty is fixed before the loop. If the axis was empty, every node of this
         * breakdown becomes a top-level title. Otherwise each node is chained under the deepest
         * titles of every existing one. Example: X holds A; a second breakdown with B and C marks
         * A as a title and appends B and C under A's last level.
         */
        private void processMembers(final List<LineTitle> vAxis, XBRLBreakdownUse xbu, final HasParentChildAttribute.ParentChildEnum parentChild)
        {
            boolean axisIsEmpty = vAxis.size() == 0;
            for (XBRLDefinitionNodeUse xdnuChild : (Iterable<XBRLDefinitionNodeUse>) (Iterable) GeneralIterable.asIterator(xbu.getBreakdown().getBreakdownTree())) {
                LineTitle lt = new LineTitle(this, xdnuChild.getDefinitionNode(), null);
                // PARENT_FIRST maps to "left"; every other order maps to "right".
                lt.setPosition(parentChild == HasParentChildAttribute.ParentChildEnum.PARENT_FIRST ? "left" : "right");
                if (axisIsEmpty) {
                    vAxis.add(lt);
                    continue;
                }
                for (LineTitle ltParent : vAxis) {
                    ltParent.setIsTitle(true);
                    chainDimensions(ltParent, lt);
                }
            }
        }

        private void processMembers(final List<LineTitle> vAxis, XMLFragment member, DTSBase relDts, String position)
        {
            LineTitle lt = new LineTitle(this, member, relDts);
            lt.setPosition(position);
            vAxis.add(lt);
        }

        /**
         * Open headers that report asClosed() are skipped. When no header is left, including when
         * the collection is empty, the shared blank header is added, so this call never leaves the
         * axis without a title.
         */
        private void processTableLayoutMembers(List<LineTitle> vAxis, Collection<CellHeader> vHeaders, boolean isTitle)
        {
            XBRLStructuralTable st = tableLayout.getStructuralTable();
            boolean blankCellHeader = true;
            for (CellHeader header : vHeaders) {
                if (header instanceof OpenCellHeader) {
                    OpenCellHeader och = (OpenCellHeader) header;
                    if (och.asClosed()) {
                        continue;
                    }
                }
                blankCellHeader = false;
                vAxis.add(new LineTitle(header, isTitle, st));
            }

            if (blankCellHeader) {
                vAxis.add(new LineTitle(CellHeader.blankCellHeader, isTitle, st));
            }

        }

        @Override
        public TreeMember getParent()
        {
            // root node
            return this;
        }

        public Collection<? extends Member<?>> getXAxis()
        {
            return getAxis(vXAxis);
        }

        public Collection<? extends Member<?>> getYAxis()
        {
            return getAxis(vYAxis);
        }

        public Collection<? extends Member<?>> getZAxis()
        {
            return getAxis(vZAxis);
        }

        /**
         * Wraps each top-level title in a new LineTitleMember on every call. A null or empty list
         * gives an EmptyCollection.
         */
        private Collection<? extends Member<?>> getAxis(List<LineTitle> vAxis)
        {
            if (vAxis != null && vAxis.isEmpty() == false) {
                List<LineTitleMember> vRet = new LinkedList<LineTitleMember>();
                for (LineTitle lt : vAxis) {
                    vRet.add(new LineTitleMember(lt));
                }
                return vRet;
            }

            return EmptyCollection.newInstance();
        }

        /**
         * Walks down the subtitles until it reaches titles that report isLast and appends lt
         * there. When several branches end at a last title, the same lt object is added under each
         * one.
         */
        private void chainDimensions(final LineTitle ltParent, LineTitle lt)
        {
            if (ltParent.isLast()) {
                ltParent.getSubTitles().add(lt);
            }
            else {
                for (LineTitle ltChild : ltParent.getSubTitles()) {
                    chainDimensions(ltChild, lt);
                }
            }
        }

        /**
         * Asks only the top-level titles, X first, then Y, then Z, and returns true at the first
         * open one.
         */
        public boolean isOpen()
        {
            if (vXAxis != null) {
                for (LineTitle lt : vXAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            if (vYAxis != null) {
                for (LineTitle lt : vYAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            if (vZAxis != null) {
                for (LineTitle lt : vZAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isTableLayout()
        {
            return tableLayout != null;
        }

        public XBRLTableLayout getTableLayout()
        {
            return tableLayout;
        }

        /**
         * Clears every title before emptying each list. It also resets the layout's table
         * definition and drops the layout, so isTableLayout() returns false afterwards.
         */
        public void clear()
        {
            hiddenCells.clear();
            for (LineTitle lt : vXAxis) {
                lt.clear();
            }
            vXAxis.clear();
            for (LineTitle lt : vYAxis) {
                lt.clear();
            }
            vYAxis.clear();
            for (LineTitle lt : vZAxis) {
                lt.clear();
            }
            vZAxis.clear();
            if (tableLayout != null) {
                tableLayout.getStructuralTable().getTableDefinition().resetTable();
            }
            tableLayout = null;
        }
    }
}
