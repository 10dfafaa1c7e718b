/* Stand-in for the processing library's link:definitionLink. */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** A link:definitionLink. */
public class DefinitionLinkbase extends XBRLExtendedLink {

	public static final String LINK = XBRLRoleType.LINK;
	/** The link element. */
	public static final QName lbType = new QName(LINK, "definitionLink", "link");
	/** The arc element of this link. */
	public static final QName standard_arc = new QName(LINK, "definitionArc", "link");

	public DefinitionLinkbase(DTSContainer container) {
		super(container);
	}

	/** A new link of this kind and role in a linkbase (or standing alone when the linkbase is null). */
	public DefinitionLinkbase(XBRLLinkbase linkbase, XBRLRoleType role) {
		super(linkbase, lbType, role);
	}
}
