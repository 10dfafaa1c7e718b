/* Stand-in for the processing library's table linkbase part: the factory of the "XBRLTable" processor. */
package com.elbeno.xbrl.om.table;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the table processor of a container. */
public class XBRLTableProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		return new XBRLTableProcessor(dts);
	}
}
