/*
 * Colours a DTS graph vertex by the class of its document object.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;

import java.awt.Color;
import java.awt.Paint;

import org.apache.commons.collections15.Transformer;

/**
 * The fill of a document of the DTS graph by its kind: schemas blue, linkbases green, instances
 * orange, other XML grey.
 */
public class XMLDocumentURIVertexPaint implements Transformer<XMLDocumentURI, Paint> {

	private static final Color TAXONOMY = new Color(96, 173, 250);
	private static final Color LINKBASE = new Color(159, 251, 141);
	private static final Color INSTANCE = new Color(253, 202, 141);
	private static final Color OTHER = new Color(210, 210, 210);

	@Override
	public Paint transform(XMLDocumentURI uri) {
		// The checks run in this order and the first match wins, so a document that is also a
		// linkbase or an instance is painted as a taxonomy.
		if (uri instanceof XBRLTaxonomy)
			return TAXONOMY;
		if (uri instanceof XBRLLinkbase)
			return LINKBASE;
		if (uri instanceof XBRLInstance)
			return INSTANCE;
		return OTHER;
	}
}
