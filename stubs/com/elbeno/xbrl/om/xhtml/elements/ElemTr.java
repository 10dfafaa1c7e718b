/* Stand-in for the processing library's XHTML model: the tr element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A table row: its cells. */
public class ElemTr extends BaseElem {

	public ElemTr(HTMLDocumentImpl doc) {
		super(doc, "tr");
	}

	public void addElemTd(ElemTd td) {
		addElem(td);
	}

	/** Inserts a cell before the index-th cell (appends when the row has fewer). */
	public void addElemTdAt(ElemTd td, int index) {
		insertElem(td, ElemTd.class, index);
	}

	/** The n-th cell (from 0), or null. */
	public ElemTd getElemTd(int n) {
		int i = 0;
		for (XMLFragment c : getChildren())
			if (c instanceof ElemTd && i++ == n)
				return (ElemTd) c;
		return null;
	}

	public int getNumElemTds() {
		int i = 0;
		for (XMLFragment c : getChildren())
			if (c instanceof ElemTd)
				i++;
		return i;
	}
}
