/* Stand-in for the processing library's inline XBRL model: ix:tuple. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:tuple: its members refer to it by its tupleID (tupleRef) and give their order. */
public abstract class BaseIXTuple extends BaseIXFact {

	protected BaseIXTuple(HTMLDocumentImpl doc, String ixNamespace, XBRLFactTuple fact, int idCounter) {
		super(doc, ixNamespace, "tuple", fact, idCounter);
		if (fact.isNil())
			setNil(true);
	}

	public void setIXTupleID(String tupleID) {
		setAttribute("tupleID", tupleID);
	}
}
