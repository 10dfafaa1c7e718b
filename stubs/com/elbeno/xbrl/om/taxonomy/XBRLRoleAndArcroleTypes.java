/* Stand-in for the processing library's role or arcrole type: a declared (or standard) role URI with its definition and usedOn elements. */
package com.elbeno.xbrl.om.taxonomy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

/**
 * The common part of link:roleType and link:arcroleType. Each registered type has a code (its
 * number in the container), used to name bases. Standard roles and arcroles of the
 * specifications exist without a declaration.
 */
public abstract class XBRLRoleAndArcroleTypes extends XMLFragment {

	public static final String LINK = "http://www.xbrl.org/2003/linkbase";
	public static final QName definitionQName = new QName(LINK, "definition", "link");
	public static final QName usedOnQName = new QName(LINK, "usedOn", "link");

	private int code = -1;
	private String uri;
	private String staticDefinition;
	private final List<XBRLUsedOn> staticUsedOn = new ArrayList<XBRLUsedOn>();

	protected XBRLRoleAndArcroleTypes(DTSContainer container) {
		super(container);
	}

	/** A standard type known without declaration. */
	protected XBRLRoleAndArcroleTypes(DTSContainer container, QName nodeName, String uri, String definition, QName... usedOn) {
		super(container, nodeName);
		this.uri = uri;
		this.staticDefinition = definition;
		for (QName q : usedOn)
			staticUsedOn.add(new XBRLUsedOn(q));
	}

	/** The name of the attribute holding the URI (roleURI or arcroleURI). */
	protected abstract QName uriAttribute();

	public String getRoleAndArcroleURI() {
		if (uri != null)
			return uri;
		String u = getAttributeValue(uriAttribute());
		return u == null ? null : u.trim();
	}

	/** The link:definition text, or null. */
	public String getDefinition() {
		if (staticDefinition != null)
			return staticDefinition;
		for (XMLFragment c : getChildren())
			if (definitionQName.equals(c.getNodeName()))
				return c.getStringValue().trim();
		return null;
	}

	public List<XBRLUsedOn> getUsedOn() {
		List<XBRLUsedOn> l = new ArrayList<XBRLUsedOn>(staticUsedOn);
		for (XMLFragment c : getChildren())
			if (usedOnQName.equals(c.getNodeName()))
				l.add(new XBRLUsedOn(c.getQNameValue()));
		return l;
	}

	/** Whether this type comes from the specifications rather than a declaration in the DTS. */
	public boolean isStandard() {
		return uri != null;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		String d = getDefinition();
		return d == null || d.isEmpty() ? getRoleAndArcroleURI() : d;
	}
}
