/*
 * Abstract Swing main frame shared by the XBRL desktop applications: it holds the current instance
 * and lazily builds the helpers the panes need, such as the dimensions processor, proxy GUI,
 * loading bar, colour and label providers, dialogs and menu items. Settings live in one Properties
 * object that is loaded from and saved to a per-user properties file, with paired methods that
 * move each setting between fields and keys. Calculation and validation share one busy flag under
 * a static lock; a request that finds it taken is retried every two seconds through a sleeper
 * thread that re-enters on the event thread. Validations are queued as ChainableSteps workers so
 * they run one after another, and registerEvents wires container events to the labels provider and
 * the DTS panel, batching concept and resource changes between start and end events.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitEditorInterface;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.HasVariablesManager;
import com.elbeno.xbrl.dts.IVariablesManager;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.LangsProviderInstance;
import com.elbeno.xbrl.dts.ScaleValue;
import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.dts.SchemesProviderImpl;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasAppName;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasLoadingBar;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.gui.interfaces.HasSessionProperties;
import com.elbeno.xbrl.gui.interfaces.HasXBRLCalculation;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.gui.interfaces.NewFactsFormatProvider;
import com.elbeno.xbrl.gui.interfaces.NewFactsScaleProvider;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidation;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessor;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.FContext;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.autocalculation.AutoCalculationProcessor;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTInfosetConsumer;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.DlgProxySettings;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.uitools.HasProxyGUI;
import com.elbeno.xbrl.uitools.ProxyGUIImplementor;
import com.elbeno.xbrl.uitools.errors.JErrorsPanel;
import com.elbeno.xbrl.uitools.variables.VariablesManager;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.PropertyTools;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.autotyped.AutoTypedAlgorithmInterface;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import com.rs.xbrl.common.gui.catalog.CatalogMenuAndRelatedGUIComponents;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.numericfactsoptions.NumericFactHelper;
import com.rs.xbrl.common.gui.numericfactsoptions.ScaleFactHelper;
import com.rs.xbrl.common.gui.statusbar.StatusBar;
import com.rs.xbrl.common.gui.unitconversion.UnitConverter;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.namespace.QName;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.trans.XPathException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;

/**
 * Implements basic operations common to the GUI applications.
 */
public abstract class GuiApplication extends JFrame implements PaneDataProvider, DefaultUnitProviderInterface,
    HasProperties, HasSessionProperties, HasBoySupport, InstancePaneDataProvider, HasUnitConverter, HasProxyGUI,
    DimensionsPaneDataProvider, HasLoadingBar, HasFrame, SchemesProvider,
    MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasErrorsHandler, HasAppName, HasXBRLValidation,
    HasXBRLCalculation, AboutDialog.HasAboutDialogImage, HasVariablesManager, HasFirePropertyChange,
    NewFactsFormatProvider, NewFactsScaleProvider, HasNumericFactHelper, HasScaleFactHelper
{
  private static final long serialVersionUID = 6827455784184631386L;

  private static final Logger log = LogManager.getLogger(GuiApplication.class);

  public static final String AUTO_CALCULATE_TOTALS = "AutoCalculateTotals";

  /**
   * The default unit
   */
  protected QName defaultUnit = null;

  /**
   * This validation report collects exceptions raised by the application itself, for example when the dimensions
   * processor cannot be created.
   */
  protected XBRLValidationReport validationReport = null;

  /**
   * Current instance document, returned by getXBRLInstance; while it is null, calculation returns
   * early and validation only shows the container's report.
   */
  protected XBRLInstance instance = null;

  /**
   * Built lazily from xdtProc by getXDTInfoset; stays null while no dimensions processor could be
   * created.
   */
  protected XDTInfosetConsumer xdtInfosetConsumer = null;

  /**
   * Created lazily by getXDTProc; left null after a dimensions error, so every later call tries to
   * create it again.
   */
  protected XDTProcessor xdtProc = null;

  /**
   * Application properties 
   */
  private Properties appProps = new Properties();

  /**
   * Application session properties 
   */
  private Properties appSessionProps = new Properties();

  /** Beginning of year month */
  private int boyMonth = -1;

  /** dialog to get the end of year month */
  private DlgPeriodEndDate dlgGetPeriodEnd = null;

  /**
   * Unit converter
   */
  private UnitConverter unitConverter = null;
  
  /** Color provider */
  private ColorProvider colorProvider = null;

  /** Labels provider */
  private LabelsProviderImpl labelsProvider = null;
  
  /** supported lang as string */
  private Vector<String> vLangs = new Vector<String>();

  /** DTS loading bar */
  private DTSLoadingBar lb = null;
  
  /** Proxy settings GUI implementation */
  private ProxyGUIImplementor pxGUI = null;

  /**
   * Built only on the ConnectToDb thread; an atExit task clears it and sets it back to null.
   */
  private DatabaseDocumentExplorer dbExp = null;
  
  /**
   * Guards the check-and-start of thConnectDb so two callers cannot both start a connection
   * thread.
   */
  private Object LCK_thConnectDb = new Object();
  
  /**
   * Background thread named ConnectToDb; getDatabaseDocumentExplorer relies on that exact name to
   * decide where the explorer may be built.
   */
  private Thread thConnectDb = null;

  /** Editor to change companies */
  private DlgEditCompany dlgEditCompanies = null;

  /**
   * Single editor source handed out by getEditorSource and refilled on every InstanceSet event.
   */
  private EditorSourceImpl editorSource = null;

  private JMenuItem changeCompanyIdentifierMenuItem = null;
  private VariablesManager variablesManager = null;
  private NumericFactHelper numericFactHelper = null;
  private ScaleFactHelper scaleFactHelper = null;
  
  private StatusBar statusBar = null;
  
  //tasks run when the application exits
  protected List<Runnable> atExit = new LinkedList<>();

  /**
   * Subscribes to DtsCreated on the static container; the gate is read when each event fires
   * rather than at subscription, so a subclass can subscribe early and open the gate later.
   */
  protected void registerDTS_CreationEvents()
  {
    DTSContainer.getStaticContainer().addPropertyChangeListener("DtsCreated", evt ->
    {
      if(bRegisterDTSEventsGate) registerEvents((DTSContainer)evt.getNewValue());
    });
  }

  /**
   * While false, newly created containers get none of the listeners from registerEvents.
   */
  protected boolean bRegisterDTSEventsGate = false;

  /**
   * Re-declared public so that other objects, through HasFirePropertyChange, can fire this frame's
   * property events, which Component keeps protected.
   */
  @Override
  public void firePropertyChange(String s, Object o1, Object o2) {
    super.firePropertyChange(s, o1, o2);
  }

  /**
   * Builds the memory options helper on first use; it is returned as the menu item itself and
   * reused afterwards.
   */
  protected JMenuItem getMemoryOptionsMenuItem()
  {
    if(memoryOptionsMenuHelper==null)
    {
      memoryOptionsMenuHelper = new MemoryOptionsMenuHelper(this); 
    }
    return memoryOptionsMenuHelper;
  }
  
  /**
   * Only the thread named ConnectToDb constructs the explorer; any other caller starts that thread
   * (if none is alive) and gets the current value back, which is null until the thread has
   * finished. The afterDbInit runnable is used only on the ConnectToDb thread, where it is the
   * callback supplied by initDbExpInThread.
   */
  @Override
  public DatabaseDocumentExplorer getDatabaseDocumentExplorer(Runnable afterDbInit)
  {
    if(dbExp==null)
    {
      if("ConnectToDb".equals(Thread.currentThread().getName()))
      {
        dbExp = new DatabaseDocumentExplorer(afterDbInit);
        // Registers cleanup so runAtExit releases the explorer and lets a later call build a new
        // one.
        atExit.add(() ->
        {
          dbExp.clear();
          dbExp = null;
        });
      }
      else
      {
        // Re-checks liveness under the lock so concurrent callers on the event thread start at
        // most one connection thread.
        synchronized(LCK_thConnectDb)
        {
          if(thConnectDb==null || !thConnectDb.isAlive())
          {
            initDbExpInThread();
          }
        }
      }
    }
    return dbExp;
  }

  /**
   * The started thread calls back into getDatabaseDocumentExplorer; because it carries the name
   * ConnectToDb, that call builds the explorer on this thread instead of starting yet another one.
   */
  protected void initDbExpInThread()
  {
    if(thConnectDb==null || !thConnectDb.isAlive())
    {
      thConnectDb = new Thread(() ->
      {
        try
        {
          getDatabaseDocumentExplorer(() -> 
          {
           // Once the database is ready, enable state is refreshed on the event thread; null asks
           // subclasses only to recompute it.
           SwingUtilities.invokeLater(() -> disableOrEnable(null));
          });
        }
        catch(HibernateException ex)
        {
          // Connection failures are logged and dbExp stays null, so the next request starts a new
          // thread.
          log.error(ex);
        }
      }, "ConnectToDb");
      
      // Daemon so a slow or hanging connection does not keep the JVM alive at exit.
      thConnectDb.setDaemon(true);
      thConnectDb.start();
    }
  }

  /**
   * Optionally disable or enable buttons or menues if needed 
   * @param enable If true enable, if false disable, if null just update enable state
   */
  protected abstract void disableOrEnable(Boolean enable);

  /**
   * Returns null when getXDTProc could not create a processor; the consumer is built once and then
   * cached.
   */
  @Override
  public XDTInfosetConsumer getXDTInfoset() throws LicenseVerificationException
  {
    if(xdtInfosetConsumer==null && getXDTProc()!=null)
    {
      xdtInfosetConsumer = new XDTInfosetConsumer(xdtProc);
    }
    return xdtInfosetConsumer;
  }
  
  /**
   * A dimensions error does not propagate: it is added to validationReport, which is created for
   * the current DTS on the first failure, and null is returned.
   */
  @Override
  public XDTProcessor getXDTProc() throws LicenseVerificationException
  {
    if(xdtProc==null)
    {
      try
      {
        xdtProc = XDTProcessor.create(getDTS());
      }
      catch(XBRLValidationException ex)//dimensions error
      {
        if(validationReport==null)
        {
          validationReport = new XBRLValidationReport(getDTS());
        }
        validationReport.addException(ex);
        xdtProc = null;
      }
    }
    return xdtProc;
  }

  @Override
  public Authenticator getAuthenticator()
  {
    // This and the two methods below delegate to one lazily created ProxyGUIImplementor parented
    // to this frame.
    return getProxyGUIImplementor().getAuthenticator();
  }

  @Override
  public DlgProxySettings getDlgProxySettings()
  {
    return getProxyGUIImplementor().getDlgProxySettings();
  }

  @Override
  public ProxyConfigurationManager getProxyConfigurationManager()
  {
    return getProxyGUIImplementor().getProxyConfigurationManager();
  }

  /**
   * Created on first use with this frame as dialog parent, then reused by every proxy method.
   */
  private ProxyGUIImplementor getProxyGUIImplementor()
  {
    if(pxGUI==null)
    {
      pxGUI = new ProxyGUIImplementor(getFrameForDialogs());
    }
    return pxGUI;
  }
  
  /**
   * configures the Java proxy through the proxy settings GUI implementation
   */
  protected void configureJavaProxy()
  {
    getProxyGUIImplementor().configureJavaProxy();
  }

  /**
   * Application's loading bar
   * @return loading bar
   */
  @Override
  public DTSLoadingBar getLoadingBar()
  {
    // When the frame is visible the bar is parented to it and cached for good; otherwise it is
    // parented to the currently active window and dropped when hidden, so a later call after the
    // frame appears can build one parented to the frame.
    if(lb==null)
    {
      if(isVisible())lb=new DTSLoadingBar(this.getFrameForDialogs());
      else
      {
        //NEEDS LOADING BAR ... AND PARENT IS INVISIBLE
        Window w = FocusManager.getCurrentManager().getActiveWindow();//use may be focused some other window directly under my GUiApplication
        lb=new DTSLoadingBar(w);
        
        // Removing itself first keeps the listener from firing again; nulling lb forces a fresh
        // bar on the next call.
        lb.addComponentListener(new ComponentAdapter()
        {
          @Override
          public void componentHidden(ComponentEvent e)
          {
            GuiApplication.this.lb.removeComponentListener(this);
            GuiApplication.this.lb=null;
          }
        });
      }
    }
    return lb;
  }

  /**
   * Runs doCalculation in a SwingWorker and reports whether any fact event fired meanwhile; done
   * releases the shared busy flag and, on true, refreshes the view mode panel's facts on the event
   * thread.
   */
  private void doCalcCode(DTSContainer dts)
  {
    new SwingWorker<Boolean, Void>()//the call is done asynchronous ... in a separate worker Thread
    {
      @Override
      protected Boolean doInBackground() throws Exception
      {//done in a separate THREAD
        // One-element array because the anonymous listener can only write to an effectively final
        // variable; any of the three fact events sets it to true.
        final boolean bChanges[] = new boolean[1];
        bChanges[0] = false;

        PropertyChangeListener listener = new PropertyChangeListener()
        {  
          @Override
          public void propertyChange(PropertyChangeEvent evt)
          {
            bChanges[0]=true;
          }
        };
        
        // Listeners are attached before the calculation starts so every fact change it makes is
        // seen, and removed in the finally below even if it throws.
        dts.addPropertyChangeListener("FactModified", listener);
        dts.addPropertyChangeListener("FactAdd", listener);
        dts.addPropertyChangeListener("FactDel", listener);

        try
        {
          LabelsProvider labelsProvider = LabelsProviderInstance.getLabelsProvider();
          
          // A LabelsProviderLucene gets factsStart before and factsEnd after the calculation, the
          // latter in a finally so the bracket is always closed.
          if(labelsProvider instanceof LabelsProviderLucene)
          {
            LabelsProviderLucene labPro = (LabelsProviderLucene)labelsProvider;
            labPro.factsStart();
          }
          
          try
          {
            doCalculation();
          }
          finally
          {
            if(labelsProvider instanceof LabelsProviderLucene)
            {
              LabelsProviderLucene labPro = (LabelsProviderLucene)labelsProvider;
              labPro.factsEnd();
            }
          }
        }
        finally
        {
          dts.removePropertyChangeListener("FactModified", listener);
          dts.removePropertyChangeListener("FactAdd", listener);
          dts.removePropertyChangeListener("FactDel", listener);
        }

        return bChanges[0];
      }

      @Override
      protected void done()
      {
        // Runs on the event thread and frees the flag before inspecting the result, so a failed
        // calculation still lets the next calculation or validation start.
        synchronized(LCK_CalculationValidationAccess)
        {
          bCanCalulateOrValidate = true;//may allow a new validation/calculation/display
        }
        try
        {
          // get rethrows a background failure as ExecutionException, which is only printed here;
          // no refresh happens then.
          if(get()) SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              getInstanceDocumentPane().getViewModePanel().updateFacts();
            }
          });
        }
        catch(InterruptedException e)
        {
          e.printStackTrace();
        }
        catch(ExecutionException e)
        {
          e.printStackTrace();
        }
      }
    }.execute();//execute this in another THREAD
  }

  /**
   * While a two-second retry is already pending, further requests are dropped so repeated edits do
   * not spawn more sleeper threads.
   */
  @Override
  public void calculateXBRL()
  {
    if(bWaitingForCalculation) return;
    
    calculateXBRL_2();
  }
  
  /**
   * Needs auto calculation enabled and an instance. If the busy flag is taken, it marks a pending
   * retry and a thread sleeps two seconds and calls this method again on the event thread;
   * otherwise it takes the flag and starts the worker. Example: a validation is running when a
   * value changes, so the calculation is retried every two seconds until the flag is released.
   */
  private void calculateXBRL_2()
  {
    XBRLInstance xbrlInstance = getXBRLInstance();
    if(!isAutoCalculationSelected() || xbrlInstance==null) return;
    
      synchronized(LCK_CalculationValidationAccess)
      {
        if(!bCanCalulateOrValidate)
        {
          bWaitingForCalculation = true;
          Thread th = new Thread()
          {
            @Override
            public void run()
            {
              try
              {
                // An interrupt only shortens the wait; the retry is posted anyway and rechecks the
                // flag.
                TimeUnit.SECONDS.sleep(2);
              }
              catch(InterruptedException e)
              {}
              SwingUtilities.invokeLater(new Runnable()
              {
                @Override
                public void run()
                {
                  calculateXBRL_2();
                }
              });
            }
          };
          th.start();
          return;
        }
        else
        {
          bWaitingForCalculation = false;
          bCanCalulateOrValidate = false;//block request for new validation or calculation/report
        }
      }

      DTSContainer dts = xbrlInstance.getContainer();
      doCalcCode(dts);
  }

  /**
   * Runs on the worker thread; recalculates for the role selected in the instance pane, restricted
   * to the representable unit set that the pane reports for that role code.
   */
  private void doCalculation()
  {
    XBRLInstance xbrlInstance = getXBRLInstance();
    int iRole = getInstanceDocumentPane().getSelectedRole().getCode();
    Set representableUnits = getInstanceDocumentPane().getRepresentableCUEqualSet(iRole);

    AutoCalculationProcessor acp = AutoCalculationProcessor.create(xbrlInstance.getContainer());
    acp.recalculate(xbrlInstance, iRole, representableUnits);
  }

  public boolean isManualValidationMode()
  {
    return !isAutomaticValidationMode();
  }

  /**
   * Returns false without validating while a retry is pending, or in manual mode when an instance
   * is loaded; with no instance it still reaches doValidation, which then shows the container's
   * report.
   */
  @Override
  public boolean validateXBRL()
  {
    if(bWaitingForValidation) return false;
    
    if(!isAutomaticValidationMode() && getXBRLInstance()!=null) return false;
    return doValidation();
  }

  /**
   * Explicit trigger that ignores the validation mode and only skips while a retry is pending.
   */
  public void validateReport()
  {
    if(bWaitingForValidation) return;
    doValidation();
  }

  /**
   * asynchronously validates the instance file
   * @return true if a validation task was started
   */
  private boolean doValidation()
  {
    // Returns true only when a validation step was queued. An unmodified instance returns false at
    // once; a busy flag schedules a two-second retry in the same way as calculateXBRL_2; with no
    // instance the container's report, or null when there is no container, is passed to
    // showErrors.
    XBRLInstance xbrlInstance = getXBRLInstance();
    if(xbrlInstance!=null)
    {
      if(!xbrlInstance.isContentModified())
      {
        return false;
      }
      else
      {
        synchronized(LCK_CalculationValidationAccess)
        {
          if(!bCanCalulateOrValidate)
          {
            bWaitingForValidation=true;
            Thread th = new Thread()
            {
              @Override
              public void run()
              {
                try
                {
                  TimeUnit.SECONDS.sleep(2);
                }
                catch(InterruptedException e)
                {}
                SwingUtilities.invokeLater(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    doValidation();
                  }
                });
              }
            };
            th.start();
            return false;
          }
          else
          {
            bWaitingForValidation=false;
            bCanCalulateOrValidate=false;//blocks another validation commands and calculations and report showing
          }
        }
        
        // The flag taken above is not released by the step itself; the STATUS_CHANGED listener in
        // registerEvents frees it when the container reports LOADED, ERROR or CLEARED.
        ChainableSteps.chainStep(new ValidateInSeparateThread(this, this, xbrlInstance, true, null));
        return true;
      }
    }
    else
    {
      XBRLValidationReport ret = null;
      DTSContainer dts = getDTS();
      if(dts!=null)
      {
        ret = dts.getValidationReport();
        showErrors(ret);
      }
      else
      {
        showErrors(ret);
      }
    }
    
    return false;
  }

  /**
   * Synchronously validates the provided Instance
   */
  @Override
  public XBRLValidationReport validateDTS(XBRLInstance report)
  {
    // Returns null for an instance without a container; otherwise a fresh report for that
    // container, merged with the container's validation of this instance.
    DTSContainer dts = report.getContainer();
    XBRLValidationReport reportRet = null;

    if(dts != null)
    {
      reportRet = new XBRLValidationReport(dts);
    }
    else
    {
      return reportRet;
    }

    // Invalidates the instance downward before validating it.
    report.invalidate(XBRLValidation.Direction.DOWN);

    // The container's own flags are saved so the override below lasts only for this call.
    int iValFlags = dts.getWhatToValidate();//original validation flags
    try
    {
      // Fixed flag set for this validation, with one extra bit added when C11 validation is
      // enabled on the container.
      int flags = 30;
      
      if(dts.isC11ValidationEnabled())
      {
        flags |= 0x100;
      }

      dts.setWhatToValidate(flags);

      reportRet.merge(dts.validate(report));
    }
    finally
    {
      // Restored in finally, so an exception from validate cannot leave the container with the
      // overridden flags.
      dts.setWhatToValidate(iValFlags);
    }
    return reportRet;
  }
  
  /**
   * Writes the list as indexed keys plus a count. Example: fr, fr-FR, en gives lang0=fr,
   * lang1=fr-FR, lang2=en and nLangs=3; keys from a longer earlier list remain but are ignored,
   * since readers go by nLangs.
   */
  protected void langsToProperties()
  {
    LangsProviderInstance.setLangsProviderInstance(this);
    
    Iterator<String> lang = getLangs();
    int iCount = 0;
    while(lang.hasNext())
    {
      String langCode = lang.next();
      getProperties().setProperty("lang"+iCount, langCode);
      iCount++;
    }
    getProperties().setProperty("nLangs",String.valueOf(iCount) );
  }
  
  /**
   * Without nLangs the current list is kept; otherwise the vector is resized to the count and
   * refilled, a missing langN key leaving a null entry, and a non-numeric count throwing
   * NumberFormatException.
   */
  protected void propertiesToLangs()
  {
    LangsProviderInstance.setLangsProviderInstance(this);
    
    String numLang = getProperties().getProperty("nLangs");
    if(numLang==null) return;
    int iCount = Integer.valueOf(numLang);
    
    vLangs.setSize(iCount);
    for(int iLang = 0; iLang< iCount; iLang++)
    {
      String langCode = getProperties().getProperty("lang"+iLang);
      vLangs.set(iLang, langCode);
    }
  }
  
  /**
   * Replaces the list, writes it to the properties, saves the file and refreshes the panes, in
   * that order.
   */
  public void setLangs(Collection<String> langs)
  {
    vLangs.removeAllElements();
    
    vLangs.addAll(langs);
    langsToProperties();
    saveProperties();

    updatePanes(); 
  }
  
  /**
   * An empty list is filled with defaults on first use: the default locale's language, then
   * language-country, then en. Example: locale fr_FR gives fr, fr-FR, en; a locale with no
   * language gives just en; one with a language but no country gives for example fr and fr-.
   */
  @Override
  public Iterator<String> getLangs()
  {
    if(vLangs.size() == 0)//set up defaults .. first time default languages are set
    {
      Locale defaultLocale = Locale.getDefault();
      
      boolean bAddLocaleLanguage = true;
      
      if(!defaultLocale.getLanguage().isEmpty())//add system languages first
      {
        String sLang = defaultLocale.getLanguage();
        if(bAddLocaleLanguage && "en".equals(sLang)) bAddLocaleLanguage = false;

        vLangs.add(sLang);
        vLangs.add(sLang+"-"+defaultLocale.getCountry());
      }
      
      vLangs.add("en");
    }
    
    return vLangs.iterator();
  }

  /**
   * Set the default unit for direct concept and dimensional views. 
   * @param defUnit qname of the default unit
   */
  @Override
  public void setUnit(QName defUnit)
  {
    defaultUnit = defUnit;
    defaultUnitToProperties();
  }

  /**
   * Each top-level menu calls cancelOrStopEdition(false) when it is selected, so an open edit is
   * handled before any menu command runs; getMenu returns null for bar components that are not
   * menus, which are skipped.
   */
  protected void addCancelEditListeners(JMenuBar menuBar)
  {
    int iMenuCount = menuBar.getMenuCount();
    for (int iMenu = 0; iMenu < iMenuCount; iMenu++)
    {
      JMenu m = menuBar.getMenu(iMenu);
      if(m!=null)
      {
        m.addMenuListener(new MenuListener()
        {

          @Override
          public void menuSelected(MenuEvent e)
          {
            callStopOrCancelEdition();
          }
          
          @Override
          public void menuDeselected(MenuEvent e)
          {
            
          }
          
          @Override
          public void menuCanceled(MenuEvent e)
          {
            
          }

          private void callStopOrCancelEdition()
          {
            cancelOrStopEdition(false);
          }
        });
      }
    }
  }

  /**
   * Resolved once: an OEM defined unit wins; otherwise the ISO 4217 currency of the default
   * locale, with prefix iso4217. Example: de_DE gives local part EUR. Currency.getInstance throws
   * IllegalArgumentException for a locale without a supported country, and the fallback is USD
   * with no prefix.
   */
  @Override
  public QName getDefaultUnit()
  {
  	if (defaultUnit == null)
  	{
  		try
      {
          	if(OEM.getOemDefinedUnit() != null)
            {
          		defaultUnit = OEM.getOemDefinedUnit();
            }
            else
            {
	  		    Locale defLocale = Locale.getDefault();
  			    Currency locCurr = Currency.getInstance(defLocale);
            defaultUnit = new QName("http://www.xbrl.org/2003/iso4217", locCurr.getCurrencyCode(), "iso4217");
            }
      }
  		catch (IllegalArgumentException ex)
  		{
  			defaultUnit = new QName("http://www.xbrl.org/2003/iso4217", "USD");
  		}
  	}
    return defaultUnit;
  }
  
  /**
   * Returns always the same UnitConverter object.
   */
  @Override
  public UnitConverter getUnitConverter()
  {
    if(unitConverter==null)
    {
      unitConverter = new UnitConverter(this);
    }
    return unitConverter;
  }

  /**
   * On first use, when the application in AppContext implements HasSetDTS, every DTSSet event
   * hands the provider the DTS read back through getDTS.
   */
  @Override
  public ColorProvider getColorProvider()
  {
    if(colorProvider==null)
    {
      colorProvider = new ColorProviderImpl();
      
      Object app = AppContext.getApplication();
      if(app instanceof HasSetDTS)
      {
        HasSetDTS hsd = (HasSetDTS)app;
        hsd.addPropertyChangeListener("DTSSet", new PropertyChangeListener()
        {
          @Override
          public void propertyChange(PropertyChangeEvent evt)
          {
            colorProvider.setDTS(getDTS());
          }
        });
      }
    }
    return colorProvider;
  }

  /**
   * Same lazy pattern as the colour provider, but the DTS comes from the event's new value.
   */
  @Override
  public LabelsProviderUI getLabelsProvider()
  {
    if(labelsProvider==null)
    {
      labelsProvider = new LabelsProviderImpl(this);

      Object app = AppContext.getApplication();
      if(app instanceof HasSetDTS)
      {
        HasSetDTS hsd = (HasSetDTS)app;
        hsd.addPropertyChangeListener("DTSSet", new PropertyChangeListener()
        {
          @Override
          public void propertyChange(PropertyChangeEvent evt)
          {
            labelsProvider.setDTS((DTSContainer)evt.getNewValue());
          }
        });
      }
    }
    return labelsProvider;
  }
  
  /**
   * Get the current XBRLInstance object used by the Application.
   */
  @Override
  public XBRLInstance getXBRLInstance()
  {
    return instance;
  }

  /**
   * Bare file name resolved against the user properties folder; change it through
   * setPropertiesFileName before readProperties or saveProperties.
   */
  protected String propertiesFileName = "Application.properties";
  
  protected final void setPropertiesFileName(String sPropertiesFileName)
  {
    propertiesFileName  = sPropertiesFileName;
  }

  /**
   * Loads application properties. These properties are saved in an 'Application.properties' file. 
   */
  protected final void  readProperties()
  {
    // Null means no file could be opened; getAppPropertiesFile has already called
    // createDefaultProperties in that case.
    FileInputStream propsFileInput = getAppPropertiesFile(propertiesFileName);
    if(propsFileInput==null)
    {
      return;
    }

    try
    {
      // On a read error the user is told, defaults are created and saved, and the method returns
      // without applying the properties to the application variables.
      getProperties().load(propsFileInput);
    }
    catch ( IOException e)
    {
      JOptionPane.showMessageDialog(getFrameForDialogs(), 
          e.getLocalizedMessage() +
          Messages.getString("GuiApplication.NewPropertiesFileCreatedMessage"),      
          Messages.getString("GuiApplication.ErrorReadingPropertiesFileTitle"), JOptionPane.ERROR_MESSAGE);      
      log.error(e);
      
      createDefaultProperties();
      saveProperties();
      return;
    }
    finally
    {
        try
      {
        // A failing close also returns early, skipping the two steps below.
        propsFileInput.close();
      }
      catch ( IOException e)
      {
        JOptionPane.showMessageDialog(getFrameForDialogs(), 
            e.getLocalizedMessage() +
            Messages.getString("GuiApplication.WhileClosingPropertiesFile") + 
            RSStaticAndUser.getUserPropertiesFileName(propertiesFileName),      
            Messages.getString("GuiApplication.ErrorReadingPropertiesFileTitle"), JOptionPane.ERROR_MESSAGE);

        log.error(e);
        return;
      }
    }
    
    // Properties are applied to the application variables first, and only then are selected ones
    // migrated to the database.
    propertiesToApplicationVariables();
    propertiesMigrationToDatabase();
  }
  
  private void propertiesMigrationToDatabase()
  {
    DlgRequestExportMethod.migratePropertiesToDatabase(this);
    DimensionalViewPanel.migratePropertiesToDatabase(this);
    CommonDimViewPanel.migratePropertiesToDatabase(this);
    InstanceDocumentPane.migratePropertiesToDatabase(this);
  }

  /**
   * Builds the short text for a recent-file entry. A DTS<name>=... entry gives the text between
   * DTS< and >=, and must contain >=. A file path keeps its first segment and last name:
   * C:\data\reports\q1.xbrl gives C:\...\q1.xbrl and /home/u/a.xbrl gives /.../a.xbrl; a path with
   * no separator gives null.
   */
  protected String getMruTextFromPath(String uri)
  {
    String path = null;
    if(uri.startsWith("DTS<"))
    {
      path = uri.substring(4, uri.indexOf(">="));
    }
    else
    {
      String sFileName = URITools.URItoFileString(uri);
      int i = sFileName.indexOf(File.separator);
      // Falls back to forward slashes when the platform separator is absent, e.g. a URI-style path
      // on Windows.
      if(i<0) i = sFileName.indexOf('/');

      int j = sFileName.lastIndexOf(File.separator);
      if(j<0) j = sFileName.lastIndexOf('/');
    
      if(i>=0 && j>=0)
        path = sFileName.substring(0, i+1) + "..."+ sFileName.substring(j);
    }
    
    return path;
  }
    
  /**
   * Save application properties and configuration to a properties file. 
   */
  @Override
  public final void saveProperties() 
  {
    try
    {
      String propertiesFileNameFull = RSStaticAndUser.getUserPropertiesFileName(propertiesFileName); 
      RSStaticAndUser.createRSPropertiesDir();
      
      try
      (
          FileOutputStream propsFileOutput = new FileOutputStream(propertiesFileNameFull);
      )
      {
        // PropertyTools.stringProperties converts the properties before storing; the
        // try-with-resources block closes the stream even if store fails.
        PropertyTools.stringProperties(getProperties()).store(propsFileOutput, "");
      }
    } 
    catch (IOException ex) 
    {
      //failed to write a property file
    }
  }
  
  /**
   * Opens a Application properties filed based on the current's OS home directory. If the file does not exist it first
   * attempts to read from previous locations and if these are also missing it creates the default properties.
   * @param sPropertiesFileName The name of the properties file so that we can copy it from older locations
   * @return The properties file stream if properly opened, null on any error.
   */
  private FileInputStream  getAppPropertiesFile(String sPropertiesFileName)
  {
    String sFileFull = RSStaticAndUser.getUserPropertiesFileName(sPropertiesFileName);
    try
    {
      try
      {
        FileInputStream ret = new FileInputStream(sFileFull);
        // The per-user file takes precedence, so a leftover working-folder copy is deleted.
        File fNoLongerCached = new File(sPropertiesFileName);
        if(fNoLongerCached.exists()) fNoLongerCached.delete();
        return ret;
      }
      catch (FileNotFoundException e)
      {
        File fNoLongerCached = new File(sPropertiesFileName);
        File fFull = new File(sFileFull);
        
        if(fNoLongerCached.exists())
        {
          //this is an old properties file still in the working folder .. move it to the user properties folder
          RSStaticAndUser.createRSPropertiesDir();

          // If the move fails, the open below throws FileNotFoundException and the outer catch
          // creates the defaults.
          fNoLongerCached.renameTo(fFull);//move the file from it's previous location
        }
        else
        { 
          File fOldWay = new File(System.getProperty("user.home") + File.separator + "ReportingStandardXBRLTools" + File.separator + sPropertiesFileName);
          if(fOldWay.exists())
          {
            //move everything from the old user folder to the user properties folder
            RSStaticAndUser.updateAllProperityFilesToNewLocation(fOldWay.getParentFile(), fFull.getParentFile());
          }
        }

        // Opened from the per-user location whichever branch ran.
        return new FileInputStream(fFull);
      }
    }
    catch (FileNotFoundException e1)
    {
      createDefaultProperties();
    }
    
    return null;
  }
  
  /**
   * Using XBRLApplication Properties, set up application configuration so that it can be used when starting the
   * application for the first time.
   */
  protected abstract void propertiesToApplicationVariables();

  
  /**
   * Creates the default properties when no properties file is found.
   */
  protected abstract void createDefaultProperties();

  
  /**
   * The properties associated with the Application
   */
  @Override
  public Properties getProperties()
  {
    return appProps;
  }

  /**
   * The session properties associated to the Application
   */
  @Override
  public Properties getSessionProperties()
  {
    return appSessionProps;
  }
  
  /**
   * Reads the default unit of the application from the properties. This unit is the default presentation unit
   * used when the property 'Convert units to default' is set to true.
   */
  protected void propertiesToDefaultUnit()
  {
    //We need a default value for getProperty to force creation of the property with the value returned if no property exists.
    String defUnit = getProperties().getProperty("defaultUnit", qnameToString(getDefaultUnit()));
    if (OEM.RSAccess("RSFixedUnit") == true)
      defaultUnit = OEM.getOemDefinedUnit();
    else
      defaultUnit = stringToQName(defUnit);
  }
  
  /**
   * Updates the key only; callers that need it on disk call saveProperties after this.
   */
  protected void defaultUnitToProperties()
  {
    QName defUnit = getDefaultUnit();
    getProperties().setProperty("defaultUnit", qnameToString(defUnit));
  }
  
  private String qnameToString(QName q)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append(q.getNamespaceURI());
    sb.append("}");
    sb.append(q.getPrefix());
    sb.append(":");
    sb.append(q.getLocalPart());
    return sb.toString();
  }
  
  /**
   * Inverse of qnameToString: the namespace is taken between the first { and the first }, and the
   * prefix ends at the first colon after }, so the colon in http: inside the braces is not
   * mistaken for it. Input without the braces or that colon throws
   * StringIndexOutOfBoundsException.
   */
  private QName stringToQName(String q)
  {
    int iOpenCurlyBracketPos = q.indexOf("{");
    int iCloseCurlyBracketPos = q.indexOf("}");
    String nsUri = q.substring(iOpenCurlyBracketPos + 1, iCloseCurlyBracketPos);
    int iColonPos = q.indexOf(":", iCloseCurlyBracketPos + 1);
    String prefix = q.substring(iCloseCurlyBracketPos + 1, iColonPos);
    String localName = q.substring(iColonPos + 1);
    return new QName(nsUri, localName, prefix);
  }
  
  /**
   * Months are zero-based, 0 for January to 11 for December; an out-of-range field is reset to 0
   * before it is written.
   */
  protected void boyMonthToProperties()
  {
    if(boyMonth<0 || boyMonth>11)//set default -- JANUARY
      boyMonth = 0;
    getProperties().setProperty("boyMonth", String.valueOf(boyMonth) );
  }
  
  protected void propertiesToBoyMonth()
  {
    // Defaults to 0 when the key is absent; a non-numeric value throws NumberFormatException.
    boyMonth = Integer.parseInt(getProperties().getProperty("boyMonth", String.valueOf(0)));//set default to January
    if(boyMonth<0 || boyMonth>11)//set default -- JANUARY
      boyMonth=0;
  }
 
  /**
   * Gets the month of the beginning of the year -most of us use January- Some companies use another month rather than
   * January as the beginning of the year time period.
   */
  @Override
  public int getBoyMonth()
  {
    return boyMonth;
  }
  
  /**
   * Sets the BOY month which is the starting month of the new year
   * @param month
   */
  private void setBoyMonth(int month)
  {
    boyMonth = month;
    boyMonthToProperties();
    saveProperties();
  }

  /**
   * End of year is the month before the beginning month, wrapped into 0 to 11. Example: beginning
   * 0 (January) gives -1 then 11 (December); beginning 6 (July) gives 5 (June).
   */
  public int getEoyMonth()
  {
    int eoy = getBoyMonth()-1;
    
    while(eoy<0) eoy += 12;
    while(eoy > 11) eoy -= 12; 

    return eoy;
  }
  
  /**
   * Inverse of getEoyMonth: the next month, wrapped. Example: 11 (December) becomes 12 then 0
   * (January); the loops bring any integer into range.
   */
  @Override
  public void setEoyMonth(int month)
  {
    month = month + 1;
    while(month > 11) month -= 12;
    while(month < 0) month += 12;
    
    setBoyMonth(month);
  }

  /**
   * Returns -1 when the dialog status is -1 (cancelled), otherwise the chosen month; nothing is
   * stored, unlike the action listener below.
   */
  public int askUserNewEoyMonth()
  {
    DlgPeriodEndDate dlg = getDlgPeriodEndDate();
    dlg.setEoyMonth(getEoyMonth());
    dlg.setVisible(true);
    if(dlg.getStatus() == -1)return -1;//cancelled
    
    return dlg.getEoyMonth();
  }

  /**
   * One dialog instance is created with this frame as parent and reused.
   */
  private DlgPeriodEndDate getDlgPeriodEndDate()
  {
    if(dlgGetPeriodEnd==null)
    {
      dlgGetPeriodEnd = new DlgPeriodEndDate(getFrameForDialogs());
    }
    
    return dlgGetPeriodEnd;
  }

  /**
   * The new month is stored only when the dialog status is 0; the panes are refreshed either way.
   */
  protected ActionListener getSetEoyActionListener()
  {
    return new ActionListener()
    {
      
      @Override
      public void actionPerformed(ActionEvent e)
      {
        DlgPeriodEndDate dlg = getDlgPeriodEndDate();
        dlg.setEoyMonth(getEoyMonth());
        dlg.setVisible(true);
        if(dlg.getStatus() == 0)//accepted
        {
          setEoyMonth(dlg.getEoyMonth());
        }
        
        updatePanes(); 
      }
    };
  }
    
  /**
   * Sets the selected company according to the current instance
   */
  public void updateSelectedCompany()
  {
    CompanyKey c = null;
    
    XBRLInstance xbrlInstance = getXBRLInstance();
    if(xbrlInstance != null)
    {
      Iterator allContexts = xbrlInstance.getInstanceRootNode().getContexts();
      if(allContexts.hasNext())
      {
        c = new CompanyKey((XBRLContext)allContexts.next());
      }
    }
    getInstanceDocumentPane().setSelectedCompany(c);
  }


  /**
   * Runs directly on the event thread; any other thread blocks in invokeAndWait until the update
   * is done, and an interrupt or an exception from the update is swallowed.
   */
  protected void updatePanes()
  {
    if(SwingUtilities.isEventDispatchThread())
    {
      updatePanesInSwingThread();
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          @Override
          public void run()
          {
            updatePanesInSwingThread();
          }
        });
      }
      catch(InterruptedException | InvocationTargetException e)
      {}
    }
  }

  /**
   * Updates GUI panes is need (it is run in the SWING thread)
   */
  protected abstract void updatePanesInSwingThread();

  /**
   * Tries to get the beginning of year month from the instance, otherwise it is read from the properties
   */
  protected void findBOYMonthOnInstance()
  {
    boolean bDefault = true;
    XBRLInstance xbrlInstance = getXBRLInstance();
    if(xbrlInstance != null)
    {
      for (XBRLFactItem item : GeneralIterable.asIterator(xbrlInstance.getInstanceRootNode().getItems()))
      {
        if(!"CurrentFiscalYearEndDate".equals(item.getNodeName().getLocalPart()))
        {
          continue;
        }
        try
        {
          // Length above 3 guarantees that substring(2, 4) exists; a non-numeric month resets to
          // the default even after an earlier good match.
          String date = item.getStringValue();//typical values are "--06-03"
          if(date.length() > 3)
          {
            boyMonth = Integer.parseInt(date.substring(2, 4)) % 12;
            bDefault = false;
          }
        }
        catch(NumberFormatException e)
        {
          bDefault = true;
        }
      }
    }
    
    if(bDefault) propertiesToBoyMonth();
  }
  
  /**
   * Unlike setUnit this applies the OEM fixed unit when RSFixedUnit access is granted and saves
   * the file.
   */
  @Override
  public void setDefaultUnit(QName defaultUnit)
  {
    if (OEM.RSAccess("RSFixedUnit") == true)
      this.defaultUnit = OEM.getOemDefinedUnit();
    else
      this.defaultUnit = defaultUnit;

    defaultUnitToProperties();
    saveProperties();
  }
  
  /**
   * Defaults to false when convertUnitsToDefault is absent.
   */
  @Override
  public boolean isConvertUnits()
  {
    return Boolean.valueOf(getProperties().getProperty("convertUnitsToDefault", "false"));
  }
  
  /**
   * Scaling counts as active for every setting other than UnitsOfMeasure.
   */
  @Override
  public boolean isScaleValues()
  {
    return !getScaleValues().equals(ScaleValue.UnitsOfMeasure);
  }
  
  @Override
  public void setConvertUnits(boolean convertValue)
  {
    getProperties().setProperty("convertUnitsToDefault", Boolean.toString(convertValue));
    saveProperties();
  }
  
  public void updateTitle()
  {
    updateTitle(getApplicationName(), getApplicationNameShort());
  }

  /**
   * Without a DTS the full name is shown. Otherwise the URI comes from the pane's instance, or
   * else from the DTS root; if even the short name plus 170 px margin does not fit the width, only
   * the short name is shown. Otherwise the path is shortened one character at a time through
   * URITools.packURI until text width plus 150 px fits or the count reaches 0.
   */
  protected void updateTitle(final String sApplicationName, String shortApplicationName)
  {
    DTSContainer dts = getDTS();
    if(dts==null)
    {
      setTitle(sApplicationName);
    }
    else
    {
      URI uri = null;
      
      // Reads the instance through the pane's data provider; this local hides the instance field.
      XBRLInstance instance = getInstanceDocumentPane().getInstancePaneDataProvider().getXBRLInstance();
      if(instance!=null) uri = instance.getDocumentURI();
      
      if(uri==null) uri =  dts.getRootURI(); 
      if(uri!=null)
      {
        Component root = getRootPane();
        FontMetrics fm = root.getFontMetrics(root.getFont());
        // Pixel reserves: 150 kept free beside the title text and 20 more before the path is
        // dropped entirely.
        final int iMAX_SPACE=150, iSPACE_MARGIN=20;
        if(fm.stringWidth(shortApplicationName+" - ")+iMAX_SPACE+iSPACE_MARGIN>getWidth())
        {
          setTitle(shortApplicationName);
        }
        else
        {
          String sUrl = shortApplicationName+" - "+URITools.URItoFileString(uri.toString());
          int countAfterPosition=sUrl.length() - (shortApplicationName + " - ").length();
          while(countAfterPosition>0 && fm.stringWidth(sUrl) + iMAX_SPACE > getWidth())
          {
            countAfterPosition--;
            sUrl = shortApplicationName+" - "+URITools.packURI(uri.toString(), countAfterPosition);
          }
          setTitle(sUrl);
        }
      }
      else
      {
        setTitle(sApplicationName);
      }
    }
  }

  
  /**
   * This frame is its own unit editor and, below, the parent for every dialog it creates.
   */
  @Override
  public DefaultUnitEditorInterface getUnitEditor()
  {
    return this;
  }
  
  @Override
  public JFrame getFrameForDialogs()
  {
    return this;
  }
  
  @Override
  public ScaleValue getScaleValues()
  {
    // The stored value is an unlocalized string decoded by ScaleValue; the default "1" is used
    // when the key is absent.
    return ScaleValue.fromUnlocalizedString(getProperties().getProperty("ScaleValues", "1"));
  }
  
  @Override
  public void setScaleValues(ScaleValue valueOfScaleValues)
  {  
    getProperties().setProperty("ScaleValues",  valueOfScaleValues.toUnlocalizedString());
    saveProperties();
  }
  
  /**
   * A fallback method when the instance we just loaded is empty ... so we ask the user to create the first context
   * @param xbrlInstance
   * @return the instance, or null if the user cancelled
   */
  protected XBRLInstance solveEmptyInstance(XBRLInstance xbrlInstance)
  {
    JOptionPane.showMessageDialog(this.getFrameForDialogs(), 
        Messages.getString("GuiApplication.emptyInstanceMessage"), //$NON-NLS-1$
        Messages.getString("GuiApplication.emptyInstanceMessageTitle"), //$NON-NLS-1$
        JOptionPane.WARNING_MESSAGE);
    
    // A visible loading bar is hidden while the dialog is open and shown again in the finally,
    // including when the user cancels.
    boolean needToRestoreLB = null!=lb && lb.isVisible();
    
    if(needToRestoreLB)
    {
      lb.setVisible(false);
    }
    
    DlgRequestCompaniesInterface dlgNewCompanies = getDlgRequestCompanies(xbrlInstance.getContainer());
    
    if(dlgNewCompanies!=null)
    {
      try
      {
        dlgNewCompanies.setVisible(true);
        if(dlgNewCompanies.getStatus() == -1) return null;//cancelled
      }
      finally
      {
        if(needToRestoreLB)
        {
          lb.setVisible(true);
        }
      }
      
      // One entity built from the chosen scheme and identifier is shared by every new context.
      XBRLEntity xbrlEntity = new XBRLEntity(xbrlInstance.getContainer(), dlgNewCompanies.getScheme(), dlgNewCompanies.getIdentifier(), null);
      for(XBRLPeriod xbrlPeriod: dlgNewCompanies.getPeriods())
      {
        XBRLContext xbrlContext = new XBRLContext(xbrlInstance.getContainer(), xbrlEntity, xbrlPeriod, null);
        try
        {
          xbrlInstance.getInstanceRootNode().addContext(xbrlContext);
        }
        catch(XBRLInconsistentDTSException e)
        {
          // A context that cannot be added gets a generic error message and the loop moves on to
          // the next period.
          JOptionPane.showMessageDialog(this.getFrameForDialogs(), "Internal error", "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      
      this.getInstanceDocumentPane().setDateStep(dlgNewCompanies.getDateStep());
      dlgNewCompanies.clear();
    }

    return xbrlInstance;
  }

  /**
   * Returns a DlgRequestCompanies to request the user to select a new company to create a new instance document. This
   * dialog depends on the DTS that's why it cannot be called until a DTSContainer exists.
   * @param dtsContainer contains parsed taxonomies associated with this particular instance
   */
  public DlgRequestCompaniesInterface getDlgRequestCompanies(DTSContainer dtsContainer)
  {
    DlgRequestCompaniesInterface dlgRequestCompanies = null;

    XBRLAppPropsProcessor pp = (XBRLAppPropsProcessor) dtsContainer.getProcessor("AppPropsProcessor");
    if(pp!=null)
    {
      String pptForm = pp.getProperty("NewInstanceForm");
      if(pptForm != null)
      {
        // Derives the resource next to this class: com/rs/xbrl/common/gui/GuiApplication loses its
        // last segment to give com/rs/xbrl/common/gui/newInstanceFormsRegistry.properties.
        String clsName = GuiApplication.class.getName();
        String appResourceName = clsName.replace('.', '/');

        int ilast = appResourceName.lastIndexOf('/'); 
        String appResourceNameNew = appResourceName.substring(0,ilast) + "/newInstanceFormsRegistry.properties";

        Properties formsRegistry = new Properties();
        try
        {
          formsRegistry.load(getClass().getClassLoader().getResourceAsStream(appResourceNameNew));
          // Registry values are simple class names prefixed with this package; a form key missing
          // from the registry yields a name ending in null, which fails to load, is logged and
          // leaves the fallbacks to run.
          dlgRequestCompanies = makeDlgRequestCompaniesFromClass(
              clsName.substring(0,ilast) + "." + formsRegistry.getProperty(pptForm), 
              dtsContainer);
        }
        catch(IOException e)
        {
          log.error(e);
        }
      }
    }

    // True when every non-abstract item has an instant period type, including when there are none;
    // the loop stops at the first non-instant item.
    boolean isAllInstant = true; //very probably not the most correct way to determine this
    for(XBRLItem item: GeneralIterable.asIterator(dtsContainer.getItemDeclarations()))
    {
      if(!item.isAbstract())
      {
        isAllInstant &= ( item.getPeriodType() == XBRLItem.PeriodType.INSTANT);
        if(!isAllInstant) break;
      }
    }
    
    if(dlgRequestCompanies == null)//try express properties
    {
      if(AppContext.isExpress())
      {
        dlgRequestCompanies = makeDlgRequestCompaniesFromClass(OEM.getDlgRequestCompaniesClass(), dtsContainer);
      }
    }
    
    if(dlgRequestCompanies == null)
    {
      dlgRequestCompanies = new DlgRequestCompanies(getFrameForDialogs(), this, this);
    }
    
    dlgRequestCompanies.setDts(dtsContainer);
    dlgRequestCompanies.setAllInstant(isAllInstant);
    
    return dlgRequestCompanies;
  }

  /**
   * Requires a public constructor taking Frame, SchemesProvider and PaneDataProvider, all given
   * this frame; any reflective failure is logged and null returned so the caller falls back.
   */
  private DlgRequestCompaniesInterface makeDlgRequestCompaniesFromClass(
      String form,
      DTSContainer dtsContainer)
  {
    DlgRequestCompaniesInterface dlgRequestCompanies = null;
    try
    {
      dlgRequestCompanies = (DlgRequestCompaniesInterface) Class.forName(form)
          .getConstructor(new Class<?>[] {Frame.class, SchemesProvider.class, PaneDataProvider.class})
          .newInstance(
              getFrameForDialogs(), 
              this,
              this
              );
    }
    catch (ClassNotFoundException
         | NoSuchMethodException
         | SecurityException
         | InstantiationException
         | IllegalAccessException
         | IllegalArgumentException
         | InvocationTargetException e)
    {
      log.error(e);
    }
    
    return dlgRequestCompanies;
  }

  /**
   * On Yes the follow-up is registered with the save action before the save is triggered, so it
   * runs after validation; on No it runs at once, if given.
   */
  protected void askToSaveChanges(SaveInstanceAction sia, Runnable doAfterSave)
  {
    if(JOptionPane.showConfirmDialog(this.getFrameForDialogs(), 
        Messages.getString("GuiApplication.instanceModifiedMessage"), 
        Messages.getString("GuiApplication.instanceModifiedTitle"),
        JOptionPane.YES_NO_OPTION, 
        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
    {
      sia.stepStepsAfterValidation(doAfterSave);
      sia.actionPerformed(new ActionEvent(this, 1, "Save"));
    }
    else
    {
      if(doAfterSave!=null) doAfterSave.run();
    }
  }

  /**
   * Returns an EditorSource by adapting the dts and the instance document (if any), kept up to date when the instance
   * changes
   */
  @Override
  public EditorSource getEditorSource()
  {
    if(editorSource==null)
    {
      editorSource = new EditorSourceImpl();//returns always the same
      XBRLInstance instance = getXBRLInstance();
      getNewEditorSource_doSetInstance(editorSource, instance);
      addPropertyChangeListener("InstanceSet", evt -> getNewEditorSource_doSetInstance(editorSource, (XBRLInstance)evt.getNewValue()));
    }
    return editorSource;
  }

  /**
   * With an instance: sets its container, adds a nil auto-total member for each typed, nillable
   * dimension when totals are wanted, then adds each context's entity, period and dimension
   * members. A null instance clears the source; when the container has no dimensions processor, no
   * entities or periods are added.
   */
  private void getNewEditorSource_doSetInstance(EditorSourceImpl instEds, XBRLInstance instanceDocument)
  {
    if(instanceDocument!=null)
    {
      DTSContainer dts = instanceDocument.getContainer();
     
      instEds.setDTSContainer(dts);
      
      XDTProcessor xdtProc = (XDTProcessor)dts.getProcessor("XBRLDimensions");
      if(xdtProc!=null)
      {
        for(XDTDimension xdtDim: GeneralIterable.asIterator(xdtProc.getDimensions()))
        {
          if(xdtDim.getDimensionType() == 2)//typed dimension
          {
            QName dimQName = xdtDim.getItem().getQName();

            XMLElementDefinition typedElem = xdtDim.getTypedElement();
            if(null!=typedElem && typedElem.getNillable())
            {
              // The map's default algorithm defers to a DTS-specific lookup, which may return null
              // and is checked below.
              AutoTypedAlgorithmInterface algorithm = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(dimQName);
              if(algorithm.equals(AutoTypedDimensionToAlgorithmMap.getDefault()))
              {
                algorithm = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(xdtDim.getItem().getContainer(), dimQName);
              }

              if(algorithm!=null && algorithm.getAutoCreateTotals())
              {
                // This variant also sets the type annotation from the typed element's schema type;
                // the property-driven one below sets only the node name.
                XMLFragment autoTotalMemb = new XMLFragment(dts, typedElem.getQName());
                autoTotalMemb.setTypeAnnotation(typedElem.getType().getXSDType().getFingerprint());
                autoTotalMemb.setNil(true);
                instEds.addTypedDimensionMemberValue(dimQName, autoTotalMemb);
              }
              else if(getAutoTotals() )
              {
                XMLFragment autoTotalMemb = new XMLFragment(dts);
                autoTotalMemb.setNodeName(typedElem.getQName());
                autoTotalMemb.setNil(true);    
                instEds.addTypedDimensionMemberValue(dimQName, autoTotalMemb);

              }
            }
          }
        }
      
        //------------------- companies and periods
        Iterator ieContexts = instanceDocument.getInstanceRootNode().getContexts();
        while(ieContexts.hasNext())
        {
          XBRLContext cXB = (XBRLContext)ieContexts.next();
          // Wrapping the context in FContext gives access to its dimension values by QName.
          FContext cFC = new FContext(null, cXB);
          
          instEds.addEntity(cXB.getEntity());
          instEds.addPeriod(cXB.getPeriod());
          
          for(QName dim: (Collection<QName>)cFC.getDimensions())
          {
            XMLFragment frg = cFC.getDimension(dim);
            
            // Dimensions the processor does not know are skipped.
            XDTDimension xdtDim = (XDTDimension)xdtProc.getDimension(dim);
            if(xdtDim!=null)
            {
              if(xdtDim.getDimensionType() == 1)//explicit dimension
              {
                instEds.addExplicitDimensionMemberValue(dim, frg.getQNameValue());
              }
              else
              {
                instEds.addTypedDimensionMemberValue(dim, frg.getNthElement(0));
              }
            }
          }
        }
      }
   }
   else
   {
     instEds.clear();
   }
  }


  private CompanyKey getSelectedCompany()
  {
    return getInstanceDocumentPane().getSelectedCompany();
  }

  @Override
  public DlgEditCompany getDlgEditCompany()
  {
    if(this.dlgEditCompanies==null)
    {
      // Created once with the schemes provider and reused.
      dlgEditCompanies = new DlgEditCompany(getFrameForDialogs(), getSchemesProvider());
    }
    return dlgEditCompanies;
  }

  /**
   * Builds the menu item once; in express mode OEM may replace its text. The action needs a loaded
   * instance and assumes the pane has a selected company.
   */
  protected JMenuItem getOptionsChangeCompanyIdentifierMenuItem()
  {
    if(changeCompanyIdentifierMenuItem==null)
    {
      changeCompanyIdentifierMenuItem = new JMenuItem();
      
      String text = Messages.getString("GuiApplication.jOptionsMenu.EditCompanyName.text"); //$NON-NLS-1$
      if(AppContext.isExpress())
        text = OEM.getCompanyNameEditText(text);
      
      changeCompanyIdentifierMenuItem.setText(text);
      changeCompanyIdentifierMenuItem.setToolTipText(Messages.getString("GuiApplication.jOptionsMenu.EditCompanyName.toolTipText")); //$NON-NLS-1$
      changeCompanyIdentifierMenuItem.setVisible(true);
      changeCompanyIdentifierMenuItem.setEnabled(true);
      
      changeCompanyIdentifierMenuItem.addActionListener(evt ->
      {
        XBRLInstance instance = getXBRLInstance();
        if(instance!=null)
        {
          DlgEditCompany dlg = getDlgEditCompany();
          
          CompanyKey originalComp = getSelectedCompany();
          
          String sOldCompId = originalComp.getIdentifier();
          dlg.setIdentifier(sOldCompId);
          
          String sOldCompScheme = originalComp.getScheme();
          dlg.setScheme(sOldCompScheme);
          
          dlg.setVisible(true);
          
          if(dlg.getStatus() == 0)//accepted
          {
            String newcompId = dlg.getIdentifier();
            String newcompScheme = dlg.getScheme();
            
            // Accepting unchanged values changes nothing.
            if(sOldCompId.equals(newcompId) && sOldCompScheme.equals(newcompScheme)) return;
            
            // Contexts are copied to a list first, and every context whose entity matches the old
            // scheme and identifier is then rewritten in place.
            Iterator ieContexts = instance.getInstanceRootNode().getContexts();
            List<XBRLContext> contexts = new LinkedList<XBRLContext>();
            while(ieContexts.hasNext())
            {
              contexts.add((XBRLContext)ieContexts.next());
            }
            
            for(XBRLContext context: contexts)
            {
              XBRLEntity entity = context.getEntity();
              if(entity.getScheme().equals(sOldCompScheme) && entity.getIdentifier().equals(sOldCompId))
              {
                entity.setScheme(newcompScheme);
                entity.setIdentifier(newcompId);
              }
            }
            
            // The pane is told about the new company only after all matching contexts are updated.
            getInstanceDocumentPane().setChangedCompany(new CompanyKey(newcompId, newcompScheme));
          }
        }
      });
    }
    
    return changeCompanyIdentifierMenuItem;
  }

  @Override
  public IVariablesManager getVariablesManager()
  {
    if(variablesManager == null)
    {
      variablesManager = new VariablesManager();
    }
    return variablesManager;
  }

  /**
   * Static so that code with no frame reference can ask; reads the application registered in
   * AppContext and gives false when it is not a HasProperties.
   */
  public static boolean getAutoTotals()
  {
    Object app = AppContext.getApplication();
    if(app instanceof HasProperties)
    {
      HasProperties hp = (HasProperties)app;
      return Boolean.parseBoolean(hp.getProperties().getProperty("TypedDimensionsCreateTotalsAutomatically", "false"));
    }
    return false;
  }

  @Override
  public Iterator<Scheme> getSchemes()
  {
    return schemesProvider.getSchemes();
  }
  
  /**
   * Each scheme mutator here and below writes the full scheme list to the properties and saves the
   * file.
   */
  public void setSchemes(Collection<Scheme> newSchemes)
  {
    schemesProvider.setSchemes(newSchemes);
    schemeToProperties();
    saveProperties();
  }

  @Override
  public Scheme getDefaultScheme()
  {
    return schemesProvider.getDefaultScheme();
  }

  @Override
  public void addScheme(Scheme s)
  {
    schemesProvider.addScheme(s);
    schemeToProperties();
    saveProperties();
  }

  @Override
  public void delScheme(Scheme s)
  {
    schemesProvider.delScheme(s);
    schemeToProperties();
    saveProperties();
 }
  
  @Override
  public Scheme getScheme(String shortOrLongForm)
  {
    return schemesProvider.getScheme(shortOrLongForm);
  }
  
  /**
   * Initialised at declaration, so it exists before any constructor body runs.
   */
  private SchemesProviderImpl schemesProvider = new SchemesProviderImpl();

  /**
   * Without nSchemes it calls getDefaultScheme and returns without adding any. Otherwise it reads
   * schemeUriN and schemeDescN for N from 0 up to the count, skipping entries whose URI does not
   * parse, and only then applies defaultScheme.
   */
  protected void propertiesToScheme()
  {
    
    
    String numSchemes = getProperties().getProperty("nSchemes");
    if(numSchemes==null)
    {
      schemesProvider.getDefaultScheme();
      return;
    }
    int numVal = Integer.valueOf(numSchemes);
    
    for(int i=0; i< numVal; i++)
    {
      String duri = getProperties().getProperty("schemeUri"+i);
      String ddesc = getProperties().getProperty("schemeDesc"+i);
      
      try 
      {
        Scheme ds = new Scheme();
        ds.setScheme(new URI(duri));
        ds.setDescription(ddesc);
        schemesProvider.addScheme(ds);
      } 
      catch (URISyntaxException e2){}
    }
    
    String defScheme = getProperties().getProperty("defaultScheme");
    if(defScheme!=null)
    {
      try 
      {
        URI dUri = new URI(defScheme);
        schemesProvider.setDefaultSchemeURI(dUri);
      } 
      catch (URISyntaxException e2){}
    }
  }
  
  /**
   * Inverse of propertiesToScheme. Example: two schemes give schemeUri0, schemeDesc0, schemeUri1,
   * schemeDesc1, nSchemes=2 and defaultScheme; keys left from a longer earlier list are ignored on
   * reading.
   */
  protected void schemeToProperties()
  {
    Iterator<Scheme> schemes = getSchemes();
    int numVal = 0;
    while(schemes.hasNext())
    {
      Scheme ds = schemes.next();
      getProperties().setProperty("schemeUri"+numVal, ds.getScheme().toString() );
      getProperties().setProperty("schemeDesc"+numVal, ds.getDescription() );
      
      numVal++;
    }
    getProperties().setProperty("nSchemes",String.valueOf(numVal) );
    
    getProperties().setProperty("defaultScheme", getDefaultScheme().getScheme().toString() );
  }

  /**
   * Both helpers are created once with this frame and reused; the three format and scale methods
   * below delegate to them.
   */
  @Override
  public NumericFactHelper getNewNumericFactsHelper()
  {
    if(numericFactHelper == null)
    {
      numericFactHelper = new NumericFactHelper(this);
    }
    return numericFactHelper;
  }

  @Override
  public ScaleFactHelper getNewScaleFactsHelper()
  {
    if(scaleFactHelper == null)
    {
      scaleFactHelper = new ScaleFactHelper(this);
    }
    return scaleFactHelper;
  }

  @Override
  public XBRLNumber.ExactitudeMode getFormat(XBRLItem item)
  {
    return getNewNumericFactsHelper().getFormat(item);
  }

  @Override
  public int getFormatValue(XBRLItem item)
  {
    return getNewNumericFactsHelper().getFormatValue(item);
  }

  @Override
  public int getScale(XBRLItem item)
  {
    return getNewScaleFactsHelper().getScale(item);
  }
  
  //ERRORS AND WARNINGS TAB DATA
  private JErrorsPanel errorsPanel = null;
  
  /**
   * addLogs takes effect only on the first call, which creates the panel.
   */
  protected JErrorsPanel getErrorsPanel(boolean addLogs)
  {
    if(errorsPanel==null)
    {
      errorsPanel = new JErrorsPanel(addLogs, this);
    }
    
    return errorsPanel;
  }

  /**
   * Returns the application statusbar 
   */
  protected StatusBar getStatusBar()
  {
    if(statusBar==null)
    {
      statusBar = new StatusBar(this);
    }
    return statusBar;
  }
  
  /**
   * Mirrors container events into the labels provider and the DTS panel. Concept and resource
   * additions and deletions that arrive between their start and end events are queued and flushed
   * in one event-thread task bracketed by the panel's start and end calls; outside a block each
   * one is posted alone. A LabelsProviderLucene is updated at once on the event's own thread.
   */
  protected void registerEvents(DTSContainer dts)
  {
    LabelsProviderUI labelsProvider = this.getLabelsProvider();
    labelsProvider.setDTS(dts);
    
    final LinkedList<XMLElementDefinition> addedConcepts = new LinkedList<>();
    final LinkedList<XMLElementDefinition> delConcepts = new LinkedList<>();
    
    // Mutable holder because lambdas can only capture effectively final locals.
    class DestinationStatus { boolean onBlock = false; };
    final DestinationStatus inBlockConcepts = new DestinationStatus();
    
    dts.addPropertyChangeListener("ConceptStart", evt ->
    {
      inBlockConcepts.onBlock = true;
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).conceptStart();
      }
    });

    dts.addPropertyChangeListener("ConceptEnd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).conceptEnd();
      }
      // The concept flag is cleared as soon as the end event arrives, before the queued flush
      // runs.
      inBlockConcepts.onBlock = false;
            
      SwingUtilities.invokeLater(() ->
      {
        ConceptResourceInstanceListInterface guiContainer = getDTSPanel();
        guiContainer.conceptStart();
        
        // The queues are filled on the container's thread and drained on the event thread, hence
        // the locks.
        synchronized(addedConcepts)
        {
          for(XMLElementDefinition concept: addedConcepts)
          {
            guiContainer.addConcept(concept);
          }
          addedConcepts.clear();
        }

        synchronized(delConcepts)
        {
          for(XMLElementDefinition concept: delConcepts)
          {
            guiContainer.delConcept(concept);
          }
          delConcepts.clear();
        }
        
        guiContainer.conceptEnd();
      });
    });
    
    dts.addPropertyChangeListener("ConceptAdd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).addConcept((XMLElementDefinition)evt.getNewValue());
      }
      
      if(inBlockConcepts.onBlock)
      {
        synchronized(addedConcepts)
        {
          addedConcepts.add((XMLElementDefinition)evt.getNewValue());
        }
      }
      else
      {
        SwingUtilities.invokeLater(() -> getDTSPanel().addConcept((XMLElementDefinition)evt.getNewValue()));
      }
    });
    
    dts.addPropertyChangeListener("ConceptDel", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).delConcept( (XMLElementDefinition)evt.getNewValue());
      }
      
      if(inBlockConcepts.onBlock)
      {
        synchronized(delConcepts)
        {
          delConcepts.add((XMLElementDefinition)evt.getNewValue());
        }
      }
      else
      {
        SwingUtilities.invokeLater(() -> getDTSPanel().delConcept( (XMLElementDefinition)evt.getNewValue()));
      }
    });
    
    final LinkedList<XBRLResource> addedResources = new LinkedList<XBRLResource>();
    final LinkedList<XBRLResource> delResources = new LinkedList<XBRLResource>();
    
    final DestinationStatus inBlockResource = new DestinationStatus();

    dts.addPropertyChangeListener("ResourceStart", evt ->
    {
      // Set before the Lucene call so additions that follow are queued.
      inBlockResource.onBlock = true;//order is important
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).resourceStart();
      }
    });
    
    dts.addPropertyChangeListener("ResourceEnd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).resourceEnd();
      }

      SwingUtilities.invokeLater(() ->
      {
        ConceptResourceInstanceListInterface guiContainer = getDTSPanel();
        guiContainer.resourceStart();
        
        synchronized(addedResources)
        {
          for(XBRLResource resource: addedResources)
          {
            guiContainer.addResource(resource);
          }
          addedResources.clear();
        }
        
        synchronized(delResources)
        {
          for(XBRLResource resource: delResources)
          {
            guiContainer.delResource(resource);
          }
          delResources.clear();
        }
        guiContainer.resourceEnd();
        // Unlike concepts, the resource flag is cleared on the event thread after the flush.
        inBlockResource.onBlock = false;//order is important
      });
    });
    
    dts.addPropertyChangeListener("ResourceAdd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).addResource( (XBRLResource)evt.getNewValue());
      }
      
      if(inBlockResource.onBlock)
      {
        synchronized(addedResources)
        {
          addedResources.add((XBRLResource)evt.getNewValue());
        }
      }
      else
      {
        SwingUtilities.invokeLater(() -> getDTSPanel().addResource((XBRLResource)evt.getNewValue()));
      }
    });
    
    dts.addPropertyChangeListener("ResourceDel", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).delResource( (XBRLResource)evt.getNewValue());
      }
      
      if(inBlockResource.onBlock)
      {
        synchronized(delResources)
        {
          delResources.add((XBRLResource)evt.getNewValue());
        }
      }
      else
      {
        SwingUtilities.invokeLater(() -> getDTSPanel().delResource( (XBRLResource)evt.getNewValue()));
      }
    });
    
    // Replaces the resource in the panel directly on the thread firing the event.
    dts.addPropertyChangeListener("ResourceModified", evt -> getDTSPanel().replaceResource((XBRLResource)evt.getOldValue(), (XBRLResource)evt.getNewValue()));
    
    // Fact events are only forwarded to a LabelsProviderLucene; the DTS panel is not told.
    dts.addPropertyChangeListener("FactStart", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).factsStart();
      }
    });

    dts.addPropertyChangeListener("FactEnd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).factsEnd();
      }
    });
    
    dts.addPropertyChangeListener("FactAdd", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).addFact( (XBRLFact)evt.getNewValue());
      }
    });
    
    dts.addPropertyChangeListener("FactModified", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        // The old value is reindexed, and only when it is a fact.
        Object oldValue = evt.getOldValue();
        if(oldValue instanceof XBRLFact)
        {
          ((LabelsProviderLucene)labelsProvider).reindexFact((XBRLFact)oldValue);
        }
      }
    });
    
    dts.addPropertyChangeListener("FactDel", evt ->
    {
      if(labelsProvider instanceof LabelsProviderLucene)
      {
        ((LabelsProviderLucene)labelsProvider).delFact( (XBRLFact)evt.getNewValue());
      }
    });
    
    // ERROR clears the panel and index only if no DISCOVERED arrived since the last clear, then
    // frees the busy flag. CLEARED clears them on the event thread, frees the flag and re-arms the
    // clearing. VALIDATION takes the flag and marks validation as pending. LOADED frees the flag
    // and both pending marks. DISCOVERED disarms clearing.
    dts.addPropertyChangeListener("STATUS_CHANGED", evt ->
    {
      DTSContainer.Status newS = (DTSContainer.Status)evt.getNewValue();
      if(DTSContainer.Status.ERROR == newS)
      {
        if(bRemoveConceptsAndResourcesOnError)
        {
          getDTSPanel().clear();
          if(labelsProvider instanceof LabelsProviderLucene)
          {
            ((LabelsProviderLucene)labelsProvider).clear();
          }
        }
        
        synchronized(LCK_CalculationValidationAccess)
        {
          bCanCalulateOrValidate = true;//error allow a new validation/calculation/report
        }
      }
      else if(DTSContainer.Status.CLEARED == newS)
      {
        SwingUtilities.invokeLater(() ->
        {
          getDTSPanel().clear();
          if(labelsProvider instanceof LabelsProviderLucene)
          {
            ((LabelsProviderLucene)labelsProvider).clear();
          }
        });

        synchronized(LCK_CalculationValidationAccess)
        {
          bCanCalulateOrValidate = true;//cleared ... allow a new validation/calculation/report
        }
        bRemoveConceptsAndResourcesOnError = true;
      }
      else if(DTSContainer.Status.VALIDATION == newS)
      {
        synchronized(LCK_CalculationValidationAccess)
        {
          bCanCalulateOrValidate = false;//Validation ... block a new validation
          bWaitingForValidation = true;
          bWaitingForCalculation = false;
        }
      }
      else if(DTSContainer.Status.LOADED == newS)
      {
        synchronized(LCK_CalculationValidationAccess)
        {
          bCanCalulateOrValidate = true;//loaded ... allow a new validation/calculation/report
          bWaitingForValidation = false;
          bWaitingForCalculation = false;
        }
      }
      else if(DTSContainer.Status.DISCOVERED == newS)
      {
        // After discovery, a later error or cancellation keeps the concepts and resources already
        // shown.
        bRemoveConceptsAndResourcesOnError = false;//not remove if discovered &/OR cancelled
      }
    });
  }
  
  /**
   * Runs every task in order and then empties the list, so a second call does nothing; a task that
   * throws stops the rest.
   */
  protected void runAtExit()
  {
    if(this.atExit!=null)
    {
      for(Runnable run: atExit)
      {
        run.run();
      }
      atExit.clear();
    }
  }

  /**
   * Static, so constructor preparation and completion of validation steps are serialised across
   * all frames.
   */
  private static Object LCK_Validation = new Object();
  /**
   * Static lock guarding the busy flag and the two pending marks below.
   */
  private static Object LCK_CalculationValidationAccess = new Object();
  /**
   * True while no calculation or validation holds the slot; taken by calculateXBRL_2, doValidation
   * and the VALIDATION status, released by the calculation worker and the LOADED, ERROR and
   * CLEARED statuses.
   */
  private boolean bCanCalulateOrValidate = true;
  /**
   * Field initialiser: runs while this frame is being constructed, before any subclass constructor
   * body.
   */
  protected CatalogMenuAndRelatedGUIComponents catalogComponents = new CatalogMenuAndRelatedGUIComponents(this, this);
  
  /**
   * The constructor prepares on the caller's thread: it counts itself, serialises the instance and
   * may schedule the loading bar. Only the first of overlapping steps, the master, validates in
   * the background and shows the result; jobDone undoes the temporary URI, clears the modified
   * mark and runs the follow-up.
   */
  protected static class ValidateInSeparateThread extends ChainableSteps<XBRLValidationReport>
  {
    private XBRLInstance report;
    private boolean bWasVisible;
    private DTSLoadingBarInterface bar;
    private HasErrorsHandler gui;
    /**
     * Number of steps built whose jobDone has not yet run; read and changed only under
     * LCK_Validation.
     */
    private static int iRunningCount = 0;
    private  boolean bIsMaster;
    
    private Thread delayedShowWindow = null;
    
    /**
     * Follow-up run at the end of jobDone; null means nothing follows.
     */
    interface FinalStep
    {
      void doAfterValidation(ValidateInSeparateThread me);
    }
    
    private FinalStep doNext;
    
    /**
     * Becomes false when the instance was unmodified or could not be serialised; doInBackground
     * then returns the report already held by the GUI.
     */
    private boolean canValidate = true;
    
    /**
     * @param mhbar provides the loading bar
     * @param theUI shows the validation errors
     * @param report the instance to validate
     * @param stoopable if false the stop button of the loading bar is hidden
     * @param fs - what to do after validation. If null nothing more to do.
     */
    public ValidateInSeparateThread(HasLoadingBar mhbar, HasErrorsHandler theUI,
        XBRLInstance report, boolean stoopable, FinalStep fs)
    {
      synchronized(LCK_Validation)
      {
        this.report = report;
        doNext = fs;
        gui = theUI;
          
        try
        {
          // The master is the step that finds no other step running.
          bIsMaster = iRunningCount==0;
          iRunningCount++;
          
          this.bar = mhbar.getLoadingBar();
  
          // An unmodified instance is not validated; an empty report is shown only if none is
          // shown yet.
          if(!report.isContentModified())
          {
            canValidate = false;
            if(gui.getValidationReport()==null)//no Errors -> show no errors
            {
              gui.showErrors(new XBRLValidationReport(report.getContainer()));
            }
            return;
          }
          else
          {
            // An instance with no URI, or already on the temporary one, is placed at a fixed
            // temporary location so it can be serialised and validated.
            URI uXBRL = DTSContainer.getTempURL().resolve(".tempInstanceForValidation.xbrl");
            if(report.getDocumentURI()==null || report.getDocumentURI().equals(uXBRL))
            {
              // Tells jobDone to reset the URI to null afterwards.
              bTempURISet = true;//reset after validation
              try
              {
                report.setURI(uXBRL);
              }
              catch(DTSDiscoveryException e)
              {}
            }
          }
          // Serialises the instance before validation; a failure lands in the
          // XBRLSerializationException handler below.
          report.updateXML();
          
          if(bIsMaster)
          {
            this.bar.setStopable(report.getContainer());
            
            // Remembered so jobDone hides the bar only when this step was the one that showed it.
            bWasVisible = this.bar.isVisible();
            
            if(!bWasVisible)
            {
              delayedShowWindow = new Thread(new Runnable()
              {
                @Override
                public void run()
                {
                  try
                  {
                    // Fast validations finish within 200 ms and never show the bar; jobDone sets
                    // bMadeInvisible under the same lock, and an interrupt from jobDone ends the
                    // sleep.
                    Thread.sleep(200);//delay .. and possibly clear .. if validation process is too fast already .. no time for showing anything
                    synchronized(LCK_madeVisibleInvisible)
                    {
                      if(bMadeInvisible) return;//already cleared and/or done in the other thread
                      
                      ValidateInSeparateThread.this.bar.setVisible(true);
                      bMadeVisible = true;
                    }
                  }
                  catch(Exception ex)
                  {
                    //nevermind
                  }
                }
              });
              delayedShowWindow.start();
            }
          }
          
          // When not stoppable, the stop button is hidden, provided the bar is the concrete
          // DTSLoadingBar.
          if(!stoopable && this.bar instanceof DTSLoadingBar)
          {
            ((DTSLoadingBar)this.bar).hideStopButton();
          }
        }
        catch(XBRLSerializationException e)
        {
          // Serialisation errors become report entries: an existing report is cleared in place but
          // keeps its container and formula instance, and a new one is created otherwise. An
          // XPathException cause gives one entry, a SaxonApiException with that summary message
          // gives one entry per suppressed exception, anything else one entry wrapping the
          // exception. Only a newly created report is passed to showErrors.
          canValidate = false;
          
          Throwable t = e.getCause();
          XBRLValidationReport repOt = gui.getValidationReport();
          boolean isNewRep = repOt == null;
          if(isNewRep)
          {
            repOt = new XBRLValidationReport(report.getContainer());
          }
          else
          {
            DTSContainer dts = repOt.getContainer();
            XBRLInstance formulaInstance = repOt.getFormulaProcessorGeneratedInstance();
            
            repOt.clear();
            repOt.setContainer(dts);
            repOt.setFormulaInstance(formulaInstance);
          }
          
          if(t instanceof XPathException)
          {
            repOt.addException(new XBRLValidationException(530, t));//we have to push this into somewhere.
          }
          else if(t instanceof SaxonApiException &&
                  t.getMessage().endsWith("or more validation errors were reported"))//there are more of these
          {
            for(Throwable te: e.getSuppressed())
            {
              repOt.addException(new XBRLValidationException(590, te));//we have to push this into somewhere.
            }
          }
          else
          {
            repOt.addException(new XBRLValidationException(590, e));//we have to push this into somewhere.
          }
          
          if(isNewRep)
          {
            gui.showErrors(repOt);
          }
        }
      }
    }
    
    @Override
    protected XBRLValidationReport doInBackground() throws Exception
    {
      // Order matters: a step that cannot validate returns the shown report even when it is not
      // the master.
      if(!canValidate) return gui.getValidationReport();
      if(!bIsMaster) return null;
      
      try
      {
        return gui.validateDTS(report);
      }
      catch(XBRLInterruptedException e)
      {
        // An interrupted validation returns null, so jobDone shows nothing.
        return null;
      }
      catch(Exception ex)
      {
        log.error("Validation raised unexpected error:", ex);
        // Rethrown so that get in jobDone fails and the error reaches ExceptionDialog.
        throw ex;
      }
    }

    /**
     * Handshake between the delayed-show thread and jobDone: whichever takes the lock second sees
     * the other's flag.
     */
    final private Object LCK_madeVisibleInvisible = new Object();
    private boolean bMadeVisible = false;
    private boolean bMadeInvisible = false;
    /**
     * Runs on the event thread via ChainableSteps.done. Only the master stops the delayed show,
     * shows the report and hides a bar it showed; every step decrements the count, resets the
     * temporary URI, clears the modified mark and runs its follow-up.
     */
    @Override
    protected void jobDone()
    {
      synchronized(LCK_Validation)
      {
        try
        {
          if(bIsMaster)
          {
            if(delayedShowWindow!=null)
            {
              delayedShowWindow.interrupt();
              delayedShowWindow = null;
            }
            
            try
            {
              // get rethrows a background exception, which is handled by the catch below with the
              // same bar cleanup.
              XBRLValidationReport vError = get();
              if(vError!=null)//null only when cancelled ... or an error arose
              {
                gui.showErrors(vError);
              }
              synchronized(LCK_madeVisibleInvisible)
              {
                if(!bWasVisible && bMadeVisible)
                {
                  SwingUtilities.invokeLater(() -> ValidateInSeparateThread.this.bar.setVisible(false));
                  DTSContainer dts = this.report.getContainer();
                  // Hands null to the container's registerBar once the bar this step showed is
                  // hidden.
                  if(dts!=null) dts.registerBar(null);
                }
                bMadeInvisible = true;
              }
            }
            catch(Exception e)
            {
              synchronized(LCK_madeVisibleInvisible)
              {
                if(!bWasVisible && bMadeVisible)
                {
                  SwingUtilities.invokeLater(() -> ValidateInSeparateThread.this.bar.setVisible(false));
                  DTSContainer dts = this.report.getContainer();
                  if(dts!=null) dts.registerBar(null);
                }
                bMadeInvisible = true;
              }
              
              ExceptionDialog.showMessage(e);
            }
          }
        }
        finally
        {
          // In finally so an exception cannot leave the count too high, which would make every
          // later step a non-master.
          if(iRunningCount > 0) --iRunningCount;
        }
      }
      
      if(bTempURISet)
      {
        try
        {
          report.setURI(null);
        }
        catch(DTSDiscoveryException e)
        {}
      }
      
      // canValidate is still true after an interrupted validation, so the instance is marked
      // unmodified in that case as well.
      if(canValidate) report.setModified(false);//validated ... not modified anymore
      
      if(doNext!=null) doNext.doAfterValidation(this);
    }
    
    private boolean bTempURISet = false;
  }

  /**
   * SwingWorker base whose instances form one static chain shared by all subclasses: chainStep
   * starts a step at once when the chain is empty, or appends it at the tail, and each step's done
   * starts the next. Steps therefore run one at a time in the order they were queued.
   */
  protected static abstract class ChainableSteps<T> extends SwingWorker<T, Void>
  {
    private ChainableSteps<?> nextStep = null;
    private static Object LCK_Steps = new Object(); 
    private static ChainableSteps<?> theFirstStep = null;

    /**
     * Walks from the head to the tail; finished steps stay linked until the chain empties, so the
     * walk passes them too.
     */
    private static ChainableSteps<?> nextStep(ChainableSteps<?> cs)
    {
      if(cs.nextStep!=null) return nextStep(cs.nextStep);
      return cs;
    }
    
    static void chainStep(ChainableSteps<?> theNextStep)
    {
      synchronized(LCK_Steps)
      {
        // Appending and the completion check in done share LCK_Steps, so a new step is either
        // linked before done looks for it or starts a fresh chain after it is reset.
        if(theFirstStep==null) 
        {
          theFirstStep = theNextStep;//set the first in the pile
          theFirstStep.execute();
            
        }
        else
        {
          ChainableSteps<?> nextStep = nextStep(theFirstStep);
          nextStep.nextStep = theNextStep;//append at the end of the chain
        }
      }
    }
    
    /**
     * Final so subclasses cannot skip starting the next step; jobDone is called after the lock is
     * released.
     */
    @Override
    protected final void done()//normal finish ... or canceled
    {
      synchronized(LCK_Steps)
      {
        if(nextStep!=null) nextStep.execute();
        else theFirstStep = null;
      }
      
      jobDone();
    }

    /**
     * Called for normal completion, failure and cancellation alike.
     */
    abstract void jobDone();//done means done .. even when error or canceled
  }
  
  /**
   * True while a two-second retry is pending; the validation mark is also set by the VALIDATION
   * status.
   */
  private boolean bWaitingForValidation = false;
  private boolean bWaitingForCalculation=false; 

  /**
   * Created on first use by getMemoryOptionsMenuItem.
   */
  private MemoryOptionsMenuHelper memoryOptionsMenuHelper = null;
  
  /**
   * True by default and after CLEARED, false after DISCOVERED; decides whether an ERROR status
   * clears the DTS panel and index.
   */
  private boolean bRemoveConceptsAndResourcesOnError = true;
}
