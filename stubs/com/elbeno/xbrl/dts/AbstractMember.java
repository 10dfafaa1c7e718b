/* Stand-in for the processing library's dimension model: the common part of the members. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * A member with a value, a dimension and a domain (the members below it). Two members are equal
 * when they are of the same class, their dimensions have the same name and their values are
 * equal. Visibility is kept in {@link MemberVisibilityService}, so equal members share it.
 */
public abstract class AbstractMember<T> implements Member<T>, Cloneable {

	protected Dimension<?> dimension;
	protected T member;
	protected List<Member<Object>> domain = new ArrayList<Member<Object>>();

	protected AbstractMember(T member, Dimension<?> dimension) {
		this.member = member;
		this.dimension = dimension;
	}

	@Override
	public Dimension<?> getDimension() {
		return dimension;
	}

	@Override
	public T getMember() {
		return member;
	}

	@Override
	public Collection<Member<Object>> getDomain() {
		return domain;
	}

	@Override
	public boolean hasDomain() {
		return !domain.isEmpty();
	}

	/** Puts a member below this one. */
	@SuppressWarnings("unchecked")
	public void addToDomain(Member<?> child) {
		domain.add((Member<Object>) child);
	}

	@Override
	public boolean isAbstract() {
		return false;
	}

	@Override
	public boolean isNegated() {
		return false;
	}

	@Override
	public boolean isTotal() {
		return false;
	}

	@Override
	public boolean isUsable() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return !MemberVisibilityService.getInstance().contains(this);
	}

	@Override
	public void setVisible(boolean visible) {
		MemberVisibilityService.setVisible(this, visible);
	}

	/** A copy of this member with an empty domain. */
	@SuppressWarnings("unchecked")
	public AbstractMember<T> copy() {
		try {
			AbstractMember<T> c = (AbstractMember<T>) super.clone();
			c.domain = new ArrayList<Member<Object>>();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected QName dimensionName() {
		return dimension == null ? null : dimension.getName();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		AbstractMember<?> m = (AbstractMember<?>) o;
		return Objects.equals(dimensionName(), m.dimensionName()) && Objects.equals(member, m.member);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), dimensionName(), member);
	}

	@Override
	public String toString() {
		return String.valueOf(member);
	}
}
