/* Stand-in for the processing library's expandable branch of a finding's detail. */
package com.elbeno.xbrl.om.errors;

/** An expandable part of a finding's detail text. */
public class Branch {

	private boolean expanded;

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
