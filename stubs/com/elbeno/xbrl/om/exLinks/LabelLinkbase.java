/* Stand-in for the processing library's link:labelLink. */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** A link:labelLink. */
public class LabelLinkbase extends XBRLExtendedLink {

	public static final String LINK = XBRLRoleType.LINK;
	/** The link element. */
	public static final QName lbType = new QName(LINK, "labelLink", "link");
	/** The arc element of this link. */
	public static final QName standard_arc = new QName(LINK, "labelArc", "link");

	/** The resource element of this link. */
	public static final QName lbResource = new QName(LINK, "label", "link");

	public LabelLinkbase(DTSContainer container) {
		super(container);
	}

	/** A new link of this kind and role in a linkbase (or standing alone when the linkbase is null). */
	public LabelLinkbase(XBRLLinkbase linkbase, XBRLRoleType role) {
		super(linkbase, lbType, role);
	}
}
