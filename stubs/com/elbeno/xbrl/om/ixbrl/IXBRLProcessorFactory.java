/* Stand-in for the processing library's inline XBRL processor factory (registered as "iXBRL"). */
package com.elbeno.xbrl.om.ixbrl;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the inline XBRL processor of a container. */
public class IXBRLProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		return new IXBRLProcessorBase(dts);
	}
}
