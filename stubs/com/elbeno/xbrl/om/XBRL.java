/* Stand-in for the processing library's XBRL constants: the standard documents and the ISO 4217 currency codes. */
package com.elbeno.xbrl.om;

import java.net.URI;
import java.util.Currency;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.om.taxonomy.StandardSchemas;

/** XBRL constants. */
public class XBRL {

	/** The ISO 4217 currency codes (those the Java platform knows). */
	public static final Set<String> iso4217_codes = new TreeSet<String>();

	static {
		for (Currency c : Currency.getAvailableCurrencies())
			iso4217_codes.add(c.getCurrencyCode());
	}

	private XBRL() {
	}

	/**
	 * For a standard XBRL document (known by URL, never read), a source naming it; null for any
	 * other document.
	 */
	public static Source getDocumentSource(URI uri) {
		return StandardSchemas.isStandard(uri) ? new StreamSource(uri.toString()) : null;
	}
}
