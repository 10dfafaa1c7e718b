/* Stand-in for the processing library's extended link: its role, resources, locators and the relationships its arcs make. */
package com.elbeno.xbrl.om.exLinks;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import net.sf.saxon.s9api.XdmNode;

/**
 * An extended link (xlink:type="extended"). The subclasses are the standard link elements;
 * other extended links are of this class. Relationships are made by the container once every
 * document of the DTS is read.
 */
public class XBRLExtendedLink extends XMLFragment {

	public static final QName xlinkType = new QName(XLINK, "type", "xlink");
	public static final QName xlinkRole = new QName(XLINK, "role", "xlink");
	public static final QName xlinkLabel = new QName(XLINK, "label", "xlink");
	public static final QName xlinkHref = new QName(XLINK, "href", "xlink");
	public static final QName xlinkFrom = new QName(XLINK, "from", "xlink");
	public static final QName xlinkTo = new QName(XLINK, "to", "xlink");
	public static final QName xlinkArcrole = new QName(XLINK, "arcrole", "xlink");

	private final List<XBRLRelationship> relationships = new ArrayList<XBRLRelationship>();
	private int labels;

	public XBRLExtendedLink(DTSContainer container) {
		super(container);
	}

	/** A new link of this element name and role, added to the linkbase when one is given. */
	protected XBRLExtendedLink(XBRLLinkbase linkbase, QName name, XBRLRoleType role) {
		super(linkbase == null ? null : linkbase.getContainer(), name);
		addNamespace("xlink", XLINK);
		setAttribute(xlinkType, "extended");
		if (role != null)
			setAttribute(xlinkRole, role.getRoleAndArcroleURI());
		if (linkbase != null)
			linkbase.addExtendedLink(this);
	}

	/** The model class of a child: resources become XBRLResource (labels XBRLLabelResource). */
	@Override
	protected XMLFragment createChild(XdmNode child) {
		String t = child.getAttributeValue(new net.sf.saxon.s9api.QName(XLINK, "type"));
		if ("resource".equals(t)) {
			XBRLResource r = com.elbeno.xbrl.om.formula.XBRLFormulaResourceFactory.create(getContainer(), child);
			if (r == null)
				r = com.elbeno.xbrl.om.table.XBRLTableResourceFactory.create(getContainer(), child);
			if (r != null)
				return r;
			String ns = child.getNodeName().getNamespaceURI();
			String ln = child.getNodeName().getLocalName();
			if ("label".equals(ln) && (LabelLinkbase.lbResource.getNamespaceURI().equals(ns) || GenericLinkbase.generic_label_resource.getNamespaceURI().equals(ns)))
				return new XBRLLabelResource(getContainer());
			return new XBRLResource(getContainer());
		}
		return super.createChild(child);
	}

	/** The role of the link; the standard link role when xlink:role is missing. */
	public XBRLRoleType getRoleType() {
		String r = getAttributeValue(xlinkRole);
		return getContainer().getStaticRoleTypeByURI(r == null ? XBRLRoleType.standardLinkRole : r.trim());
	}

	@Override
	public XBRLDocument getParentDocument() {
		XMLDocumentURI d = super.getParentDocument();
		return d instanceof XBRLDocument ? (XBRLDocument) d : null;
	}

	public DTSBase getDTSBase() {
		return getContainer().getBase(getNodeName(), getRoleType());
	}

	/** The resources (xlink:type="resource") of the link. */
	public List<XBRLResource> getResources() {
		List<XBRLResource> l = new ArrayList<XBRLResource>();
		for (XMLFragment c : getChildren())
			if (c instanceof XBRLResource)
				l.add((XBRLResource) c);
		return l;
	}

	public int getNumberOfResources() {
		return getResources().size();
	}

	/** Children of an xlink type: "locator", "arc", "resource". */
	public List<XMLFragment> getChildrenOfType(String type) {
		List<XMLFragment> l = new ArrayList<XMLFragment>();
		for (XMLFragment c : getChildren())
			if (type.equals(c.getAttributeValue(xlinkType)))
				l.add(c);
		return l;
	}

	public Iterator<XBRLRelationship> getRelationships() {
		return new ArrayList<XBRLRelationship>(relationships).iterator();
	}

	/** The relationships of the link, including prohibiting ones. */
	public List<XBRLRelationship> getRelationshipList() {
		return relationships;
	}

	/** Registers a relationship of this link with the link and the container. */
	public void addRelationship(XBRLRelationship r) {
		relationships.add(r);
		getContainer().relationshipsChanged(getDTSBase());
	}

	public void removeRelationship(XBRLRelationship r) throws XBRLInconsistentDTSException {
		if (!relationships.remove(r))
			throw new XBRLInconsistentDTSException("The relationship " + r + " is not in this link");
		removeChild(r.getArc());
		r.setDead();
		getContainer().relationshipsChanged(getDTSBase());
	}

	public void removeResource(XBRLResource res) {
		for (XBRLRelationship r : new ArrayList<XBRLRelationship>(relationships))
			if (r.getFrom() == res || r.getTo() == res) {
				relationships.remove(r);
				removeChild(r.getArc());
				r.setDead();
			}
		removeChild(res);
		getContainer().relationshipsChanged(getDTSBase());
	}

	/**
	 * The xlink:label by which an element is known in this link: its own label for a resource
	 * of the link, else the label of a locator to it (a locator is added when there is none).
	 */
	String labelFor(XMLFragment target) {
		if (target instanceof XBRLResource && target.getParent() == this)
			return ((XBRLResource) target).getLabel();
		for (XMLFragment loc : getChildrenOfType("locator"))
			if (getContainer().resolveLocator(this, loc) == target)
				return loc.getAttributeValue(xlinkLabel);
		XMLDocumentURI targetDoc = target.getParentDocument();
		String id = target.getId();
		if (id == null) {
			id = targetDoc instanceof XBRLInstance ? ((XBRLInstance) targetDoc).generateId() : "id_" + Integer.toHexString(System.identityHashCode(target));
			target.setAttribute(ID, id);
		}
		// a locator to an element of the link's own document (a fact of the instance) is "#id"
		URI doc = targetDoc == super.getParentDocument() ? null : target.getDocumentURI();
		XMLFragment loc = new XMLFragment(getContainer(), new QName(XBRLRoleType.LINK, "loc", "link"));
		loc.setAttribute(xlinkType, "locator");
		loc.setAttribute(xlinkHref, (doc == null ? "" : doc.toString()) + "#" + id);
		String label = newLabel("loc");
		loc.setAttribute(xlinkLabel, label);
		addChild(loc);
		getContainer().registerLocator(this, loc, target);
		return label;
	}

	/** A label not yet used in the link. */
	String newLabel(String stem) {
		for (;;) {
			String l = stem + "_" + (++labels);
			boolean used = false;
			for (XMLFragment c : getChildren())
				if (l.equals(c.getAttributeValue(xlinkLabel)))
					used = true;
			if (!used)
				return l;
		}
	}

	/** Adds a footnote link of the base's role to an instance. */
	public static XBRLExtendedLink createExtendedLink(XBRLInstance instance, DTSBase base) throws XBRLInconsistentDTSException {
		if (instance == null || base == null)
			throw new XBRLInconsistentDTSException("A footnote link needs an instance and a base");
		FootnoteLinkbase link = new FootnoteLinkbase(null, base.getRole());
		link.setContainer(instance.getContainer());
		link.setParentDocument(instance);
		instance.getDocumentRootNode().addChild(link);
		instance.getContainer().addExtendedLink(link);
		return link;
	}
}
