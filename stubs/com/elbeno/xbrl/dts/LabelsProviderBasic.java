/* Stand-in for the processing library's label access: labels read straight from the label links. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * Labels of an element from its concept-label and element-label relationships, standard role
 * first and the preferred languages ({@link LangsProviderInstance}) first.
 */
public class LabelsProviderBasic {

	public static final String CONCEPT_LABEL = "http://www.xbrl.org/2003/arcrole/concept-label";
	public static final String ELEMENT_LABEL = "http://xbrl.org/arcrole/2008/element-label";
	public static final String STANDARD_LABEL = "http://www.xbrl.org/2003/role/label";

	private LabelsProviderBasic() {
	}

	/**
	 * The texts of the labels of a concept or resource, best first. A resource without label
	 * gets its id or name, so the result is never empty for it; a concept may get none.
	 */
	public static Collection<String> getLabels(XMLFragment element) {
		List<XBRLResource> labels = new ArrayList<XBRLResource>();
		DTSContainer dts = element.getContainer();
		if (dts != null)
			for (String arcrole : new String[] { CONCEPT_LABEL, ELEMENT_LABEL })
				for (XBRLRelationship r : dts.findRelationships(element, true, dts.getStaticArcroleTypeByURI(arcrole), null))
					if (r.getTo() instanceof XBRLResource)
						labels.add((XBRLResource) r.getTo());
		final List<String> langs = new ArrayList<String>();
		for (Iterator<String> it = LangsProviderInstance.getLangsProviderInstance().getLangs(); it.hasNext();)
			langs.add(it.next());
		labels.sort(new Comparator<XBRLResource>() {
			@Override
			public int compare(XBRLResource a, XBRLResource b) {
				int c = Integer.compare(roleRank(a), roleRank(b));
				return c != 0 ? c : Integer.compare(langRank(a, langs), langRank(b, langs));
			}
		});
		List<String> texts = new ArrayList<String>();
		for (XBRLResource r : labels)
			if (!texts.contains(r.getStringValue()))
				texts.add(r.getStringValue());
		if (texts.isEmpty() && !(element instanceof XMLElementDefinition))
			texts.add(element.getId() != null ? element.getId() : String.valueOf(element.getNodeName().getLocalPart()));
		return texts;
	}

	private static int roleRank(XBRLResource r) {
		return r.getRoleType() != null && STANDARD_LABEL.equals(r.getRoleType().getRoleAndArcroleURI()) ? 0 : 1;
	}

	private static int langRank(XBRLResource r, List<String> langs) {
		String l = r.getLang();
		if (l == null)
			return langs.size() + 1;
		for (int i = 0; i < langs.size(); i++)
			if (l.equalsIgnoreCase(langs.get(i)) || l.toLowerCase().startsWith(langs.get(i).toLowerCase() + "-"))
				return i;
		return langs.size();
	}

	/** The label of a concept: from the installed provider, else the best label, else its prefixed name. */
	public static String getLabel(XMLElementDefinition concept) {
		LabelsProvider p = LabelsProviderInstance.getLabelsProvider();
		String label = null;
		if (p != null)
			label = p.getLabel(concept);
		if (label == null || label.isEmpty()) {
			Collection<String> l = getLabels(concept);
			if (!l.isEmpty())
				label = l.iterator().next();
		}
		return label == null || label.isEmpty() ? toText(concept.getQName()) : label;
	}

	/** The label of the concept of a name in a DTS, else the prefixed name. */
	public static String getLabel(DTSContainer dts, QName name) {
		XMLElementDefinition c = dts == null || name == null ? null : dts.getConcept(name);
		return c != null ? getLabel(c) : toText(name);
	}

	static String toText(QName q) {
		if (q == null)
			return "";
		return q.getPrefix().isEmpty() ? q.getLocalPart() : q.getPrefix() + ":" + q.getLocalPart();
	}
}
