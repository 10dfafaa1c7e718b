/* Stand-in for the processing library's application-properties processor contract. */
package com.elbeno.xbrl.om.approps;

import com.elbeno.xbrl.om.XBRLPlugInProcessor;

/**
 * Application properties a DTS carries for the programs (registered as "AppPropsProcessor",
 * made by {@link XBRLAppPropsProcessorFactory}). A property the DTS does not name is null, and the
 * programs use their defaults.
 */
public interface XBRLAppPropsProcessor extends XBRLPlugInProcessor {

	String getProperty(String name);

	String getProperty(String name, String defaultValue);
}
