/*
 * Read-only panel showing a report as HTML in an uneditable JEditorPane. setInstance stores the
 * report and calls updateFacts, which builds the content. When the report's inline source is a
 * local file that can be read, the content is that document's text. Otherwise it is a generated
 * three-column table of every fact's name, context id and value. The content is kept in a field,
 * so saveContentToFile writes exactly what was last shown. While guiUpdatesDisabled is above zero,
 * updates are skipped and the old content stays until updateFacts runs again.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.ixbrl.IXBRLProcessorBase;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * The inline XBRL view of a report: a report read from an HTML document is shown as that
 * document; any other report as an HTML table of its facts. The content can be saved to a file.
 * Nothing is edited here.
 */
public class IXBRLViewPanel extends ReadOnlyViewPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane html = new JEditorPane("text/html", "");
	private transient XBRLInstance instance = null;
	/**
	 * The HTML last shown; empty when there is no report.
	 */
	private String content = "";

	public IXBRLViewPanel(InstanceDocumentPane pane) {
		super(pane);
		html.setEditable(false);
		add(new JScrollPane(html), BorderLayout.CENTER);
	}

	/** Shows the report; null shows nothing. */
	public void setInstance(XBRLInstance instance) {
		this.instance = instance;
		updateFacts();
	}

	/** Writes the HTML shown to the file. */
	public void saveContentToFile(String fileName) {
		// Always written as UTF-8; an existing file is overwritten. Failures are shown in a
		// dialog, not thrown.
		try (Writer w = new OutputStreamWriter(Files.newOutputStream(new File(fileName).toPath()), StandardCharsets.UTF_8)) {
			w.write(content);
		} catch (IOException e) {
			com.elbeno.xbrl.gui.basic.ExceptionDialog.showMessage(this, e, Messages.getString("IXBRLViewPanel.saveError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	private static String esc(String s) {
		// "&" is replaced first so the entities added for "<" and ">" are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The inline document the report was read from (the first one the DTS's inline XBRL processor
	 * read) when it is a file on this computer, or null. Its XML declaration and its hidden inline
	 * header (contexts, units) are left out, as a browser would not show them.
	 */
	private String readSource() {
		DTSContainer dts = instance.getContainer();
		// The inline processor is looked up on the DTS by its name; a report without one falls
		// back to the facts table.
		IXBRLProcessorBase ixbrl = dts == null ? null : (IXBRLProcessorBase) dts.getProcessor(IXBRLProcessorBase.NAME);
		if (ixbrl == null || ixbrl.getInlineDocumentURIs().isEmpty())
			return null;
		URI u = ixbrl.getInlineDocumentURIs().get(0);
		// Only file: URIs are read; any other scheme falls back to the facts table.
		if (!"file".equals(u.getScheme()))
			return null;
		try {
			// The first pattern removes a leading XML declaration. The second, with (?s) so it
			// spans lines, removes each element whose tag ends in ":header", lazily up to the
			// closing tag with the same prefix, e.g. "<ix:header>…</ix:header>".
			return new String(Files.readAllBytes(new File(u).toPath()), StandardCharsets.UTF_8)
					.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").replaceAll("(?s)<(\\w+):header\\b.*?</\\1:header>", "");
		} catch (IOException | IllegalArgumentException e) {
			// An unreadable file, or a URI that new File rejects, gives null and the facts table
			// is shown instead.
			return null;
		}
	}

	/** The facts of the report as an HTML table. */
	private String factsTable() {
		StringBuilder sb = new StringBuilder("<html><body><table border='1' cellspacing='0' cellpadding='2'>");
		sb.append("<tr><th>").append(esc(Messages.getString("IXBRLViewPanel.concept"))).append("</th><th>")
				.append(esc(Messages.getString("IXBRLViewPanel.context"))).append("</th><th>")
				.append(esc(Messages.getString("IXBRLViewPanel.value"))).append("</th></tr>");
		for (Iterator<XBRLFact> it = instance.getInstanceRootNode().iterator(); it.hasNext();) {
			XBRLFact f = it.next();
			// The context column stays blank for facts that are not XBRLFactItem or have no
			// context.
			String ctx = f instanceof XBRLFactItem && ((XBRLFactItem) f).getContext() != null
					? ((XBRLFactItem) f).getContext().getId()
					: "";
			// A null name appears as the text "null" through String.valueOf.
			sb.append("<tr><td>").append(esc(String.valueOf(f.getNodeName()))).append("</td><td>").append(esc(ctx))
					.append("</td><td>").append(esc(f.getStringValue())).append("</td></tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	@Override
	public void updateFacts() {
		// Returning early leaves both the content and the display as they were.
		if (guiUpdatesDisabled > 0)
			return;
		if (instance == null) {
			content = "";
		} else {
			String src = readSource();
			content = src != null ? src : factsTable();
		}
		html.setText(content);
		// Moves the view back to the top of the new document.
		html.setCaretPosition(0);
	}

	@Override
	public void clear() {
		// With the report dropped, a later updateFacts shows nothing.
		instance = null;
		super.clear();
		content = "";
		html.setText("");
	}
}
