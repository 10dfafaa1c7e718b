/* Stand-in for the processing library's data loader: a driver that writes the facts of the events somewhere. */
package com.elbeno.xbrl.dataloader;

import java.net.URI;
import java.util.List;

import com.elbeno.xbrl.om.instance.XBRLFact;

/**
 * A destination of a loader: for each run it is started, given the facts of each of its events,
 * and finished, which gives its output (for instance a workbook).
 */
public interface XBRLLoaderInterface {

	/** The configuration file of the driver, or null. */
	URI getConfigFile();

	void setConfigFile(URI configFile);

	/** A run starts. */
	void start(LoaderContext context) throws LoaderException;

	/**
	 * The facts that passed the filter of an event.
	 * @param target where the event's facts go (a cell such as "Sheet1!B2"), or null
	 */
	void load(String eventKey, String target, List<XBRLFact> facts, LoaderContext context) throws LoaderException;

	/** The run ends; the output of the driver, or null. */
	Object finish(LoaderContext context) throws LoaderException;
}
