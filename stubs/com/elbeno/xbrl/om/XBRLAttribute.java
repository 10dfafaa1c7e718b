/* Stand-in for the processing library's attribute of an arc or element. */
package com.elbeno.xbrl.om;

import javax.xml.namespace.QName;

/** An attribute: its name and string value. */
public class XBRLAttribute {

	private final QName name;
	private final String value;

	public XBRLAttribute(QName name, String value) {
		this.name = name;
		this.value = value;
	}

	public QName getQName() {
		return name;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
