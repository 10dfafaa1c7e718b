/* Stand-in for the processing library's taxonomy schema: target namespace, concepts, types, role and arcrole types, linkbase references. */
package com.elbeno.xbrl.om.taxonomy;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;

import net.sf.saxon.s9api.XdmNode;

/**
 * An XML schema of the DTS. Its global element declarations become concepts (items, tuples)
 * or plain element definitions, its named types type definitions, and the link:roleType,
 * link:arcroleType and embedded link:linkbase elements of its annotations the matching models.
 */
public class XBRLTaxonomy extends XBRLDocument {

	public static final String XS = StandardSchemas.XS;
	public static final QName schemaQName = new QName(XS, "schema", "xs");
	public static final QName elementQName = new QName(XS, "element", "xs");

	/** The model of the xs:schema element and its descendants. */
	public class SchemaNode extends XMLFragment {

		public SchemaNode(DTSContainer container) {
			super(container);
		}

		@Override
		protected XMLFragment createChild(XdmNode child) {
			String ns = child.getNodeName().getNamespaceURI();
			String ln = child.getNodeName().getLocalName();
			if (XS.equals(ns) && "element".equals(ln) && this == root) {
				String name = child.getAttributeValue(new net.sf.saxon.s9api.QName("name"));
				XMLElementDefinition d = getContainer().newElementDefinition(new QName(targetNamespace, name == null ? "" : name));
				d.setTargetNamespace(targetNamespace, prefix);
				return d;
			}
			if (XBRLRoleAndArcroleTypes.LINK.equals(ns) && "roleType".equals(ln))
				return new XBRLRoleType(getContainer());
			if (XBRLRoleAndArcroleTypes.LINK.equals(ns) && "arcroleType".equals(ln))
				return new XBRLArcroleType(getContainer());
			if (XBRLRoleAndArcroleTypes.LINK.equals(ns) && "linkbase".equals(ln))
				return new XBRLLinkbase.LinkbaseNode(getContainer());
			return new SchemaNode(getContainer());
		}
	}

	private final SchemaNode root;
	private final String targetNamespace;
	private String prefix = "";
	private final List<XBRLArcroleType> addedArcroleTypes = new ArrayList<XBRLArcroleType>();

	/** Reads a schema; the elements are given their classes by the container. */
	public XBRLTaxonomy(DTSContainer container, URI uri, XdmNode document) {
		super(container, uri, document);
		XdmNode el = DTSContainer.documentElement(document);
		String tns = el.getAttributeValue(new net.sf.saxon.s9api.QName("targetNamespace"));
		targetNamespace = tns == null ? "" : tns;
		root = new SchemaNode(container);
		root.setParentDocument(this);
		prefix = container.prefixFor(el, targetNamespace);
		root.readFrom(el);
		for (XMLFragment c : root.getChildren())
			if (XS.equals(c.getNodeName().getNamespaceURI()) && ("complexType".equals(c.getNodeName().getLocalPart()) || "simpleType".equals(c.getNodeName().getLocalPart()))
					&& c.getAttributeValue(new QName("name")) != null)
				container.addTypeDefinition(typeDefinition(container, c, new QName(targetNamespace, c.getAttributeValue(new QName("name")), prefix)));
			else if (c instanceof XMLElementDefinition && c.getAttributeValue(XMLElementDefinition.type) == null) {
				for (XMLFragment t : c.getChildren())
					if (XS.equals(t.getNodeName().getNamespaceURI()) && ("complexType".equals(t.getNodeName().getLocalPart()) || "simpleType".equals(t.getNodeName().getLocalPart()))) {
						QName anon = new QName(targetNamespace, "#" + ((XMLElementDefinition) c).getName(), prefix);
						container.addTypeDefinition(typeDefinition(container, t, anon));
						((XMLElementDefinition) c).setAnonymousType(anon);
					}
			}
	}

	/** The type defined by an xs:complexType or xs:simpleType element. */
	static XBRLXSDTypeDefinition typeDefinition(DTSContainer dts, XMLFragment def, QName name) {
		XMLFragment[] baseHolder = new XMLFragment[1];
		boolean[] list = new boolean[1];
		List<String> enums = new ArrayList<String>();
		scan(def, baseHolder, list, enums);
		QName base;
		if (baseHolder[0] != null)
			base = baseHolder[0].getAttributeQNameValue(new QName(baseHolder[0].getAttributeValue(new QName("base")) != null ? "base" : "itemType"));
		else
			base = list[0] ? new QName(XS, "anySimpleType", "xs") : XBRLXSDTypeDefinition.anyType;
		if (base == null)
			base = new QName(XS, "anySimpleType", "xs");
		XBRLXSDTypeDefinition t = new XBRLXSDTypeDefinition(dts, name, list[0] ? new QName(XS, "anySimpleType", "xs") : base);
		t.setList(list[0]);
		t.setDefinition(def);
		for (String e : enums)
			t.addEnumeration(e);
		return t;
	}

	private static void scan(XMLFragment f, XMLFragment[] base, boolean[] list, List<String> enums) {
		for (XMLFragment c : f.getChildren()) {
			if (!XS.equals(c.getNodeName().getNamespaceURI()))
				continue;
			String ln = c.getNodeName().getLocalPart();
			if (("restriction".equals(ln) || "extension".equals(ln)) && base[0] == null)
				base[0] = c;
			else if ("list".equals(ln))
				list[0] = true;
			else if ("enumeration".equals(ln) && c.getAttributeValue(new QName("value")) != null)
				enums.add(c.getAttributeValue(new QName("value")));
			if (!"element".equals(ln) && !"attribute".equals(ln))
				scan(c, base, list, enums);
		}
	}

	@Override
	public XBRLDocumentType getDocumentType() {
		return XBRLDocumentType.TAXONOMY;
	}

	@Override
	public XMLFragment getDocumentRootNode() {
		return root;
	}

	/** The xs:schema element. */
	public XMLFragment getTaxonomyRootNode() {
		return root;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	/** The prefix the schema binds to its target namespace ("" when none). */
	public String getPrefix() {
		return prefix;
	}

	/** The global element declarations of the schema. */
	public List<XMLElementDefinition> getElementDefinitions() {
		List<XMLElementDefinition> l = new ArrayList<XMLElementDefinition>();
		for (XMLFragment c : root.getChildren())
			if (c instanceof XMLElementDefinition)
				l.add((XMLElementDefinition) c);
		return l;
	}

	public int getNumberOfItemDeclarations() {
		int n = 0;
		for (XMLElementDefinition e : getElementDefinitions())
			if (e instanceof XBRLItem)
				n++;
		return n;
	}

	public int getNumberOfTupleDeclarations() {
		int n = 0;
		for (XMLElementDefinition e : getElementDefinitions())
			if (e instanceof XBRLTuple)
				n++;
		return n;
	}

	public List<XBRLRoleType> getRoleTypes() {
		List<XBRLRoleType> l = new ArrayList<XBRLRoleType>();
		collect(root, XBRLRoleType.class, l);
		return l;
	}

	public List<XBRLArcroleType> getArcroleTypes() {
		List<XBRLArcroleType> l = new ArrayList<XBRLArcroleType>();
		collect(root, XBRLArcroleType.class, l);
		l.addAll(addedArcroleTypes);
		return l;
	}

	/** The link:linkbase elements embedded in the schema's annotations. */
	public List<XBRLLinkbase.LinkbaseNode> getEmbeddedLinkbases() {
		List<XBRLLinkbase.LinkbaseNode> l = new ArrayList<XBRLLinkbase.LinkbaseNode>();
		collect(root, XBRLLinkbase.LinkbaseNode.class, l);
		return l;
	}

	@SuppressWarnings("unchecked")
	private static <T> void collect(XMLFragment f, Class<T> c, List<T> l) {
		for (XMLFragment ch : f.getChildren()) {
			if (c.isInstance(ch))
				l.add((T) ch);
			else if (!(ch instanceof XMLElementDefinition))
				collect(ch, c, l);
		}
	}

	public XBRLArcroleType getArcroleTypeByURI(String uri) {
		for (XBRLArcroleType a : getArcroleTypes())
			if (uri.equals(a.getRoleAndArcroleURI()))
				return a;
		return null;
	}

	public XBRLRoleType getRoleTypeByURI(String uri) {
		for (XBRLRoleType r : getRoleTypes())
			if (uri.equals(r.getRoleAndArcroleURI()))
				return r;
		return null;
	}

	/** Adds an arcrole type to the schema's declarations. */
	public void addArcroleType(XBRLArcroleType a) {
		if (!getArcroleTypes().contains(a))
			addedArcroleTypes.add(a);
		a.setContainer(getContainer());
	}

	/** The namespace declarations of the schema element. */
	public Map<String, String> getNamespaces() {
		return root.getNamespaces();
	}
}
