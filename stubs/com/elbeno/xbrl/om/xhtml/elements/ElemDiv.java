/* Stand-in for the processing library's XHTML model: the div element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A div: a block of content. */
public class ElemDiv extends BaseElem {

	public ElemDiv(HTMLDocumentImpl doc) {
		super(doc, "div");
	}
}
