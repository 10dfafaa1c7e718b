/* Stand-in for the processing library's dimensions processor: a dimension declared in the DTS. */
package com.elbeno.xbrl.om.xdt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A concept in the substitution group of xbrldt:dimensionItem: explicit, or typed when it has
 * an xbrldt:typedDomainRef.
 */
public class XDTDimension {

	public static final int EXPLICIT = 1;
	public static final int TYPED = 2;

	private final XDTProcessor processor;
	private final XMLElementDefinition item;
	private QName defaultMember;
	private List<XDTProcessor.DomainNode> domain;

	XDTDimension(XDTProcessor processor, XMLElementDefinition item) {
		this.processor = processor;
		this.item = item;
	}

	/** The dimension concept. */
	public XMLElementDefinition getItem() {
		return item;
	}

	public QName getQName() {
		return item.getQName();
	}

	/** 1 for an explicit dimension, 2 for a typed one. */
	public int getDimensionType() {
		return item.getAttributeValue(XDTProcessor.typedDomainRefQName) != null ? TYPED : EXPLICIT;
	}

	/** The element declaration a typed dimension's values are made of, or null. */
	public XMLElementDefinition getTypedElement() {
		String href = item.getAttributeValue(XDTProcessor.typedDomainRefQName);
		if (href == null)
			return null;
		XMLFragment f = item.getContainer().resolveHref(href.trim(), item.getDocumentURI(), item);
		return f instanceof XMLElementDefinition ? (XMLElementDefinition) f : null;
	}

	/** The default member (dimension-default relationship), or null. */
	public QName getDefault() {
		return defaultMember;
	}

	void setDefault(QName member) {
		this.defaultMember = member;
	}

	/** The usable members of the dimension in all its domains, in network order. */
	public Iterator<QName> getDomain() {
		Set<QName> s = new LinkedHashSet<QName>();
		for (XDTProcessor.DomainNode n : getDomainNodes())
			if (n.usable)
				s.add(n.member);
		return s.iterator();
	}

	/** The members of all the domains of the dimension with their parents. */
	List<XDTProcessor.DomainNode> getDomainNodes() {
		if (domain == null) {
			domain = new ArrayList<XDTProcessor.DomainNode>();
			for (XBRLRelationship r : item.getContainer().findRelationships(item, true, processor.getArcroleType(XDTProcessor.DIMENSION_DOMAIN), null))
				processor.walkDomain(r, null, domain, new LinkedHashSet<QName>());
		}
		return domain;
	}

	@Override
	public String toString() {
		return String.valueOf(getQName());
	}
}
