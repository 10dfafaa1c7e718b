/*
 * A Swing panel that shows one dimension as a single row: an activation icon, the dimension name,
 * a combo box of its visible members, a triangle button that opens the member-visibility editor,
 * and a plus button that asks for new typed-dimension values. The combo content is built by
 * ComboBoxMembersModel.update(), which rebuilds the visible members and restores the selection
 * cached for this dimension in the parent TablePanel. User selections flow back to that parent
 * through cmbItemListener. In a dimensional facts view, picking a duration period also moves the
 * instant-period panel to the matching end date. Other components are told about changes through
 * the three property-change names declared below. clear() detaches every listener and nulls the
 * dimension, parent, table and model references.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.NullMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.gui.autotyped.AutoTypedAlgorithmInterface;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ************************************************ DIMENZE ----------------------------------------------
 * label-comboBox-label ***********************************************
 */
public class DimensionPanel extends JPanel {

    private static final long serialVersionUID = 6662822842559370440L;

    /**
     * Fired with null old and new values after update() rebuilds the model and after enableCombo()
     * or disableCombo() change which child components are visible.
     */
    public static final String COMBO_SIZE_CHANGED = "ComboSizeChanged";

    /**
     * Fired by cmbItemListener on every SELECTED event, including programmatic ones. The old value
     * is the item from the preceding DESELECTED event, or null, and the new value is the selected
     * item.
     */
    public static final String SELECTED_MEMBER_CHANGED = "SelectedMemberChanged";

    /**
     * Fired by the plus-button handler with the produced XMLFragmentMember array as the new value.
     * clear() removes only the DimensionalViewPanel.PropertyChangeListenerLocal listeners
     * registered under this name.
     */
    public static final String FORM_UPDATE_REQUIRED = "FormUpdateRequired";

    private static Logger log = LogManager.getLogger(DimensionPanel.class);

    /**
     * Default border with paired white and grey one-pixel lines on the left and right. border2
     * adds top lines and a grey bottom line; setBorderUpDown chooses between them.
     */
    private static CompoundBorder border1 = new CompoundBorder(
            new MatteBorder(0, 1, 0, 1, new Color(255, 255, 255)),
            new MatteBorder(0, 1, 0, 1, new Color(128, 128, 128)));
    private static CompoundBorder border2 = new CompoundBorder(
            new MatteBorder(1, 1, 0, 1, new Color(255, 255, 255)),
            new MatteBorder(1, 1, 1, 1, new Color(128, 128, 128)));
    /**
     * May hold a FilteredDimensionVisibility wrapper. getDimension(true) unwraps it to the source
     * dimension, which the item listener and the visibility editor use.
     */
    @SuppressWarnings("unchecked")
    private transient Dimension<?> dim = null;
    private JLabel dimLabel = null;
    private JLabel dimLabelBtn = null;
    private JComboBox<Member<?>> cmbMembers = null;
    private JLabel btnWnd = null;
    /**
     * These icon fields are static, so they are shared by all panels. Each is loaded lazily by its
     * getter and stays null if loading throws IOException.
     */
    private static ImageIcon imageNormal = null;
    private static ImageIcon imageRollOver = null;

    private static ImageIcon imagePlusNormal = null;
    private static ImageIcon imagePlusRollOver = null;
    private static ImageIcon imageDimensionActive = null;
    private static ImageIcon imageDimensionInactive = null;

    private JTable table;
    private JLabel btnDomain = null;
    /**
     * The parent holds the cached selected member per dimension and the user-selecting flag that
     * the item listener consults. ComboBoxMembersModel.update() does nothing while this is null.
     */
    private transient TablePanel dimensionPanelParent = null;

    /**
     * Toggles the activation icon only while the combo is visible, so after disableCombo() clicks
     * are ignored. Entity and period dimensions never get this listener (see getMainJLabelBtn).
     */
    private transient MouseAdapter maMainLabelBtn = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (getCmbMembers().isVisible()) {
                // user clicked on label => activate / deactivate dimension
                setDimensionActivable(!getDimensionActivated());
            }
        }
    };

    /**
     * change in selection in comboBox.
     */
    private transient ItemListener cmbItemListener = new ItemListener() {

        // Keeps the item from the DESELECTED event that JComboBox sends before the SELECTED event,
        // so SELECTED_MEMBER_CHANGED can report it. It is reset after each firing.
        private Object oldValue = null;

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                String selectedText = cmbMembers.getSelectedItem().toString();
                // The parent's selection cache is written only when the combo is visible and the
                // parent reports that the user is selecting. Other selections, such as those made
                // by update() or by the instant sync below, only update the tooltip and fire
                // events.
                if (isComboEnabled() && dimensionPanelParent.isUserSelecting()) {
                    // if disabled then combobox is not working as active which user could change!
                    dimensionPanelParent.setSelectedDimensionMember(dim, selectedText);
                }
                cmbMembers.setToolTipText(selectedText);

                // Only a DimensionalViewPanel facts table is refreshed here. The period
                // synchronisation also runs only in that view, and only when the unwrapped
                // dimension is the duration period dimension.
                if (getJTable().getModel() instanceof DimensionalViewPanel.DimFactsTableModel) {
                    ((DimensionalViewPanel.DimFactsTableModel) table.getModel()).update();
                    if (PeriodDimensionDuration.getName(null).equals(getDimension(true).getName())) {
                        /*
                         * Synchronization of combo boxes. Default period synchronizes to the same day Instant.
                         */
                        DimensionalViewPanel parent = ((DimensionalViewPanel.DimFactsTableModel) getJTable().getModel()).getParent();
                        var instantDim = parent.getDimension(PeriodDimensionInstant.getName(null));
                        if (instantDim != null) {
                            var selMember = cmbMembers.getSelectedItem();
                            Member<?> correlatedInstantMember;
                            if (selMember instanceof Member) {
                                Object durationPeriodSel = ((Member<?>) selMember).getMember();
                                if (durationPeriodSel instanceof ColumnPeriod) {
                                    var durPer = (ColumnPeriod) durationPeriodSel;
                                    // A duration ending on day E maps to an instant ColumnPeriod
                                    // whose start and end are both E, keeping the duration's
                                    // getBoySupport() value.
                                    var instantPeriodCorr = new ColumnPeriod(durPer.getBoySupport(), durPer.getEnd(), durPer.getEnd());
                                    // The lookup returns the instant dimension's own equal member,
                                    // or null. With null, or with no panel for the instant
                                    // dimension, the instant combo is left unchanged.
                                    correlatedInstantMember = ((Dimension) instantDim).findMember((Member) new PeriodMember(instantPeriodCorr, instantDim));
                                    if (correlatedInstantMember != null) {
                                        var instantDP = parent.getDimensionPanel(instantDim);
                                        if (instantDP != null) {
                                            // Setting the instant combo triggers that panel's own
                                            // item listener, which writes to the cache only under
                                            // its own conditions.
                                            instantDP.getDimensionPanel().cmbMembers.setSelectedItem(correlatedInstantMember);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                firePropertyChange(SELECTED_MEMBER_CHANGED, oldValue, e.getItem());
                oldValue = null;
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                // The DESELECTED event arrives just before the matching SELECTED one;
                // removeAllItems() in clear() also produces such events.
                oldValue = e.getItem();
            }
        }
    };

    /*
     * Combo boxes model for members. Special feature is invocation of method update(), which
     * initializes its content based on the visible members of the dimension.
     */
    private ComboBoxMembersModel cmbModel = new ComboBoxMembersModel();

    /**
     * Mouse adapter showing the popup dialog for editing member visibility.
     */
    private transient MouseAdapter maBtnWnd = new MouseAdapter() {

        // Created on first use and then reused. Its dimension and role are set only when it is
        // created.
        private DimensionMemberVisibilityEditor dmve = null;

        /** True if the left mouse button was pressed. */
        private boolean altClicked = false;

        /** True if the last left release already opened the editor. */
        private boolean openedOnRelease = false;

        @Override
        public void mouseEntered(MouseEvent e) {
            if (getBtnWnd().isEnabled()) {
                getBtnWnd().setIcon(getTriangleRollOverIcon());
            }
            altClicked = false;
        }

        @Override
        public void mouseExited(MouseEvent e) {
            getBtnWnd().setIcon(getTriangleNormalIcon());
            altClicked = false;
        }

        @Override
        public void mousePressed(MouseEvent pE) {
            // nothing here which might cause component creation
            altClicked = pE.getButton() == MouseEvent.BUTTON1;
            openedOnRelease = false;
        }

        @Override
        public void mouseReleased(MouseEvent pE) {
            // A left press followed by a left release on this label opens the editor at release.
            // openedOnRelease then tells mouseClicked to return, so one click cannot open the
            // dialog twice.
            if (altClicked && pE.getButton() == MouseEvent.BUTTON1) {
                altClicked = false;
                openedOnRelease = true;
                showPopupEditDimensionMembersVisibility();
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            altClicked = false;
            // mouseClicked opens the editor only when the preceding release did not, and only
            // while the button is enabled.
            boolean handled = openedOnRelease;
            openedOnRelease = false;
            if (handled || !getBtnWnd().isEnabled()) {
                return;
            }

            if (e.getButton() == MouseEvent.BUTTON1) {
                showPopupEditDimensionMembersVisibility();
            }
        }

        private void showPopupEditDimensionMembersVisibility() {
            DimensionMemberVisibilityEditor dialog = getDimensionMemberVisivilityEditor();

            dialog.setVisible(true);
            // The status is read right after setVisible(true) returns. On status 0 the combo is
            // rebuilt and the parent view refreshed; any other status leaves everything unchanged.
            if (dialog.getStatus() == 0) {
                update();
                dimensionPanelParent.updateView();
            }
        }

        private DimensionMemberVisibilityEditor getDimensionMemberVisivilityEditor() {
            if (dmve == null) {
                dmve = new DimensionMemberVisibilityEditor(getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider().getFrameForDialogs());
                dmve.setDimensionAndRole(getDimension(true), getDimensionalViewPanel().getInstanceDocumentPane().getSelectedRole());
            }
            return dmve;
        }
    };
    private transient MouseListener btnDomainMouseListener = null;
    private DlgSelectDimension dlgSelectDimension = null;

    @SuppressWarnings("unchecked")
    public DimensionPanel(Dimension<?> pDim, JTable table, TablePanel pDimensionPanelParent) {
        // All three references are stored before initialize(), because the lazy getters it calls
        // read dim (label text, domain check), the parent (button enabling, first model update)
        // and the table.
        this.dimensionPanelParent = pDimensionPanelParent;
        this.dim = pDim;
        this.table = table;
        initialize();
    }

    protected JTable getJTable() {
        return table;
    }

    /**
     * The text becomes the dimension name followed by a colon, or "(null):" when no dimension was
     * given.
     */
    private JLabel getMainJLabel() {
        if (dimLabel == null) {
            dimLabel = new JLabel("Dimension Name:");
            dimLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
            if (dim != null) {
                dimLabel.setText(dim.getDimensionName() + ":");
            } else {
                dimLabel.setText("(null):");
            }
        }
        return dimLabel;
    }

    /**
     * For a null dimension and for the entity and both period dimensions, the icon gets no hand
     * cursor and no click listener, so it cannot be toggled.
     */
    private JLabel getMainJLabelBtn() {
        if (dimLabelBtn == null) {
            dimLabelBtn = new JLabel(getDimensionImage(true));
            if (dim == null || Dimension.entityDimension.equals(dim.getName())
                    || Dimension.periodDimensionInstant.equals(dim.getName())
                    || Dimension.periodDimensionDuration.equals(dim.getName())) {
                // We do not allow activation or deactivation of Entity Identifier dimension
                // NOP here
            } else {
                dimLabelBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                dimLabelBtn.addMouseListener(maMainLabelBtn);
            }
        }
        return dimLabelBtn;
    }

    /**
     * Both 16x16 icons are loaded together on the first call from the context class loader.
     * getDimensionActivated compares the current icon with the cached inactive instance, and
     * ImageIcon equality is reference equality, so these cached objects must not be replaced.
     */
    private static ImageIcon getDimensionImage(boolean active) {
        if (imageDimensionActive == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("dimensions.svg");
            try {
                imageDimensionActive = new ImageIcon((new SvgImage(pathIcon, 16, 16).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        if (imageDimensionInactive == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("dimensionsDisabled.svg");
            try {
                imageDimensionInactive = new ImageIcon((new SvgImage(pathIcon, 16, 16).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        return active ? imageDimensionActive : imageDimensionInactive;
    }


    @SuppressWarnings("unchecked")
    public Dimension<?> getDimension(boolean useSource) {
        if (dim instanceof FilteredDimensionVisibility && useSource == true) {
            return ((FilteredDimensionVisibility) dim).getSourceDimension();
        }
        return dim;
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
        // Grid columns 0 to 4 hold the icon, name, combo, triangle and plus button in one row.
        // Only the combo stretches, with horizontal fill, weightx 1 and a 3-pixel left inset.
        this.setSize(new java.awt.Dimension(300, DimensionPanelExt.DIMENSION_PANEL_HEIGHT));
        GridBagConstraints gridBagMainLabelBtnConstraints = new GridBagConstraints();
        gridBagMainLabelBtnConstraints.weighty = 1.0;
        gridBagMainLabelBtnConstraints.gridx = 0;
        gridBagMainLabelBtnConstraints.gridy = 0;
        GridBagConstraints gridBagMainLabelConstraints = new GridBagConstraints();
        gridBagMainLabelConstraints.weighty = 1.0;
        gridBagMainLabelConstraints.gridx = 1;
        gridBagMainLabelConstraints.gridy = 0;
        GridBagConstraints gridBagComboConstraints = new GridBagConstraints();
        gridBagComboConstraints.weighty = 1.0;
        gridBagComboConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagComboConstraints.gridy = 0;
        gridBagComboConstraints.weightx = 1.0;
        gridBagComboConstraints.insets = new Insets(0, 3, 0, 0);
        gridBagComboConstraints.gridx = 2;

        GridBagConstraints gridBagBtnWndConstraints = new GridBagConstraints();
        gridBagBtnWndConstraints.weighty = 1.0;
        gridBagBtnWndConstraints.gridx = 3;
        gridBagBtnWndConstraints.gridy = 0;

        GridBagConstraints gridBagBtnDomainConstraints = new GridBagConstraints();
        gridBagBtnDomainConstraints.weighty = 1.0;
        gridBagBtnDomainConstraints.gridx = 4;
        gridBagBtnDomainConstraints.gridy = 0;

        this.setLayout(new GridBagLayout());
        this.setBorder(border1);
        this.add(getMainJLabelBtn(), gridBagMainLabelBtnConstraints);
        this.add(getMainJLabel(), gridBagMainLabelConstraints);
        // getCmbMembers() creates the combo and runs the first model update here.
        this.add(getCmbMembers(), gridBagComboConstraints);
        this.add(getBtnWnd(), gridBagBtnWndConstraints);
        this.add(getBtnDomain(), gridBagBtnDomainConstraints);
    }

    @SuppressWarnings("unchecked")
    protected JComboBox<Member<?>> getCmbMembers() {
        // The item listener is attached before the first update(). A selection that update makes
        // changes the model's selected item, which JComboBox turns into item events, so the
        // listener already sees it.
        if (cmbMembers == null) {
            cmbMembers = new JComboBox<>(cmbModel);
            cmbMembers.addItemListener(cmbItemListener);
            update();
        }
        return cmbMembers;
    }

    /**
     * Updates content of this combo box to represent the members of its dimension.
     */
    public void update() {
        // This operation is performed through model. When this update does not change
        // visible size notification is not send.
        if (((ComboBoxMembersModel) getCmbMembers().getModel()).update()) {
            firePropertyChange(COMBO_SIZE_CHANGED, null, null);
        }
    }

    protected JLabel getBtnWnd() {
        // The triangle button starts hidden; enableCombo() and disableCombo() both make it
        // visible.
        if (btnWnd == null) {
            btnWnd = new JLabel();
            btnWnd.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnWnd.setToolTipText(Messages.getString("DimensionPanel.DomainVisibilityToolTip")); //$NON-NLS-1$

            // normal
            btnWnd.setIcon(getTriangleNormalIcon());
            btnWnd.setIconTextGap(0);
            btnWnd.setVisible(false);
            btnWnd.addMouseListener(maBtnWnd);
        }
        return btnWnd;
    }

    /**
     * The triangle and plus icons are 15x13 and each is cached independently by its own getter.
     */
    protected static Icon getTriangleNormalIcon() {
        if (imageNormal == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("btnTriangle_normal.svg");
            try {
                imageNormal = new ImageIcon((new SvgImage(pathIcon, 15, 13).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        return imageNormal;
    }

    protected static Icon getPlusRollOverIcon() {
        if (imagePlusRollOver == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("btnPlus_mouseOver.svg");
            try {
                imagePlusRollOver = new ImageIcon((new SvgImage(pathIcon, 15, 13).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        return imagePlusRollOver;
    }

    protected static Icon getPlusNormalIcon() {
        if (imagePlusNormal == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("btnPlus_normal.svg");
            try {
                imagePlusNormal = new ImageIcon((new SvgImage(pathIcon, 15, 13).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        return imagePlusNormal;
    }

    protected static Icon getTriangleRollOverIcon() {
        if (imageRollOver == null) {
            URL pathIcon = Thread.currentThread().getContextClassLoader().getResource("btnTriangle_mouseOver.svg");
            try {
                imageRollOver = new ImageIcon((new SvgImage(pathIcon, 15, 13).getImage()));
            } catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
        return imageRollOver;
    }

    @Override
    public int getHeight() {
        return DimensionPanelExt.DIMENSION_PANEL_HEIGHT;
    }

    @Override
    public int getWidth() {
        // Once a minimum size is set, the width reported is the minimum width; getSize() combines
        // this width with the fixed height.
        if (!isMinimumSizeSet()) {
            return super.getWidth();
        }

        return getMinimumSize().width;
    }

    @Override
    public void setMinimumSize(java.awt.Dimension minimumSize) {
        // Unless the parent DimensionPanelExt is in NORMAL width mode, the panel is also resized
        // to the new minimum. A null minimum only clears it.
        super.setMinimumSize(minimumSize);

        // in normal width mode the size is left unchanged, otherwise it is forced to the minimum size
        Container dimExt = this.getParent();
        if (dimExt instanceof DimensionPanelExt) {
            if (((DimensionPanelExt) dimExt).getWidthMode() == DimensionPanelExt.WidthMode.NORMAL) {
                return;
            }
        }

        if (minimumSize != null) {
            setSize(minimumSize);
        }
    }

    /**
     * If the minimum size was requested, this method returns this size. Else it returns normal size.
     */
    @Override
    public java.awt.Dimension getSize() {
        return new java.awt.Dimension(getWidth(), getHeight());
    }

    /**
     * Hides the combo, which also makes the activation icon ignore clicks. The plus button is
     * shown only for an open dimension whose button is enabled, the triangle is shown, and the
     * icon gets the default cursor.
     */
    public void disableCombo() {
        getCmbMembers().setVisible(false);
        getBtnDomain().setVisible(isDomainVisibleInTableHeaders() && getBtnDomain().isEnabled());
        getBtnWnd().setVisible(true);
        getMainJLabelBtn().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        firePropertyChange(COMBO_SIZE_CHANGED, null, null);
    }

    /**
     * If user is able to set values for the dimension by hand.
     *
     * @return If dimension panel should contain BtnDomain.
     */
    protected boolean isDomainVisibleInTableHeaders() {
        // True only for a non-null dimension whose isOpen() holds.
        return this.dim != null && this.dim.isOpen();
    }

    public void enableCombo() {
        getCmbMembers().setVisible(true);
        // Here the plus button's visibility follows hasDomain() and does not depend on whether the
        // button is enabled.
        getBtnDomain().setVisible(hasDomain());
        getBtnWnd().setVisible(true);

        try {
            // The hand cursor is restored except for the entity and period dimensions. Any
            // exception from these checks is swallowed, and the size event still fires.
            if (Dimension.entityDimension.equals(dim.getName()) || Dimension.periodDimensionInstant.equals(dim.getName())
                    || Dimension.periodDimensionDuration.equals(dim.getName())) {
                // We do not allow activation or deactivation of Entity Identifier dimension
                // NOP here
            } else {
                getMainJLabelBtn().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        } catch (Exception ignore) {
            XMLTools.noopExceptionIgnored(ignore);
        }
        firePropertyChange(COMBO_SIZE_CHANGED, null, null);
    }

    /**
     * @return If this combo is visible.
     */
    public boolean isComboEnabled() {
        return getCmbMembers().isVisible();
    }

    /**
     * Returns selected member of this panel (selected member of combo box).
     */
    public Member<?> getSelectedMember() {
        // An empty selection, for example an empty combo, yields a new NullMember of this
        // dimension, so callers never get null.
        Member<?> m = (Member<?>) getCmbMembers().getSelectedItem();
        if (m == null) { // new member if not set
            m = new NullMember((Dimension) dim);
        }
        return m;
    }

    /**
     * Selects member given as the parameter.
     *
     * @param pMember A new member to be selected in this dimension panel.
     */
    public void setSelectedMember(Member<?> pMember) {
        getCmbMembers().setSelectedItem(pMember);
    }

    /**
     * Each element's toString() is compared with the name, and every match is selected in turn, so
     * the last matching index wins. With no match, the selection is unchanged.
     */
    public void setSelectedMember(String pMemberName) {
        ComboBoxModel<Member<?>> model = getCmbMembers().getModel();
        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            if (model.getElementAt(i).toString().equals(pMemberName)) {
                getCmbMembers().setSelectedIndex(i);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super.setEnabled, so the panel's own enabled flag, the triangle button and
        // the activation icon are untouched. The plus button is enabled only if the dimension has
        // a domain.
        getMainJLabel().setEnabled(enabled);
        getCmbMembers().setEnabled(enabled);
        getBtnDomain().setEnabled(enabled && hasDomain());
    }

    /**
     * changes activation icon of this dimension
     *
     * @param active new activation/deactivation state for this dimension.
     */
    public void setDimensionActivable(boolean active) {
        // Only the icon changes; getDimensionActivated reads the state back from the icon.
        getMainJLabelBtn().setIcon(getDimensionImage(active));
    }

    /**
     * @return if this dimension is activated.
     */
    public boolean getDimensionActivated() {
        // A label without an icon counts as activated.
        Icon icon = getMainJLabelBtn().getIcon();
        // Compares with the cached inactive icon instance, so only that exact object counts as
        // deactivated.
        return icon == null || !icon.equals(getDimensionImage(false));
    }

    protected JLabel getBtnDomain() {
        if (btnDomain == null) {
            btnDomain = new JLabel();
            btnDomain.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // domainToolTip() and domainActionListener() are overridable hooks called once here,
            // when the button is created.
            btnDomain.setToolTipText(domainToolTip());

            btnDomain.setIcon(getPlusNormalIcon());
            btnDomain.setIconTextGap(0);
            // The button is enabled when there is no parent or when the parent's instance document
            // is editable.
            btnDomain.setEnabled(dimensionPanelParent == null || dimensionPanelParent.getInstanceDocumentPane().isEditable());
            btnDomain.setVisible(hasDomain());

            btnDomainMouseListener = domainActionListener();
            btnDomain.addMouseListener(btnDomainMouseListener);
        }
        return btnDomain;
    }



    /**
     * @return If this dimension panel does have a domain button/menu.
     */
    protected boolean hasDomain() {
        // True for typed dimensions and for virtual dimensions that are open.
        return dim.getType().equals(Dimension.DimensionType.TYPED)
                || (dim instanceof VirtualDimension && ((VirtualDimension) dim).isOpen());
    }

    protected String domainToolTip() {
        return Messages.getString("DimensionPanel.DimensionDomainEditor");
    }

    /**
     * Creates the action listener to be attached to the domain button.
     */
    protected MouseListener domainActionListener() {
        return new MouseAdapterLocal();
    }

    public TablePanel getDimensionalViewPanel() {
        return dimensionPanelParent;
    }

    public void setBorderUpDown(boolean pUpDown) {
        this.setBorder(pUpDown ? border2 : border1);
    }

    public void selectTopMember() {
        // Picks the first member of dim.getMembers() even if that member is hidden, and sets it
        // through the model.
        if (!dim.getMembers().isEmpty()) {
            getCmbMembers().getModel().setSelectedItem(dim.getMembers().iterator().next());
        }
    }

    public void clear() {
        // Only DimensionalViewPanel's local listeners are removed; other FORM_UPDATE_REQUIRED
        // listeners stay registered.
        for (PropertyChangeListener pcl: getPropertyChangeListeners(FORM_UPDATE_REQUIRED)) {
            if (pcl instanceof DimensionalViewPanel.PropertyChangeListenerLocal) {
                removePropertyChangeListener(FORM_UPDATE_REQUIRED, pcl);
            }
        }
        // Items are removed while cmbItemListener is still attached, so it only records the
        // deselected item before being detached.
        getCmbMembers().removeAllItems();
        getCmbMembers().removeItemListener(cmbItemListener);
        getBtnDomain().removeMouseListener(btnDomainMouseListener);
        getMainJLabelBtn().removeMouseListener(maMainLabelBtn);
        getBtnWnd().removeMouseListener(maBtnWnd);

        maBtnWnd = null;
        maMainLabelBtn = null;
        cmbItemListener = null;
        btnDomainMouseListener = null;

        dimensionPanelParent = null;
        dim = null;
        table = null;
        cmbModel = null;

        // After removeAll() the combo and plus-button references are dropped. The name label,
        // activation icon and triangle button objects are kept.
        removeAll();

        cmbMembers = null;
        btnDomain = null;
    }

    /**
     * On axis domain condition button
     */
    private class MouseAdapterLocal extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            // The roll-over icon is shown only while the button is enabled; leaving always
            // restores the normal icon.
            if (getBtnDomain().isEnabled()) {
                getBtnDomain().setIcon(getPlusRollOverIcon());
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            getBtnDomain().setIcon(getPlusNormalIcon());
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!getBtnDomain().isEnabled()) {
                return;
            }

            // On a left click, the dimension to fill is chosen first; a virtual dimension may need
            // a dialog. The algorithm registered for that dimension produces new values, each
            // value's fragment is stored in the editor source, and then FORM_UPDATE_REQUIRED is
            // fired.
            if (e.getButton() == MouseEvent.BUTTON1) {
                QName chosenDim = dim.getName();
                if (dim instanceof VirtualDimension) {
                    chosenDim = resolveOperationalDimension();
                }
                if (chosenDim == null) {
                    // A null choice means the selection dialog was cancelled, so the click does
                    // nothing.
                    return;
                }
                InstancePaneDataProvider ipd = getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider();
                AutoTypedAlgorithmInterface algorithm = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(chosenDim);
                // When the map returns its default algorithm, an algorithm derived from the DTS
                // for this dimension is used instead.
                if (algorithm.equals(AutoTypedDimensionToAlgorithmMap.getDefault())) {
                    algorithm = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(ipd.getDTS(), chosenDim);
                }
                XMLFragmentMember[] newValues = algorithm.getNewValues(ipd, chosenDim);
                // A null result means no values were produced: nothing is stored and no event
                // fires.
                if (newValues != null) {
                    EditorSource es = ipd.getEditorSource();
                    if (es instanceof EditorSourceImpl) {
                        for (XMLFragmentMember member : newValues ) {
                            // Only the fragment part of each wrapped member value is passed to
                            // addTypedDimensionMemberValue, and only when the editor source is an
                            // EditorSourceImpl.
                            PackStringAndFragment elem = new PackStringAndFragment(member.getMember());
                            ((EditorSourceImpl)es).addTypedDimensionMemberValue(chosenDim, elem.getFragment());
                        }
                    }

                    // Notify listeners that the form must be updated with the new values.
                    firePropertyChange(FORM_UPDATE_REQUIRED, null, newValues);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private QName resolveOperationalDimension() {
            Set<QName> outerDims = ((VirtualDimension) dim).getOpenDimensions();
            // With exactly one open dimension it is used directly. With several, the user picks
            // one in the dialog, and any status other than 0 returns null.
            if (outerDims.size() == 1) {
                return outerDims.iterator().next();
            }
            DlgSelectDimension dsd = getDlgSelectDimension();
            dsd.setDimensionsSet(outerDims);
            dsd.setVisible(true);
            if (dsd.getStatus() == 0) {
                return dsd.getSelectedDimension();
            }
            return null;
        }

        private DlgSelectDimension getDlgSelectDimension() {
            // The dialog is created once and reused; resolveOperationalDimension sets its
            // dimension set before each showing.
            if (dlgSelectDimension == null) {
                dlgSelectDimension = new DlgSelectDimension(dimensionPanelParent.getInstanceDocumentPane().getInstancePaneDataProvider().getFrameForDialogs(),
                        dimensionPanelParent.getDTSContainer());
            }
            return dlgSelectDimension;
        }
    }

    /**
     * Model for combo box of dimension.
     */
    private class ComboBoxMembersModel extends DefaultComboBoxModel<Member<?>> {

        private static final long serialVersionUID = -605575370978286794L;

        /**
         * Constructor without parameters.
         */
        public ComboBoxMembersModel() {
        }

        /**
         * Updates this combo box objects with members of currently set dimension.
         *
         * This operation is performed through model. When this update does not change visible size notification is not send.
         *
         * @return True if content changed and dimension panel should be updated. False if no update was performed.
         *
         */
        public boolean update() {
            // Returns false without touching the content when there is no dimension or no parent,
            // as after clear().
            if (dim == null || dimensionPanelParent == null) {
                return false;
            }

            // Try to restore the cached selected item
            String memberSelected = dimensionPanelParent.getSelectedDimensionMember(dim);

            // A cached "not selected" member counts as no selection.
            if (new NullMember(dim).toString().equals(memberSelected)) {
                memberSelected = null;
            }

            // Calls the outer getSelectedMember(), so memberPrev is a NullMember when nothing is
            // selected.
            Member<?> memberPrev = getSelectedMember();
            // The members are copied so that dropping the invisible ones does not change the
            // dimension's own collection.
            Collection<Member> mems = new LinkedList<>(dim.getMembers());
            mems.removeIf(m -> m.isVisible() == false);

            // Example: 3 visible members, 3 elements in the combo, and both the selection and the
            // cache are "A", so nothing is rebuilt and false is returned. For typed dimensions the
            // combo also holds a trailing NullMember, so the sizes differ and the model is
            // rebuilt.
            if (super.getSize() == mems.size() && memberPrev.toString().equals(memberSelected)) {
                // no change
                return false;
            }

            boolean foundFirst = false;
            // removeAllElements() clears the selection, and DefaultComboBoxModel.addElement then
            // selects the first element added. The first visible member therefore ends up selected
            // unless a branch below overrides it.
            removeAllElements();
            Member<?> foundPrev = null;
            for (Member<?> mm: mems) {
                addElement(mm);

                // Item selection: a member matching the cached selection is preferred,
                // otherwise the previously selected member is kept.
                if (foundPrev == null) {
                    // Once a member matching the cached text is found, the scan stops updating
                    // both flags. foundFirst only records that the previous member is still
                    // listed.
                    if (!foundFirst && memberPrev != null && mm.equals(memberPrev)) {
                        foundFirst = true;
                    }
                    if (memberSelected != null) {
                        if (mm.toString().equals(memberSelected)) {
                            foundPrev = mm;
                        }
                    }
                }
            }

            // With no cache and no real previous selection, the dimension default is selected when
            // it is a real member. Otherwise the auto-selected first element stays.
            if (memberSelected == null &&
                (memberPrev == null || memberPrev instanceof NullMember)) {
                    Member<?> dimDef = dim.getDefault();
                    if (dimDef != null && (dimDef instanceof NullMember == false)) {
                        setSelectedItem(dimDef);
                    }
            } else
            if (foundPrev != null || foundFirst) {
                if (foundPrev != null) {
                    // Select current
                    setSelectedItem(foundPrev);
                } else {
                    setSelectedItem(memberPrev);
                }

                fireContentsChanged(this, -1, -1);
            }

            // The trailing NullMember for typed dimensions is added after selection. With no
            // visible members it becomes the first element, so it is auto-selected.
            if (dim.getType() == Dimension.DimensionType.TYPED) {
                addElement(new NullMember(dim));
            }

            // True for every rebuild, even when the rebuilt content equals the old content.
            return true;
        }
    }
}
