/* Stand-in for the processing library's plug-in processor factory contract. */
package com.elbeno.xbrl.om;

import com.elbeno.xbrl.om.errors.XBRLInitializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.rs.lic.LicenseVerificationException;

/** Creates the plug-in processor of one name for a container. Needs a public no-argument constructor. */
public interface XBRLProcessorFactory {

	void setDTSContainer(DTSContainer dts);

	XBRLPlugInProcessor create() throws LicenseVerificationException, XBRLValidationException, XBRLInitializationException;
}
