/*
 * Builds an HTML table string for a context tool tip, one row per part: id, entity identifier with
 * its scheme, segment, period and scenario. All text taken from the context and from the messages
 * passes through esc, so markup characters in the data cannot break the tool tip's HTML. The
 * content helper renders a segment or scenario as a single row that lists its child elements.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;

/**
 * Describes a context for tool tips: its id, entity, period and the content of its segment and
 * scenario.
 */
public class ContextTableRenderer {

	private ContextTableRenderer() {
	}

	private static String esc(String s) {
		// Escapes the three markup characters. The ampersand is replaced first; otherwise the
		// ampersands of the entities added for the angle brackets would be escaped again. Null
		// becomes an empty string.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void content(StringBuilder sb, String title, XMLFragment container) {
		// An absent or empty container adds no row at all, so a context without a segment or
		// scenario shows neither title.
		if (container == null || container.getNumberOfElements() == 0)
			return;
		sb.append("<tr><td><b>").append(esc(title)).append("</b></td><td>");
		for (int i = 0; i < container.getNumberOfElements(); i++) {
			XMLFragment f = container.getNthElement(i);
			if (i > 0)
				sb.append("<br>");
			// Dimension members carry an unqualified dimension attribute, and its value is shown
			// as the name. Other children show their local name. Each child becomes a "name =
			// value" line, with the lines separated by <br>.
			String dim = f.getAttributeValue(new javax.xml.namespace.QName("dimension"));
			if (dim != null)
				sb.append(esc(dim)).append(" = ");
			else if (f.getNodeName() != null)
				sb.append(esc(f.getNodeName().getLocalPart())).append(" = ");
			// The value text comes from XMLFragmentCellRenderer.text, so the tool tip shows the
			// same text as the table cells, escaped.
			sb.append(esc(XMLFragmentCellRenderer.text(f)));
		}
		sb.append("</td></tr>");
	}

	/** The context as an HTML table. */
	public static String getXBRLContextHTMLToolTipText(XBRLContext context) {
		// Returns null, not an empty table, for a null context.
		if (context == null)
			return null;
		StringBuilder sb = new StringBuilder("<html><table>");
		sb.append("<tr><td><b>").append(esc(Messages.getString("ContextTableRenderer.id"))).append("</b></td><td>")
				.append(esc(context.getId())).append("</td></tr>");
		XBRLEntity e = context.getEntity();
		if (e != null) {
			sb.append("<tr><td><b>").append(esc(Messages.getString("ContextTableRenderer.entity")))
					.append("</b></td><td>").append(esc(e.getIdentifier())).append(" (").append(esc(e.getScheme()))
					.append(")</td></tr>");
			content(sb, Messages.getString("ContextTableRenderer.segment"), e.getSegment());
		}
		XBRLPeriod p = context.getPeriod();
		if (p != null) {
			String text;
			// A forever period shows the localized word, an instant its raw date, and a duration
			// "start - end" built from its two raw dates.
			if (p.isForever())
				text = Messages.getString("ContextTableRenderer.forever");
			else if (p.isInstant())
				text = p.getRawDate(XBRLPeriod.INSTANT);
			else
				text = p.getRawDate(XBRLPeriod.START) + " - " + p.getRawDate(XBRLPeriod.END);
			sb.append("<tr><td><b>").append(esc(Messages.getString("ContextTableRenderer.period")))
					.append("</b></td><td>").append(esc(text)).append("</td></tr>");
		}
		content(sb, Messages.getString("ContextTableRenderer.scenario"), context.getScenario());
		return sb.append("</table></html>").toString();
	}
}
