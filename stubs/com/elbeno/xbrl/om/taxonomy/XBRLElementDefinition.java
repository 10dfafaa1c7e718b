/* Stand-in for the processing library's XBRL concept: an element in the substitution group of xbrli:item or xbrli:tuple. */
package com.elbeno.xbrl.om.taxonomy;

import com.elbeno.xbrl.om.DTSContainer;

/** A concept: the common part of items and tuples. */
public class XBRLElementDefinition extends XMLElementDefinition {

	public XBRLElementDefinition(DTSContainer container) {
		super(container);
	}
}
