/* Stand-in for the processing library's factory of the extensible enumerations processor. */
package com.elbeno.xbrl.om.xenum;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the "ExtensibleEnumerations" processor of a container. */
public class ExtensibleEnumerationsProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		return ExtensibleEnumerationsProcessor.create(dts);
	}
}
