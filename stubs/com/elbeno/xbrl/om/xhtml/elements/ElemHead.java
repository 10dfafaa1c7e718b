/* Stand-in for the processing library's XHTML model: the head element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The head of a document: its title, then style sheets and other elements added. */
public class ElemHead extends BaseElem {

	private final ElemTitle title;

	public ElemHead(HTMLDocumentImpl doc) {
		super(doc, "head");
		title = new ElemTitle(doc);
		addElem(title);
	}

	public ElemTitle getElemTitle() {
		return title;
	}
}
