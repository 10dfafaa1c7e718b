/* Stand-in for the processing library's XHTML model: the input element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A form input; type, name and id are set as attributes. */
public class ElemInput extends BaseElem {

	public ElemInput(HTMLDocumentImpl doc) {
		super(doc, "input");
	}
}
