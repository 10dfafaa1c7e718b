/* Stand-in for the processing library's XHTML model: the sup element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** Superscript text. */
public class ElemSup extends BaseElem {

	public ElemSup(HTMLDocumentImpl doc) {
		super(doc, "sup");
	}
}
