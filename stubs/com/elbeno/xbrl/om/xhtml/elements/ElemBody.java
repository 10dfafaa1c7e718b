/* Stand-in for the processing library's XHTML model: the body element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The body of a document. */
public class ElemBody extends BaseElem {

	public ElemBody(HTMLDocumentImpl doc) {
		super(doc, "body");
	}
}
