/* Stand-in for the processing library's XHTML model: the p element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A paragraph. */
public class ElemP extends BaseElem {

	public ElemP(HTMLDocumentImpl doc) {
		super(doc, "p");
	}

	/** A paragraph with this text. */
	public ElemP(HTMLDocumentImpl doc, String text) {
		this(doc);
		setText(text);
	}
}
