/* Stand-in for the processing library's instance explorer: the role a view shows. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** Gives the explorer the extended link role that a view shows. */
public interface HasAccessSelectedRole {

	XBRLRoleType getSelectedRole();

	void setSelectedRole(XBRLRoleType role);
}
