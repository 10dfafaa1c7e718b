/*
 * Pairs a URI string, used alone for equals and hashCode, with the text toString returns, which a
 * JTable shows by default for a cell value. Null inputs become empty strings, so equals and
 * hashCode never meet a null.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import java.net.URI;

/**
 * A URI shown in a table the way the user best recognises it: a document by its file name, a role
 * or arcrole by its definition. Two wrappers are equal when their URIs are.
 */
public class IntelligentURIWrapper {

	private final String uri;
	private final String text;

	/** A document. */
	public IntelligentURIWrapper(URI uri) {
		this.uri = uri == null ? "" : uri.toString();
		String path = uri == null ? null : uri.getPath();
		if (path == null || path.isEmpty())
			path = this.uri;
		int i = path.lastIndexOf('/');
		// The last path segment is shown, so "/tax/a.xsd" shows "a.xsd". A path ending in "/" is
		// shown whole, and an opaque URI without a path shows its full string.
		this.text = i >= 0 && i < path.length() - 1 ? path.substring(i + 1) : path;
	}

	/** An extended link role. */
	public IntelligentURIWrapper(XBRLRoleType role, PaneDataProvider provider) {
		this.uri = role == null || role.getRoleAndArcroleURI() == null ? "" : role.getRoleAndArcroleURI();
		// A role whose URI is null still gets its text from XBRLRoleTypeWrapper.
		this.text = role == null ? "" : new XBRLRoleTypeWrapper(role, provider).getRepresentativeText();
	}

	/** An arcrole. */
	public IntelligentURIWrapper(XBRLArcroleType arcrole, PaneDataProvider provider) {
		this.uri = arcrole == null || arcrole.getRoleAndArcroleURI() == null ? "" : arcrole.getRoleAndArcroleURI();
		String def = arcrole == null ? null : arcrole.getDefinition();
		// A blank or missing definition falls back to the URI.
		this.text = def == null || def.trim().isEmpty() ? uri : def.trim();
	}

	/** The URI. */
	public String getUri() {
		return uri;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntelligentURIWrapper && uri.equals(((IntelligentURIWrapper) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
