/* Stand-in for the processing library's instance model: the segment of an entity. */
package com.elbeno.xbrl.om.instance;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/** An xbrli:segment. */
public class XBRLSegment extends XBRLDimensionsContainer {

	public static final QName NAME = new QName(XBRLInstance.XBRLI, "segment", XBRLInstance.XBRLI_PREFIX);

	protected XBRLSegment(DTSContainer container) {
		super(container, NAME);
	}

	/** An empty segment. */
	public static XBRLSegment make(DTSContainer container) {
		return new XBRLSegment(container);
	}
}
