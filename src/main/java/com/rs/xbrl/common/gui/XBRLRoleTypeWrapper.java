/*
 * Wraps an extended link role so it can be shown, sorted and compared in lists. The text is the
 * trimmed definition, else the URI, else empty. The order puts the all-facts role first, then
 * sorts by that text ignoring case, then by URI. Equality and hash both go by URI, so two wrappers
 * around different role objects with the same URI count as one.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/**
 * An extended link role as the user sees it in lists: its definition (or its URI when it has
 * none), ordered by that text. {@link #ALLFACTSININSTANCE} stands for "all the facts of the
 * report" and comes first; its role, {@link #fakeRole}, is also the role used where a view needs
 * a role but none is selected (the traditional view lists all the facts for it).
 */
public class XBRLRoleTypeWrapper implements Comparable<XBRLRoleTypeWrapper> {

	/** The URI of the role of all the facts of a report. */
	public static final String ALL_FACTS_ROLE_URI = "urn:xbrl-gui:role:all-facts";

	/** The role of all the facts of the report, which also stands for no role at all. */
	public static final XBRLRoleType fakeRole = new XBRLRoleType(null, ALL_FACTS_ROLE_URI, Messages.getString("XBRLRoleTypeWrapper.allFacts"));

	/** All the facts of the report. */
	public static final XBRLRoleTypeWrapper ALLFACTSININSTANCE = new XBRLRoleTypeWrapper(fakeRole, 0, (PaneDataProvider) null);

	private final XBRLRoleType role;
	private final int kind;

	public XBRLRoleTypeWrapper(XBRLRoleType role, InstancePaneDataProvider provider) {
		this(role, 0, provider);
	}

	public XBRLRoleTypeWrapper(XBRLRoleType role, PaneDataProvider provider) {
		this(role, 0, provider);
	}

	/**
	 * kind tells in which kind of linkbase (or view) the role is used; it does not change the order.
	 * The provider is the application the role is shown in.
	 */
	public XBRLRoleTypeWrapper(XBRLRoleType role, int kind, InstancePaneDataProvider provider) {
		this.role = role;
		this.kind = kind;
	}

	public XBRLRoleTypeWrapper(XBRLRoleType role, int kind, PaneDataProvider provider) {
		this.role = role;
		this.kind = kind;
	}

	public XBRLRoleType getRole() {
		return role;
	}

	/** The kind given at construction. */
	public int getKind() {
		return kind;
	}

	/** The text that stands for the role: its definition, or its URI when it has none. */
	public String getRepresentativeText() {
		if (role == null)
			return "";
		String uri = role.getRoleAndArcroleURI();
		String def = role.getDefinition();
		// A definition made only of blanks counts as missing, so the URI is shown instead; with a
		// null role, or neither value set, the text is empty.
		if (def != null && !def.trim().isEmpty())
			return def.trim();
		return uri == null ? "" : uri;
	}

	private String uri() {
		return role == null ? null : role.getRoleAndArcroleURI();
	}

	@Override
	public int compareTo(XBRLRoleTypeWrapper o) {
		if (this == o)
			return 0;
		// The all-facts role sorts before every other role, and two all-facts wrappers are equal
		// in order.
		if (ALL_FACTS_ROLE_URI.equals(uri()))
			return ALL_FACTS_ROLE_URI.equals(o.uri()) ? 0 : -1;
		if (ALL_FACTS_ROLE_URI.equals(o.uri()))
			return 1;
		int c = getRepresentativeText().compareToIgnoreCase(o.getRepresentativeText());
		if (c != 0)
			return c;
		// Example: texts "Assets" and "assets" are equal when case is ignored, so the URIs decide,
		// compared case-sensitively with null taken as empty.
		String a = uri() == null ? "" : uri();
		String b = o.uri() == null ? "" : o.uri();
		return a.compareTo(b);
	}

	public boolean equals(XBRLRoleTypeWrapper o) {
		if (o == null)
			return false;
		// The same role object, including both null, is equal; otherwise both URIs must be
		// non-null and the same.
		if (role == o.role)
			return true;
		return uri() != null && uri().equals(o.uri());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XBRLRoleTypeWrapper && equals((XBRLRoleTypeWrapper) obj);
	}

	@Override
	public int hashCode() {
		// Equal wrappers share either a URI or a role object, so hashing the URI (0 when there is
		// none) keeps hashCode in line with equals.
		return uri() == null ? 0 : uri().hashCode();
	}

	@Override
	public String toString() {
		return getRepresentativeText();
	}
}
