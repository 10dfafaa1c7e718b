/*
 * A process-wide static cache of two declarations from the current DTS: the heads of the dimension
 * and hypercube substitution groups. Each is looked up on its first request. All members are
 * static and synchronized, so every instance and every thread shares one DTS and one cache. Until
 * setDTS is given a DTS, the getters return null.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * Knows the declarations of xbrldt:dimensionItem and xbrldt:hypercubeItem in the DTS of the
 * application, so that dimensions and hypercubes (the elements in their substitution groups) can
 * be told apart from items.
 */
public class DimensionElementsHandler {

	/**
	 * Static, so the DTS set by any caller is the one all callers see.
	 */
	private static DTSContainer dts = null;
	private static XMLElementDefinition dimensionElement = null;
	private static XMLElementDefinition hypercubeElement = null;

	public DimensionElementsHandler() {
	}

	/** The DTS of the application; null forgets it. */
	public static synchronized void setDTS(DTSContainer container) {
		dts = container;
		// Dropping the cached declarations makes the next get look them up in the new DTS instead
		// of returning those of the old one.
		dimensionElement = null;
		hypercubeElement = null;
	}

	/** The declaration of xbrldt:dimensionItem in the DTS, or null. */
	public static synchronized XMLElementDefinition getDimensionElement() {
		// The lookup runs only while the cache is null. A DTS without the declaration returns
		// null, so the lookup is repeated on every call.
		if (dimensionElement == null && dts != null)
			dimensionElement = dts.getConcept(XDTProcessor.dimensionItemQName);
		return dimensionElement;
	}

	/** The declaration of xbrldt:hypercubeItem in the DTS, or null. */
	public static synchronized XMLElementDefinition getHypercubeElement() {
		if (hypercubeElement == null && dts != null)
			hypercubeElement = dts.getConcept(XDTProcessor.hypercubeItemQName);
		return hypercubeElement;
	}
}
