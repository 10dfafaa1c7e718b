/* Stand-in for the processing library's role type (link:roleType or a standard role). */
package com.elbeno.xbrl.om.taxonomy;

import java.util.Comparator;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/** A role: a link:roleType declaration or a standard role of the specifications. */
public class XBRLRoleType extends XBRLRoleAndArcroleTypes {

	public static final QName roleTypeQName = new QName(LINK, "roleType", "link");
	public static final QName roleURIQName = new QName("roleURI");
	public static final String standardLinkRole = "http://www.xbrl.org/2003/role/link";

	/** Orders the standard link role first, then the roles by definition (or URI). */
	public static final Comparator<XBRLRoleType> standardRoleComparator = new Comparator<XBRLRoleType>() {
		@Override
		public int compare(XBRLRoleType a, XBRLRoleType b) {
			boolean sa = standardLinkRole.equals(a.getRoleAndArcroleURI());
			boolean sb = standardLinkRole.equals(b.getRoleAndArcroleURI());
			if (sa != sb)
				return sa ? -1 : 1;
			String da = a.getDefinition() == null ? a.getRoleAndArcroleURI() : a.getDefinition();
			String db = b.getDefinition() == null ? b.getRoleAndArcroleURI() : b.getDefinition();
			int c = String.valueOf(da).compareTo(String.valueOf(db));
			return c != 0 ? c : String.valueOf(a.getRoleAndArcroleURI()).compareTo(String.valueOf(b.getRoleAndArcroleURI()));
		}
	};

	public XBRLRoleType(DTSContainer container) {
		super(container);
	}

	/** A standard role. */
	public XBRLRoleType(DTSContainer container, String uri, String definition, QName... usedOn) {
		super(container, roleTypeQName, uri, definition, usedOn);
	}

	@Override
	protected QName uriAttribute() {
		return roleURIQName;
	}
}
