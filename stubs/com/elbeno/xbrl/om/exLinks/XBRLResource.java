/* Stand-in for the processing library's resource of an extended link (label, reference, footnote, generic and formula resources). */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import net.sf.saxon.value.StringValue;

/** A resource (xlink:type="resource") of an extended link, with its xlink:label, role and xml:lang. */
public class XBRLResource extends XMLFragment {

	private XBRLExtendedLink rawParent;
	private boolean complexType;

	public XBRLResource(DTSContainer container) {
		super(container);
	}

	/**
	 * A new resource of a link.
	 *
	 * @param addToLink whether it is added to the link now; otherwise {@link #setRawParentXBRL} adds it
	 */
	public XBRLResource(XBRLExtendedLink link, QName name, boolean addToLink) {
		super(link.getContainer(), name);
		this.rawParent = link;
		addNamespace("xlink", XLINK);
		setAttribute(XBRLExtendedLink.xlinkType, "resource");
		setAttribute(XBRLExtendedLink.xlinkLabel, link.newLabel("res"));
		if (addToLink) {
			link.addChild(this);
			getContainer().registerResource(this);
		}
	}

	/** Adds the resource to a link; fails if it already is in that link. */
	public void setRawParentXBRL(XBRLExtendedLink link) throws XBRLDuplicateException {
		if (getParent() == link)
			throw new XBRLDuplicateException("The resource is already in the link");
		rawParent = link;
		link.addChild(this);
		getContainer().registerResource(this);
	}

	public XBRLExtendedLink getParentXBRL() {
		if (rawParent != null)
			return rawParent;
		return getParent() instanceof XBRLExtendedLink ? (XBRLExtendedLink) getParent() : null;
	}

	public DTSBase getDTSBase() {
		XBRLExtendedLink l = getParentXBRL();
		return l == null ? null : l.getDTSBase();
	}

	/** The number of the resource in its container. */
	public Integer getCode() {
		return getContainer().getResourceCode(this);
	}

	/** The xlink:label. */
	public String getLabel() {
		return getAttributeValue(XBRLExtendedLink.xlinkLabel);
	}

	/** The xlink:role as a role type; the standard role of the resource element when missing. */
	public XBRLRoleType getRoleType() {
		String r = getAttributeValue(XBRLExtendedLink.xlinkRole);
		if (r == null)
			r = getContainer().getDefaultResourceRole(getNodeName());
		return r == null ? null : getContainer().getStaticRoleTypeByURI(r.trim());
	}

	public void setRoleType(XBRLRoleType role) {
		setAttribute(XBRLExtendedLink.xlinkRole, role == null ? null : role.getRoleAndArcroleURI());
	}

	/** The xml:lang in scope, or null. */
	public String getLang() {
		for (XMLFragment f = this; f != null; f = f.getParent()) {
			String l = f.getAttributeValue(XML_LANG);
			if (l != null)
				return l.trim();
		}
		return null;
	}

	public void setLang(String lang) {
		setAttribute(new QName(XMLConstants.XML_NS_URI, "lang", "xml"), lang);
	}

	public void setValue(StringValue v) {
		setValue(v == null ? null : v.getStringValue());
	}

	/** Marks the resource as having element content. */
	public void setComplexType() {
		complexType = true;
	}

	public boolean isComplexType() {
		return complexType;
	}

	/** A short text for the resource: its text (or its name and id when it has none), cut to max characters. */
	public String getFriendlyName(int max, LabelsProvider labels) {
		String s = getStringValue().trim().replaceAll("\\s+", " ");
		if (s.isEmpty())
			s = toString() + (getId() != null ? " " + getId() : getLabel() != null ? " " + getLabel() : "");
		if (max > 3 && s.length() > max)
			s = s.substring(0, max - 3) + "...";
		return s;
	}

	public String getFriendlyName(int max) {
		return getFriendlyName(max, null);
	}

	/** The id of the resource, else its xlink:label, else its element pointer. */
	public static String getResourceIdentifier(XBRLResource r) {
		if (r.getId() != null)
			return r.getId();
		if (r.getLabel() != null)
			return r.getLabel();
		return r.getXPointerElementScheme();
	}

	@Override
	public boolean isDead() {
		XBRLExtendedLink l = getParentXBRL();
		return l == null || getParent() != l;
	}
}
