/*
 * Pairs a display text with the QName it stands for, so a list of choices shows the text while the
 * code reads back the QName.
 */
package com.elbeno.xbrl.gui.basic;

import javax.xml.namespace.QName;

/**
 * A choice that stands for a QName: the text shown to the user and the QName it selects.
 */
public class DecoratedQName implements DecorableValue {

	private final String text;
	private final QName qname;

	public DecoratedQName(String text, QName qname) {
		this.text = text;
		this.qname = qname;
	}

	@Override
	public String getText() {
		return text;
	}

	/** The QName selected by this choice; may be null. */
	public QName getQname() {
		return qname;
	}

	@Override
	public String toString() {
		return text;
	}
}
