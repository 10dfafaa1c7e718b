/* Stand-in for the processing library's application-properties processor contract. */
package com.elbeno.xbrl.om.approps;

import com.elbeno.xbrl.om.XBRLPlugInProcessor;

/**
 * Application properties a DTS carries for the programs (registered as "AppPropsProcessor").
 * The stand-in registers no implementation, so DTSContainer.getProcessor returns null and the
 * programs use their defaults.
 */
public interface XBRLAppPropsProcessor extends XBRLPlugInProcessor {

	String getProperty(String name);

	String getProperty(String name, String defaultValue);
}
