/*
 * Shows the reference linkbase entries for one selected concept in a four-column table. For each
 * base role of the reference linkbase it adds a heading row. Under the heading, each
 * concept-reference relationship that ends at a resource adds a row with that resource's role,
 * then one row per child element holding the element's name (or its concept's first label) and the
 * fragment itself. update rebuilds the table only when a different element is passed, and refresh
 * fetches the selection from the provider's DTS panel. A mouse-motion listener starts editing a
 * value cell when the pointer rests over a ref URI fragment and forwards the motion events to that
 * editor.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.xml.namespace.QName;

public class ReferencesPane extends JPanel implements TabbedPane {


    private static final long serialVersionUID = -2960155463180691263L;
    /**
     * Marked transient, so it is not serialized with the panel; refresh and every role wrapper
     * built in update read it.
     */
    private transient PaneDataProvider provider;
    private JScrollPane jScrollPane = null;
    private JTable jTable = null;
    /**
     * Only value cells holding a fragment with this name start editing when hovered.
     */
    private static final QName refURIQName = new QName("http://www.xbrl.org/2006/ref", "URI");
    /**
     * Last element passed to update, compared by identity to skip rebuilding the same element;
     * null means the table is empty.
     */
    private XMLElementDefinition lastNode = null;

    public ReferencesPane(PaneDataProvider provider) {
        this.provider = provider;
        initialize();
    }


    @Override
    public Icon getIcon() {
        return GUIIcons.getIcon("ReferencesLinkbasePane", 16, 16);
    }

    private void initialize() {
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0d;
        gridBagConstraints.weightx = 1.0d;
        this.setSize(300, 200);
        this.setLayout(new GridBagLayout());
        // The scroll pane is the only child and, with both weights at 1, takes all the panel's
        // space.
        this.add(getJScrollPane(), gridBagConstraints);
        this.setToolTipText(Messages.getString("ReferencesPane.this.toolTipText")); //$NON-NLS-1$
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

            // The model is set before the renderers because setting it creates the table's columns
            // from the model's four headers; getColumn(3) needs them to exist.
            jTable.setModel(new ReferencesTableModel());

            jTable.getColumnModel().getColumn(0).setCellRenderer(new XBRLRoleTypeTableCellRenderer());
            jTable.getColumnModel().getColumn(1).setCellRenderer(new XBRLRoleTypeTableCellRenderer());
            jTable.getColumnModel().getColumn(2).setCellRenderer(new QNameTableCellRenderer());
            jTable.getColumnModel().getColumn(3).setCellRenderer(new XMLFragmentCellRenderer());
            // Column 3 is the only column the model reports as editable, so this editor is the
            // only one editCellAt can start.
            jTable.getColumnModel().getColumn(3).setCellEditor(new XMLFragmentCellEditor());

            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jTable.setColumnSelectionAllowed(false);
            // Starts editing reference URI cells on hover so their editor component receives mouse events
            jTable.addMouseMotionListener(new MouseMotionListener() {
                // State of the current hover session: the active editor, the fragment under the
                // pointer and the editor's component, all cleared by resetEditor.
                private TableCellEditor lastEditor = null;
                private XMLFragment lastFragment = null;
                private Component lastEditorComponent = null;

                @Override
                public void mouseDragged(MouseEvent e) {
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    int columnIndex = getJTable().columnAtPoint(e.getPoint());
                    if (columnIndex == 3) {
                        int rowIndex = getJTable().rowAtPoint(e.getPoint());
                        Object cell = getJTable().getValueAt(rowIndex, columnIndex);
                        if (cell instanceof XMLFragment) {
                            XMLFragment node = (XMLFragment) cell;
                            // Same fragment object as the last event: editing is not restarted,
                            // the event is only forwarded. A non-URI fragment also sets
                            // lastFragment, so further moves over it return here without
                            // resetting.
                            if (lastFragment == node) {
                                if (lastEditorComponent != null) {
                                    e.setSource(lastEditorComponent);
                                    lastEditorComponent.dispatchEvent(e);
                                }
                                return;
                            }
                            lastFragment = node;

                            if (refURIQName.equals(node.getNodeName())) {
                                // editCellAt hands the event to the editor, which may refuse; on
                                // refusal nothing is forwarded and lastEditor stays as before.
                                boolean editing = getJTable().editCellAt(rowIndex, columnIndex, e);
                                if (editing) {
                                    lastEditorComponent = getJTable().getEditorComponent();
                                    // The event is retargeted to the editor component so it
                                    // handles the motion as if the pointer were over it directly.
                                    e.setSource(lastEditorComponent);
                                    lastEditorComponent.dispatchEvent(e);
                                    lastEditor = getJTable().getCellEditor();
                                }
                            } else {
                                // Any move off a URI fragment, off a fragment cell or out of
                                // column 3 ends the hover session.
                                resetEditor();
                            }
                        } else {
                            resetEditor();
                        }
                    } else {
                        resetEditor();
                    }
                }

                // Cancelling the edit makes the table remove the editor component; clearing
                // lastFragment lets the next hover over any fragment start a fresh session.
                private void resetEditor() {
                    if (lastEditor != null) {
                        lastEditor.cancelCellEditing();
                        lastEditor = null;
                    }
                    if (lastEditorComponent != null) {
                        lastEditorComponent = null;
                    }
                    if (lastFragment != null) {
                        lastFragment = null;
                    }
                }
            });

        }
        return jTable;
    }

    private class ReferencesTableModel extends DefaultTableModel {

        private static final long serialVersionUID = -4724575036631839898L;
        private final String[] columns = new String[]{Messages.getString("ReferencesPant.ExtendedLinkColumnHeader"),
                Messages.getString("ReferencesPant.RoleColumnHeader"),
                Messages.getString("ReferencesPant.PartColumnHeader"), Messages.getString("ReferencesPant.ValueColumnHeader")};
        /**
         * Classes reported by getColumnClass; the renderers are set per column in getJTable, so
         * they apply to whatever object a cell holds.
         */
        private final Class<?>[] columnTypes = new Class[]{XBRLRoleTypeWrapper.class, XBRLRoleTypeWrapper.class, String.class, String.class};


        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnTypes[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the value column is editable, which the hover editing in getJTable relies on.
            return columnIndex == 3;
        }

    }

    public void update(XMLElementDefinition node) {

        // Identity check: passing the same element again, including null twice, leaves the table
        // as it is.
        if (node == lastNode) {
            return;
        }

        ((ReferencesTableModel) getJTable().getModel()).setRowCount(0);

        lastNode = node;
        if (node == null) {
            return;
        }

        // Arcrole used to pick the concept-reference relationships that start at the concept.
        XBRLArcroleType arcrole = node.getContainer().getStaticArcroleTypeByURI(
                "http://www.xbrl.org/2003/arcrole/concept-reference");

        Iterator<XBRLRoleType> roleTypes = node.getContainer().getBaseRoles(ReferenceLinkbase.lbType);
        // One array is reused for every row; DefaultTableModel.addRow copies its values into a new
        // row, so each field must be reset before the next add or it carries over.
        Object[] row = new Object[4];

        while (roleTypes.hasNext()) {
            XBRLRoleType roleType = roleTypes.next();
            // Heading row: only column 0 holds the role, the others are blank.
            row[0] = new XBRLRoleTypeWrapper(roleType, provider);
            row[1] = null;
            row[2] = null;
            row[3] = null;

            ((ReferencesTableModel) getJTable().getModel()).addRow(row);

            // Relationships from this concept within this role's base of the reference linkbase.
            Iterator<XBRLRelationship> relationships = node.getFromRelationships(arcrole,
                    node.getContainer().getBase(ReferenceLinkbase.lbType, roleType));

            while (relationships.hasNext()) {
                XBRLRelationship relationship = relationships.next();
                XMLFragment to = relationship.getTo();
                // Targets that are not resources add no rows.
                if (to instanceof XBRLResource) {
                    XBRLResource refResource = (XBRLResource) to;
                    row[0] = null;

                    row[1] = new XBRLRoleTypeWrapper(refResource.getRoleType(), provider);
                    row[2] = null;
                    row[3] = null;

                    ((ReferencesTableModel) getJTable().getModel()).addRow(row);

                    // Role cleared so the element rows below show only part and value.
                    row[1] = null;

                    Iterator<XMLFragment> extlnkElements = refResource.getElements();
                    while (extlnkElements.hasNext()) {
                        XMLFragment cell = extlnkElements.next();
                        if (cell != null) {
                            row[2] = cell.getNodeName();

                            // If the element name is also a concept in the DTS, its first label
                            // replaces the QName; with no concept or no labels the QName stays.
                            XMLElementDefinition docElement = node.getContainer().getConcept(cell.getNodeName());
                            if (docElement != null) {
                                Collection<?> labels = LabelsProviderBasic.getLabels(docElement);
                                if (!labels.isEmpty()) {
                                    row[2] = labels.iterator().next();
                                }
                            }
                            // The fragment itself is stored, not its text, so the value renderer
                            // and editor and the hover listener can read its node name.
                            row[3] = cell;

                        }
                        ((ReferencesTableModel) getJTable().getModel()).addRow(row);
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Because of the identity check in update, refreshing with an unchanged selection does not
        // rebuild the table.
        update(provider.getDTSPanel().getSelectedElement());
    }

    @Override
    public boolean canPrint() {
        // Printing is not offered for this pane, and print does nothing.
        return false;
    }

    @Override
    public void print() {
    }


}
