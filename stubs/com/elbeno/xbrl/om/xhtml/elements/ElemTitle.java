/* Stand-in for the processing library's XHTML model: the title element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The title of a document. */
public class ElemTitle extends BaseElem {

	public ElemTitle(HTMLDocumentImpl doc) {
		super(doc, "title");
	}
}
