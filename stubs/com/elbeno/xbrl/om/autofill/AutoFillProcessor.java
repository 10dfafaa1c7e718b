/* Stand-in for the processing library's autofill processor: finds the autofill rule of an item. */
package com.elbeno.xbrl.om.autofill;

import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * Finds the autofill rules of a DTS. A rule is given on the item's element declaration as an
 * attribute named "autofill" (in any namespace); its value is the expression.
 */
public class AutoFillProcessor {

	public static final String ATTRIBUTE = "autofill";

	private final DTSContainer container;

	protected AutoFillProcessor(DTSContainer container) {
		this.container = container;
	}

	public static AutoFillProcessor create(DTSContainer container) {
		return new AutoFillProcessor(container);
	}

	public DTSContainer getContainer() {
		return container;
	}

	/** The autofill rule of the item, or null when it has none. */
	public AutoFill getAutoFill(XBRLItem item) {
		if (item == null)
			return null;
		for (Map.Entry<QName, String> a : item.getAttributes().entrySet())
			if (ATTRIBUTE.equals(a.getKey().getLocalPart()) && a.getValue() != null && !a.getValue().trim().isEmpty())
				return new AutoFill(item, a.getValue().trim());
		return null;
	}
}
