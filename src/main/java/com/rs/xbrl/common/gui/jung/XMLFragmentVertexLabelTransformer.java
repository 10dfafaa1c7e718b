/*
 * Builds the text on a table-board vertex in two steps. text picks what to show; the tooltips
 * reuse it. fit then cuts the result with "..." so it stays within 88 pixels in the given font.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;

import javax.swing.JLabel;

import org.apache.commons.collections15.Transformer;

/**
 * The text on a vertex of the table board: the label (else the name) of a concept, the text of a
 * resource, the element name of anything else, cut with "..." to the width of the icon.
 */
public class XMLFragmentVertexLabelTransformer implements Transformer<XMLFragment, String> {

	/**
	 * 88 pixels fits inside the 95-pixel-wide icon.
	 */
	private static final int MAX_WIDTH = 88;

	private final FontMetrics metrics;

	public XMLFragmentVertexLabelTransformer(Font font) {
		// The metrics of the given font are taken once, through a JLabel, and reused for every
		// measurement.
		metrics = new JLabel().getFontMetrics(font);
	}

	@Override
	public String transform(XMLFragment fragment) {
		return fit(text(fragment));
	}

	static String text(XMLFragment fragment) {
		if (fragment == null)
			return ""; //$NON-NLS-1$
		if (fragment instanceof XMLElementDefinition) {
			Collection<String> labels = LabelsProviderBasic.getLabels(fragment);
			// The first label returned is used, and a null first label falls back to the element
			// name.
			if (labels != null && !labels.isEmpty() && labels.iterator().next() != null)
				return labels.iterator().next();
			return ((XMLElementDefinition) fragment).getName();
		}
		if (fragment instanceof XBRLResource) {
			String s = fragment.getStringValue();
			if (s != null && !s.trim().isEmpty())
				return s.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The fallback for other fragments and for blank resources.
		return fragment.getNodeName() == null ? "" : fragment.getNodeName().getLocalPart(); //$NON-NLS-1$
	}

	private String fit(String s) {
		if (metrics.stringWidth(s) <= MAX_WIDTH)
			return s;
		String dots = "..."; //$NON-NLS-1$
		int n = s.length();
		// Characters are dropped one at a time until the text plus "..." fits, measuring again
		// each time; if nothing fits, only "..." remains.
		while (n > 0 && metrics.stringWidth(s.substring(0, n) + dots) > MAX_WIDTH)
			n--;
		return s.substring(0, n) + dots;
	}
}
