/*
 * Stand-in for the processing library's text helpers (only the members this code calls).
 */
package com.elbeno.xbrl.util;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import java.io.StringReader;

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
}
