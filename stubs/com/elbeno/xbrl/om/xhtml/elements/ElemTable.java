/* Stand-in for the processing library's XHTML model: the table element. */
package com.elbeno.xbrl.om.xhtml.elements;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A table; its rows are added directly or in a tbody. */
public class ElemTable extends BaseElem {

	public ElemTable(HTMLDocumentImpl doc) {
		super(doc, "table");
	}

	public void addElemTr(ElemTr tr) {
		addElem(tr);
	}

	/** The n-th row (from 0) of the table, counting the rows of its tbody elements too; null when there are fewer. */
	public ElemTr getElemTr(int n) {
		int i = 0;
		for (XMLFragment c : getChildren()) {
			if (c instanceof ElemTr) {
				if (i++ == n)
					return (ElemTr) c;
			} else if (c instanceof ElemTbody) {
				for (XMLFragment r : c.getChildren())
					if (r instanceof ElemTr && i++ == n)
						return (ElemTr) r;
			}
		}
		return null;
	}

	public void setAttributeCellpadding(int n) {
		setAttribute("cellpadding", String.valueOf(n));
	}

	public void setAttributeCellspacing(int n) {
		setAttribute("cellspacing", String.valueOf(n));
	}
}
