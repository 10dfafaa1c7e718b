/* Stand-in for the processing library's table linkbase part: a typed dimension value usable as a set element. */
package com.elbeno.xbrl.om.table;

import com.elbeno.xbrl.om.XMLFragment;

/**
 * A typed dimension value (the element inside xbrldi:typedMember) kept with its serialized text,
 * so that two values with the same content are equal.
 */
public class PackStringAndFragment {

	private final XMLFragment fragment;
	private final String text;

	public PackStringAndFragment(XMLFragment fragment) {
		this.fragment = fragment;
		this.text = fragment == null ? "" : fragment.toString();
	}

	public XMLFragment getFragment() {
		return fragment;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PackStringAndFragment && text.equals(((PackStringAndFragment) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return fragment == null ? "" : fragment.getStringValue().trim();
	}
}
