/*
 * Builds the text shown on an edge from the last segment of its arcrole URI, followed by the order
 * attribute of the arc when it has one.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.exLinks.XBRLRelationship;

import org.apache.commons.collections15.Transformer;

/**
 * The text on an edge of the table board: the last part of the arcrole (summation-item,
 * parent-child, ...) and the order when the arc gives one.
 */
public class XBRLRelationshipEdgeLabelTransformer implements Transformer<XBRLRelationship, String> {

	@Override
	public String transform(XBRLRelationship rel) {
		if (rel == null || rel.getArcroleType() == null)
			return ""; //$NON-NLS-1$
		String s = shortName(rel.getArcroleType().getRoleAndArcroleURI());
		// An arc of arcrole ".../summation-item" with order 2 reads "summation-item (2)".
		if (rel.getAttributeValue(XBRLRelationship.orderQName) != null)
			s += " (" + rel.getAttributeValue(XBRLRelationship.orderQName) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}

	/** The part of a role or arcrole URI after its last slash. */
	static String shortName(String uri) {
		if (uri == null)
			return ""; //$NON-NLS-1$
		int i = uri.lastIndexOf('/');
		return i >= 0 && i < uri.length() - 1 ? uri.substring(i + 1) : uri;
	}
}
