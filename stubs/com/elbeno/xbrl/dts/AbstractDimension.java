/* Stand-in for the processing library's dimension model: the common part of the dimensions. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A dimension that keeps its members in a list. Two dimensions are equal when they are of the
 * same class and have the same name; dimensions are ordered by name, then class (the views key
 * sorted maps with them).
 */
public abstract class AbstractDimension<T> implements Dimension<T>, Comparable<Dimension<?>> {

	protected QName name;
	protected String label;
	protected final List<Member<?>> members = new ArrayList<Member<?>>();
	protected Member<?> defaultMember;

	protected AbstractDimension(QName name, String label) {
		this.name = name;
		this.label = label;
	}

	@Override
	public QName getName() {
		return name;
	}

	@Override
	public String getDimensionName() {
		if (label != null)
			return label;
		return name == null ? "" : name.getLocalPart();
	}

	@Override
	public DimensionType getType() {
		return DimensionType.UNKNOWN;
	}

	@Override
	public Collection<Member<?>> getMembers() {
		return members;
	}

	/** The members that are not below another member of this dimension. */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Member<Object>> getDomain() {
		Set<Member<?>> below = new HashSet<Member<?>>();
		for (Member<?> m : members)
			below.addAll(m.getDomain());
		List<Member<Object>> top = new ArrayList<Member<Object>>();
		for (Member<?> m : members)
			if (!below.contains(m))
				top.add((Member<Object>) m);
		return top;
	}

	@Override
	public boolean addMember(Member<?> member) {
		if (member == null || members.contains(member))
			return false;
		return members.add(member);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Member<Object> findMember(Member<?> member) {
		for (Member<?> m : members)
			if (m.equals(member))
				return (Member<Object>) m;
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Member<Object> getMemberFromString(String text) {
		for (Member<?> m : members)
			if (m.toString().equals(text))
				return (Member<Object>) m;
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Member<Object> getDefault() {
		return (Member<Object>) defaultMember;
	}

	public void setDefault(Member<?> member) {
		this.defaultMember = member;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		return Objects.equals(name, ((AbstractDimension<?>) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), name);
	}

	@Override
	public int compareTo(Dimension<?> o) {
		String a = name == null ? "" : name.toString();
		String b = o == null || o.getName() == null ? "" : o.getName().toString();
		int c = a.compareTo(b);
		return c != 0 ? c : getClass().getName().compareTo(o == null ? "" : o.getClass().getName());
	}

	@Override
	public String toString() {
		return getDimensionName();
	}
}
