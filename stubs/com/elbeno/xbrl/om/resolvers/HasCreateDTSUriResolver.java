/* Stand-in for the processing library's contract of a factory that installs a URI resolver on each new container. */
package com.elbeno.xbrl.om.resolvers;

import com.elbeno.xbrl.om.DTSContainer;

/**
 * Installs a URI resolver on a container. A factory is put into the container properties under
 * "http://www.reportingstandard.com/properties/dts-resolver"; each new container calls it.
 */
public interface HasCreateDTSUriResolver {

	/** Installs this factory's resolver; it should ask the container's previous resolver first. */
	void createAndRegisterDTSUriResolver(DTSContainer container);
}
