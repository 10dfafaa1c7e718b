/* Stand-in for the processing library's usedOn entry of a role or arcrole type. */
package com.elbeno.xbrl.om.taxonomy;

import javax.xml.namespace.QName;

/** The element a role or arcrole may be used on. */
public class XBRLUsedOn {

	private final QName qname;

	public XBRLUsedOn(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	@Override
	public String toString() {
		return String.valueOf(qname);
	}
}
