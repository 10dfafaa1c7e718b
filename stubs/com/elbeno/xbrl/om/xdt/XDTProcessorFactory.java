/* Stand-in for the processing library's dimensions processor: its plug-in factory. */
package com.elbeno.xbrl.om.xdt;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;
import com.elbeno.xbrl.om.errors.XBRLValidationException;

/** Makes the "XBRLDimensions" processor of a container. */
public class XDTProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() throws XBRLValidationException {
		return new XDTProcessor(dts);
	}
}
