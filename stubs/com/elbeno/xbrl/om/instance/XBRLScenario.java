/* Stand-in for the processing library's instance model: the scenario of a context. */
package com.elbeno.xbrl.om.instance;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/** An xbrli:scenario. */
public class XBRLScenario extends XBRLDimensionsContainer {

	public static final QName NAME = new QName(XBRLInstance.XBRLI, "scenario", XBRLInstance.XBRLI_PREFIX);

	protected XBRLScenario(DTSContainer container) {
		super(container, NAME);
	}

	/** An empty scenario. */
	public static XBRLScenario make(DTSContainer container) {
		return new XBRLScenario(container);
	}
}
