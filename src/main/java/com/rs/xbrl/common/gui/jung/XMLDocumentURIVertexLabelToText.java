/*
 * Builds the HTML tooltip of a DTS graph vertex: the document's file on the first line and its
 * type in italics on the second, both escaped.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.util.TextTools;
import com.rs.xbrl.common.gui.DTSPane;

import org.apache.commons.collections15.Transformer;

/**
 * The tooltip of a document of the DTS graph: its location and kind.
 */
public class XMLDocumentURIVertexLabelToText implements Transformer<XMLDocumentURI, String> {

	@Override
	public String transform(XMLDocumentURI uri) {
		return "<html>" + TextTools.textToHTML(DTSPane.getSurroundingFile(uri)) + "<br><i>" //$NON-NLS-1$ //$NON-NLS-2$
				+ TextTools.textToHTML(DTSPane.getDocumentType(uri)) + "</i></html>"; //$NON-NLS-1$
	}
}
