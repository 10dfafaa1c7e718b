/* Stand-in for the processing library's label resource (link:label or a generic label:label). */
package com.elbeno.xbrl.om.exLinks;

import com.elbeno.xbrl.om.DTSContainer;

/** A label resource: text with a role and a language. */
public class XBRLLabelResource extends XBRLResource {

	public XBRLLabelResource(DTSContainer container) {
		super(container);
	}
}
