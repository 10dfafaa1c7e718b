/* Stand-in for the processing library's tuple concept. */
package com.elbeno.xbrl.om.taxonomy;

import com.elbeno.xbrl.om.DTSContainer;

/** A concept in the substitution group of xbrli:tuple. */
public class XBRLTuple extends XBRLElementDefinition {

	public XBRLTuple(DTSContainer container) {
		super(container);
	}
}
