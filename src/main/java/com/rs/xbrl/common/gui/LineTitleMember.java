/*
 * Wraps a LineTitle as a member of the TITLES dimension so that title trees can be walked through
 * the member API. The domain is built fresh from the subtitles on every call, and equality follows
 * the identity of the wrapped title.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.AbstractMember;
import com.elbeno.xbrl.dts.Member;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A title of a form as a member of the headers of the form: its domain is the titles below it.
 */
public class LineTitleMember extends AbstractMember<LineTitle> {

	/** The name of the dimension the titles of forms belong to. */
	public static final QName TITLES = new QName("urn:xbrl-gui:form", "title", "form");

	public LineTitleMember(LineTitle title) {
		super(title, new LineTitleDimension(TITLES));
	}

	/** The names of the dimensions (and the concept) the title sets. */
	public Set<QName> getDimensions() {
		Set<QName> ret = new LinkedHashSet<QName>();
		// Each name appears once, in the order of the title's pairs, so two pairs on one dimension
		// give one name.
		for (DimensionAndValuePair p : member.getvDimsAndValues())
			ret.add(p.getDimension());
		return ret;
	}

	/** The titles below this one, as members. */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Member<Object>> getDomain() {
		List<Member<Object>> ret = new ArrayList<Member<Object>>();
		for (LineTitle sub : member.getSubTitles())
			ret.add((Member<Object>) (Member<?>) new LineTitleMember(sub));
		return ret;
	}

	@Override
	public boolean hasDomain() {
		return !member.getSubTitles().isEmpty();
	}

	@Override
	public boolean isAbstract() {
		return member.getAbstract();
	}

	@Override
	public boolean equals(Object o) {
		// Two wrappers are equal only when they wrap the very same title, which matches the
		// identity hash below.
		return o instanceof LineTitleMember && ((LineTitleMember) o).member == member;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(member);
	}

	@Override
	public String toString() {
		return member.toString();
	}
}
