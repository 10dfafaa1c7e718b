/*
 * Shows the concepts and resources of the loaded DTS in a two-tab Swing panel. Each tab can show a
 * flat list or a tree grouped by each entry's tooltip text, and a checkbox switches the mode and
 * saves the choice in the application properties. Two IndexedListModels hold the entries: add and
 * delete calls change them, and both trees are rebuilt from them after each change. Between
 * conceptStart/conceptEnd or resourceStart/resourceEnd, announcements and re-sorting wait and run
 * once at the end. Selection changes fire VISIBLE_ELEMENT and refresh detail panes from the
 * PaneDataProvider, and the select methods keep list and tree selections in step and bring the
 * right tab forward.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.util.SortedCollection;
import com.rs.xbrl.common.gui.dnd.ConceptResourceTransferHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.namespace.QName;

/**
 * Both list views and both tree views are created lazily by their getters and kept for the panel's
 * lifetime. The checkbox decides which one of each pair sits in its scroll pane, while the list
 * model feeds both views whichever one is shown.
 */
public class MainPaneList extends JPanel implements
        ConceptResourceInstanceListInterface {
    private static final long serialVersionUID = 8716281160089294950L;
    private PaneDataProvider dataProvider;
    private JPanel jPanelLabel = null;
    private JList<ListConcept> jConceptsList = null;
    private JList<ListResource> jResourcesList = null;
    private JTree jConceptsTree = null;
    private JTree jResourcesTree = null;

    private JLabel jLabel1 = null;
    private JCheckBox jCheckBox = null;
    private JScrollPane jScrollPaneConcepts = null;
    private JScrollPane jScrollPaneResources = null;

    private JTabbedPane jTabbedPane = null;

    /**
     * Last value sent as the old value of VISIBLE_ELEMENT by the concept views, so listeners see
     * each change as a transition; reset to null when no DTS is loaded.
     */
    private XMLElementDefinition previousConcept = null;
    private XBRLResource previousResource = null;

    /**
     * Counters shown in the status label. They change only when a model add or delete actually
     * takes effect, and are reset in update(), not in clear().
     */
    private int items = 0; // Elements + Abstracts
    private int tuples = 0;
    private int resources = 0;

    /**
     * Property name fired for selection changes in either tab; the new value is an
     * XMLElementDefinition, an XBRLResource or null.
     */
    public final static String VISIBLE_ELEMENT = "visibleElement";

    /**
     * User object of both tree roots; the renderer compares group names against it so the root
     * never gets a group icon.
     */
    private static final String rootTreeNodeText = "R";

    /**
     * Shared stateless comparators, used both to sort the list models and to order the entries
     * inside each tree group.
     */
    private static LabelsComparatorResources labelsComparatorResources = new LabelsComparatorResources();
    private static LabelsComparatorConcepts labelsComparatorConcepts = new LabelsComparatorConcepts();

    /**
     * Format strings from Messages. The concepts one receives three numbers (total, items, tuples)
     * and the resources one receives one, as filled in by updateLabel.
     */
    private static String countConceptsLabel = Messages
            .getString("MainPaneList.countConceptsLabel");
    private static String countResources = Messages
            .getString("MainPaneList.countResources");
    private static String jCheckTreeString = Messages
            .getString("MainPaneList.jCheckTree");

    /**
     * Application property key for the tree/list choice; "true" means tree mode, and "true" is
     * also the default when the key is absent.
     */
    private static final String groupModeProperty = "ConceptsResourcesAreGrouped"; 
    
    private LabelsProviderUI labelsProvider;

    /**
     * Fact passed as the new value of the previous SELECTED_ERROR_CHANGED_EVENT, reused as the old
     * value of the next one.
     */
    private XBRLFact lastSearchObject = null;

    /**
     * While true, concept adds and deletes only record that something changed, and conceptEnd then
     * sorts and refreshes once. IndexedListModel checks this flag together with onResourceBulk.
     */
    private boolean onConceptBulk = false;
    private boolean conceptEventsReceived = false;
    
    private boolean onResourceBulk = false;
    private boolean resourceEventsReceived = false;
    
    /**
     * Held for the whole span from resourceStart to resourceEnd and also by replaceResource, so a
     * replacement waits until a bulk load on another thread finishes. Because the lock is
     * reentrant, the loading thread itself can still replace.
     */
    private ReentrantLock onResourceLock = new ReentrantLock();

    /**
     * Builds the widgets first, then update(); at construction the models are still empty, so
     * update() mainly resets counters, selection memory and label when no DTS is loaded.
     */
    public MainPaneList(PaneDataProvider dataProvider,
            LabelsProviderUI labelsProvider) {
        this.dataProvider = dataProvider;
        this.labelsProvider = labelsProvider;

        initialize();
        update();
    }

    public LabelsProviderUI getLabelsProvider() {
        return labelsProvider;
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Row 0 holds the tab pane and takes all extra height (row weight 1.0); row 1 holds the
        // status strip, which stretches only horizontally.
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.ipadx = 42;
        gridBagConstraints2.ipady = 45;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.gridx = 0;
        this.setSize(180, 200);
        GridBagLayout gridBagLayout = new GridBagLayout();

        gridBagLayout.columnWeights = new double[] { 1.0 };
        gridBagLayout.rowWeights = new double[] { 1.0, 0.0 };
        this.setLayout(gridBagLayout);
        this.setPreferredSize(new Dimension(180, 214));
        this.add(getJTabbedPane(), gridBagConstraints2);
        this.add(getJPanelLabel(), gridBagConstraints3);
    }

    /**
     * This method initializes jLabel1
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel1() {
        // Starts as the concepts text with all three counts at zero; updateLabel replaces it after
        // each change or tab switch.
        if (jLabel1 == null) {
            jLabel1 = new JLabel();
            jLabel1.setText(String.format(countConceptsLabel, 0, 0, 0));
        }
        return jLabel1;
    }

    /**
     * This method initializes jCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxTree() {
        if (jCheckBox == null) {
            jCheckBox = new JCheckBox(jCheckTreeString);
            // Initial state comes from the saved application property. That state also decides
            // which views the scroll panes show when they are first built.
            jCheckBox.setSelected(getUserDefinedGroupMode());
            jCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
            jCheckBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // When this listener runs the checkbox already holds its new state, so
                    // getJConcepts and getJResources return the views of the new mode.
                    getJScrollPaneConcepts().setViewportView(getJConcepts());
                    getJScrollPaneResources().setViewportView(getJResources());
                    // Carries the selection across from the view just hidden. When switching to
                    // trees, the list selection is read and the same object selected in the tree;
                    // when switching to lists, the reverse.
                    if (getJCheckBoxTree().isSelected()) {
                        selectResourceTree(getSelectedResourceList());
                        selectConceptTree(getSelectedConceptList());
                    } else {
                        selectResourceList(getSelectedResourceTree());
                        selectConceptList(getSelectedConceptTree());
                    }
                    // Saved after each toggle so the next panel starts in the same mode.
                    setUserDefinedGroupMode(getJCheckBoxTree().isSelected());
                }
            });
        }
        return jCheckBox;
    }

    /**
     * Returns true when the application does not expose properties or lacks the key. Otherwise it
     * uses Boolean.parseBoolean, so any stored value other than "true" (in any case) means list
     * mode.
     */
    private boolean getUserDefinedGroupMode() {
        Object app = AppContext.getApplication();
        if (app instanceof HasProperties) {
            Properties properties = ((HasProperties) app).getProperties();
            return Boolean.parseBoolean(properties.getProperty(
                    groupModeProperty, "true"));
        } else {
            return true;
        }
    }

    /**
     * Writes and saves at once; without a HasProperties application the choice is not kept.
     */
    private void setUserDefinedGroupMode(boolean selected) {
        Object app = AppContext.getApplication();
        if (app instanceof HasProperties) {
            HasProperties property = (HasProperties) app;
            property.getProperties().setProperty(groupModeProperty,
                    selected ? "true" : "false");
            property.saveProperties();
        }
        
    }
    /**
     * This method initializes JPanelLabel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelLabel() {
        if (jPanelLabel == null) {

            jPanelLabel = new JPanel();

            jPanelLabel.setLayout(new GridBagLayout());

            // Status label at column 0 anchored west, checkbox at column 1 anchored east; both
            // weigh 1.0, so the spare width is split between them.
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.insets = new Insets(1, 3, 0, 0);
            gridBagConstraints8.weightx = 1.0D;
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.gridy = 0;

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(0, 0, 0, 3);
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;

            jPanelLabel.add(getJCheckBoxTree(), gridBagConstraints);
            jPanelLabel.add(getJLabel1(), gridBagConstraints8);
        }
        return jPanelLabel;
    }

    /**
     * Assumes a DefaultTreeModel whose root is a DefaultMutableTreeNode, which holds for both tree
     * models built in this class.
     */
    private static DefaultMutableTreeNode getTreeRoot(JTree tree) {
        TreeModel model = tree.getModel();
        return (DefaultMutableTreeNode) ((DefaultTreeModel) model).getRoot();
    }

    /**
     * Only a selected leaf counts, so a selected group node yields null, as does an empty
     * selection.
     */
    private static DefaultMutableTreeNode getTreeSelectedNode(JTree tree) {
        TreePath selPath = tree.getSelectionPath();
        if (selPath == null) {
            return null;
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selPath
                .getLastPathComponent();
        if ((selectedNode != null) && selectedNode.isLeaf()) {
            return selectedNode;
        } else {
            return null;
        }
    }

    /**
     * Scrolls before selecting so the path's ancestors are expanded and the row is visible; null
     * clears the selection.
     */
    private static void setTreeSelectedValue(JTree tree,
            DefaultMutableTreeNode o) {
        if (o != null) {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            // getPathToRoot gives the node chain from the root down to o, for example [R, group,
            // leaf], which becomes the TreePath.
            TreePath path = new TreePath(model.getPathToRoot((TreeNode) o));

            tree.scrollPathToVisible(path);
            tree.setSelectionPath(path);
        } else {
            tree.setSelectionPath(null);
        }
    }

    @Override
    public void select(final HasIndex hasIndex, final boolean putFocus) {
        // Runs later on the event dispatch thread, so the selection happens after the caller
        // returns. The kind of selection is chosen by the runtime type of hasIndex, and any other
        // type is ignored.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (hasIndex instanceof ListConcept) {
                    selectElement(((ListConcept) hasIndex).getElement(),
                            putFocus);
                } else if (hasIndex instanceof ListResource) {
                    selectResource(((ListResource) hasIndex).getResource(),
                            putFocus);
                } else if (hasIndex instanceof ListFact) {
                    selectInstance(((ListFact) hasIndex).getFact(), putFocus);
                }
            }
            
        });
    }

    @Override
    public void selectInstance(XBRLFact o, boolean putFocus) {
        if (o != null) {
            // The instance pane is addressed by a ReferenciableFact key wrapping the fact, not by
            // the fact itself.
            KeysForFactsProvider.ReferenciableFact key = new KeysForFactsProvider.ReferenciableFact(o);
            dataProvider.getInstanceDocumentPane().editFact(key, putFocus);
        }
        // Only non-focusing selections notify the application. The event carries the previously
        // reported fact and o, even when o is null, and o then becomes the old value of the next
        // event. Nothing is fired when the application is not a HasFirePropertyChange.
        if (!putFocus) {
            Object app = AppContext.getApplication();
            if (app instanceof HasFirePropertyChange) {
                ((HasFirePropertyChange) app).firePropertyChange("SELECTED_ERROR_CHANGED_EVENT",
                        lastSearchObject, o);
                lastSearchObject = o;
            }
        }
    }

    /**
     * Returns the tree when the checkbox is selected and the list otherwise; updateLabel and
     * updatePane compare the shown view against this result by identity.
     */
    private Component getJConcepts() {
        Component view;

        if (getJCheckBoxTree().isSelected()) {
            view = getJConceptsTree();
        } else {
            view = getJConceptsList();
        }
        return view;
    }

    private Component getJResources() {
        Component view;

        if (getJCheckBoxTree().isSelected()) {
            view = getJResourcesTree();
        } else {
            view = getJResourcesList();
        }
        return view;
    }

    /**
     * This method initializes jConceptsList
     * 
     * @return javax.swing.JList
     */
    private JList<ListConcept> getJConceptsList() {
        if (jConceptsList == null) {
            jConceptsList = new JList<ListConcept>();
            // The model is the IndexedListModel defined below, so rows appear in byIndex order as
            // assigned by the last sort.
            jConceptsList.setModel(new ConceptsListModel());
            jConceptsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            jConceptsList.setCellRenderer(new ConceptListCellRenderer());
            // Dragging goes through a ConceptResourceTransferHandler, and each of the four views
            // gets its own instance.
            jConceptsList.setDragEnabled(true);
            jConceptsList.setTransferHandler(new ConceptResourceTransferHandler());
            jConceptsList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    // Skips intermediate events during a mouse drag and handles only the final
                    // selection, which may be empty.
                    if (!e.getValueIsAdjusting()) {
                        ListConcept listelement = (ListConcept) getJConceptsList().getSelectedValue();
                        XMLElementDefinition el = null;
                        if (listelement != null) {
                            el = listelement.getElement();
                        }

                        // Component.firePropertyChange skips the event when old and new are equal
                        // and non-null, so reselecting the same concept sends nothing.
                        firePropertyChange(VISIBLE_ELEMENT, previousConcept,
                                el);

                        previousConcept = el;

                        // Refreshes only the first visible detail pane, checked in the order
                        // labels, dimensions, references, tuple; if none is visible, no pane is
                        // updated.
                        if (dataProvider.isLabelsPaneVisible()) {
                            dataProvider.getLabelPane().update(el);
                        } else if (dataProvider.isDimensionsPaneVisible()) {
                            dataProvider.getDimensionsPane().update(el);
                        } else if (dataProvider.isReferencesPaneVisible()) {
                            dataProvider.getReferencesPane().update(el);
                        } else if (dataProvider.isTuplePaneVisible()) {
                            dataProvider.getTuplePane().update(el);
                        }
                    }
                }
            });
            // Both press and release are checked because the popup trigger comes with a different
            // one of them depending on the platform.
            jConceptsList.addMouseListener(new MouseAdapter() {
                public void mouseReleased(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                public void mousePressed(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(final MouseEvent e) {
                    if (e.isPopupTrigger() && getJConceptsList().isEnabled()) {
                        // locationToIndex gives the nearest cell index, or -1 for an empty list,
                        // so a click below the last row still targets the last entry.
                        int indice = getJConceptsList().locationToIndex(
                                new Point(e.getX(), e.getY()));
                        if (indice >= 0) {
                            Object o = getJConceptsList().getModel()
                                    .getElementAt(indice);
                            if (o instanceof ListConcept) {
                                // Each ListConcept builds its own context menu and is given this
                                // panel as the owner.
                                JPopupMenu menu = ((ListConcept) o)
                                        .getContextMenu(MainPaneList.this);
                                menu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    }
                }
            });
        }
        return jConceptsList;
    }

    /**
     * This method initializes jResourcesList
     * 
     * @return javax.swing.JList
     */
    private JList<ListResource> getJResourcesList() {
        if (jResourcesList == null) {
            jResourcesList = new JList<ListResource>();
            jResourcesList.setModel(new ResourcesListModel());
            jResourcesList
                    .setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            jResourcesList.setCellRenderer(new ResourceListCellRenderer());
            jResourcesList.setDragEnabled(true);
            jResourcesList.setTransferHandler(new ConceptResourceTransferHandler());
            jResourcesList
                    .addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                        public void valueChanged(
                                javax.swing.event.ListSelectionEvent e) {
                            
                            // Same handling as the concepts list, except that no detail pane is
                            // refreshed for resources.
                            if (!e.getValueIsAdjusting()) {
                                ListResource listelement = getJResourcesList()
                                        .getSelectedValue();
                                XBRLResource el = null;
                                if (listelement != null) {
                                    el = listelement.getResource();
                                }

                                firePropertyChange(VISIBLE_ELEMENT,
                                        previousResource, el);

                                previousResource = el;
                            }
                        }
                    });
            jResourcesList.addMouseListener(new MouseAdapter() {
                public void mouseReleased(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                public void mousePressed(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(final MouseEvent e) {
                    if (e.isPopupTrigger() && getJResourcesList().isEnabled()) {
                        int indice = getJResourcesList().locationToIndex(
                                new Point(e.getX(), e.getY()));
                        if (indice >= 0) {
                            Object o = getJResourcesList().getModel()
                                    .getElementAt(indice);
                            if (o instanceof ListResource) {
                                JPopupMenu menu = ((ListResource) o)
                                        .getContextMenu(MainPaneList.this);
                                menu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    }
                }
            });
        }
        return jResourcesList;
    }

    /**
     * This method initializes jConceptsTree
     * 
     * @return javax.swing.JTree
     */
    private JTree getJConceptsTree() {
        if (jConceptsTree == null) {
            jConceptsTree = new JTree();
            // The synthetic root is hidden, so the group nodes appear as top-level rows.
            jConceptsTree.setRootVisible(false);

            // CommonTreeCellRenderer picks the icons per node; each tree gets its own instance.
            jConceptsTree.setCellRenderer(new CommonTreeCellRenderer());
            jConceptsTree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
            jConceptsTree.setDragEnabled(true);
            jConceptsTree.setTransferHandler(new ConceptResourceTransferHandler());
            jConceptsTree
                    .addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                        public void valueChanged(TreeSelectionEvent e) {
                            // Uses the new lead path, so a deselection (null lead path) fires
                            // nothing, unlike the list listener, which fires with null.
                            TreePath path = e.getNewLeadSelectionPath();
                            
                            if (path != null) {
                                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
                                        .getLastPathComponent();
                                XMLElementDefinition el = null;
                                // A group node, or a leaf not holding a ListConcept, gives el =
                                // null, so selecting a group tells listeners and detail panes that
                                // no concept is visible.
                                if (selectedNode.isLeaf()
                                        && (selectedNode.getUserObject() instanceof ListConcept)) {
                                    ListConcept listelement = (ListConcept) selectedNode
                                            .getUserObject();
                                    if (listelement != null) {
                                        el = listelement.getElement();
                                    }
                                }
                                firePropertyChange(VISIBLE_ELEMENT,
                                        previousConcept, el);
                                previousConcept = el;
                                if (dataProvider.isLabelsPaneVisible()) {
                                    dataProvider.getLabelPane().update(el);
                                } else if (dataProvider
                                        .isDimensionsPaneVisible()) {
                                    dataProvider.getDimensionsPane().update(el);
                                } else if (dataProvider
                                        .isReferencesPaneVisible()) {
                                    dataProvider.getReferencesPane().update(el);
                                } else if (dataProvider.isTuplePaneVisible()) {
                                    dataProvider.getTuplePane().update(el);
                                }
                            }
                        }
                    });
            jConceptsTree.addMouseListener(new MouseAdapter() {
                public void mouseReleased(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                public void mousePressed(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(final MouseEvent e) {
                    if (e.isPopupTrigger() && getJConceptsTree().isEnabled()) {
                        // getPathForLocation returns null outside any row, unlike the list's
                        // nearest-index lookup; the popup appears only on a leaf holding a
                        // ListConcept.
                        TreePath indice = getJConceptsTree().getPathForLocation(
                                e.getX(), e.getY());
                        if (indice != null) {
                            DefaultMutableTreeNode no = (DefaultMutableTreeNode) indice
                                    .getLastPathComponent();
                            if (no != null && no.isLeaf()) {
                                Object o = no.getUserObject();
                                if (o instanceof ListConcept) {
                                    JPopupMenu menu = ((ListConcept) o)
                                            .getContextMenu(MainPaneList.this);
                                    menu.show(e.getComponent(), e.getX(),
                                            e.getY());
                                }
                            }
                        }
                    }
                }
            });
            // Set last, so the first rebuild happens after all listeners are attached; update()
            // fills the tree from the concepts list model, creating that model if needed.
            jConceptsTree.setModel(new ConceptsTreeModel());
            ((ConceptsTreeModel) jConceptsTree.getModel()).update();
        }
        return jConceptsTree;
    }

    /**
     * This method initializes jResourcesTree
     * 
     * @return javax.swing.JTree
     */
    private JTree getJResourcesTree() {
        if (jResourcesTree == null) {
            jResourcesTree = new JTree();
            jResourcesTree.setRootVisible(false);

            jResourcesTree.setCellRenderer(new CommonTreeCellRenderer());
            jResourcesTree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
            jResourcesTree.setDragEnabled(true);
            jResourcesTree
                    .setTransferHandler(new ConceptResourceTransferHandler());
            // Mirrors the concepts tree listener for resources, without refreshing any detail
            // pane.
            jResourcesTree
                    .addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                        public void valueChanged(TreeSelectionEvent e) {
                            TreePath path = e.getNewLeadSelectionPath();
                            if (path != null) {
                                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
                                        .getLastPathComponent();
                                XBRLResource el = null;
                                // Group nodes and leaves not holding a ListResource report null.
                                if (selectedNode.isLeaf()
                                        && (selectedNode.getUserObject() instanceof ListResource)) {
                                    ListResource listelement = (ListResource) selectedNode
                                            .getUserObject();
                                    if (listelement != null)
                                        el = listelement.getResource();
                                }

                                firePropertyChange(VISIBLE_ELEMENT,
                                        previousResource, el);
                                previousResource = el;

                            }
                        }
                    });
            jResourcesTree.addMouseListener(new MouseAdapter() {

                public void mouseReleased(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                public void mousePressed(final MouseEvent e) {
                    maybeShowPopup(e);
                }

                private void maybeShowPopup(final MouseEvent e) {
                    if (e.isPopupTrigger() && getJResourcesTree().isEnabled()) {
                        TreePath indice = getJResourcesTree().getPathForLocation(e.getX(), e.getY());
                        if (indice != null) {
                            DefaultMutableTreeNode no = (DefaultMutableTreeNode) indice
                                    .getLastPathComponent();
                            if (no != null && no.isLeaf()) {
                                Object o = no.getUserObject();
                                if (o instanceof ListResource) {
                                    JPopupMenu menu = ((ListResource) o)
                                            .getContextMenu(MainPaneList.this);
                                    menu.show(e.getComponent(), e.getX(),
                                            e.getY());
                                }
                            }
                        }
                    }
                }
            });
            jResourcesTree.setModel(new ResourcesTreeModel());
            ((ResourcesTreeModel) jResourcesTree.getModel()).update();
        }
        return jResourcesTree;
    }

    /**
     * Rebuilds the whole concepts tree from the list model; see ConceptsTreeModel.update.
     */
    private void updateConceptsTree() {
        ((ConceptsTreeModel) getJConceptsTree().getModel()).update();
    }

    private void updateResourcesTree() {
        ((ResourcesTreeModel) getJResourcesTree().getModel()).update();
    }

    /**
     * Shows the count text for the tab in front. Example: with items 10 and tuples 2, the concepts
     * text is formatted with 12, 10 and 2; the resources text gets only resources.
     */
    private void updateLabel() {
        JScrollPane selScrollPane = (JScrollPane) getJTabbedPane()
                .getSelectedComponent();
        Component view = selScrollPane.getViewport().getView();
        // Identity comparison with the view of the current mode; the getters create each view only
        // once, so the comparison stays stable.
        if (view == getJConcepts()) {
            getJLabel1().setText(
                    String.format(countConceptsLabel, items + tuples, items,
                            tuples));
        } else if (view == getJResources()) {
            getJLabel1().setText(String.format(countResources, resources));
        }
    }

    /**
     * Pushes the selection of the tab now in front to the concepts panel, as an item or as a
     * resource, and announces it.
     */
    private void updatePane() {
        JScrollPane selScrollPane = (JScrollPane) getJTabbedPane()
                .getSelectedComponent();
        Component view = selScrollPane.getViewport().getView();
        if (view == getJConcepts()) {
            XMLElementDefinition el = getSelectedElement();
            dataProvider.getConceptsPanel().setItem(el);
            // Null as old value means the equal-value check in firePropertyChange never suppresses
            // this event, even if the same element was announced before.
            firePropertyChange(VISIBLE_ELEMENT, null, el);
        } else if (view == getJResources()) {
            XBRLResource el = getSelectedResource();
            dataProvider.getConceptsPanel().setResource(el);
            firePropertyChange(VISIBLE_ELEMENT, null, el);
        }

    }

    /**
     * Rebuilds the lists and trees from their current contents, or clears
     * everything when no DTS is loaded
     */

    public void update() {
        // With no DTS, all entries, tree nodes, counters and remembered selections are dropped,
        // and listeners are told that nothing is visible.
        if (dataProvider.getDTS() == null) {
            clear();
            items = 0;
            tuples = 0;
            resources = 0;
            previousConcept = null;
            previousResource = null;
            firePropertyChange(VISIBLE_ELEMENT, null, null);
            updateLabel();
        } else {
            // Otherwise every entry is copied out, removed and added again in one bulk pass. Each
            // entry gets a fresh label from labelsProvider, and the list is sorted and announced
            // once at conceptEnd.
            ConceptsListModel conceptsListModel = (ConceptsListModel) getJConceptsList()
                    .getModel();
            List<ListConcept> bulkData = new LinkedList<ListConcept>();
            conceptsListModel.copyTo(bulkData);
            
            // Counters are reset here because addConcept increments them again for every re-added
            // XBRLItem or XBRLTuple; without the reset they would double.
            conceptsListModel.clear();
            items = 0;
            tuples = 0;
            
            conceptStart();
            for (ListConcept listConcept : bulkData) {
                addConcept(listConcept.getElement());
            }
            // conceptEnd refreshes only if some add happened; the explicit tree update below also
            // covers the empty case.
            conceptEnd();

            // Also update the tree to keep things aligned
            updateConceptsTree();

            // Same copy-and-re-add cycle for resources, inside resourceStart/resourceEnd, so the
            // resource lock is held meanwhile.
            ResourcesListModel resourcesListModel = (ResourcesListModel) getJResourcesList()
                    .getModel();
            List<ListResource> bulkDataResource = new LinkedList<ListResource>();
            resourcesListModel.copyTo(bulkDataResource);
            resourcesListModel.clear();
            resources = 0;
            resourceStart();
            for (ListResource listResource : bulkDataResource) {
                addResource(listResource.getResource());
            }            
            resourceEnd();

            // Also update the tree to keep things aligned
            updateResourcesTree();
        }
    }

    /**
     * This method initializes jScrollPaneConcepts
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneConcepts() {
        // The first view is whichever mode the checkbox holds when the pane is built; later
        // switches go through the checkbox listener.
        if (jScrollPaneConcepts == null) {
            jScrollPaneConcepts = new JScrollPane();
            jScrollPaneConcepts.setViewportView(getJConcepts());
        }
        return jScrollPaneConcepts;
    }

    /**
     * This method initializes jScrollPaneResources
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneResources() {
        if (jScrollPaneResources == null) {
            jScrollPaneResources = new JScrollPane();
            jScrollPaneResources.setViewportView(getJResources());
        }
        return jScrollPaneResources;
    }

    /**
     * This method initializes jTabbedPane
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            jTabbedPane.addTab(Messages.getString("MainPaneList.tab.concepts"),
                    getJScrollPaneConcepts());
            jTabbedPane.addTab(
                    Messages.getString("MainPaneList.tab.resources"),
                    getJScrollPaneResources());
            // Each tab switch refreshes the count text and the concepts panel for the newly shown
            // tab.
            jTabbedPane.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    updateLabel();
                    updatePane();

                }
            });
        }
        return jTabbedPane;
    }

    // -------------------------------------------------------------------------
    // All about the selection of items on the lists and the trees
    // -------------------------------------------------------------------------

    private void setListSelectedValue(JList<?> l, Object o) {
        // Selects the first model entry equal to o and scrolls to it; null, or an object not in
        // the model, clears the selection.
        if (o == null) {
            l.setSelectedIndex(-1);
        } else {
            ListModel<?> model = l.getModel();
            int size = model.getSize();
            for (int ii = 0; ii < size; ii++) {
                // The entry's equals decides the match and the loop stops at the first hit; for
                // example, equal entries at 3 and 7 select 3.
                if (o.equals(model.getElementAt(ii))) {
                    l.setSelectedIndex(ii);
                    l.ensureIndexIsVisible(ii);
                    l.repaint();
                    return;
                }
            }
            l.setSelectedIndex(-1);
        }
        l.repaint();
    }

    /**
     * Scans the list by position and compares each entry's resource with equals. On a hit the
     * ListResource itself goes to setListSelectedValue, which scans again to find its index.
     * Returns whether a match was found; otherwise the selection is cleared.
     */
    private boolean selectResourceList(XBRLResource resource) {
        int i = 0;
        if (resource != null) {
            int n = getJResourcesList().getModel().getSize();
            while (i < n) {
                Object o = getJResourcesList().getModel().getElementAt(i);
                i++;
                // The cast relies on every row being a ListResource, which holds because this
                // model only stores ListResource values.
                if (((ListResource) o).getResource().equals(resource)) {
                    setListSelectedValue(getJResourcesList(), o);
                    return true;
                }
            }
        }
        setListSelectedValue(getJResourcesList(), null);
        return false;
    }

    /**
     * Walks breadth-first from the hidden root, so group nodes come before leaves. Only leaves
     * holding a ListResource are compared, and the first equal resource is selected. No match, or
     * null, clears the tree selection.
     */
    private boolean selectResourceTree(XBRLResource resource) {
        if (resource != null) {
            Enumeration<?> all = getTreeRoot(getJResourcesTree())
                    .breadthFirstEnumeration();
            while (all.hasMoreElements()) {
                DefaultMutableTreeNode o = (DefaultMutableTreeNode) all
                        .nextElement();
                if (o.isLeaf()) {
                    Object oo = o.getUserObject();
                    if (oo instanceof ListResource) {
                        if (((ListResource) oo).getResource().equals(resource)) {
                            setTreeSelectedValue(getJResourcesTree(), o);
                            return true;
                        }
                    }
                }
            }
        }
        getJResourcesTree().setSelectionPath(null);
        return false;
    }

    /**
     * Concept counterpart of selectResourceList, matching getElement with equals.
     */
    private boolean selectConceptList(XMLElementDefinition concept) {
        int i = 0;
        if (concept != null) {
            int n = getJConceptsList().getModel().getSize();
            while (i < n) {
                Object o = getJConceptsList().getModel().getElementAt(i);
                i++;
                if (((ListConcept) o).getElement().equals(concept)) {
                    setListSelectedValue(getJConceptsList(), o);
                    return true;
                }
            }
        }
        setListSelectedValue(getJConceptsList(), null);
        return false;
    }

    /**
     * Concept counterpart of selectResourceTree: selects the first leaf, in breadth-first order,
     * whose ListConcept element equals the concept.
     */
    private boolean selectConceptTree(XMLElementDefinition concept) {
        if (concept != null) {
            Enumeration<?> all = getTreeRoot(getJConceptsTree())
                    .breadthFirstEnumeration();
            while (all.hasMoreElements()) {
                DefaultMutableTreeNode o = (DefaultMutableTreeNode) all
                        .nextElement();
                if (o.isLeaf()) {
                    Object oo = o.getUserObject();
                    if (oo instanceof ListConcept) {
                        if (((ListConcept) oo).getElement().equals(concept)) {
                            setTreeSelectedValue(getJConceptsTree(), o);
                            return true;
                        }
                    }
                }
            }
        }
        getJConceptsTree().setSelectionPath(null);
        return false;
    }

    /**
     * The cast relies on every concepts-tree leaf holding a ListConcept, which
     * ConceptsTreeModel.update ensures; a selected group node already gives null through
     * getTreeSelectedNode.
     */
    private XMLElementDefinition getSelectedConceptTree() {
        DefaultMutableTreeNode selectedNode = getTreeSelectedNode(getJConceptsTree());
        if (selectedNode != null) {
            return ((ListConcept) (selectedNode.getUserObject())).getElement();
        }
        return null;
    }

    /**
     * instanceof also covers the empty selection, where getSelectedValue returns null.
     */
    private XMLElementDefinition getSelectedConceptList() {
        Object selObj = getJConceptsList().getSelectedValue();
        if (selObj instanceof ListConcept) {
            return ((ListConcept) selObj).getElement();
        } else {
            return null;
        }
    }

    /**
     * Resource counterpart of getSelectedConceptTree, relying in the same way on leaves holding a
     * ListResource.
     */
    private XBRLResource getSelectedResourceTree() {
        DefaultMutableTreeNode selectedNode = getTreeSelectedNode(getJResourcesTree());
        if (selectedNode != null) {
            return ((ListResource) (selectedNode.getUserObject()))
                    .getResource();
        }
        return null;
    }

    /**
     * Resource counterpart of getSelectedConceptList; null when nothing is selected.
     */
    private XBRLResource getSelectedResourceList() {
        Object selObj = getJResourcesList().getSelectedValue();
        if (selObj instanceof ListResource) {
            return ((ListResource) selObj).getResource();
        } else {
            return null;
        }
    }

    /**
     * Repaints only the view in the front tab; the other tab's views are left until shown.
     */
    @Override
    public void updateVisible() {
        JScrollPane selScrollPane = (JScrollPane) getJTabbedPane()
                .getSelectedComponent();
        Component view = selScrollPane.getViewport().getView();

        view.repaint();
    }

    /**
     * Selects d in both the list and the tree, whichever is shown, so switching mode later finds
     * it already selected.
     */
    @Override
    public void selectElement(XMLElementDefinition d, boolean putFocus) {
        if (d != null) {
            boolean selectedConcepts = false;
            boolean selectedTree = false;
            selectedConcepts = selectConceptList(d);
            selectedTree = selectConceptTree(d);
            // The tab changes only if one of the views contains d, and focus is requested only
            // when putFocus is true.
            if (selectedConcepts || selectedTree) { // Assures the found
                                                    // object is visible
                if (getJTabbedPane().getSelectedComponent() != getJScrollPaneConcepts()) {
                    getJTabbedPane().setSelectedComponent(
                            getJScrollPaneConcepts());
                }
                if (putFocus) {
                    getJScrollPaneConcepts().requestFocusInWindow();
                }
            }
        } else {
            // A null element clears both concept selections only when putFocus is false; with
            // putFocus true, a null call does nothing.
            if (!putFocus) {
                getJConceptsList().clearSelection();
                getJConceptsTree().clearSelection();
            }
        }
    }

    /**
     * Resource counterpart of selectElement, with the same null and focus rules.
     */
    @Override
    public void selectResource(XBRLResource r, boolean putFocus) {
        if (r != null) {
            boolean selectedList = false;
            boolean selectedTree = false;
            selectedList = selectResourceList(r);
            selectedTree = selectResourceTree(r);

            if (selectedList || selectedTree) { // Assures the found object is
                                                // visible
                if (getJTabbedPane().getSelectedComponent() != getJScrollPaneResources()) {
                    getJTabbedPane().setSelectedComponent(
                            getJScrollPaneResources());
                }
                if (putFocus) {
                    getJScrollPaneResources().requestFocusInWindow();
                }
            }
        } else {
            if (!putFocus) {
                getJResourcesList().clearSelection();
                getJResourcesTree().clearSelection();
            }
        }
    }

    /**
     * Returns null without a DTS, whatever the views hold; otherwise reads only from the view of
     * the current mode.
     */
    @Override
    public XMLElementDefinition getSelectedElement() {

        if (dataProvider.getDTS() == null) {
            return null;
        }
        if (getJCheckBoxTree().isSelected()) {
            return getSelectedConceptTree();
        } else {
            return getSelectedConceptList();
        }
    }

    /**
     * Resource counterpart of getSelectedElement, with the same DTS and mode rules.
     */
    @Override
    public XBRLResource getSelectedResource() {
        if (dataProvider.getDTS() == null) {
            return null;
        }
        if (getJCheckBoxTree().isSelected()) {
            return getSelectedResourceTree();
        } else {
            return getSelectedResourceList();
        }
    }

    /**
     * Looks the entry up by QName in the list model and returns null when no entry has that name;
     * the element itself must not be null.
     */
    public HasIndex findListConcept(XMLElementDefinition element) {
        return ((ConceptsListModel)(getJConceptsList().getModel())).findByKey(element.getQName());
    }

    /**
     * Looks the entry up by resource code; null when absent.
     */
    public HasIndex findListResource(XBRLResource resource) {
        return ((ResourcesListModel)(getJResourcesList().getModel())).findByKey(resource.getCode());
    }

    
    @Override
    public void addConcept(XMLElementDefinition element) {
        // Only items and tuples are shown; any other kind of element is ignored entirely, with no
        // GUI refresh.
        if (element instanceof XBRLItem || element instanceof XBRLTuple) {
            // A ListConcept with the same QName already present is replaced in place and keeps its
            // position; addElement then returns false, so the counters do not grow.
            boolean added = ((ConceptsListModel) getJConceptsList().getModel())
                    .addElement(new ListConcept(element, labelsProvider
                            .getLabel(element), dataProvider));
            // Runs even when the entry was a replacement, so a changed label is re-sorted; during
            // a bulk it is only recorded.
            processConceptGUIEvent();
            if (added) {
                if (element instanceof XBRLItem) {
                    items++;
                } else if (element instanceof XBRLTuple) {
                    tuples++;
                }
            }
        }
    }

    /**
     * Finds the stored entry by QName and removes that entry, so the argument need not be the same
     * object that was added; the argument's type picks the counter.
     */
    @Override
    public void delConcept(XMLElementDefinition element) {
        ConceptsListModel model = (ConceptsListModel) getJConceptsList()
                .getModel();
        ListConcept key = model.findByKey(element.getQName());
        if (key != null) {
            boolean removed = model.delElement(key);
            processConceptGUIEvent();
            if (removed) {
                if (element instanceof XBRLItem) {
                    items--;
                } else if (element instanceof XBRLTuple) {
                    tuples--;
                }
            }
        } 
    }

    /**
     * Process a concept GUI event (add or del concept). If is in a BULK import
     * nothing happens, if not then the GUI is updated
     */
    private void processConceptGUIEvent() {
        // Outside a bulk, each add or delete re-sorts the whole list, sends any pending range
        // event, rebuilds the tree and refreshes the label. Inside a bulk it only sets
        // conceptEventsReceived for conceptEnd.
        if (!onConceptBulk) {
            conceptEventsReceived = false;
            ConceptsListModel model = (ConceptsListModel) getJConceptsList().getModel();
            // Sorting reassigns positions 0..n-1 in comparator order, which also closes any gap a
            // delete left in byIndex.
            model.sort(labelsComparatorConcepts);
            // Outside a bulk no range was recorded, so this sends nothing; after conceptEnd it
            // sends the range gathered during the bulk.
            model.fireIntervalUpdated();
            updateConceptsTree();
            updateLabel();
        } else {
            conceptEventsReceived = true;
        }
    }
    
    
    @Override
    public void addResource(XBRLResource resource) {
        // Resources are not filtered by type. A resource whose code is already present replaces
        // the old entry and leaves the count unchanged.
        boolean added = ((ResourcesListModel) getJResourcesList().getModel()).addElement(new ListResource(resource, labelsProvider.getLabel(resource)));
        if (added) {
            resources++;
        }
        // The counter is updated before the refresh, so updateLabel sees the new value.
        processResourceGUIEvent();
    }

    @Override
    public void delResource(XBRLResource resource) {
        ResourcesListModel model = (ResourcesListModel) getJResourcesList().getModel();
        // Only an entry found by code is removed and refreshed; an unknown resource changes
        // nothing.
        ListResource key = model.findByKey(resource.getCode());
        if (key != null) {
            boolean removed = model.delElement(key);
            if (removed) {
                resources--;
            }
            processResourceGUIEvent();
        }
    }
    
    /**
     * Process a resource GUI event (add or del resource). If is in a BULK import
     * nothing happens, if not then the GUI is updated
     */
    private void processResourceGUIEvent() {
        // Same deferral rule as processConceptGUIEvent, applied to the resources list, tree and
        // label.
        if (!onResourceBulk) {
            resourceEventsReceived = false;
            ResourcesListModel model = (ResourcesListModel) getJResourcesList().getModel();
            model.sort(labelsComparatorResources);
            model.fireIntervalUpdated();
            updateResourcesTree();
            updateLabel();
        } else {
            resourceEventsReceived = true;
        }
    }

    /**
     * Starts a concept bulk and resets the flag, so conceptEnd refreshes only if adds or deletes
     * arrived in this bulk. Calls are not counted, so nested start/end pairs end at the first
     * conceptEnd.
     */
    @Override
    public void conceptStart() {
        onConceptBulk = true;
        conceptEventsReceived = false;
    }

    @Override
    public void conceptEnd() {
        onConceptBulk = false;
        // A bulk with no changes triggers no refresh at all.
        if (conceptEventsReceived) {
            processConceptGUIEvent();
        }
    }

    @Override
    public void resourceStart() {
        // Locks before setting the flag, so resourceEnd must run on the same thread;
        // ReentrantLock.unlock from another thread throws IllegalMonitorStateException.
        onResourceLock.lock();
        onResourceBulk = true;
        resourceEventsReceived = false;
    }

    @Override
    public void resourceEnd() {
        onResourceBulk = false;
        if (resourceEventsReceived) {
            processResourceGUIEvent();
        }
        // Unlocks only after the refresh, so replaceResource cannot run between the bulk's last
        // change and the re-sort.
        onResourceLock.unlock();
    }

    @Override
    public void replaceResource(XBRLResource oldResource, XBRLResource newResource) {
        // Same lock as bulk loads, so the swap waits for an ongoing bulk on another thread.
        onResourceLock.lock();
        try {
            ListResource listResource = (ListResource) findListResource(oldResource);
            if (listResource != null) {
                // Only the wrapped resource is swapped; the entry keeps its key, position and
                // label, and no model event is fired here.
                listResource.setResource(newResource);
            }
        } finally {
            onResourceLock.unlock();
        }
    }

    /**
     * Clean the panes for items, tuples and resources.
     */
    @Override
    public void clear() {
        ((ConceptsListModel) getJConceptsList().getModel()).clear();
        ((ResourcesListModel) getJResourcesList().getModel()).clear();
        
        // Tree models are cleared after the lists; counters and remembered selections are not
        // touched here.
        clearTree(getJConceptsTree());
        clearTree(getJResourcesTree());
    }

    
    private void clearTree(JTree tree) {
        // Clearing fires a nodes-removed event for the group nodes, so the tree updates.
        AbstractTreeModel treeModel = (AbstractTreeModel)(tree.getModel());
        treeModel.clear();
        
        // Also drop the cached renderer components held by the basic tree UI
        try {
            // BasicTreeUI keeps painted renderer components in a private drawingCache table, which
            // is read by reflection and emptied. Any failure, such as the field not existing in
            // the running JDK or access being refused, is ignored, and the model stays cleared.
            TreeUI ui = tree.getUI();
            if (ui instanceof BasicTreeUI) {
                Field field = BasicTreeUI.class.getDeclaredField("drawingCache");
                field.setAccessible(true);
                Hashtable<?, ?> hashtable = (Hashtable<?,?>)(field.get(ui));
                if (hashtable != null) {
                    hashtable.clear();
                }
            }
        } catch (Exception ignore) {
        }
    }
    
    // --------------------------------------------------------------------------------

    private class CommonTreeCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 7295768006597287114L;

        
        /**
         * DefaultTreeCellRenderer is one component reused for every row, so the icons are set on
         * each call before super builds the label.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            if (value instanceof DefaultMutableTreeNode) {
                Object nodeInfo = ((DefaultMutableTreeNode) value)
                        .getUserObject();
                // Group nodes carry their group name as a String and get the icon IconsHandler
                // gives for that name, used for both open and closed; the root name is skipped.
                if (!leaf) {
                    if (nodeInfo instanceof String) {
                        String nodeText = (String) nodeInfo;
                        if (!nodeText.equals(rootTreeNodeText)) {
                            Icon iconAtTree = IconsHandler.getIcon(nodeText);
                            setOpenIcon(iconAtTree);
                            setClosedIcon(iconAtTree);
                        }
                    }
                } else {
                    // Leaves get the icon for their concept or resource.
                    if (nodeInfo instanceof ListConcept) {
                        XMLElementDefinition element = ((ListConcept) nodeInfo)
                                .getElement();
                        Icon leafIcon = IconsHandler.getIcon(element);
                        setLeafIcon(leafIcon);
                    } else if (nodeInfo instanceof ListResource) {
                        XBRLResource resource = ((ListResource) nodeInfo)
                                .getResource();
                        Icon leafIcon = IconsHandler.getIcon(resource);
                        setLeafIcon(leafIcon);
                    }
                }
            }
            return super.getTreeCellRendererComponent(tree, value, sel,
                    expanded, leaf, row, hasFocus);
        }
    }

    // --------------------------------------------------------------------------------

    private class ConceptsTreeModel extends AbstractTreeModel {
        private static final long serialVersionUID = -4206275047301378202L;

        /**
         * The root is a plain node holding the shared root text; update() rebuilds its children.
         */
        public ConceptsTreeModel() {
            super(new DefaultMutableTreeNode(rootTreeNodeText));
        }

        /**
         * Replaces every group and leaf. Entries are taken in byIndex order and grouped by tooltip
         * text into a LinkedHashMap, so groups appear in the order their first member occurs;
         * within a group, members go into a SortedCollection built with the label comparator.
         * Example: entries A(t1), B(t2), C(t1) give group t1 {A, C} then group t2 {B}.
         */
        public void update() {
            // Re-build the Tree
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
            root.removeAllChildren();

            ConceptsListModel model = (ConceptsListModel) getJConceptsList().getModel();
            LinkedHashMap<String, SortedCollection<ListConcept>> groups = new LinkedHashMap<String, SortedCollection<ListConcept>>();
            for (ListConcept i : model.byIndex.values()) {
                // Entries with equal tooltip strings share one group node, and that string becomes
                // the group node's user object and text.
                String key = i.getTooltip();
                SortedCollection<ListConcept> l = groups.get(key);
                if (l == null) {
                    l = new SortedCollection<ListConcept>(labelsComparatorConcepts);
                    groups.put(key, l);
                }
                l.add(i);

            }
            for (Iterator<String> group = groups.keySet().iterator(); group
                    .hasNext();) {
                String key = group.next();
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(key);
                root.add(node);
                for (Iterator<ListConcept> itGroup = groups.get(key).iterator(); itGroup
                        .hasNext();) {
                    ListConcept i = itGroup.next();
                    node.add(new DefaultMutableTreeNode(i));
                }
            }
            // One structure-changed event for the root tells the JTree to reload everything under
            // it.
            fireTreeStructureChanged(root, new Object[] { root }, null, null);
        }
    }

    // --------------------------------------------------------------------------------

    private class ResourcesTreeModel extends AbstractTreeModel {
        private static final long serialVersionUID = -7879462951442490621L;

        public ResourcesTreeModel() {
            super(new DefaultMutableTreeNode(rootTreeNodeText));
        }

        /**
         * Resource twin of ConceptsTreeModel.update, grouping ListResource entries by tooltip and
         * using the resource comparator.
         */
        public void update() {
            // Re-build the Tree
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
            root.removeAllChildren();

            ResourcesListModel model = (ResourcesListModel) getJResourcesList().getModel();
            LinkedHashMap<String, SortedCollection<ListResource>> groups = new LinkedHashMap<String, SortedCollection<ListResource>>();
            for (ListResource i : model.byIndex.values()) {
                String key = i.getTooltip();
                SortedCollection<ListResource> l = groups.get(key);
                if (l == null) {
                    l = new SortedCollection<ListResource>(
                            labelsComparatorResources);
                    groups.put(key, l);
                }
                l.add(i);

            }
            for (Iterator<String> group = groups.keySet().iterator(); group
                    .hasNext();) {
                String key = group.next();
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(key);
                root.add(node);
                for (Iterator<ListResource> itGroup = groups.get(key)
                        .iterator(); itGroup.hasNext();) {
                    ListResource i = itGroup.next();
                    node.add(new DefaultMutableTreeNode(i));
                }
            }
            fireTreeStructureChanged(root, new Object[] { root }, null, null);
        }

    }

    // --------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------

    private class ResourcesListModel extends
            IndexedListModel<ListResource, Integer> {
        private static final long serialVersionUID = 6225145332554772089L;

        private ResourcesListModel() {
            super();
        }

        /**
         * Resources are keyed by their Integer code.
         */
        public boolean addElement(ListResource element) {
            return super.addElement(element, element.getResource().getCode());
        }

        public boolean delElement(ListResource element) {
            return super.delElement(element, element.getResource().getCode());
        }


    }

    /**
     * Concepts are keyed by QName, so two definitions with the same QName share one entry.
     */
    private class ConceptsListModel extends
            IndexedListModel<ListConcept, QName> {
        private static final long serialVersionUID = -3870301666060863989L;

        private ConceptsListModel() {
            super();
        }

        public boolean addElement(ListConcept element) {
            return super.addElement(element, element.getElement().getQName());
        }

        public boolean delElement(ListConcept element) {
            return super.delElement(element, element.getElement().getQName());
        }

    }

    /**
     * List model with two maps over the same values: byKey finds an entry by its key and gives the
     * size, and byIndex maps display position to entry. Each value also stores its own position
     * through setIndex, which delElement and sort rely on. The outer bulk flags decide whether
     * changes are announced at once or gathered into one range.
     */
    private abstract class IndexedListModel<V extends HasIndex, K> extends
            AbstractListModel<V> {

        private static final long serialVersionUID = 8767203311248716954L;
        /**
         * Insertion-ordered; sort() reads its values to rebuild byIndex.
         */
        protected LinkedHashMap<K, V> byKey = new LinkedHashMap<K, V>();
        /**
         * Declared as HashMap but created as LinkedHashMap, so copyTo and the tree rebuilds see
         * entries in insertion order, which after sort() is comparator order.
         */
        protected HashMap<Integer, V> byIndex = new LinkedHashMap<Integer, V>();

        // Indexing variables
        private int lastKey = 0;
        // --
        // This two variable save the max and the min key inserted for BULK
        // events. This values are used as "hint" for the fireIntervalUpdated
        private int minKey = Integer.MAX_VALUE;
        /**
         * Start as an empty range, with min above max; saveMaxMinKey widens it and
         * fireIntervalUpdated resets it.
         */
        private int maxKey = Integer.MIN_VALUE;
        /**
         * Kind of the latest bulk change. saveMaxMinKey sets one flag and clears the other, so
         * after mixed adds and deletes only the last kind remains, while the range spans all of
         * them.
         */
        private boolean addOp = false;
        private boolean delOp = false;

        // --

        @Override
        public int getSize() {
            return byKey.size();
        }

        /**
         * Returns true only for a new key. Example: with lastKey 4, adding key k gives the value
         * index 4, stores it at position 4, announces row 4 (or records it during a bulk) and sets
         * lastKey to 5.
         */
        protected boolean addElement(V element, K key) {
            boolean added = false;
            // put replaces any previous value for the key at once, so byKey always holds the
            // newest entry.
            V e = byKey.put(key, element);
            if (e == null) {
                element.setIndex(lastKey);
                byIndex.put(lastKey, element);
                added = true;
                // Either bulk flag defers announcements, so a concept bulk also defers
                // resources-list events and the other way round.
                if (onConceptBulk  || onResourceBulk) {
                    saveMaxMinKey(true, false, lastKey);
                } else {
                    fireIntervalAdded(this, lastKey, lastKey);
                }
                lastKey++;
            } else {
                // For an existing key, the new value takes over the old position and is announced
                // as changed, even during a bulk.
                element.setIndex(e.getIndex());
                byIndex.put(e.getIndex(), element);
                fireContentsChanged(this, e.getIndex(), e.getIndex());
            }
            return added;
        }

        /**
         * Example: bulk adds at 5, 6 and 7 leave minKey 5 and maxKey 7, later announced as one
         * interval 5..7.
         */
        private void saveMaxMinKey(boolean addOp, boolean delOp, int l) {
            this.addOp = addOp;
            this.delOp = delOp;
            if (l > maxKey) {
                maxKey = l;
            }
            if (l < minKey) {
                minKey = l;
            }
        }

        /**
         * Sends the gathered range once and resets it; with no bulk changes both flags are false
         * and nothing is sent.
         */
        public void fireIntervalUpdated() {
            if (addOp && delOp) {
                // Impossible State
                throw new RuntimeException("Invalid State");
            }
            if (addOp) {
                fireIntervalAdded(this, minKey, maxKey);
            }
            if (delOp) {
                fireIntervalRemoved(this, minKey, maxKey);
            }
            // Clean needed variables
            minKey = Integer.MAX_VALUE;
            maxKey = Integer.MIN_VALUE;
            addOp = false;
            delOp = false;
        }

        /**
         * Finds the entry by the position stored in element, so element must be the stored
         * instance (as returned by findByKey), not merely an equal one. A negative index, or a
         * position already empty, returns false.
         */
        protected boolean delElement(V element, K key) {
            int index = element.getIndex();
            if (index < 0) {
                return false;
            }
            // byIndex has a gap at this position until the next sort, and getElementAt returns
            // null there.
            V e = byIndex.remove(index);
            if (e != null) {
                // The key leaves byKey only after the position was found, so both maps stay in
                // step.
                byKey.remove(key);
                if (onConceptBulk  || onResourceBulk) {
                    saveMaxMinKey(false, true, index);
                } else {
                    fireIntervalRemoved(this, index, index);
                }
                return true;
            }
            return false;
        }

        @Override
        public V getElementAt(int i) {
            // Rows are looked up by position in byIndex, whose keys run 0..size-1 after a sort.
            return byIndex.get(i);
        }

        public V findByKey(K key) {
            return byKey.get(key);
        }

        /**
         * Rebuilds byIndex from byKey in the iteration order of a SortedCollection built with the
         * comparator, and renumbers each value. Example: three entries end with positions 0, 1 and
         * 2, lastKey becomes 3, and rows 0..2 are announced as changed.
         */
        public void sort(Comparator<V> comparator) {
            SortedCollection<V> newSet = new SortedCollection<V>(comparator);
            newSet.addAll(byKey.values());
            byIndex.clear();
            lastKey = 0;
            for (V v : newSet) {
                v.setIndex(lastKey);
                byIndex.put(lastKey,  v);
                lastKey++;
            }
            fireContentsChanged(this, 0, lastKey - 1);
        }
        
        /**
         * Empties both maps and restarts positions at 0, announcing the removal only if there was
         * something to remove. Example: 4 entries give one removed interval 0..3. The values keep
         * their old stored index.
         */
        public void clear() {
            int size = byKey.size();
            byKey.clear();
            byIndex.clear();
            lastKey = 0;
            if (size > 0) {
                fireIntervalRemoved(this, 0, size - 1);
            }
        }
        
        /**
         * Appends the values in byIndex order, which is display order; the caller's list is not
         * cleared first.
         */
        public void copyTo(List<V> list) {
            list.addAll(byIndex.values());
        }
    }

    /**
     * DefaultTreeModel whose clear() removes every top-level child and announces the removal.
     */
    private abstract class AbstractTreeModel extends DefaultTreeModel {
        private static final long serialVersionUID = 366911202411638543L;

        public AbstractTreeModel(TreeNode node) {
            super(node);
        }
        
        public void clear() {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
            int childCount = root.getChildCount();
 
            // Children and their positions are collected before removeAllChildren because they can
            // no longer be looked up afterwards, and the event needs both. With no children both
            // arrays are empty.
            int[] childIndexes = new int[childCount];
            TreeNode[] children = new TreeNode[childCount];
            if (childCount > 0) {
                TreeNode nextChild = root.getFirstChild();
                for (int ii = 0; ii < childCount; ii++) {
                    children[ii] = nextChild;
                    childIndexes[ii] = root.getIndex(nextChild);
                    nextChild = root.getChildAfter(nextChild);
                }
            }
            
            root.removeAllChildren();
            // The path is just the root, the parent of the removed nodes.
            fireTreeNodesRemoved(root, new Object[]{root}, childIndexes, children);
        }
    }

    // --------------------------------------------------------------------------------

    private static class LabelsComparatorResources implements
            Comparator<ListResource> {
        /**
         * Nulls sort first; otherwise entries compare by toString, the text
         * DefaultListCellRenderer shows for a non-Icon value. String.compareTo is case-sensitive,
         * so "Zeta" sorts before "alpha".
         */
        @Override
        public int compare(ListResource o1, ListResource o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            } else {
                return o1.toString().compareTo(o2.toString());
            }
        }
    }

    private static class LabelsComparatorConcepts implements
            Comparator<ListConcept> {
        /**
         * Same ordering as for resources, applied to ListConcept.
         */
        @Override
        public int compare(ListConcept o1, ListConcept o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            } else {
                return o1
                        .toString()
                        .compareTo(o2.toString());
            }
        }
    }

    /**
     * List renderer that keeps the default text and colours and adds the resource's icon.
     */
    private class ResourceListCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // super sets the text from the value and the selection colours; the icon is then set
            // on the same reused label.
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            ListResource le = (ListResource) value;
            try {
                setIcon(IconsHandler.getIcon(le.getResource()));
            } catch (NullPointerException e) {
                return null;
            }

            return this;
        }

    }

    /**
     * Concepts list renderer: default text and colours, the concept's icon, and optionally a
     * background per namespace.
     */
    private class ConceptListCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            ListConcept le = (ListConcept) value;
            try {
                setIcon(IconsHandler.getIcon(le.getElement()));
                // Colorize concepts lists background by namespace
                if (dataProvider.isUseColorizedTaxonomies()) {
                    // Set after super, so it replaces the background super chose; the colour is
                    // looked up by the namespace URI of the concept's QName.
                    setBackground(dataProvider.getPermanentColorProvider()
                            .getColor(le.getElement().getQName().getNamespaceURI()));
                }
            } catch (NullPointerException e) {
                return null;
            }

            return this;
        }

    }

    // -------------------------------------------------------------------------
    // Custom actions that can be used on any element
    // -------------------------------------------------------------------------

    /**
     * Action that selects an element in the pane, no matter what mode is active
     * 
     */
    public static class GotoElementAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private MainPaneList paneList;
        private XMLElementDefinition element;

        /**
         * The action's display name is the element's label from the panel's labels provider.
         */
        public GotoElementAction(MainPaneList paneList,
                XMLElementDefinition element) {
            super(paneList.getLabelsProvider().getLabel(element));
            this.paneList = paneList;
            this.element = element;
        }

        /**
         * Selects with focus, which brings the concepts tab forward when the element is found.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            paneList.selectElement(element, true);
        }

    }

}
