/*
 * Wraps a fact as an indexed list entry whose text is its element name and value. The index is -1
 * until the list sets it.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.instance.XBRLFact;

/**
 * A fact as an entry of the list of concepts, resources and facts.
 */
public class ListFact implements HasIndex {

	private final XBRLFact fact;
	private int index = -1;

	public ListFact(XBRLFact fact) {
		this.fact = fact;
	}

	public XBRLFact getFact() {
		return fact;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		// A null fact shows as an empty entry.
		return fact == null ? "" : String.valueOf(fact.getNodeName()) + " = " + fact.getStringValue();
	}
}
