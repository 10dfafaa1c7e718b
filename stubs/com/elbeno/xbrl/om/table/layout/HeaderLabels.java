/* Stand-in for the processing library's table linkbase part: the texts of headers. */
package com.elbeno.xbrl.om.table.layout;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.definition.XBRLRuleNode;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;

/**
 * Header texts: the generic label of a rule node, else the texts of the values the node fixes
 * (concept and member labels, periods, entity identifiers). Labels are taken in the default
 * locale's language, else English, else any.
 */
final class HeaderLabels {

	private static final String ELEMENT_LABEL = "http://xbrl.org/arcrole/2008/element-label";
	private static final String GENERIC_LABEL_ROLE = "http://www.xbrl.org/2008/role/label";
	private static final String CONCEPT_LABEL = "http://www.xbrl.org/2003/arcrole/concept-label";
	private static final String LABEL_ROLE = "http://www.xbrl.org/2003/role/label";
	private static final String DIMENSION_DEFAULT = "http://xbrl.org/int/dim/arcrole/dimension-default";

	private HeaderLabels() {
	}

	static String label(XBRLStructuralNode n, DTSContainer dts) {
		if (n.isRollUp())
			return n.getParent() == null ? "" : label(n.getParent(), dts);
		if (n.isAddingValues())
			return "";
		if (n.getDefinitionNode() instanceof XBRLRuleNode) {
			String l = label(n.getDefinitionNode(), ELEMENT_LABEL, GENERIC_LABEL_ROLE);
			if (l != null)
				return l;
		}
		StringBuilder sb = new StringBuilder();
		for (Object v : n.getConstraints().values()) {
			String t = valueLabel(v, dts);
			if (!t.isEmpty())
				sb.append(sb.length() > 0 ? " " : "").append(t);
		}
		return sb.toString();
	}

	static String valueLabel(Object v, DTSContainer dts) {
		if (v instanceof QName)
			return conceptLabel((QName) v, dts);
		if (v instanceof XBRLPeriod)
			return ((XBRLPeriod) v).getFriendlyName(2);
		if (v instanceof XBRLEntity)
			return String.valueOf(((XBRLEntity) v).getIdentifier()).trim();
		if (v instanceof DimensionAndMemberQNamesPair) {
			QName m = ((DimensionAndMemberQNamesPair) v).getMember();
			if (m == null)
				m = defaultMember(((DimensionAndMemberQNamesPair) v).getDimension(), dts);
			return m == null ? "" : conceptLabel(m, dts);
		}
		if (v instanceof DimensionAndFragmentMemberPair) {
			XMLFragment m = ((DimensionAndFragmentMemberPair) v).getMember();
			return m == null ? "" : m.getStringValue().trim();
		}
		return v == null ? "" : v.toString();
	}

	static String conceptLabel(QName q, DTSContainer dts) {
		XMLFragment c = dts.getConcept(q);
		String l = c == null ? null : label(c, CONCEPT_LABEL, LABEL_ROLE);
		return l != null ? l : q.getLocalPart();
	}

	/** The default member of a dimension (the target of its dimension-default relationship), or null. */
	static QName defaultMember(QName dim, DTSContainer dts) {
		XMLElementDefinition c = dts.getConcept(dim);
		if (c != null)
			for (Iterator<XBRLRelationship> it = c.getFromRelationships(dts.getStaticArcroleTypeByURI(DIMENSION_DEFAULT)); it.hasNext();) {
				XMLFragment to = it.next().getTo();
				if (to instanceof XMLElementDefinition)
					return ((XMLElementDefinition) to).getQName();
			}
		return null;
	}

	/** The text of the label resource of a role linked to an element, in the preferred language, or null. */
	private static String label(XMLFragment f, String arcrole, String role) {
		String lang = Locale.getDefault().getLanguage();
		String best = null;
		int bestRank = 3;
		for (Iterator<XBRLRelationship> it = f.getFromRelationships(f.getContainer().getStaticArcroleTypeByURI(arcrole)); it.hasNext();) {
			XMLFragment to = it.next().getTo();
			if (!(to instanceof XBRLResource))
				continue;
			String r = to.getAttributeValue(XBRLExtendedLink.xlinkRole);
			if (!role.equals(r == null ? role : r.trim()))
				continue;
			String l = ((XBRLResource) to).getLang();
			int rank = l == null ? 2 : l.startsWith(lang) ? 0 : l.startsWith("en") ? 1 : 2;
			if (rank < bestRank) {
				best = to.getStringValue().trim();
				bestRank = rank;
			}
		}
		return best;
	}
}
