/* Stand-in for the processing library's base: the extended links of one link element and role, with their base sets by arcrole. */
package com.elbeno.xbrl.om.exLinks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/**
 * The extended links of one element name (link:presentationLink, ...) and one role in the DTS.
 * The relationships of these links are grouped by arcrole into base sets.
 */
public class DTSBase {

	private final DTSContainer container;
	private final QName linkbaseType;
	private final XBRLRoleType role;
	private final List<XBRLExtendedLink> links = new ArrayList<XBRLExtendedLink>();
	private Map<XBRLArcroleType, DTSBaseSet> sets;

	public DTSBase(DTSContainer container, QName linkbaseType, XBRLRoleType role) {
		this.container = container;
		this.linkbaseType = linkbaseType;
		this.role = role;
	}

	public DTSContainer getContainer() {
		return container;
	}

	/** The link element of the base. */
	public QName getLinkbaseType() {
		return linkbaseType;
	}

	public XBRLRoleType getRole() {
		return role;
	}

	public void addExtendedLink(XBRLExtendedLink link) {
		if (!links.contains(link))
			links.add(link);
		sets = null;
	}

	public void removeExtendedLink(XBRLExtendedLink link) {
		links.remove(link);
		sets = null;
	}

	public Iterator<XBRLExtendedLink> getExtendedLinks() {
		return links.iterator();
	}

	/** Forgets the base sets; they are made again from the links when next asked for. */
	public void invalidate() {
		sets = null;
	}

	private synchronized Map<XBRLArcroleType, DTSBaseSet> sets() {
		if (sets == null) {
			Map<XBRLArcroleType, List<XBRLRelationship>> byArcrole = new LinkedHashMap<XBRLArcroleType, List<XBRLRelationship>>();
			for (XBRLExtendedLink l : links)
				for (XBRLRelationship r : l.getRelationshipList()) {
					List<XBRLRelationship> rl = byArcrole.get(r.getArcroleType());
					if (rl == null)
						byArcrole.put(r.getArcroleType(), rl = new ArrayList<XBRLRelationship>());
					rl.add(r);
				}
			Map<XBRLArcroleType, DTSBaseSet> m = new LinkedHashMap<XBRLArcroleType, DTSBaseSet>();
			for (Map.Entry<XBRLArcroleType, List<XBRLRelationship>> e : byArcrole.entrySet())
				m.put(e.getKey(), new DTSBaseSet(this, e.getKey(), e.getValue()));
			sets = m;
		}
		return sets;
	}

	/** The base set of an arcrole; empty when the base has no relationship of it. */
	public DTSBaseSet getBaseSet(XBRLArcroleType arcrole) {
		DTSBaseSet s = sets().get(arcrole);
		return s == null ? new DTSBaseSet(this, arcrole, new ArrayList<XBRLRelationship>()) : s;
	}

	public boolean isBaseSetDefined(XBRLArcroleType arcrole) {
		return sets().containsKey(arcrole);
	}

	public Iterator<XBRLArcroleType> getBaseSetArcroles() {
		return new ArrayList<XBRLArcroleType>(sets().keySet()).iterator();
	}

	/** All base sets of the base. */
	public List<DTSBaseSet> getBaseSets() {
		return new ArrayList<DTSBaseSet>(sets().values());
	}

	@Override
	public String toString() {
		return linkbaseType.getLocalPart() + " " + (role == null ? "" : role.getRoleAndArcroleURI());
	}
}
