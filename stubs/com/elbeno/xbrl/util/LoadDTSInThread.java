/* Stand-in for the processing library's loading thread: creates a container, loads and validates a DTS, and reports to the program. */
package com.elbeno.xbrl.util;

import java.net.URI;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents.LoadingStatus;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.rs.lic.LicenseVerificationException;

/**
 * Loads a DTS in its own thread: makes a container (compatible with a previous one when given),
 * tells the receiver, loads the entry points, validates the DTS and its instance, and tells the
 * receiver how it ended. When the load fails, the errors handler is shown the report.
 */
public class LoadDTSInThread implements Runnable {

	private final URI[] uris;
	private final boolean xbrl21;
	private final boolean xdt;
	private final boolean formula;
	private final boolean table;
	private final Appender logHandler;
	private final Level level;
	private final DTSLoadingBarInterface bar;
	private final HasErrorsHandler errorsHandler;
	private final HasReceiveXBRLLoadingEvents receiver;
	private final Properties properties;
	private final DTSContainer previous;

	private DTSContainer dts;
	private boolean success;
	private XBRLDocument doc;
	private XBRLValidationReport report;

	/**
	 * @param uris the entry points
	 * @param xbrl21 the XBRL 2.1 feature
	 * @param xdt the dimensions feature
	 * @param formula the formula feature
	 * @param table the table feature
	 * @param logHandler an appender that receives the container's log, or null
	 * @param level the log level while loading
	 * @param bar the progress bar, or null
	 * @param errorsHandler shown the report when the load fails, or null
	 * @param receiver told of the container and of the end
	 * @param properties the container properties, or null
	 * @param previous a container whose resolvers the new one takes, or null
	 */
	public LoadDTSInThread(URI[] uris, boolean xbrl21, boolean xdt, boolean formula, boolean table, Appender logHandler, Level level,
			DTSLoadingBarInterface bar, HasErrorsHandler errorsHandler, HasReceiveXBRLLoadingEvents receiver, Properties properties,
			DTSContainer previous) throws LicenseVerificationException {
		this.uris = uris;
		this.xbrl21 = xbrl21;
		this.xdt = xdt;
		this.formula = formula;
		this.table = table;
		this.logHandler = logHandler;
		this.level = level;
		this.bar = bar;
		this.errorsHandler = errorsHandler;
		this.receiver = receiver;
		this.properties = properties;
		this.previous = previous;
		// made here, on the caller's thread: a program registers its listeners on the containers
		// created while it builds the loader
		dts = previous == null ? DTSContainer.newEmptyContainer(properties) : DTSContainer.newCompatibleContainer(previous, properties);
	}

	/** One entry point given as a URI string. */
	public LoadDTSInThread(String uri, boolean xbrl21, boolean xdt, boolean formula, boolean table, Appender logHandler, Level level,
			DTSLoadingBarInterface bar, HasErrorsHandler errorsHandler, HasReceiveXBRLLoadingEvents receiver, Properties properties,
			DTSContainer previous) throws LicenseVerificationException {
		this(new URI[] { URI.create(uri) }, xbrl21, xdt, formula, table, logHandler, level, bar, errorsHandler, receiver, properties, previous);
	}

	@Override
	public void run() {
		LoadingStatus status = LoadingStatus.LOADING_RESULT_ERROR_MAYBE_INTERRUPTED;
		try {
			if (logHandler != null)
				LogUtils.addAppender(dts.log, logHandler);
			if (level != null)
				LogUtils.setLevel(dts.log, level);
			if (receiver != null)
				receiver.dtsCreated(dts);
			if (bar != null) {
				dts.registerBar(bar);
				bar.setStopable(dts);
			}
			try {
				XBRLDocument[] docs = dts.load(uris);
				if (docs == null) {
					report = dts.getValidationReport();
				} else {
					doc = docs[0];
					report = dts.validate();
					success = true;
					status = LoadingStatus.LOADING_RESULT_SUCCESS;
				}
			} catch (DTSDiscoveryException e) {
				dts.log.error(e.getMessage());
				report = dts.getValidationReport();
				report.addException(new XBRLValidationException(510, e));
				status = LoadingStatus.LOADING_RESULT_ERROR;
			} catch (XBRLInterruptedException e) {
				dts.log.info(e.getMessage());
				report = dts.getValidationReport();
			} catch (RuntimeException e) {
				dts.log.error(XBRLValidationException.documentException(e));
				report = dts.getValidationReport();
				report.addException(new XBRLValidationException(590, e));
			} finally {
				if (logHandler != null)
					LogUtils.removeAppender(dts.log, logHandler);
			}
		} finally {
			if (bar != null)
				bar.setStopable(null);
		}
		if (!success && errorsHandler != null && report != null && !report.isEmpty()) {
			final XBRLValidationReport r = report;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					errorsHandler.showErrors(r);
				}
			});
		}
		if (receiver != null)
			receiver.loadingFinished(this, status);
	}

	/** The container, when the load succeeded; null otherwise. */
	public DTSContainer getDts() {
		return success ? dts : null;
	}

	/** The container, also when the load failed. */
	public DTSContainer getDTSWithErrors() {
		return dts;
	}

	/** The document of the first entry point. */
	public XBRLDocument getDoc() {
		return doc;
	}

	public XBRLValidationReport getValidationReport() {
		return report;
	}

	public Properties getProperties() {
		return dts != null ? dts.getProperties() : properties;
	}

	public URI[] getURIs() {
		return uris;
	}

	public boolean isXBRL21() {
		return xbrl21;
	}

	public boolean isXDT() {
		return xdt;
	}

	public boolean isFormula() {
		return formula;
	}

	public boolean isTable() {
		return table;
	}
}
