/*
 * Main window of a Swing GUI for XBRL taxonomies and instance documents. It restores window
 * position, size, state and a recent-file list from the shared properties object, keeps those
 * properties current as the frame moves or resizes, and saves them on close, asking first about
 * unsaved instance changes. Validation reports reach it through showErrors, which moves onto the
 * event thread, merges the primary report with any extra report given to setExtraErrorsReport,
 * refreshes the errors panel, fires "ValidationResultSet", and turns certain network or parse
 * failures found during discovery into dialogs. "InstanceSet" and "DTSSet" property changes drive
 * which menu items are enabled, and database storage events are answered with message dialogs.
 */
package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.catalog.DlgRemoteCatalog;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.balloons.AppBalloon;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.illustrated.ExportIllustratedMenuItem;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;
import org.xml.sax.SAXParseException;

/**
 * Implements many provider and capability interfaces from the GUI toolkit, mostly by returning
 * itself, a field, or a lazily created component, so shared actions, panes and dialogs can call
 * back into this window.
 */
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider,
		CalculationPaneDataProvider, ClipboardOwner, HasLogPanel,
		MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces,
		HasDateOptions, HasOtherDTSOptionsGUI,
		HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus,
		StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver,
		HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen,
		HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm,
		HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes,
		GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI,
		HasSetDTS {

	/**
	 * Both names are read once from the message bundle when the class loads; they are passed
	 * together to updateTitle on every resize.
	 */
	private final static String appName = Messages.getString("XBRLizer.appName"); // $NON-NLS-1$

	private final static String appNameShort = Messages.getString("XBRLizer.appNameShort"); //$NON-NLS-1$

	private JPanel jContentPane = null;

	private DTSContainer dts = null;

	/**
	 * Lock object held by both recent-file conversion methods, so the list is not changed halfway
	 * through being copied to or from the properties.
	 */
	private Object LCK_vMRU = new Object();

	/**
	 * Second report merged into every displayed report; it is set only through
	 * setExtraErrorsReport.
	 */
	private XBRLValidationReport extraValidationReport = null;

	/**
	 * True when the extra report changed since it was last displayed; showErrorsInSwingThread
	 * reads and clears it so a changed extra report is shown even if the primary report is
	 * unchanged.
	 */
	private boolean extraValidationReportSet = false;

	private ColorProviderImplSerializable colorProvider2 = null;

	/**
	 * Re-entrancy guard: it is true while a formula parameter resolver is being installed, and a
	 * nested call returns at once.
	 */
	private boolean bCreatingFp = false;

	/**
	 * The processor properties are attached in initialize, before the validation options dialog is
	 * created.
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();


	/**
	 * Object with configuration properties for the processors.
	 */
	private Properties processorProperties = new Properties();

	/**
	 * Default extension, replaced by propertiesToPreferredExtension with a value that always
	 * starts with exactly one dot.
	 */
	private String preferredReportExtension = ".xbrl"; //$NON-NLS-1$

	/**
	 * Writes the count as "nMRU" and then each path as "mru0", "mru1", … in list order; three
	 * entries give nMRU=3 and mru0..mru2. Keys left over from a longer earlier list stay in the
	 * properties, but propertiesToMRU never reads them because it stops at nMRU.
	 */
	private void mruToProperties() {
		synchronized (LCK_vMRU) {
			getProperties().setProperty("nMRU", String.valueOf(getVMRU().size())); //$NON-NLS-1$
			LinkedList<MostRecentFileMenuEntry> vmru = getVMRU();
			MostRecentFileMenuEntry el = null;
			int z = 0;
			for (Iterator<MostRecentFileMenuEntry> it = vmru.iterator(); it.hasNext();) {
				el = it.next();
				getProperties().setProperty("mru" + z, el.getPath()); //$NON-NLS-1$
				z++;
			}
		}
	}

	/**
	 * A missing "reportPreferredExtension" key leaves the ".xbrl" default untouched.
	 */
	private void propertiesToPreferredExtension() {
		String prefExt = getProperties().getProperty("reportPreferredExtension"); //$NON-NLS-1$
		if (prefExt == null) {
			return;
		}
		preferredReportExtension = cleanAndAddDotAtEnd(prefExt);
	}

	/**
	 * Strips any number of leading dots and then adds one: "..xml" becomes ".xml" and "xbrl"
	 * becomes ".xbrl".
	 */
	private String cleanAndAddDotAtEnd(String ext) {
		while (ext.startsWith(".")) { //$NON-NLS-1$
			ext = ext.substring(1);
		}
		return "." + ext; //$NON-NLS-1$
	}

	/**
	 * Reverses mruToProperties. It reads nMRU, builds one entry per "mruN" key, and appends each
	 * entry unless the list already holds an equal one, so loaded entries go after existing ones
	 * and duplicates are dropped. A non-numeric nMRU makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void propertiesToMRU() {
		synchronized (LCK_vMRU) {
			String nmru = getProperties().getProperty("nMRU"); //$NON-NLS-1$
			if (nmru == null) {
				return;
			}
			int n = Integer.parseInt(nmru);
			MostRecentFileMenuEntry el = null;
			for (int z = 0; z < n; z++) {
				String s = getProperties().getProperty("mru" + z); //$NON-NLS-1$
				el = new MostRecentFileMenuEntry(s);
				if (!this.getVMRU().contains(el)) {
					this.getVMRU().addLast(el);
				}
			}
		}
	}

	/**
	 * Returns null when the list is null or empty; otherwise returns the head of the list.
	 */
	public MostRecentFileMenuEntry getFirstMRU() {
		final LinkedList<MostRecentFileMenuEntry> mru = getVMRU();
		if (mru == null || mru.isEmpty()) {
			return null;
		}
		return getVMRU().getFirst();
	}



	/**
	 * This method initializes this
	 */
	private void initialize() {
		Point pt = new Point(0, 0);
		String x = getProperties().getProperty("MainWndX"); //$NON-NLS-1$
		String y = getProperties().getProperty("MainWndY"); //$NON-NLS-1$
		if (x != null && y != null) {
			pt.setLocation(Double.valueOf(x).doubleValue(), Double.valueOf(y).doubleValue());
		}

		Dimension sz = new Dimension(829, 516);
		String w = getProperties().getProperty("MainWndW"); //$NON-NLS-1$
		String h = getProperties().getProperty("MainWndH"); //$NON-NLS-1$
		if (w != null && h != null) {
			sz.setSize(Double.valueOf(w).doubleValue(), Double.valueOf(h).doubleValue());
		}
		this.setLocation(MainWindowTools.checkVisible(pt));
		this.setJMenuBar(getJJMenuBar());

		// Renders the bundled SVG icon at eight sizes from 16 to 512 pixels. A size that throws
		// IOException is skipped, so the icon list can be shorter than eight.
		final List<Image> icons;
		{
			icons = new ArrayList<>(8);
			URL urlIcon = getClass().getClassLoader().getResource("xbrlizerIcon.svg"); //$NON-NLS-1$
			for (final int iconSize : new int[] { 16, 24, 32, 48, 64, 128, 256, 512 }) {
				try {
					Image img = new SvgImage(urlIcon, iconSize, iconSize).getImage();
					icons.add(img);
				} catch (IOException e) {
					// Ignore - icon not added
				}

			}
		}
		this.setIconImages(icons);
		this.setTitle(appName);
		this.setSize(sz);
		this.setContentPane(getJContentPane());

		{
			// Holds the frame's extended-state int, written by the window state listener below; an
			// absent value means 0, the normal state.
			String ws = getProperties().getProperty("WindowState"); //$NON-NLS-1$
			this.setExtendedState(ws == null ? 0 : Integer.valueOf(ws).intValue());
		}

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(final java.awt.event.WindowEvent e) {
				// Runs the remaining setup only once the frame has actually been shown.
				afterGUIinitialize();
			}

			@Override
			public void windowClosing(final java.awt.event.WindowEvent e) {

				// Saves the search options and then the properties. It runs directly when nothing
				// is modified; otherwise it is handed, with the save action, to askToSaveChanges.
				Runnable saveConf = new Runnable() {
					@Override
					public void run() {
						getSearchMenu().saveSearchOptions();

						saveProperties();

					}
				};

				// Check for save report;
				//
				final InstanceDocumentPane pane =  getInstanceDocumentPane();
				if (pane!= null && pane.getInstanceModifiedFlag()) {
					final SaveInstanceAction saveAction = (SaveInstanceAction) getFileSaveReportMenuItem().getAction();
					askToSaveChanges(saveAction, saveConf);
				} else {
					// if nothing to save.. just store the properties...
					saveConf.run();
				}

			}
		});
		// This listener and the component listener below keep the properties up to date, so
		// saveProperties on close writes the last state and geometry.
		this.addWindowStateListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowStateChanged(final java.awt.event.WindowEvent e) {
				getProperties().setProperty("WindowState", String.valueOf(getExtendedState())); //$NON-NLS-1$
			}
		});
		this.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentMoved(final java.awt.event.ComponentEvent e) {
				Point p = e.getComponent().getLocation();
				getProperties().setProperty("MainWndX", String.valueOf(p.getX())); //$NON-NLS-1$
				getProperties().setProperty("MainWndY", String.valueOf(p.getY())); //$NON-NLS-1$
			}

			@Override
			public void componentResized(final java.awt.event.ComponentEvent e) {
				Dimension s = e.getComponent().getSize();
				getProperties().setProperty("MainWndW", String.valueOf(s.getWidth())); //$NON-NLS-1$
				getProperties().setProperty("MainWndH", String.valueOf(s.getHeight())); //$NON-NLS-1$
				updateTitle(appName, appNameShort);
			}
		});

		// Open is enabled once the validation options dialog reports a change
		{
			// The listener removes itself on its first change event, so Open is enabled once and
			// later dialog changes do not call enableOpen again.
			valOptions.setProperties(getProcessorProperties());
			getDlgValidationOptions(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					getDlgValidationOptions(null).removePropertyChangeListener(this);
					enableOpen();
				}
			});
		}

		// On every "InstanceSet" change, monetary units and the selected company are recomputed,
		// and the member visibility cache is cleared. The begin-of-year month is searched only
		// when the new instance is non-null. Menu enabling is deferred to the event thread:
		// dynamic export also needs a database licence and a connection, saving to the database
		// needs the licence, and template mapping needs userHasMap.
		this.addPropertyChangeListener("InstanceSet", e -> {
			exploreMonetaryUnits();
			updateSelectedCompany();
			if (e.getNewValue()!=null) {
				findBOYMonthOnInstance();
			}
			MemberVisibilityService.getInstance().clear();
			SwingUtilities.invokeLater(() -> {
				getFileSaveReportMenuItem().setEnabled(e.getNewValue()!= null);
				getFileAddDataFromInstanceMenuItem().setEnabled(e.getNewValue()!=null);
				getFilePrintMenuItem().setEnabled(e.getNewValue()!=null);
				getFileExportMenu().setEnabled(e.getNewValue()!=null);
				getFileExportDynamicMenuItem().setEnabled(e.getNewValue()!=null && getUserHasDatabaseLicense() && isDatabaseConnected());
				getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(e.getNewValue()!=null && userHasMap());
				getFileSaveToDbMenuItem().setEnabled(e.getNewValue()!= null && getUserHasDatabaseLicense());
			});
		});

		// Tooltips stay visible for 20 seconds (20 * 1000 ms).
		ToolTipManager.sharedInstance().setDismissDelay(20 * 1000);

		AppBalloon.BalloonFactory("XBRLizer.Wellcome", getJSplitPane(), Messages.getString("XBRLizer.Wellcome")); //$NON-NLS-1$

		DlgRemoteCatalog.updateStaticCatalog();

		initDbExpInThread();
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Created on first call, with the status bar at the bottom and the split pane filling the
		// centre.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getStatusBar(), BorderLayout.SOUTH);
			jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	@Override
	public Properties getProcessorProperties() {
		return processorProperties;
	}


	@Override
	public DTSContainer getDTS() {
		return dts;
	}


	@Override
	public JPopupMenu getPresentationJPopupMenu(TreePath path) {
		return getJPresentationPopupMenu(path);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	@Override
	public JPopupMenu getCalculationJPopupMenu(TreePath el) {
		JPopupMenu result = new JPopupMenu();
		result.add(getExpanAllCalculationMenuItem(el));
		return result;
	}

	/**
	 * The window itself serves as the schemes provider.
	 */
	@Override
	public SchemesProvider getSchemesProvider() {
		return this;
	}

	/**
	 * Returns null when the selected tab is not a TabbedPane.
	 */
	@Override
	public TabbedPane getSelectedPane() {
		final Component selectedComp = getTabbedPane().getSelectedComponent();
		if (selectedComp instanceof TabbedPane) {
			return (TabbedPane) selectedComp;
		}
		return null;
	}

	/**
	 * Counts as no errors when no report has been set yet.
	 */
	private boolean hasErrors() {
		if (validationReport == null) {
			return false;
		}
		return validationReport.getExceptionsCount() > 0;
	}


	/**
	 * On the event thread the report is shown directly. From other threads the caller blocks in
	 * invokeAndWait until the display finishes; interruption or an exception in the task is only
	 * printed.
	 */
	@Override
	public void showErrors(final XBRLValidationReport vr) {
		if (SwingUtilities.isEventDispatchThread()) {
			showErrorsInSwingThread(vr);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> showErrorsInSwingThread(vr));
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns early when no extra-report change is pending and the new report equals the old one,
	 * or when both are null. Otherwise it stores the new report, builds a fresh report on the
	 * container of the new report (or of the extra report when the new one is null), merges both
	 * into it, and skips the display if the result equals the old primary report and no extra
	 * change is pending. Listeners receive the old primary report and the merged one.
	 */
	private void showErrorsInSwingThread(XBRLValidationReport vr) {
		XBRLValidationReport oldVr = validationReport;
		if (!extraValidationReportSet && oldVr != null && oldVr.equals(vr)) {
			return;
		}
		if (oldVr == null && vr == null) {
			return;
		}
		this.validationReport = vr;

		// A local copy is taken before the flag is cleared, so the comparison below still knows an
		// extra report arrived.
		boolean extraValidationReportSetLocal = extraValidationReportSet;
		extraValidationReportSet = false;

		XBRLValidationReport finalVr = (vr == null && extraValidationReport == null)
				? null
				: new XBRLValidationReport(vr != null ? vr.getContainer() : extraValidationReport.getContainer());
		if (finalVr != null) {
			finalVr.merge(vr);
			finalVr.merge(extraValidationReport);
			if (finalVr.equals(oldVr) && !extraValidationReportSetLocal) {
				return;
			}
		}
		getErrorsPanel(true).updateReport(finalVr);

		firePropertyChange("ValidationResultSet", oldVr, finalVr); //$NON-NLS-1$

		if (finalVr == null) {
			return;
		}

		// Looks for exceptions caused by DTSDiscoveryException and follows nested
		// DTSDiscoveryException causes until one is handled. It returns after the first handled
		// cause, so at most one dialog appears per call.
		for (Iterator<?> i0 = finalVr.getExceptions(); i0.hasNext();) {
			XBRLValidationException e = (XBRLValidationException) i0.next();
			if (e.getCause() instanceof DTSDiscoveryException) {
				DTSDiscoveryException e2 = (DTSDiscoveryException) e.getCause();
				boolean handled = false;
				while (e2 != null && !handled) {
					handled = handlePossibleXPathException(e2.getCause());
					if (!handled) {
						if (e2.getCause() instanceof DTSDiscoveryException) {
							e2 = (DTSDiscoveryException) e2.getCause();
						} else {
							e2 = null;
						}
					}
				}
				if (handled) {
					return;
				}
			}
		}
	}

	/**
	 * Does nothing when the old and new reports are both null or empty, or when they are equal in
	 * either direction. Otherwise it stores the report and sets the flag; nothing is displayed
	 * until the next showErrors call.
	 */
	@Override
	public void setExtraErrorsReport(XBRLValidationReport vr) {
		if (((this.extraValidationReport == null || this.extraValidationReport.isEmpty())&& (vr == null || vr.isEmpty()))
			|| (this.extraValidationReport != null && this.extraValidationReport.equals(vr))
			|| (vr!=null && vr.equals(this.extraValidationReport))) {
			return;
		}

		this.extraValidationReport = vr;
		extraValidationReportSet = true;
	}

	/**
	 * Returns true only when it has shown a dialog. For an XPathException, only a wrapped
	 * UnknownHostException produces the network warning; other XPathExceptions return false. A
	 * SchemaException is unwrapped and checked again recursively. A SAXParseException always
	 * produces an error dialog.
	 */
	private boolean handlePossibleXPathException(final Throwable cause) {
		if (cause instanceof XPathException) {
			XPathException xpe = (XPathException) cause;
			String s = xpe.getMessage();
			String s2 = null;
			// The marker " loading file: " is 15 characters long, so the substring starts right
			// after it. A marker at index 0 fails the p > 0 test and leaves no file name.
			int p = s.indexOf(" loading file: "); //$NON-NLS-1$
			if (p > 0) {
				s2 = s.substring(p + 15);
			}
			final Throwable e = xpe.getException();
			if (e instanceof UnknownHostException) {
				UnknownHostException uhe = (UnknownHostException) e;
				JOptionPane
						.showMessageDialog(
								getFrameForDialogs(),
								"<html>" + //$NON-NLS-1$
								"<body>" + //$NON-NLS-1$
								"<p>" + //$NON-NLS-1$
								"<b>Network error connecting to site: " + uhe.getLocalizedMessage() + "</b><br/>" + //$NON-NLS-1$ //$NON-NLS-2$
								(s2 == null ? "" : "while trying to open: <b>" + s2 + "</b><br/>") + //$NON-NLS-1$ //$NON-NLS-2$
								"See validation tab or activate detailed log for more details.<br/><br/>" + //$NON-NLS-1$
								"</p>" + //$NON-NLS-1$
								"<p>" + //$NON-NLS-1$
								"Acme Labs tools can be configured to load local copies of files" + //$NON-NLS-1$
								"<br/>" + //$NON-NLS-1$
								"instead of having to read them from the Internet.<br/>" + //$NON-NLS-1$
								"Read the documentation regarding the configuration of the Taxonomy Catalog" +
								"<br/>" + //$NON-NLS-1$
								"and contact your local software distributor or technical support at" + //$NON-NLS-1$
								"<br/>" + //$NON-NLS-1$
								"<a href='mailto:support@vendor.example'>support@vendor.example</a>" + //$NON-NLS-1$
								"</body>" + //$NON-NLS-1$
								"</html>", //$NON-NLS-1$
								"Connection error", //$NON-NLS-1$
								JOptionPane.WARNING_MESSAGE);
				return true;
			}
		} else if (cause instanceof SchemaException) {
			return handlePossibleXPathException(((SchemaException) cause).getException());
		} else if (cause instanceof SAXParseException) {
			SAXParseException x = (SAXParseException) cause;
			// For a file URI the name comes from Paths; for any other scheme it is the text after
			// the last slash, so a system id ending in "/schemas/a.xsd" gives "a.xsd".
			URI u = URI.create(x.getSystemId());
			String p = "file".equalsIgnoreCase(u.getScheme()) ? Paths.get(u).getFileName().toString()
					: x.getSystemId().substring(x.getSystemId().lastIndexOf('/') + 1);


			String s = String.format(Messages.getString("XBRLizer.SAXParseException.userError"),p.toString()); //$NON-NLS-1$

			JOptionPane
			.showMessageDialog(
					getFrameForDialogs(),
					"<html>" + //$NON-NLS-1$
					"<body>" + //$NON-NLS-1$
					"<p>" + //$NON-NLS-1$
					s +
					"</body>" + //$NON-NLS-1$
					"</html>", //$NON-NLS-1$
					Messages.getString("XBRLizer.SAXParseException.userError.Title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}


	/**
	 * Returns the last validation report.
	 *
	 * @return The last validation report (if any) or null.
	 */
	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	/**
	 * Unlike showErrors, calls from other threads are queued with invokeLater and do not wait.
	 */
	public void showNewLangsAddedMessage() {
		if (SwingUtilities.isEventDispatchThread()) {
			getLabelsProvider().showNewLangsAddedMessage();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getLabelsProvider().showNewLangsAddedMessage();
				}
			});
		}
	}

	@Override
	public boolean isAutomaticValidationMode() {
		return this.getValidationModeAutomatic().isSelected();
	}

	private AutoSumAction autoSumAction= null;

	/**
	 * Created once, bound to this window.
	 */
	private Action getAutoSumAction() {
		if (autoSumAction == null) {
			autoSumAction = new AutoSumAction(this);
		}
		return autoSumAction;
	}

	@Override
	public boolean isAutoCalculationSelected() {
		return AutoSumAction.checkAppAutoSum();
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		if (colorProvider2 == null) {
			colorProvider2 = new ColorProviderImplSerializable();
		}
		return colorProvider2;
	}

	@Override
	public String getApplicationName() {
		return appName;
	}

	@Override
	public String getApplicationNameShort() {
		return appNameShort;
	}

	/**
	 * With status 0, a missing container and a missing instance both mean conversion failed, and
	 * the event message is shown as an error; otherwise a success message appears. With any other
	 * status, the event's exception is shown in ExceptionDialog when present, else a generic
	 * error.
	 */
	public void documentStoredEvent(StorageEvent e) {
		if (e.getStatus() == 0) {
			if (
					e.getPojoContainer() == null &&
					e.getPojoInstance() == null
				) {
				JOptionPane.showMessageDialog(this,
						"Document cannot be converted. Storage is not possible.\n" +
						e.getMessage(),
						"Storage ERROR",
						JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this,
						"Document stored into the XBRL Database",
						"Storage OK",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			if (e.getException() != null) {
				ExceptionDialog.showMessage(e.getException());
			} else {
				JOptionPane.showMessageDialog(this,
						"Unknown error storing document into the database",
						"Storage error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The resolver comes from the configuration handler, built for this window. The guard ignores
	 * calls made while an installation is already in progress.
	 */
	public void createAndRegisterFormulaParameterResolver(final DTSContainer container) {
		if (bCreatingFp) {
			return;
		}
		bCreatingFp = true;
		container.installFormulaParameterResolver(this.getConfHandler().getFormulaParameterResolver(this));
		bCreatingFp = false;
	}

	private JTextPane textPane=null;

	@Override
	public JTextPane  getHistoryTextPane() {
		// Created once as a read-only HTML pane.
		if (textPane== null) {
			textPane = new JTextPane();
			textPane.setEditable(false);
			textPane.setContentType("text/html"); //$NON-NLS-1$
			textPane.setText(null);
		}
		return textPane;
	}

	private transient ExportIllustratedMenuItem exportIllustrated = null;

	private ExportIllustratedMenuItem getFileGenerateIllustratedActionListener() {
		if (exportIllustrated == null) {
			exportIllustrated = new ExportIllustratedMenuItem(this);
		}
		return exportIllustrated;
	}

	private JMenuItem mnu_generateIllustrated;

	/**
	 * The item starts disabled. Each "DTSSet" event enables it only when the new DTS is non-null
	 * and its arcrole-type iterator has at least one element; the lambda's local dts hides the
	 * field.
	 */
	private JMenuItem getFileGenerateIllustrated() {
		if (mnu_generateIllustrated == null) {
			mnu_generateIllustrated = new JMenuItem(
					Messages.getString("XBRLizer.mntmGenerateIllustratedTaxonomy.text")); //$NON-NLS-1$
			mnu_generateIllustrated.setToolTipText(Messages.getString("XBRLizer.mnu_generateIllustrated.toolTipText")); //$NON-NLS-1$
			mnu_generateIllustrated.setEnabled(false);
			mnu_generateIllustrated.addActionListener(getFileGenerateIllustratedActionListener());
			addPropertyChangeListener("DTSSet", (e) ->  { //$NON-NLS-1$
				final DTSContainer dts = (DTSContainer) e.getNewValue();
				mnu_generateIllustrated.setEnabled(dts!=null && dts.getArcroleTypes().hasNext());
			});
		}
		return mnu_generateIllustrated;
	}
}
