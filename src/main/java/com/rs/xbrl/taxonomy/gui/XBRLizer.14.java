/*
 * Holds the receivers that turn a finished background DTS load into application state, plus the
 * listener behind the recent-files menu entries. The receivers extend a shared abstract base that
 * keeps the parent application and an optional recent-file entry. Finished loads are handed to the
 * application on the Swing event thread, where validation errors are shown, the recent-file entry
 * is dropped when errors exist, the open menus are re-enabled and a postProcess hook runs. The
 * recent-file listener first finishes any edit, offers to save a modified instance, and then
 * starts a load with the normal receiver.
 */
package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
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
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Iterator;
import java.util.Properties;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The GUI Application model
 */
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider,
		CalculationPaneDataProvider, ClipboardOwner, HasLogPanel,
		MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, HasOtherDTSOptionsGUI,
		HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS,
		HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, HasShowTableCellDetails,
		HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm,
		HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes,
		GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI,
		HasSetDTS {

	/**
	 * The current DTS Container (with all the taxonomy, or instance, etc.
	 * loaded).
	 */
	private DTSContainer dts = null;

	/**
	 * Receiver built on the shared base that adds a helper merging the facts of one instance into
	 * another.
	 */
	private static class ClsReceiveLoadingEventsAndMergeTwoInstances extends ClsAbstracrReceiveLoadingEvents {
		private ClsReceiveLoadingEventsAndMergeTwoInstances(XBRLizer theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		// copies every fact of instance2 into instance, reusing or adding compatible contexts and units
		private void importFactsFromInstance(XBRLInstance instance2, XBRLInstance instance)
				throws XBRLInconsistentDTSException {

			// Every clone below is made against the target's container, so the copied contexts,
			// units and facts belong to the target DTS and not to the source's.
			DTSContainer aCdts = instance.getContainer();

			for (Iterator lXBRLFactIter = instance2.getInstanceRootNode().iterator(); lXBRLFactIter.hasNext();) {
				XBRLFact lXBRLFact = (XBRLFact) lXBRLFactIter.next();
				XBRLContext lXBRLContOld = null;
				XBRLUnit lXBRLUnitOld = null;
				// Check for context and unit
				if (lXBRLFact instanceof XBRLFactItem) {
					XBRLContext lXBRLContNew = ((XBRLFactItem) lXBRLFact).getContext();
					// A compatible context already in the target is reused. When none is found, or
					// the match is the very object the source fact uses, a clone is added instead,
					// so the target never shares the source's context object.
					lXBRLContOld = instance.getInstanceRootNode().getContextCompatible(lXBRLContNew);
					if (lXBRLContOld == null || lXBRLContOld == lXBRLContNew) {
						lXBRLContOld = lXBRLContNew.clone(aCdts);
						boolean lTryAgain = true;
						// addContext throws when the context clashes with the target. The loop
						// gives the clone a freshly generated id and retries, and it ends only
						// once the add succeeds.
						while (lTryAgain) {
							try {
								instance.getInstanceRootNode().addContext(lXBRLContOld);
								lTryAgain = false;
							} catch (XBRLInconsistentDTSException iDTSe) {
								// change id and try again
								lXBRLContOld.setId(instance.generateId());
							}
						}
					}
					// Only numeric facts carry a unit, and units follow the same reuse-or-clone
					// rule as contexts.
					if (lXBRLFact instanceof XBRLFactNumeric) {
						XBRLUnit lXBRLUnitNew = ((XBRLFactNumeric) lXBRLFact).getUnit();
						lXBRLUnitOld = instance.getInstanceRootNode().getUnitCompatible(lXBRLUnitNew);
						if (lXBRLUnitOld == null || lXBRLUnitOld == lXBRLUnitNew) {
							lXBRLUnitOld = lXBRLUnitNew.clone(aCdts);
							boolean lTryAgain = true;
							while (lTryAgain) {
								try {
									instance.getInstanceRootNode().addUnit(lXBRLUnitOld);
									lTryAgain = false;
								} catch (XBRLInconsistentDTSException iDTSe) {
									// change id and try again
									lXBRLUnitOld.setId(instance.generateId());
								}
							}
						}
					}
				}
				// fact
				XBRLFact lXBRLFactNew = lXBRLFact.clone(aCdts);
				// Both holders stay null for facts that are not items, so such clones keep
				// whatever their own cloning gave them. For example, a source fact whose context
				// matches the target's existing context is rebound to that existing object rather
				// than to a copy.
				if (lXBRLContOld != null) {
					((XBRLFactItem) lXBRLFactNew).setContext(lXBRLContOld);
				}
				if (lXBRLUnitOld != null) {
					((XBRLFactNumeric) lXBRLFactNew).setUnit(lXBRLUnitOld);
				}
				// Each rebound clone is appended to the target root, so facts of the source are
				// added and none are replaced.
				instance.getInstanceRootNode().add(lXBRLFactNew);
			}
		}
	}

	/**
	 * Receiver used when a new DTS is loaded for the instance currently open. The facts of that
	 * instance are carried over to the new DTS.
	 */
	private static class ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance extends ClsAbstracrReceiveLoadingEvents {
		private ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance(XBRLizer theInstance,
				MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		public void loadingFinished(final LoadDTSInThread loadThread, LoadingStatus status) {

			// The bar is shown without a stop action while results move into the GUI.
			final DTSLoadingBar lb = theInstance.getLoadingBar();
			lb.setStopable(null);
			lb.setVisible(true);
			lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
					"DTSLoadingBar.TransferDTStoGUI.toolTipText");

			// invokeLater returns at once, so this method does not wait for the GUI update, unlike
			// the normal receiver.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Set DTS Name
					DTSContainer aCdts = loadThread.getDts();
					// With no DTS loaded, nothing is replaced: the open menus come back and the
					// bar is disposed.
					if (aCdts == null) {
						theInstance.enableOpen();
						lb.setVisible(false);
						lb.dispose();
						return;
					}

					Properties db = loadThread.getProperties();
					if (db != null) {
						aCdts.setName(db.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
					}
					// First keep current Instance active Instance
					XBRLInstance aCaCinstance = null;
					// Rebuilds the open instance under the new DTS by cloning each of its facts
					// into a new instance. Contexts and units are not added to it separately here.
					// With no open instance, null is passed on and the DTS is set alone.
					XBRLInstance aCinstance = theInstance.getXBRLInstance();
					if (aCinstance != null) {
						aCaCinstance = new XBRLInstance(aCdts, null);

						for (Iterator lXBRLFactIter = aCinstance.getInstanceRootNode().iterator(); lXBRLFactIter
								.hasNext();) {
							XBRLFact lXBRLFact = (XBRLFact) lXBRLFactIter.next();
							XBRLFact lXBRLFactNew = lXBRLFact.clone(aCdts);
							aCaCinstance.getInstanceRootNode().add(lXBRLFactNew);
						}
					}
					// set also Instance
					theInstance.setDTS(aCdts, aCaCinstance);

					// The loader's report takes priority, and the container's own report is the
					// fallback.
					XBRLValidationReport aCreport = loadThread.getValidationReport();
					// fall back to the DTS validation report
					if (aCreport == null) {
						aCreport = aCdts.getValidationReport();
					}

					// show Errors
					theInstance.showErrors(aCreport);

					boolean lErrorFound = false;
					// Any exception in the report counts as an error, and the recent-file entry is
					// then removed.
					if (aCreport != null && aCreport.getExceptionsCount() > 0) {
						lErrorFound = true;
					}
					if (lErrorFound) {
						removeMRU();
					}

					// instanceof is false for null, so the instance tab is selected only when an
					// instance was rebuilt.
					if (aCaCinstance instanceof XBRLInstance) {
						theInstance.getTabbedPane().setSelectedComponent(theInstance.getInstanceDocumentPane());
					}

					// The open menus are re-enabled before the hook runs and the bar is disposed.
					theInstance.enableOpen();
					postProcess();
					lb.setVisible(false);
					lb.dispose();
				}
			});
		}
	}

	/**
	 * Default receiver. On success it installs the loaded DTS and document. On failure it installs
	 * the DTS with errors and no instance.
	 */
	private static class ClsReceiveLoadingEventsNormal extends ClsAbstracrReceiveLoadingEvents {
		private ClsReceiveLoadingEventsNormal(XBRLizer theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		public void loadingFinished(final LoadDTSInThread loadThread, final LoadingStatus status) {
			// Only a success status takes this branch, and every other status is handled as a
			// failed load.
			if (status == HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS) {
				// loaded
				final DTSLoadingBar lb = theInstance.getLoadingBar();
				// The bar is shown and its stop button hidden before the GUI work, blocking until
				// that is done.
				prepare(lb);

				// AWT thread to update GUI no errors found
				Runnable aDAWT = new Runnable() {
					public void run() {
						DTSContainer cdts = loadThread.getDts();
						XBRLDocument cdoc = loadThread.getDoc();
						// A null DTS is still passed to setDTS, and naming is skipped for it.
						if (cdts != null) {
							Properties db = loadThread.getProperties();
							if (db != null) {
								cdts.setName(db.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
							}
						}

						// set also XBRLInstance
						theInstance.setDTS(cdts, cdoc instanceof XBRLInstance ? (XBRLInstance) cdoc : null);
						boolean lErrorFound = false;
						XBRLValidationReport aCreport = loadThread.getValidationReport();
						// The container's report is consulted only when a container exists, so the
						// report passed to showErrors may be null.
						if (aCreport == null && cdts != null) {
							aCreport = cdts.getValidationReport();
						}
						theInstance.showErrors(aCreport);
						if (aCreport!=null && aCreport.getExceptionsCount() > 0) {
							lErrorFound = true;
						}
						if (lErrorFound) {
							removeMRU();
						}

						// The instance tab is selected only when no errors were found, but a
						// loaded instance is always marked unmodified.
						if (cdoc instanceof XBRLInstance) {
							if (lErrorFound == false) {
								theInstance.getTabbedPane().setSelectedComponent(theInstance.getInstanceDocumentPane());
							}
							// freshly loaded instance is not modified
							((XBRLInstance) cdoc).setModified(false);
						}
						theInstance.enableOpen();

						postProcess();
					}
				};

				// Calling invokeAndWait from the event thread throws an Error, so the update runs
				// directly there. Elsewhere the caller blocks until the GUI update finishes.
				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(aDAWT);
					} catch (InvocationTargetException aIte) {
						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						ExceptionDialog.showMessage(aIe);
					}
				}
				// The bar is hidden only after the GUI update has completed. It is hidden, not
				// disposed.
				Runnable aDAWT1 = new Runnable() {
					public void run() {
						lb.setVisible(false);
					}
				};

				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT1.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(aDAWT1);
					} catch (InvocationTargetException aIte) {
						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						ExceptionDialog.showMessage(aIe);
					}
				}
			} else // error found loading
			{
				// AWT thread to update GUI errors found
				Runnable aDAWT = new Runnable() {
					public void run() {
						// A load that may only have been interrupted keeps its recent-file entry.
						// Other failures lose it when removal is enabled.
						if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_ERROR_MAYBE_INTERRUPTED) {
							removeMRU();
						}
						// load DTS, Log , etc.
						theInstance.setDTS(loadThread.getDTSWithErrors(), null);
						theInstance.enableOpen();
						postProcess();

					}
				};

				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT.run();
				} else {
					// On interruption the GUI update is not awaited and the method simply returns.
					try {
						SwingUtilities.invokeAndWait(aDAWT);
					} catch (InvocationTargetException aIte) {

						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						// okay return
					}
				}
			}
		}

	}

	/**
	 * Variant of the normal receiver that, after the base hook, asks the application to check
	 * whether an instance is open and to offer opening one.
	 */
	private static class ClsReceiveLoadingEventsAndLoadInstance extends ClsReceiveLoadingEventsNormal {
		private ClsReceiveLoadingEventsAndLoadInstance(XBRLizer theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		/**
		 * The base hook runs first, so its work precedes the instance check.
		 */
		void postProcess() {
			super.postProcess();
			this.theInstance.checkInstanceIsOpenAskToOpen();
		}

	}

	/**
	 * Shared base: it holds the parent application and the recent-file entry tied to the load,
	 * where that entry may be null.
	 */
	private abstract static class ClsAbstracrReceiveLoadingEvents implements HasReceiveXBRLLoadingEvents {
		/**
		 * the instance parent
		 */
		protected XBRLizer theInstance = null;
		/**
		 * the MRU
		 */
		protected MostRecentFileMenuEntry mru = null;

		/**
		 * the constructor.
		 */
		public ClsAbstracrReceiveLoadingEvents(XBRLizer theInstance, final MostRecentFileMenuEntry mru) {
			super();
			this.theInstance = theInstance;
			this.mru = mru;
		}

		// for instance loader
		void postProcess() {
			// default nothing, this is for loading instance;
		}

		/**
		 * A null entry means the load did not come from a recent file, so there is nothing to
		 * remove.
		 */
		void removeMRU() {
			// check it is not null
			if (mru == null) {
				return;
			}
			Properties props = theInstance.getProperties();
			// The property defaults to true. parseBoolean accepts any case of "true", and any
			// other value keeps invalid files in the menu.
			if (Boolean.parseBoolean(props.getProperty("removeInvalidFilesFromMRU", "true"))) {
				theInstance.removeMRU(mru);
			}
		}

		/**
		 * Shows the loading bar on the event thread with its stop button hidden, running directly
		 * when already on that thread and otherwise waiting for completion.
		 */
		protected void prepare(final DTSLoadingBar lb) {
			Runnable aDAWT = new Runnable() {
				public void run() {
					lb.hideStopButton();
					lb.setVisible(true);
					lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
							"DTSLoadingBar.TransferDTStoGUI.toolTipText");

				}
			};

			if (SwingUtilities.isEventDispatchThread()) {
				aDAWT.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(aDAWT);
				} catch (InvocationTargetException aIte) {
					ExceptionDialog.showMessage(aIte);
				} catch (InterruptedException aIe) {
					ExceptionDialog.showMessage(aIe);
				}
			}
		}

		/**
		 * Fires a property change named DTSCREATED with the new container as its new value and
		 * null as its old value.
		 */
		public void dtsCreated(DTSContainer aCdts) {
			// notify listeners that the DTS has been created
			theInstance.firePropertyChange("DTSCREATED", null, aCdts);
		}

	}

	/**
	 * Menu listener for one recent-file entry. It reloads the entry's URIs into the parent
	 * application.
	 */
	private static class LoadMRUActionListener implements ActionListener {
		private MostRecentFileMenuEntry mru;
		private final XBRLizer parent;

		public LoadMRUActionListener(MostRecentFileMenuEntry mru, XBRLizer parent) {
			this.mru = mru;
			this.parent = parent;
		}

		/**
		 * Edits in progress are finished before anything is loaded.
		 */
		public void actionPerformed(ActionEvent e) {

			// Ensure to Finish edition
			parent.cancelOrStopEdition(true);
			Runnable runnable = new Runnable() {
				public void run() {

					// A null URI list means the entry cannot be read, so the user is told and the
					// entry is removed instead of loaded.
					URI ulist[] = mru.getURIs();
					if (ulist == null) {
						// error
						JOptionPane.showMessageDialog(parent.getFrameForDialogs(),
								"Invalid format in the menu item.\nLoad the DTS Files with the Open menus.", "Error",
								JOptionPane.ERROR_MESSAGE);
						parent.removeMRU(mru);
					} else {
						// The entry is passed to the receiver so a failed load can remove it
						// again. After the load is started, the entry is added to the recent-file
						// list and menu.
						parent.loadURLs(ulist, mru.getName(), new ClsReceiveLoadingEventsNormal(parent, mru),
								getDTSProperties());
						// add url
						parent.addMRUToVectorAndGUI(mru);
					}

				}
			};

			// When the instance has unsaved changes, the load is passed to askToSaveChanges
			// together with the save action. Otherwise it runs at once on the current thread.
			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag()) {
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), runnable);
			} else {
				runnable.run();
			}
		}

		/**
		 * Builds the load properties from the parent's DTS properties through a ComposeDTS tied to
		 * the parent frame and its database document explorer.
		 */
		private Properties getDTSProperties() {
			ComposeDTS lComposeDTS = new ComposeDTS(parent.getFrameForDialogs());
			lComposeDTS.setDbExp(parent.getDatabaseDocumentExplorer(null));
			return lComposeDTS.getDTSProperties(parent.getDTSProperties());
		}
	}

}
