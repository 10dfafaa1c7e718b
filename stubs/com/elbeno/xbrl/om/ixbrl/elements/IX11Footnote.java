/* Stand-in for the processing library's inline XBRL model: ix:footnote of inline XBRL 1.1. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:footnote of inline XBRL 1.1: the text and its id attribute. */
public class IX11Footnote extends BaseIXFootnote {

	public IX11Footnote(HTMLDocumentImpl doc, String content, String id) {
		super(doc, BaseIXFact.IX11, content, id, "id");
	}
}
