/*
 * Keeps a list of members without duplicates in the inherited member field. The labelled, indexed
 * constructor starts it empty for later add calls, and the unlabelled one fills it from an array.
 * Iteration runs over a copy of the list. The text shown is the label when there is one, otherwise
 * the members joined by commas.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.AbstractMember;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.VirtualDimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A combination of members of several dimensions that is chosen as a whole (a z-axis slice of a
 * form, or the members eliminated for a dimension). Its text is its label, or the texts of its
 * members.
 */
@SuppressWarnings("rawtypes")
public class MemberGroup extends AbstractMember<List<Member<?>>> implements Iterable<Member> {

	private final String label;
	private final Integer index;

	/** A group of the virtual dimension, with its label and its place among the groups. */
	public MemberGroup(VirtualDimension dimension, String label, Integer index) {
		super(new ArrayList<Member<?>>(), dimension);
		this.label = label;
		this.index = index;
	}

	/** A group without dimension holding the members given (null for none). */
	public MemberGroup(Member<?>[] members) {
		super(new ArrayList<Member<?>>(), null);
		this.label = null;
		this.index = null;
		if (members != null) {
			for (Member<?> m : members)
				add(m);
		}
	}

	public void add(Member<?> m) {
		// Null and members already held (by equals) are skipped, so adding the same member twice
		// leaves one entry.
		if (m != null && !member.contains(m))
			member.add(m);
	}

	/** The place of the group among the groups of its dimension, or null. */
	public Integer getIndex() {
		return index;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<Member> iterator() {
		// Iterates over a copy, so members added during iteration are not seen and raise no error;
		// the raw cast turns the Member<?> elements into the raw Member that Iterable declares.
		return (Iterator<Member>) (Iterator) new ArrayList<Member<?>>(member).iterator();
	}

	@Override
	public String toString() {
		if (label != null)
			return label;
		// Example: members A and B without a label give "A, B"; no members give an empty text.
		StringBuilder sb = new StringBuilder();
		for (Member<?> m : member) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(m);
		}
		return sb.toString();
	}
}
