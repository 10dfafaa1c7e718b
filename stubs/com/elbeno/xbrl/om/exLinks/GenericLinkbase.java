/* Stand-in for the processing library's gen:link (generic link) with generic labels and references. */
package com.elbeno.xbrl.om.exLinks;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** A gen:link of the generic links specification. */
public class GenericLinkbase extends XBRLExtendedLink {

	public static final String GEN = "http://xbrl.org/2008/generic";
	/** The link element. */
	public static final QName lbType = new QName(GEN, "link", "gen");
	/** The generic arc. */
	public static final QName standard_arc = new QName(GEN, "arc", "gen");
	/** The generic label and reference resources. */
	public static final QName generic_label_resource = new QName("http://xbrl.org/2008/label", "label", "label");
	public static final QName generic_reference_resource = new QName("http://xbrl.org/2008/reference", "reference", "reference");

	public GenericLinkbase(DTSContainer container) {
		super(container);
	}

	/** A new generic link of a role in a linkbase. */
	public GenericLinkbase(XBRLLinkbase linkbase, XBRLRoleType role) {
		super(linkbase, lbType, role);
	}
}
