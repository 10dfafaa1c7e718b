/*
 * Shows an XBRL form table in a card panel that switches between the data scroll pane and a
 * message label, with a scrollable Z-axis toolbar holding dimension panels. Resize and container
 * events on that toolbar drive computeLargePanelNewSize, which sizes a filler panel to the
 * viewport width the dimension panels leave free. Aspect queries map an aspect code to a dimension
 * QName and read the member selected for it, turning periods, entities and members into model
 * objects. Fact lookup, calculation-set collection and focus events walk or forward to the
 * FormTableDataModel behind the data table. HTML and iXBRL export wrap the table in a one-sheet
 * HTMLExportable.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.ToolbarScrollablePanel;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.HTMLExportable;
import com.rs.xbrl.common.gui.export.HTMLExporter;
import com.rs.xbrl.common.gui.export.IXBRLExporter;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPanelExt;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Form-style dimensional view that also serves as the open-aspect resolver and HTML export source
 * for its own table.
 */
@SuppressWarnings("serial")
public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener, HasInstanceDocumentPane,
    HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {
  private static final Logger log = LogManager.getLogger(FormViewPanel.class);
  /**
   * Qualified name with only the local part "dimension" and no namespace.
   */
  public static final QName dimension = new QName("dimension"); //$NON-NLS-1$

  /**
   * Re-sizes the filler panel whenever one of the toolbar's child components is resized, so the
   * leftover space follows the children's widths.
   */
  private class ClsSizeComponentAdapter extends ComponentAdapter {
    private JPanel panel;
    private JViewport container;
    private JPanelExt largePanel;
    private FormViewPanel dpv;

    ClsSizeComponentAdapter(JPanel panel, JViewport container, JPanelExt largePanel, FormViewPanel dpv) {
      this.panel = panel;
      this.container = container;
      this.largePanel = largePanel;
      this.dpv = dpv;
    }

    @Override
    public void componentResized(ComponentEvent e) {
      dpv.computeLargePanelNewSize(largePanel, panel, container);
    }
  }

  /**
   * Counter of pending GUI operations; while it is above zero, the Z-axis resize handler returns
   * at once instead of recomputing extra space.
   */
  private int bGUIUpdates = 0;

  /**
   * Supplies the owner frame for dialogs; when null, the typed-dimension editor is created without
   * an owner frame.
   */
  private transient HasUnitConverter hf;

  /**
   * Created on first request and reused afterwards.
   */
  private DlgTypedDimensionEditor dlgTypedDimensionEditor = null;

  /**
   * Card container holding the "data" and "label" views.
   */
  private JPanel panel;

  private JPanel pnlForLabel;

  /**
   * Inner toolbar panel of tBarZaxis, set up the first time getZAxisPanel runs.
   */
  private JPanel zAxisPanel = null;

  private ToolbarScrollablePanel tBarZaxis = null;

  /**
   * Counter that isUserSelecting reads; only a value of zero counts as the user selecting.
   */
  private int storeDimensionPositionsEnabled = 0;

  /**
   * Builds the Z-axis panel on first call and registers three listeners on it: a resize handler
   * that recomputes extra space, a container handler that switches each added DimensionPanelExt to
   * minimum width with its combo and spacer enabled, and a handler that keeps one shared resize
   * listener attached to each DimensionPanelExt it holds.
   */
  private JPanel getZAxisPanel() {
    if (zAxisPanel == null) {
      // confPanel runs before any listener here is registered, so adding the filler panel does not
      // trigger the DimensionPanelExt set-up below.
      zAxisPanel = (JPanel) getTbarZAxis().getToolbar();
      confPanel(zAxisPanel, getTbarZAxis().getViewport());
      zAxisPanel.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
          // Skips the recompute while other GUI operations are still pending, so extra space is
          // not computed from a layout that is still changing.
          if (bGUIUpdates > 0) {
            if (log.isDebugEnabled())
              log.debug("update view can't proceed until all operations are finished"); //$NON-NLS-1$
            return;
          }
          computeExtraSpaceOnZAxis();
        }
      });
      zAxisPanel.addContainerListener(new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).setWidthMode(DimensionPanelExt.WidthMode.MIN_WIDTH);
            ((DimensionPanelExt) e.getChild()).getDimensionPanel().enableCombo();
            ((DimensionPanelExt) e.getChild()).enableSpacer();
          }
        }
      });

      zAxisPanel.addContainerListener(new ContainerAdapter() {
        // One instance is shared by every child, so the remove handler can detach exactly what the
        // add handler attached.
        private ComponentAdapter sizeHandler = new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
            // A child dimension panel changing size changes the toolbar's needs, so the whole
            // Z-axis panel is laid out again.
            zAxisPanel.revalidate();
          }
        };

        @Override
        public void componentAdded(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).addComponentListener(sizeHandler);
          }
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).removeComponentListener(sizeHandler);
          }
        }
      });
    }

    return zAxisPanel;
  }

  /**
   * Adds a filler JPanelExt as high as the viewport, then listens for children being added or
   * removed. Each added child gets a ClsSizeComponentAdapter, so later size changes also resize
   * the filler. Removing the filler itself unregisters this listener. The last call sizes the
   * filler at once.
   */
  private void confPanel(final JPanel panel, final JViewport container) {
    final JPanelExt largePanel = new JPanelExt();
    // The minimum width of 10 matches the floor that computeLargePanelNewSize applies.
    largePanel.setMinimumSize(new java.awt.Dimension(10, container.getHeight()));
    largePanel.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, container.getHeight()));

    // Added before the container listener exists, so the filler's own addition is not handled as a
    // new child.
    panel.add(largePanel);

    panel.addContainerListener(new ContainerAdapter() {
      // Holds only the adapter made for the most recently added child; each addition replaces the
      // reference.
      private ClsSizeComponentAdapter listener = null;

      @Override
      public void componentAdded(ContainerEvent e) {
        computeLargePanelNewSize(largePanel, panel, container);
        FormViewPanel dpv = FormViewPanel.this;
        listener = new ClsSizeComponentAdapter(panel, container, largePanel, dpv);
        e.getChild().addComponentListener(listener);
        container.revalidate();
      }

      @Override
      public void componentRemoved(ContainerEvent e) {
        if (e.getChild() == largePanel) {
          panel.removeContainerListener(this);
        } else if (listener != null) {
          panel.removeComponentListener(listener);
          listener = null;
        }
        container.revalidate();
      }
    });

    computeLargePanelNewSize(largePanel, panel, container);
  }

  private void computeLargePanelNewSize(final JPanelExt largePanel, final JPanel panel, final JViewport container) {
    // Touches Swing sizes, so calls made off the event dispatch thread are dropped rather than
    // deferred.
    if (!SwingUtilities.isEventDispatchThread())
      return;

    // Sizing runs only in view mode 2; in any other mode the filler keeps its current size.
    if (FormViewPanel.this.getInstanceDocumentPane().getViewMode() != 2)
      return;
    // An invalid viewport reports a stale size, so it is validated on a later event and the
    // computation retried then.
    if (!container.isValid()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          container.validate();
          computeLargePanelNewSize(largePanel, panel, container);
        }
      });
      return;
    }
    // Starts from the viewport size and removes the width of every real child; the filler gets
    // what remains. Example: a 800x30 viewport with children 300x28 and 250x34 gives a 250x34
    // filler.
    java.awt.Dimension currentSize = container.getSize();

    for (Component c : panel.getComponents()) {
      // The filler is itself a JPanelExt and is skipped, so its own width is never subtracted.
      if (!(c instanceof JPanelExt)) {
        // A child not yet laid out has no reliable width, so it is revalidated and the whole
        // computation retried later instead of using a wrong size.
        if (!c.isValid()) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              computeLargePanelNewSize(largePanel, panel, container);
            }
          });
          if (c instanceof JComponent)
            ((JComponent) c).revalidate();
          return;
        }
        currentSize.width -= c.getWidth();
        currentSize.height = Math.max(currentSize.height, c.getHeight());
      }
    }

    // Floors the width, e.g. children 900 wide in an 800 viewport give -100, which becomes 10.
    if (currentSize.width < 10)
      currentSize.width = 10;

    // Writes only when the size differs, and sets preferred, minimum, maximum and actual size
    // together so the layout cannot stretch or shrink the filler.
    if (!largePanel.getSize().equals(currentSize)) {
      largePanel.setPreferredSize(currentSize);
      largePanel.setMinimumSize(currentSize);
      largePanel.setMaximumSize(currentSize);
      largePanel.setSize(currentSize);
    }
  }

  /**
   * This method initializes tBarZaxis
   *
   * @return the scrollable Z axis toolbar
   */
  public ToolbarScrollablePanel getTbarZAxis() {
    // Creates the toolbar once; changes to its "buttonsStatus" property and resizes of the toolbar
    // both trigger a recompute of the Z-axis extra space.
    if (tBarZaxis == null) {
      tBarZaxis = new ToolbarScrollablePanel(new JPanelMinComponents(0));
      tBarZaxis.addPropertyChangeListener("buttonsStatus", new PropertyChangeListener() { //$NON-NLS-1$
        public void propertyChange(PropertyChangeEvent evt) {
          computeExtraSpaceOnZAxis();
        }
      });
      tBarZaxis.addComponentListener(new ComponentAdapter() {

        @Override
        public void componentResized(ComponentEvent e) {
          computeExtraSpaceOnZAxis();
        }

      });
    }
    return tBarZaxis;
  }

  /**
   * This method initializes panel
   */
  private JPanel getPanel() {
    // Shows the "label" card first; the data scroll pane becomes visible only when the card is
    // switched to "data".
    if (panel == null) {
      panel = new JPanel();
      panel.setLayout(new CardLayout(0, 0));
      panel.add(getJScrollPane(), "data");
      panel.add(getPnlForLabel(), "label");
      ((CardLayout) panel.getLayout()).show(panel, "label"); //$NON-NLS-1$
    }
    return panel;
  }

  /**
   * This method initializes pnlForLabel
   */
  private JPanel getPnlForLabel() {
    // Places the message label in grid cell (1,0), anchored to the top-left of that cell.
    if (pnlForLabel == null) {
      pnlForLabel = new JPanel();
      GridBagLayout gridBagLayout = new GridBagLayout();
      pnlForLabel.setLayout(gridBagLayout);
      GridBagConstraints lblMsgConstraints = new GridBagConstraints();
      lblMsgConstraints.anchor = GridBagConstraints.NORTHWEST;

      lblMsgConstraints.gridx = 1;
      lblMsgConstraints.gridy = 0;
      pnlForLabel.add(getMessageLabel(), lblMsgConstraints);
    }
    return pnlForLabel;
  }

  /**
   * Reads from the shared ViewPanelDatabase instance, so the answer does not depend on this
   * panel's own state.
   */
  public String getSelectedDimensionMember(Dimension<?> dimension) {
    return ViewPanelDatabase.getInstance().getSelectedDimensionMember(dimension);
  }

  @Override
  public boolean isUserSelecting() {
    return storeDimensionPositionsEnabled == 0;
  }

  /**
   * Maps the aspect code to a dimension: 8 is the entity, 1 the default dimensions, 16 the period
   * and 32 the dimension named by onSelect. For 16, onSelect must be a concept QName; e.g. an item
   * with INSTANT period type selects periodDimensionInstant. Any other code, a non-QName onSelect
   * for 16 or 32, or a concept that is not an item gives null.
   */
  public Object getSelectedAspectValue(int aspect, Object onSelect) {

    QName dimensionSelected = null;
    if (aspect == 8) {
      dimensionSelected = Dimension.entityDimension;
    } else if (aspect == 1) {
      dimensionSelected = Dimension.defaultDimensionsXBRL;
    } else if (aspect == 16) {
      if (onSelect instanceof QName) {
        XMLElementDefinition concept = getDTSContainer().getConcept((QName) onSelect);
        if (concept instanceof XBRLItem) {
          XBRLItem i = (XBRLItem) concept;
          if (i.getPeriodType() == XBRLItem.PeriodType.DURATION) {
            dimensionSelected = Dimension.periodDimensionDuration;
          } else if (i.getPeriodType() == XBRLItem.PeriodType.INSTANT) {
            dimensionSelected = Dimension.periodDimensionInstant;
          }
        }
      }
    } else if (aspect == 32) { // this is a dimension
      if (onSelect instanceof QName)
        dimensionSelected = (QName) onSelect;
    }

    Object ret = null;
    if (dimensionSelected != null) {
      ret = getSelectedDimensionMemberValue(dimensionSelected);
      // Converts the selected value to its model form: a ColumnPeriod becomes a period, a
      // CompanyKey an entity, a MemberInfo its item's QName; other values come back as they are.
      if (ret instanceof ColumnPeriod) {
        ret = ((ColumnPeriod) ret).toPeriod(getDTSContainer());
      } else if (ret instanceof CompanyKey) {
        ret = ((CompanyKey) ret).toEntity(getDTSContainer());
      } else if (ret instanceof MemberInfo) {
        ret = ((MemberInfo) ret).getItem().getQName();
      }
    }
    return ret;
  }

  /**
   * Uses the same aspect-to-dimension mapping as getSelectedAspectValue, then removes that
   * dimension's eliminated members from the given set in place. Unmapped aspects leave the set
   * unchanged.
   */
  public void eliminateMarked(int aspect, Object onSelect, Set<?> set) {
    QName dimensionSelected = null;
    if (aspect == 8) {
      dimensionSelected = Dimension.entityDimension;
    } else if (aspect == 1) {
      dimensionSelected = Dimension.defaultDimensionsXBRL;
    } else if (aspect == 16) {
      if (onSelect instanceof QName) {
        XMLElementDefinition concept = getDTSContainer().getConcept((QName) onSelect);
        if (concept instanceof XBRLItem) {
          XBRLItem i = (XBRLItem) concept;
          if (i.getPeriodType() == XBRLItem.PeriodType.DURATION) {
            dimensionSelected = Dimension.periodDimensionDuration;
          } else if (i.getPeriodType() == XBRLItem.PeriodType.INSTANT) {
            dimensionSelected = Dimension.periodDimensionInstant;
          }
        }
      }
    } else if (aspect == 32) { // this is a dimension
      if (onSelect instanceof QName)
        dimensionSelected = (QName) onSelect;
    }
    if (dimensionSelected == null)
      return;

    MemberGroup mg = htDimEliminatedMember.get(dimensionSelected);
    if (mg != null) { // this dimension has eliminated members: drop them from the set
      for (Iterator<Member> iter = mg.iterator(); iter.hasNext();) {
        Member m = iter.next();
        Object mim = m.getMember();
        // Fragment members are removed in their PackStringAndFragment wrapper form; all other
        // members are removed as the raw member object.
        if (mim instanceof XMLFragment) {
          set.remove(new PackStringAndFragment((XMLFragment) mim));
        } else {
          set.remove(mim);
        }
      }
    }
  }

  /**
   * Stops any active cell edit before the model is refreshed, so the editor does not keep working
   * on a cell whose data is being replaced.
   */
  public void updateView() {
    if (isEditing())
      stopEditing();
    ((FormTableDataModel) getJTableData().getModel()).resetLastCellSet();
    ((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
  }

  /**
   * The dialog is built once, and its typed-dimension controller and editor source are taken from
   * the data provider only at that moment.
   */
  public DlgTypedDimensionEditor getTypedDimensionEditor() {
    if (dlgTypedDimensionEditor == null) {
      dlgTypedDimensionEditor = new DlgTypedDimensionEditor(hf == null ? null : hf.getFrameForDialogs());
      dlgTypedDimensionEditor.setTypedDimensionsDomainController(getInstancePaneDataProvider().getTypedDimensionsController(), getInstancePaneDataProvider().getEditorSource());
    }
    return dlgTypedDimensionEditor;
  }

  public void setDisableNewDimensions(boolean disable) {
  }

  public void setShowDropTargets(boolean show) {
  }

  /**
   * Scans every cell of the data table and collects owner/context/unit triples for numeric facts
   * whose item has summation arcs in calculation base lbIndex. If that base is not defined, the
   * result is empty. The HashSet merges cells that give equal PCUEqual values.
   */
  public Set<PCUEqual> getRepresentablePCUEqualSet(int lbIndex) {
    final Set<PCUEqual> ret = new HashSet<>();
    DimJTable table = getJTableData();
    DTSContainer dtsCont = getDTSContainer();

    final XBRLArcroleType sItem = dtsCont.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item"); //$NON-NLS-1$
    boolean isC11 = dtsCont.isC11LoadedInDTS();
    XBRLArcroleType c11SumItem = null;
    // When C11 is loaded but its summation-item arcrole type is not found, the scan falls back to
    // the 2003 arcrole only.
    if (isC11) {
      List<XBRLArcroleType> lc11SumItem = dtsCont.getArcroleType("https://xbrl.org/2023/arcrole/summation-item"); //$NON-NLS-1$
      if (lc11SumItem.size() > 0)
        c11SumItem = lc11SumItem.iterator().next();
      else
        isC11 = false;
    }

    if (dtsCont.isBaseDefined(CalculationLinkbase.lbType, Integer.valueOf(lbIndex))) {
      DTSBase base = dtsCont.getBase(CalculationLinkbase.lbType, Integer.valueOf(lbIndex));
      for (int i = 0; i < table.getRowCount(); i++) {
        for (int j = 0; j < table.getColumnCount(); j++) {
          Object value = table.getModel().getValueAt(i, j);
          if (value instanceof XBRLFactUse) {
            XBRLFactUse fu = (XBRLFactUse) value;
            if (fu.isEmpty())
              continue;
            FactUse use = fu.getUse(); // this is the fact use for the primary
            if (use == null)
              continue;
            XMLElementDefinition primaryItem = use.getItem();
            // Exactly one clause of the condition applies: with C11 the first part is always true
            // and the item needs C11 summation arcs; without C11 the second part is always true
            // and the 2003 summation-item arcs decide.
            if (primaryItem != null && primaryItem instanceof XBRLItem) { // we have a primary
              // now we have the primary item and we must find its context and unit
              if ((isC11 || primaryItem.getToRelationships(sItem, base).hasNext() || primaryItem.getFromRelationships(sItem, base).hasNext())
                  && (!isC11 || primaryItem.getToRelationships(c11SumItem, base).hasNext() || primaryItem.getFromRelationships(c11SumItem, base).hasNext())) {
                // the item is part of a summation or it is a summation
                XBRLFactNumeric f = (XBRLFactNumeric) fu.getFact();
                if (f != null) {
                  XBRLContext context = f.getContext();
                  XBRLUnit unit = f.getUnit();
                  XBRLFactsList owner = f.getParentXBRLFactsList();
                  // A triple is added only when the fact has a context, a unit and an owning facts
                  // list.
                  if (context != null && unit != null && owner != null)
                    ret.add(new PCUEqual(owner, context, unit));
                }
              }
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Searches column by column and reads a cell's value only where the cell's primary item has the
   * fact's element name. Returns the first XBRLFactUse whose fact equals the argument, or null
   * when there is no editable table or no match.
   */
  public XBRLFactUse findFact(XBRLFact fact) {
    JTable table = getEditableTableComponent();
    if (table != null) {
      final FormTableDataModel model = (FormTableDataModel) table.getModel();
      final int colNum = table.getColumnCount();
      final int rowNum = table.getRowCount();
      for (int j = 0; j < colNum; j++) {
        for (int i = 0; i < rowNum; i++) {
          XBRLItem primaryItem = model.getPrimaryItem(model.getTable().getTableLayout(), i, j);
          if (primaryItem != null && primaryItem.getQName().equals(fact.getNodeName())) {
            Object v = model.getValueAtPriv(i, j, primaryItem);
            if (v instanceof XBRLFactUse) {
              XBRLFactUse fu = (XBRLFactUse) v;
              XBRLFact f = fu.getFact();
              if (f != null && f.equals(fact))
                return fu;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Builds an export adapter over this panel. The table model is captured when the adapter is
   * created. It always reports a single Z combination and ignores calls that set one. Axis 1
   * passes true as the first flag of getAxisComposition, axes 2 and 3 pass false, and any other
   * axis gives an empty string.
   */
  private HTMLExportable getHTMLExportable() {
    return new HTMLExportable() {
      TableModel tm = getJTableData().getModel();

      public XBRLRoleType getSelectedRole() {
        return FormViewPanel.this.getInstanceDocumentPane().getSelectedRole();
      }

      public RequiredMethodInViewToExportToHTML getExportableView() {
        return FormViewPanel.this;
      }

      public CompanyKey getSelectedCompany() {
        return FormViewPanel.this.getSelectedCompany();
      }

      public String getAxisComposition(int axis) {
        switch (axis) {
        case 1:
          return FormViewPanel.this.getAxisComposition(axis, true, true);
        case 2:
          return FormViewPanel.this.getAxisComposition(axis, false, true);
        case 3:
          return FormViewPanel.this.getAxisComposition(axis, false, true);
        }
        return ""; //$NON-NLS-1$
      }

      public TableModel getTableModel() {
        return tm;
      }

      public int getRowHeaderColumnCount() {
        return FormViewPanel.this.getRowsHeader().getColumnCount();
      }

      public int getColumnHeaderRowCount() {
        return FormViewPanel.this.getColumnsHeader().getRowCount();
      }

      public boolean getPrepareAxisInformation() {
        return true;
      }

      public int getZCombinations(ValidCombinationsFilter validCombinationsFilter) {
        return 1;
      }

      public void setZCombination(int currentZCombination) {
      }

      public boolean isExcludedZCombination(ValidCombinationsFilter validCombinationsFilter, int combination) {
        return false;
      }

      public ICreateFacts getFactsCreator(int row, int col, XBRLFactUse fu) {
        return FormViewPanel.this.getFactsCreator(row, col, fu);
      }
    };
  }

  /**
   * Writes a workbook with this table as its only sheet; startWorkbook, addSheet and endWorkbook
   * must run in that order.
   */
  public HTMLExportDoc getHTMLExport(URI fileURI, URI targetFileURI, boolean printHeaders, boolean printFooters, DlgRequestExportMethod.ExportScale exportScale) {
    final HTMLExporter exporter = new HTMLExporter(fileURI, targetFileURI, getInstancePaneDataProvider(), null);
    exporter.startWorkbook();
    exporter.addSheet(getHTMLExportable(), false, printHeaders, printFooters, exportScale);
    return exporter.endWorkbook();
  }

  /**
   * Returns what the columns header's exportHTML returns for the given first column index.
   */
  @Override
  public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView tableView, int firstColumnIndex) {
    return getColumnsHeader().exportHTML(tableView, firstColumnIndex);
  }

  /**
   * Delegates the row headers, starting at firstRowIndex, to the rows header.
   */
  @Override
  public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView tableView, int firstRowIndex) {
    getRowsHeader().exportHTML(tableView, firstRowIndex);
  }

  /**
   * Same three-step sequence as the HTML export, but the exporter also takes the instance and the
   * value string.
   */
  @Override
  public IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String value, URI fileURI, URI targetFileURI, boolean printHeaders, boolean printFooters, DlgRequestExportMethod.ExportScale exportScale) {
    final IXBRLExporter exporter = new IXBRLExporter(instance, value, fileURI, targetFileURI, getInstancePaneDataProvider(), null);
    exporter.startWorkbook();
    exporter.addSheet(getHTMLExportable(), false, printHeaders, printFooters, exportScale);
    return exporter.endWorkbook();
  }

  /**
   * Forwards the focus change to the table model, which handles the focused cell and its fact.
   */
  public void fireFocusGain(int row, int col, XBRLFact f) {
    ((FormTableDataModel) getJTableData().getModel()).tableActionFocusGain(row, col, f);
  }

  /**
   * Forwards the loss of focus for this cell to the table model.
   */
  public void fireFocusLost(int row, int col) {
    ((FormTableDataModel) getJTableData().getModel()).tableActionFocusLost(row, col);
  }
}
