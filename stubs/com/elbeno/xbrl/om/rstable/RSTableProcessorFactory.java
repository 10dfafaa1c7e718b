/* Stand-in for the processing library's RS table part: the factory of the "RSTable" processor. */
package com.elbeno.xbrl.om.rstable;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the RS table processor of a container. */
public class RSTableProcessorFactory implements XBRLProcessorFactory {

	@Override
	public void setDTSContainer(DTSContainer dts) {
	}

	@Override
	public XBRLPlugInProcessor create() {
		return new RSTableProcessor();
	}
}
