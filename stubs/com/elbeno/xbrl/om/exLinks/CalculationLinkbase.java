/* Stand-in for the processing library's link:calculationLink. */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** A link:calculationLink. */
public class CalculationLinkbase extends XBRLExtendedLink {

	public static final String LINK = XBRLRoleType.LINK;
	/** The link element. */
	public static final QName lbType = new QName(LINK, "calculationLink", "link");
	/** The arc element of this link. */
	public static final QName standard_arc = new QName(LINK, "calculationArc", "link");

	public CalculationLinkbase(DTSContainer container) {
		super(container);
	}

	/** A new link of this kind and role in a linkbase (or standing alone when the linkbase is null). */
	public CalculationLinkbase(XBRLLinkbase linkbase, XBRLRoleType role) {
		super(linkbase, lbType, role);
	}

	/** The weight of a calculation relationship. */
	public static double getWeight(XBRLRelationship r) {
		return r.getWeight();
	}
}
