/* Stand-in for the processing library's factory of the EBA add-in processor. */
package com.elbeno.xbrl.adins.eba;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the "EBA" processor of a container. */
public class EBAProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		return new EBAProcessor(dts);
	}
}
