/*
 * Collects the distinct footnote resources of one fact in insertion order and renders them in two
 * forms: an HTML document for Swing tooltips, or newline-separated plain text. Both forms trim
 * each footnote's string value and treat a null value as empty. The HTML form also escapes the
 * text and the language through TextTools.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.util.TextTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The footnotes of a fact, in the order they were added, as text for tooltips, cell comments and
 * exports. A footnote added twice is kept once.
 */
public class FootnoteSet {

	private final List<XBRLResource> footnotes = new ArrayList<XBRLResource>();

	public void add(XBRLResource footnote) {
		// Duplicates are detected by the resources' equals through a linear search; a null
		// footnote is ignored.
		if (footnote != null && !footnotes.contains(footnote))
			footnotes.add(footnote);
	}

	public boolean isEmpty() {
		return footnotes.isEmpty();
	}

	private static String text(XBRLResource r) {
		String s = r.getStringValue();
		return s == null ? "" : s.trim(); //$NON-NLS-1$
	}

	/**
	 * The footnotes as an HTML document, one paragraph per footnote with its language; null when
	 * there is none.
	 */
	@Override
	public String toString() {
		// Returns null rather than an empty document, so a tooltip set from it is turned off.
		if (footnotes.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder("<html><body>"); //$NON-NLS-1$
		for (XBRLResource r : footnotes) {
			sb.append("<p>"); //$NON-NLS-1$
			if (r.getLang() != null && !r.getLang().isEmpty())
				sb.append("<i>[").append(TextTools.textToHTML(r.getLang())).append("]</i> "); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(TextTools.textToHTML(text(r))).append("</p>"); //$NON-NLS-1$
		}
		sb.append("</body></html>"); //$NON-NLS-1$
		return sb.toString();
	}

	/** The footnotes as plain text, one line each; empty when there is none. */
	public String toStringText() {
		StringBuilder sb = new StringBuilder();
		for (XBRLResource r : footnotes) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(text(r));
		}
		return sb.toString();
	}
}
