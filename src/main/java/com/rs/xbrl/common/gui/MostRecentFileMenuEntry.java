/*
 * Parses and writes the text form of a recent-file entry and derives the menu item's text and tool
 * tip from it. The path constructor and getPath round-trip, and equality and hashing go by that
 * text, so two entries match when their paths match.
 */
package com.rs.xbrl.common.gui;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the recent files menu: the documents a DTS or report was opened from and the name
 * given to the DTS. It is kept in the properties as a path: the URI of a single unnamed document,
 * or {@code DTS<name>=uri uri ...} for a named DTS or several documents.
 */
public class MostRecentFileMenuEntry {

	private static final String PREFIX = "DTS<";
	private static final String SEPARATOR = ">=";

	private final String name;
	private final URI[] uris;

	public MostRecentFileMenuEntry(String name, URI[] uris) {
		this.name = name;
		// A null array becomes empty, and the array is cloned here and in getURIs so callers
		// cannot change the entry.
		this.uris = uris == null ? new URI[0] : uris.clone();
	}

	/** Reads an entry from its path (see {@link #getPath()}). */
	public MostRecentFileMenuEntry(String path) {
		String n = null;
		String list = path == null ? "" : path;
		int sep = list.indexOf(SEPARATOR);
		// Example: "DTS<Mine>=file:/a.xsd file:/b.xsd" gives the name Mine and two URIs; text
		// without the prefix and separator is read whole as a list of documents.
		if (list.startsWith(PREFIX) && sep >= 0) {
			n = list.substring(PREFIX.length(), sep);
			// An empty name, which getPath writes for an unnamed list, reads back as null.
			if (n.isEmpty())
				n = null;
			list = list.substring(sep + SEPARATOR.length());
		}
		List<URI> l = new ArrayList<>();
		for (String s : list.trim().split("\\s+")) {
			if (s.isEmpty())
				continue;
			try {
				l.add(new URI(s));
			} catch (URISyntaxException e) {
				// Text that is not a valid URI is taken as a file path and turned into a file URI.
				l.add(new File(s).toURI());
			}
		}
		this.name = n;
		this.uris = l.toArray(new URI[0]);
	}

	/** The name of the DTS, or null. */
	public String getName() {
		return name;
	}

	public URI[] getURIs() {
		return uris.clone();
	}

	/** The text that stands for the entry in the properties. */
	public String getPath() {
		// Unnamed entries with several documents, or none, still use the prefix form, so they read
		// back as lists.
		if (name == null && uris.length == 1)
			return uris[0].toString();
		StringBuilder sb = new StringBuilder(PREFIX);
		if (name != null)
			sb.append(name);
		sb.append(SEPARATOR);
		for (int i = 0; i < uris.length; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(uris[i].toString());
		}
		return sb.toString();
	}

	/** The short text of the menu item: the DTS name, or the first folder and the file name. */
	public String getMruTextFromPath() {
		if (name != null)
			return name;
		if (uris.length == 0)
			return "";
		String s = uris[0].getPath() != null ? uris[0].getPath() : uris[0].toString();
		// Example: "/home/user/docs/a.xsd" has its second slash at 5 and its last at 15, giving
		// "/home/.../a.xsd"; with three documents " (+2)" is appended.
		int i = s.indexOf('/', 1);
		int j = s.lastIndexOf('/');
		String text = (i > 0 && j > i) ? s.substring(0, i + 1) + "..." + s.substring(j) : s;
		if (uris.length > 1)
			text = text + " (+" + (uris.length - 1) + ")";
		return text;
	}

	/** The tool tip of the menu item: every document, one a line. */
	public String getMruToolTipFromPath() {
		StringBuilder sb = new StringBuilder("<html>");
		for (int i = 0; i < uris.length; i++) {
			if (i > 0)
				sb.append("<br>");
			// & and < are escaped so the URIs show literally inside the HTML tool tip.
			sb.append(uris[i].toString().replace("&", "&amp;").replace("<", "&lt;"));
		}
		return sb.append("</html>").toString();
	}

	public boolean equals(MostRecentFileMenuEntry other) {
		return other != null && getPath().equals(other.getPath());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MostRecentFileMenuEntry && equals((MostRecentFileMenuEntry) obj);
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
