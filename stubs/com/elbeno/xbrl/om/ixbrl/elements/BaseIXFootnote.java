/* Stand-in for the processing library's inline XBRL model: ix:footnote. */
package com.elbeno.xbrl.om.ixbrl.elements;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;

/** ix:footnote: a footnote text with an id that facts refer to. */
public abstract class BaseIXFootnote extends BaseElem {

	protected BaseIXFootnote(HTMLDocumentImpl doc, String ixNamespace, String content, String id, String idAttribute) {
		super(doc, new QName(ixNamespace, "footnote", BaseIXFact.IX_PREFIX));
		setAttribute(idAttribute, id);
		setText(content);
	}
}
