/*
 * Stand-in for the processing library's text helpers (only the members this code calls).
 */
package com.elbeno.xbrl.util;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TextTools {

	private TextTools() {
	}

	/** The plain text of an HTML fragment. */
	public static String htmlToText(String html) {
		try {
			HTMLEditorKit kit = new HTMLEditorKit();
			HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			kit.read(new StringReader(html), doc, 0);
			return doc.getText(0, doc.getLength()).trim();
		} catch (Exception e) {
			return html.replaceAll("<[^>]*>", "");
		}
	}

	/** A tag or a character reference, as HTML text (and {@link #textToHTML(String)}) holds them. */
	private static final Pattern HTML_MARKUP = Pattern.compile("<(html|body|br|p|b|i|a|font|span|div|table)\\b[^<>]*>|&([a-z]+|#[0-9]+);",
			Pattern.CASE_INSENSITIVE);

	/** True when the text is HTML: a document or a fragment with tags or character references. */
	public static boolean isHTML(String text) {
		return text != null && HTML_MARKUP.matcher(text).find();
	}

	/**
	 * Plain text as an HTML fragment: the markup characters are escaped and line breaks become
	 * &lt;br&gt;. No html/body wrapper is added.
	 */
	public static String textToHTML(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				sb.append("<br>");
				break;
			case '\n':
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A tooltip text in HTML, so that its line breaks show; HTML text is returned as it is. */
	public static String toHTMLTooltip(String text) {
		if (text == null || text.trim().regionMatches(true, 0, "<html", 0, 5)) {
			return text;
		}
		return "<html>" + textToHTML(text) + "</html>";
	}

	/** Appends the text to the builder, after the spacer when the builder is not empty. Empty text adds nothing. */
	public static void addAfterSpacer(StringBuilder sb, String text, String spacer) {
		if (text == null || text.isEmpty()) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(spacer);
		}
		sb.append(text);
	}

	/** Null-safe equality: true when both are null or a equals b. */
	public static boolean equalsNullSafe(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Maps each string to what is left once the prefix and the suffix that all of them share are
	 * removed. The shared parts are cut at a character that is not a letter or digit, so
	 * "http://x/role/Assets" and "http://x/role/Assts" give "Assets" and "Assts". With fewer than
	 * two strings nothing is shared.
	 */
	public static Map<String, String> eliminateCommon(List<String> strings) {
		Map<String, String> ret = new HashMap<String, String>();
		int prefix = 0;
		int suffix = 0;
		if (strings.size() > 1) {
			String first = strings.get(0);
			int minLength = first.length();
			prefix = first.length();
			suffix = first.length();
			for (String s : strings) {
				minLength = Math.min(minLength, s.length());
				prefix = Math.min(prefix, commonPrefix(first, s));
				suffix = Math.min(suffix, commonSuffix(first, s));
			}
			while (prefix > 0 && Character.isLetterOrDigit(first.charAt(prefix - 1))) {
				prefix--;
			}
			suffix = Math.min(suffix, minLength - prefix);
			while (suffix > 0 && Character.isLetterOrDigit(first.charAt(first.length() - suffix))) {
				suffix--;
			}
		}
		for (String s : strings) {
			ret.put(s, s.substring(prefix, s.length() - suffix));
		}
		return ret;
	}

	private static int commonPrefix(String a, String b) {
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(i) == b.charAt(i)) {
			i++;
		}
		return i;
	}

	private static int commonSuffix(String a, String b) {
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(a.length() - 1 - i) == b.charAt(b.length() - 1 - i)) {
			i++;
		}
		return i;
	}
}
