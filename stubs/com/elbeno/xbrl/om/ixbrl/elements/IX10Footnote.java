/* Stand-in for the processing library's inline XBRL model: ix:footnote of inline XBRL 1.0. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:footnote of inline XBRL 1.0: the text and its footnoteID attribute. */
public class IX10Footnote extends BaseIXFootnote {

	public IX10Footnote(HTMLDocumentImpl doc, String content, String id) {
		super(doc, BaseIXFact.IX10, content, id, "footnoteID");
	}
}
