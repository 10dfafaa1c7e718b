/* Stand-in for the processing library's linkable messages: the HTML of a finding with a link to what it concerns. */
package com.elbeno.xbrl.om.errors;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.TextTools;

/** Builds the HTML of a finding: its text, then a link to the fact, context, unit or concept it is about. */
final class FindingLinks {

	private FindingLinks() {
	}

	static String html(String text, Object subject, KeysForFactsProvider keys, LabelsProvider labels) {
		String link = keys == null ? null : link(subject, keys, labels);
		return TextTools.textToHTML(text) + (link == null ? "" : "<br>" + link);
	}

	private static String link(Object subject, KeysForFactsProvider keys, LabelsProvider labels) {
		if (subject instanceof XBRLFact) {
			XBRLFact f = (XBRLFact) subject;
			String name = f.getElementDefinition() != null && labels != null ? labels.getLabel(f.getElementDefinition()) : null;
			if (name == null || name.isEmpty())
				name = String.valueOf(f.getNodeName().getLocalPart());
			if (f instanceof XBRLFactItem && ((XBRLFactItem) f).getContextRef() != null)
				name += " [" + ((XBRLFactItem) f).getContextRef() + "]";
			return anchor(keys.addFactRef(new KeysForFactsProvider.ReferenciableFact(f)), name);
		}
		if (subject instanceof XBRLContext)
			return anchor(keys.addContextRef(new KeysForFactsProvider.ReferenciableContext((XBRLContext) subject)),
					((XBRLContext) subject).getId());
		if (subject instanceof XBRLUnit)
			return anchor(keys.addUnitRef(new KeysForFactsProvider.ReferenciableUnit((XBRLUnit) subject)), ((XBRLUnit) subject).getId());
		if (subject instanceof XMLElementDefinition) {
			XMLElementDefinition e = (XMLElementDefinition) subject;
			String name = labels == null ? null : labels.getLabel(e);
			return anchor(keys.addElementRef(new KeysForFactsProvider.ReferenciableElement(e)),
					name == null || name.isEmpty() ? String.valueOf(e.getQName()) : name);
		}
		return null;
	}

	private static String anchor(String key, String text) {
		return "<a href=\"" + key + "\">" + TextTools.textToHTML(text) + "</a>";
	}
}
