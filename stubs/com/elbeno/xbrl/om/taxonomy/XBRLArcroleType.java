/* Stand-in for the processing library's arcrole type (link:arcroleType or a standard arcrole). */
package com.elbeno.xbrl.om.taxonomy;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/** An arcrole: a link:arcroleType declaration or a standard arcrole, with its cyclesAllowed. */
public class XBRLArcroleType extends XBRLRoleAndArcroleTypes {

	public static final QName arcroleTypeQName = new QName(LINK, "arcroleType", "link");
	public static final QName arcroleURIQName = new QName("arcroleURI");
	public static final QName cyclesAllowedQName = new QName("cyclesAllowed");

	private String staticCyclesAllowed;

	public XBRLArcroleType(DTSContainer container) {
		super(container);
	}

	/** A standard arcrole. */
	public XBRLArcroleType(DTSContainer container, String uri, String definition, String cyclesAllowed, QName... usedOn) {
		super(container, arcroleTypeQName, uri, definition, usedOn);
		this.staticCyclesAllowed = cyclesAllowed;
	}

	@Override
	protected QName uriAttribute() {
		return arcroleURIQName;
	}

	/** any, undirected or none. */
	public String getCyclesAllowed() {
		if (staticCyclesAllowed != null)
			return staticCyclesAllowed;
		String c = getAttributeValue(cyclesAllowedQName);
		return c == null ? "any" : c.trim();
	}
}
