/* Stand-in for the processing library's XHTML model: the b element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** Bold text. */
public class ElemB extends BaseElem {

	public ElemB(HTMLDocumentImpl doc) {
		super(doc, "b");
	}
}
