/* Stand-in for the processing library's schema type definition: named types of the taxonomies and the built-in XBRL and XML Schema types. */
package com.elbeno.xbrl.om.taxonomy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

import com.saxonica.ee.validate.ContentValidator;

import net.sf.saxon.om.StandardNames;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaType;

/**
 * A named type: its base type (by restriction or extension, of a complex type with simple
 * content or of a simple type), the enumeration values of its facets and whether it is a list.
 * Built-in types (xs:*, the xbrli item types) come from the container's knowledge of the
 * standard schemas.
 */
public class XBRLXSDTypeDefinition {

	private static final String XBRLI = "http://www.xbrl.org/2003/instance";
	private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
	private static final String DTR_NN = "http://www.xbrl.org/dtr/type/non-numeric";
	private static final String DTR_2020 = "http://www.xbrl.org/dtr/type/2020-01-21";

	public static final QName anyType = new QName(XS, "anyType", "xs");
	public static final QName stringItemType = new QName(XBRLI, "stringItemType", "xbrli");
	public static final QName booleanItemType = new QName(XBRLI, "booleanItemType", "xbrli");
	public static final QName dateItemType = new QName(XBRLI, "dateItemType", "xbrli");
	public static final QName dateTimeItemType = new QName(XBRLI, "dateTimeItemType", "xbrli");
	public static final QName timeItemType = new QName(XBRLI, "timeItemType", "xbrli");
	public static final QName QNameItemType = new QName(XBRLI, "QNameItemType", "xbrli");
	public static final QName base64BinaryItemType = new QName(XBRLI, "base64BinaryItemType", "xbrli");
	public static final QName monetaryItemType = new QName(XBRLI, "monetaryItemType", "xbrli");
	public static final QName pureItemType = new QName(XBRLI, "pureItemType", "xbrli");
	public static final QName sharesItemType = new QName(XBRLI, "sharesItemType", "xbrli");
	public static final QName decimalItemType = new QName(XBRLI, "decimalItemType", "xbrli");
	public static final QName floatItemType = new QName(XBRLI, "floatItemType", "xbrli");
	public static final QName doubleItemType = new QName(XBRLI, "doubleItemType", "xbrli");
	public static final QName fractionItemType = new QName(XBRLI, "fractionItemType", "xbrli");
	/** Text block and escaped types of the data type registry. */
	public static final QName nonmumTextBlockItemType = new QName(DTR_NN, "textBlockItemType", "nonnum");
	public static final QName ITAescapedItemType = new QName(DTR_NN, "escapedItemType", "nonnum");
	public static final QName ITATextBlockItemType2020 = new QName(DTR_2020, "textBlockItemType", "dtr-types");

	/** The enumeration item types of the extensible enumerations specifications 1.0 and 2.0. */
	public static final QName enumerationItemType = new QName("http://xbrl.org/2014/extensible-enumerations", "enumerationItemType", "enum");
	public static final QName enumerationItemType2 = new QName("http://xbrl.org/2020/extensible-enumerations-2.0", "enumerationItemType", "enum2");
	public static final QName enumerationSetItemType2 = new QName("http://xbrl.org/2020/extensible-enumerations-2.0", "enumerationSetItemType", "enum2");

	private static final QName[] NUMERIC_ROOTS = { new QName(XS, "decimal"), new QName(XS, "float"), new QName(XS, "double"), fractionItemType };

	private final DTSContainer container;
	private final QName name;
	private final QName base;
	private final List<String> enumerations = new ArrayList<String>();
	private boolean list;
	private XMLFragment definition;

	public XBRLXSDTypeDefinition(DTSContainer container, QName name, QName base) {
		this.container = container;
		this.name = name;
		this.base = base;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public QName getName() {
		return name;
	}

	/** The name of the base type, or null for xs:anyType. */
	public QName getBaseName() {
		return base;
	}

	public XBRLXSDTypeDefinition getBaseType() {
		return base == null ? null : container.getTypeDefinition(base);
	}

	/** The xs:complexType or xs:simpleType element of a type read from a taxonomy, or null. */
	public XMLFragment getDefinition() {
		return definition;
	}

	public void setDefinition(XMLFragment definition) {
		this.definition = definition;
	}

	public void addEnumeration(String value) {
		enumerations.add(value);
	}

	public void setList(boolean list) {
		this.list = list;
	}

	/** Whether this type is, or is derived from, the named type. */
	public boolean isDerivedFrom(QName other) {
		Set<QName> seen = new HashSet<QName>();
		for (XBRLXSDTypeDefinition t = this; t != null && seen.add(t.name); t = t.getBaseType())
			if (sameName(t.name, other))
				return true;
		return false;
	}

	private static boolean sameName(QName a, QName b) {
		return a != null && b != null && a.getLocalPart().equals(b.getLocalPart()) && a.getNamespaceURI().equals(b.getNamespaceURI());
	}

	public boolean isNumeric() {
		for (QName r : NUMERIC_ROOTS)
			if (isDerivedFrom(r))
				return true;
		return false;
	}

	/** Whether the type is an extensible enumeration item type. */
	public boolean isEnumerable() {
		return isDerivedFrom(enumerationItemType) || isDerivedFrom(enumerationItemType2) || isDerivedFrom(enumerationSetItemType2);
	}

	/** Whether the values are restricted to a list of enumeration facets (or the type is an xs:list). */
	public boolean isList() {
		return list || !allEnumerations().isEmpty();
	}

	private List<String> allEnumerations() {
		Set<QName> seen = new HashSet<QName>();
		for (XBRLXSDTypeDefinition t = this; t != null && seen.add(t.name); t = t.getBaseType())
			if (!t.enumerations.isEmpty())
				return t.enumerations;
		return enumerations;
	}

	/** The enumeration values, those starting with the filter when one is given. */
	public Iterator<String> filterList(String filter) {
		List<String> l = new ArrayList<String>();
		for (String v : allEnumerations())
			if (filter == null || v.startsWith(filter))
				l.add(v);
		return l.iterator();
	}

	/**
	 * The Saxon type of the values: the built-in XML Schema type the type derives from
	 * (xs:decimal for monetaryItemType, ...), restricted by the facets the taxonomy puts on the
	 * way (a user simple type named after the last restriction with facets).
	 */
	public SchemaType getXSDType() {
		SchemaType user = ContentValidator.simpleTypeOf(container.getSaxonProcessor().getUnderlyingConfiguration(), this);
		if (user != null)
			return user;
		Set<QName> seen = new HashSet<QName>();
		for (XBRLXSDTypeDefinition t = this; t != null && seen.add(t.name); t = t.getBaseType()) {
			if (XS.equals(t.name.getNamespaceURI())) {
				int fp = StandardNames.getFingerprint(XS, t.name.getLocalPart());
				SchemaType st = fp < 0 ? null : BuiltInType.getSchemaType(fp);
				if (st != null)
					return st;
			}
		}
		return BuiltInType.getSchemaType(StandardNames.XS_ANY_TYPE);
	}

	@Override
	public String toString() {
		return name.getPrefix().isEmpty() ? name.getLocalPart() : name.getPrefix() + ":" + name.getLocalPart();
	}
}
