/* Stand-in for the processing library's XHTML model: the form element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A form; its action and method are set as attributes. */
public class ElemForm extends BaseElem {

	public ElemForm(HTMLDocumentImpl doc) {
		super(doc, "form");
	}
}
