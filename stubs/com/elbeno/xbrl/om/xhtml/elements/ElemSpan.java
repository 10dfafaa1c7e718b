/* Stand-in for the processing library's XHTML model: the span element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A span of inline content. */
public class ElemSpan extends BaseElem {

	public ElemSpan(HTMLDocumentImpl doc) {
		super(doc, "span");
	}

	/** A span with this text. */
	public ElemSpan(HTMLDocumentImpl doc, String text) {
		this(doc);
		setText(text);
	}
}
