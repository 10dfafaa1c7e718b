/*
 * Holds an explicit dimension, the members it may take and the chosen member as one immutable
 * value that the key cell renderer reads. Its text is the chosen member's local name.
 */
package com.rs.xbrl.instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The value of a key cell of an open table whose key is an explicit dimension: the dimension,
 * the members it may take and the member chosen (null when none yet).
 */
public class OpenExplicitDimensionEditor {

	private final QName dimension;

	private final List<QName> members;

	private final QName selectedMember;

	public OpenExplicitDimensionEditor(QName dimension, List<QName> members, QName selectedMember) {
		this.dimension = dimension;
		// Copied, so later changes to the caller's list do not reach this object; null becomes an
		// empty list.
		this.members = members == null ? Collections.<QName> emptyList() : new ArrayList<QName>(members);
		this.selectedMember = selectedMember;
	}

	public QName getDimension() {
		return dimension;
	}

	/** The members the dimension may take, in order. */
	public List<QName> getMembers() {
		return Collections.unmodifiableList(members);
	}

	public QName getSelectedMember() {
		return selectedMember;
	}

	@Override
	public String toString() {
		// Empty when no member is chosen yet; otherwise only the local part, with no namespace.
		return selectedMember == null ? "" : selectedMember.getLocalPart(); //$NON-NLS-1$
	}
}
