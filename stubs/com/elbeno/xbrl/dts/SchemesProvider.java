/* Stand-in for the processing library's entity model: the known identifier schemes. */
package com.elbeno.xbrl.dts;

import java.util.Iterator;

public interface SchemesProvider {

	Iterator<Scheme> getSchemes();

	/** The scheme proposed for new entities. */
	Scheme getDefaultScheme();

	/** The scheme with this URI or this description, or null. */
	Scheme getScheme(String shortOrLongForm);

	void addScheme(Scheme scheme);

	void delScheme(Scheme scheme);
}
