/* Stand-in for the processing library's XHTML model: the label element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The label of a form input (attribute for). */
public class ElemLabel extends BaseElem {

	public ElemLabel(HTMLDocumentImpl doc) {
		super(doc, "label");
	}
}
