/*
 * Labels each document vertex with its allocated number plus one, allocating a number on first
 * sight, so the first document shows as 1.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLDocumentURI;

import org.apache.commons.collections15.Transformer;

public class XMLDocumentURIVertexLabelToNumber implements Transformer<XMLDocumentURI, String> {
	private XMLDocumentURINumberAllocator allocator;
	public XMLDocumentURIVertexLabelToNumber(XMLDocumentURINumberAllocator allocator) {
		this.allocator = allocator;
	}
	public String transform(XMLDocumentURI u) {		
		return String.valueOf(allocator.getNumberOrAllocate(u) + 1);
	}
}
