/* Stand-in for the processing library's XHTML model: the style element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A style sheet in the head. */
public class ElemStyle extends BaseElem {

	public ElemStyle(HTMLDocumentImpl doc) {
		super(doc, "style");
	}

	/** A style sheet with this CSS text. */
	public ElemStyle(HTMLDocumentImpl doc, String css) {
		this(doc);
		setAttribute("type", "text/css");
		setText(css);
	}
}
