/* Stand-in for the processing library's XHTML model: the html element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** The root element of a document: a head and a body. Namespaces declared on it are in scope everywhere. */
public class ElemHtml extends BaseElem {

	private final ElemHead head;
	private final ElemBody body;

	public ElemHtml(HTMLDocumentImpl doc) {
		super(doc, "html");
		head = new ElemHead(doc);
		body = new ElemBody(doc);
		addElem(head);
		addElem(body);
	}

	public ElemHead getElemHead() {
		return head;
	}

	public ElemBody getElemBody() {
		return body;
	}
}
