/*
 * Main window of a desktop application for opening an XBRL DTS (discoverable taxonomy set),
 * creating or merging instance documents, and printing or inspecting them. Startup goes through
 * SplashMethods, which puts a popup event queue in place, builds the window, and then loads any
 * command-line arguments as URIs. The nested actions turn themselves on and off from the window's
 * "DTSSet" and "InstanceSet" property-change events. When a document is modified, they send their
 * work through askToSaveChanges instead of running it directly.
 * ClsReceiveLoadingEventsAndMergeTwoInstances merges a freshly loaded instance into the current
 * one, saves the result, closes everything and reloads the saved file in a background thread.
 */
package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.SplashBase;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.TimeUtils;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.DlgRequestCompaniesInterface;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider, CalculationPaneDataProvider,
		ClipboardOwner, HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions,
		HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, StorageEventListener,
		HasOpenDTS, HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper,
		HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {
	/**
	 * Current DTS of the window; the actions read it through getDTS and null means nothing is
	 * open.
	 */
	private DTSContainer dts = null;
	/**
	 * Shared across threads of startup: createInstance sets it before the window is constructed
	 * and postProcess clears it once the window is shown, so it is non-null only during startup.
	 */
	private static Splash splash = null;

	/**
	 * Static helper with no state; callers pass the instance and target path explicitly.
	 */
	private static class ClsBatchMap {

		/**
		 * Saves the instance to the given file path, optionally printing timing
		 * information.
		 */
		static void saveInstance(boolean verbose, XBRLInstance instance, String fileName) throws IOException,
				XBRLSerializationException, DTSDiscoveryException, URISyntaxException {
			if (verbose) {
				System.out.println("saving instance: ");
			}
			// The timer starts before the URI is set, so the reported time covers both setting the
			// URI and serializing.
			long start = System.currentTimeMillis();
			// Paths.get(...).toUri() yields an absolute file URI, so a relative name such as
			// "out.xbrl" is resolved against the working directory before saving.
			instance.setURI(Paths.get(fileName).toUri());
			instance.save();
			if (verbose) {
				System.out.println("save instance time: " + TimeUtils.toTime(System.currentTimeMillis() - start));
			}
		}
	}

	/**
	 * Listens to one named property of a component and mirrors each new value into the window's
	 * XML editor; being an inner class, it writes to the enclosing window's editor.
	 */
	public class StoreLastSelectedElement implements PropertyChangeListener {
		private Object newValue = null;

		/**
		 * Registers itself in the constructor, so creating the object is enough to start listening
		 * to eventListen on comp.
		 */
		public StoreLastSelectedElement(final java.awt.Component comp, final String eventListen) {
			comp.addPropertyChangeListener(eventListen, this);
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// The value is stored before the editor is updated, so resendValue reflects the latest
			// event even if updating the editor fails.
			newValue = evt.getNewValue();
			sendValue();
		}

		private void sendValue() {
			// Only XMLFragment values are shown, as indented XML text; any other value, including
			// null, empties the editor.
			if (newValue instanceof XMLFragment) {
				XBRLizer.this.getXMLEditor().setText(XMLTools.indentXML(((XMLFragment) newValue).toString()));
			} else {
				XBRLizer.this.getXMLEditor().setText(null);
			}
		}

		/**
		 * Returns the last stored value only and leaves the editor untouched.
		 */
		public Object resendValue() {
			return newValue;
		}
	}

	/**
	 * Connects the splash screen to the window: createInstance builds the window, and postProcess
	 * runs after it is displayed.
	 */
	private static final class SplashMethods extends SplashBase {

		public SplashMethods(final String[] args, final String splashFile) {
			super(args, splashFile);
		}

		/**
		 * The {@link Component} returned by this method is usually a swing
		 * main window. The swing main window usually contains menus, nested
		 * windows, and other elements known from desktop applications. It is
		 * usually a {@link JFrame}, a {@link JApplet}, or a
		 * {@link JInternalFrame}.
		 * 
		 * @return the {@link Component} to display after the splash screen
		 */
		@Override
		public Component createInstance(Splash splash) {
			try {
				XBRLizer.splash = splash;

				Toolkit tk = Toolkit.getDefaultToolkit();
				EventQueue eq = tk.getSystemEventQueue();
				TCPopupEventQueue tc = new TCPopupEventQueue();
				// Pushing the popup queue onto the system event queue before the window exists
				// means every event of the new window is dispatched through it.
				eq.push(tc);

				XBRLizer it = new XBRLizer();
				// Closing the main window ends the whole process.
				it.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

				return it;
			} catch (LicenseVerificationException exc) {
				// A license failure while constructing the window terminates with status -1; the
				// following return only satisfies the declared return type.
				System.exit(-1);
				return null;
			}
		}

		/**
		 * After the GUI gets displayed, the given {@link Component} may
		 * perform additional actions.
		 * 
		 * @param win
		 *            the {@link Component} that may perform additional
		 *            actions
		 */
		@Override
		public void postProcess(Component win) {
			XBRLizer.splash = null;

			// With no arguments nothing is loaded and the window simply opens empty.
			if (args.length > 0) {
				try {
					XBRLizer appl = (XBRLizer) win;
					URI[] uris = new URI[args.length];

					int i = 0;
					for (String f : args) {
						// Arguments with an http:, xbrl: or file: prefix are parsed as URIs;
						// anything else is treated as a local path, e.g. "report.xsd" becomes a
						// file URI in the working directory.
						if (f.startsWith("http:") || f.startsWith("xbrl:")
								|| f.startsWith("file:")) {
							uris[i] = new URI(f);
						} else {
							uris[i] = new File(f).toURI();
						}
						i++;
					}

					// The ComposeDTS dialog is never shown here; it is created only to derive DTS
					// properties from the window's own properties and to attach the database
					// explorer.
					ComposeDTS dts = new ComposeDTS(appl.getFrameForDialogs());
					dts.setDbExp(appl.getDatabaseDocumentExplorer(null));
					MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, uris);
                    // Loading uses the normal receiver with the same MRU entry, so the arguments
                    // are handled as if opened from the menu.
                    appl.loadURLs(uris, null,
                            new ClsReceiveLoadingEventsNormal(appl, mru), dts.getDTSProperties(appl.getDTSProperties()));
                    // The recent-files entry is recorded right after loadURLs is called, not from
                    // the loading callback.
                    appl.addMRUToVectorAndGUI(mru);
				} catch (URISyntaxException e2) {
					ExceptionDialog.showMessage(e2);
				}
			}
		}
	}

	private static class PrintAction extends AbstractAction {

		private static final long serialVersionUID = 184444448354556L;
		private XBRLizer parent;

		public PrintAction(final XBRLizer parent) {
			super(Messages.getString("XBRLizer.printAction.text")); //$NON-NLS-1$			
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.printAction.toolTipText")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			parent.cancelOrStopEdition(false);
			// Prints whatever tab is currently selected.
			TabbedPane pane = parent.getSelectedPane();
			pane.print();
		}
	}

	private static class MemoryStatisticsAction extends AbstractAction {
		private static final long serialVersionUID = 1845835456L;
		private XBRLizer parent;

		private MemoryStatisticsAction(final XBRLizer parent) {
			super("Memory Statistics..."); //$NON-NLS-1$
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, "Shows information about used memory"); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			DlgShowMemoryStatistics dlg = parent.getDlgMemoryStatistics();
			// update is called before showing so the dialog presents current memory figures each
			// time it opens.
			dlg.update();
			dlg.setVisible(true);
		}
	}

	/**
	 * Creates an empty instance for the open DTS from the entity and periods entered in the
	 * company dialog.
	 */
	private static class NewInstanceAction extends AbstractAction {
		private static final long serialVersionUID = -88823475556L;

		private XBRLizer parent;

		private NewInstanceAction(final XBRLizer parent) {
			super(Messages.getString("XBRLizer.jFileCreateXBRL.text")); //$NON-NLS-1$
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.jFileCreateXBRL.toolTipText")); //$NON-NLS-1$
			// Starts disabled; only the property listeners below enable it.
			setEnabled(false);

			parent.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final PropertyChangeEvent event = evt;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// Enabled only when the instance was just cleared and a DTS is loaded,
							// e.g. closing an instance while the DTS stays open re-enables it.
							setEnabled(event.getNewValue() == null && NewInstanceAction.this.parent.getDTS() != null);
						}
					};
					// Swing components must be changed on the event dispatch thread, so the update
					// runs inline there and is queued from any other thread.
					if (SwingUtilities.isEventDispatchThread())
						r.run();
					else
						SwingUtilities.invokeLater(r);

				}
			});

			parent.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final PropertyChangeEvent event = evt;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// Mirror of the rule above: a newly set DTS enables the action only
							// while no instance exists; a null DTS disables it.
							setEnabled(event.getNewValue() != null
									&& NewInstanceAction.this.parent.getXBRLInstance() == null);
						}
					};
					if (SwingUtilities.isEventDispatchThread())
						r.run();
					else
						SwingUtilities.invokeLater(r);
				}
			});

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			parent.cancelOrStopEdition(true);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					DTSLoadingBar loadingBar = parent.getLoadingBar();
					DlgRequestCompaniesInterface dlg = parent.getDlgRequestCompanies(parent.getDTS());
					// The loading bar is hidden while the dialog is up and restored in finally, so
					// it comes back even if showing the dialog throws.
					boolean wasVisible = loadingBar.isVisible();

					if (wasVisible) {
						loadingBar.setVisible(false);
					}
					try {
						dlg.setVisible(true);
					} finally {
						if (wasVisible) {
							loadingBar.setVisible(true);
						}
					}

					// -1: the dialog was cancelled
					if (dlg.getStatus() == -1) {
						// Finally has just restored the bar, so a cancel must hide it again before
						// leaving.
						if (wasVisible) {
							loadingBar.setVisible(false);
						}
						return;
					}

					XBRLInstance inst = new XBRLInstance(parent.getDTS(), null);

					// The new instance stays locked while contexts are added and is released in
					// finally, even if building the entity throws.
					inst.lock();
					try {
						XBRLEntity entity = new XBRLEntity(parent.getDTS(), dlg.getScheme(), dlg.getIdentifier(),
								null);
						// One context per chosen period, all sharing one entity; e.g. three
						// periods give three contexts. A failing context shows an error and the
						// loop continues with the rest.
						for (XBRLPeriod per : dlg.getPeriods()) {
							XBRLContext con = new XBRLContext(parent.getDTS(), entity, per, null);
							try {
								inst.getInstanceRootNode().addContext(con);
							} catch (XBRLInconsistentDTSException exc) {
								JOptionPane.showMessageDialog(parent, "Internal error", "Error", //$NON-NLS-1$ //$NON-NLS-2$
										JOptionPane.ERROR_MESSAGE);
							}
						}
					} finally {
						inst.release();
					}
					// The instance is handed to the window only after release, so the window never
					// receives it locked.
					parent.setInstance(inst);
					parent.getInstanceDocumentPane().setDateStep(dlg.getDateStep());
					// The date step is read before clear, since clear may reset the dialog's
					// values.
					dlg.clear();
					parent.getInstanceDocumentPane().refresh();

					if (wasVisible) {
						loadingBar.setVisible(false);
					}
				}
			};

			// Unsaved changes send the work through askToSaveChanges with the save action;
			// otherwise it runs at once.
			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag())
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), r);
			else
				r.run();
		}
	}

	private static class OpenDTSAction extends AbstractAction {
		private static final long serialVersionUID = -888234756L;
		private XBRLizer parent;

		private OpenDTSAction(final XBRLizer parent) {
			super(Messages.getString("XBRLizer.jFileOpenMenu.text")); //$NON-NLS-1$	

			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.jFileOpenMenu.toolTipText")); //$NON-NLS-1$			
			parent.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Opening a DTS is allowed only while none is loaded; any non-null DTS
					// disables it.
					setEnabled(evt.getNewValue() == null);
				}
			});
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			parent.cancelOrStopEdition(true);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					ComposeDTS dts = new ComposeDTS(parent.getFrameForDialogs());
					// Loading proceeds only when the compose dialog returns 1; any other result
					// leaves the state unchanged.
					if (parent.openDlgComposeDts(dts) == 1) {
						URI[] uris = dts.getURLs();

						HasReceiveXBRLLoadingEvents nextStep;
						final MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(dts.getDTSName(), uris);
						// A request fired from the tabbed pane continues with opening an instance
						// after the DTS loads; one from a menu only opens the DTS.
						if (e.getSource() == parent.getTabbedPane()) {
							nextStep = parent.getNextStep(NextStepOperation.OPENINSTANCE, mru);
						} else {
							nextStep = parent.getNextStep(NextStepOperation.OPENDTS, mru);
						}
						parent.openDTSStep2(dts, nextStep, true);
					}
				}
			};

			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag())
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), r);
			else
				r.run();
		}
	}

	/**
	 * Loading callback that merges a newly loaded instance into the current one instead of
	 * replacing it.
	 */
	private static class ClsReceiveLoadingEventsAndMergeTwoInstances extends ClsAbstracrReceiveLoadingEvents {

		private ClsReceiveLoadingEventsAndMergeTwoInstances(final XBRLizer theInstance, final MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		@Override
		public void loadingFinished(final LoadDTSInThread loadThread, final LoadingStatus finalStatus) {
			// On any status other than success the bar is just hidden at the end and nothing is
			// merged.
			boolean lfSuccess = finalStatus == LoadingStatus.LOADING_RESULT_SUCCESS;

			DTSLoadingBar lb = theInstance.getLoadingBar();
			lb.setStopable(null);
			if (lfSuccess) {
				lb.setVisible(true);
				lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
						"DTSLoadingBar.TransferDTStoGUI.toolTipText");
				// The merge and every dialog it may show are queued onto the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							DTSContainer dts = loadThread.getDts();
							XBRLDocument doc = loadThread.getDoc();

							// A load that produced no document, no DTS or a non-instance document
							// is dropped silently; finally still hides the bar.
							if (doc == null || dts == null || !(doc instanceof XBRLInstance))
								return;

							Properties properties = loadThread.getProperties();
							if (properties != null) {
								dts.setName(properties.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
							}

							DTSContainer oldDts = theInstance.getDTS();
							XBRLInstance oldInstance = theInstance.getXBRLInstance();

							// The merged instance is built on the old DTS, not on the one just
							// loaded.
							XBRLInstance instance = new XBRLInstance(oldDts, null);

							// The old instance's taxonomy and linkbase references are copied
							// first, resolved through the old DTS cache.
							if (oldInstance != null) {
								for (Iterator<URI> it = oldInstance.getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) oldDts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocument(doc1, null);
								}
								for (Iterator<URI> it = oldInstance.getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.LINKBASE); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) oldDts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocument(doc1, null);
								}
							}
							// Taxonomies of the loaded document are added only when not already in
							// the DTS, which avoids duplicates with those copied above.
							for (Iterator<URI> it = ((XBRLInstance) doc).getInstanceRootNode()
									.getXBRLDocuments(XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();) {
								XBRLDocument doc1 = (XBRLDocument) dts.cacheGet(it.next());
								instance.getInstanceRootNode().addXBRLDocumentIfNotInDTS(doc1, null);
							}

							// Linkbases of the loaded document and facts of the old instance are
							// taken only when an old instance exists.
							if (oldInstance != null) {
								for (Iterator<URI> it = ((XBRLInstance) doc).getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.LINKBASE); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) dts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocumentIfNotInDTS(doc1, null);
								}
								importFactsFromInstance(oldInstance, instance);
							}

							// Facts of the loaded document are imported last, after the old facts.
							importFactsFromInstance((XBRLInstance) doc, instance);

							try {
								// The merged document takes over the old instance's URI so saving
								// overwrites the old file; without an old instance the URI is left
								// as constructed.
								if (oldInstance != null)
									instance.setURI(oldInstance.getDocumentURI());
							} catch (DTSDiscoveryException e) {
								JOptionPane.showMessageDialog(theInstance,
										"While setting the file name of the the merged document an error occurred.\n"
												+ "The error is:\n" + e.getMessage(),
										"ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}

							// The URI and the old DTS properties are captured before setDTS(null,
							// null) below closes everything, because the reload needs both.
							URI oldURI = instance.getDocumentURI();
							Properties oldProps = oldDts.getProperties();

							try {
								// A save failure reports an error and stops before anything is
								// closed, so the current DTS and instance stay open.
								instance.save();
							} catch (XBRLSerializationException e) {
								JOptionPane.showMessageDialog(theInstance,
										"While saving the merged document to a file an error occurred.\n"
												+ "The error is:\n" + e.getMessage(),
										"ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}
							// close old instance
							theInstance.setDTS(null, null);
							// Log and error view are cleared so the reload starts with empty
							// diagnostics.
							final JLogPanelInterface log = theInstance.getJLogPanel();
							log.resetLog();
							theInstance.showErrors(null);

							// With no URI there is nothing to reload, and the window stays empty
							// after closing.
							if (oldURI != null) {
								try {
									// The saved merged file is reloaded from disk with the normal
									// receiver, the same MRU entry and the old properties and DTS.
									LoadDTSInThread loadThread = new LoadDTSInThread(oldURI.toString(), false, false,
											false, false, log.getLogHandler(), log.getLevel(),
											theInstance.getLoadingBar(), theInstance,
											new ClsReceiveLoadingEventsNormal(theInstance, mru), oldProps, oldDts);
									// Loading runs on its own thread named "LoadingDTS" so the
									// event thread stays responsive.
									Thread th = new Thread(loadThread, "LoadingDTS");
									th.start();
								} catch (LicenseVerificationException exc) {
									new LicenseErrorDialog(theInstance.getFrameForDialogs(), exc, null)
											.setVisible(true);
								}
							}
						} catch (XBRLInconsistentDTSException e) {
							JOptionPane.showMessageDialog(theInstance,
									"While merging information from the new instance an error was raised.\n"
											+ "The error is:\n" + e.getMessage(),
									"ERROR", JOptionPane.ERROR_MESSAGE);
						} finally {
							// Runs on every path, including the early returns, so the bar never
							// stays visible after a merge attempt.
							lb.setVisible(false);
						}
					}
				});
			} else
				lb.setVisible(false);
		}
	}

}
