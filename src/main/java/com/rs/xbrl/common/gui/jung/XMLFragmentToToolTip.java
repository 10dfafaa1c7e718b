/*
 * Builds the HTML tooltip of a table-board vertex. It starts with the same text as the vertex
 * label, uncut and in bold, then the element name, then details for concepts (type, abstract) or
 * resources (role, language), and ends with the document URI. All values are escaped.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.TextTools;

import java.net.URI;

import org.apache.commons.collections15.Transformer;

/**
 * The tooltip of a vertex of the table board: the full text, the element name, the type of a
 * concept or the role and language of a resource, and the document it comes from.
 */
public class XMLFragmentToToolTip implements Transformer<XMLFragment, String> {

	@Override
	public String transform(XMLFragment fragment) {
		if (fragment == null)
			return null;
		StringBuilder sb = new StringBuilder("<html><b>"); //$NON-NLS-1$
		// Uses text directly rather than transform, so the tooltip shows the whole text that the
		// vertex label may cut with "...".
		sb.append(TextTools.textToHTML(XMLFragmentVertexLabelTransformer.text(fragment))).append("</b>"); //$NON-NLS-1$
		if (fragment.getNodeName() != null)
			sb.append("<br>").append(TextTools.textToHTML(fragment.getNodeName().toString())); //$NON-NLS-1$
		// Concepts show the local name of their type and whether they are abstract; resources, in
		// the branch below, show role and language.
		if (fragment instanceof XMLElementDefinition) {
			XMLElementDefinition el = (XMLElementDefinition) fragment;
			XBRLXSDTypeDefinition t = el.getType();
			if (t != null && t.getName() != null)
				sb.append("<br>type: ").append(TextTools.textToHTML(t.getName().getLocalPart())); //$NON-NLS-1$
			if (el.isAbstract())
				sb.append("<br>abstract"); //$NON-NLS-1$
		} else if (fragment instanceof XBRLResource) {
			XBRLResource r = (XBRLResource) fragment;
			if (r.getRoleType() != null)
				sb.append("<br>role: ").append(TextTools.textToHTML(r.getRoleType().getRoleAndArcroleURI())); //$NON-NLS-1$
			if (r.getLang() != null)
				sb.append("<br>lang: ").append(TextTools.textToHTML(r.getLang())); //$NON-NLS-1$
		}
		// The document the fragment comes from, in italics on the last line; skipped when it has
		// none.
		URI doc = fragment.getDocumentURI();
		if (doc != null)
			sb.append("<br><i>").append(TextTools.textToHTML(doc.toString())).append("</i>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}
}
