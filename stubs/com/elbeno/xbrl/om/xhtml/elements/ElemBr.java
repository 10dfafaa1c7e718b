/* Stand-in for the processing library's XHTML model: the br element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A line break. */
public class ElemBr extends BaseElem {

	public ElemBr(HTMLDocumentImpl doc) {
		super(doc, "br");
	}
}
