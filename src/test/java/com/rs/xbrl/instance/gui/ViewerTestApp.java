/*
 * A test frame that mirrors the instance viewer: the constructor reads the stored properties,
 * stacks the instance document pane above the large text field and listens for "InstanceSet" to
 * look up the beginning-of-year month. load runs the inherited threaded load with logging off and
 * passes the result to finish, which records any failure in lastError, stores the validation
 * report, installs the instance through setInstance and opens the errors dialog when the report
 * has findings. setInstance clears the previous instance and its container before the swap, then
 * refreshes the pane and providers and fires "InstanceSet". Visible report types, the pane and the
 * dialog are built lazily.
 */
package com.rs.xbrl.instance.gui;

import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.ReportVisibleTypes;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.testing.TestApp;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;

/**
 * The viewer's frame for the tests: GuiApplication with its abstract methods filled as
 * InstanceViewer fills them (read-only report pane over the fact text, one report, the stored
 * validation report). It checks no licence and grants none.
 */
@SuppressWarnings("serial")
public class ViewerTestApp extends TestApp implements HasReportVisibleTypes {

	private InstanceDocumentPane idViewer;
	private DlgValidationErrors dlgValReport;
	private ReportVisibleTypes reportVisibleTypes;
	private boolean bHonorNegatedLabels = true;
	private int defaultCellWidth = 120;
	/** What the last load ended with: the error box text, or null. */
	public volatile String lastError;

	public ViewerTestApp() {
		super("viewer", "XBRLInstanceViewer.properties");
		readProperties();
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getInstanceDocumentPane(), getLargeTextField());
		split.setDividerLocation(370);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1000, 700);
		// setInstance fires this on every change; a null new value means the instance was cleared,
		// so there is no month to find.
		addPropertyChangeListener("InstanceSet", e -> {
			if (e.getNewValue() != null)
				findBOYMonthOnInstance();
		});
		registerDTS_CreationEvents();
	}

	/** Loads the URIs as InstanceViewer.loadURLs does, and waits for the end. */
	public void load(URI... uris) throws Exception {
		Properties props = ComposeDTS.getDTSProperties(null, null, this);
		// Cleared before the load starts, so a value left over from an earlier load is never read
		// as this load's result.
		lastError = null;
		load(uris, Level.OFF, null, props, this::finish);
	}

	/** InstanceViewer.ClsReceiveLoadingEventsNormal.loadingFinished, the GUI steps. */
	private void finish(LoadDTSInThread ld, HasReceiveXBRLLoadingEvents.LoadingStatus status) {
		// Any status other than success ends here with the status's string in lastError; the
		// current instance and report are left as they were.
		if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS) {
			lastError = String.valueOf(status);
			return;
		}
		XBRLInstance inst = null;
		XBRLValidationReport report = ld.getValidationReport();
		try {
			// If this throws, the dialog shows the report and report is set to null so it is not
			// shown a second time at the end; inst stays null, so setInstance(null) then clears
			// the current instance and the stored report.
			report.throwExceptions();
			setValidationReport(report);
			XBRLDocument doc = ld.getDoc();
			// A loaded document that is not an instance sets lastError and leaves inst null, so
			// setInstance(null) still clears what was shown.
			if (doc instanceof XBRLInstance)
				inst = (XBRLInstance) doc;
			else
				lastError = Messages.getString("InstanceViewer.loadedReportIsNotInstanceError");
		} catch (XBRLValidationException e) {
			lastError = e.getMessage();
			showErrors(report);
			report = null;
		}
		setInstance(inst);
		// report is non-null only when throwExceptions passed; it is shown when it still counts
		// exceptions or inconsistencies, or holds assertion results.
		if (report != null && (report.getExceptionsCount() != 0 || report.getInconsistenciesCount() != 0 || report.assertionResultsAvailable()))
			showErrors(report);
	}

	/** InstanceViewer.setInstance. */
	public void setInstance(XBRLInstance i) {
		// A null instance drops the stored report first, so showValidation never reports on a
		// document that is gone.
		if (i == null)
			setValidationReport(null);
		// Passing the current instance again changes nothing and fires no event.
		if (i != instance) {
			// The outgoing instance and the container it came from are both cleared, and the pane
			// is refreshed once it is empty.
			if (instance != null) {
				DTSContainer owned = instance.getContainer();
				instance.clear();
				owned.clear();
				instance = null;
				getInstanceDocumentPane().refresh();
			}
			// instance is always null by this point, so the event's old value is null; with i also
			// null the event still fires and the listener skips it.
			XBRLInstance old = instance;
			instance = i;
			xdtProc = null;
			xdtInfosetConsumer = null;
			getInstanceDocumentPane().refresh();
			// The label and colour providers follow getDTS(), which changes with the instance.
			getLabelsProvider().setDTS(getDTS());
			getColorProvider().setDTS(getDTS());
			firePropertyChange("InstanceSet", old, i);
		}
	}

	public void setValidationReport(XBRLValidationReport report) {
		validationReport = report;
	}

	@Override
	public void showErrors(XBRLValidationReport report) {
		// Deferred to the Swing event thread; the dialog is created once and reused, and a report
		// is shown only when it is non-null and non-empty and the dialog is not already open, so a
		// call made while it is open is dropped.
		SwingUtilities.invokeLater(() -> {
			if (dlgValReport == null)
				dlgValReport = new DlgValidationErrors(getFrameForDialogs(), null);
			if (!dlgValReport.isVisible() && report != null && !report.isEmpty()) {
				dlgValReport.setReport(report);
				dlgValReport.setVisible(true);
			}
		});
	}

	/** The viewer's "validation" menu item: the stored report, or "OK". */
	public void showValidation() {
		XBRLValidationReport report = getValidationReport();
		// "OK" is shown only when all three checks are clear; any single finding opens the errors
		// dialog instead.
		if (report.getExceptionsCount() == 0 && report.getInconsistenciesCount() == 0 && !report.assertionResultsAvailable())
			JOptionPane.showMessageDialog(getFrameForDialogs(), Messages.getString("InstanceViewer.validationMenuItem.validationOK"),
					Messages.getString("InstanceViewer.validationMenuItem.validationResult"), JOptionPane.INFORMATION_MESSAGE);
		else
			showErrors(report);
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		if (idViewer == null)
			idViewer = new InstanceDocumentPane(this, this, this, false, this, null);
		return idViewer;
	}

	@Override
	protected void createDefaultProperties() {
		langsToProperties();
		boyMonthToProperties();
		defaultUnitToProperties();
	}

	@Override
	protected void propertiesToApplicationVariables() {
		propertiesToLangs();
		propertiesToBoyMonth();
		propertiesToDefaultUnit();
		// Boolean.valueOf yields true only for "true" in any letter case; any other stored value
		// turns negated labels off.
		bHonorNegatedLabels = Boolean.valueOf(getProperties().getProperty("honorNegated", "true"));
		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		defaultCellWidth = Integer.parseInt(getProperties().getProperty("defaultCellWidth", "120"));
	}

	@Override
	protected void updatePanesInSwingThread() {
		getInstanceDocumentPane().refresh();
	}

	/** The listener of the viewer's end-of-year menu item. */
	public ActionListener setEoyListener() {
		return getSetEoyActionListener();
	}

	/** The viewer's memory options menu item. */
	public JMenuItem memoryMenuItem() {
		return getMemoryOptionsMenuItem();
	}

	public ReportVisibleTypes getReportVisibleTypes() {
		if (reportVisibleTypes == null)
			reportVisibleTypes = new ReportVisibleTypes(this);
		return reportVisibleTypes;
	}

	@Override
	public boolean isDimensionsActive() {
		return getReportVisibleTypes().isDimensionsActive();
	}

	@Override
	public boolean isTablesActive() {
		return getReportVisibleTypes().isTablesActive();
	}

	@Override
	public boolean isTraditionalActive() {
		return getReportVisibleTypes().isTraditionalActive();
	}

	@Override
	public boolean isNegatedLabelsHonored() {
		return bHonorNegatedLabels;
	}

	@Override
	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		return null;
	}

	@Override
	public ReferencesPane getReferencesPane() {
		return null;
	}

	@Override
	public boolean isShowDefaultValues() {
		return true;
	}

	/** The viewer's icon, as its splash renders it. */
	@Override
	public Image getApplicationImage() {
		try {
			// Renders the classpath icon at 64 by 64 pixels; an IOException gives no image rather
			// than failing the frame.
			return new SvgImage(getClass().getClassLoader().getResource("instanceviewerIcon.svg"), 64, 64).getImage();
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
