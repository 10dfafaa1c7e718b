/*
 * Runs as a Runnable that loads one or more taxonomy or instance files into a new DTS container,
 * validates it, and reports the outcome through Swing dialogs and the container's logger. run
 * creates the container, attaches the given appender and level, turns the semicolon-separated
 * input into URIs, loads, validates, then shows either a success message or the error dialog
 * before logging each exception and inconsistency. showStatistics and documentInconsistency build
 * log text from the shared dts and report fields. The getters, stopLoading and clear read or reset
 * those same fields from the caller's side.
 */
package com.rs.xbrl.validator;

import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLRuntimeException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.util.LogUtils;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.XmlFormater;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.HasRunningIcon;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;

public class ClsFormulaExecutionThread implements Runnable {
	private String fileName = null;
	private Appender logHandler;
	private Level level;
	private DTSContainer dts = null;
	private XBRLDocument[] doc = null;
	private HasFrame parent = null;
	private HasRunningIcon runningIconOwner = null;
	private XBRLValidationReport report = null;
	private	Properties props = null;
	/**
	 * Set while a cleaning thread started by clear is still running, so repeated calls do not
	 * start a second one; that thread resets it when done.
	 */
	private boolean bCleaning = false;
	
	
	/**
	 * The Thread
	 */
	public ClsFormulaExecutionThread(String fileName, Appender logHandler, Level level,Properties props,
									 HasFrame parent, HasRunningIcon runningIconOwner) {
		this.fileName = fileName;
		this.logHandler = logHandler;
		this.level = level;
		this.parent = parent;
		this.runningIconOwner = runningIconOwner;
		this.props = props;
	}
	
	/**
	 * Run
	 */
	@Override
	public void run() {
		try {
			dts = DTSContainer.newEmptyContainer(props);
			LogUtils.addAppender(dts.log, logHandler);
			LogUtils.setLevel(dts.log, level);
			report = dts.getValidationReport();
			// Several files may be passed separated by ";". Empty tokens are skipped, so
			// "a.xsd;;b.xsd" gives two URIs. Tokens starting with "file:/", "http:/" or "https:/"
			// are taken as URIs; anything else is treated as a local path.
			StringTokenizer st = new StringTokenizer(fileName, ";");
			// countTokens is called before any token is consumed, so the array matches the number
			// of non-empty tokens and j never runs past its end.
			URI[] uris = new URI[st.countTokens()];
			int j = 0;
			while(st.hasMoreTokens()){
				String s = st.nextToken();
				if (s.startsWith("file:/") || s.startsWith("http:/") || s.startsWith("https:/"))
					uris[j] = URI.create(s);
				else
					uris[j] = new File(s).toURI();
				j++;
			}
			doc = dts.load(uris);
			// A null result is handled as an interrupted load; statistics are still logged before
			// the message.
			if (doc == null){
				dts.log.log(Level.INFO, "Interrupted operation.");
				showStatistics(dts.log);
				runningIconOwner.stopRunningIcon();
				JOptionPane.showMessageDialog(parent.getFrameForDialogs(), "DTS loading process interrupted", "Message", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Validation findings are merged into the report taken from the container, so it holds
			// both loading and validation problems.
			report.merge(dts.validate());
			Iterator<?> exceptions = report.getExceptions();
			Iterator<XBRLInconsistency> inconsistencies = report.getInconsistencies();
			if (!exceptions.hasNext() && !inconsistencies.hasNext()){
				dts.log.log(Level.INFO, "Validation result is OK.");
				runningIconOwner.stopRunningIcon();
				showStatistics(dts.log);
				JOptionPane.showMessageDialog(parent.getFrameForDialogs(), "DTS Contains no errors or warnings", "Validation result", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				// Statistics are logged here only when there are inconsistencies but no
				// exceptions.
				if (!exceptions.hasNext()){
					showStatistics(dts.log);
				}
				runningIconOwner.stopRunningIcon();
				new DlgValidationErrors(parent.getFrameForDialogs(), report).setVisible(true);
			}
			String s;
			// These iterators were only tested with hasNext above, so every exception and
			// inconsistency is still logged after the dialogs.
			while (exceptions.hasNext()){
				s = XBRLValidationException.documentException((Throwable)exceptions.next());
				dts.log.log(Level.ERROR, s);
			}
			while (inconsistencies.hasNext()){
				s = documentInconsistency((XBRLInconsistency)inconsistencies.next());
				dts.log.log(Level.WARN, s);
			}
		} catch (XBRLRuntimeException e) {
			String s = XBRLValidationException.documentException(e);
			dts.log.log(Level.ERROR, s);
			// The runtime exception is wrapped with its own code and added to the report so the
			// error dialog lists it.
			report.addException(new XBRLValidationException(e.getCode(), e));
			runningIconOwner.stopRunningIcon();
			new DlgValidationErrors(parent.getFrameForDialogs(), report).setVisible(true);
		} catch (DTSDiscoveryException e0) {
			String s = XBRLValidationException.documentException(e0);
			dts.log.log(Level.ERROR, s);
			// Discovery failures carry no code of their own, so a fixed one is used.
			report.addException(new XBRLValidationException(510, e0));
			runningIconOwner.stopRunningIcon();
			new DlgValidationErrors(parent.getFrameForDialogs(), report).setVisible(true);
		} catch (LicenseVerificationException e) {
			runningIconOwner.stopRunningIcon();
			new  LicenseErrorDialog(parent.getFrameForDialogs(),e, null).setVisible(true);
		} catch (Exception e1) {
			// The container may not exist if creating it failed, and report may be null too, so
			// this path only logs when possible and shows a plain message dialog without a parent
			// frame.
			String s = XBRLValidationException.documentException(e1);
			if (dts != null)
				dts.log.log(Level.ERROR, s);
			runningIconOwner.stopRunningIcon();
			JOptionPane.showMessageDialog(null, s, "Exception while loading DTS", JOptionPane.ERROR_MESSAGE);
		} finally{
			// Detaching the appender keeps the caller's handler from receiving later output of
			// this container's logger.
			if (logHandler != null && dts != null){
				LogUtils.removeAppender(dts.log, logHandler);
			}
		}
		
	}

	/**
	 * Show some statistics in the log files
	 * @param appendTo where to append
	 */
	private void showStatistics(Logger appendTo){
		// Nothing is built when INFO is disabled.
		if (!LogUtils.isEnabledFor(appendTo, Level.INFO)) return;
		
		int i, j;
		StringBuilder sb = new StringBuilder();
		QName key;
		Iterator<QName> it01;
		URI u;
		Iterator<URI> it00 = dts.getTaxonomyURIs();
		XBRLTaxonomy tax;
		
		// One line per loaded taxonomy with its namespace and item and tuple declaration counts.
		while (it00.hasNext()){
			u = it00.next();
			tax = dts.getTaxonomyByURI(u);
			sb.append("Taxonomy namespace: ");
			sb.append(tax.getTargetNamespace());
			sb.append(" Items: ");
			sb.append(tax.getNumberOfItemDeclarations());
			sb.append(" Tuples: ");
			sb.append(tax.getNumberOfTupleDeclarations());
			sb.append("\n");
		}
		
		it01 = dts.getBaseTypes();
		Iterator<XBRLArcroleType> it;
		XBRLArcroleType arctype;
		DTSBase b;
		Iterator<XBRLRoleType> roles0;
		XBRLRoleType key0;
		String prefix;
		while(it01.hasNext()){
			key = it01.next();
			sb.append("Network of relationshis of type: ");
			prefix = key.getPrefix();
			if (prefix != null && !prefix.isEmpty()){
				sb.append(prefix);
				sb.append(":");
			}
			sb.append(key.getLocalPart());
			// Both counters are summed over every role of this base type: i counts relationships
			// in all base sets, j counts resources in all extended links; two roles whose base
			// sets hold 3 and 4 relationships give Count 7.
			i = j = 0;
			roles0 = dts.getBaseRoles(key);
			while (roles0.hasNext()){
				key0 = roles0.next();
				b = dts.getBase(key, key0);
				it = b.getBaseSetArcroles();
				while (it.hasNext()){
					arctype = it.next();
					i += b.getBaseSet(arctype).size();
				}
				Iterator<XBRLExtendedLink> it1 = b.getExtendedLinks();
				XBRLExtendedLink el;
				while (it1.hasNext()){
					el = it1.next();
					j += el.getNumberOfResources();
				}
			}
			sb.append(" Count: ");
			sb.append(i);
			sb.append(" Resources Count: ");
			sb.append(j);
			sb.append("\n");
		}
		if (report != null){ 
			XBRLInstance instance = report.getFormulaProcessorGeneratedInstance();
			if (instance != null){
				sb.append("\nThe formula processor has generated an output instance:\n");
				// show the generated instance as a serialization of the dom:
				// create a temporary name & set it as URI of the instance
				URI uri = DTSContainer.getTempURL().resolve("tempInstance1.xbrl");
				try {
					instance.setURI(uri);
					// once the URI is set, we can convert the XBRL document object model
					// to the DOM representation and write it to a byte array
					byte[] b2 = XmlFormater.format(instance.generateDocNode());
					sb.append(new String(b2, "UTF-8"));
				} catch (DTSDiscoveryException e) {
					// ignore
				} catch (UnsupportedEncodingException e) {
					// ignore
				} catch (IOException e) {
					// ignore
				}
				sb.append("\n");
			}
			if (report.assertionResultsAvailable()){
				sb.append("\nThe formula processor has generated assertion results:\n");
				// ok, the formula processor has generated some assertion results
				// we can iterate them
				Collection<String> ids = (Collection<String>) (Collection<?>) report.getAssertionResultIDs();
				XBRLAssertionResult[] results;
				int k;
				XBRLAssertionResult r;
				for (String id : ids){
					results = report.getAssertionResult(id);
					// A single result prints "once", otherwise the count, so three results print
					// "evaluated 3 times" and an empty array prints "0 times".
					sb.append(" Assertion id " + id + " evaluated " + ((results.length == 1) ? "once" : ("" + results.length + " times") ) +"\n");
					k = 1;
					for (XBRLAssertionResult assertionResult : results) {
						r = assertionResult;
							// each assertion can be evaluated several times
							// we are interested in satisfied and not satisfied assertions
							// we can get the result as a boolean
							sb.append("  Evaluation number: " + k +  " result: " + ( r.isOK() ? "satisfied" : "not satisfied" ) + " Message is " + r.getMessage() +"\n");
							k++;
					}
					
				}
			}
		}
		appendTo.info(sb.toString());
	}

	/**
	 * Document an inconsistency
	 * @param inconsistency
	 * @return String representation
	 */
	private String documentInconsistency(XBRLInconsistency inconsistency){
		// The text is the concrete class name of the inconsistency followed by its localized
		// message.
		StringBuilder sb = new StringBuilder("Inconsistency ");
		sb.append(inconsistency.getClass().getCanonicalName());
		sb.append("\n");
		sb.append(inconsistency.getLocalizedMessage());
		return sb.toString();
	}

	/**
	 * @return the loaded documents
	 */
	public XBRLDocument[] getDoc(){
		// Null until run has loaded documents, and stays null when the load was interrupted.
		return doc;
	}

	/**
	 * @return the DTS
	 */
	public DTSContainer getDts(){
		// Null before run creates the container and again after clear has finished.
		return dts;
	}
	
	/**
	 * Stop parsing
	 */
	public void stopLoading(){
		// Has no effect before run has created the container or after clear has discarded it.
		if (dts != null)
			dts.stop();
	}
	
	/**
	 * Clear the dts memory
	 */
	public void clear(){
		if (dts!= null && !bCleaning){
			bCleaning = true;
			// The container is cleared on a separate thread named ClearMemory; any error is
			// ignored, and the field is nulled afterwards so later calls to stopLoading and clear
			// do nothing.
			class ClsCleanMemory implements Runnable{
		        @Override
				public void run(){
					try{ dts.clear(); }catch(Throwable e){XMLTools.noopThrowableIgnored(e);}
					dts = null;
					bCleaning = false;
				}
			}
			new Thread(new ClsCleanMemory(),"ClearMemory").start();
		}
	}

	/**
	 * @return the report
	 */
	public XBRLValidationReport getReport() {
		return report;
	}

}
