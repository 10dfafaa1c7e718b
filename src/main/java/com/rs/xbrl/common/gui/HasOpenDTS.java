package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;

import java.net.URI;
import java.util.Properties;

/**
 * An application that opens DTSs and reports.
 */
public interface HasOpenDTS {

	/** What is done once a set of documents is loaded. */
	enum NextStepOperation {
		/** The documents are a DTS: show it. */
		OPENDTS,
		/** The documents hold a report: show the report. */
		OPENINSTANCE
	}

	/** The properties to load DTSs with. */
	Properties getDTSProperties();

	/** The receiver of the loading events that performs the operation once loaded; avoidThisMRU is not added to the recent files. */
	HasReceiveXBRLLoadingEvents getNextStep(NextStepOperation op, MostRecentFileMenuEntry avoidThisMRU);

	/** Loads the documents (name may be null) and hands them to next; bAddToMru adds them to the recent files. */
	void openDTS(URI[] uris, String name, HasReceiveXBRLLoadingEvents next, Properties dtsProperties, boolean bAddToMru);

	/** Closes the DTS and the report shown. */
	void clearDTS();
}
