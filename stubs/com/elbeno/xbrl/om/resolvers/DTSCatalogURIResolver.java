/* Stand-in for the processing library's OASIS XML catalog resolver (the root element name of catalog files). */
package com.elbeno.xbrl.om.resolvers;

import net.sf.saxon.s9api.QName;

/** OASIS XML catalogs. */
public class DTSCatalogURIResolver {

	public static final String NS = "urn:oasis:names:tc:entity:xmlns:xml:catalog";
	/** The root element of an OASIS catalog. */
	public static final QName rootNode = new QName(NS, "catalog");

	private DTSCatalogURIResolver() {
	}
}
