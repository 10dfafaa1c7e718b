/* Stand-in for the processing library's XHTML model: the td element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A table cell. */
public class ElemTd extends BaseElem {

	public ElemTd(HTMLDocumentImpl doc) {
		super(doc, "td");
	}

	public void setAttributeColspan(int n) {
		setAttribute("colspan", String.valueOf(n));
	}

	public void setAttributeRowspan(int n) {
		setAttribute("rowspan", String.valueOf(n));
	}
}
