/*
 * Builds the HTML tooltip of a table-board edge. The two ends are named by the application's
 * labels provider when it has a label, otherwise by the vertex text of
 * XMLFragmentVertexLabelTransformer. The arcrole, the extended link role, the arc attributes and
 * the arc document follow, each on its own line.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.TextTools;
import com.rs.xbrl.common.gui.PaneDataProvider;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.collections15.Transformer;

/**
 * The tooltip of an edge of the table board: the two ends (concepts by the labels of the
 * application), the arcrole, the extended link role, the attributes of the arc and the document
 * of the arc.
 */
public class XBRLRelationshipToToolTip implements Transformer<XBRLRelationship, String> {

	private final PaneDataProvider provider;

	public XBRLRelationshipToToolTip(PaneDataProvider provider) {
		this.provider = provider;
	}

	/**
	 * Only concepts are looked up in the labels provider, and a null provider or label falls back
	 * to the plain fragment text.
	 */
	private String name(XMLFragment f) {
		if (f instanceof XMLElementDefinition && provider != null && provider.getLabelsProvider() != null) {
			String l = provider.getLabelsProvider().getLabel((XMLElementDefinition) f);
			if (l != null)
				return l;
		}
		return XMLFragmentVertexLabelTransformer.text(f);
	}

	@Override
	public String transform(XBRLRelationship rel) {
		if (rel == null)
			return null;
		// Swing renders a tooltip starting with "<html>" as HTML, so every value is escaped with
		// textToHTML before it is appended.
		StringBuilder sb = new StringBuilder("<html><b>"); //$NON-NLS-1$
		sb.append(TextTools.textToHTML(name(rel.getFrom()))).append(" &rarr; ") //$NON-NLS-1$
				.append(TextTools.textToHTML(name(rel.getTo()))).append("</b>"); //$NON-NLS-1$
		if (rel.getArcroleType() != null)
			sb.append("<br>arcrole: ").append(TextTools.textToHTML(rel.getArcroleType().getRoleAndArcroleURI())); //$NON-NLS-1$
		if (rel.getParentXBRL() != null && rel.getParentXBRL().getRoleType() != null)
			sb.append("<br>role: ").append(TextTools.textToHTML(rel.getParentXBRL().getRoleType().getRoleAndArcroleURI())); //$NON-NLS-1$
		for (Map.Entry<QName, String> a : rel.getAttributes().entrySet()) {
			String local = a.getKey().getLocalPart();
			// Attributes in the XLink namespace are skipped; the arcrole and role are shown on
			// their own lines above.
			if (XMLFragment.XLINK.equals(a.getKey().getNamespaceURI()))
				continue;
			sb.append("<br>").append(TextTools.textToHTML(local)).append(": ").append(TextTools.textToHTML(a.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The document that contains the arc, in italics on the last line.
		if (rel.getContainerDocumentURI() != null)
			sb.append("<br><i>").append(TextTools.textToHTML(rel.getContainerDocumentURI().toString())).append("</i>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}
}
