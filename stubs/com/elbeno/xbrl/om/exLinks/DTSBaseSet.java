/* Stand-in for the processing library's base set: the effective relationships of one arcrole in one base. */
package com.elbeno.xbrl.om.exLinks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

/**
 * The relationships of one arcrole in one base, after prohibition and override: equivalent
 * relationships (same source, target, arc element and attributes but use and priority) are
 * replaced by the one of highest priority, and dropped when that one is prohibited. Ordered by
 * the order attribute.
 */
public class DTSBaseSet implements Iterable<XBRLRelationship> {

	private final DTSBase base;
	private final XBRLArcroleType arcrole;
	private final List<XBRLRelationship> effective;
	private final Map<XMLFragment, List<XBRLRelationship>> from = new IdentityHashMap<XMLFragment, List<XBRLRelationship>>();
	private final Map<XMLFragment, List<XBRLRelationship>> to = new IdentityHashMap<XMLFragment, List<XBRLRelationship>>();

	public DTSBaseSet(DTSBase base, XBRLArcroleType arcrole, List<XBRLRelationship> all) {
		this.base = base;
		this.arcrole = arcrole;
		Map<EqKey, List<XBRLRelationship>> groups = new LinkedHashMap<EqKey, List<XBRLRelationship>>();
		for (XBRLRelationship r : all) {
			if (r.getFrom() == null || r.getTo() == null)
				continue;
			EqKey key = new EqKey(r.getFrom(), r.getTo(), equivalenceKey(r));
			List<XBRLRelationship> g = groups.get(key);
			if (g == null)
				groups.put(key, g = new ArrayList<XBRLRelationship>());
			g.add(r);
		}
		List<XBRLRelationship> eff = new ArrayList<XBRLRelationship>();
		for (List<XBRLRelationship> g : groups.values()) {
			int max = Integer.MIN_VALUE;
			for (XBRLRelationship r : g)
				max = Math.max(max, r.getPriority());
			XBRLRelationship winner = null;
			boolean prohibited = false;
			for (XBRLRelationship r : g)
				if (r.getPriority() == max) {
					if (r.isProhibited())
						prohibited = true;
					else if (winner == null)
						winner = r;
				}
			if (winner != null && !prohibited)
				eff.add(winner);
		}
		Collections.sort(eff, XBRLRelationship.OrderComparator2);
		effective = Collections.unmodifiableList(eff);
		for (XBRLRelationship r : effective) {
			add(from, r.getFrom(), r);
			add(to, r.getTo(), r);
		}
	}

	private static void add(Map<XMLFragment, List<XBRLRelationship>> m, XMLFragment k, XBRLRelationship r) {
		List<XBRLRelationship> l = m.get(k);
		if (l == null)
			m.put(k, l = new ArrayList<XBRLRelationship>());
		l.add(r);
	}

	/** Source and target (by identity) with the arc name and the attributes that count for equivalence. */
	private static final class EqKey {
		final XMLFragment from;
		final XMLFragment to;
		final String rest;

		EqKey(XMLFragment from, XMLFragment to, String rest) {
			this.from = from;
			this.to = to;
			this.rest = rest;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof EqKey && ((EqKey) o).from == from && ((EqKey) o).to == to && ((EqKey) o).rest.equals(rest);
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(from) * 31 + System.identityHashCode(to) * 17 + rest.hashCode();
		}
	}

	private static String equivalenceKey(XBRLRelationship r) {
		StringBuilder sb = new StringBuilder();
		sb.append(r.getNodeName());
		Map<String, String> atts = new TreeMap<String, String>();
		for (Map.Entry<QName, String> e : r.getAttributes().entrySet()) {
			QName q = e.getKey();
			if (XMLFragment.XLINK.equals(q.getNamespaceURI()) && !"arcrole".equals(q.getLocalPart()))
				continue;
			if (q.getNamespaceURI().isEmpty() && ("use".equals(q.getLocalPart()) || "priority".equals(q.getLocalPart())))
				continue;
			String v = e.getValue().trim();
			if (q.getNamespaceURI().isEmpty() && ("order".equals(q.getLocalPart()) || "weight".equals(q.getLocalPart()))) {
				try {
					v = Double.toString(Double.parseDouble(v));
				} catch (NumberFormatException x) {
					// kept as written
				}
			}
			atts.put("{" + q.getNamespaceURI() + "}" + q.getLocalPart(), v);
		}
		if (!atts.containsKey("{}order"))
			atts.put("{}order", "1.0");
		return sb.append(atts).toString();
	}

	public DTSBase getBase() {
		return base;
	}

	public XBRLArcroleType getArcroleType() {
		return arcrole;
	}

	@Override
	public Iterator<XBRLRelationship> iterator() {
		return effective.iterator();
	}

	public int size() {
		return effective.size();
	}

	public boolean isEmpty() {
		return effective.isEmpty();
	}

	/** The effective relationships from an element, by order. */
	public List<XBRLRelationship> getFromRelationships(XMLFragment source) {
		List<XBRLRelationship> l = from.get(source);
		return l == null ? Collections.<XBRLRelationship>emptyList() : l;
	}

	/** The effective relationships to an element, by order. */
	public List<XBRLRelationship> getToRelationships(XMLFragment target) {
		List<XBRLRelationship> l = to.get(target);
		return l == null ? Collections.<XBRLRelationship>emptyList() : l;
	}

	/** The sources that are no relationship's target, in the order they first appear. */
	public List<XMLFragment> getRoots() {
		List<XMLFragment> roots = new ArrayList<XMLFragment>();
		Map<XMLFragment, Boolean> seen = new IdentityHashMap<XMLFragment, Boolean>();
		for (XBRLRelationship r : effective)
			if (!to.containsKey(r.getFrom()) && seen.put(r.getFrom(), Boolean.TRUE) == null)
				roots.add(r.getFrom());
		return roots;
	}
}
