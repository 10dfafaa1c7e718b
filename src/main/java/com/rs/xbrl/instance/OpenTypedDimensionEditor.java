/*
 * Wraps the typed dimension member of an open table key cell, reporting whether a value is given
 * and giving its trimmed text for display.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.XMLFragmentMember;

/**
 * The value of a key cell of an open table whose key is a typed dimension: the member (whose
 * element may be null when no value is given yet).
 */
public class OpenTypedDimensionEditor {

	private final XMLFragmentMember member;

	public OpenTypedDimensionEditor(XMLFragmentMember member) {
		this.member = member;
	}

	public XMLFragmentMember getMember() {
		return member;
	}

	/** True when the cell has a value. */
	public boolean hasValue() {
		// Both the member and its value element must exist; either missing means no value.
		return member != null && member.getMember() != null;
	}

	/** The text of the value, empty when there is none. */
	@Override
	public String toString() {
		if (!hasValue())
			return ""; //$NON-NLS-1$
		String s = member.getMember().getStringValue();
		// Surrounding whitespace of the element's text is dropped, and a null text counts as
		// empty.
		return s == null ? "" : s.trim(); //$NON-NLS-1$
	}
}
