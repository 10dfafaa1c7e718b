package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.adins.eba.EBAProcessor;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HasAccessSelectedRole;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.gui.interfaces.NewFactsFormatProvider;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessor;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.ixbrl.IXBRLProcessorBase;
import com.elbeno.xbrl.om.renderhints.RenderHintsProcessor;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.eba.find.DlgFilingIndicators;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListDataEvent;
import javax.swing.table.TableCellEditor;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a JPanel that display in tabular mode an Instance Document. It implements
 * the interface InstanceExplorerListener so it can be attached to an instance explorer in order to
 * listen events related to the fact additions, modifications and removals. It
 * also implements the interface HasInstanceDocumentPane so it can provide access
 * to the pane showing the underlying XBRLInstance of the report.
 */
public class InstanceDocumentPane extends JPanel
    implements TabbedPane, InstanceExplorerListener, HasAccessSelectedRole, HandleDateStep, HasInstanceDocumentPane {
  /**
   * AppProps keys of the DTS. rebuildHtUsableOn reads each with a default of "false", and a value
   * of "true" drops that family of roles from the combo. An application that implements
   * HasReportVisibleTypes overrides all three.
   */
  public static final String IS_DIMENSIONS_MODE_DISABLED_DTS_PROPERTY = "DisableDimensionalView";
  public static final String IS_TRADITIONAL_MODE_DISABLED_DTS_PROPERTY = "DisableTraditionalView";
  public static final String IS_FORM_MODE_DISABLED_DTS_PROPERTY = "DisableFormsView";

  private static final long serialVersionUID = -4133126064586702248L;
  private static final Logger log = LogManager.getLogger(InstanceDocumentPane.class);

  /**
   * Icons are shared by every pane and loaded once, on first request, through their lazy getters.
   * No synchronisation is done, so they are expected to be requested from one thread.
   */
  private static ImageIcon iconOldTable = null;
  private static ImageIcon iconNewTable = null;
  private static ImageIcon iconFormTable = null;
  private static ImageIcon iconIXBRLTable = null;
  private static ImageIcon ebaIcon = null;

  /**
   * Bottom label showing the fact count. updateFacts(int) rewrites its text.
   */
  private JLabel jLabel = null;
  private HasUnitConverter unitConverter;
  private HasDateOptions dOptions;
  private InstancePaneDataProvider paneDataProvider;
  private DimensionsPaneDataProvider dimensionsDataProvider;

  /**
   * Role selector. Its model is always an ExtendedLinksModel, and many methods cast getModel() to
   * that type.
   */
  private JComboBox<XBRLRoleTypeWrapper> jViewExtendedLinkComboBox = null;
  private JPanel mainToolBar = null;
  private JLabel jLabel2 = null;

  /**
   * Only written by the constructor and setEditable, and only read by isEditable.
   */
  @SuppressWarnings("unused")
  private boolean editable = false;

  /**
   * The view panels are created lazily by their getters and reused. At most one of them holds the
   * instance at a time (see setViewModePane).
   */
  private NonDimensionalViewPanel jTable = null;

  private DimensionalViewPanel dimPanel = null;

  private FormViewPanel formPanel = null;

  private IXBRLViewPanel ixbrlPanel = null;

  private NoInstanceViewPanel noReportPane = null;

  /**
   * Makes the four toggle buttons mutually exclusive, so getViewMode sees at most one selected
   * button.
   */
  private ButtonGroup viewModeBtnGroup = null;

  /**
   * Last date step set on this pane. It is persisted per role under PREF_DATESTEP_PREFIX_KEY, but
   * getDateStep reads the value from the current view panel, not from this field.
   */
  private int dateStep = 1;

  private InstantMode instantMode = InstantMode.EOP;

  /**
   * Property names fired by setDateStep and setInstantMode, carrying the old and new values.
   */
  public static final String DATE_STEP_PROPERTY_NAME = "DateStep";

  public static final String INSTANT_MODE_PROPERTY_NAME = "InstantMode";

  /**
   * Legacy per-role view-mode key prefix. It is used only by migratePropertiesToDatabase, which
   * moves such entries into ViewPanelDatabase.
   */
  private static final String PREF_MODE_PREFIX_KEY = "PrefMode:";

  /**
   * Each of these prefixes is followed by the selected role's URI to form a key in the provider's
   * Properties. For example, the key is "PrefDateStep:" followed by the role URI.
   */
  private static final String PREF_DATESTEP_PREFIX_KEY = "PrefDateStep:";

  private static final String PREF_DATEMODE_PREFIX_KEY = "PrefDateMode:";

  /**
   * Empty until refresh has loaded an instance. refresh then uses InstanceSet to decide between a
   * plain updateTable and a full setSelectedRole.
   */
  private enum IDPStatus {
    Empty,
    InstanceSet;
  }

  /**
   * Created lazily. getViewMode checks these fields for null so that a query does not create the
   * buttons.
   */
  private JToggleButton tgBtnOld = null;
  private JToggleButton tgBtnNew = null;
  private JToggleButton tgBtnForm = null;
  private JToggleButton tgBtnIXBRL = null;

  /**
   * Hidden unless the DTS announced through "DTSSet" has an EBA processor that reports an EBA
   * taxonomy.
   */
  private JButton filingIndicatorsBtn = null;

  private DefaultUnitProviderInterface defaultUnitProvider;

  /**
   * Company key used by the view panels. When it is null, getSelectedCompany may ask the user for
   * one.
   */
  private CompanyKey selectedCompany = null;

  /**
   * Registered on the current DTS for FactAdd, FactDel and FactModified. It merges a burst of
   * events into one recount: the first event sets bSkipCalls and queues updateFactsInInstance, and
   * later events are ignored until that queued runnable has run. For example, 50 facts added in
   * one loop on the EDT cause a single recount.
   */
  private transient PropertyChangeListener updateFactsCount = new PropertyChangeListener() {
    private boolean bSkipCalls = false;

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (bSkipCalls)
        return;
      bSkipCalls = true;
      SwingUtilities.invokeLater(() -> {
        updateFactsInInstance();
        bSkipCalls = false;
      });
    }
  };

  /**
   * Creates a pane without data providers.
   */
  protected InstanceDocumentPane() {
    // With no providers, unitConverter is null, so getHasFrame returns null and the "IXBRL" card
    // is never added to the card container.
    super();
    initialize();
  }

  /**
   * Creates the pane using the given providers.
   * 
   */
  public InstanceDocumentPane(HasUnitConverter unitConverter, InstancePaneDataProvider paneDataProvider,
      DimensionsPaneDataProvider dimensionsDataProvider, boolean editable,
      DefaultUnitProviderInterface defaultUnitProvider, HasDateOptions dOptions) {
    // The fields must be assigned before initialize(), because initialize creates the view panels
    // and passes them these providers.
    super();
    this.unitConverter = unitConverter;
    this.dOptions = dOptions;
    this.dimensionsDataProvider = dimensionsDataProvider;
    this.defaultUnitProvider = defaultUnitProvider;
    this.editable = editable;
    // Called before initialize, while every view panel is still null, so here it only stores the
    // field.
    setPaneDataProvider(paneDataProvider);
    initialize();
    setEditable(editable);
    // Listeners are attached after initialize, because they use the combo box and the toggle
    // buttons. On every new instance this listener first derives the company and settings, then
    // switches to the view mode preferred for the selected role.
    paneDataProvider.addPropertyChangeListener("InstanceSet", newInstance -> {
      setInitialSelectedCompanyAndOtherSettings();
      activatePreferredViewMode(getSelectedRole());
    });
    // Moves the three fact listeners to the DTS of each new instance. The DTS is kept in the
    // listener's own field so that a later event whose value is not an XBRLInstance (for example
    // null) can detach them.
    paneDataProvider.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
      private DTSContainer dts;

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        Object newValue = evt.getNewValue();
        if (newValue instanceof XBRLInstance) {
          dts = ((XBRLInstance) newValue).getContainer();
          dts.addPropertyChangeListener("FactAdd", updateFactsCount);
          dts.addPropertyChangeListener("FactDel", updateFactsCount);
          dts.addPropertyChangeListener("FactModified", updateFactsCount);
        } else if (dts != null) {
          dts.removePropertyChangeListener("FactAdd", updateFactsCount);
          dts.removePropertyChangeListener("FactDel", updateFactsCount);
          dts.removePropertyChangeListener("FactModified", updateFactsCount);
          dts = null;
        }
      }
    });
  }

  /**
   * True while no deferred repaint is pending. paint clears it when scheduling one, and the
   * scheduled runnable sets it again.
   */
  private boolean bAddRepaintLater = true;

  @Override
  public void paint(Graphics g) {
    // TimeLimitExceededException is thrown out of the child painting. Instead of failing, one
    // repaint is scheduled for when the DTS has finished loading. If the DTS is null, nothing is
    // scheduled and the flag stays true.
    try {
      super.paint(g);
    } catch (TimeLimitExceededException e) {
      if (bAddRepaintLater) {
        DTSContainer dts = getInstancePaneDataProvider().getDTS();
        if (dts != null) {
          bAddRepaintLater = false;
          final Runnable code = (new Runnable() {
            @Override
            public void run() {
              bAddRepaintLater = true;
              repaint();
            }
          });
          // When the DTS is still loading, wait for STATUS_CHANGED. The listener removes itself at
          // the first LOADED or ERROR status, so it runs at most once. When loading has already
          // finished, the repaint is queued at once.
          DTSContainer.Status status = dts.getStatus();
          if (status != DTSContainer.Status.LOADED && status != DTSContainer.Status.ERROR) {
            dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                DTSContainer.Status status = dts.getStatus();
                if (status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR) {
                  dts.removePropertyChangeListener("STATUS_CHANGED", this);
                  SwingUtilities.invokeLater(code);
                }
              }
            });
          } else {
            SwingUtilities.invokeLater(code);
          }
        }
      }
    }
  }

  public HasDateOptions getDateOptions() {
    return dOptions;
  }

  public HasUnitConverter getUnitConverter() {
    return unitConverter;
  }

  /**
   * Returns the unit converter as the frame holder, so HasUnitConverter has to be a subtype of
   * HasFrame. A null unit converter also means no iXBRL card.
   */
  public HasFrame getHasFrame() {
    return unitConverter;
  }

  @Override
  public Icon getIcon() {
    return GUIIcons.getIcon("XBRLFileIcon", 16, 16);
  }

  /**
   * Loaded from the classpath root through the context class loader of the calling thread.
   */
  static ImageIcon getIconOldTable() {
    if (iconOldTable == null) {
      final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      iconOldTable = new ImageIcon(classLoader.getResource("oldTable.png"));
    }
    return iconOldTable;
  }

  static ImageIcon getIconNewTable() {
    if (iconNewTable == null) {
      final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      iconNewTable = new ImageIcon(classLoader.getResource("newTable.png"));
    }
    return iconNewTable;
  }

  static ImageIcon getIconFormTable() {
    if (iconFormTable == null) {
      final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      iconFormTable = new ImageIcon(classLoader.getResource("formTable.png"));
    }
    return iconFormTable;
  }

  static ImageIcon getIconIXBRLTable() {
    if (iconIXBRLTable == null) {
      final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      iconIXBRLTable = new ImageIcon(classLoader.getResource("ixbrlTable.png"));
    }
    return iconIXBRLTable;
  }

  /**
   * The SVG logo is rendered at 42x21 pixels. If the resource is missing or rendering throws, the
   * method returns null and tries again on the next call, and the filing indicators button is then
   * built without an icon.
   */
  static ImageIcon getEbaIcon() {
    if (ebaIcon == null) {
      final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      final URL ebaIconURL = classLoader.getResource("eba_logo.svg");
      if (ebaIconURL != null) {
        try {
          SvgImage img = new SvgImage(ebaIconURL, 42, 21);
          ebaIcon = new ImageIcon(img.getImage());
        } catch (Exception e) {
          log.error("Exception loading icon eba_icon.svg");
        }
      }
    }
    return ebaIcon;
  }

  public DefaultUnitProviderInterface getDefaultUnitProvider() {
    return defaultUnitProvider;
  }

  public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
    return dimensionsDataProvider;
  }

  /**
   * This method initializes this. That is it adds all the elements
   * that it needs to have.
   */
  private void initialize() {
    // GridBag rows: row 0 holds the toolbar, row 1 holds the card container (weighty 1.0, so it
    // takes all extra height), and row 2 holds the fact count label at column 0.
    GridBagConstraints splitConstraints = new GridBagConstraints();
    splitConstraints.insets = new Insets(0, 0, 5, 0);
    splitConstraints.fill = GridBagConstraints.BOTH;
    splitConstraints.gridy = 1;
    splitConstraints.weightx = 1.0;
    splitConstraints.weighty = 1.0;
    splitConstraints.gridx = 0;

    GridBagConstraints toolBarConstraints = new GridBagConstraints();
    toolBarConstraints.insets = new Insets(0, 0, 5, 0);
    toolBarConstraints.fill = GridBagConstraints.BOTH;
    toolBarConstraints.gridy = 0;
    toolBarConstraints.weightx = 1.0;
    toolBarConstraints.gridx = 0;

    GridBagConstraints spareConstraints = new GridBagConstraints();
    spareConstraints.fill = GridBagConstraints.BOTH;
    spareConstraints.gridy = 2;
    spareConstraints.gridx = 1;
    spareConstraints.gridwidth = 1;
    spareConstraints.anchor = GridBagConstraints.WEST;

    GridBagConstraints factCountConstraints = new GridBagConstraints();
    factCountConstraints.gridy = 2;
    factCountConstraints.gridx = 0;
    factCountConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Create a 3 pixels space to the left of the component
    factCountConstraints.insets = new Insets(0, 3, 0, 0);
    factCountConstraints.anchor = GridBagConstraints.WEST;

    // Initial size only. The GridBagLayout of the parent container decides the real bounds.
    this.setSize(500, 400);
    this.setLayout(new GridBagLayout());
    this.add(getMainToolBar(), toolBarConstraints);
    this.add(getJSplitUpDownContainer(), splitConstraints);
    this.add(getJLabel(), factCountConstraints);

    this.setToolTipText(Messages.getString("InstanceDocumentPane.this.toolTipText")); //$NON-NLS-1$

  }

  private JPanel panel = null;

  /**
   * Built once. Creating the container also creates every view panel, because each one is added as
   * a card under the name that setViewModePane later shows.
   */
  private JPanel getJSplitUpDownContainer() {
    if (panel == null) {
      panel = new JPanel();
      CardLayout cardLayout = new CardLayout(0, 0);
      panel.setLayout(cardLayout);
      // Before any preference has been applied, the empty-report card is shown.
      // getPreferredViewMode may already have replaced "Unset" with a view card name.
      if ("Unset".equals(currentComponent))
        currentComponent = "NoReport";
      panel.add(getJTable(), "Regular");
      panel.add(getJDimensionalTable(), "Dimensional");
      panel.add(getFormModelTable(), "Form");
      panel.add(getNoReportPane(), "NoReport");
      // Only panes with a frame holder get an iXBRL card.
      if (getHasFrame() != null)
        panel.add(getIXBRLModelTable(), "IXBRL");
      cardLayout.show(panel, currentComponent);
    }
    return panel;
  }

  /**
   * Name of the card on display: "Unset", "NoReport", "Regular", "Dimensional", "Form" or "IXBRL".
   */
  private String currentComponent = "Unset";

  /**
   * True while no deferred retry of update() is pending. Calls to update are ignored while it is
   * false.
   */
  private boolean bAddRefireLater = true;

  /**
   * Without an instance, every panel is detached and the empty-report card is shown.
   */
  private void setViewModePane(int viewMode) {
    XBRLInstance instance = getInstancePaneDataProvider().getXBRLInstance();
    if (instance == null) {
      getJTable().setInstance(null);
      getJDimensionalTable().setInstance(null);
      getFormModelTable().setInstance(null);
      getIXBRLModelTable().setInstance(null);
      currentComponent = "NoReport";
    } else {
      // Each branch runs only when the card really changes. It detaches the instance from the
      // other panels and gives it to the target one. For example, mode isDefinition while
      // "Regular" is shown clears jTable, fills dimPanel and switches to "Dimensional". Mode 0
      // with an instance matches no branch and keeps the current card.
      if (viewMode == ExtendedLinksModel.isPresentation && (currentComponent == null || currentComponent.equals("Regular") == false)) {
        getJDimensionalTable().setInstance(null);
        getFormModelTable().setInstance(null);
        getJTable().setInstance(instance);
        getIXBRLModelTable().setInstance(null);
        currentComponent = "Regular";
      }
      if (viewMode == ExtendedLinksModel.isDefinition && (currentComponent == null || currentComponent.equals("Dimensional") == false)) {
        getJTable().setInstance(null);
        getFormModelTable().setInstance(null);
        getJDimensionalTable().setInstance(instance);
        getIXBRLModelTable().setInstance(null);
        currentComponent = "Dimensional";
      }
      if (viewMode == ExtendedLinksModel.isFormMode && (currentComponent == null || currentComponent.equals("Form") == false)) {
        getJTable().setInstance(null);
        getJDimensionalTable().setInstance(null);
        getFormModelTable().setInstance(instance);
        getIXBRLModelTable().setInstance(null);
        currentComponent = "Form";
      }
      if (viewMode == ExtendedLinksModel.isIXBRL && (currentComponent == null || currentComponent.equals("IXBRL") == false)) {
        getJTable().setInstance(null);
        getJDimensionalTable().setInstance(null);
        getFormModelTable().setInstance(null);
        getIXBRLModelTable().setInstance(instance);
        currentComponent = "IXBRL";
      }
    }
    // The card is reshown even when nothing changed, which keeps the layout in line with
    // currentComponent.
    CardLayout cardLayout = (CardLayout) (getJSplitUpDownContainer().getLayout());
    cardLayout.show(getJSplitUpDownContainer(), currentComponent);
  }

  /**
   * This method initializes the dimensional view panel
   * 
   * @return the dimensional view panel
   */
  private DimensionalViewPanel getJDimensionalTable() {
    // Every view panel receives this pane plus the shared providers, so they all work on the same
    // data provider, unit converter and date options.
    if (dimPanel == null) {
      dimPanel = new DimensionalViewPanel(this, getInstancePaneDataProvider(), dimensionsDataProvider, unitConverter,
          defaultUnitProvider, dOptions);
    }
    return dimPanel;
  }

  /**
   * This method initializes the form view panel
   * 
   * @return the form view panel
   */
  private FormViewPanel getFormModelTable() {
    if (formPanel == null) {
      formPanel = new FormViewPanel(this, getInstancePaneDataProvider(), dimensionsDataProvider, unitConverter,
          defaultUnitProvider, dOptions, true);
    }
    return formPanel;
  }

  /**
   * This method initializes the non dimensional view panel
   * 
   * @return the non dimensional view panel
   */
  public NonDimensionalViewPanel getJTable() {
    if (jTable == null) {
      jTable = new NonDimensionalViewPanel(this, getInstancePaneDataProvider(), dimensionsDataProvider, unitConverter,
          defaultUnitProvider, dOptions);
    }
    return jTable;
  }

  private IXBRLViewPanel getIXBRLModelTable() {
    if (ixbrlPanel == null) {
      ixbrlPanel = new IXBRLViewPanel(this);
    }
    return ixbrlPanel;
  }

  /**
   * This method initializes jLabel
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabel() {
    if (jLabel == null) {
      jLabel = new JLabel();
      jLabel.setText(Messages.getString("InstanceDocumentPane.jLabel.text")); //$NON-NLS-1$
    }
    return jLabel;
  }

  /**
   * Gets the data provider that was provided as parameter at construction
   * time of this pane.
   * 
   * @return the data provider
   */
  public InstancePaneDataProvider getInstancePaneDataProvider() {
    return paneDataProvider;
  }

  /**
   * Pushes the new provider into the panels that already exist. Panels created later read it from
   * getInstancePaneDataProvider. The iXBRL panel is not updated here.
   */
  private void setPaneDataProvider(InstancePaneDataProvider paneDataProvider) {
    this.paneDataProvider = paneDataProvider;
    if (jTable != null)
      getJTable().setPaneDataProvider(paneDataProvider);
    if (formPanel != null)
      getFormModelTable().setPaneDataProvider(paneDataProvider);
    if (dimPanel != null)
      getJDimensionalTable().setPaneDataProvider(paneDataProvider);

  }

  /**
   * Gets the panel of this pane used for showing the contents of
   * an XBRL report in the given view mode.
   * 
   * @see #getJTable()
   * @see #getJDimensionalTable()
   * 
   * @param viewMode The mode for which we want the panel
   * @return the panel for the mode.
   */
  public SupportsXBRLReportEdition getViewModePanel(int viewMode) {
    // Matches single flags only. A combined bitmask such as 3, or 0, falls through to the
    // empty-report pane.
    if (viewMode == ExtendedLinksModel.isPresentation)
      return getJTable();
    if (viewMode == ExtendedLinksModel.isDefinition)
      return getJDimensionalTable();
    if (viewMode == ExtendedLinksModel.isFormMode)
      return getFormModelTable();
    if (viewMode == ExtendedLinksModel.isIXBRL)
      return getIXBRLModelTable();
    return getNoReportPane();
  }

  /**
   * Gets the panel of this pane being used for showing the contents of
   * an XBRL report in the current view mode.
   * 
   * @see #getJTable()
   * @see #getJDimensionalTable()
   * 
   * @return the current table.
   */
  public SupportsXBRLReportEdition getViewModePanel() {
    return getViewModePanel(getViewMode());
  }

  /**
   * Gets the panels of this pane that are not used in the current view mode.
   * 
   * @return the other panels not representing the current table.
   */
  public SupportsXBRLReportEdition[] getOtherViewModePanel() {
    // Returns the three panels other than the current one, or an empty array when no view is
    // selected.
    SupportsXBRLReportEdition reportEditionPanels[];
    int viewMode = getViewMode();

    reportEditionPanels = new SupportsXBRLReportEdition[3];
    if (viewMode == ExtendedLinksModel.isPresentation) {
      reportEditionPanels[0] = getJDimensionalTable();
      reportEditionPanels[1] = getFormModelTable();
      reportEditionPanels[2] = getIXBRLModelTable();
    } else if (viewMode == ExtendedLinksModel.isDefinition) {
      reportEditionPanels[0] = getJTable();
      reportEditionPanels[1] = getFormModelTable();
      reportEditionPanels[2] = getIXBRLModelTable();
    } else if (viewMode == ExtendedLinksModel.isFormMode) {
      reportEditionPanels[0] = getJTable();
      reportEditionPanels[1] = getJDimensionalTable();
      reportEditionPanels[2] = getIXBRLModelTable();
    } else if (viewMode == ExtendedLinksModel.isIXBRL) {
      reportEditionPanels[0] = getJTable();
      reportEditionPanels[1] = getJDimensionalTable();
      reportEditionPanels[2] = getFormModelTable();
    } else
      reportEditionPanels = new SupportsXBRLReportEdition[0];
    return reportEditionPanels;
  }



  /**
   * Display in the label of this panel the number of facts
   * of the XBRL instance.
   * 
   * @param iCount The number of facts to be shown.
   */
  private void updateFacts(int iCount) {
    // Label format is the localized "facts" word, a colon and the count, for example "Facts: 42".
    getJLabel().setText(Messages.getString("InstanceDocumentPane.updateFacts.facts") + ": " + iCount); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Nesting counter, not a boolean, so that nested increments and decrements restore the previous
   * state. While it is above zero, getSelectedCompany never opens the company dialog.
   */
  private int bSkipAskUserInitializeSelectedCompany = 0;

  /**
   * Counted up for the whole method so that getSelectedCompany only returns the cached value and
   * never prompts.
   */
  private void setInitialSelectedCompanyAndOtherSettings() {
    bSkipAskUserInitializeSelectedCompany++;
    try {
      CompanyKey companyKey = getSelectedCompany();
      // No company chosen yet: derive one from the first context of the instance. The derived key
      // is passed to the view panel but not stored in selectedCompany.
      if (companyKey == null) {
        XBRLInstance xbrlInstance = getInstancePaneDataProvider().getXBRLInstance();
        if (xbrlInstance != null) {
          Iterator<XBRLContext> contexts = xbrlInstance.getInstanceRootNode().getContexts();
          if (contexts.hasNext()) {
            XBRLContext temp = contexts.next();
            companyKey = new CompanyKey(temp);

            getViewModePanel().setSelectedCompany(companyKey);
          }
        }
      }
      // Every editor that depends on the DTS is told about the provider's current DTS before the
      // role selection is refreshed.
      getInstancePaneDataProvider().getTypedDimensionsController().setDTSContainer(getInstancePaneDataProvider().getDTS());
      getInstancePaneDataProvider().getEditorSource().setDTSContainer(getInstancePaneDataProvider().getDTS());
      ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).setDTS(getInstancePaneDataProvider().getDTS());

      // Reselects the current role through a new wrapper bound to the provider, so the combo and
      // model line up with the DTS just set.
      getViewExtendedLinkComboBox().setSelectedItem(
          new XBRLRoleTypeWrapper(getSelectedRole(), getInstancePaneDataProvider()));
      getViewModePanel().setSelectedCompany(companyKey);

    } finally {
      bSkipAskUserInitializeSelectedCompany--;
    }
  }

  /**
   * This method forces an update of the representation on the view panel
   * based on the actual Instance Document referenced by the
   * InstancePaneDataProvider passed at the construction of this object.
   * Notice this is different than the refresh method of this class
   * which also reloads the data from the InstancePaneDataProvider.
   */
  public void update() {
    // A retry is already scheduled, so this call is dropped. The retry itself calls update again.
    if (!bAddRefireLater) {
      return;
    }
    // Order matters: the company and DTS settings first, then the table, then the
    // dimensional-space editor and the large text field that show the selected fact.
    try {
      if (log.isDebugEnabled())
        log.debug("On update.");
      setInitialSelectedCompanyAndOtherSettings();
      this.getViewModePanel().updateTable();
      this.getInstancePaneDataProvider().getXBRLFactDimensionalSpaceEditor().update();
      this.getInstancePaneDataProvider().getLargeTextField().update();
      if (log.isDebugEnabled())
        log.debug("End of On Update");
    } catch (TimeLimitExceededException e) {
      // Same deferral as in paint: one retry of update() is scheduled for when the DTS status
      // becomes LOADED or ERROR, and bAddRefireLater blocks further calls until then.
      if (bAddRefireLater) {
        DTSContainer dts = getInstancePaneDataProvider().getDTS();
        if (dts != null) {
          bAddRefireLater = false;
          final Runnable code = (new Runnable() {
            @Override
            public void run() {
              bAddRefireLater = true;
              update();
            }
          });
          DTSContainer.Status status = dts.getStatus();
          if (status != DTSContainer.Status.LOADED && status != DTSContainer.Status.ERROR) {
            dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                DTSContainer.Status status = dts.getStatus();
                if (status != DTSContainer.Status.LOADED && status != DTSContainer.Status.ERROR)
                  return;
                // The listener removes itself before queuing the retry, so a later status change
                // cannot queue a second one.
                dts.removePropertyChangeListener("STATUS_CHANGED", this);
                SwingUtilities.invokeLater(code);
              }
            });
          } else {
            SwingUtilities.invokeLater(code);
          }
        }
      }
    }
  }

  /**
   * This method forces an update of the facts of the
   * panel. Use it when for example, a new fact is added or removed from
   * the underlying instance document.
   */
  public void updateFacts() {
    // Redraws the facts in the current view only. Panels that are not shown are left as they are.
    getViewModePanel().updateFacts();
  }

  /**
   * Building the model calls processNewDTS, whose finally block calls setSelectedRole, which calls
   * this getter again before the field is assigned. The flag makes that inner call return null,
   * and callers such as getSelectedRole and setSelectedRole then skip their combo work.
   */
  private boolean isRecursiveCallToGetViewExtendedLinkComboBox = false;

  /**
   * This method initializes jViewExtendedLinkComboBox
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox<XBRLRoleTypeWrapper> getViewExtendedLinkComboBox() {
    if (jViewExtendedLinkComboBox == null) {
      if (isRecursiveCallToGetViewExtendedLinkComboBox)
        return null;
      // Dialog suppression is held for the whole construction, because the model's first rebuild
      // reselects the all-facts role.
      bSkipAskUserInitializeSelectedCompany++;
      isRecursiveCallToGetViewExtendedLinkComboBox = true;
      try {
        ExtendedLinksModel model = new ExtendedLinksModel();
        // Fills the model before the combo exists, so the combo starts with at least the all-facts
        // entry.
        model.processNewDTS();
        // JComboBox.contentsChanged only fires item events when the model's selection differs from
        // the one it remembers. The extra selectedItemChanged call makes listeners run again for
        // an unchanged item, either during a new-DTS rebuild (the fire at the end of
        // rebuildHtUsableOn runs synchronously while newDtsSet is true) or when forced.
        jViewExtendedLinkComboBox = new JComboBox<XBRLRoleTypeWrapper>(model) {
          private static final long serialVersionUID = 4274402617870819327L;

          @Override
          public void contentsChanged(ListDataEvent e) {
            bSkipAskUserInitializeSelectedCompany++;
            try {
              super.contentsChanged(e);
              if (((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isNewDtsSet()
                  || ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).getIsForceFireEvent()) {
                selectedItemChanged();
              }
            } finally {
              bSkipAskUserInitializeSelectedCompany--;
            }
          }
        };
        // The model also listens for the combo's item events. Its itemStateChanged switches the
        // view mode and shows the chosen role in the panel.
        jViewExtendedLinkComboBox.setRenderer(new RoleComboBoxCellRendererExtended());
        jViewExtendedLinkComboBox.addItemListener(model);
      } finally {
        bSkipAskUserInitializeSelectedCompany--;
        isRecursiveCallToGetViewExtendedLinkComboBox = false;
      }
    }
    return jViewExtendedLinkComboBox;
  }

  /**
   * Gets the currently selected role in the combo box.
   */
  @Override
  public XBRLRoleType getSelectedRole() {
    // Null only while the combo is still being built. An empty selection is reported as the
    // all-facts role.
    JComboBox<XBRLRoleTypeWrapper> roleCombo = getViewExtendedLinkComboBox();
    if (roleCombo == null) {
      return null;
    }
    XBRLRoleTypeWrapper selected = (XBRLRoleTypeWrapper) roleCombo.getSelectedItem();
    XBRLRoleType role = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
    if (selected != null) {
      role = selected.getRole();
    }
    return role;
  }

  public void setSelectedRole(XBRLRoleType selectedRole) {
    XBRLRoleType currentlySelectedRole = getSelectedRole();
    // Re-selecting the all-facts role when it is already selected would fire nothing. This flag
    // forces a notification in that one case.
    boolean bMustFireEvent = selectedRole != null
        && currentlySelectedRole != null
        && currentlySelectedRole.equals(selectedRole)
        && selectedRole.equals(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole());
    // A null role or the all-facts role maps to the shared ALLFACTSININSTANCE wrapper. Any other
    // role gets a new wrapper, which the combo finds again through equals.
    XBRLRoleTypeWrapper roleTypeWrapper = XBRLRoleTypeWrapper.ALLFACTSININSTANCE;
    if (selectedRole != null && !selectedRole.equals(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole())) {
      roleTypeWrapper = new XBRLRoleTypeWrapper(selectedRole, getInstancePaneDataProvider());
    }
    final JComboBox<XBRLRoleTypeWrapper> comboBox = getViewExtendedLinkComboBox();
    if (comboBox != null) {
      final XBRLRoleTypeWrapper selectedItem = roleTypeWrapper;
      // The combo is changed on the EDT. When called from a worker thread, as
      // FindReferenciableFact does, the call waits for the change before going on.
      Runnable r = new Runnable() {
        @Override
        public void run() {
          comboBox.setSelectedItem(selectedItem);
        };
      };
      try {
        if (SwingUtilities.isEventDispatchThread()) {
          r.run();
        } else {
          SwingUtilities.invokeAndWait(r);
        }
      } catch (InvocationTargetException e) {
        log.error(e);
      } catch (InterruptedException e) {
        log.error(e);
      }
      // JComboBox.setSelectedItem ignores items that are not in its model. Setting the model
      // directly also covers a new DTS, a null role and the forced case. The force flag is cleared
      // right after, and the model reads it while setSelectedItem runs.
      ExtendedLinksModel model = (ExtendedLinksModel) comboBox.getModel();
      if (model.isNewDtsSet() || selectedRole == null || bMustFireEvent) {
        model.setMustForce(bMustFireEvent);
        model.setSelectedItem(roleTypeWrapper);
        model.setMustForce(false);
        // Refreshes the combo's look on a later EDT pass, after the queued model notifications.
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            SwingUtilities.updateComponentTreeUI(comboBox);
          }
        });
      }
    }
  }

  /**
   * This method initializes mainToolBar
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getMainToolBar() {
    // Toolbar columns: 0 holds the "View:" label, 1 the combo (weightx 1.0, so it takes the extra
    // width), 2 the EBA button, and 3 to 6 the old, new, form and iXBRL toggles. Negative ipadx
    // and ipady shrink the buttons below their preferred size.
    if (mainToolBar == null) {
      GridBagConstraints extendedLinkConstraints = new GridBagConstraints();
      extendedLinkConstraints.fill = GridBagConstraints.BOTH;
      extendedLinkConstraints.ipady = 0;
      extendedLinkConstraints.weightx = 1.0;
      extendedLinkConstraints.gridx = 1;
      extendedLinkConstraints.gridy = 0;

      GridBagConstraints btnOldConstraints = new GridBagConstraints();
      btnOldConstraints.gridx = 3;
      btnOldConstraints.ipadx = -15;
      btnOldConstraints.ipady = -4;
      btnOldConstraints.gridy = 0;

      GridBagConstraints btnNewConstraints = new GridBagConstraints();
      btnNewConstraints.gridx = 4;
      btnNewConstraints.ipadx = -15;
      btnNewConstraints.ipady = -4;
      btnNewConstraints.gridy = 0;

      GridBagConstraints btnFormConstraints = new GridBagConstraints();
      btnFormConstraints.gridx = 5;
      btnFormConstraints.ipadx = -15;
      btnFormConstraints.ipady = -4;
      btnFormConstraints.gridy = 0;

      GridBagConstraints btnIXBRLConstraints = new GridBagConstraints();
      btnIXBRLConstraints.gridx = 6;
      btnIXBRLConstraints.ipadx = -15;
      btnIXBRLConstraints.ipady = -4;
      btnIXBRLConstraints.gridy = 0;

      GridBagConstraints filingIndicatorsBtnConstraints = new GridBagConstraints();
      filingIndicatorsBtnConstraints.gridy = 0;
      filingIndicatorsBtnConstraints.ipadx = -15;
      filingIndicatorsBtnConstraints.ipady = -4;
      filingIndicatorsBtnConstraints.gridx = 2;

      GridBagConstraints jLabel2Constraints = new GridBagConstraints();
      jLabel2Constraints.gridy = 0;
      jLabel2Constraints.insets = new Insets(0, 5, 0, 0);
      jLabel2Constraints.gridx = 0;

      jLabel2 = new JLabel();
      jLabel2.setText(Messages.getString("View") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
      mainToolBar = new JPanel();
      mainToolBar.setLayout(new GridBagLayout());
      mainToolBar.add(jLabel2, jLabel2Constraints);
      mainToolBar.add(getViewExtendedLinkComboBox(), extendedLinkConstraints);
      mainToolBar.add(getFilingIndicatorsButton(), filingIndicatorsBtnConstraints);
      // In Express mode the traditional-view button is shown only when the OEM check allows it,
      // and the iXBRL button is never shown. The buttons that are not shown can still be created
      // by setViewMode or activatePreferredViewMode.
      if (!AppContext.isExpress() || OEM.RSAccess("RSShowOldViewMode")) {
        mainToolBar.add(getTgBtnOld(), btnOldConstraints);
      }
      mainToolBar.add(getTgBtnNew(), btnNewConstraints);
      mainToolBar.add(getTgBtnForm(), btnFormConstraints);
      if (!AppContext.isExpress())
        mainToolBar.add(getTgBtnIXBRL(), btnIXBRLConstraints);
    }
    return mainToolBar;
  }

  /**
   * Guards refresh against reentry, for example from listeners fired by setSelectedRole.
   */
  private boolean onRefresh = false;

  /**
   * See IDPStatus. Set to InstanceSet only after a refresh that had both a DTS and an instance.
   */
  private IDPStatus controlStatus = IDPStatus.Empty;

  /**
   * Reloads the contents of this pane from the InstancePaneDataProvider.
   * Reentrant calls are ignored.
   */
  @Override
  public void refresh() {
    if (onRefresh)
      return;
    onRefresh = true;
    try {
      if (log.isDebugEnabled())
        log.debug("On Refresh");
      // The DTS is read once and used for the whole refresh, so later changes to the provider do
      // not mix into this pass.
      DTSContainer dts = getInstancePaneDataProvider().getDTS();

      getInstancePaneDataProvider().getTypedDimensionsController().setDTSContainer(dts);

      // The company comes from the first context of the instance, or stays null. It is stored with
      // setSelectedCompany, which never prompts.
      XBRLInstance xbrlInstance = getInstancePaneDataProvider().getXBRLInstance();
      CompanyKey companyKey = null;
      if (xbrlInstance != null) {
        Iterator<XBRLContext> contexts = xbrlInstance.getInstanceRootNode().getContexts();
        if (contexts.hasNext()) {
          XBRLContext temp = contexts.next();
          if (temp != null) {
            companyKey = new CompanyKey(temp);
          }
        }
      } else {
        // Without an instance, the combo returns to the all-facts role.
        setSelectedRole(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole());
      }
      setSelectedCompany(companyKey);
      // Both branches hand the DTS, possibly null, to the model, which rebuilds its roles only
      // when the DTS differs from the previous one.
      if (dts == null) {
        setDTSOnExtLinkComboBox(dts);
      } else {
        setDTSOnExtLinkComboBox(dts);
      }
      // Without an instance, the dependent editors are cleared and the count drops to 0. The
      // method does not return here, because the DTS branch below still runs.
      if (xbrlInstance == null) {
        getInstancePaneDataProvider().getXBRLFactDimensionalSpaceEditor().setInstance(null);
        getInstancePaneDataProvider().getLargeTextField().setFact(null);
        updateFactsInInstance();
        setSelectedCompany(null);
        if (log.isDebugEnabled())
          log.debug("End of On Refresh");
        controlStatus = IDPStatus.Empty;
      }
      // Without a DTS, the model is emptied and rebuilt with only the all-facts role, that role is
      // selected without prompting for a company, and the three table panels are cleared.
      if (dts == null) {
        getViewExtendedLinkComboBox().removeAllItems();
        ExtendedLinksModel model = (ExtendedLinksModel) getViewExtendedLinkComboBox().getModel();
        model.processNewDTS();
        bSkipAskUserInitializeSelectedCompany++;
        try {
          getViewExtendedLinkComboBox().setSelectedItem(model.getElementAt(0));
        } finally {
          bSkipAskUserInitializeSelectedCompany--;
        }
        getJTable().clear();
        getJDimensionalTable().clear();
        getFormModelTable().clear();
        setSelectedCompany(null);
        controlStatus = IDPStatus.Empty;
      } else {

        // With an instance, the target role is the current one unless the AppProps property
        // ActiveRolAfterNewInstance names a role URI. In that case the first role type declared
        // for that URI is used.
        if (xbrlInstance != null) {
          bSkipAskUserInitializeSelectedCompany++;
          try {
            XBRLRoleType selectedRole = this.getSelectedRole();
            XBRLAppPropsProcessor appProps = (XBRLAppPropsProcessor) dts
                .getProcessor("AppPropsProcessor");
            if (appProps != null) {
              String sActiveRol = appProps.getProperty("ActiveRolAfterNewInstance");
              if (sActiveRol != null) {
                List<XBRLRoleType> rolTypes = dts.getRoleType(sActiveRol);
                if (rolTypes != null && !rolTypes.isEmpty()) {
                  selectedRole = rolTypes.get(0);
                }
              }
            }

            if (selectedRole != null) {
              // The same role on an already loaded pane only needs its table redrawn. Otherwise
              // the selection goes through setSelectedRole, so the item listeners pick the view
              // mode and show the role.
              if (this.getSelectedRole().equals(selectedRole) && this.controlStatus != IDPStatus.Empty) {
                this.getViewModePanel().updateTable();
              } else {
                this.setSelectedRole(selectedRole);
              }
            }
          } finally {
            bSkipAskUserInitializeSelectedCompany--;
            // Set in finally, so an exception thrown while selecting the role still marks the pane
            // as having an instance.
            controlStatus = IDPStatus.InstanceSet;
          }
        }

        // Refreshes the dimensional-space editor, the large text field and the fact count for the
        // reloaded data.
        getInstancePaneDataProvider().getXBRLFactDimensionalSpaceEditor().update();
        getInstancePaneDataProvider().getLargeTextField().update();
        updateFactsInInstance();
        if (log.isDebugEnabled())
          log.debug("End of On Refresh");
      }
    } finally {
      onRefresh = false;
    }
  }

  public boolean isOnRefresh() {
    return onRefresh;
  }

  /**
   * This method should be called if this component is about to be used in
   * a way that its state might be modified.
   * 
   * @param editable A boolean with the value of the next editing state of this
   *     panel.
   */
  public void setEditable(boolean editable) {
    // Only stored. Nothing in this class changes behaviour on it.
    this.editable = editable;
  }

  /**
   * Check if the instance editable.
   * 
   * @return true if the interface is editable, otherwise return false.
   */
  public boolean isEditable() {
    return this.editable;
  }

  /**
   * Check if the instance editor is in editing state.
   * 
   * @return true if the panel is in editing state, otherwise return false.
   */
  public boolean isEditing() {
    // Editing state, cancel and stop are all delegated to the panel of the current view mode. With
    // no view selected they go to the empty-report pane.
    return getViewModePanel().isEditing();
  }

  /**
   * Cancels cell editor.
   */
  public void cancelEditing() {
    getViewModePanel().cancelEditing();
  }

  /**
   * Stop cell editor.
   */
  public void stopEditing() {
    getViewModePanel().stopEditing();
  }

  /**
   * Instance events are not handled by this pane.
   */
  @Override
  public void instanceEvent(InstanceExplorerEvent event) {

  }

  /**
   * Counts the entries of the instance's root facts list, or 0 without an instance. When the count
   * times out, it is queued again on the EDT, and this repeats until it succeeds.
   */
  private void updateFactsInInstance() {
    try {
      XBRLInstance xbrlInstance = getInstancePaneDataProvider().getXBRLInstance();
      if (xbrlInstance != null)
        updateFacts(xbrlInstance.getInstanceRootNode().size());
      else
        updateFacts(0);
    } catch (TimeLimitExceededException e) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          updateFactsInInstance();
        }
      });
    }
  }

  /**
   * Gets the exactitude mode used to format the given concept.
   * 
   * @param fact
   * @return
   */
  public XBRLNumber.ExactitudeMode getFormat(XBRLItem fact) {
    // Only providers that implement NewFactsFormatProvider choose a format per concept. Any other
    // provider gets DECIMALS.
    return getInstancePaneDataProvider() instanceof NewFactsFormatProvider
        ? ((NewFactsFormatProvider) getInstancePaneDataProvider()).getFormat(fact)
        : XBRLNumber.ExactitudeMode.DECIMALS;
  }

  /**
   * Gets the amount of digits to be shown
   * 
   * @param fact
   * @return
   */
  public int getFormatValue(XBRLItem fact) {
    // Without a NewFactsFormatProvider, the digits default to XBRLFactNumeric.INF.
    return getInstancePaneDataProvider() instanceof NewFactsFormatProvider
        ? ((NewFactsFormatProvider) getInstancePaneDataProvider()).getFormatValue(fact)
        : XBRLFactNumeric.INF;
  }

  /**
   * Scrolls the smallest amount that brings the cell fully into view on each axis. For example,
   * with a view at x=100 and width 300, a cell at x=450 with width 80 ends past 320, so x becomes
   * 450-300+80=230 and the cell's right edge (530) meets the view's right edge.
   */
  private static void scrollCellToView(JTable table, int rowIndex, int vColIndex) {
    // Only a table directly inside a viewport, such as one in a JScrollPane, can be scrolled.
    if (!(table.getParent() instanceof JViewport))
      return;
    JViewport theviewport = (JViewport) table.getParent();
    // includeSpacing=true measures the cell with its intercell spacing, so the whole grid cell is
    // brought into view.
    Rectangle r = table.getCellRect(rowIndex, vColIndex, true);

    Rectangle viewrect = theviewport.getViewRect();

    // Each axis keeps its current offset unless the checks below move it.
    int x = viewrect.x;
    int y = viewrect.y;

    // check the side to side scroll
    if (r.x >= viewrect.x && r.x <= viewrect.x + viewrect.width - r.width) {
      // the rectangle left X begin and end are already inside the viewport, no
      // scroll needed
      XMLTools.noop();
    } else {
      // the rectangle left X begin is to the left of the viewport
      if (r.x < viewrect.x)
        x = r.x; // Scroll to see the left X border of the rectangle
      else
        // the rectangle right X end is to the right of the viewport
        if (r.x > (viewrect.x + viewrect.width - r.width)) {
          // we put the right X border to the right side border
          // of the viewport
          x = r.x - viewrect.width + r.width;
        }

    }

    // check the up/down scroll
    if (r.y >= viewrect.y && r.y <= viewrect.y + viewrect.height - r.height) {
      // the rectangle top Y begin and end are already inside the viewport, no
      // scroll needed
      XMLTools.noop();
    } else {
      // the rectangle top Y begin is above the viewport
      if (r.y < viewrect.y)
        y = r.y;
      else
        // the rectangle bottom Y end is below the viewport
        if (r.y > (viewrect.y + viewrect.height - r.height)) {
          // we put the bottom Y border to the bottom Y
          // border of the viewport
          y = r.y - viewrect.height + r.height;
        }

    }
    // One setViewPosition call applies both axes together.
    theviewport.setViewPosition(new Point(x, y));
  }


  /**
   * Finds the table cell of a fact in the background, changing role or date step when needed. The
   * search tries the current view, then the fact's own role when in dimensional view, then (in
   * presentation view) a date step that fits the fact, then every other combo role. done() selects
   * or scrolls to the cell on the EDT.
   */
  private class FindReferenciableFact extends SwingWorker<XBRLFactUse, Void> {
    /**
     * Supplies the fact and the role it was reported under. putFocus chooses between opening an
     * editor (true) and only scrolling (false).
     */
    KeysForFactsProvider.ReferenciableFact referenciableFact;
    boolean putFocus;

    FindReferenciableFact(KeysForFactsProvider.ReferenciableFact referenciableFact, boolean putFocus) {
      super();
      this.referenciableFact = referenciableFact;
      this.putFocus = putFocus;
    }


    @Override
    protected XBRLFactUse doInBackground() throws Exception {
      XBRLFactUse use = null;
      // First try: the current view with its current role.
      use = findFact(referenciableFact.getFact());
      if (use == null) {
        XBRLRoleType sr = getSelectedRole();
        // In dimensional view the fact's own role is tried first, but only if the model lists it
        // among the definition-capable roles. setSelectedRole waits on the EDT, so the search
        // afterwards sees the new role.
        if (getViewMode() == ExtendedLinksModel.isDefinition) {
          XBRLRoleType afterRole = referenciableFact.getRole();
          if (afterRole != null) {
            if (((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel())
                .getRolesForView(ExtendedLinksModel.isDefinition).contains(afterRole)) {
              // Let's try first in the standard definition
              // role, probably it is there.
              setSelectedRole(afterRole);
              use = findFact(referenciableFact.getFact());
            }
          }
        }

        // Still not found.
        if (use == null) {
          // Only when editing is requested, the user confirms whether to look further. Answering
          // No removes the fact from its parent facts list and ends the search with no result.
          if (putFocus) {
            // Mutable holder, because the Runnable can only capture final locals.
            final WrapUserSelectedOption userSelectedOption = new WrapUserSelectedOption();
            SwingUtilities.invokeAndWait(new Runnable() {

              @Override
              public void run() {
                userSelectedOption.option = JOptionPane.showConfirmDialog(getInstancePaneDataProvider()
                    .getFrameForDialogs(),
                    String.format(Messages.getString("InstanceDocumentPane.CurrentViewFactNotFound"),
                        XMLTools.qnameToString3(referenciableFact.getFact().getNodeName())),
                    Messages.getString("InstanceDocumentPane.Warning"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$

              }
            });



            if (userSelectedOption.option == JOptionPane.NO_OPTION) {
              referenciableFact.getFact().getParentXBRLFactsList().remove(referenciableFact.getFact());
              return null;
            }
          }
          if (getViewMode() == ExtendedLinksModel.isPresentation) {
            // In presentation view, hidden columns and contexts are restored on the EDT, and the
            // date step is recomputed from the fact through the tree model's InstanceExplorer
            // before searching again.
            InstanceTableTreeModel ittm = (InstanceTableTreeModel) getJTable().getJTableData().getTree().getModel();
            SwingUtilities.invokeAndWait(new Runnable() {

              @Override
              public void run() {
                ittm.removeAllHiddenColumns();
                ittm.removeAllHiddenContexts();
              }
            });
            InstanceExplorer ie = ittm.getInstanceExplorer();
            if (referenciableFact.getFact() instanceof XBRLFactItem) {
              int iNewDateStep = ie.getDateStepForFact((XBRLFactItem) referenciableFact.getFact(), getDateStep());
              setDateStep(iNewDateStep);
              use = findFact(referenciableFact.getFact());
            }
          }
          if (use == null) {
            // Last resort: every combo entry except the originally selected role is selected in
            // turn, waiting on the EDT each time, and the first one that shows the fact ends the
            // search.
            int i = 0, j = getViewExtendedLinkComboBox().getItemCount();
            for (; i < j; i++) {
              final XBRLRoleTypeWrapper rtw = getViewExtendedLinkComboBox().getItemAt(i);
              if (!rtw.getRole().equals(sr)) {
                SwingUtilities.invokeAndWait(new Runnable() {

                  @Override
                  public void run() {
                    setSelectedRole(rtw.getRole());
                  }
                });
                use = findFact(referenciableFact.getFact());
                if (use != null)
                  return use;
              }
            }
            // Nothing matched. The user is told, and the role selected when the search started is
            // restored on the EDT.
            SwingUtilities.invokeAndWait(new Runnable() {

              @Override
              public void run() {
                JOptionPane.showMessageDialog(getInstancePaneDataProvider().getFrameForDialogs(),
                    "The selected fact item\n" + XMLTools.qnameToString3(referenciableFact.getFact().getNodeName())
                        + "\ncould not be found in any presentation view in the scope of this report.",
                    "Error", JOptionPane.INFORMATION_MESSAGE);
                setSelectedRole(sr);
              };
            });
          }
        }
      }
      return use;
    }

    @Override
    protected void done() {
      // Runs on the EDT and undoes the wait cursor set by editFact(ReferenciableFact, boolean),
      // whether or not a fact was found.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      try {
        XBRLFactUse factUse = get();
        // Uses the editable table of whatever view is current now, because the search may have
        // switched view or role.
        if (factUse != null && !factUse.isEmpty()) {
          JTable table = getViewModePanel().getEditableTableComponent();
          // With putFocus the cell is selected and an editor is opened. The focus request is made
          // only for XBRLConceptCellEditor editors.
          if (putFocus) {
            table.changeSelection(factUse.getRow(), factUse.getColumn(), false, false);
            boolean b = table.editCellAt(factUse.getRow(), factUse.getColumn());
            if (b) {
              TableCellEditor cellEditor = table.getCellEditor();
              if (cellEditor instanceof XBRLConceptCellEditor) {
                ((XBRLConceptCellEditor) cellEditor).requestFocus();
              }
            }
          } else {
            // Without putFocus the cell is only scrolled into view, and the selection stays as it
            // was.
            scrollCellToView(table, factUse.getRow(), factUse.getColumn());
          }
        }
      } catch (InterruptedException | ExecutionException e) {
      }
    }
  };

  /**
   * Filled by the confirm dialog on the EDT and read on the worker thread after invokeAndWait
   * returns.
   */
  private class WrapUserSelectedOption {
    int option;
  };

  /**
   * Shows the wait cursor and makes this pane the selected one before the background search
   * starts. The cursor is restored in FindReferenciableFact.done.
   */
  public void editFact(KeysForFactsProvider.ReferenciableFact referenciableFact, boolean putFocus) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (paneDataProvider.getSelectedPane() != this) {
      paneDataProvider.setSelectedPane(this);
    }
    FindReferenciableFact findReferenciableFact = new FindReferenciableFact(referenciableFact, putFocus);
    findReferenciableFact.execute();
  }

  /**
   * The position is already known, so only the pane selection and a queued edit are needed, with
   * no search.
   */
  public void editFact(final RowAndCol rc, final boolean putFocus) {
    if (paneDataProvider.getSelectedPane() != this) {
      paneDataProvider.setSelectedPane(this);
    }
    // The edit is queued on the EDT and runs after events already queued, including any raised by
    // setSelectedPane.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        getViewModePanel().editCellAt(rc, putFocus);
      }

    });
  }

  private XBRLFactUse findFact(XBRLFact fact) {
    return getViewModePanel().findFact(fact);
  }

  public RowAndCol findRowColumn(XBRLFactsList context, XBRLItem searchingFact, XBRLContext c,
      XBRLUnit unit) {
    return getViewModePanel().findRowColumn(context, searchingFact, c, unit);
  }

  /**
   * Wraps the role the same way the combo does, so the check is the wrapper's equals against the
   * model's entries.
   */
  public boolean isRoleAvailable(XBRLRoleType role) {
    XBRLRoleTypeWrapper roleTypeWrapper = new XBRLRoleTypeWrapper(role, getInstancePaneDataProvider());
    return ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).getIndexOf(roleTypeWrapper) != -1;
  }

  /**
   * Gets the type of view currently in use. Values are defined on constants
   * {@link ExtendedLinksModel#isPresentation}, {@link ExtendedLinksModel#isDefinition}, {@link ExtendedLinksModel#isFormMode} and
   * {@link ExtendedLinksModel#isIXBRL}. These values can be combined like a bitmask; the model of the
   * combobox stores with each role what views are available for it.
   * 
   * @return The mode as described above, or 0 if no view is selected.
   */
  public int getViewMode() {
    // Button order decides the result if several were selected. The ButtonGroup keeps it to one.
    if (tgBtnOld != null && getTgBtnOld().isSelected())
      return ExtendedLinksModel.isPresentation;
    else if (tgBtnNew != null && getTgBtnNew().isSelected())
      return ExtendedLinksModel.isDefinition;
    else if (tgBtnForm != null && getTgBtnForm().isSelected())
      return ExtendedLinksModel.isFormMode;
    else if (tgBtnIXBRL != null && getTgBtnIXBRL().isSelected())
      return ExtendedLinksModel.isIXBRL;
    // No button created or selected. getViewModePanel then returns the empty-report pane.
    return 0;
  }

  /**
   * Shared by the four toggle buttons, whichever getter creates them first.
   */
  private ButtonGroup getViewButtonGroup() {
    if (viewModeBtnGroup == null) {
      viewModeBtnGroup = new ButtonGroup();
    }
    return viewModeBtnGroup;
  }

  /**
   * Sets the DTS we are currently attached.
   * 
   * @param dts The DTS to attached at this time.
   */
  public void setDTSOnExtLinkComboBox(DTSContainer dts) {
    // The model ignores a DTS with the same hashCode as the last one set, so calling this
    // repeatedly does not rebuild the roles.
    ExtendedLinksModel model = (ExtendedLinksModel) getViewExtendedLinkComboBox().getModel();
    model.setDTS(dts);
  }

  /**
   * Combo model backed by a TreeMap from role wrapper to view-mode bitmask. The list index of an
   * entry is its position in the wrapper's compareTo order, so getElementAt and getIndexOf walk
   * the keys. As an ItemListener on the combo, it turns selections into view switches.
   */
  class ExtendedLinksModel extends AbstractListModel<XBRLRoleTypeWrapper>
      implements MutableComboBoxModel<XBRLRoleTypeWrapper>, ItemListener {
    private static final long serialVersionUID = 3307580733471683129L;

    /**
     * View mode flags, combinable as a bitmask.
     */
    static final int isPresentation = 1;
    /**
     * For example, 3 (isPresentation | isDefinition) marks a role that both table views can show.
     */
    static final int isDefinition = 2;
    static final int isFormMode = 4;
    static final int isIXBRL = 8;

    /**
     * Hash code of the DTS last set, used to detect when a different DTS is set.
     */
    private int dtsHashCode = -1;
    /**
     * True only while processNewDTS runs inside setDTS. The combo's contentsChanged and
     * setSelectedItem read it to force notifications for the new DTS.
     */
    private boolean newDtsSet = false;
    /**
     * True when the DTS has an iXBRL processor with at least one target. It answers
     * isValidMode(null, isIXBRL).
     */
    private boolean ixbrl = false;

    /**
     * The traditional logging engine.
     */
    private final Logger log = LogManager.getLogger(ExtendedLinksModel.class);

    /**
     * This map associate each role found in the DTS with a numeric flag
     * indicating the way they are usable on the model to be represented
     * on screen: as a traditional document report, as a dimensional model or
     * as a form filling.
     */
    @SuppressWarnings("serial")
    private TreeMap<XBRLRoleTypeWrapper, Integer> mapRoleUseOn = new TreeMap<>(new Comparator<XBRLRoleTypeWrapper>() {

      // Delegates to the wrapper's natural order. That order fixes the list positions of the
      // entries.
      @Override
      public int compare(XBRLRoleTypeWrapper o1, XBRLRoleTypeWrapper o2) {
        return o1.compareTo(o2);
      }
    });

    /**
     * Starts on the virtual all-facts role, which addGeneric keeps in every rebuild.
     */
    private XBRLRoleTypeWrapper selectedItem = XBRLRoleTypeWrapper.ALLFACTSININSTANCE;

    /**
     * Same one-pending-retry guard as the pane's bAddRefireLater, used by itemStateChanged.
     */
    private boolean bAddRefireLater = true;

    /**
     * Set by setMustForce around a setSelectedItem call so that an unchanged selection still
     * notifies the combo.
     */
    private boolean bMustFireEvent = false;

    public ExtendedLinksModel() {
      super();
      // Any change to the application's show-available-views settings rebuilds the role list,
      // provided the application object is a Component.
      Object application = AppContext.getApplication();
      if (application instanceof Component) {
        ((Component) application).addPropertyChangeListener("ShowAvailableDimensionalViews",
            new PropertyChangeListener() {
              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                processNewDTS();
              }
            });
        ((Component) application).addPropertyChangeListener("ShowAvailableTableViews",
            new PropertyChangeListener() {
              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                processNewDTS();
              }
            });
        ((Component) application).addPropertyChangeListener("ShowAvailableTraditionalViews",
            new PropertyChangeListener() {
              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                processNewDTS();
              }
            });
      }
    }

    /**
     * Sets the DTS we are currently dealing with. The roles of the model
     * are rebuilt only when the DTS differs from the one already set.
     * 
     * @param dts The XBRL DTS.
     */
    public void setDTS(DTSContainer dts) {
      if (log.isDebugEnabled())
        log.debug("On setInstance");
      // A null DTS is recorded as -1. Setting DTS A, then A again, skips the second rebuild. Going
      // from A to null rebuilds, and null to null does not.
      int hashCode = -1;
      if (dts != null)
        hashCode = dts.hashCode();
      // Cannot set the same instance twice
      if (hashCode != dtsHashCode) {
        if (log.isDebugEnabled())
          log.debug("New dts detected");
        // newDtsSet is reset in finally, so it never stays true after a failed rebuild.
        newDtsSet = true;
        try {
          dtsHashCode = hashCode;
          this.processNewDTS();
        } finally {
          newDtsSet = false;
        }
      }
      if (log.isDebugEnabled())
        log.debug("End of setInstance");
    }

    /**
     * The rebuild reads the DTS from the pane's data provider, not from the argument given to
     * setDTS.
     */
    private void processNewDTS() {
      rebuildHtUsableOn();
    }

    /**
     * This is a method that will associate what means of representation of
     * the model is supported for each role of the DTS: presentation roles
     * with non abstract concepts, definition roles with hypercubes and
     * table roles.
     */
    private void rebuildHtUsableOn() {
      // The old size is kept so the change event covers both old and new rows. For example, 12
      // entries replaced by 5 fire a change for 0..12.
      int itemsInMap = mapRoleUseOn.size();
      mapRoleUseOn.clear();
      try {
        // The all-facts role is added before the DTS check, so even without a DTS the combo has
        // one entry.
        addGeneric();
        DTSContainer dts = getInstancePaneDataProvider().getDTS();
        if (dts == null) {
          return;
        }
        // iXBRL support is decided per DTS: true only when the iXBRL processor exists and reports
        // a non-empty target list.
        ixbrl = false;
        IXBRLProcessorBase ixbrlp = (IXBRLProcessorBase) dts.getProcessor("iXBRL");
        if (ixbrlp != null) {
          String[] targets = ixbrlp.getTargets();
          ixbrl = targets != null && targets.length > 0;
        }
        // Views are allowed by default. The DTS AppProps can disable them, and an application that
        // implements HasReportVisibleTypes overrides all three flags after that.
        boolean bShowTraditional = true;
        boolean bShowDimensional = true;
        boolean bShowForms = true;
        XBRLAppPropsProcessor appProps = (XBRLAppPropsProcessor) dts
            .getProcessor("AppPropsProcessor");
        if (appProps != null) {
          bShowDimensional = !Boolean.parseBoolean(appProps.getProperty(IS_DIMENSIONS_MODE_DISABLED_DTS_PROPERTY, "false"));
          bShowTraditional = !Boolean.parseBoolean(appProps.getProperty(IS_TRADITIONAL_MODE_DISABLED_DTS_PROPERTY, "false"));
          bShowForms = !Boolean.parseBoolean(appProps.getProperty(IS_FORM_MODE_DISABLED_DTS_PROPERTY, "false"));
        }

        Object application = AppContext.getApplication();
        if (application instanceof HasReportVisibleTypes) {
          HasReportVisibleTypes hasTypes = (HasReportVisibleTypes) application;
          bShowForms = hasTypes.isTablesActive();
          bShowDimensional = hasTypes.isDimensionsActive();
          bShowTraditional = hasTypes.isTraditionalActive();
        }

        // A role may be added by more than one of these steps, and each step ORs its flag into the
        // bitmask already stored.
        if (bShowTraditional)
          addPresentationRoles(dts);
        if (bShowDimensional)
          addDefinitionRoles(dts);

        if (bShowForms)
          addFormRoles(dts);

      } finally {
        // In finally, so listeners hear about the cleared map even when a step throws, and every
        // rebuild ends with the all-facts role selected.
        fireContentsChanged(this, 0, Math.max(itemsInMap, mapRoleUseOn.size()));
        InstanceDocumentPane.this.setSelectedRole(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole());
      }
    }

    @Override
    public void addElement(XBRLRoleTypeWrapper item) {
      // Entries come only from the DTS, so adding and inserting throw. Removal is supported
      // because JComboBox.removeAllItems, used by refresh, removes one element at a time through
      // this model.
      throw new UnsupportedOperationException();
    }

    @Override
    public void removeElement(Object obj) {
      // Removes by position. A wrapper that is not in the map is ignored, and any other type
      // throws.
      if (obj instanceof XBRLRoleTypeWrapper) {
        int iIndex = getIndexOf((XBRLRoleTypeWrapper) obj);
        if (iIndex != -1) {
          removeElementAt(iIndex);
        }
      } else {
        throw new UnsupportedOperationException();
      }
    }

    @Override
    public void insertElementAt(XBRLRoleTypeWrapper item, int index) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void removeElementAt(int index) {
      // Walks the sorted keys to the given position. For example, index 2 over keys [A, B, C]
      // removes C and fires an interval removal for 2..2. An index past the end removes nothing
      // and fires nothing.
      final int removedIndex = index;
      Iterator<XBRLRoleTypeWrapper> keysIterator = mapRoleUseOn.navigableKeySet().iterator();
      XBRLRoleTypeWrapper elementToBeRemoved = null;
      while (keysIterator.hasNext() && index >= 0) {
        XBRLRoleTypeWrapper current = keysIterator.next();
        if (index == 0) {
          elementToBeRemoved = current;
          break;
        }
        index--;
      }
      if (elementToBeRemoved != null) {
        mapRoleUseOn.remove(elementToBeRemoved);
        fireIntervalRemoved(this, removedIndex, removedIndex);
      }
    }

    /**
     * The role's own DTS is used when it has one, otherwise the provider's DTS. A role is kept by
     * default.
     */
    private boolean addRoleAfterCheckShowOnlyRolesWithHints(XBRLRoleType roleType) {
      DTSContainer dts = null;
      if (roleType != null)
        dts = roleType.getContainer();
      if (dts == null)
        dts = getInstancePaneDataProvider().getDTS();
      if (dts != null) {
        XBRLAppPropsProcessor appPropsProcessor = (XBRLAppPropsProcessor) dts
            .getProcessor("AppPropsProcessor");
        String sShowOnlyRolesWithHints = "false";
        if (appPropsProcessor != null)
          sShowOnlyRolesWithHints = appPropsProcessor.getProperty("ShowOnlyRolesWithHints", "false");
        // With the AppProps property ShowOnlyRolesWithHints set to true and a rendering hints
        // processor present, a role is dropped when the hint search, given 0 as default, returns 0
        // (no preferred mode).
        if (Boolean.parseBoolean(sShowOnlyRolesWithHints)) {
          RenderHintsProcessor renderHintsProcessor = (RenderHintsProcessor) dts
              .getProcessor("RSRenderingHints");
          if (renderHintsProcessor != null) {
            int iMode = renderHintsProcessor.searchPreferredMode(roleType.getRoleAndArcroleURI(), 0);
            if (iMode == 0)
              return false;
          }
        }
      }
      return true;
    }

    /**
     * Adds the virtual role showing all the facts of the instance.
     */
    private void addGeneric() {
      // The virtual role always supports the presentation view. For its Express-mode handling, see
      // isValidMode.
      mapRoleUseOn.put(XBRLRoleTypeWrapper.ALLFACTSININSTANCE, isPresentation);
    }

    /**
     * Adds all generic link roles when the ArcRole 'http://www.eurofiling.info/arcrole/2010/table-axis'
     * is used, and the roles of the tables of the table processor.
     * 
     * @param dts
     */
    private void addFormRoles(DTSContainer dts) {
      // Form roles come from two sources: generic-linkbase roles when the DTS uses the table-axis
      // arcrole, and the roles that hold the tables found by the XBRLTable processor.
      XBRLArcroleType arcroleTableAxis = null;
      // An empty arcrole type list is treated the same as an unused arcrole.
      try {
        if (dts.isArcroleTypeUsed("http://www.eurofiling.info/arcrole/2010/table-axis"))
          arcroleTableAxis = dts.getArcroleType("http://www.eurofiling.info/arcrole/2010/table-axis").get(0);
      } catch (IndexOutOfBoundsException e) {
        arcroleTableAxis = null;
      }
      if (arcroleTableAxis != null) {
        Iterator<XBRLRoleType> rolesUsed = dts.getBaseRoles(GenericLinkbase.lbType);
        while (rolesUsed.hasNext()) {
          XBRLRoleType role = rolesUsed.next();
          boolean bShow = addRoleAfterCheckShowOnlyRolesWithHints(role);
          if (!bShow)
            continue;
          addRoleTypeToFormView(role);
        }
      }
      // add roles declared for the Instance Document under a Table declaration
      XBRLTableProcessor xbrlTableProcessor = (XBRLTableProcessor) dts.getProcessor("XBRLTable");
      if (xbrlTableProcessor != null) {
        for (XBRLTable table : GeneralIterable.asIterator(xbrlTableProcessor.getTables())) {
          XBRLRoleType role = table.getParentXBRL().getRoleType();
          boolean bShow = addRoleAfterCheckShowOnlyRolesWithHints(role);
          if (!bShow)
            continue;
          addRoleTypeToFormView(role);
        }
      }

    }

    /**
     * ORs the form flag into the existing bits. For example, a role stored as 3 becomes 7.
     */
    private void addRoleTypeToFormView(XBRLRoleType role) {
      XBRLRoleTypeWrapper roleRef = new XBRLRoleTypeWrapper(role, getInstancePaneDataProvider());
      Integer integer = mapRoleUseOn.get(roleRef);
      if(integer==null) {
        mapRoleUseOn.put(roleRef, isFormMode);
      }else {
        integer|= isFormMode;
        mapRoleUseOn.put(roleRef, integer);
      }
    }

    /**
     * Adds all definition link roles that contain a dimensional model (they
     * have hypercubes defined).
     * 
     * @param dts The DTS of the report from wich we get roles that contain
     *     definitional (dimensional) arcs.
     */
    private void addDefinitionRoles(DTSContainer dts) {
      // If the XDT processor cannot be created (license or validation failure), no dimensional
      // roles are added.
      XDTProcessor xdtProcessor = null;
      try {
        xdtProcessor = XDTProcessor.create(dts);
      } catch (LicenseVerificationException e1) {
        return;
      } catch (XBRLValidationException e2) {
        return;
      }
      Iterator<XBRLRoleType> rolesUsed = dts.getBaseRoles(DefinitionLinkbase.lbType);
      while (rolesUsed.hasNext()) {
        XBRLRoleType role = rolesUsed.next();
        boolean bShow = addRoleAfterCheckShowOnlyRolesWithHints(role);
        if (!bShow)
          continue;
        // A role counts as dimensional only when its definition base has a non-empty base set for
        // the XDT "all" arcrole.
        if (dts.isBaseDefined(DefinitionLinkbase.lbType, role)) {
          DTSBase definitionLinkbase = dts.getBase(DefinitionLinkbase.lbType, role);
          if (definitionLinkbase != null && xdtProcessor != null) {
            XBRLArcroleType arcroleTypeAll = xdtProcessor.getArcroleTypeAll();
            if (arcroleTypeAll != null) {
              DTSBaseSet definitionLinkBaseSetAll = definitionLinkbase.getBaseSet(arcroleTypeAll);
              if (!definitionLinkBaseSetAll.isEmpty()) {
                XBRLRoleTypeWrapper roleRef = new XBRLRoleTypeWrapper(role, getInstancePaneDataProvider());
                Integer integer = mapRoleUseOn.get(roleRef);
                if(integer==null) {
                  mapRoleUseOn.put(roleRef, isDefinition);
                }else {
                  integer|= isDefinition;
                  mapRoleUseOn.put(roleRef, integer);
                }
              }
            }
          }
        }
      }
    }

    /**
     * Adds all presentation link roles that contain a hierarchical structure,
     * not composed of only abstract elements.
     * 
     * @param dts The DTS of the report from which we get roles that contain
     *     hierarchical (presentational) arcs.
     */
    private void addPresentationRoles(DTSContainer dts) {
      // A presentation role is listed when at least one endpoint of its parent-child relationships
      // is a non-abstract concept. A role that holds only abstract headings is skipped.
      Iterator<XBRLRoleType> rolesUsed = dts.getBaseRoles(PresentationLinkbase.lbType);
      while (rolesUsed.hasNext()) {
        XBRLRoleType role = rolesUsed.next();
        boolean bShow = addRoleAfterCheckShowOnlyRolesWithHints(role);
        if (!bShow)
          continue;
        // Now lets compute should we add the link role to the combo box
        // list of extended link roles
        DTSBase presentationLinkbase = dts.getBase(PresentationLinkbase.lbType, role);
        if (presentationLinkbase != null) {
          XBRLArcroleType arcroleType = (XBRLArcroleType) dts
              .getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/parent-child");
          DTSBaseSet presentationLinkBaseSet = presentationLinkbase.getBaseSet(arcroleType);
          boolean bAllConceptsAreAbstract = true;
          // Both ends of each relationship are checked, and the loop stops at the first
          // non-abstract concept.
          for (XBRLRelationship rel : GeneralIterable.asIterator(presentationLinkBaseSet.iterator())) {
            XMLFragment xmlFragment = rel.getFrom();
            if (xmlFragment instanceof XBRLItem)
              bAllConceptsAreAbstract &= ((XBRLItem) xmlFragment).isAbstract();
            xmlFragment = rel.getTo();
            if (xmlFragment instanceof XBRLItem)
              bAllConceptsAreAbstract &= ((XBRLItem) xmlFragment).isAbstract();

            if (!bAllConceptsAreAbstract)
              break;
          }
          // Presentation roles are also marked as usable in the dimensional view. In Express mode
          // without the OEM check, they get only the dimensional flag.
          if (!bAllConceptsAreAbstract) {
            XBRLRoleTypeWrapper roleRef = new XBRLRoleTypeWrapper(role, getInstancePaneDataProvider());
            Integer integer = mapRoleUseOn.get(roleRef);
            if(integer==null) {
              if(AppContext.isExpress()&&!OEM.RSAccess("RSShowOldViewMode")) {
                mapRoleUseOn.put(roleRef, isDefinition);
              }else {
                mapRoleUseOn.put(roleRef, isDefinition | isPresentation);
              }
            }else {

              if(AppContext.isExpress()&&!OEM.RSAccess("RSShowOldViewMode")) {
                integer=isDefinition | integer;
              }else {
                integer=isDefinition | isPresentation | integer;
              }
              mapRoleUseOn.put(roleRef, integer);
            }
          }
        }
      }
    }

    @Override
    public int getSize() {
      return mapRoleUseOn.size();
    }

    @Override
    public XBRLRoleTypeWrapper getElementAt(int index) {
      // For an index within range, the walk stops on that element. An index at least two past the
      // end leaves index above 0 and returns the all-facts wrapper. For example, size 3 and index
      // 5 end with index 2.
      Iterator<XBRLRoleTypeWrapper> keysIterator = mapRoleUseOn.navigableKeySet().iterator();
      XBRLRoleTypeWrapper elementAt = null;
      while (keysIterator.hasNext() && index >= 0) {
        elementAt = keysIterator.next();
        index--;
      }
      if (index > 0)
        elementAt = XBRLRoleTypeWrapper.ALLFACTSININSTANCE;
      return elementAt;
    }

    /**
     * Linear search in sorted order using the wrapper's equals. Returns -1 when absent.
     */
    public int getIndexOf(XBRLRoleTypeWrapper role) {
      int i = 0;
      for (XBRLRoleTypeWrapper role2 : mapRoleUseOn.navigableKeySet()) {
        if (role2.equals(role))
          return i;
        i++;
      }
      return -1;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
      try {
        // On selection, the preferred view mode for the role is activated first, so showRole
        // reaches the panel of that mode.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          if (log.isDebugEnabled())
            log.debug("Extended link combo box Selected");
          XBRLRoleType role = ((XBRLRoleTypeWrapper) e.getItem()).getRole();
          activatePreferredViewMode(role);
          if (role != null) {
            getViewExtendedLinkComboBox().setToolTipText(role.getRoleAndArcroleURI());
            getInstancePaneDataProvider().setSelectedRole(role);
            getViewModePanel().showRole(role);
          } else {
            getViewExtendedLinkComboBox().setToolTipText(null);
            getInstancePaneDataProvider().setSelectedRole(null);
            getViewModePanel().showRole(null);
          }
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
          // On deselection, the provider's role is cleared and editing is stopped before the panel
          // is told to show no role.
          if (log.isDebugEnabled())
            log.debug("Extended link combo box Deselected");
          getViewExtendedLinkComboBox().setToolTipText(null);
          getInstancePaneDataProvider().setSelectedRole(null);
          if (isEditing())
            stopEditing();
          getViewModePanel().showRole(null);
        }
      } catch (TimeLimitExceededException e1) {
        // Same deferral as in update(): the same event is replayed once the DTS is LOADED or in
        // ERROR, with at most one replay pending.
        if (bAddRefireLater) {
          DTSContainer dts = getInstancePaneDataProvider().getDTS();
          if (dts != null) {
            bAddRefireLater = false;
            final Runnable code = (new Runnable() {
              @Override
              public void run() {
                bAddRefireLater = true;
                itemStateChanged(e);
              }
            });
            DTSContainer.Status status = dts.getStatus();
            if (status != DTSContainer.Status.LOADED && status != DTSContainer.Status.ERROR) {
              dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                  DTSContainer.Status status = dts.getStatus();
                  if (status != DTSContainer.Status.LOADED && status != DTSContainer.Status.ERROR)
                    return;
                  dts.removePropertyChangeListener("STATUS_CHANGED", this);
                  SwingUtilities.invokeLater(code);
                }
              });
            } else {
              SwingUtilities.invokeLater(code);
            }
          }
        }
      }
    }

    public boolean isValidMode(XBRLRoleTypeWrapper role, int mode) {
      // A null wrapper answers only the iXBRL question, because that mode does not depend on the
      // role.
      if (role == null && mode == isIXBRL)
        return ixbrl;
      if (role != null) {
        Integer flag = mapRoleUseOn.get(role);
        // A role that is not in the map is accepted only when it is the all-facts role (or has a
        // null role), and then only for the presentation view, or the dimensional view in Express
        // mode without the OEM check.
        if(flag==null) {
          if((role.getRole()==null||role.getRole().getRoleAndArcroleURI().equals("http://www.reportingstandard.com/virtualRole/allfactsininstance"))) {
            if(AppContext.isExpress()&&!OEM.RSAccess("RSShowOldViewMode")) {
              return (mode&isDefinition)==isDefinition;
            }else {
              return (mode&isPresentation)==isPresentation;
            }
          } else
            return false;
        } else
          return (flag & mode) == mode;
      }
      return false;
    }

    /**
     * Gets the roles of the model that are usable in the requested view mode.
     * 
     * @param viewMode The mode (for example
     *     {@link ExtendedLinksModel#isPresentation}
     *     or {@link ExtendedLinksModel#isDefinition} ) to ask used roles from.
     * @return A vector of XBRLRoleType used in the model with the requested mode
     *     available.
     */
    public Vector<XBRLRoleType> getRolesForView(int viewMode) {
      // Uses the same all-bits test as isValidMode and keeps the model's sorted order.
      Vector<XBRLRoleType> v = new Vector<XBRLRoleType>();
      for (Map.Entry<XBRLRoleTypeWrapper, Integer> entry : mapRoleUseOn.entrySet()) {
        if ((entry.getValue() & viewMode) == viewMode)
          v.add(((XBRLRoleTypeWrapper) entry.getKey()).getRole());
      }
      return v;
    }

    @Override
    public XBRLRoleTypeWrapper getSelectedItem() {
      return selectedItem;
    }

    @Override
    public void setSelectedItem(Object anItem) {
      boolean bChanged = false;
      // Accepts a wrapper, a raw XBRLRoleType (wrapped with the provider) or anything else, which
      // becomes the all-facts role. Equal items leave the selection unchanged.
      if ((selectedItem != null && !selectedItem.equals(anItem)) || (selectedItem == null && anItem != null)) {
        if (anItem instanceof XBRLRoleTypeWrapper) {
          selectedItem = (XBRLRoleTypeWrapper) anItem;
        } else if (anItem instanceof XBRLRoleType) {
          selectedItem = new XBRLRoleTypeWrapper((XBRLRoleType) anItem, getInstancePaneDataProvider());
        } else
          selectedItem = XBRLRoleTypeWrapper.ALLFACTSININSTANCE;
        bChanged = true;
      }
      // The notification is queued on the EDT. The range -1..-1 is how a combo model reports a
      // selection change, and it is also sent for an unchanged selection during a new-DTS rebuild
      // or when forced.
      if (newDtsSet || bChanged || bMustFireEvent) {
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            fireContentsChanged(this, -1, -1);
          }
        });
      }
    }

    private boolean isNewDtsSet() {
      return newDtsSet;
    }

    public void setMustForce(boolean bMustFireEvent) {
      this.bMustFireEvent = bMustFireEvent;
    }

    public boolean getIsForceFireEvent() {
      return bMustFireEvent;
    }
  }

  /**
   * This method initializes filingIndicatorsBtn
   * <p>
   * This button allows EBA Filing Indicators to be set
   * 
   * @return javax.swing.JButton
   */
  private JButton getFilingIndicatorsButton() {
    if (filingIndicatorsBtn == null) {
      filingIndicatorsBtn = new JButton(getEbaIcon());
      // Starts hidden. The "DTSSet" listener decides its visibility.
      filingIndicatorsBtn.setVisible(false);
      PropertyChangeListener updateEnabledState = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          // A new value that is not a DTS, including null, hides the button. Otherwise it is shown
          // only when the DTS has an EBA processor that reports an EBA taxonomy.
          Object newDTS = evt.getNewValue();
          if (!(newDTS instanceof DTSContainer)) {
            filingIndicatorsBtn.setVisible(false);
          }
          DTSContainer dts = (DTSContainer) newDTS;
          EBAProcessor ebaProcessor = dts == null ? null : (EBAProcessor) dts.getProcessor("EBA");
          if (ebaProcessor != null && ebaProcessor.isEBATaxonomy()) { 
            filingIndicatorsBtn.setVisible(true);
          }else {
            filingIndicatorsBtn.setVisible(false);
          }
        }
      };
      paneDataProvider.addPropertyChangeListener("DTSSet", updateEnabledState);
      
      // The click needs a DTS with an EBA processor. Without an instance it runs the provider's
      // create-instance action first, and gives up if that produced none.
      filingIndicatorsBtn.addActionListener((e) -> {
        DTSContainer dts = paneDataProvider.getDTS();
        if (dts == null)
          return;
        EBAProcessor eba = (EBAProcessor) dts.getProcessor("EBA");
        if (eba == null)
          return;
        XBRLInstance instance = paneDataProvider.getXBRLInstance();
        if (instance == null) {
          paneDataProvider.getCreateInstanceAction().actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, "NewInstance"));
          instance = paneDataProvider.getXBRLInstance();
          if(instance==null) {
            return;
          }
        }
        DlgFilingIndicators dlg = getFilingIndicatorsDialog(eba);
        dlg.setVisible(true);
        // Status 0 means the user accepted the dialog. Any other status leaves the instance
        // untouched.
        if (dlg.getStatus() == 0) {
          // The EBA processor is bound to this instance for the edit when it holds another one,
          // and the previous instance is restored at the end.
          XBRLInstance previouslyAssignedInstance1 = eba.getInstance();
          XBRLInstance previouslyAssignedInstance = null;
          // Sets the EBA to validate this one
          if(previouslyAssignedInstance1 != instance) {
            previouslyAssignedInstance = eba.setInstance(instance);
          }
          // Maps each existing indicator's code to its fact, and keeps the first indicator's
          // context for creating new ones.
          XBRLFactTuple originalFiledIndicators = eba.getFilingIndicatorsTuple();
          XBRLContext defaultCXT = null;
          Map<String, XBRLFact> originalFIs = new LinkedHashMap<String, XBRLFact>();
          for (XBRLFact fi : GeneralIterable.asIterator(originalFiledIndicators.iterator())) {
            originalFIs.put(fi.getStringValue(),fi);
            if(defaultCXT==null) {              
              defaultCXT = ((XBRLFactItem) fi).getContext();
            }
          }
          Set<String> inAnyModeTable = new HashSet<String>();
          Map<String, EBAProcessor.FilingSerializationMode> newFIs = new HashMap<String, EBAProcessor.FilingSerializationMode>();
          // EXCLUDE rows are skipped, so an existing indicator with that mode stays in originalFIs
          // and is removed below. Codes not present yet are collected for creation. Existing ones
          // get filed=false (EXCLUDEFORCE), filed=true (INCLUDEFORCE), or lose the attribute
          // (INCLUDE).
          for (DlgFilingIndicators.FilingIndicatorRow fir : dlg.getRows()) {
            if(fir.getMode()==EBAProcessor.FilingSerializationMode.EXCLUDE)
              continue;
            String code = fir.getCode();
            inAnyModeTable.add(code);
            if(!originalFIs.containsKey(code)) {
              newFIs.put(code, fir.getMode());
            }else {
              if(fir.getMode()==EBAProcessor.FilingSerializationMode.EXCLUDEFORCE) {
                originalFIs.get(code).addAttribute(EBAProcessor.filed, false);
              }else if(fir.getMode()==EBAProcessor.FilingSerializationMode.INCLUDEFORCE) {
                originalFIs.get(code).addAttribute(EBAProcessor.filed, true);
              }else if(fir.getMode()==EBAProcessor.FilingSerializationMode.INCLUDE) {
                originalFIs.get(code).delAttribute(EBAProcessor.filed);
              }
            }
          }
          // Drops every kept code from originalFIs, so the map keeps only indicators to delete.
          // For example, existing {A, B} with rows A INCLUDEFORCE and B EXCLUDE deletes only B.
          for (XBRLFact fi : GeneralIterable.asIterator(originalFiledIndicators.iterator())) {
            String code = fi.getStringValue();
            if(inAnyModeTable.contains(code)) {
              originalFIs.remove(code);
            }
          }
          originalFiledIndicators.remove(new HashSet<XBRLFact>(originalFIs.values()));
          XBRLItem eiConcept = (XBRLItem) dts.getConcept(EBAProcessor.filingIndicatorItem);
          for (Map.Entry<String, EBAProcessor.FilingSerializationMode> nfi : newFIs.entrySet()) {
            // Without any existing indicator, a default context is built from the first context's
            // entity and the greatest period under TimeSorterInstance, each cloned so the new
            // context does not share them.
            if(defaultCXT==null) {
              XBRLEntity e0 = null;
              XBRLPeriod p0 = null;
              for (XBRLContext cx : GeneralIterable.asIterator(instance.getInstanceRootNode().getContexts())) {
                if(e0==null) {
                  e0 = cx.getEntity().clone();
                }
                if(p0==null||(XBRLPeriod.TimeSorterInstance.compare(cx.getPeriod(), p0)>0)) {                  
                  p0 = cx.getPeriod().clone();
                }
              }
              defaultCXT = new XBRLContext(dts, e0, p0, null);
            }
            // New indicators are created in the tuple with the same filed attribute rules as the
            // existing ones. Modes without a case create nothing.
            switch (nfi.getValue()) {
              case EXCLUDEFORCE:
                XBRLFact.createNonNumericItemInstance(originalFiledIndicators, eiConcept, defaultCXT, nfi.getKey(), true).
                    addAttribute(EBAProcessor.filed, BooleanValue.FALSE);
                break;
              case INCLUDE:
                XBRLFact.createNonNumericItemInstance(originalFiledIndicators, eiConcept, defaultCXT, nfi.getKey(), true);
                break;
              case INCLUDEFORCE:
                XBRLFact.createNonNumericItemInstance(originalFiledIndicators, eiConcept, defaultCXT, nfi.getKey(), true)
                .addAttribute(EBAProcessor.filed, BooleanValue.TRUE);
                break;
              default:
                break;
            }
          }
          // A tuple left with no indicators is removed from the instance root.
          if(originalFiledIndicators.isEmpty()) {
            XBRLFactsList root = instance.getInstanceRootNode();
            root.remove(originalFiledIndicators);
          }
          if(previouslyAssignedInstance!=null) {// Restore the instance previously assigned to the EBA processor
            eba.setInstance(previouslyAssignedInstance);
          }
          // The view is rebuilt and the whole report validated, because the filing indicators can
          // change which tables count as filed.
          this.reparseAndUpdate();
          {
            // Validate the report since the filing indicators
            // may alter the XBRL Report validity.
            Object application = AppContext.getApplication();
            if (application instanceof HasXBRLValidation) {
              ((HasXBRLValidation) application).validateXBRL();
            }
          }
        }
      }
      );
    }
    return filingIndicatorsBtn;
  }

  /**
   * A new dialog is created for each click and bound to the given EBA processor.
   */
  private DlgFilingIndicators getFilingIndicatorsDialog(EBAProcessor eba) {
    DlgFilingIndicators dlg;
    dlg = new DlgFilingIndicators(paneDataProvider.getFrameForDialogs());
    dlg.setEBAProcessor(eba);
    return dlg;
  }

  /**
   * This method initializes tgBtnOld
   * 
   * @return javax.swing.JToggleButton
   */
  private JToggleButton getTgBtnOld() {
    if (tgBtnOld == null) {
      // Starts selected only when the presentation view is already the current mode.
      tgBtnOld = new JToggleButton(getIconOldTable(), ExtendedLinksModel.isPresentation == getViewMode());
      tgBtnOld.setEnabled(getEnableBtnOld());
      tgBtnOld.setPreferredSize(new Dimension(48, 32));
      tgBtnOld.setToolTipText(Messages.getString("InstanceDocumentPane.tgBtnOld.toolTipText")); //$NON-NLS-1$
      getViewButtonGroup().add(tgBtnOld);
      // Selecting shows the presentation panel. Deselecting stops any edit in that panel and
      // detaches the instance from it without prompting for a company.
      tgBtnOld.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            onBtnViewSelected();
          } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            SupportsXBRLReportEdition viewPanel = getViewModePanel(ExtendedLinksModel.isPresentation);
            if (viewPanel.isEditing())
              viewPanel.stopEditing();
            bSkipAskUserInitializeSelectedCompany++;
            try {
              getJTable().setInstance(null);
            } finally {
              bSkipAskUserInitializeSelectedCompany--;
            }
          }
        }
      });
      // A second listener stores the selection as the preferred view for the role.
      tgBtnOld.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            storePreferredView();
          }
        }
      });

      // The enabled state is recomputed whenever the role selection or the instance changes.
      getViewExtendedLinkComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          tgBtnOld.setEnabled(getEnableBtnOld());
        }
      });

      paneDataProvider.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          tgBtnOld.setEnabled(getEnableBtnOld());
        }
      });
    }
    return tgBtnOld;
  }

  /**
   * Enabled only with an instance and when the selected role allows the presentation view.
   */
  private boolean getEnableBtnOld() {
    return getInstancePaneDataProvider().getXBRLInstance() != null
        && ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isValidMode(new XBRLRoleTypeWrapper(getSelectedRole(), getInstancePaneDataProvider()),
            ExtendedLinksModel.isPresentation);
  }

  private void storePreferredView() {
    XBRLRoleType selectedRole = getSelectedRole();
    // Without a role, the preference is stored under the fake role's URI.
    if (selectedRole == null)
      selectedRole = XBRLRoleTypeWrapper.fakeRole;
    String modeString = "NonDim";
    int modeNo = getViewMode();
    // Invalid modes are not stored. Mode 8 (iXBRL) never passes, since no map entry carries that
    // bit and the all-facts fallback only checks bit 1 or 2, so the iXBRL view is never saved as a
    // preference.
    if (!((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isValidMode(new XBRLRoleTypeWrapper(selectedRole, getInstancePaneDataProvider()),
        modeNo)) {
      return;
    }
    switch (modeNo) {
      case ExtendedLinksModel.isPresentation: modeString = "NonDim"; break;
      case ExtendedLinksModel.isFormMode : modeString = "Form"; break;
      case ExtendedLinksModel.isDefinition : modeString = "Dimensional"; break;
    }
    ViewPanelDatabase.getInstance().setPreferredRoleViewMode(selectedRole.getRoleAndArcroleURI(), modeString);
  }

  public int getPreferredViewMode(XBRLRoleType selectedRole) {
    // A missing role or role URI falls back to the all-facts wrapper.
    if (selectedRole == null || selectedRole.getRoleAndArcroleURI() == null)
      return getPreferredViewMode(XBRLRoleTypeWrapper.ALLFACTSININSTANCE);
    return getPreferredViewMode(new XBRLRoleTypeWrapper(selectedRole, getInstancePaneDataProvider()));
  }

  private int getPreferredViewMode(XBRLRoleTypeWrapper selectedRole) {
    InstancePaneDataProvider instanceDataProvider = getInstancePaneDataProvider();
    String modeString = "Unset";
    int iRet = 0;
    if (instanceDataProvider != null && selectedRole != null) {
      // Without an instance the result is 0, which makes activatePreferredViewMode clear the
      // toggle buttons.
      if (instanceDataProvider.getXBRLInstance() == null)
        return iRet;
      modeString = ViewPanelDatabase.getInstance().getPreferredRoleViewMode(selectedRole.getRole().getRoleAndArcroleURI());
      if (modeString == null)
        modeString = "Unset";

      // Default by capability: form first, then dimensional, then presentation.
      ExtendedLinksModel elmodel = (ExtendedLinksModel) getViewExtendedLinkComboBox().getModel();
      if(elmodel.isValidMode(selectedRole, ExtendedLinksModel.isFormMode)) {
        iRet = ExtendedLinksModel.isFormMode;
      }else if(elmodel.isValidMode(selectedRole, ExtendedLinksModel.isDefinition)) {
        iRet = ExtendedLinksModel.isDefinition;
      }else {
        iRet = ExtendedLinksModel.isPresentation;
      }



      // A stored preference overrides the default. With none, the DTS rendering hints get the
      // default as fallback. A stored preference is not checked against the role's bitmask here.
      if ("Dimensional".equals(modeString)) {
        iRet = ExtendedLinksModel.isDefinition;
      } else if ("Form".equals(modeString)) {
        iRet = ExtendedLinksModel.isFormMode;
      } else if ("NonDim".equals(modeString)) {
        iRet = ExtendedLinksModel.isPresentation;
      } else {
        // ask the rendering hints of the DTS for the preferred mode
        DTSContainer dts = getInstancePaneDataProvider().getDTS();
        if (dts != null) {
          RenderHintsProcessor renderingHintsProcessor = (RenderHintsProcessor) dts
              .getProcessor("RSRenderingHints");
          if (renderingHintsProcessor != null) {
            iRet = renderingHintsProcessor.searchPreferredMode(selectedRole.getRole().getRoleAndArcroleURI(), iRet);
          }
        }
      }
      // On the first call, the initial card is chosen from the result, so getJSplitUpDownContainer
      // shows the preferred view instead of "NoReport".
      if ("Unset".equals(currentComponent)) {
        switch (iRet) {
          case ExtendedLinksModel.isPresentation : currentComponent = "Regular";
          break;
          case ExtendedLinksModel.isFormMode: currentComponent = "Form";
          break;
          case ExtendedLinksModel.isDefinition: currentComponent = "Dimensional";
          break;
        }
      }
    }
    return iRet;
  }

  public int getPreferredDateStep() {
    String keyPrefDateStepInRole = getKeyPrefDateStep();
    // A missing key falls back to the current date step, and an unparsable value falls back the
    // same way.
    String pref = getInstancePaneDataProvider().getProperties().getProperty(keyPrefDateStepInRole,
        Integer.toString(this.dateStep));
    int iRet = 0;
    try {
      iRet = Integer.parseInt(pref);
    } catch (NumberFormatException e) {
      iRet = this.dateStep;
    }
    return iRet;
  }

  private void storeDateStep() {
    String keyPrefDateStepInRole = getKeyPrefDateStep();
    getInstancePaneDataProvider().getProperties().setProperty(keyPrefDateStepInRole,
        Integer.toString(this.dateStep));
    // Saved at once, so the preference survives even if the application exits without a later
    // save.
    getInstancePaneDataProvider().saveProperties();
  }

  private String getKeyPrefDateStep() {
    XBRLRoleType selectedRole = getSelectedRole();
    if (selectedRole == null)
      selectedRole = XBRLRoleTypeWrapper.fakeRole;
    // One key per role, for example "PrefDateStep:" followed by the role URI, and the fake role's
    // URI when none is selected.
    return PREF_DATESTEP_PREFIX_KEY + selectedRole.getRoleAndArcroleURI();
  }

  public InstantMode getPreferredInstantMode() {
    String keyPrefInstantModeInRole = getKeyPrefInstantMode();
    String pref = getInstancePaneDataProvider().getProperties().getProperty(keyPrefInstantModeInRole,
        this.instantMode.toString());
    // The stored value must be an InstantMode constant name. Anything else falls back to the
    // current mode.
    InstantMode iRet = null;
    try {
      iRet = InstantMode.valueOf(pref);
    } catch (IllegalArgumentException e) {
      iRet = this.instantMode;
    }
    return iRet;
  }

  /**
   * Mirrors storeDateStep with the instant-mode key.
   */
  private void storeInstantMode() {
    String keyPrefInstantModeInRole = getKeyPrefInstantMode();
    getInstancePaneDataProvider().getProperties().setProperty(keyPrefInstantModeInRole,
        this.instantMode.toString());
    getInstancePaneDataProvider().saveProperties();
  }

  private String getKeyPrefInstantMode() {
    XBRLRoleType selectedRole = getSelectedRole();
    if (selectedRole == null)
      selectedRole = XBRLRoleTypeWrapper.fakeRole;
    return PREF_DATEMODE_PREFIX_KEY + selectedRole.getRoleAndArcroleURI();
  }

  private boolean activatePreferredViewMode(XBRLRoleType selectedRole) {
    int iRet = getPreferredViewMode(selectedRole);
    // Already in the preferred mode: nothing to switch, and the result is true.
    if (iRet == getViewMode())
      return true;
    // Selecting a button makes the group deselect the previous one, and those item listeners
    // detach and attach the instance. Mode 0 clears the group and shows the empty-report card when
    // there is no instance.
    switch (iRet) {
      case 0:
        getViewButtonGroup().clearSelection();
        setViewModePane(0);
      break;
      case ExtendedLinksModel.isPresentation:
        getTgBtnOld().setSelected(true);
      break;
      case ExtendedLinksModel.isDefinition:
        getTgBtnNew().setSelected(true);
      break;
      case ExtendedLinksModel.isFormMode:
        getTgBtnForm().setSelected(true);
      break;
      case ExtendedLinksModel.isIXBRL:
        getTgBtnIXBRL().setSelected(true);
    }
    return false;
  }

  /**
   * This method is fired when one of the view mode toggle buttons
   * ({@link InstanceDocumentPane#getTgBtnOld()},
   * {@link InstanceDocumentPane#getTgBtnNew()}, ...) is selected. It shows the
   * panel of the selected view mode with the currently selected role.
   */
  private void onBtnViewSelected() {
    // The role is read before switching, then read again after the switch in case the switch
    // changed the combo selection.
    XBRLRoleTypeWrapper selectedRole = (XBRLRoleTypeWrapper) getViewExtendedLinkComboBox().getSelectedItem();
    // getViewMode already reports the newly selected button, so GUI updates are paused on the new
    // panel while it receives the instance and the company.
    getViewModePanel().disableGUIUpdates();
    // May open the company dialog, because no suppression counter is held here.
    CompanyKey companyKey = getSelectedCompany();
    setViewModePane(getViewMode());
    getViewModePanel().setSelectedCompany(companyKey);
    // The role is shown only when the panel reports that enabling updates succeeded. The role
    // falls back to the combo's current role and then to the fake role.
    if (getViewModePanel().enableGUIUpdates()) {
      // just in case this button selection causes changes
      // before enabling the GUI Updates
      XBRLRoleTypeWrapper r = null;
      XBRLRoleTypeWrapper selectedRoleAux = (XBRLRoleTypeWrapper) getViewExtendedLinkComboBox().getSelectedItem();
      if (selectedRoleAux != null && selectedRole != null && !selectedRole.equals(selectedRoleAux))
        selectedRole = selectedRoleAux;
      XBRLRoleType actualRole;
      if (selectedRole != null && selectedRole.getRole() != null)
        actualRole = selectedRole.getRole();
      else
        actualRole = getSelectedRole();
      if (actualRole == null)
        actualRole = XBRLRoleTypeWrapper.fakeRole;
      getViewModePanel().showRole(actualRole);
    }
  }

  /**
   * This method initializes tgBtnNew
   * 
   * @return javax.swing.JToggleButton
   */

  private JToggleButton getTgBtnNew() {
    // Same wiring as the old-view button, for the dimensional view and its panel.
    if (tgBtnNew == null) {
      tgBtnNew = new JToggleButton(getIconNewTable(), ExtendedLinksModel.isDefinition == getViewMode());
      tgBtnNew.setEnabled(getEnableBtnNew());
      tgBtnNew.setPreferredSize(new Dimension(48, 32));
      tgBtnNew.setToolTipText(Messages.getString("InstanceDocumentPane.tgBtnNew.toolTipText")); //$NON-NLS-1$
      getViewButtonGroup().add(tgBtnNew);
      tgBtnNew.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            onBtnViewSelected();
          } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            SupportsXBRLReportEdition panel = getViewModePanel(ExtendedLinksModel.isDefinition);
            if (panel.isEditing())
              panel.stopEditing();
            bSkipAskUserInitializeSelectedCompany++;
            try {
              getJDimensionalTable().setInstance(null);
            } finally {
              bSkipAskUserInitializeSelectedCompany--;
            }
          }
        }
      });
      tgBtnNew.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            storePreferredView();
          }
        }
      });

      getViewExtendedLinkComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          tgBtnNew.setEnabled(getEnableBtnNew());
        }
      });
      paneDataProvider.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          tgBtnNew.setEnabled(getEnableBtnNew());
        }
      });
    }
    return tgBtnNew;
  }

  /**
   * Enabled only with an instance and when the selected role allows the dimensional view.
   */
  private boolean getEnableBtnNew() {
    return getInstancePaneDataProvider().getXBRLInstance() != null
        && ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isValidMode(new XBRLRoleTypeWrapper(getSelectedRole(), getInstancePaneDataProvider()),
            ExtendedLinksModel.isDefinition);
  }

  /**
   * This method initializes tgBtnIXBRL
   * 
   * @return javax.swing.JToggleButton
   */
  private JToggleButton getTgBtnIXBRL() {
    if (tgBtnIXBRL == null) {
      tgBtnIXBRL = new JToggleButton(getIconIXBRLTable(), ExtendedLinksModel.isIXBRL == getViewMode());
      // Registered before setEnabled, so turning the button off from its default enabled state is
      // already forwarded to the provider as IXBRLVIEWENABLEDEVENT.
      tgBtnIXBRL.addPropertyChangeListener("enabled", new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          paneDataProvider.firePropertyChange("IXBRLVIEWENABLEDEVENT", evt.getOldValue(), evt.getNewValue());
        }
      });
      // The iXBRL button has no preference-storing listener, matching storePreferredView, which
      // never saves that mode.
      tgBtnIXBRL.setEnabled(getEnableBtnIXBRL());
      tgBtnIXBRL.setToolTipText(Messages.getString("InstanceDocumentPane.tgBtnIXBRL.toolTipText"));
      tgBtnIXBRL.setPreferredSize(new Dimension(48, 32));
      getViewButtonGroup().add(tgBtnIXBRL);
      tgBtnIXBRL.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            onBtnViewSelected();
          } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            SupportsXBRLReportEdition panel = getViewModePanel(ExtendedLinksModel.isIXBRL);
            if (panel.isEditing())
              panel.stopEditing();
            bSkipAskUserInitializeSelectedCompany++;
            try {
              getIXBRLModelTable().setInstance(null);
            } finally {
              bSkipAskUserInitializeSelectedCompany--;
            }
          }
        }
      });

      // Still recomputed on role changes, although the answer depends only on the DTS's iXBRL
      // flag.
      getViewExtendedLinkComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          tgBtnIXBRL.setEnabled(getEnableBtnIXBRL());
        }
      });
      paneDataProvider.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          tgBtnIXBRL.setEnabled(getEnableBtnIXBRL());
        }
      });
    }
    return tgBtnIXBRL;
  }

  /**
   * Ignores the role: isValidMode(null, isIXBRL) returns the model's ixbrl flag.
   */
  private boolean getEnableBtnIXBRL() {
    return getInstancePaneDataProvider().getXBRLInstance() != null
        && ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isValidMode(null, ExtendedLinksModel.isIXBRL);
  }

  /**
   * Same wiring as the other view buttons, for the form view.
   */
  private JToggleButton getTgBtnForm() {
    if (tgBtnForm == null) {
      tgBtnForm = new JToggleButton(getIconFormTable(), ExtendedLinksModel.isFormMode == getViewMode());
      tgBtnForm.setEnabled(getEnableBtnForm());
      tgBtnForm.setToolTipText(Messages.getString("InstanceDocumentPane.tgBtnForm.toolTipText"));
      tgBtnForm.setPreferredSize(new Dimension(48, 32));
      getViewButtonGroup().add(tgBtnForm);
      tgBtnForm.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            onBtnViewSelected();
          } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            SupportsXBRLReportEdition panel = getViewModePanel(ExtendedLinksModel.isFormMode);
            if (panel.isEditing())
              panel.stopEditing();
            bSkipAskUserInitializeSelectedCompany++;
            try {
              getFormModelTable().setInstance(null);
            } finally {
              bSkipAskUserInitializeSelectedCompany--;
            }
          }
        }
      });
      tgBtnForm.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            storePreferredView();
          }
        }
      });

      getViewExtendedLinkComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          tgBtnForm.setEnabled(getEnableBtnForm());
        }
      });
      paneDataProvider.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          tgBtnForm.setEnabled(getEnableBtnForm());
        }
      });
    }
    return tgBtnForm;
  }

  /**
   * Enabled only with an instance and when the selected role allows the form view.
   */
  private boolean getEnableBtnForm() {
    return getInstancePaneDataProvider().getXBRLInstance() != null
        && ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).isValidMode(new XBRLRoleTypeWrapper(getSelectedRole(), getInstancePaneDataProvider()),
            ExtendedLinksModel.isFormMode);
  }

  /**
   * Gets the current date step to be used when executing the action Date Step.
   * 
   * @return A integer representing the number of steps.
   */
  @Override
  public int getDateStep() {
    // Read from the current view panel, so it can differ from the dateStep field that setDateStep
    // stores.
    return getViewModePanel().getDateStep();
  }

  /**
   * Gets the current state of the instant mode option to be used when executing
   * the action Date Step.
   * 
   * @return the current mode of this dimension (which can be InstantMode.EOP or
   *     InstantMode.BOP)
   */
  @Override
  public InstantMode getInstantMode() {
    return getViewModePanel().getInstantMode();
  }

  /**
   * Sets the date step.
   * 
   * @param dateStep The date step to set.
   */
  @Override
  public void setDateStep(int dateStep) {
    // Unchanged values are ignored. A real change is persisted before the event fires, so
    // listeners reading the preference see the new value.
    if (this.dateStep != dateStep) {
      int iOld = this.dateStep;
      this.dateStep = dateStep;
      storeDateStep();
      firePropertyChange(DATE_STEP_PROPERTY_NAME, iOld, dateStep);
    }
  }

  /**
   * Sets the current state of the instant mode option date step.
   * 
   * @param instantMode The instant to set.
   */
  @Override
  public void setInstantMode(InstantMode instantMode) {
    // Same pattern as setDateStep, for the instant mode.
    if (this.instantMode != instantMode) {
      InstantMode iOld = this.instantMode;
      this.instantMode = instantMode;
      storeInstantMode();
      firePropertyChange(INSTANT_MODE_PROPERTY_NAME, iOld, instantMode);
    }
  }

  /**
   * Prints the table of the current view, using the selected role and the
   * document name as header.
   */
  @Override
  public void print() {
    XBRLInstance instance = getInstancePaneDataProvider().getXBRLInstance();
    if (instance != null) {
      URI documentURI = instance.getDocumentURI();
      XBRLRoleType selectedRole = getSelectedRole();
      XBRLRoleTypeWrapper representation = new XBRLRoleTypeWrapper(selectedRole,
          getInstancePaneDataProvider());

      // Header text is the role's representative text followed by the last path segment of the
      // document URI. For example, a URI ending in q1.xbrl gives "<role text>: q1.xbrl".
      StringBuilder msg = new StringBuilder(representation.getRepresentativeText());
      if (documentURI != null) {
        String fullName = documentURI.toString();
        // A URI without a slash after position 0 is appended whole.
        int iPos = fullName.lastIndexOf('/');
        msg.append(": ");
        if (iPos > 0)
          msg.append(fullName.substring(iPos + 1));
        else
          msg.append(fullName);
      }
      // The job name and the page header share the same text. The footer numbers the pages.
      PrinterJob pj = PrinterJob.getPrinterJob();
      // Set print job name
      pj.setJobName(msg.toString());
      // Header of every page
      MessageFormat header = new MessageFormat(msg.toString());
      // Footer of every page
      MessageFormat footer = new MessageFormat("Page {0, number}");

      // Prints the current view's editable table scaled to page width, showing the print dialog
      // interactively on the job's print service. A PrinterException is shown in an exception
      // dialog.
      try {
        // Here we set the PrintService.
        getViewModePanel().getEditableTableComponent().print(JTable.PrintMode.FIT_WIDTH, header, footer, true, // Show
                                                                                                               // print
                                                                                                               // dialog
            null, // Set printing attributes
            true, // Interactive
            pj.getPrintService());
      } catch (PrinterException e1) {
        ExceptionDialog.showMessage(e1);
      }
    }
  }

  /**
   * Checks if this panel can print, that is, if there is an instance to show.
   * 
   * @return true if the panel can print.
   */
  @Override
  public boolean canPrint() {
    return getInstancePaneDataProvider().getXBRLInstance() != null;
  }

  /**
   * Reparses first, so the current panel gets the new company on fresh data.
   */
  public void setChangedCompany(CompanyKey companyKey) {
    reparseAndUpdate();
    getViewModePanel(getViewMode()).setSelectedCompany(companyKey);
  }

  /**
   * Only stores the key and never prompts. Passing null makes the next getSelectedCompany eligible
   * to ask again.
   */
  public void setSelectedCompany(CompanyKey companyKey) {
    this.selectedCompany = companyKey;
  }

  public CompanyKey getSelectedCompany() {
    if (this.selectedCompany == null) {
      // The dialog appears only with no company, no suppression active, an instance loaded and the
      // dialog's ask-again flag on. It starts with an empty identifier and the default scheme, and
      // only status 0 stores the entered key.
      if (bSkipAskUserInitializeSelectedCompany == 0) {
        if (getInstancePaneDataProvider().getXBRLInstance() != null) {
          DlgEditCompany companyDlg = getInstancePaneDataProvider().getDlgEditCompany();
          if (companyDlg.getAskAgain()) {
            companyDlg.setIdentifier("");
            companyDlg.setScheme(
                getInstancePaneDataProvider().getSchemesProvider().getDefaultScheme().getScheme().toString());
            companyDlg.setVisible(true);
            if (companyDlg.getStatus() == 0) {
              String sIdentifier = companyDlg.getIdentifier();
              String sScheme = companyDlg.getScheme();
              setSelectedCompany(new CompanyKey(sIdentifier, sScheme));
            }
          }
        }
      }
    }
    return this.selectedCompany;
  }

  /**
   * Delegates to the current view panel, or the empty-report pane when no view is selected.
   */
  public XBRLFact getSelectedFact() {
    return getViewModePanel().getSelectedFact();
  }

  /**
   * Gets the roles of the combo box model that are usable in the requested view mode.
   * 
   * @param viewMode The mode ( {@link ExtendedLinksModel#isPresentation} or {@link ExtendedLinksModel#isDefinition} ) to ask
   *     used roles from.
   * @return A vector of XBRLRoleType used in the model with the requested mode
   *     available.
   */
  public Vector<XBRLRoleType> getRolesForView(int viewMode) {
    // Same query as ExtendedLinksModel.getRolesForView on the combo's model.
    return ((ExtendedLinksModel) getViewExtendedLinkComboBox().getModel()).getRolesForView(viewMode);
  }

  public void setViewMode(int viewMode) {

    // Creates all four buttons if needed. In a ButtonGroup, setSelected(false) has no effect, so
    // the matching button's setSelected(true) is what moves the selection, and mode 0 leaves it
    // unchanged.
    getTgBtnOld().setSelected(viewMode == ExtendedLinksModel.isPresentation);
    getTgBtnForm().setSelected(viewMode == ExtendedLinksModel.isFormMode);
    getTgBtnNew().setSelected(viewMode == ExtendedLinksModel.isDefinition);
    getTgBtnIXBRL().setSelected(viewMode == ExtendedLinksModel.isIXBRL);

  }

  /**
   * Stops any cell edition in progress and asks the current view panel to
   * reparse the instance and update its contents.
   */
  public void reparseAndUpdate() {
    // An open cell editor is stopped first, so its value is committed before the instance is
    // reparsed.
    if (isEditing())
      stopEditing();
    getViewModePanel().reparseInstanceAndUpdate();
  }

  /**
   * Gets a flag set if the instance contents do not match the
   * stored version.
   * 
   * @return The flag.
   */
  public boolean getInstanceModifiedFlag() {
    // False without an instance. Otherwise the instance reports whether its content differs from
    // the stored document.
    XBRLInstance treeTableModel = getInstancePaneDataProvider().getXBRLInstance();
    if (treeTableModel == null)
      return false;
    return treeTableModel.isContentDifferentFromStored();
  }

  private NoInstanceViewPanel getNoReportPane() {
    if (noReportPane == null) {
      noReportPane = new NoInstanceViewPanel(this);
    }
    return noReportPane;
  }

  /**
   * Writes the accumulated value into the fact, then revalidates only when the data provider (not
   * the application) implements HasXBRLValidation.
   */
  public void replaceFactValueAndValidate(KeysForFactsProvider.ReferenciableFixReplaceValue referenciableDuplicateReplacing) {
    referenciableDuplicateReplacing.getFact().setValue(referenciableDuplicateReplacing.getAccumulated());
    if (getInstancePaneDataProvider() instanceof HasXBRLValidation) {
      ((HasXBRLValidation) getInstancePaneDataProvider()).validateXBRL();
    }
  }

  public InstanceExplorerInterface getInstanceExplorer() {
    return getViewModePanel().getInstanceExplorer();
  }

  public Set<PCUEqual> getRepresentableCUEqualSet(int iViewPanelMode) {
    return getViewModePanel().getRepresentablePCUEqualSet(iViewPanelMode);
  }

  public JComponent getViewComboBox() {
    return getViewExtendedLinkComboBox();
  }

  public static void migratePropertiesToDatabase(GuiApplication application) {
    boolean bWriteSave = false;
    Properties p = application.getProperties();
    // Iterates over a copy, because entries are removed from the live Properties inside the loop.
    Set<Map.Entry<Object, Object>> copyEntrySet = new HashSet<>(p.entrySet());
    for (Map.Entry<?, ?> entry : copyEntrySet) {
      Object key = entry.getKey();
      String sKey = key.toString();
      // Each "PrefMode:<role URI>" entry moves to ViewPanelDatabase under the role URI, and the
      // properties are saved once, only if something moved.
      if (sKey.startsWith(PREF_MODE_PREFIX_KEY)) {
        String keyRole = getRoleUriFromPropertyKey(PREF_MODE_PREFIX_KEY.length(), sKey);
        Object o = entry.getValue();
        String sMode = o.toString();
        ViewPanelDatabase.getInstance().setPreferredRoleViewMode(keyRole, sMode);
        p.remove(sKey);
        bWriteSave = true;
      }
    }
    if (bWriteSave) {
      application.saveProperties();
    }
  }

  /**
   * Returns everything after the prefix, for example "PrefMode:X" with start 9 gives "X".
   */
  private static String getRoleUriFromPropertyKey(int startRoleUri, String sPrevKey) {
    String keyRole = sPrevKey.substring(startRoleUri);
    return keyRole;
  }

  @Override
  public InstanceDocumentPane getInstanceDocumentPane() {
    return this;
  }

}
