/* Stand-in for the processing library's XHTML model: the tbody element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The body of a table: its rows. */
public class ElemTbody extends BaseElem {

	public ElemTbody(HTMLDocumentImpl doc) {
		super(doc, "tbody");
	}
}
