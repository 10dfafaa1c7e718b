/* Stand-in for the processing library's knowledge of the standard XBRL schemas: what they declare, known by URL without fetching them. */
package com.elbeno.xbrl.om.taxonomy;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/**
 * The standard schemas of XBRL 2.1, XBRL Dimensions, the generic links, labels and references,
 * the data type registry and extensible enumerations. They are never read: the types, the
 * substitution group heads, the roles and the arcroles they declare are built in here.
 */
public final class StandardSchemas {

	public static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
	public static final String XBRLI = "http://www.xbrl.org/2003/instance";
	public static final String LINK = "http://www.xbrl.org/2003/linkbase";
	public static final String XBRLDT = "http://xbrl.org/2005/xbrldt";
	public static final String ROLE = "http://www.xbrl.org/2003/role/";
	public static final String ARCROLE = "http://www.xbrl.org/2003/arcrole/";
	public static final String DIM_ARCROLE = "http://xbrl.org/int/dim/arcrole/";

	public static final QName ITEM = new QName(XBRLI, "item", "xbrli");
	public static final QName TUPLE = new QName(XBRLI, "tuple", "xbrli");

	private static final Set<String> URLS = new HashSet<String>(Arrays.asList(
			"http://www.xbrl.org/2003/xbrl-instance-2003-12-31.xsd",
			"http://www.xbrl.org/2003/xbrl-linkbase-2003-12-31.xsd",
			"http://www.xbrl.org/2003/xl-2003-12-31.xsd",
			"http://www.xbrl.org/2003/xlink-2003-12-31.xsd",
			"http://www.xbrl.org/2003/xbrl-role-2003-12-31.xsd",
			"http://www.xbrl.org/2005/xbrldt-2005.xsd",
			"http://www.xbrl.org/2004/ref-2004-08-10.xsd",
			"http://www.xbrl.org/2006/ref-2006-02-27.xsd",
			"http://www.xbrl.org/2008/generic-link.xsd",
			"http://www.xbrl.org/2008/generic-label.xsd",
			"http://www.xbrl.org/2008/generic-reference.xsd",
			"http://www.xbrl.org/2008/xlink.xsd",
			"http://www.xbrl.org/2008/xl.xsd",
			"http://www.xbrl.org/2014/extensible-enumerations.xsd",
			"http://www.xbrl.org/2020/extensible-enumerations-2.0.xsd",
			"http://www.xbrl.org/2016/assertion-severity.xsd",
			"http://www.xbrl.org/2022/assertion-severity-2022.xsd",
			"https://xbrl.org/2023/calculation-1.1.xsd",
			"http://www.w3.org/2001/xml.xsd",
			"http://www.w3.org/2001/XMLSchema.xsd"));

	/** Schemas that no server these machines reach serves, by URL: each is read from its stand-in copy beside this class. */
	private static final Map<String, String> COPIES = Collections.singletonMap("http://www.xbrltools.example/schemas/xforms/xbrl-xforms-2008.xsd",
			"xbrl-xforms-2008.xsd");

	/** Substitution group heads declared by the standard schemas, with their own heads. */
	private static final Map<QName, QName> HEADS = new HashMap<QName, QName>();

	static {
		HEADS.put(new QName(XBRLDT, "hypercubeItem"), ITEM);
		HEADS.put(new QName(XBRLDT, "dimensionItem"), ITEM);
	}

	private StandardSchemas() {
	}

	/** Whether a document is one of the standard schemas (never fetched): those listed here and any schema under www.xbrl.org. */
	public static boolean isStandard(URI uri) {
		if (uri == null)
			return false;
		String s = uri.toString();
		if (URLS.contains(s))
			return true;
		// the schemas published by XBRL International (formula, table, registries, ...)
		return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && "www.xbrl.org".equals(uri.getHost()) && s.endsWith(".xsd");
	}

	/** The location of the stand-in copy of a schema that can't be had here, or null. */
	public static URI getCopy(String uri) {
		String name = COPIES.get(uri);
		URL copy = name == null ? null : StandardSchemas.class.getResource(name);
		try {
			return copy == null ? null : copy.toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/** The head of a substitution group head declared by a standard schema, or null. */
	public static QName getStandardHead(QName element) {
		return HEADS.get(new QName(element.getNamespaceURI(), element.getLocalPart()));
	}

	/** Registers the built-in types with a container. */
	public static void registerTypes(DTSContainer dts) {
		QName anyType = new QName(XS, "anyType", "xs");
		dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, anyType, null));
		String[][] xs = {
				{ "anySimpleType", "anyType" }, { "string", "anySimpleType" }, { "normalizedString", "string" }, { "token", "normalizedString" },
				{ "language", "token" }, { "Name", "token" }, { "NMTOKEN", "token" }, { "NCName", "Name" }, { "ID", "NCName" }, { "IDREF", "NCName" },
				{ "ENTITY", "NCName" }, { "decimal", "anySimpleType" }, { "integer", "decimal" }, { "nonPositiveInteger", "integer" },
				{ "negativeInteger", "nonPositiveInteger" }, { "long", "integer" }, { "int", "long" }, { "short", "int" }, { "byte", "short" },
				{ "nonNegativeInteger", "integer" }, { "unsignedLong", "nonNegativeInteger" }, { "unsignedInt", "unsignedLong" },
				{ "unsignedShort", "unsignedInt" }, { "unsignedByte", "unsignedShort" }, { "positiveInteger", "nonNegativeInteger" },
				{ "float", "anySimpleType" }, { "double", "anySimpleType" }, { "boolean", "anySimpleType" }, { "date", "anySimpleType" },
				{ "dateTime", "anySimpleType" }, { "time", "anySimpleType" }, { "duration", "anySimpleType" }, { "gYear", "anySimpleType" },
				{ "gYearMonth", "anySimpleType" }, { "gMonthDay", "anySimpleType" }, { "gDay", "anySimpleType" }, { "gMonth", "anySimpleType" },
				{ "hexBinary", "anySimpleType" }, { "base64Binary", "anySimpleType" }, { "anyURI", "anySimpleType" }, { "QName", "anySimpleType" },
				{ "NOTATION", "anySimpleType" } };
		for (String[] t : xs)
			dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, new QName(XS, t[0], "xs"), new QName(XS, t[1], "xs")));
		// xbrli: the base types of the item types and the item types themselves
		String[][] xbrli = { { "monetary", "xs:decimal" }, { "shares", "xs:decimal" }, { "pure", "xs:decimal" }, { "dateUnion", "xs:dateTime" },
				{ "decimalItemType", "xs:decimal" }, { "floatItemType", "xs:float" }, { "doubleItemType", "xs:double" },
				{ "monetaryItemType", "monetary" }, { "sharesItemType", "shares" }, { "pureItemType", "pure" }, { "fractionItemType", "xs:anyType" },
				{ "integerItemType", "xs:integer" }, { "nonPositiveIntegerItemType", "xs:nonPositiveInteger" },
				{ "negativeIntegerItemType", "xs:negativeInteger" }, { "longItemType", "xs:long" }, { "intItemType", "xs:int" },
				{ "shortItemType", "xs:short" }, { "byteItemType", "xs:byte" }, { "nonNegativeIntegerItemType", "xs:nonNegativeInteger" },
				{ "unsignedLongItemType", "xs:unsignedLong" }, { "unsignedIntItemType", "xs:unsignedInt" },
				{ "unsignedShortItemType", "xs:unsignedShort" }, { "unsignedByteItemType", "xs:unsignedByte" },
				{ "positiveIntegerItemType", "xs:positiveInteger" }, { "stringItemType", "xs:string" }, { "booleanItemType", "xs:boolean" },
				{ "hexBinaryItemType", "xs:hexBinary" }, { "base64BinaryItemType", "xs:base64Binary" }, { "anyURIItemType", "xs:anyURI" },
				{ "QNameItemType", "xs:QName" }, { "durationItemType", "xs:duration" }, { "dateTimeItemType", "dateUnion" },
				{ "timeItemType", "xs:time" }, { "dateItemType", "xs:date" }, { "gYearMonthItemType", "xs:gYearMonth" },
				{ "gYearItemType", "xs:gYear" }, { "gMonthDayItemType", "xs:gMonthDay" }, { "gDayItemType", "xs:gDay" },
				{ "gMonthItemType", "xs:gMonth" }, { "normalizedStringItemType", "xs:normalizedString" }, { "tokenItemType", "xs:token" },
				{ "languageItemType", "xs:language" }, { "NameItemType", "xs:Name" }, { "NCNameItemType", "xs:NCName" } };
		for (String[] t : xbrli) {
			QName base = t[1].startsWith("xs:") ? new QName(XS, t[1].substring(3), "xs") : new QName(XBRLI, t[1], "xbrli");
			dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, new QName(XBRLI, t[0], "xbrli"), base));
		}
		QName qnameItem = new QName(XBRLI, "QNameItemType", "xbrli");
		dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, XBRLXSDTypeDefinition.enumerationItemType, qnameItem));
		dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, XBRLXSDTypeDefinition.enumerationItemType2, qnameItem));
		dts.addTypeDefinition(new XBRLXSDTypeDefinition(dts, XBRLXSDTypeDefinition.enumerationSetItemType2, new QName(XBRLI, "tokenItemType", "xbrli")));
	}

	/**
	 * A type of the data type registry, known by name: numeric registry types derive from
	 * decimalItemType (monetaryItemType for the monetary ones), the others from stringItemType.
	 * Null for names outside the registry.
	 */
	public static XBRLXSDTypeDefinition registryType(DTSContainer dts, QName name) {
		String ns = name.getNamespaceURI();
		if (!ns.startsWith("http://www.xbrl.org/dtr/type/") && !ns.startsWith("https://www.xbrl.org/dtr/type/"))
			return null;
		String local = name.getLocalPart();
		QName base;
		if (local.toLowerCase().contains("monetary"))
			base = XBRLXSDTypeDefinition.monetaryItemType;
		else if (ns.contains("non-numeric") || local.contains("textBlock") || local.contains("escaped") || local.contains("domain")
				|| local.contains("xml") || local.contains("XML") || local.contains("prefixedContent") || local.contains("noLangToken")
				|| local.contains("noLangString") || local.contains("gYearList"))
			base = XBRLXSDTypeDefinition.stringItemType;
		else
			base = XBRLXSDTypeDefinition.decimalItemType;
		return new XBRLXSDTypeDefinition(dts, name, base);
	}

	/** Registers the substitution group heads of the standard schemas: xbrli:item and tuple, xbrldt:hypercubeItem and dimensionItem. */
	public static void registerElements(DTSContainer dts) {
		XMLElementDefinition item = new XMLElementDefinition(dts);
		XMLElementDefinition tuple = new XMLElementDefinition(dts);
		XBRLItem hypercube = new XBRLItem(dts);
		XBRLItem dimension = new XBRLItem(dts);
		String[][] decl = { { XBRLI, "xbrli", "item", null }, { XBRLI, "xbrli", "tuple", null }, { XBRLDT, "xbrldt", "hypercubeItem", "xbrli:item" },
				{ XBRLDT, "xbrldt", "dimensionItem", "xbrli:item" } };
		XMLElementDefinition[] els = { item, tuple, hypercube, dimension };
		for (int i = 0; i < els.length; i++) {
			XMLElementDefinition e = els[i];
			e.setNodeName(new QName(XS, "element", "xs"));
			e.addNamespace("xbrli", XBRLI);
			e.addNamespace("xs", XS);
			e.setTargetNamespace(decl[i][0], decl[i][1]);
			e.setAttribute(XMLElementDefinition.name, decl[i][2]);
			e.setAttribute(XMLElementDefinition.abstractAttr, "true");
			if (decl[i][3] != null) {
				e.setAttribute(XMLElementDefinition.substitutionGroup, decl[i][3]);
				e.setAttribute(XBRLItem.periodTypeQName, "duration");
				e.setAttribute(XMLElementDefinition.type, "xbrli:stringItemType");
			}
			dts.addStandardElement(e);
		}
	}

	/** Registers the standard roles and arcroles with a container. */
	public static void registerRolesAndArcroles(DTSContainer dts) {
		QName label = new QName(LINK, "label", "link");
		QName reference = new QName(LINK, "reference", "link");
		QName footnote = new QName(LINK, "footnote", "link");
		dts.addRoleType(new XBRLRoleType(dts, ROLE + "link", "Standard extended link role", new QName(LINK, "presentationLink", "link"),
				new QName(LINK, "calculationLink", "link"), new QName(LINK, "definitionLink", "link"), new QName(LINK, "labelLink", "link"),
				new QName(LINK, "referenceLink", "link"), new QName(LINK, "footnoteLink", "link")));
		String[] labels = { "label", "terseLabel", "verboseLabel", "positiveLabel", "positiveTerseLabel", "positiveVerboseLabel", "negativeLabel",
				"negativeTerseLabel", "negativeVerboseLabel", "zeroLabel", "zeroTerseLabel", "zeroVerboseLabel", "totalLabel", "periodStartLabel",
				"periodEndLabel", "documentation", "definitionGuidance", "disclosureGuidance", "presentationGuidance", "measurementGuidance",
				"commentaryGuidance", "exampleGuidance" };
		for (String l : labels)
			dts.addRoleType(new XBRLRoleType(dts, ROLE + l, "Standard label role " + l, label));
		String[] refs = { "reference", "definitionRef", "disclosureRef", "mandatoryDisclosureRef", "recommendedDisclosureRef",
				"unspecifiedDisclosureRef", "presentationRef", "measurementRef", "commentaryRef", "exampleRef" };
		for (String r : refs)
			dts.addRoleType(new XBRLRoleType(dts, ROLE + r, "Standard reference role " + r, reference));
		dts.addRoleType(new XBRLRoleType(dts, ROLE + "footnote", "Standard footnote role", footnote));
		dts.addRoleType(new XBRLRoleType(dts, "http://www.xbrl.org/2008/role/link", "Standard generic link role", new QName("http://xbrl.org/2008/generic", "link", "gen")));
		dts.addRoleType(new XBRLRoleType(dts, "http://www.xbrl.org/2008/role/label", "Standard generic label role", new QName("http://xbrl.org/2008/label", "label", "label")));
		dts.addRoleType(new XBRLRoleType(dts, "http://www.xbrl.org/2008/role/reference", "Standard generic reference role",
				new QName("http://xbrl.org/2008/reference", "reference", "reference")));

		QName pArc = new QName(LINK, "presentationArc", "link");
		QName cArc = new QName(LINK, "calculationArc", "link");
		QName dArc = new QName(LINK, "definitionArc", "link");
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "parent-child", "Parent-child", "undirected", pArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "summation-item", "Summation-item", "any", cArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "general-special", "General-special", "undirected", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "essence-alias", "Essence-alias", "undirected", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "similar-tuples", "Similar-tuples", "any", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "requires-element", "Requires-element", "any", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "concept-label", "Concept-label", "none", new QName(LINK, "labelArc", "link")));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "concept-reference", "Concept-reference", "none", new QName(LINK, "referenceArc", "link")));
		dts.addArcroleType(new XBRLArcroleType(dts, ARCROLE + "fact-footnote", "Fact-footnote", "none", new QName(LINK, "footnoteArc", "link")));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "all", "Source (a primary item declaration) requires a hypercube", "undirected", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "notAll", "Source (a primary item declaration) excludes a hypercube", "undirected", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "hypercube-dimension", "Source (a hypercube) contains the target (a dimension)", "none", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "dimension-domain", "Source (a dimension) has only the target (a domain) as its domain", "none", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "domain-member", "Source (a domain) contains the target (a member)", "undirected", dArc));
		dts.addArcroleType(new XBRLArcroleType(dts, DIM_ARCROLE + "dimension-default", "Source (a dimension) declares a default member that is the target", "none", dArc));
		QName genArc = new QName("http://xbrl.org/2008/generic", "arc", "gen");
		dts.addArcroleType(new XBRLArcroleType(dts, "http://xbrl.org/arcrole/2008/element-label", "element has label", "none", genArc));
		dts.addArcroleType(new XBRLArcroleType(dts, "http://xbrl.org/arcrole/2008/element-reference", "element has reference", "none", genArc));
	}

	/** Arcroles declared by optional standard schemas, registered when the schema is referenced. */
	public static void registerOptional(DTSContainer dts, URI uri) {
		String s = uri.toString();
		QName genArc = new QName("http://xbrl.org/2008/generic", "arc", "gen");
		if (s.equals("http://www.xbrl.org/2016/assertion-severity.xsd"))
			dts.addArcroleType(new XBRLArcroleType(dts, "http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity", "Assertion unsatisfied severity", "none", genArc));
		if (s.equals("http://www.xbrl.org/2022/assertion-severity-2022.xsd"))
			dts.addArcroleType(new XBRLArcroleType(dts, "http://xbrl.org/arcrole/2022/assertion-unsatisfied-severity", "Assertion unsatisfied severity", "none", genArc));
		if (s.equals("https://xbrl.org/2023/calculation-1.1.xsd"))
			dts.addArcroleType(new XBRLArcroleType(dts, "https://xbrl.org/2023/arcrole/summation-item", "Summation-item (calculations 1.1)", "any",
					new QName(LINK, "calculationArc", "link")));
	}
}
