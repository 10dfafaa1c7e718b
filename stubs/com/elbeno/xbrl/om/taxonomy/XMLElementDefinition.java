/* Stand-in for the processing library's global element declaration of a schema. */
package com.elbeno.xbrl.om.taxonomy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

/**
 * A global xs:element declaration: its QName (target namespace and name), type, substitution
 * group, abstract and nillable. Concepts (items and tuples) are the subclasses.
 */
public class XMLElementDefinition extends XMLFragment {

	/** The names of the attributes of a declaration. */
	public static final QName type = new QName("type");
	public static final QName name = new QName("name");
	public static final QName substitutionGroup = new QName("substitutionGroup");
	public static final QName abstractAttr = new QName("abstract");
	public static final QName nillable = new QName("nillable");

	private String targetNamespace = "";
	private String prefix = "";
	private QName anonymousType;

	public XMLElementDefinition(DTSContainer container) {
		super(container);
	}

	/** Set by the taxonomy that declares the element. */
	public void setTargetNamespace(String targetNamespace, String prefix) {
		this.targetNamespace = targetNamespace == null ? "" : targetNamespace;
		this.prefix = prefix == null ? "" : prefix;
	}

	public QName getQName() {
		return new QName(targetNamespace, getName(), prefix);
	}

	public String getName() {
		return getAttributeValue(name);
	}

	/** The declared type; a type the DTS does not know is given as an unknown type of that name. */
	public XBRLXSDTypeDefinition getType() {
		QName t = getAttributeQNameValue(type);
		if (t == null)
			t = anonymousType;
		if (t == null)
			t = XBRLXSDTypeDefinition.anyType;
		return getContainer().getTypeDefinition(t);
	}

	/** The name under which the type declared inside the element is registered. */
	public void setAnonymousType(QName name) {
		this.anonymousType = name;
	}

	public QName getSubstitutionGroup() {
		return getAttributeQNameValue(substitutionGroup);
	}

	/** This element and the elements whose substitution group head is this element. */
	public List<XMLElementDefinition> getInSubstitutionGroup() {
		List<XMLElementDefinition> l = new ArrayList<XMLElementDefinition>();
		l.add(this);
		QName q = getQName();
		for (XMLElementDefinition e : getContainer().getConcepts())
			if (e != this && q.equals(e.getSubstitutionGroup()))
				l.add(e);
		return l;
	}

	/** Whether an element is this element or in its substitution group (directly or through other heads). */
	public boolean isInSubstitutionGroup(XMLElementDefinition e) {
		if (e == null)
			return false;
		QName me = getQName();
		java.util.Set<QName> seen = new java.util.HashSet<QName>();
		QName q = e.getQName();
		while (q != null && seen.add(new QName(q.getNamespaceURI(), q.getLocalPart()))) {
			if (q.getLocalPart().equals(me.getLocalPart()) && q.getNamespaceURI().equals(me.getNamespaceURI()))
				return true;
			q = getContainer().getSubstitutionHead(q);
		}
		return false;
	}

	public boolean isAbstract() {
		String a = getAttributeValue(abstractAttr);
		return a != null && ("true".equals(a.trim()) || "1".equals(a.trim()));
	}

	public boolean getNillable() {
		String a = getAttributeValue(nillable);
		return a != null && ("true".equals(a.trim()) || "1".equals(a.trim()));
	}

}
