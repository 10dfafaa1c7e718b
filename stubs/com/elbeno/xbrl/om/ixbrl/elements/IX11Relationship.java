/* Stand-in for the processing library's inline XBRL model: ix:relationship of inline XBRL 1.1. */
package com.elbeno.xbrl.om.ixbrl.elements;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;

/**
 * ix:relationship of inline XBRL 1.1: a fact-footnote relationship from an inline fact to a
 * footnote (or fact) id. It belongs in ix:resources ({@link IXHeader#addRelationship}).
 */
public class IX11Relationship extends BaseElem {

	public IX11Relationship(HTMLDocumentImpl doc, BaseIXFact from, String toId) {
		super(doc, new QName(BaseIXFact.IX11, "relationship", BaseIXFact.IX_PREFIX));
		setAttribute("fromRefs", from.getIXId());
		setAttribute("toRefs", toId);
	}
}
