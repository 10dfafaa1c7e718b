/*
 * Wraps a dimension so that listing its members or its domain drops every member the view database
 * marks hidden for the role's URI. Every other call, including adding or finding a member and the
 * default, goes straight to the source unfiltered. The lists are rebuilt on each call, so they
 * follow the database's state at that moment. Equality and hash follow the source, so the wrapper
 * equals its source and any wrapper of an equal source.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A dimension as shown in a role: the members hidden in the role (see {@link ViewPanelDatabase})
 * are left out of its members and domain. Everything else is the source dimension's.
 */
public class FilteredDimensionVisibility<T> implements Dimension<T> {

	private final Dimension<T> source;
	private final XBRLRoleType role;

	public FilteredDimensionVisibility(Dimension<T> source, XBRLRoleType role) {
		this.source = source;
		this.role = role;
	}

	/** The dimension filtered. */
	public Dimension<?> getSourceDimension() {
		return source;
	}

	public XBRLRoleType getRole() {
		return role;
	}

	private boolean visible(Member<?> m) {
		// With no role, or a role without a URI, nothing is hidden.
		if (role == null || role.getRoleAndArcroleURI() == null)
			return true;
		return ViewPanelDatabase.getInstance().isDimensionMemberVisibleInRole(role.getRoleAndArcroleURI(), m);
	}

	@Override
	public QName getName() {
		return source.getName();
	}

	@Override
	public String getDimensionName() {
		return source.getDimensionName();
	}

	@Override
	public DimensionType getType() {
		return source.getType();
	}

	@Override
	public Collection<Member<?>> getMembers() {
		// A new list on each call, in the source's order; changing it does not change the source.
		List<Member<?>> ret = new ArrayList<>();
		for (Member<?> m : source.getMembers())
			if (visible(m))
				ret.add(m);
		return ret;
	}

	@Override
	public Collection<Member<Object>> getDomain() {
		List<Member<Object>> ret = new ArrayList<>();
		for (Member<Object> m : source.getDomain())
			if (visible(m))
				ret.add(m);
		return ret;
	}

	@Override
	public boolean addMember(Member<?> member) {
		// Unfiltered: a member added here still drops out of getMembers when it is hidden in the
		// role.
		return source.addMember(member);
	}

	@Override
	public Member<Object> findMember(Member<?> member) {
		// Lookups are not filtered, so they can return a member hidden in the role.
		return source.findMember(member);
	}

	@Override
	public Member<Object> getMemberFromString(String text) {
		return source.getMemberFromString(text);
	}

	@Override
	public Member<Object> getDefault() {
		return source.getDefault();
	}

	@Override
	public boolean isOpen() {
		return source.isOpen();
	}

	@Override
	public boolean equals(Object o) {
		// Only the sources are compared and the role is ignored, so wrappers of one dimension in
		// two roles are equal.
		if (o instanceof FilteredDimensionVisibility)
			return source.equals(((FilteredDimensionVisibility<?>) o).source);
		return source.equals(o);
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}

	@Override
	public String toString() {
		return source.toString();
	}
}
