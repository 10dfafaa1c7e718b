/* Stand-in for the processing library's formula part: the factory the container registers as "XBRLFormula". */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;

/** Makes the formula processor of a container. */
public class XBRLFormulaProcessorFactory implements XBRLProcessorFactory {

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		return new XBRLFormulaProcessor(dts);
	}
}
