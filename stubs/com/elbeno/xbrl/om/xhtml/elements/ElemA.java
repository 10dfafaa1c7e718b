/* Stand-in for the processing library's XHTML model: the a element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A hyperlink. */
public class ElemA extends BaseElem {

	public ElemA(HTMLDocumentImpl doc) {
		super(doc, "a");
	}

	public void setAttributeHref(String href) {
		setAttribute("href", href);
	}
}
