/* Stand-in for the processing library's knowledge of what each arcrole may connect. */
package com.elbeno.xbrl.om.exLinks;

import java.util.HashMap;
import java.util.Map;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * The classes of the elements an arcrole connects: fixed by the specifications for the
 * standard arcroles, and for other arcroles the closest common class of the sources and of the
 * targets of the arcrole's relationships in the DTS.
 */
public class XBRLlrrAndRelationshipConstraints {

	/** The source and target classes of an arcrole. */
	public static class RelationshipConstraints {
		private final Class<?> source;
		private final Class<?> target;

		public RelationshipConstraints(Class<?> source, Class<?> target) {
			this.source = source;
			this.target = target;
		}

		public Class<?> getSourceSuperClass() {
			return source;
		}

		public Class<?> getTargetSuperClass() {
			return target;
		}
	}

	private static final Map<String, RelationshipConstraints> STANDARD = new HashMap<String, RelationshipConstraints>();

	static {
		RelationshipConstraints cc = new RelationshipConstraints(XMLElementDefinition.class, XMLElementDefinition.class);
		for (String a : new String[] { "parent-child", "general-special", "essence-alias", "similar-tuples", "requires-element" })
			STANDARD.put("http://www.xbrl.org/2003/arcrole/" + a, cc);
		STANDARD.put("http://www.xbrl.org/2003/arcrole/summation-item", new RelationshipConstraints(XBRLItem.class, XBRLItem.class));
		STANDARD.put("https://xbrl.org/2023/arcrole/summation-item", new RelationshipConstraints(XBRLItem.class, XBRLItem.class));
		for (String a : new String[] { "all", "notAll", "hypercube-dimension", "dimension-domain", "domain-member", "dimension-default" })
			STANDARD.put("http://xbrl.org/int/dim/arcrole/" + a, cc);
		STANDARD.put("http://www.xbrl.org/2003/arcrole/concept-label", new RelationshipConstraints(XMLElementDefinition.class, XBRLLabelResource.class));
		STANDARD.put("http://www.xbrl.org/2003/arcrole/concept-reference", new RelationshipConstraints(XMLElementDefinition.class, XBRLResource.class));
		STANDARD.put("http://www.xbrl.org/2003/arcrole/fact-footnote", new RelationshipConstraints(XMLFragment.class, XBRLResource.class));
		STANDARD.put("http://xbrl.org/arcrole/2008/element-label", new RelationshipConstraints(XMLFragment.class, XBRLLabelResource.class));
		STANDARD.put("http://xbrl.org/arcrole/2008/element-reference", new RelationshipConstraints(XMLFragment.class, XBRLResource.class));
	}

	private final DTSContainer container;

	public XBRLlrrAndRelationshipConstraints(DTSContainer container) {
		this.container = container;
	}

	/** The constraints of an arcrole given by URI. */
	public RelationshipConstraints getRelationshipConstraints(String arcrole) {
		return arcrole == null ? null : getRelationshipConstraints(container.getStaticArcroleTypeByURI(arcrole));
	}

	/** The constraints of an arcrole, or null when the DTS has no relationship of an unknown arcrole. */
	public RelationshipConstraints getRelationshipConstraints(XBRLArcroleType arcrole) {
		if (arcrole == null)
			return null;
		RelationshipConstraints c = STANDARD.get(arcrole.getRoleAndArcroleURI());
		if (c != null)
			return c;
		Class<?> s = null;
		Class<?> t = null;
		for (XBRLRelationship r : container.getRelationships(arcrole)) {
			s = common(s, r.getFrom().getClass());
			t = common(t, r.getTo().getClass());
		}
		return s == null ? null : new RelationshipConstraints(s, t);
	}

	private static Class<?> common(Class<?> a, Class<?> b) {
		if (a == null)
			return b;
		Class<?> c = a;
		while (!c.isAssignableFrom(b))
			c = c.getSuperclass();
		return c;
	}
}
