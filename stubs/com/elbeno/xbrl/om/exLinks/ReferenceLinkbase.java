/* Stand-in for the processing library's link:referenceLink. */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** A link:referenceLink. */
public class ReferenceLinkbase extends XBRLExtendedLink {

	public static final String LINK = XBRLRoleType.LINK;
	/** The link element. */
	public static final QName lbType = new QName(LINK, "referenceLink", "link");
	/** The arc element of this link. */
	public static final QName standard_arc = new QName(LINK, "referenceArc", "link");

	/** The resource element of this link. */
	public static final QName lbResource = new QName(LINK, "reference", "link");

	public ReferenceLinkbase(DTSContainer container) {
		super(container);
	}

	/** A new link of this kind and role in a linkbase (or standing alone when the linkbase is null). */
	public ReferenceLinkbase(XBRLLinkbase linkbase, XBRLRoleType role) {
		super(linkbase, lbType, role);
	}
}
